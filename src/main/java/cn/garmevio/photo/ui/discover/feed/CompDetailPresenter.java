/*
 * Loads the detail record of one activity by its id, from the network by POST or from a DataCache
 * entry, and reports to the Handler held by ContentLoader. loadDetail handles only two modes: 2
 * reads the cache and 3 requests the network. Any other mode starts nothing and sends nothing.
 * parseContent accepts content only when CompDetailParse yields a set with active info. With no
 * paging here, every successful network reply replaces the stored copy. Requests carry TAG, which
 * cancelRequests cancels.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.competition.detail.CompDetailSet;
import cn.garmevio.photo.data.parse.CompDetailParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class CompDetailPresenter extends ContentLoader {
    private final static String TAG = CompDetailPresenter.class.getSimpleName();

    private final String baseUrl =
            "http://api.example/mobile/v3.0/active/get_active_info.php";
    // 2 reads the cache, 3 requests the network
    private int loadMode = 3;
    /**
     * 48 * 60 * 60 = 172800, the number of seconds in 48 hours.
     */
    private final int cacheExpiry = 48 * 60 * 60;
    private String requestUrl;
    private DataCache cache;


    public CompDetailPresenter(Handler handler) {
        super(handler);
        mContext = MyApplication.getAppContext();
    }

    public void loadDetail(int activeId, int loadMode) {
        this.loadMode = loadMode;
        Map<String, Object> map = new HashMap<>();
        map.put("active_id", activeId);
        // The URL built from active_id serves only as the cache name and key. The request itself
        // is posted to baseUrl with the same map.
        requestUrl = HttpUrlUtils.buildGetUrl(baseUrl, map);
        cache = DataCache.get(mContext, requestUrl);
        switch (loadMode) {
            case 3:
                requestNetwork(map);
                break;
            case 2:
                loadFromCache();
                break;
        }
    }

    private void requestNetwork(Map<String, Object> map) {
        RequestHelper.post(baseUrl, MyApplication.getRequestQueue(), mListener,
                errorListener, map, TAG);
    }

    /**
     * A missing or empty entry becomes code 103 (mode 2 failure) without calling the parser.
     */
    private void loadFromCache() {
        String content = cache.getAsString(requestUrl);
        if (TextUtils.isEmpty(content)) {
            sendResult(loadMode, false, null);
        } else {
            parseContent(content, true);
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendResult(loadMode, false, null);
                }
            };

    /**
     * Mode 2 maps to 102 or 103 and mode 3 maps to 100 or 101, the same codes the list presenters
     * use. Only a success carries the set in obj.
     */
    private void sendResult(int loadMode, boolean success, CompDetailSet set) {
        Message msg = new Message();
        if(success){
            switch (loadMode) {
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
            CompDetailSet set = CompDetailParse.parseJson(content);
            // A set without active info is reported as a failure, just like text that does not
            // parse.
            if(set==null || set.getActiveInfo()==null){
                sendResult(loadMode, false, null);
            }
            else {
                sendResult(loadMode, true, set);
                // Only network content is stored, replacing the entry for this activity on each
                // successful load. Text read from the cache is not written back.
                if(!isCache){
                    cache.put(requestUrl, content, cacheExpiry);
                }
            }
        }
    }

    public void cancelRequests() {
        MyApplication.getRequestQueue().cancelAll(TAG);
    }
}
