/*
 * Loads the detail of one act over HTTP GET, always asking for all images, and keeps the response
 * text in DataCache. A screen can call tryLoadCache first to get cached data delivered at once and
 * learn whether it is fresh, then call loadDetail. Both methods set the shared mCacheName from
 * buildDetailUrl, which parseContent and clearCache later read. A parsed result reaches the
 * Handler as message 100 carrying a BlogDetailSet, and a network error arrives as 101.
 */
package cn.garmevio.photo.ui.blog.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.blog.detail.BlogDetailSet;
import cn.garmevio.photo.data.parse.BlogDetailParser;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BlogDetailRequest extends ContentLoader {

    /**
     * 3 * 24 * 3600 = 259200 seconds.
     */
    private final int cacheSeconds = 3 * 24 * 3600; // 缓存失效时间

    public BlogDetailRequest(Handler handler) {
        super(handler);
        // DataCache lookups in tryLoadCache, parseContent and clearCache need a context, so the
        // application context is stored here.
        mContext = MyApplication.getAppContext();
    }

    public void loadDetail(int act_id, int member_id, int user_id, boolean is_get_cmt, int cmt_count) {
        Map<String, Object> params = new HashMap<String, Object>();
        String url = "http://api.example/mobile/v3.0/act/get_info.php";
        params.put("act_id", act_id);
        params.put("member_id", member_id);
        params.put("user_id", user_id);
        params.put("is_get_cmt", is_get_cmt);
        params.put("is_get_all_imgs", true);
        params.put("cmt_count", cmt_count);

        // The cache key leaves out cmt_count, so loads that differ only in comment count share one
        // cache entry.
        mCacheName = buildDetailUrl(act_id, member_id, user_id, is_get_cmt);

        RequestHelper.get(url, MyApplication.getRequestQueue(), mListener, errorListener, params);
    }

    public boolean tryLoadCache(int act_id, int member_id, int user_id, boolean is_get_cmt) {
        boolean ret = false;
        mCacheName = buildDetailUrl(act_id, member_id, user_id, is_get_cmt);
        // Getting the file gives both whether an entry exists and its modification time, which
        // decides freshness below.
        File f = DataCache.get(mContext).getFile(mCacheName);
        if (f != null) {
            // Parsing runs off the calling thread, and the result still arrives through mHandler.
            // readCache is true here, so the same text is not written back.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String json = DataCache.get(mContext).getAsString(mCacheName);
                    parseContent(json, true);
                }
            }).start();

            // 缓存两分钟内视为最新
            if (System.currentTimeMillis() <= (2 * 60 * 1000 + f.lastModified())) {
                // The entry counts as fresh within 120000 ms. A file written 90 seconds ago gives
                // true, so the caller may skip the network. At 3 minutes the method returns false,
                // even though the cached data is still delivered.
                ret = true;
            }
        }
        return ret;
    }

    public static String buildDetailUrl(int act_id, int member_id, int user_id, boolean is_get_cmt) {
        Map<String, Object> params = new HashMap<String, Object>();
        String url = "http://api.example/mobile/v3.0/act/get_info.php";
        params.put("act_id", act_id);
        params.put("member_id", member_id);
        params.put("user_id", user_id);
        params.put("is_get_cmt", is_get_cmt);
        params.put("is_get_all_imgs", true);

        return HttpUrlUtils.buildGetUrl(url, params);
    }

    @Override
    protected void parseContent(String content, boolean readCache) {
        BlogDetailSet set = BlogDetailParser.parseJson(content);
        if (set != null) {
            if (set.getActInfo() != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = set;
                msg.what = 100;
                mHandler.sendMessage(msg);
                // Only network responses that contain act info are stored. Text read from the
                // cache is not rewritten.
                if (TextUtils.isEmpty(mCacheName) == false && !readCache) {
                    DataCache.get(mContext).put(mCacheName, content, cacheSeconds);
                }
            }
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mHandler.sendEmptyMessage(101);
        }
    };

    public void clearCache() {
        // The key must come from an earlier loadDetail or tryLoadCache call. With no key set,
        // nothing is removed.
        if (mContext != null && TextUtils.isEmpty(mCacheName) == false) {
            DataCache.get(mContext).remove(mCacheName);
        }
    }

}
