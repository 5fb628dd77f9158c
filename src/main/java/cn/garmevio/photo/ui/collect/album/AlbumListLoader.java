/*
 * Fetches a user's album (topic) list page by page from the collect topic_list endpoint and
 * reports each result to the caller's Handler. Message 100 carries a Bundle with "hasMore" and the
 * parcelable "list", and message 101 signals failure. Only first-page network responses are
 * cached, keyed by the full GET URL that load and buildCacheKey both build from user_id, start and
 * length. tryLoadCache replays a cached page on a worker thread through the same parseContent
 * path, and tells the caller whether the entry was written within the last two minutes.
 */
package cn.garmevio.photo.ui.collect.album;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.collect.UserAblumSet;
import cn.garmevio.photo.data.parse.MyAlbumParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AlbumListLoader extends ContentLoader
{
    /**
     * Cache lifetime passed to DataCache.put: 60 * 60 * 72 = 259200 seconds, i.e. 72 hours.
     */
    private final int cacheSeconds = 60 * 60 * 72;

    public AlbumListLoader(Handler handler)
    {
        super(handler);
    }

    public void load(int userId, int start, int length)
    {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("user_id", userId);
        paramsMap.put("start", start);
        paramsMap.put("length", length);

        // Only the first page (start == 0) gets a cache key; for later pages mCacheName is null,
        // so parseContent skips the cache write. The key equals buildCacheKey(userId, 0, length),
        // which is how tryLoadCache finds the entry.
        mCacheName = start == 0 ? HttpUrlUtils.buildGetUrl("http://gallery.example/mobile/v3.0/collect/topic_list.php", paramsMap) : null;
        RequestHelper.get("http://gallery.example/mobile/v3.0/collect/topic_list.php", MyApplication.getRequestQueue(), mListener, errorListener, paramsMap);
    }

    public boolean tryLoadCache(int userId, int start, int length)
    {
        boolean isAvailable = false;
        // mCacheName is shared with parseContent and sendError, so a cached body that fails to
        // parse is removed under this same key.
        mCacheName = buildCacheKey(userId, start, length);
        File cacheFile = DataCache.getInstance(mContext).getCacheFile(mCacheName);
        if (cacheFile != null)
        {
            // 使用子线程来读取缓存，避免主线程阻塞
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    String content = DataCache.getInstance(mContext).get(mCacheName);
                    if (!TextUtils.isEmpty(content))
                    {
                        parseContent(content, true);
                    }
                }
            }).start();

            // The freshness check runs at once on the calling thread, independent of the parse
            // started above, so a true result only means the file is recent, not that its content
            // parsed.
            long lastModified = cacheFile.lastModified();
            // Fresh means modified at most 2 * 60 * 1000 = 120000 ms ago: a file written 90 s ago
            // gives true, one written 3 minutes ago gives false.
            isAvailable = (System.currentTimeMillis() <= lastModified + 2 * 60 * 1000);
        }
        return isAvailable;
    }

    /**
     * Builds the same GET URL as load for the given parameters; it serves as the DataCache key.
     */
    public static String buildCacheKey(int userId, int start, int length)
    {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("user_id", userId);
        paramsMap.put("start", start);
        paramsMap.put("length", length);

        return HttpUrlUtils.buildGetUrl("http://gallery.example/mobile/v3.0/collect/topic_list.php", paramsMap);
    }

    @Override
    protected void parseContent(String content, boolean isCache)
    {
        // The isCache flag decides what happens after parsing: a good network body is written to
        // the cache, a bad cached body is removed.
        UserAblumSet userAblumSet = MyAlbumParse.parseJSON(content);
        // 解析json异常
        if (userAblumSet == null)
        {
            sendError(isCache);
        }
        else
        {
            Message message = mHandler.obtainMessage(100);
            Bundle data = new Bundle();
            data.putBoolean("hasMore", userAblumSet.isHasMore());
            data.putParcelableArrayList("list", userAblumSet.getList());
            message.obj = data;
            mHandler.sendMessage(message);

            // 请求成功，且非缓存数据，则缓存数据
            if (!isCache && !TextUtils.isEmpty(mCacheName))
            {
                // Cached replays never rewrite their own entry, so the file's timestamp, and with
                // it the freshness check, only moves on a first-page network response.
                DataCache.getInstance(mContext).put(mCacheName, content, cacheSeconds);
            }
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            sendError(false);
        }
    };

    private void sendError(boolean isCache)
    {
        // Parse failures and Volley errors both surface as message 101.
        mHandler.sendEmptyMessage(101);
        // 缓存的数据解析异常，需要主动删除
        if (isCache && !TextUtils.isEmpty(mCacheName))
        {
            DataCache.getInstance(mContext).remove(mCacheName);
        }
    }
}
