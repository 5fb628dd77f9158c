/*
 * Loads a page of recommended users, either by a GET request or from a DataCache entry, and
 * reports the outcome to the Handler held by ContentLoader. loadBest records the mode and start,
 * builds the request URL, opens the cache named by that URL and branches on loadMode. Cached text
 * is fed to parseContent, which parses with FamouspersonParse and picks a message through
 * sendResult. Network failures reach errorListener, while network replies go to the inherited
 * mListener. Requests are tagged with this instance, so a cancel affects only this presenter's
 * pending requests.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoerSet;
import cn.garmevio.photo.data.parse.FamouspersonParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class BestUserPresenter extends ContentLoader {
    private final static String TAG = BestUserPresenter.class.getSimpleName();

    private final String baseUrl = "http://api.example/mobile/v3.0/explore/best_user_new.php";
    // 1 and 3 request the network, 2 reads the cache
    private int loadMode = 3;
    /**
     * 48 * 60 * 60 = 172800, the number of seconds in 48 hours, passed as the lifetime of each
     * stored entry.
     */
    private final int cacheExpiry = 48 * 60 * 60;
    private int start = -1;
    private String requestUrl;
    private DataCache cache;


    public BestUserPresenter(Handler handler) {
        super(handler);
    }

    /**
     * params start 加载起始位置
     * params num 每次加载的数量
     * params loadMode 加载模式
     */
    public void loadBest(int typeId, int userId, int start, int num, int loadMode) {
        // Restarting from 0 cancels this presenter's in-flight page requests, so an older page
        // cannot be delivered after a refresh. It also empties the request queue's own HTTP cache,
        // so earlier responses are not reused.
        if (start == 0) {
            MyApplication.getRequestQueue().cancelAll(this);
            clearCache();
        }
        this.loadMode = loadMode;
        Map<String, Object> map = new HashMap<>();
        map.put("type_id", typeId);
        map.put("user_id", userId);
        map.put("start", start);
        map.put("length", num);
        // start is kept in a field because parseContent later uses it to decide whether a network
        // reply is cached.
        this.start = start;
        // The full GET URL is both the cache name and the key. Each combination of type, user,
        // start and length therefore gets its own entry.
        requestUrl = HttpUrlUtils.buildGetUrl(baseUrl, map);
        cache = DataCache.get(MyApplication.getAppContext(), requestUrl);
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
     * On success, mode 1 sends 106, mode 2 sends 102 and mode 3 sends 100. On failure they send
     * 107, 103 and 101. Only modes 2 and 3 attach the set, so mode 1 reports an outcome without
     * data.
     */
    private void sendResult(int loadMode, boolean success, BestPocoerSet set) {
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
            BestPocoerSet set = FamouspersonParse.parseJson(content);
            // A set that parses but has no list counts as a failure, the same as unparseable text.
            if(set==null || set.getList()==null){
                sendResult(loadMode, false, null);
            }
            else {
                sendResult(loadMode, true, set);
                // Only a network copy of the first page is stored. Text that came from the cache
                // is not written back, and pages with start other than 0 are never stored.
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
