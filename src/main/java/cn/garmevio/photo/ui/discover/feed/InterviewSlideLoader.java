/*
 * Loads the slideshow list for one type, from a DataCache or through Volley from the network, and
 * posts the parsed set to the owner's Handler as a Message. Cached text and network text both go
 * through parseContent, which picks the cache codes 102/103 or the network codes 100/101 from the
 * fromCache flag, then writes a usable network result back. The cache instance is chosen by the
 * full request URL, while the entry inside it is read and written under TAG. Requests carry TAG as
 * their tag, so cancel drops every queued request with that tag.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.interview.slide.InterviewSlideSet;
import cn.garmevio.photo.data.parse.InterviewSlideParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 圖輯列表
 */

public class InterviewSlideLoader extends ContentLoader{

    private static final String TAG = InterviewSlideLoader.class.getSimpleName();
    private DataCache cache;
    private String requestUrl;
    public InterviewSlideLoader(Handler handler){
        super(handler);
        mContext = MyApplication.getAppContext();
    }
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            sendMessage(101, null);
        }
    };
    // requestType: 2 = read from cache, 3 = request from network
    public void load(String type,int requestType){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        // Only the type parameter varies, so the URL and the cache instance change only when the
        // type does.
        requestUrl = HttpUrlUtils.buildGetUrl("http://api.photos.example/mobile/v3.0/topic/get_slideshow.php",params);
        cache = DataCache.get(mContext,requestUrl);
        // A request type other than 2 or 3 sends no message at all, so the handler never hears
        // back.
        switch (requestType) {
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
        // TAG is static, so every instance of this class tags its requests the same way, and
        // cancel on one instance also drops requests queued by another.
        RequestHelper.queueRequest("http://api.photos.example/mobile/v3.0/topic/get_slideshow.php", MyApplication.getRequestQueue(), mListener, errorListener, params, TAG);
    }

    private void loadFromCache() {
        // The entry is read under TAG, not under requestUrl; requestUrl only chooses which cache
        // instance is searched.
        String feedInfo = cache.getAsString(TAG);
        if (TextUtils.isEmpty(feedInfo)) {
            sendMessage(103, null);
        } else {
            // Non-empty cached text is parsed through parseContent with fromCache true: a parse
            // without a list gives 103, and nothing is written back.
            parseContent(feedInfo, true);
        }
    }

    @Override
    protected void parseContent(String content, boolean fromCache) {
        InterviewSlideSet set = InterviewSlideParse.parseJson(content);
        if (fromCache) {
            handleCacheResult(set);
        } else {
            handleNetworkResult(set);
        }
        // Only a network result that parsed into a set with a list is stored; this put passes no
        // expiry argument.
        if (!fromCache && set != null && set.getList() != null) {
            cache.put(TAG, content);
        }
    }

    private void handleNetworkResult(InterviewSlideSet set) {
        if (set != null && set.getList() != null) {
            sendMessage(100, set);
        } else {
            sendMessage(101, null);
        }
    }

    private void handleCacheResult(InterviewSlideSet set) {
        if (set != null && set.getList() != null){
            sendMessage(102, set);
        } else {
            sendMessage(103, null);
        }
    }
    // 100/101: network success/failure, 102/103: cache success/failure
    private void sendMessage(int code, InterviewSlideSet data) {
        Message message = new Message();
        message.what = code;
        switch (code) {
            case 100:
                message.obj = data;
                mHandler.sendMessage(message);
                break;
            case 101:
                mHandler.sendMessage(message);
                break;
            case 102:
                message.obj = data;
                mHandler.sendMessage(message);
                break;
            case 103:
                mHandler.sendMessage(message);
                break;
            // Any code outside 100 to 103 is sent as 101 with no object, so the handler only ever
            // sees these four codes.
            default:
                message.what = 101;
                mHandler.sendMessage(message);
                break;
        }
    }

    public void cancel() {
        MyApplication.getRequestQueue().cancelAll(TAG);
    }
}
