/*
 * Loads a page of blog posts for a user, type and genus, either by a GET request or from a
 * DataCache entry, and sends the outcome to the Handler held by ContentLoader. loadBlogs records
 * the mode and start, builds the request URL, opens the cache named by that URL and branches on
 * loadMode. Cached text goes to parseContent, which parses with BlogMessageParse and reports
 * through sendResult. Network failures reach errorListener. Requests are tagged with this
 * instance, and only a first-page network result is written to the cache.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.blog.BlogListSet;
import cn.garmevio.photo.data.parse.BlogMessageParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class BlogListPresenter extends ContentLoader {
    private final static String TAG = BlogListPresenter.class.getSimpleName();

    private final String baseUrl =
            "http://api.example/mobile/v3.0/pub/get_list.php";
    /**
     * 12 * 60 * 60 = 43200, the number of seconds in 12 hours. That is a quarter of the 48-hour
     * lifetime the other feeds in this package use.
     */
    private final int cacheExpiry = 12 * 60 * 60;
    private int start = -1;
    private String requestUrl;
    private DataCache cache;
    // 1 and 3 request the network, 2 reads the cache
    private int loadMode = 3;

    public BlogListPresenter(Handler handler) {
        super(handler);
        // The application context is assigned before any load, because loadBlogs passes mContext
        // to DataCache.get.
        mContext = MyApplication.getAppContext();
    }

    /**
     * params start 加载起始位置
     * params num 每次加载的数量
     * params loadMode 加载模式
     */
    public void loadBlogs(int userId, int start, int num, String type, String genus, int loadMode) {
        if(start==0){
            // A first-page load goes through cancelRequests. That both cancels requests tagged
            // with this instance and clears the request queue's HTTP cache, so no earlier page can
            // arrive after the refresh.
            cancelRequests();
        }
        this.loadMode = loadMode;
        this.start = start;
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", userId);
        // type and genus are trimmed before use, so both must be non-null. Surrounding spaces
        // therefore never produce a separate URL or cache entry.
        map.put("type", type.trim());
        map.put("start", start);
        map.put("length", num);
        map.put("genus", genus.trim());
        // The built URL is the cache name and key, so each user, type, genus, start and length
        // combination is stored separately.
        requestUrl = HttpUrlUtils.buildGetUrl(baseUrl, map);
        cache = DataCache.get(mContext, requestUrl);
        // A loadMode outside 1 to 3 starts no load and sends no message.
        switch (loadMode) {
            case 1:
                requestNetwork(map);
                break;
            case 3:
                requestNetwork(map);
                break;
            case 2:
                loadFromCache();
                break;
        }
    }

    private void requestNetwork(Map<String, Object> map) {
        RequestHelper.get(baseUrl, MyApplication.getRequestQueue(), mListener,
                errorListener, map, this);
    }

    private void loadFromCache() {
        String content = cache.getAsString(requestUrl);
        // A missing or empty entry is reported as a failure for the current mode without calling
        // the parser.
        if (TextUtils.isEmpty(content)) {
            sendResult(loadMode, false, null);
        } else {
            parseContent(content, true);
        }
    }

    private Response.ErrorListener errorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendResult(loadMode, false, null);
                }
            };

    /**
     * The load mode, not the blog type string, picks the message code.
     */
    private void sendResult(int loadMode, boolean success, BlogListSet data) {
        Message msg = new Message();
        if(success){
            switch (loadMode) {
                case 1:
                    msg.what = 106;
                    break;
                case 2:
                    msg.what = 102;
                    msg.obj = data;
                    break;
                case 3:
                    msg.what = 100;
                    msg.obj = data;
                    break;
            }
        }
        else {
            switch (loadMode) {
                case 1:
                    msg.what = 107;
                    break;
                case 2:
                    msg.what = 103;
                    break;
                case 3:
                    msg.what = 101;
                    break;
            }
        }
        mHandler.sendMessage(msg);
    }

    /* ---------- 通用解析方法 ---------- */
    @Override
    protected void parseContent(String content, boolean isCache) {
        if(TextUtils.isEmpty(content)){
            sendResult(loadMode, false, null);
        }
        else {
            BlogListSet set = BlogMessageParse.jsonParse(content);
            // Success needs only a non-null set; the set's list is not checked here.
            if(set == null){
                sendResult(loadMode, false, null);
            }
            else {
                sendResult(loadMode, true, set);
                // Only a fresh network copy of the first page (start 0) is stored, for 43200
                // seconds. Cached reads and later pages are never written.
                if(!isCache && start==0){
                    cache.put(requestUrl, content, cacheExpiry);
                }
            }
        }
    }

    public void cancelRequests() {
        MyApplication.getRequestQueue().cancelAll(this);
        clearCache();
    }

    private void clearCache(){
        MyApplication.getRequestQueue().getCache().clear();
    }

    public int getStart() {
        return start;
    }
}
