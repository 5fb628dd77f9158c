/*
 * A helper sends one password check for user 100001. It pumps the main looper every 20 ms, for up
 * to 15 seconds, until the Handler records a what code, and returns 0 on timeout. The single test
 * expects 101 for a wrong password and 100 for 123456, the same password the login test uses.
 */
package cn.garmevio.photo.ui.login.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The password check before changing the bound phone: 100 only when the server's code says the password is right. */
@RunWith(RobolectricTestRunner.class)
public class PasswordCheckLoaderTest {

    private static int check(String pwd) throws InterruptedException {
        // The value 0 marks that no reply has come yet, so the loop stops at the first message
        // with a nonzero what.
        final int[] what = {0};
        // The Handler is bound to the main looper, so its messages arrive only while that looper
        // is idled below.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        new PasswordCheckLoader(handler).checkPassword(100001, pwd);
        long end = System.currentTimeMillis() + 15000;
        while (what[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return what[0];
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        StubServer.start();
        assertEquals(101, check("wrong-password"));
        // The second check runs after the refused one, so a refusal does not block a later correct
        // check.
        assertEquals(100, check("123456"));
    }
}
