/*
 * Loads one page of the photo wall for a user, item type and channel, from the network or from a
 * per-URL disk cache. The outcome goes to the construction handler as a Message coded by load mode
 * and success. load keeps the mode, start index and cache key in fields, and the error listener
 * and parseContent read them when the reply arrives, so results follow the latest load call. Only
 * the first page is cached, for 43200 seconds (12 hours).
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.discover.wall.PhotoPlazaSet;
import cn.garmevio.photo.data.parse.PhotoPlazaParser;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class PhotoPlazaLoader extends ContentLoader {
    private static final String TAG = BlogListPresenter.class.getSimpleName();

    private final String wallUrl = "http://api.photos.example/mobile/v3.0/explore/item_wall.php";
    private final int cacheSeconds = 43200;
    private DataCache pageCache;
    private String requestUrl; //请求的url

    private int startIndex = -1;  // 每次开始加载的索引
    private int loadMode = 3;
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            postResult(loadMode, false, null);
        }
    };

    public PhotoPlazaLoader(Handler handler) {
        super(handler);
    }

    /**
     * 照片墙加载
     *
     * @param userId    用户ID
     * @param start     开始索引
     * @param length    加载条目数
     * @param itemType  内容类型
     * @param channel   频道名称
     * @param loadMode  加载方式{@link ContentLoader}
     */
    public void load(int userId, int start, int length, String itemType, String channel, int loadMode) {
        if (start == 0) {
            // Starting from index 0 clears the entire cache of the shared request queue, including
            // entries of other screens.
            clearCache();
        }

        this.loadMode = loadMode;
        this.startIndex = start;

        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("start", start);
        params.put("length", length);
        params.put("item_type", itemType);
        params.put("channel_name", channel);

        // Every parameter goes into the cache key, so a different user, channel, item type, offset
        // or length gets its own DataCache entry. Example: load(5, 0, 20, "a", "b", 2) finds only
        // what load(5, 0, 20, "a", "b", 3) or mode 1 stored earlier.
        requestUrl = HttpUrlUtils.buildGetUrl(wallUrl, params);

        pageCache = DataCache.get(mContext, requestUrl);
        // 加载内容
        switch (loadMode) {
            // Modes 1 and 3 both request from the network and differ only in the message codes;
            // mode 2 reads the cache; any other mode sends no message.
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

    private void requestFromNetwork(Map<String, Object> data) {
        // Requests carry the TAG string as their tag, and the reply is handled by the inherited
        // mListener.
        RequestHelper.fetch(wallUrl, MyApplication.getRequestQueue(),
                mListener, errorListener, data, TAG);

    }

    private void loadFromCache() {
        String content;
        content = pageCache.getAsString(requestUrl);

        // No cached entry means an immediate failure message for the current mode.
        if (content == null) {
            postResult(loadMode, false, null);
        } else {
            parseContent(content, true);
        }
    }

    private void postResult(int loadMode, boolean isSuccess, PhotoPlazaSet plazaSet) {
        Message message = new Message();

        if (isSuccess) {
            // Success maps modes 1, 2 and 3 to 106, 102 and 100, attaching the set only for 2 and
            // 3. Failure maps them to 107, 103 and 101. An unknown mode sends a message with what
            // 0.
            switch (loadMode) {
                case 1:
                    message.what = 106;
                    break;
                case 2:
                    message.what = 102;
                    message.obj = plazaSet;
                    break;
                case 3:
                    message.what = 100;
                    message.obj = plazaSet;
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

    @Override
    protected void parseContent(String content, boolean isCache) {
        PhotoPlazaSet plazaSet;

        if (TextUtils.isEmpty(content)) {
            postResult(loadMode, false, null);
        } else {
            plazaSet = PhotoPlazaParser.parseJson(content);
            // A parsed set without a list is treated as failure, so handlers never get a success
            // object whose list is null.
            if (plazaSet == null || plazaSet.getList() == null) {
                postResult(loadMode, false, null);
            } else {
                postResult(loadMode, true, plazaSet);
                // Cached data is never re-stored, and pages after the first are never stored.
                if (!isCache && startIndex == 0) {
                    pageCache.put(requestUrl, content, cacheSeconds);
                }
            }
        }
    }

    public void clearCache() {
        MyApplication.getRequestQueue().getCache().clear();
    }

    public int getStartIndex() {
        return startIndex;
    }
}
