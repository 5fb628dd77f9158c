/*
 * Logs a new user in before each test, then drives RequestUtils calls against StubServer and
 * checks what comes back. One test checks that a reply is delivered and that a repeat request gets
 * it from the cache. Two tests have PluginApi change the session on the server side and check that
 * the token is replaced or that the login ends. The last test needs no network: it parses a feed
 * reply with Gson. Waiter turns each asynchronous request into a blocking step, so every call is
 * followed by await before its fields are read.
 */
package com.gardenix.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.gardenix.lib.request.bean.HomeListData;
import com.gardenix.lib.request.bean.LoginData;
import com.gardenix.lib.request.bean.Result;
import com.gardenix.lib.request.bean.UserCenterData;
import com.gardenix.lib.xiake.Configure;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import stub.server.PluginApi;
import stub.server.StubServer;

/**
 * The request layer against the stand-in server: replies, the response cache, and the session
 * codes (205 refreshes the token, 216/217 end the login).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestContollerTest {

	/**
	 * Waits for one request's callbacks, running the main looper meanwhile.
	 */
	private static class Waiter<T> extends OnResponseListener<T> {
		/**
		 * Counts down once, so the first onResponse releases await; any later calls still
		 * overwrite data and code.
		 */
		private final CountDownLatch done = new CountDownLatch(1);
		T data;
		/**
		 * Stays null unless onCacheCallback ran, so reading cached.nickname in the cache test
		 * fails with a NullPointerException when no cached copy is delivered.
		 */
		T cached;
		int code;

		@Override
		public void onResponse(T data, String message, int code) {
			this.data = data;
			this.code = code;
			done.countDown();
		}

		@Override
		public void onCacheCallback(T cached) {
			// Does not count down, so a cached copy alone never ends the wait; only the network
			// reply does.
			this.cached = cached;
		}

		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
		}

		Waiter<T> await() throws InterruptedException {
			// Gives up after 200 rounds of 100 ms, about 20 seconds, without failing; a timed-out
			// Waiter keeps data null and code 0.
			for(int i = 0; i < 200 && done.getCount() > 0; i++) {
				done.await(100, TimeUnit.MILLISECONDS);
				// Runs work posted to the main looper between waits, so callbacks delivered there
				// can reach onResponse.
				ShadowLooper.idleMainLooper();
			}
			// One more idle after the latch opens runs whatever was queued behind the reply before
			// the caller asserts.
			ShadowLooper.idleMainLooper();
			return this;
		}
	}

	/**
	 * Logs a new user in with an SMS code, as QuickLoginPage does, and stores the session.
	 */
	public static void login() throws Exception {
		StubServer.start();
		Configure.readConfig(RuntimeEnvironment.getApplication());
		// Math.random() lies in [0, 1), so the suffix spans 1000 to 9999 and the number always has
		// 11 digits; for example, 0.5 gives 1000 + 4500 = 5500 and 13800005500.
		String phone = "1380000" + (1000 + (int)(Math.random() * 9000));
		Waiter<LoginData> sent = new Waiter<LoginData>();
		RequestUtils.getQuickVerityCode(phone, sent);
		// The code has to be sent before StubServer.smsCode(phone) can return it.
		sent.await();
		Waiter<LoginData> login = new Waiter<LoginData>();
		RequestUtils.quickLogin(phone, StubServer.smsCode(phone), login);
		LoginData data = login.await().data;
		// Stores the session so later requests carry this uid and these tokens.
		Configure.setLoginUid(data.user_id);
		Configure.setLoginToken(data.access_token);
		Configure.setRefreshToken(data.refresh_token);
	}

	@Before
	public void setUp() throws Exception {
		// Every test starts from a new session because the tests expire or end it.
		login();
	}

	@Test
	public void replyIsDeliveredAndCachedUnderItsUrl() throws Exception {
		Waiter<UserCenterData> first = new Waiter<UserCenterData>();
		RequestUtils.loadMineData(first);
		first.await();
		assertEquals(200, first.code);
		assertEquals(Configure.getLoginUid(), first.data.user_id);

		Waiter<UserCenterData> second = new Waiter<UserCenterData>();
		RequestUtils.loadMineData(second);
		second.await();
		// The first call filled the cache, so the second call's cache callback carries the same
		// nickname.
		assertEquals(first.data.nickname, second.cached.nickname);
	}

	@Test
	public void code205RefreshesTheToken() throws Exception {
		String token = Configure.getLoginToken();
		// The old token stops working, so the request layer must obtain and store a new one while
		// the login stays valid.
		PluginApi.expireToken(Configure.getLoginUid());
		Waiter<UserCenterData> w = new Waiter<UserCenterData>();
		RequestUtils.loadMineData(w);
		w.await();
		assertNotEquals(token, Configure.getLoginToken());
		assertTrue(Configure.isLogin());
	}

	@Test
	public void code217EndsTheLogin() throws Exception {
		// After the kick the server ends the session, and the request layer must clear the local
		// login.
		PluginApi.kick(Configure.getLoginUid());
		Waiter<UserCenterData> w = new Waiter<UserCenterData>();
		RequestUtils.loadMineData(w);
		w.await();
		assertFalse(Configure.isLogin());
	}

	@Test
	public void feedReplyGivesEachItemItsUser() {
		// What RequestUtils.getHomeResourceList's reply is parsed as.
		String reply = "{\"code\":200,\"data\":{\"list\":[{\"feed_id\":\"1\",\"resource_id\":\"801\","
				+ "\"user\":{\"user_id\":\"100002\",\"nickname\":\"bo\"}}]}}";
		// The anonymous TypeToken subclass keeps the full generic type, so Gson builds
		// HomeListData and its list items instead of plain maps.
		Result<HomeListData> result = new Gson().fromJson(reply, new TypeToken< Result<HomeListData> >() {}.getType());
		assertEquals("100002", result.data.list.get(0).getResourceInfo().user.user_id);
	}
}
