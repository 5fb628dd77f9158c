/*
 * Loads feed pages from a remote endpoint through Volley, or the first page from DataCache, and
 * reports each outcome to the Handler given at construction as a Message. The constructor computes
 * mGenus once from the stored interest selection, and getParams puts it into every request. Each
 * fetch sets mCacheName before data is parsed, and parseContent reads it to decide whether to
 * store the raw response. As a result, only page-zero network results are written and only
 * page-zero cache reads have a key. getStart exposes the start of the latest network fetch.
 */
package cn.garmevio.photo.ui.feed.viewmodel;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.common.storage.prefs.InterestedChecker;
import cn.garmevio.photo.data.model.feed.FeedSet;
import cn.garmevio.photo.data.model.interested.InterestedItem;
import cn.garmevio.photo.data.model.interested.InterestedSet;
import cn.garmevio.photo.data.parse.FeedListParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedListViewModel extends ContentLoader {
    private static final String TAG = FeedListViewModel.class.getSimpleName();
    /**
     * 3 * 24 * 3600 = 259200, passed as the lifetime argument to DataCache.put for stored first
     * pages.
     */
    private final int CACHE_TIME = 3 * 24 * 3600; //3天
    private int mStart = -1;
    private String mGenus;

    /**
     * Volley policy with a 20000 ms initial timeout, up to 3 retries and backoff multiplier 1.0,
     * shared by every request this object sends.
     */
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20 * 1000, 3, 1.0f);
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Any Volley error is reported as what 101, the same code getDataSetMessage uses for
            // an unparsable network response, so the receiver cannot tell the two apart.
            mHandler.sendEmptyMessage(101);
        }
    };
    private InterestedChecker mInterestedConfig;

    public FeedListViewModel(Handler handler) {
        super(handler);
        mInterestedConfig = new InterestedChecker(mContext);
        // Genus is read only here, so interest changes saved later reach requests only through a
        // new instance.
        mGenus = getGenusFromLocal();
    }

    /**
     * Joins the names of selected interests with commas, in stored order: items a (selected), b
     * (not) and c (selected) give "a,c". No stored JSON or no selected item gives an empty string,
     * which is still sent as genus.
     */
    private String getGenusFromLocal() {
        String jsonStr = mInterestedConfig.getInterestedJson();
        if(TextUtils.isEmpty(jsonStr)) {
            return "";
        }

        Gson gson = new Gson();
        InterestedSet interestedSet = gson.fromJson(jsonStr, InterestedSet.class);
        List<InterestedItem> list = interestedSet.getInterested();
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i).isSelect()) {
                if(stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(list.get(i).getName());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * user_id is left out when userId is 0, which is the value fetchByNotLogin passes; the other
     * four keys are always present.
     */
    public Map<String, Object> getParams(int userId, int start, int length, int maxId) {
        Map<String, Object> params = new HashMap<>();
        if(userId != 0) {
            params.put("user_id", userId);
        }
        params.put("start", start);
        params.put("length", length);
        params.put("genus", mGenus);
        params.put("max_id", maxId);

        return params;
    }

    /**
     * 加载缓存
     */
    public void fetchByCache(int userId, int start, int length, int maxId) {

        Map<String, Object> params = getParams(userId, start, length, maxId);

        //只有第一页才缓存
        mCacheName = (start == 0) ? (HttpUrlUtils.buildGetUrl("http://photoapp-api.example/mobile/v3.0/feed/get_feeds.php", params)) : null;
        // The key is the full GET URL with all parameters, so it matches the key fetchByLogin
        // writes only when userId, length, genus and max_id are the same too. For any start other
        // than 0 the key is null.
        String content = DataCache.get(mContext).getAsString(mCacheName);
        // isCache true routes the result to what 102 or 103 and keeps parseContent from writing it
        // back to the cache.
        parseContent(content, true);
    }

    public void fetchByNotLogin(int start, int length, int maxId) {
        fetchByLogin(0, start, length, maxId);
    }

    public void fetchByLogin(int userId, int start, int length, int maxId) {

        // A first-page request starts a fresh list: it drops every queued request tagged with this
        // class name and empties the request queue's cache before the new request goes out.
        if(start == 0) {
            MyApplication.getRequestQueue().cancelAll(TAG);
            clearVolleyCache();
        }
        Map<String, Object> params = getParams(userId, start, length, maxId);

        // mCacheName is read in parseContent when the response arrives. A first-page fetch cancels
        // pending requests first, so an older response is not written under its key.
        mStart = start;
        //只有第一页才缓存
        mCacheName = (start == 0) ? (HttpUrlUtils.buildGetUrl("http://photoapp-api.example/mobile/v3.0/feed/get_feeds.php", params)) : null;

        RequestHelper.sendRequest("http://photoapp-api.example/mobile/v3.0/feed/get_feeds.php", MyApplication.getRequestQueue(),
                mListener, mErrorListener, params, TAG, retryPolicy);
    }

    @Override
    protected void parseContent(String result, boolean isCache) {
        // A null FeedSet or one without a list counts as failure; the raw string is stored only
        // after a successful parse, so an unparsable response never replaces a cached page.
        FeedSet feedSet = FeedListParse.parseJson(result);
        if(feedSet == null || feedSet.getList() == null) {
            getDataSetMessage(isCache, false, null);
        } else {
            getDataSetMessage(isCache, true, feedSet);
            if(!TextUtils.isEmpty(mCacheName) && !isCache) {
                DataCache.get(mContext).put(mCacheName, result, CACHE_TIME);
            }
        }
    }

    /**
     * Maps source and outcome to a message code: cache success 102, cache failure 103, network
     * success 100, network failure 101. The FeedSet travels in obj only on success.
     */
    private void getDataSetMessage(boolean isCache, boolean isSucc, FeedSet feedSet) {
        Message msg = new Message();
        if(isCache) {
            if(isSucc) {
                msg.what = 102;
                msg.obj = feedSet;
            } else {
                msg.what = 103;
            }
            mHandler.sendMessage(msg);
        }
        else {
            if(isSucc) {
                msg.what = 100;
                msg.obj = feedSet;
            } else {
                msg.what = 101;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Returns -1 until fetchByLogin has run; fetchByCache does not change it.
     */
    public int getStart() {
        return mStart;
    }

    /**
     * Clears the whole cache of the application-wide request queue, not only entries for this
     * endpoint.
     */
    public void clearVolleyCache() {
        MyApplication.getRequestQueue().getCache().clear();
    }
}
