/*
 * Loads a member's honors for a handler: loadHonors requests them over the network, while
 * hasFreshCache replays any cached copy on a background thread and tells the caller whether that
 * copy is recent. Parsed results reach the handler as message 100 with the HonorSet, and failures
 * as 101. mCacheName, shared with the base loader, links a network reply and a cache entry through
 * the same request URL.
 */
package cn.garmevio.photo.ui.user.center;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.HonorSet;
import cn.garmevio.photo.data.parse.HonourParser;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.garmevio.photo.net.request.RequestHelper;

public class HonorLoader extends ContentLoader {

    public HonorLoader(Handler handler) {
        super(handler);
    }

    public void loadHonors(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", userId);

        // The key is the full GET URL with member_id, the same string buildCacheKey builds, so a
        // reply stored here is found by hasFreshCache.
        mCacheName = HttpUrlUtils.buildGetUrl("http://backend.example/mobile/v3.0/user/honors.php", params);

        RequestHelper.get("http://backend.example/mobile/v3.0/user/honors.php", MyApplication.getRequestQueue(),
                mListener, errorListener, params);
    }

    // 先在后台解析缓存内容，缓存文件在两分钟内修改过则视为新鲜
    public boolean hasFreshCache(int userId) {
        boolean freshCache = false;
        mCacheName = buildCacheKey(userId);
        DataCache cache = DataCache.get(mContext);
        File file = cache.getFile(mCacheName);
        if (file != null) {
            // Parsing runs off the calling thread, and the result below is returned without
            // waiting for it; a parse failure here deletes the cached entry.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DataCache cache = DataCache.get(mContext);
                    String content = cache.getAsString(mCacheName);
                    if (!TextUtils.isEmpty(content)) {
                        parseContent(content, true);
                    }
                }
            });
            thread.start();
            long modifyTime = file.lastModified();
            long currentTime = System.currentTimeMillis();
            // Fresh means modified within 120000 ms. Example: modified at T and checked at T+90000
            // gives true, at T+150000 false, though the older copy is still parsed and sent.
            if (currentTime <= modifyTime + 120000L) {
                freshCache = true;
            }
        }
        return freshCache;
    }

    public static String buildCacheKey(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", userId);
        return HttpUrlUtils.buildGetUrl("http://backend.example/mobile/v3.0/user/honors.php", params);
    }

    /**
     * A network error only sends 101; unlike a parse failure it leaves any cache entry in place.
     */
    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            mHandler.sendEmptyMessage(101);
        }
    };

    @Override
    protected void parseContent(String content, boolean hasCache) {
        HonorSet honorSet = HonourParser.parseHonour(content);
        if (honorSet == null) {
            onLoadFailed(hasCache);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = 100;
            msg.obj = honorSet;
            mHandler.sendMessage(msg);

            // Only network content (hasCache false) is written, with 259200 as the lifetime
            // argument, so replayed cache content is never rewritten.
            if (!TextUtils.isEmpty(mCacheName) && !hasCache) {
                DataCache cache = DataCache.get(mContext);
                cache.put(mCacheName, content, 259200);
            }
        }
    }

    private void onLoadFailed(boolean hasCache) {
        mHandler.sendEmptyMessage(101);
        if (hasCache && !TextUtils.isEmpty(mCacheName)) {
            DataCache cache = DataCache.get(mContext);
            cache.remove(mCacheName);
        }
    }
}
