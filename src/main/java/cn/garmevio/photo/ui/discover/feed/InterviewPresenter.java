/*
 * Loads a page of interviews for one genus, either by a GET request or from a DataCache entry, and
 * reports to the Handler held by ContentLoader. loadInterviews records the mode and start, builds
 * the request URL, opens the cache named by that URL and branches on loadMode. Cached text goes to
 * parseContent, which parses with InterviewParse and picks a message through sendResult. Network
 * failures reach errorListener. Requests are tagged with this instance. Only a first-page network
 * result is stored.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.interview.InterviewSet;
import cn.garmevio.photo.data.parse.InterviewParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class InterviewPresenter extends ContentLoader {
    private final static String TAG = InterviewPresenter.class.getSimpleName();

    private final String baseUrl =
            "http://api.example/mobile/v3.0/interview/get_interview_list.php";
    // 1 and 3 request the network, 2 reads the cache
    private int loadMode = 3;
    /**
     * 48 * 60 * 60 = 172800, the number of seconds in 48 hours.
     */
    private final int cacheExpiry = 48 * 60 * 60;
    private int start = -1;
    private String requestUrl;
    private DataCache cache;


    public InterviewPresenter(Handler handler) {
        super(handler);
        mContext = MyApplication.getAppContext();
    }

    /**
     * params start 加载起始位置
     * params num 每次加载的数量
     * params loadMode 加载模式
     */
    public void loadInterviews(String type, int start, int num, int loadMode){
        // A refresh from 0 cancels this instance's pending page requests and clears the request
        // queue's HTTP cache, so neither an older page nor a stale response can be delivered.
        if (start == 0) {
            MyApplication.getRequestQueue().cancelAll(this);
            clearCache();
        }
        this.loadMode = loadMode;
        Map<String, Object> map = new HashMap<>();
        // The type argument is sent as the genus field.
        map.put("genus", type);
        map.put("start", start);
        map.put("length", num);
        this.start = start;
        // The full page URL names and keys the cache, so each genus, start and length has its own
        // entry.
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
        // The raw cache read is passed straight in, relying on parseContent's empty check. A
        // missing entry therefore becomes a mode-2 failure (103) without a parse attempt.
        parseContent(cache.getAsString(requestUrl), true);
    }

    private Response.ErrorListener errorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendResult(loadMode, false, null);
                }
            };

    /**
     * On success, mode 1 sends 106, mode 2 sends 102 and mode 3 sends 100. On failure they send
     * 107, 103 and 101. The set is attached only for modes 2 and 3.
     */
    private void sendResult(int loadMode, boolean success, InterviewSet set) {
        Message msg = new Message();
        if(success){
            switch (loadMode) {
                case 1:
                    msg.what = 106;
                    break;
                case 2:
                    msg.what = 102;
                    msg.obj = set;
                    break;
                case 3:
                    msg.what = 100;
                    msg.obj = set;
                    break;
            }
        } else {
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
        } else {
            InterviewSet set = InterviewParse.parseJson(content);
            // Only a null set counts as failure; the set's contents are not checked.
            if(set==null){
                sendResult(loadMode, false, null);
            }
            else {
                sendResult(loadMode, true, set);
                // Only a network copy of the first page is stored. Cached reads and later pages
                // are never written back.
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
