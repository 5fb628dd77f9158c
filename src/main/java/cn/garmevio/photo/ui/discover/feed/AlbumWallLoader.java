/*
 * Loads one page of the album wall, either from the network or from a per-URL disk cache, and
 * reports the outcome to the construction handler as a Message. The Message's what code depends on
 * the load mode and on success. load stores the mode, start index and cache key in fields that the
 * error listener and parseContent read later, so each result is reported against the most recent
 * load call. Only the first page is cached, for 43200 seconds (12 hours).
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.AlbumListWrap;
import cn.garmevio.photo.data.parse.PlazaAlbumParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class AlbumWallLoader extends ContentLoader {

    private static final String TAG = BlogListPresenter.class.getSimpleName();

    private final String albumWallUrl = "http://api.photos.example/mobile/v3.0/explore/item_wall_album.php";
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

    public AlbumWallLoader(Handler handler) {
        super(handler);
    }

    /**
     * 照片墙加载
     *
     * @param start     开始索引
     * @param length    加载条目数
     * @param loadMode  加载方式{@link ContentLoader}
     */
    public void load(int start, int length, int loadMode) {
        // A first-page load empties the whole Volley cache of the shared request queue, not only
        // this loader's entries.
        if (start == 0) {
            clearCache();
        }

        this.loadMode = loadMode;
        this.startIndex = start;

        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("length", length);

        // The full GET URL, with start and length, is the DataCache key, so each offset and page
        // size has its own entry. Example: load(0, 20, 2) finds what an earlier successful load(0,
        // 20, 3) stored, but load(0, 30, 2) finds nothing.
        requestUrl = HttpUrlUtils.buildGetUrl(albumWallUrl, params);

        pageCache = DataCache.get(mContext, requestUrl);
        // 加载内容
        switch (loadMode) {
            // Modes 1 and 3 both use the network and differ only in the codes postResult sends.
            // Mode 2 reads the cache. Any other mode posts no message at all.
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
        // Responses go to the inherited mListener, and failures go to errorListener above, which
        // reports failure for the current mode.
        RequestHelper.fetch(albumWallUrl, MyApplication.getRequestQueue(),
                mListener, errorListener, data, TAG);
    }

    private void loadFromCache() {
        String content;
        content = pageCache.getAsString(requestUrl);

        // A missing or expired entry is reported as a failure with no object attached.
        if (content == null) {
            postResult(loadMode, false, null);
        } else {
            parseContent(content, true);
        }
    }

    private void postResult(int loadMode, boolean isSuccess, AlbumListWrap list) {
        Message message = new Message();

        // Success codes are 106, 102 and 100 for modes 1, 2 and 3, and failure codes are 107, 103
        // and 101. Only modes 2 and 3 attach the list on success. An unknown mode still sends a
        // message, with what left at 0.
        if (isSuccess) {
            switch (loadMode) {
                case 1:
                    message.what = 106;
                    break;
                case 2:
                    message.what = 102;
                    message.obj = list;
                    break;
                case 3:
                    message.what = 100;
                    message.obj = list;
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
        if (TextUtils.isEmpty(content)) {
            postResult(loadMode, false, null);
        } else {
            AlbumListWrap list = PlazaAlbumParse.parseJson(content);
            if (list == null) {
                postResult(loadMode, false, null);
            } else {
                postResult(loadMode, true, list);
                // Content read from the cache is never written back, so the entry keeps its
                // original expiry; pages after the first are never stored.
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
