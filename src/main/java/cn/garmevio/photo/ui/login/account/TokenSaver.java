/*
 * Sends the signed-in user's id and access token, together with token, mobile_id, os and version
 * values, to the server, and returns no result to any caller. saveToken reads TokenStore at call
 * time, takes two values from b_2.a() and the app version, and tags the request with the class
 * name. The reply is only logged, and errors are dropped.
 */
package cn.garmevio.photo.ui.login.account;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.AppInfo;
import cn.garmevio.photo.util.EventLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lurencun.android.system.b_2;

import java.util.HashMap;
import java.util.Map;

public class TokenSaver {
    
    /**
     * Also serves as the request tag passed to sendWithTag.
     */
    private final static String logTag = TokenSaver.class.getSimpleName();

    public void saveToken() {
        Map<String, Object> params = new HashMap<>();
        int userId = TokenStore.getInstance().getUserId();
        String mobile_id = b_2.a();
        String token = b_2.a();
        String version = AppInfo.getVersionName(MyApplication.getAppContext(), true);

        params.put("access_token", TokenStore.getInstance().getAccessToken());
        params.put("user_id", userId);
        params.put("token", token);
        params.put("mobile_id", mobile_id);
        params.put("os", "android");
        params.put("version", version);
        RequestHelper.sendWithTag("http://api.service.example/mobile/v3.0/user/save_token.php", MyApplication.getRequestQueue(), saveTokenListener, errorListener, params, TokenSaver.logTag);
    }

    private Response.Listener<String> saveTokenListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // The whole reply is logged; nothing is parsed or stored.
            EventLogger.logInfo("whlog", "save token=" + s);
        }
    };

    // Failures are ignored.
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }
    };
}
