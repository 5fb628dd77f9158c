/*
 * Loads pages of system notices for a user and caches the first page in DataCache. It follows the
 * same flow as the notice loader in this package but uses the system-notice endpoint and parses
 * through ParseBase.listFromJson. loadSystemNotices keys a cache entry only when start is 0.
 * loadFromCache parses a stored page on a worker thread and returns whether it was written in the
 * last two minutes. Results reach the handler as 100 with a NoticeSet or 101 on failure, with bad
 * cached entries evicted and good content stored when fromCache is false.
 */
package cn.garmevio.photo.ui.message.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.message.notice.NoticeSet;
import cn.garmevio.photo.data.parse.base.ParseBase;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SystemNoticePresenter extends ContentLoader{

    private static final String TAG = NoticePresenter.class.getSimpleName();
    private final int mCacheExpiry = 259200; // 3 * 24 * 60 * 60  3天

    public SystemNoticePresenter(Handler handler) {
        super(handler);
    }

    public void loadSystemNotices(int userId, int start, int length) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("start", start);
        params.put("length", length);

        // Pages past the first get no key, e.g. start 20, so parseContent stores nothing for them.
        mCacheName = null;
        if (start == 0) {
            String get = HttpUrlUtils.buildGetUrl("http://service.example/mobile/v3.0/notice/get_system_notices.php", params);
            mCacheName = get;
        }

        RequestHelper.request(
                "http://service.example/mobile/v3.0/notice/get_system_notices.php",
                MyApplication.getRequestQueue(),
                mListener,
                mErrorListener,
                params
        );
    }

    public boolean loadFromCache(int userId, int start, int length) {
        boolean isRecentData = false;
        mCacheName = buildCacheKey(userId, start, length);

        File cacheFile = DataCache.getInstance(mContext).getFile(mCacheName);
        if (cacheFile != null) {
            // Copied for the thread so a later loadSystemNotices call, which resets mCacheName,
            // cannot change which entry it reads.
            final String cacheName = mCacheName;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String fileContent = DataCache.getInstance(mContext).get(cacheName);
                    if(!TextUtils.isEmpty(fileContent)) {
                        parseCache(fileContent, cacheName);
                    }
                }
            }).start();
            // 判断缓存是否过期
            long now = System.currentTimeMillis();
            long lastModifyTime = cacheFile.lastModified();
            // True for a file modified within 120000 ms; 30 s old gives true, 5 minutes old false.
            // The background parse is not awaited.
            if (now <= lastModifyTime + 2 * 60 * 1000) {
                isRecentData = true;
            }
        }
        return isRecentData;
    }

    public static String buildCacheKey(int userId, int start, int length) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("start", start);
        params.put("length", length);
        return HttpUrlUtils.buildGetUrl("http://service.example/mobile/v3.0/notice/get_system_notices.php", params);
    }

    @Override
    protected void parseContent(String content, boolean fromCache) {
        // Every body passed in is logged under the tag whlog before parsing.
        EventLogger.logInfo("whlog", content);
        NoticeSet noticeSet = ParseBase.listFromJson(content, NoticeSet.class);
        if (noticeSet == null) {
            onLoadFailed(fromCache);
        } else {
            Message msg = mHandler.obtainMessage(100);
            msg.obj = noticeSet;
            mHandler.sendMessage(msg);
            // Content with fromCache true, or with no key, is not stored.
            if (!TextUtils.isEmpty(mCacheName) && !fromCache) {
                DataCache.getInstance(mContext).put(mCacheName, content, mCacheExpiry);
            }
        }
    }

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            mHandler.sendEmptyMessage(101);
        }
    };

    /**
     * Evicts the entry under the captured key when it fails to parse, so the next cache load does
     * not repeat the failure.
     */
    private void parseCache(String content, String cacheName) {
        NoticeSet noticeSet = ParseBase.listFromJson(content, NoticeSet.class);
        if (noticeSet == null) {
            mHandler.sendEmptyMessage(101);
            DataCache.getInstance(mContext).remove(cacheName);
        } else {
            Message msg = mHandler.obtainMessage(100);
            msg.obj = noticeSet;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Eviction happens only for cached content; a bad parse with fromCache false leaves the stored
     * page.
     */
    private void onLoadFailed(boolean fromCache) {
        mHandler.sendEmptyMessage(101);
        if (fromCache && !TextUtils.isEmpty(mCacheName)) {
            DataCache.getInstance(mContext).remove(mCacheName);
        }
    }
}
