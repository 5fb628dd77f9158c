/*
 * Files a report against one act by POST, sending the caller's text as the report wording. The
 * outcome reaches the Handler as 8202 when the parsed code is 0, or 8203 on any other result or a
 * network error. Unlike delete and praise, no access token is sent.
 */
package cn.garmevio.photo.ui.blog.activity;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.data.model.SimpleSet;
import cn.garmevio.photo.data.parse.SimpleParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;

public class BlogReportRequest extends ContentLoader {

    private final String TAG = getClass().getSimpleName();

    public BlogReportRequest(Handler handler) {
        super(handler);
    }

    /**
     * The request is added to the queue the caller passes in.
     */
    public void reportBlog(RequestQueue queue, int act_id, int user_id, int member_id, String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("act_id", act_id);
        params.put("user_id", user_id);
        // content is sent under the key "type_word". Renaming the Java parameters must not change
        // these keys.
        params.put("member_id", member_id);
        params.put("type_word", content);

        RequestHelper.post("http://api.example/mobile/v3.0/act/report.php", queue, mListener, errorListener, params);

    }

    @Override
    protected void parseContent(String content, boolean readCache) {
        // A null parse result or any non-zero code takes the failure branch.
        SimpleSet set = SimpleParse.parseJson(content);
        if (set != null && set.getCode() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 8202;
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(8203);
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Transport errors share 8203 with server rejections, so the Handler cannot tell them
            // apart.
            mHandler.sendEmptyMessage(8203);
        }
    };

}
