/*
 * Sends one launch-log request carrying the current user id and access token read from the
 * TokenStore singleton. reportOpenApp builds the parameter map and passes it, with the app-wide
 * request queue and the two listener fields, to RequestHelper.sendRequest.
 */
package cn.garmevio.photo.ui;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.login.TokenStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加 启动APP log日志
 */
public class OpenAppLogger {

    // 打开应用请求
    public void reportOpenApp() {
        int userId = TokenStore.getInstance().getUserId();
        String accessToken = TokenStore.getInstance().getAccessToken();
        // The keys user_id and access_token are the parameter names sent; the values go in exactly
        // as TokenStore returns them.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);

        RequestHelper.sendRequest("https://photoapp-api.example/mobile/v3.0/user/open_app_log.php", MyApplication.getRequestQueue(),
                responseListener,
                errorListener,
                params);
    }


    /**
     * Both listeners are made once per OpenAppLogger instance and reused by every reportOpenApp
     * call on it.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    };
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String content) {

        }
    };
}
