/*
 * Loads the template list for a page, either from a local DataCache entry or from the template
 * endpoint, and reports each outcome to the constructor's Handler as a Message code. loadTemplates
 * must be called first. It fixes the request URL, which is also the cache key, and the cache
 * instance that the later steps read and write. Parsed results are posted as a TemplateWrap, and
 * network results that parse are written back to the cache. mListener, mHandler and mContext are
 * inherited from ContentLoader.
 */
package cn.garmevio.photo.ui.template.data;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.template.TemplateWrap;
import cn.garmevio.photo.data.parse.TemplateParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 模版加载器
 */
public class TemplateLoader extends ContentLoader {
    private static final String TAG = TemplateLoader.class.getSimpleName();
    private final String templateUrl = "http://api.example/mobile/v3.0/template/get_template.php";
    /**
     * 12 hours in seconds (43200), the lifetime passed to cache.put.
     */
    private final int cacheSeconds = 12 * 3600;
    private String requestUrl;
    private DataCache cache;
    /**
     * Holds the last type passed to loadTemplates (2 for cache, 3 for network); the failure paths
     * report with it.
     */
    private int currentType = 3;

    public TemplateLoader(Handler mHandler) {
        super(mHandler);
        mContext = MyApplication.getAppContext();
    }

    public void loadTemplates(int pageId, int type) {
        currentType = type;
        long currentUserId = TokenStore.getInstance(mContext).getUserId();
        //拼装请求url和参数
        Map<String, Object> params = new HashMap<String, Object>();
        // user_id is part of the URL, so each user and page gets a separate cache entry.
        params.put("user_id", currentUserId);
        params.put("page_id", pageId);
        params.put("version", "1.1");
        requestUrl = HttpUrlUtils.buildGetUrl(templateUrl, params);
        // Reassigned on every call. parseContent and loadFromCache depend on it being set here.
        cache = DataCache.get(mContext, requestUrl);
        switch (type) {
            case 2: {
                //读取缓存
                loadFromCache();
            }
            break;
            case 3: {
                //直接网络请求
                requestNetwork(params);
            }
            break;
            // Any other type only updates currentType and the cache fields; nothing is loaded or
            // reported.
            default:
                break;
        }
    }

    //请求网络
    private void requestNetwork(Map<String, Object> params) {
        // The request is tagged with TAG, and successes arrive through the inherited mListener.
        RequestHelper.requestWithTag(templateUrl, MyApplication.getRequestQueue(), mListener, errorListener, params, TAG);
    }

    //加载缓存
    private void loadFromCache() {
        String content = cache.getAsString(requestUrl);
        if (TextUtils.isEmpty(content)) {
            // An empty cache reports failure with type 2, which sends message 103.
            sendResult(currentType, false, null);
        } else {
            // A cache hit is parsed like a network response but not written back. Its result goes
            // through sendResult type 3, so it arrives as 100 or 101, not 102.
            parseContent(content, true);
            //如果过期，则刷新
            File file = DataCache.get(mContext).getCacheFile(requestUrl);
            if (file != null) {
                long lastModify = file.lastModified();
                long current = System.currentTimeMillis();
                // Separate from the 12-hour lifetime, a cache file older than 120000 ms (two
                // minutes) sends an extra message 108 after the cached data, signalling that a
                // refresh is due.
                if (current > (lastModify + 120000L)) {
                    sendResult(1, true, null);
                }
            }
        }
    }

    /**
     * Maps the type and outcome to a message code. On success, type 1 gives 108, type 2 gives 102
     * and type 3 gives 100; types 2 and 3 also put the wrap in obj. On failure, type 2 gives 103
     * and type 3 gives 101. Any other combination still sends a message, with what left at 0.
     */
    private void sendResult(int type, boolean success, TemplateWrap templateWrap) {
        Message msg = new Message();
        if (success) {
            EventLogger.logInfo(TAG, "success");
            switch (type) {
                case 1: {
                    msg.what = 108;
                    break;
                }
                case 2: {
                    msg.what = 102;
                    msg.obj = templateWrap;
                    break;
                }
                case 3: {
                    msg.what = 100;
                    msg.obj = templateWrap;
                    break;
                }
                default:
                    break;
            }
        } else {
            switch (type) {
                case 2: {
                    msg.what = 103;
                    break;
                }
                case 3: {
                    msg.what = 101;
                    break;
                }
                default:
                    break;
            }
        }
        mHandler.sendMessage(msg);
    }

    @Override
    protected void parseContent(String content, boolean isFromCache) {
        if (TextUtils.isEmpty(content)) {
            // Empty content and an empty or unparsable template list both count as failure and are
            // reported as 101.
            sendResult(3, false, null);
            return;
        }

        TemplateWrap templateWrap = TemplateParse.parseJson(content);
        if (templateWrap == null
                || templateWrap.getList() == null
                || templateWrap.getList().size() == 0) {
            sendResult(3, false, null);
        } else {
            sendResult(3, true, templateWrap);
            // Only network data is cached, and only after it parses into a non-empty list, so a
            // bad response never overwrites the stored entry.
            if (!isFromCache) {
                cache.put(requestUrl, content, cacheSeconds);
            }
        }
    }

    //错误监听
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Reports 101 for a network load, or 103 if currentType is 2.
            sendResult(currentType, false, null);
        }
    };
}
