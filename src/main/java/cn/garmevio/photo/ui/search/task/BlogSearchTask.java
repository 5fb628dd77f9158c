/*
 * Loads a page of the act_tags work list for a user and genus by GET and reports the outcome to
 * the Handler as a Message. The page comes either from the network or from a short-lived DataCache
 * entry keyed by the full request URL. loadBlogs records the mode and start, builds the parameters
 * and key, then sends the request or reads the cache. parseContent handles cached text (isCache
 * true) and fetched text (isCache false). It and errorListener both report through deliverResult
 * using the loadMode current at that moment, and only first-page network text is written back to
 * the cache.
 */
package cn.garmevio.photo.ui.search.task;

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

/**
 * 获取作画列表
 */

public class BlogSearchTask extends ContentLoader {

    private static final String TAG = BlogSearchTask.class.getSimpleName();
    private final String url = "http://api.example/mobile/v3.0/pub/get_list.php";
    private final int cacheSeconds = 60;// 设缓存秒数为60秒
    /**
     * Replaced on every loadBlogs call, so loadFromCache and parseContent must run after loadBlogs
     * has set it for the current key.
     */
    private DataCache cache;
    /**
     * The key includes start and length, so page 0 and page 20 get separate cache entries.
     */
    private String cacheKey;
    /**
     * -1 until the first loadBlogs call; parseContent compares it with 0 so that only the first
     * page is cached.
     */
    private int start = -1;
    private int loadMode = 3;

    public BlogSearchTask(Handler handler) {
        super(handler);
    }


    /**
     * A start of 0 marks the first page and triggers clearCache() first. Modes 1 and 3 go to the
     * network, mode 2 reads the cache, and any other mode does nothing. loadMode and start are
     * overwritten on every call, so a response that arrives late is reported with the latest
     * call's mode.
     */
    public void loadBlogs(int user_id, String genus, int start, int length, int loadMode) {
        if (start == 0)
            clearCache();
        this.loadMode = loadMode;
        this.start = start;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("user_id", user_id);
        param.put("type","act_tags");
        param.put("genus",genus);
        param.put("start", start);
        param.put("length", length);
        // The key and cache are built before the switch because both the cache read in mode 2 and
        // the later cache write depend on them.
        cacheKey = HttpUrlUtils.buildGetUrl(url, param);
        cache = DataCache.get(mContext, cacheKey);
        // 1、3 请求网络，2 读取本地缓存
        switch (loadMode) {
            case 1:
                sendRequest(param);
                break;
            case 2:
                loadFromCache();
                break;
            case 3:
                sendRequest(param);
                break;
            default:
                break;
        }
    }


    private void sendRequest(Map<String, Object> param) {
        RequestHelper.sendGetRequest(url, MyApplication.getRequestQueue(), mListener, errorListener, param, TAG);
    }

    private void loadFromCache() {
        // Null or empty text is reported as a failure, which is 103 when the mode is still 2.
        final String content = cache.getAsString(cacheKey);
        if (TextUtils.isEmpty(content))
            deliverResult(this.loadMode, false, null);
        else
            parseContent(content, true);
    }

    /**
     * 传递解析消息
     * @param loadMode 加载方式
     * @param blogListSet 作画实体列表
     */
    private void deliverResult(int loadMode, boolean isSuccess, BlogListSet blogListSet) {
        // On success, mode 1 sends 106, mode 2 sends 102 and mode 3 sends 100, all carrying the
        // list. On failure the codes are 107, 103 and 101. Any other mode sends a
        // message with what 0.
        Message message = new Message();
        if (isSuccess) {
            switch (loadMode) {
                case 1:
                    message.what = 106;
                    message.obj = blogListSet;
                    break;
                case 2:
                    message.what = 102;
                    message.obj = blogListSet;
                    break;
                case 3:
                    message.what = 100;
                    message.obj = blogListSet;
                    break;
                default:
                    break;
            }
        } else {
            switch (loadMode) {
                case 1:
                    message.what = 107;
                    break;
                case 2:
                    message.what = 103;
                    break;
                case 3:
                    message.what = 101;
                    break;
                default:
                    break;
            }
        }
        mHandler.sendMessage(message);
    }

    /**
     * The error itself is not inspected; every network failure maps to the failure code of the
     * current loadMode.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            deliverResult(loadMode, false, null);
        }
    };


    /**
     * 解析json
     * @param content 请求返回的json数据
     * @param isCache 数据来源于本地还是网络
     */
    @Override
    protected void parseContent(String content, boolean isCache) {
        // 接收到数据后要做的处理
        if (TextUtils.isEmpty(content)) {
            deliverResult(this.loadMode, false, null);
        } else {
            // A null parse result is treated as a failure, the same as empty text.
            BlogListSet blogListSet = BlogMessageParse.jsonParse(content);
            if (blogListSet == null)
                deliverResult(this.loadMode, false, null);
            else {
                deliverResult(this.loadMode, true, blogListSet);
                // The result is delivered before the write, and only network text for page 0 is
                // stored, for 60 seconds.
                if (!isCache && start == 0)
                    cache.put(cacheKey, content, cacheSeconds);
            }
        }
    }

    public void cancel()
    {
        // Requests are cancelled by TAG, so any request queued with the same tag is dropped too.
        MyApplication.getRequestQueue().cancelAll(TAG);
        clearCache();
    }

    private void clearCache()
    {
        // This empties the request queue's whole HTTP cache, not just this task's entries and not
        // the DataCache entries.
        MyApplication.getRequestQueue().getCache().clear();
    }

    /**
     * -1 before any load; afterwards the start of the most recent call, even if its reply has not
     * arrived.
     */
    public int getStart() {
        return start;
    }
}
