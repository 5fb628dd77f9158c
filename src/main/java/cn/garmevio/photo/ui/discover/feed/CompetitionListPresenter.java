/*
 * Loads a page of activities, either by a GET request or from a DataCache entry, and reports to
 * the Handler held by ContentLoader. loadList records the mode and start, builds the request URL,
 * opens the cache named by that URL and branches on loadMode. Cached text goes to parseContent,
 * which parses with CompParse and picks a message through sendResult. Network failures reach
 * errorListener. Only a first-page network result is stored. Requests are tagged with the
 * class-wide TAG rather than the instance.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.competition.list.CompetitionSet;
import cn.garmevio.photo.data.parse.CompParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class CompetitionListPresenter extends ContentLoader {
    private final static String TAG = CompetitionListPresenter.class.getSimpleName();
    private final String baseUrl =
            "http://api.example/mobile/v3.0/active/get_active_list.php";
    /**
     * 48 * 60 * 60 = 172800, the number of seconds in 48 hours.
     */
    private final int cacheExpiry = 48 * 60 * 60;
    private int start = -1;
    private String requestUrl;
    private DataCache cache;
    // 1 and 3 request the network, 2 reads the cache
    private int loadMode = 3;

    public CompetitionListPresenter(Handler handler) {
        super(handler);
    }

    /**
     * params start 加载起始位置
     * params num 每次加载的数量
     * params loadMode 加载模式
     */
    public void loadList(int start, int num, int loadMode) {
        // Volley matches a String tag by equality. Because TAG is shared by every instance of this
        // class, this cancel, like cancelRequests, stops pending list requests from all of them.
        if (start == 0) {
            MyApplication.getRequestQueue().cancelAll(TAG);
            // Clearing the request queue's HTTP cache on a refresh keeps earlier first-page
            // responses from being reused.
            clearCache();
        }
        this.loadMode = loadMode;
        Map<String, Object> map = new HashMap<>();
        map.put("start", start);
        map.put("length", num);
        // start is kept in a field because parseContent uses it to decide whether a network reply
        // is cached.
        this.start = start;
        // The cache is named and keyed by the full page URL. For example, start 0 and start 20
        // with the same length use separate entries.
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
                errorListener, map, TAG);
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
     * On success, mode 1 sends 106, mode 2 sends 102 and mode 3 sends 100. On failure they send
     * 107, 103 and 101. The set rides in obj only for modes 2 and 3.
     */
    private void sendResult(int loadMode, boolean success, CompetitionSet set) {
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
            CompetitionSet set = CompParse.parseJson(content);
            // A set that parses but has no list counts as a failure.
            if(set==null || set.getList()==null){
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
        MyApplication.getRequestQueue().cancelAll(TAG);
        clearCache();
    }

    private void clearCache(){
        MyApplication.getRequestQueue().getCache().clear();
    }

    public int getStart() {
        return start;
    }
}
