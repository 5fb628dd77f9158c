/*
 * Two screens are driven against the stub server. The login test types a name and password into
 * the BaseEditLayout fields and taps login. It then pumps the main looper every 20 ms, for up to
 * 15 seconds, until the activity finishes, and checks the result code and the stored token. The
 * reset test asks for SMS codes over and over, reading each one from the stub server, until one
 * begins with 0. It submits that code with a new password and reads the confirmation from the
 * latest dialog.
 */
package cn.garmevio.photo.ui.login;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.view.edittext.BaseEditLayout;
import cn.garmevio.photo.view.edittext.VerifyEditLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * Password login: the typed name and password go to the server, the token is stored and the screen returns OK.
 * A forgotten password is reset with the SMS code the server sent, also one that begins with 0.
 */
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
        // The loop ends either when the activity finishes or on timeout, and the assertions after
        // it tell the two cases apart.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A valid token with user id 100001 shows that the login response was stored, not only
        // that the screen closed.
        assertTrue(TokenStore.getInstance(activity).isTokenValid());
        assertEquals(100001, TokenStore.getInstance(activity).getUserId());
    }

    @Test
    public void passwordResetTakesSmsCodeWithLeadingZero() throws Exception {
        StubServer.start();
        final String phone = "13800000003"; // chen's
        Activity activity = Robolectric.buildActivity(GetbackPassWordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_getback_edit_phone)).setText(phone);
        VerifyEditLayout verify = activity.findViewById(R.id.activity_getback_verify);
        String code = null;
        // The server's codes are random six digits: ask again, as after the countdown, until one begins with 0.
        for (int i = 0; i < 300 && (code == null || !code.startsWith("0")); i++) {
            // This final copy of the previous code is for the lambda, so the wait passes only once
            // a different code has been issued.
            final String last = code;
            // The countdown is ended first so that the next click sends a new request.
            verify.cancelCountdown();
            activity.findViewById(R.id.verify_edit_send).performClick();
            waitFor(() -> StubServer.smsCode(phone) != null && !StubServer.smsCode(phone).equals(last));
            code = StubServer.smsCode(phone);
        }
        // For a code such as 012345, the reset below must succeed with exactly these six
        // characters.
        assertTrue(code, code.startsWith("0"));

        verify.getEditText().setText(code);
        ((BaseEditLayout) activity.findViewById(R.id.activity_getback_new_pass)).getEditText().setText("abc123");
        activity.findViewById(R.id.activity_getback_finish).performClick();
        // The outcome is shown in a dialog, so the test waits for one and reads its dialogContent
        // text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("密码重置成功，请用新密码重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).getText().toString());
    }
}
