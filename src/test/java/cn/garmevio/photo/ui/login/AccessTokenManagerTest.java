package cn.garmevio.photo.ui.login;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.util.PreferenceUtil;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored token is checked while it is younger than 24 h and refreshed once it is older. The check keeps the
 * token out of its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessTokenManagerTest {

    @Test
    public void tokenIsRefreshedOnlyAfterADay() throws Exception {
        login("bo");
        Context context = MyApplication.getAppContext();
        final String loginToken = TokenStore.getInstance().getAccessToken();

        // Checked an hour after login: the token stays.
        final List<String> urls = new ArrayList<>();
        MyApplication.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) urls.add(request.getUrl());
        });
        long now = System.currentTimeMillis() / 1000;
        PreferenceUtil.putLong(context, "last_update_access_token_time", now - 3600);
        AccessTokenManager.getInstance().refreshTokenIfExpired();
        final long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(loginToken, TokenStore.getInstance().getAccessToken());
        assertEquals("http://api.example/mobile/v3.0/user/access_status.php", urls.get(0));

        // A day and an hour later: a new token is fetched and the time is stored again.
        PreferenceUtil.putLong(context, "last_update_access_token_time", now - 25 * 3600);
        AccessTokenManager.getInstance().refreshTokenIfExpired();
        waitFor(() -> !loginToken.equals(TokenStore.getInstance().getAccessToken()));
        assertNotEquals(loginToken, TokenStore.getInstance().getAccessToken());
        assertEquals(100002, TokenStore.getInstance().getUserId());
        long stored = (Long) PreferenceUtil.getValue(context, "last_update_access_token_time", 0L);
        assertTrue(stored >= now);
    }
}
