/*
 * Loads a page of works under a tag for a user and genus and reports a BlogListSet to the Handler.
 * It posts to the same list endpoint BlogSearchTask uses with GET, but sets type to "tag" instead
 * of "act_tags". loadTagBlogs records start and sends the request. parseContent and errorListener
 * finish in deliverResult, which sends 100 with the set on success and 101 otherwise; no cache or
 * load mode applies.
 */
package cn.garmevio.photo.ui.search.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.blog.BlogListSet;
import cn.garmevio.photo.data.parse.BlogMessageParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取标签下的作画列表
 */

public class TagBlogTask extends ContentLoader {

    private static final String TAG = TagBlogTask.class.getSimpleName();

    private final String url = "http://api.example/mobile/v3.0/pub/get_list.php";
    /**
     * -1 until loadTagBlogs runs; afterwards the most recent start, even if that reply has not
     * arrived.
     */
    private int start = -1;

    public TagBlogTask(Handler handler) {
        super(handler);
    }

    /**
     * 获取标签下的作画列表
     * Activity 需要一个内部类继承自 {@link Handler}
     */
    public void loadTagBlogs(int user_id,String genus, int start, int length) {
        Map<String, Object> param = new HashMap<String, Object>();;
        param.put("user_id", user_id);
        param.put("type", "tag");
        param.put("genus",genus);
        param.put("start", start);
        param.put("length", length);
        // start is stored before sending, so getStart reflects the page in flight rather than the
        // last page received.
        this.start = start;
        sendRequest(param);
    }

    private void sendRequest(Map<String, Object> param) {
        RequestHelper.sendPostRequest(url, MyApplication.getRequestQueue(), mListener, errorListener, param, TAG);
    }

    /**
     * 传递解析消息
     * @param what 消息码
     * @param blogListSet 如果有就传实体对象，如果没有传null
     */
    private void deliverResult(int what, BlogListSet blogListSet) {
        Message message = new Message();
        // Codes other than 100 and 101 are sent as 101, so the Handler only sees those two.
        switch (what) {
            case 100: {
                message.what = 100;
                message.obj = blogListSet;
                mHandler.sendMessage(message);
                break;
            }
            case 101: {
                message.what = 101;
                mHandler.sendMessage(message);
                break;
            }
            default: {
                message.what = 101;
                mHandler.sendMessage(message);
                break;
            }
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The kind of error is ignored; all network failures report 101 with no object.
            deliverResult(101, null);
        }
    };

    @Override
    protected void parseContent(String content, boolean isCache) {
        // 接收到数据后要做的处理
        if (TextUtils.isEmpty(content)) {
            deliverResult(101, null);
        } else {
            // 网络获取到数据后解析数据
            BlogListSet blogListSet = BlogMessageParse.jsonParse(content);
            // Apart from empty text, a null parse result is the only failure checked; any non-null
            // set is delivered as 100.
            if (blogListSet == null) {
                deliverResult(101, null);
            } else {
                deliverResult(100, blogListSet);
            }
        }
    }

    public int getStart() {
        return start;
    }
}
