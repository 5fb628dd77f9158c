package cn.garmevio.photo.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.login.account.PartnerAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stub.server.StubServer;

/** Another user's page: the header shows the user from the server, and the follow button follows or unfollows them. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void showsUserAndFollows() throws Exception {
        StubServer.start();
        final int[] what = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        new PartnerAccountManager(handler).login(MyApplication.getRequestQueue(), "poco", "chen", "123456");
        waitFor(() -> what[0] != 0);

        Intent intent = new Intent(MyApplication.getAppContext(), PersonalCenterActivity.class);
        intent.putExtra(PersonalCenterActivity.EXTRA_POCO_ID, 100002);
        Activity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        final TextView nickname = (TextView) activity.findViewById(R.id.headvp_tv_nickname);
        waitFor(() -> "bo".contentEquals(nickname.getText()));
        assertEquals("bo", nickname.getText().toString());

        // The server may be shared with other tests, so the button starts in either state and must flip.
        final TextView follow = (TextView) activity.findViewById(R.id.focuson_tv_like);
        final String before = follow.getText().toString();
        activity.findViewById(R.id.focuson_layout).performClick();
        waitFor(() -> !before.contentEquals(follow.getText()));
        assertEquals("关注".equals(before) ? "已关注" : "关注", follow.getText().toString());
    }
}
