/*
 * Sends a logout request for a user id and access token, then reports the outcome to the owner's
 * Handler as a message code. The code is 8230 when the server answers with code 0, and 8231 for
 * any other code, an empty body, unparseable JSON or a network error. Responses come in through
 * the inherited mListener and parseContent; transport failures come in through errorListener.
 */
package cn.garmevio.photo.ui.more.support;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest extends ContentLoader {

    public LogoutRequest(Handler handler) {
        super(handler);
    }

    public void logout(int id, String token) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", id);
        params.put("access_token", token);
        RequestHelper.sendRequest("http://api.example/mobile/v3.0/account/logout.php", MyApplication.getRequestQueue(), mListener, errorListener, params);
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            deliverResult(false);
        }
    };

    /**
     * Each call posts a new Message that carries only the what code and no payload.
     */
    private void deliverResult(boolean success) {
        Message message = new Message();
        if (success) {
            message.what = 8230;
        } else {
            message.what = 8231;
        }
        mHandler.sendMessage(message);
    }

    @Override
    protected void parseContent(String data, boolean isCache) {
        if (TextUtils.isEmpty(data)) {
            deliverResult(false);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // getInt throws JSONException when "code" is absent or not a number, which lands
                // in the catch and is reported as a failure.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    deliverResult(true);
                } else {
                    deliverResult(false);
                }
            } catch (JSONException e) {
                deliverResult(false);
                e.printStackTrace();
            }
        }
    }
}
