package launcher;

import android.app.Notification;
import android.app.NotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The device's notification shade keeps each notification as the app posted it: a phone copies it at notify, while
 * Robolectric's kept the app's own object, so what the app later set on its builder without posting it showed too.
 * Named in src/test/resources/robolectric.properties, so tests and the start both run with it.
 */
@Implements(NotificationManager.class)
public class NotificationShade extends ShadowNotificationManager {
    @Implementation
    @Override
    protected void notify(String tag, int id, Notification notification) {
        super.notify(tag, id, notification.clone());
    }
}
