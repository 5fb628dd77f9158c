/*
 * Sends one chat message to the add-message endpoint and reports the outcome to the handler given
 * at construction, tagging each result message with the caller's pending id in arg1. sendChat
 * wraps the inherited mListener and the field error listener so that each reply first restores the
 * id captured for its own request into mPendingId. parseContent then posts 8222 when the parsed
 * reply has code 0 and 8223 otherwise, and request errors post 8223 as well.
 */
package cn.garmevio.photo.ui.message.presenter;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.data.model.chat.add.AddChatSet;
import cn.garmevio.photo.data.parse.AddChatParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class AddChatPresenter extends ContentLoader {

    /**
     * Id reported in arg1 of every result message; the parse and error paths share it, and each
     * send and each reply rewrite it.
     */
    private int mPendingId;

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Message msg = mHandler.obtainMessage();
            msg.what = 8223;
            msg.arg1 = mPendingId;
            mHandler.sendMessage(msg);
        }
    };

    public AddChatPresenter(Handler handler) {
        super(handler);
    }

    public void sendChat(RequestQueue queue, String text, int friendUserId, int userId, String accessToken, int pendingId) {
        this.mPendingId = pendingId;
        final int requestPendingId = pendingId;
        Map<String, Object> params = new HashMap<>();
        params.put("text", text);
        params.put("member_id", friendUserId);
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Restoring this request's own id before delegating keeps the tag right when a
                // second sendChat has overwritten the field while this one was in flight.
                mPendingId = requestPendingId;
                mListener.onResponse(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPendingId = requestPendingId;
                mErrorListener.onErrorResponse(error);
            }
        };
        RequestHelper.requestWithQueue("http://service.example/mobile/v3.0/message/add.php", queue, listener, errorListener, params);
    }

    @Override
    protected void parseContent(String content, boolean fromCache) {
        AddChatSet addChatSet = AddChatParse.parseJson(content);
        if (addChatSet != null && addChatSet.getCode() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = mPendingId;
            msg.what = 8222;
            mHandler.sendMessage(msg);
        } else {
            notifyFailure();
        }
    }

    private void notifyFailure() {
        Message msg = mHandler.obtainMessage();
        msg.what = 8223;
        msg.arg1 = mPendingId;
        mHandler.sendMessage(msg);
    }
}
