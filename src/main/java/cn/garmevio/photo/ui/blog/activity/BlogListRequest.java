/*
 * Loads paged blog lists from two endpoints: a member's acts, and public lists filtered by type,
 * by tag genus, or by genus and genus id. Each load method sends a GET with the inherited
 * mListener and the local errorListener, and sets the shared mCacheName. When the response
 * arrives, parseContent reads mCacheName to decide whether to store the text. Each load method has
 * a static build method that yields the same URL from the same arguments, so other code can
 * rebuild the key under which a first page was stored. A parsed list reaches the Handler as
 * message 100 with a BlogListSet, and a parse failure or network error sends 101.
 */
package cn.garmevio.photo.ui.blog.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.blog.BlogListSet;
import cn.garmevio.photo.data.parse.BlogMessageParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class BlogListRequest extends ContentLoader {

	/**
	 * 259200 seconds.
	 */
	private final int cacheSeconds = 3 * 24 * 3600; // 缓存失效时间

	public BlogListRequest(Handler handler) {
		super(handler);
	}

	public void loadActs(int member_id, int user_id, int start, int length) {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = "http://api.example/mobile/v3.0/act/get.php";

		params.put("member_id", member_id);
		params.put("user_id", user_id);
		params.put("start", start);
		params.put("length", length);

		// Only the first page is cached. For example, start 0 with length 20 stores the page under
		// the full request URL. Start 20 clears mCacheName, so parseContent writes nothing and a
		// later page never overwrites the first.
		if (start == 0) {
			mCacheName = HttpUrlUtils.buildGetUrl(url, params);
		} else {
			mCacheName = null;
		}

		RequestHelper.get(url, MyApplication.getRequestQueue(), mListener,
				errorListener, params);
	}

	/**
	 * Must keep the same parameters as loadActs, or the key it builds will not match what loadActs
	 * stored.
	 */
	public static String buildActsUrl(int member_id, int user_id, int start, int length) {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = "http://api.example/mobile/v3.0/act/get.php";
		params.put("member_id", member_id);
		params.put("user_id", user_id);
		params.put("start", start);
		params.put("length", length);
		return HttpUrlUtils.buildGetUrl(url, params);
	}

	public void loadTaggedList(int user_id, String type, String genus, int start, int length) {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = "http://api.example/mobile/v3.0/pub/get_list.php";

		params.put("user_id", user_id);
		params.put("type", "tag");
		params.put("genus", genus);
		params.put("start", start);
		params.put("length", length);

		// Same first-page rule as loadActs. Because genus is part of the key, each tag's first
		// page is stored separately.
		if (start == 0) {
			mCacheName = HttpUrlUtils.buildGetUrl(url, params);
		} else {
			mCacheName = null;
		}

		RequestHelper.get(url, MyApplication.getRequestQueue(), mListener,
				errorListener, params);
	}

	/**
	 * Mirrors the parameters of loadTaggedList, including the fixed type value, so the keys match.
	 */
	public static String buildTaggedListUrl(int user_id, String type, String genus, int start, int length){
		Map<String, Object> params = new HashMap<String, Object>();
		String url = "http://api.example/mobile/v3.0/pub/get_list.php";
		params.put("user_id", user_id);
		params.put("type", "tag");
		params.put("genus", genus);
		params.put("start", start);
		params.put("length", length);
		return HttpUrlUtils.buildGetUrl(url, params);
	}

	public void loadList(int user_id, String type, int start, int length) {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = "http://api.example/mobile/v3.0/pub/get_list.php";

		params.put("user_id", user_id);
		params.put("type", type);
		params.put("start", start);
		params.put("length", length);

		// Same first-page rule. Here the key varies by type.
		if (start == 0) {
			mCacheName = HttpUrlUtils.buildGetUrl(url, params);
		} else {
			mCacheName = null;
		}

		RequestHelper.get(url, MyApplication.getRequestQueue(), mListener,
				errorListener, params);
	}

	/**
	 * Must stay in step with the parameters of loadList to reproduce its cache key.
	 */
	public static String buildListUrl(int user_id, String type, int start, int length) {

		Map<String, Object> params = new HashMap<String, Object>();
		String url = "http://api.example/mobile/v3.0/pub/get_list.php";
		params.put("user_id", user_id);
		params.put("type", type);
		params.put("start", start);
		params.put("length", length);
		return HttpUrlUtils.buildGetUrl(url, params);
	}
	/**
	 * Like the tagged list but with a caller-chosen type and a genus id. Lists of the same genus
	 * with different ids are cached under different keys.
	 */
	public void loadGenusList(int user_id, String type, String genus, String genus_id, int start, int length) {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = "http://api.example/mobile/v3.0/pub/get_list.php";

		params.put("user_id", user_id);
		params.put("type", type);
		params.put("genus", genus);
		params.put("genus_id", genus_id);
		params.put("start", start);
		params.put("length", length);

		if (start == 0) {
			mCacheName = HttpUrlUtils.buildGetUrl(url, params);
		} else {
			mCacheName = null;
		}

		RequestHelper.get(url, MyApplication.getRequestQueue(), mListener,
				errorListener, params);
	}

	/**
	 * Must match the parameters of loadGenusList one for one for the keys to agree.
	 */
	public static String buildGenusListUrl(int user_id, String type, String genus, String genus_id, int start, int length) {

		Map<String, Object> params = new HashMap<String, Object>();
		String url = "http://api.example/mobile/v3.0/pub/get_list.php";
		params.put("user_id", user_id);
		params.put("type", type);
		params.put("genus", genus);
		params.put("genus_id", genus_id);
		params.put("start", start);
		params.put("length", length);
		return HttpUrlUtils.buildGetUrl(url, params);
	}



	@Override
	protected void parseContent(String content, boolean readCache) {
		// A null parse result sends 101 and leaves the cache untouched. On success the message is
		// sent before the text is written.
		BlogListSet set = BlogMessageParse.jsonParse(content);
		if (set != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 100;
			msg.obj = set;
			mHandler.sendMessage(msg);
			if (TextUtils.isEmpty(mCacheName) == false && !readCache) {
				DataCache.get(mContext).put(mCacheName, content, cacheSeconds);
			}
		} else {
			mHandler.sendEmptyMessage(101);
		}
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network failures use the same 101 as parse failures, so the Handler cannot tell the
			// two apart.
			mHandler.sendEmptyMessage(101);
		}
	};
}
