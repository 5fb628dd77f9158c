/*
 * Loads pages of the conversation list from the conversation endpoint and caches the first page in
 * DataCache. loadConversation names a cache entry only for start 0 and then posts the request.
 * loadFromCache starts a background parse of any stored page and returns whether the file was
 * written in the last two minutes. parseContent posts 100 with the parsed LetterMessageSet or 101
 * on failure, and it stores content whose fromCache flag is false. Cached bodies go through
 * parseCachedContent instead, which never writes back.
 */
package cn.garmevio.photo.ui.message.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.message.LetterMessageSet;
import cn.garmevio.photo.data.parse.base.ParseBase;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ConversationPresenter extends ContentLoader {

    private static final String TAG = ConversationPresenter.class.getSimpleName();
    private final int mCacheExpiry = 259200; // 3 * 24 * 60 * 60  3天

    public ConversationPresenter(Handler handler) {
        super(handler);
    }

    public void loadConversation(int userId, int start, int length, String accessToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("start", start);
        params.put("length", length);
        params.put("access_token", accessToken);

        // Clearing the name first means pages after the first are never written to cache, for
        // example start 10.
        mCacheName = null;
        if (start == 0) {
            String get = HttpUrlUtils.buildGetUrl("http://service.example/mobile/v3.0/message/get_conversation.php", params);
            mCacheName = get;
        }

        RequestHelper.request(
                "http://service.example/mobile/v3.0/message/get_conversation.php",
                MyApplication.getRequestQueue(),
                mListener,
                mErrorListener,
                params
        );
    }

    public boolean loadFromCache(int userId, int start, int length, String accessToken) {
        boolean isRecentData = false;
        mCacheName = buildCacheKey(userId, start, length, accessToken);

        // Captured so the background thread keeps the key it was started with even if a later load
        // resets mCacheName.
        final String cacheName = mCacheName;
        File cacheFile = DataCache.getInstance(mContext).getFile(cacheName);
        if (cacheFile != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String fileContent = DataCache.getInstance(mContext).get(cacheName);
                    if(!TextUtils.isEmpty(fileContent)) {
                        parseCachedContent(fileContent, cacheName);
                    }
                }
            }).start();
            // 判断缓存是否过期
            long now = System.currentTimeMillis();
            long lastModifyTime = cacheFile.lastModified();
            // True only within 120000 ms of the last write; e.g. written 60 s ago gives true. The
            // returned flag does not wait for the parse thread.
            if (now <= lastModifyTime + 2 * 60 * 1000) {
                isRecentData = true;
            }
        }
        return isRecentData;
    }

    public static String buildCacheKey(int userId, int start, int length, String accessToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("start", start);
        params.put("length", length);
        params.put("access_token", accessToken);

        return HttpUrlUtils.buildGetUrl("http://service.example/mobile/v3.0/message/get_conversation.php", params);
    }

    @Override
    protected void parseContent(String content, boolean fromCache) {
        // Only a null result counts as failure; any non-null set is posted and, when fromCache is
        // false and a key exists, cached.
        LetterMessageSet messageSet = ParseBase.listFromJson(content, LetterMessageSet.class);
        if (messageSet == null) {
            onLoadFailed(fromCache);
        } else {
            Message msg = mHandler.obtainMessage(100);
            msg.obj = messageSet;
            mHandler.sendMessage(msg);
            if (!TextUtils.isEmpty(mCacheName) && !fromCache) {
                DataCache.getInstance(mContext).put(mCacheName, content, mCacheExpiry);
            }
        }
    }

    /**
     * Any request error posts 101 with no cache change.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            mHandler.sendEmptyMessage(101);
        }
    };

    /**
     * Uses the cacheName argument, not mCacheName, so the entry evicted on a bad parse is the one
     * actually read, even if loadConversation has since cleared or replaced the field. Storing is
     * skipped since the body came from cache.
     */
    private void parseCachedContent(String content, String cacheName) {
        LetterMessageSet messageSet = ParseBase.listFromJson(content, LetterMessageSet.class);
        if (messageSet == null) {
            mHandler.sendEmptyMessage(101);
            if (!TextUtils.isEmpty(cacheName)) {
                DataCache.getInstance(mContext).remove(cacheName);
            }
        } else {
            Message msg = mHandler.obtainMessage(100);
            msg.obj = messageSet;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Evicts only when the failing content came from cache; a bad reply with fromCache false
     * leaves any stored page alone.
     */
    private void onLoadFailed(boolean fromCache) {
        mHandler.sendEmptyMessage(101);
        if (fromCache && !TextUtils.isEmpty(mCacheName)) {
            DataCache.getInstance(mContext).remove(mCacheName);
        }
    }
}
