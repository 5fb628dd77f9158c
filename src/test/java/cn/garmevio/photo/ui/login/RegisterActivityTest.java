/*
 * The registration screen is driven against the stub server, and StubServer.smsCode reads the code
 * the server issued for a phone. The first test registers a fresh number. It expects the next
 * started activity to be RegisterDetailActivity, with a positive user id extra that equals the
 * stored token's id. The second test sends a code to a registered number and expects that toast.
 * It then gets a code for a fresh number, submits a wrong code and expects the wrong-code toast.
 */
package cn.garmevio.photo.ui.login;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.blog.BlogDetailActivityTest;
import cn.garmevio.photo.view.edittext.BaseEditLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Registering by SMS code: the code the server sent, then the password; the new account goes on to the profile details.
 * A registered phone and a wrong code get the app's own messages.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registerWithSmsCodeOpensProfileDetails() throws Exception {
        StubServer.start();
        // A number not registered yet, also when the server is shared with an earlier run.
        final String phone = String.format("139%08d", System.currentTimeMillis() % 100000000L);
        final Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.register_edit_phone)).setText(phone);
        activity.findViewById(R.id.verify_edit_send).performClick();
        // The code exists on the stub server only once the send request has been handled.
        waitFor(() -> StubServer.smsCode(phone) != null);
        String code = StubServer.smsCode(phone);
        assertNotNull(code);

        ((BaseEditLayout) activity.findViewById(R.id.register_verify)).getEditText().setText(code);
        ((BaseEditLayout) activity.findViewById(R.id.register_password)).getEditText().setText("abc123");
        activity.findViewById(R.id.register_btn).performClick();
        final Intent[] next = new Intent[1];
        // The intent is kept through the assignment inside the lambda, because
        // getNextStartedActivity removes the intent it returns.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertNotNull(next[0]);
        assertEquals(RegisterDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The default of 0 makes a missing extra fail the positive check.
        int userId = next[0].getIntExtra("extra_out_reg_detail_userid", 0);
        assertTrue(userId > 0);
        // The stored token belongs to the new account, so registering also logs the user in.
        assertEquals(userId, TokenStore.getInstance(activity).getUserId());
    }

    @Test
    public void registeredPhoneAndWrongCodeGetTheirMessages() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.register_edit_phone)).setText("13800000001"); // ann's
        activity.findViewById(R.id.verify_edit_send).performClick();
        // The registered-number message comes from the send click itself, before any code is
        // entered.
        BlogDetailActivityTest.waitFor(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该手机号码已注册", ShadowToast.getTextOfLatestToast());

        // The 137 prefix keeps this number apart from the 139 numbers of the first test. The same
        // modulus gives 11 digits again.
        String phone = String.format("137%08d", System.currentTimeMillis() % 100000000L);
        ((EditText) activity.findViewById(R.id.register_edit_phone)).setText(phone);
        activity.findViewById(R.id.verify_edit_send).performClick();
        // Waiting for the success toast means a code exists on the server before the wrong one is
        // submitted.
        BlogDetailActivityTest.waitFor(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        ((BaseEditLayout) activity.findViewById(R.id.register_verify)).getEditText().setText("000000"); // not the code sent
        ((BaseEditLayout) activity.findViewById(R.id.register_password)).getEditText().setText("abc123");
        activity.findViewById(R.id.register_btn).performClick();
        BlogDetailActivityTest.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }
}
