/*
 * Fetches the photo items of one act for a tab, serving them from DataCache when a stored copy
 * exists and going to the network only on a cache miss. loadPhotos first cancels any request still
 * in flight under the previous tag. It then either parses cached text on a background thread or
 * posts a request tagged with the cache key. parseContent delivers message 104 with the
 * BlogPhotoSet and the current tabIndex in arg1, and caches network text. On any failure it sends
 * 105 and deletes a cached copy that failed, so the next load goes to the network.
 */
package cn.garmevio.photo.ui.blog.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.BlogPhotoSet;
import cn.garmevio.photo.data.parse.BlogPhotoParser;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogPhotoRequest extends ContentLoader {

    /**
     * 604800 seconds.
     */
    private final int cacheSeconds = 7 * 24 * 3600; // 缓存失效时间
    private int tabIndex;
    private Response.ErrorListener errorListener;

    /**
     * Tag of the last network request, kept so the next load or removePendingCache can cancel it.
     */
    private String pendingCacheName;

    public BlogPhotoRequest(Handler handler) {
        super(handler);
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(105);
            }
        };
    }

    public void loadPhotos(int actId, int memId, int userId) {
        removePendingCache();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("act_id", actId);
        map.put("member_id", memId);
        map.put("user_id", userId);

        String api = "http://api.example/mobile/v3.0/act/get_item_list.php";
        // The key is a GET-style URL built from the same ids, even though the request is a POST.
        // It only names the cache entry.
        mCacheName = buildPhotosUrl(actId, memId, userId);
        final String cached = DataCache.get(mContext).getAsString(mCacheName);
        // A cache hit sends no network request, so newer server data appears only after the entry
        // expires or is removed.
        if (!TextUtils.isEmpty(cached)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    parseContent(cached, true);
                }
            }).start();
        } else {
            pendingCacheName = mCacheName;
            // Tagging with the key lets RequestQueue.cancelAll drop this request by the same
            // string.
            RequestHelper.postWithTag(api,
                    MyApplication.getRequestQueue(), mListener,
                    errorListener, map, pendingCacheName);
        }
    }

    public void removePendingCache() {
        if (!TextUtils.isEmpty(pendingCacheName)) {
            // Volley's cancelAll applies to every request in the queue that carries this tag.
            MyApplication.getRequestQueue().cancelAll(pendingCacheName);
        }
    }

    /**
     * The index is read when the response is parsed, not when the load starts, so arg1 carries the
     * value current at that later time.
     */
    public void setTabIndex(int index) {
        tabIndex = index;
    }

    public static String buildPhotosUrl(int actId, int memId, int userId) {
        Map<String, Object> map = new HashMap<String, Object>();
        String api = "http://api.example/mobile/v3.0/act/get_item_list.php";
        map.put("act_id", actId);
        map.put("member_id", memId);
        map.put("user_id", userId);
        return HttpUrlUtils.buildGetUrl(api, map);
    }

    @Override
    protected void parseContent(String content, boolean readCache) {
        try {
            JSONObject json = new JSONObject(content);
            // Only code 200 with at least one photo counts as success. For example, code 200 with
            // an empty photo list still sends 105.
            if (200 == json.getInt("code")) {
                BlogPhotoSet set = BlogPhotoParser.parse(json.getJSONObject("data"));
                if (set != null && set.getPhotos().size() > 0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 104;
                    msg.obj = set;
                    msg.arg1 = tabIndex;
                    mHandler.sendMessage(msg);
                    if (TextUtils.isEmpty(mCacheName) == false && !readCache) {
                        DataCache.get(mContext).put(mCacheName, content, cacheSeconds);
                    }
                } else {
                    mHandler.sendEmptyMessage(105);
                    // A cached copy that fails this check is deleted so it is not served again.
                    if (readCache) {
                        removeCache(mCacheName);
                    }
                }
            } else {
                mHandler.sendEmptyMessage(105);
                if (readCache) {
                    removeCache(mCacheName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(105);
            if (readCache) {
                removeCache(mCacheName);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(105);
            if (readCache) {
                removeCache(mCacheName);
            }
        }
    }

    /**
     * Empty or null names are ignored, so nothing is deleted when no key has been set.
     */
    private void removeCache(final String name) {
        if (!TextUtils.isEmpty(name)) {
            DataCache.get(mContext).remove(name);
        }
    }
}
