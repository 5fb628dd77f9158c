package cn.garmevio.photo.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.ui.login.account.PartnerAccountManager;
import cn.garmevio.photo.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The stored token is checked while it is younger than 24 h and refreshed once it is older. */
@RunWith(RobolectricTestRunner.class)
public class AccessTokenManagerTest {

    private static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void tokenIsRefreshedOnlyAfterADay() throws Exception {
        StubServer.start();
        Context context = MyApplication.getAppContext();
        final int[] what = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        new PartnerAccountManager(handler).login(MyApplication.getRequestQueue(), "poco", "bo", "123456");
        long end = System.currentTimeMillis() + 15000;
        while (what[0] == 0 && System.currentTimeMillis() < end) idleFor(20);
        assertEquals(8216, what[0]);
        String loginToken = TokenStore.getInstance().getAccessToken();

        // Checked an hour after login: the token stays.
        long now = System.currentTimeMillis() / 1000;
        PreferenceUtil.putLong(context, "last_update_access_token_time", now - 3600);
        AccessTokenManager.getInstance().refreshTokenIfExpired();
        idleFor(2000);
        assertEquals(loginToken, TokenStore.getInstance().getAccessToken());

        // A day and an hour later: a new token is fetched and the time is stored again.
        PreferenceUtil.putLong(context, "last_update_access_token_time", now - 25 * 3600);
        AccessTokenManager.getInstance().refreshTokenIfExpired();
        end = System.currentTimeMillis() + 15000;
        while (loginToken.equals(TokenStore.getInstance().getAccessToken()) && System.currentTimeMillis() < end) idleFor(20);
        assertNotEquals(loginToken, TokenStore.getInstance().getAccessToken());
        assertEquals(100002, TokenStore.getInstance().getUserId());
        long stored = (Long) PreferenceUtil.getValue(context, "last_update_access_token_time", 0L);
        assertTrue(stored >= now);
    }
}
