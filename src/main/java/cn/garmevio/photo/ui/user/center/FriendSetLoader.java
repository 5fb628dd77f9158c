/*
 * Fetches one page of a user's friend list, either from a disk cache keyed by request URL or over
 * the network, and reports the result to a Handler as a Message. loadFriends builds the GET URL,
 * picks the cache, then either reads the cache or sends a Volley request. parseContent turns JSON
 * into a FriendSet and sends code 100 with it, code 101 on network or parse failure, and code 103
 * when the cache holds nothing usable. The tag, URL, cache and start fields are overwritten on
 * each call, so they describe the latest request.
 */
package cn.garmevio.photo.ui.user.center;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.center.relation.FriendSet;
import cn.garmevio.photo.data.parse.CenterUserParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class FriendSetLoader extends ContentLoader {
	private String requestTag = "";
	private DataCache cache;
	private String requestUrl;
	private int start;
	/**
	 * Two days in seconds: 60*60*24*2 = 172800, used as the expiry of cached first pages.
	 */
	private final int cacheExpireSeconds = 60 * 60 * 24 * 2;
	private Response.ErrorListener errorListener;

	public FriendSetLoader(Handler handler) {
		super(handler);
		// -1 makes the start == 0 check in parseContent fail until loadFriends stores a real
		// offset.
		start = -1;
		errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchResult(101, null);
			}
		};
	}

	/**
	 * With shouldCache true only the cache is read and no request is sent, even on a miss; the
	 * caller gets 103 and must call again with false to reach the network.
	 */
	public void loadFriends(String tag, int loginUserId, int targetUserId, int start, int length, boolean shouldCache) {
		requestTag = tag;
		this.start = start;
		Map<String, Object> params = new HashMap<>();
		params.put("member_id",targetUserId);
		params.put("user_id", loginUserId);
		params.put("start", start);
		params.put("length", length);
		// The full GET URL is also the cache key, so each combination of users, start and length
		// is cached separately.
		requestUrl = HttpUrlUtils.buildGetUrl(requestTag, params);
		cache = DataCache.getInstance(mContext, requestUrl);
		if (shouldCache) {
			loadFromCache();
		} else {
			requestNetwork(params);
		}
	}

	private void requestNetwork(Map<String, Object> params) {
		RequestHelper.send(requestTag, MyApplication.getRequestQueue(), mListener, errorListener, params);
	}

	private void loadFromCache() {
		String jsonContent = cache.get(requestUrl);
		if (jsonContent == null) {
			dispatchResult(103, null);
		} else {
			parseContent(jsonContent, true);
		}
	}

	/**
	 * A fresh Message is built per result; an unknown status falls through to 101, so the handler
	 * only ever sees 100, 101 or 103.
	 */
	private void dispatchResult(int status, FriendSet friendsSet) {
		Message msg = new Message();
		switch (status) {
			case 100:
				msg.what = 100;
				msg.obj = friendsSet;
				mHandler.sendMessage(msg);
				break;
			case 101:
				msg.what = 101;
				mHandler.sendMessage(msg);
				break;
			case 103:
				msg.what = 103;
				mHandler.sendMessage(msg);
				break;
			default:
				msg.what = 101;
				mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void parseContent(String jsonContent, boolean isFromCache) {
		if (jsonContent == null) {
			dispatchResult(101, null);
		} else {
			FriendSet friendInfos = CenterUserParse.parseJson(jsonContent);
			if (null == friendInfos || null == friendInfos.getList()) {
				// Unparseable cached data is reported as 103, the same as a cache miss, so the
				// caller can retry from the network; the same failure on network data is 101.
				if (isFromCache) {
					dispatchResult(103, null);
				} else {
					dispatchResult(101, null);
				}
			} else {
				dispatchResult(100, friendInfos);
				// Only the first page fetched from the network is cached
				if (!isFromCache && start == 0) {
					cache.put(requestUrl, jsonContent, cacheExpireSeconds);
				}
			}

		}
	}

}
