package cn.garmevio.photo.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.garmevio.photo.R;
import cn.garmevio.photo.view.edittext.BaseEditLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** Password login: the typed name and password go to the server, the token is stored and the screen returns OK. */
@RunWith(RobolectricTestRunner.class)
public class PocoLoginActivityTest {

    @Test
    public void passwordLoginStoresToken() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(PocoLoginActivity.class).setup().get();
        ((BaseEditLayout) activity.findViewById(R.id.poco_user_name)).getEditText().setText("ann");
        ((BaseEditLayout) activity.findViewById(R.id.poco_password)).getEditText().setText("123456");
        activity.findViewById(R.id.poco_login_btn).performClick();

        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(TokenStore.getInstance(activity).isTokenValid());
        assertEquals(100001, TokenStore.getInstance(activity).getUserId());
    }
}
