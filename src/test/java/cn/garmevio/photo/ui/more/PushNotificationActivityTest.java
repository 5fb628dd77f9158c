package cn.garmevio.photo.ui.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ToggleButton;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.login.account.PartnerAccountManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** A push switch turned on the settings screen is saved on the server and shows so when the screen is opened again. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationActivityTest {

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static ToggleButton commentSwitch() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(PushNotificationActivity.class).setup().get();
        idle(3000);
        return (ToggleButton) activity.findViewById(R.id.push_notification_comment)
                .findViewById(R.id.layout_notification_button);
    }

    @Test
    public void switchIsSavedOnServer() throws Exception {
        StubServer.start();
        final int[] what = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        new PartnerAccountManager(handler).login(MyApplication.getRequestQueue(), "poco", "bo", "123456");
        long end = System.currentTimeMillis() + 15000;
        while (what[0] == 0 && System.currentTimeMillis() < end) idle(20);

        ToggleButton toggle = commentSwitch();
        boolean before = toggle.isChecked();
        toggle.performClick();
        idle(3000);
        assertEquals(!before, toggle.isChecked());
        assertEquals(!before, commentSwitch().isChecked());
    }
}
