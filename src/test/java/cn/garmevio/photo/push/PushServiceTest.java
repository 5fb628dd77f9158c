package cn.garmevio.photo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.garmevio.photo.push.model.Configure;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Push: the service gets its IM token, connects to the broker over TLS and shows each message as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void brokerMessageBecomesANotification() throws Exception {
        StubServer.start();
        Robolectric.buildService(PushService.class, new Intent("action_start_mqtt").putExtra("intent_pocoid", 100001))
                .create().startCommand(0, 1);
        await(() -> MQTTChat.getInstance().isConnected());
        assertTrue(MQTTChat.getInstance().isConnected());

        StubServer.publish("client/" + Configure.getInstance().getDeviceID(),
                "{\"items\":{\"andr_content\":\"ann 评论了你的作品\",\"andr_addon\":{\"noticeCount\":1,\"title\":\"新评论\"}}}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("ann 评论了你的作品", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
