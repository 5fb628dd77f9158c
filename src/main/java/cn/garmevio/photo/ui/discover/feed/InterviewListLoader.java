/*
 * Loads one page of a topic article list, either through Volley from the network or from a local
 * DataCache, and reports the outcome to the owner's Handler as a Message whose what code depends
 * on the request type and on success. load stores the request type, the start offset and the full
 * GET URL in fields. The error listener, parseContent and loadFromCache read those fields later,
 * so every outcome is reported with the values of the most recent load call. Network requests are
 * tagged with this loader, which is how cancel and a new first-page load find and drop them. Only
 * a first page fetched from the network is written back to the cache.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.interview.InterviewSet;
import cn.garmevio.photo.data.parse.InterviewParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 文章列表的加载器
 */
public class InterviewListLoader extends ContentLoader{
    private static final String TAG = InterviewListLoader.class.getSimpleName();
    private DataCache cache;
    private String requestUrl;
    private final String listUrl = "http://api.photos.example/mobile/v3.0/topic/get_extreme_list.php";
    private final int cacheExpireSeconds = 172800;
    /**
     * Stays -1 until the first load; parseContent compares it with 0 to decide whether a network
     * answer is stored.
     */
    private int currentStart = -1;
    /**
     * Read when an answer or error arrives, not when the request is sent, so it must still hold
     * the type of the request being answered.
     */
    private int requestType = 3;
    public InterviewListLoader(Handler handler){
        super(handler);
        mContext = MyApplication.getAppContext();
    }
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            sendMessage(requestType, false, null);
        }
    };

    // requestType: 1 = load more from network, 2 = read from cache, 3 = request from network
    public void load(String channelName,String genus,int start, int length,int requestType){
        // A first-page load (start 0) begins a fresh list, so requests still queued under this
        // loader's tag are dropped first; later pages cancel nothing.
        if (start == 0) {
            cancelPendingRequests();
        }
        this.requestType = requestType;
        Map<String, Object> params = new HashMap<>();
        params.put("topic_channel_name", channelName);
        params.put("genus",genus);
        params.put("start", start);
        params.put("length", length);
        currentStart = start;
        // The full URL, parameters included, selects both the cache instance and the entry, so
        // each channel, genus and page gets its own cached copy: start 0 and start 15 never share
        // one.
        requestUrl = HttpUrlUtils.buildGetUrl(listUrl, params);
        cache = DataCache.get(mContext,requestUrl);
        switch (requestType){
            // Types 1 and 3 send the same request and differ only in the message codes sendMessage
            // picks for them.
            case 1:
                requestFromNetwork(params);
                break;
            case 2:
                loadFromCache();
                break;
            case 3:
                requestFromNetwork(params);
                break;
            default:
                break;
        }
    }
    private void requestFromNetwork(Map<String, Object> params) {
        // Passing this as the request tag is what lets cancelAll(this) find the request later.
        RequestHelper.sendRequest(listUrl, MyApplication.getRequestQueue(), mListener, errorListener, params, this);
    }
    private void loadFromCache() {
        String feedInfo = cache.getAsString(requestUrl);
        // A missing or empty entry is reported as a type-2 failure, code 103.
        if (TextUtils.isEmpty(feedInfo)) {
            sendMessage(requestType, false, null);
        } else {
            // This path sends success with whatever the parser returns; parseContent is the path
            // that checks for a list.
            InterviewSet set = InterviewParse.parseJson(feedInfo);
            sendMessage(requestType, true, set);
        }
    }
    /**
     * Success codes: 1→106, 2→102, 3→100. Failure codes: 1→107, 2→103, 3→101. Any other
     * type leaves what at 0.
     */
    private void sendMessage(int requestType, boolean success, InterviewSet set) {
        Message message = new Message();
        if (success) {
            switch (requestType) {
                case 1:
                    message.what = 106;
                    message.obj = set;
                    break;
                case 2:
                    message.what = 102;
                    message.obj = set;
                    break;
                case 3:
                    message.what = 100;
                    message.obj = set;
                    break;
            }
        } else {
            switch (requestType) {
                case 1:
                    message.what = 107;
                    break;
                case 2:
                    message.what = 103;
                    break;
                case 3:
                    message.what = 101;
                    break;
            }
        }
        mHandler.sendMessage(message);
    }
    @Override
    protected void parseContent(String content, boolean fromCache) {
        if (TextUtils.isEmpty(content)) {
            sendMessage(requestType, false, null);
        } else {
            InterviewSet feedsSet = InterviewParse.parseJson(content);
            if (feedsSet != null && feedsSet.getList() != null) {
                sendMessage(requestType, true, feedsSet);
                // Example: a network load with start 0 is stored under requestUrl with
                // cacheExpireSeconds; a later load with start 15 is delivered but not stored, and
                // a read from the cache never writes back.
                if (!fromCache && currentStart == 0) {
                    cache.put(requestUrl, content, cacheExpireSeconds);
                }
            } else {
                sendMessage(requestType, false, null);
            }
        }
    }
    public void cancel() {
        MyApplication.getRequestQueue().cancelAll(this);
        cancelPendingRequests();
    }

    private void cancelPendingRequests() {
        MyApplication.getRequestQueue().cancelAll(this);
    }
    public int getCurrentStart() {
        return currentStart;
    }
}
