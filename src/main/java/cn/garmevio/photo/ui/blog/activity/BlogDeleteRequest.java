/*
 * Sends a POST that deletes one act, authenticated by user id and access token, and reports the
 * outcome to the Handler given at construction. Success responses go to the inherited mListener
 * and errors go to the local errorListener. parseContent sends message 8204 when the parsed code
 * is 0 and 8205 otherwise, and a network error also sends 8205.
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

public class BlogDeleteRequest extends ContentLoader {

    private final String TAG = getClass().getSimpleName();

    private final String deleteUrl = "https://api.example/mobile/v3.0/act/delete.php";

    public BlogDeleteRequest(Handler handler) {
        super(handler);
    }

    /**
     * The request goes on whichever queue the caller passes in, not an application-wide one.
     */
    public void deleteBlog(RequestQueue queue, int act_id, int user_id, String access_token) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("act_id", act_id);
        params.put("user_id", user_id);
        params.put("access_token", access_token);

        RequestHelper.post(deleteUrl, queue,
                mListener, errorListener, params);
    }

    @Override
    protected void parseContent(String content, boolean readCache) {
        // The raw response is logged before parsing, so a failed delete can be inspected
        // afterwards.
        EventLogger.logInfo(TAG,content);
        SimpleSet set = SimpleParse.parseJson(content);
        if (set != null && set.getCode() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 8204;
            mHandler.sendMessage(msg);
        } else {
            // A null parse result and any non-zero code both land here.
            mHandler.sendEmptyMessage(8205);
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mHandler.sendEmptyMessage(8205);
        }
    };
}
