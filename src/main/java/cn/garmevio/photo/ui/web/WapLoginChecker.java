/*
 * Asks the server whether the stored session is valid for web pages and reports the result as one
 * Message on the handler given at construction. checkLogin posts the user id and access token from
 * TokenStore, and the Volley listeners pass the reply to parseLoginResponse or report failure.
 * Code 0 sends what 100 carrying a CookieBean with pass_hash and member_id; every other outcome
 * sends what 101 with no object.
 */
package cn.garmevio.photo.ui.web;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.CookieBean;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.EventLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WapLoginChecker {
    private final String TAG = WapLoginChecker.class.getSimpleName();
    private final String wapCookieUrl = "http://m.photo.example/photo/mobile/v2/account/get_wap_cookie.php";

    private final String loginCheckUrl = "http://photoapp-api.photo.example/mobile/v3.0/account/wap_login_check.php";

    private Handler handler;
    /**
     * The raw Listener holds a String listener, so the whole response body reaches
     * parseLoginResponse.
     */
    private Response.Listener successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            parseLoginResponse(response);
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Any network or server error takes the same 101 path as a bad reply.
            notifyResult(false, null);
        }
    };

    public WapLoginChecker(Handler handler) {
        this.handler = handler;
    }

    /**
     * Token and user id are read at call time, so calling again after a login sends the new
     * values.
     */
    public void checkLogin() {
        int user_id = TokenStore.getInstance().getUserId();
        String access_token = TokenStore.getInstance().getAccessToken();
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("access_token", access_token);
        RequestHelper.post(loginCheckUrl, MyApplication.getRequestQueue(), successListener, errorListener, params);
    }

    private void parseLoginResponse(String s) {
        if (TextUtils.isEmpty(s)) {
            notifyResult(false, null);
            return;
        }
        // 响应中含有pass_hash，只记录长度
        EventLogger.logInfo(TAG, "response length: " + s.length());
        try {
            JSONObject jsonObject = new JSONObject(s);
            // getInt and getJSONObject throw when code or info is missing, so such replies end in
            // the catch and send 101. Inside info the opt defaults ("" and 0) still count as
            // success.
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONObject info = jsonObject.getJSONObject("info");
                String pass_hash = info.optString("pass_hash", "");
                int member_id = info.optInt("member_id", 0);
                CookieBean bean = new CookieBean();
                bean.setPwd_hash(pass_hash);
                bean.setUser_id(member_id);

                notifyResult(true, bean);


            } else {
                notifyResult(false, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(false, null);
        }
    }

    /**
     * 通知handler
     *
     * @param isSuccess 是否成功
     * @param bean      成功时的cookie信息
     */
    private void notifyResult(boolean isSuccess, CookieBean bean) {
        // What 100 with a bean or 101 without one; these are the codes PocoWebActivity's handler
        // dispatches.
        Message message = new Message();
        if (isSuccess) {
            message.what = 100;
            message.obj = bean;
            handler.sendMessage(message);
        } else {
            message.what = 101;
            handler.sendMessage(message);
        }
    }
}
