/*
 * Loads one page of the interview and skill list for a genus, from the network or from a per-URL
 * disk cache, and reports the result to the construction handler as a Message coded by load mode
 * and success. Requests carry the loader itself as their tag. This lets a first-page load or
 * refresh cancel this loader's pending requests before clearing the shared Volley cache. Mode,
 * start index and cache key live in fields that the error listener and parseContent read when a
 * result arrives. Only the first page is cached, for 172800 seconds (48 hours).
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

public class InterviewSkillLoader extends ContentLoader {
    private static final String TAG = InterviewSkillLoader.class.getSimpleName();

    private final String skillListUrl = "http://api.photos.example/mobile/v3.0/skill/get_skill_list.php";
    private final int cacheSeconds = 172800;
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

    public InterviewSkillLoader(Handler handler) {
        super(handler);
    }

    /**
     * 加载访谈和技巧列表
     *
     * @param genus     类别
     * @param start     请求起始索引
     * @param length    请求条目数
     * @param loadMode  加载方式，{@link ContentLoader}
     */
    public void load(String genus, int start, int length, int loadMode) {
        if (start == 0) {
            // Cancelling first means an older response from this loader is not delivered after the
            // list restarts at index 0; clearing then empties the entire shared Volley cache.
            MyApplication.getRequestQueue().cancelAll(this);
            clearCache();
        }

        this.loadMode = loadMode;

        Map<String, Object> params = new HashMap<>();
        params.put("genus", genus);
        params.put("start", start);
        params.put("length", length);

        startIndex = start;
        // genus, start and length all go into the cache key. Example: load("x", 0, 10, 3) stores
        // its reply under that URL, and a later load("x", 0, 10, 2) reads it back, while another
        // genus or length misses.
        requestUrl = HttpUrlUtils.buildGetUrl(skillListUrl, params);
        pageCache = DataCache.get(mContext, requestUrl);
        // 加载内容
        switch (loadMode) {
            // Modes 1 and 3 both fetch from the network and differ only in the result codes; mode
            // 2 reads the cache; other modes post nothing.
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
        RequestHelper.fetch(skillListUrl, MyApplication.getRequestQueue(),
                mListener, errorListener, params, this);
    }

    private void loadFromCache() {
        // A missing entry arrives here as null and is reported as a failure, because
        // TextUtils.isEmpty treats null as empty.
        parseContent(pageCache.getAsString(requestUrl), true);
    }

    private void postResult(int loadMode, boolean isSuccess, InterviewSet set) {
        Message message = new Message();

        if (isSuccess) {
            // Success sends 106, 102 or 100 for modes 1, 2 or 3, and only modes 2 and 3 attach the
            // set. Failure sends 107, 103 or 101 without an object.
            switch (loadMode) {
                case 1:
                    message.what = 106;
                    break;
                case 2:
                    message.what = 102;
                    message.obj = set;
                    break;
                case 3:
                    message.what = 100;
                    message.obj = set;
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
        InterviewSet set;

        if (TextUtils.isEmpty(content)) {
            postResult(loadMode, false, null);
        } else {
            set = InterviewParse.parseJson(content);

            // A set without a list also counts as failure, so a success object always has a
            // non-null getList().
            if (set == null || set.getList() == null) {
                postResult(loadMode, false, null);
            } else {
                postResult(loadMode, true, set);
                // 存储缓存
                if (!isCache && startIndex == 0) {
                    pageCache.put(requestUrl, content, cacheSeconds);
                }
            }
        }
    }

    public void refresh() {
        // Pending requests tagged with this loader are cancelled first, so their responses are
        // not delivered after the refresh.
        MyApplication.getRequestQueue().cancelAll(this);
        clearCache();
    }

    private void clearCache() {
        MyApplication.getRequestQueue().getCache().clear();
    }

    public int getStartIndex() {
        return startIndex;
    }
}
