/*
 * Sends a POST that applies a praise action to one act, passing the action string through
 * unchanged, and reports the result to the Handler. parseContent sends 8192 when the parsed code
 * is 0 and 8193 otherwise. Network errors also send 8193.
 */
package cn.garmevio.photo.ui.blog.activity;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.data.model.SimpleSet;
import cn.garmevio.photo.data.parse.SimpleParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.EventLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;

public class BlogPraiseRequest extends ContentLoader {

    private final String TAG = getClass().getSimpleName();

    public BlogPraiseRequest(Handler handler) {
        super(handler);

    }

    /**
     * The request goes on the caller's queue, and access_token is sent along with the other form
     * fields.
     */
    public void praiseBlog(RequestQueue queue, int act_id, int member_id, int user_id,
                           String act, String access_token) {
        Map<String, Object> params = new HashMap<>();
        params.put("act_id", act_id);
        params.put("member_id", member_id);
        params.put("user_id", user_id);
        params.put("act", act);

        params.put("access_token", access_token);


        RequestHelper.post("https://api.example/mobile/v3.0/act/praise.php",
                queue, mListener, errorListener, params);
    }

    @Override
    protected void parseContent(String contentStr, boolean isCache) {

        // Appending an empty string turns a null response into the text "null", so the logger
        // always receives a string.
        EventLogger.logInfo(TAG, contentStr + "");
        SimpleSet set = SimpleParse.parseJson(contentStr);
        // A null parse result and any non-zero code both take the failure branch.
        if (set != null && set.getCode() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 8192;
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(8193);
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Transport errors share 8193 with server rejections.
            mHandler.sendEmptyMessage(8193);
        }
    };
}
