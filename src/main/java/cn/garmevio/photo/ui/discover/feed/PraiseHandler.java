/*
 * Sends a like or unlike action for one list item as a form POST and reports the outcome to a
 * handler. The constructor disables the radio button, and whichever listener runs re-enables it,
 * so the button stays inert while a request is pending. Success sends what 8192 with arg1 1 and
 * the item position in arg2. A nonzero server code, an unreadable reply or a network error sends
 * an empty 8193, and a nonzero code is also handed to AccessTokenManager.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;

import cn.garmevio.photo.ui.login.AccessTokenManager;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 点赞处理类
* */
public class PraiseHandler {
    private final String TAG = this.getClass()
            .getSimpleName();
    private Handler handler;
    private RadioButton praiseButton;
    /**
     * Echoed back in arg2 so the handler can tell which row was liked.
     */
    private int position;

    public PraiseHandler(Handler handler, View view, int position) {
        this.handler = handler;
        this.praiseButton = (RadioButton) view;
        this.position = position;
        praiseButton.setEnabled(false);
    }

    public void sendPraise(RequestQueue queue, int actId, int memberId, int userId, String act) {
        //封装字段
        Map<String, Object> params = new HashMap<String, Object>();
        String token = TokenStore.getInstance().getAccessToken();
        params.put("act_id", actId);
        params.put("member_id", memberId);
        params.put("user_id", userId);
        params.put("act", act);
        params.put("access_token", token);

        // All fields, the access token included, are folded by HttpUrlUtils.toNameValuePair into
        // one name/value pair, and getParams below posts exactly that pair as the form body. key
        // and value are final so the anonymous request can capture them.
        BasicNameValuePair nameValuePair = HttpUrlUtils.toNameValuePair(params);
        final String key = nameValuePair.getName();
        final String value = nameValuePair.getValue();

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://api.photos.example/mobile/v3.0/act/praise.php",
                praiseListener,
                praiseErrorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded as UTF-8 whatever charset the headers name; a failure
                    // becomes a ParseError, which Volley passes to praiseErrorListener.
                    String jsonString = new String(
                            response.data,
                            "UTF-8");
                    return Response.success(
                            jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(key, value);
                return params;
            }
        };
        // Each POST is sent fresh, with no cached reply reused.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Field initialisers run during construction, so both listeners exist before any sendPraise
     * call can pass them to the request.
     */
    private Response.Listener<String> praiseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            praiseButton.setEnabled(true);
            try {
                EventLogger.logWarning(TAG, "onResponse:" + s);
                JSONObject object = new JSONObject(s);
                int code = object.getInt("code");
                // Only code 0 is success. getInt throws JSONException when "code" is missing,
                // which also ends in 8193.
                if (code == 0) {
                    Message message = handler.obtainMessage();
                    message.arg1 = 1;
                    message.arg2 = position;
                    message.what = 8192;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(8193);
                    AccessTokenManager.getInstance().handleErrorCode(code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(8193);
            }
        }
    };

    private Response.ErrorListener praiseErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            praiseButton.setEnabled(true);
            handler.sendEmptyMessage(8193);
        }
    };
}
