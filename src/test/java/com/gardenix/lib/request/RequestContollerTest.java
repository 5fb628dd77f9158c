package com.gardenix.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.gardenix.lib.request.bean.UserCenterData;
import com.gardenix.lib.xiake.Configure;

import stub.server.Reply;
import stub.server.StubServer;

/**
 * The session rules of the request layer: reply code 205 refreshes the token, 216/217 end the login.
 * The plug-in API is not in the stand-in server yet, so the test answers these calls itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestContollerTest {
	/**
	 * The reply of user_index.php. It lives in the system properties: the server may have been
	 * started from another test's class loader.
	 */
	private static void reply(String json) {
		System.setProperty("test.plugin.user_index", json);
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		if(System.getProperty("test.plugin.user_index") == null) {
			reply("{}");
			StubServer.register(call -> {
				if(call.path.equals("/user/user_index.php")) return Reply.json(System.getProperty("test.plugin.user_index"));
				if(call.path.equals("/common/token.php")) {
					return Reply.json("{\"code\":200,\"data\":{\"access_token\":\"t2\",\"expire_time\":\"99\",\"refresh_token\":\"r2\"}}");
				}
				return null;
			});
		}
		Configure.readConfig(RuntimeEnvironment.getApplication());
		Configure.setLoginUid("7");
		Configure.setLoginToken("t1");
		Configure.setRefreshToken("r1");
	}

	private static volatile UserCenterData cached;
	private static volatile UserCenterData loaded;

	private int load() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final int[] result = {0};
		cached = loaded = null;
		RequestUtils.loadMineData(new OnResponseListener<UserCenterData>() {
			@Override
			public void onResponse(UserCenterData data, String message, int code) {
				result[0] = code;
				loaded = data;
				done.countDown();
			}

			@Override
			public void onCacheCallback(UserCenterData data) {
				cached = data;
			}

			@Override
			public void onRequestStateChange(RequestContoller.RequestState state) {
			}
		});
		for(int i = 0; i < 100 && done.getCount() > 0; i++) {
			done.await(100, TimeUnit.MILLISECONDS);
			ShadowLooper.idleMainLooper();
		}
		return result[0];
	}

	@Test
	public void replyIsDeliveredAndCachedUnderItsUrl() throws Exception {
		reply("{\"code\":200,\"message\":\"ok\",\"data\":{\"result\":\"1\",\"nickname\":\"Ann\"}}");
		assertEquals(200, load());
		assertEquals("Ann", loaded.nickname);

		reply("{\"code\":200,\"message\":\"busy\"}");
		load();
		assertEquals("Ann", cached.nickname);
	}

	@Test
	public void code205RefreshesTheToken() throws Exception {
		reply("{\"code\":205,\"message\":\"expired\"}");
		load();
		assertEquals("t2", Configure.getLoginToken());
		assertEquals("r2", Configure.getRefreshToken());
		assertTrue(Configure.isLogin());
	}

	@Test
	public void code216And217EndTheLogin() throws Exception {
		reply("{\"code\":216,\"message\":\"kicked\"}");
		load();
		assertFalse(Configure.isLogin());

		Configure.setLoginUid("7");
		Configure.setLoginToken("t1");
		reply("{\"code\":217,\"message\":\"kicked\"}");
		load();
		assertFalse(Configure.isLogin());
	}
}
