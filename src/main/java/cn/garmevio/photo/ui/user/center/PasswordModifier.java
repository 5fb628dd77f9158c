/*
 * Sends a password change request and reports the outcome to the handler as message 8220 or 8221,
 * with arg1 naming the case. A reply is parsed as JSON and routed by whether it has a status_code
 * field; replies without one are read through their code field. A network error gives 8221 with
 * arg1 4, and a reply that cannot be read gives 8221 with arg1 3 plus a statistics event.
 */
package cn.garmevio.photo.ui.user.center;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.ui.login.AccessTokenManager;
import cn.garmevio.photo.util.EventLogger;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.garmevio.photo.net.request.RequestHelper;

public class PasswordModifier {

    private final String logTag = getClass().getSimpleName();

    private Handler handler;

    public PasswordModifier(Handler handler) {
        this.handler = handler;
    }

    public void modifyPwd(RequestQueue requestQueue, int userId, String oldPwd, String newPwd, String newPwdConfirm,
                          String accessToken) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("old_pwd", oldPwd);
        params.put("new_pwd", newPwd);
        params.put("new_pwd_confirm", newPwdConfirm);
        params.put("access_token", accessToken);

        // All five values go in the POST body unchanged; nothing is checked locally, so comparing
        // the two new passwords is left to the server.
        RequestHelper.post("https://backend.example/mobile/v3.0/user/modify_pwd.php", requestQueue, successListener,
                errorListener, params);
    }

    private Listener<String> successListener = new Listener<String>() {
        @Override
        public void onResponse(String s) {
            handleResponse(s);
        }
    };

    /**
     * Application context read when the object is built and used only for the statistics event on
     * a JSON failure.
     */
    private Context context = MyApplication.getAppContext();

    private ErrorListener errorListener = new ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Message msg = handler.obtainMessage();
            msg.what = 8221;
            msg.arg1 = 4;
            handler.sendMessage(msg);
        }
    };

    private void handleResponse(String s) {
        EventLogger.logWarning(logTag, "onResponse:" + s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("status_code")) {
                handleStatusCode(jsonObject);
            } else {
                handleResult(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = 8221;
            msg.arg1 = 3;
            handler.sendMessage(msg);
            StatService.onEvent(context, "err/user/modify_pwd", "json");
        }
    }

    /**
     * Code 0 gives 8220 with arg1 0; any other code gives 8221 with arg1 1 and is also handed to
     * AccessTokenManager.handleErrorCode.
     */
    private void handleResult(JSONObject jsonObject) throws JSONException {
        int code = jsonObject.getInt("code");
        if (code == 0) {
            Message msg = handler.obtainMessage();
            msg.what = 8220;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 8221;
            msg.arg1 = 1;
            handler.sendMessage(msg);
            AccessTokenManager.getInstance().handleErrorCode(code);
        }
    }

    // 将服务端的 status_code 映射为消息的 arg1
    private void handleStatusCode(JSONObject jsonObject) throws JSONException {
        // Every status_code reply is sent as 8220, even for the error values; any code outside the
        // four listed gives -5. Example: {"status_code":522} gives arg1 -3.
        int statusCode = jsonObject.getInt("status_code");
        Message msg = handler.obtainMessage();
        msg.what = 8220;
        if (statusCode == 540) {
            msg.arg1 = -1;
        } else if (statusCode == 534) {
            msg.arg1 = -2;
        } else if (statusCode == 522) {
            msg.arg1 = -3;
        } else if (statusCode == 535) {
            msg.arg1 = -4;
        } else {
            msg.arg1 = -5;
        }
        handler.sendMessage(msg);
    }
}
