package cn.garmevio.photo.ui.more;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.login.account.PartnerAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import launcher.WifiNetwork;
import stub.server.StubServer;

/** Feedback from the settings goes to the service account as a letter; once the server takes it the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void feedbackIsSent() throws Exception {
        StubServer.start();
        final int[] what = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        new PartnerAccountManager(handler).login(MyApplication.getRequestQueue(), "poco", "bo", "123456");
        waitFor(() -> what[0] != 0);

        WifiNetwork.install(); // the device is on Wi-Fi (the feedback names the network type)
        final Activity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.poco_suggess_text_edit)).setText("上传速度有点慢");
        activity.findViewById(R.id.poco_command_suggess).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
