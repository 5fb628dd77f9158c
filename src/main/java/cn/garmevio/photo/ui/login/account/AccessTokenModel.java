/*
 * Sends token-check and token-refresh POST requests through Volley and turns each reply into a
 * message on the handler given to the constructor. checkToken and refreshToken only build the
 * parameter map. The listener fields parse the JSON reply, and the two error listeners cover
 * transport failures. All failures use one scheme in arg1: -2 when the server answers with a
 * rejection, -3 when the reply cannot be parsed, and -4 when the request itself fails. A
 * successful refresh sends no message; it writes the new token pair through TokenStore and records
 * the time.
 */
package cn.garmevio.photo.ui.login.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.login.AccessTokenManager;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.PreferenceUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenModel {
    private Context context;
    /**
     * Receives every result message. It must be set before any reply arrives, because each
     * listener calls obtainMessage on it.
     */
    private Handler handler;

    /**
     * Parses the access-status reply. Only the integer "code" field is read, and 0 is the only
     * success value. A body that is not JSON, or that has no "code", makes getInt or the
     * constructor throw JSONException, which lands in the -3 branch.
     */
    protected Response.Listener<String> checkTokenListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            try {
                EventLogger.logWarning("AccessTokenViewModel", "checkToken");
                EventLogger.logWarning("AccessTokenViewModel", "onResponse:" + result);
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                if (code == 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 8224;
                    // arg1 carries the server code itself, which is always 0 on this path.
                    msg.arg1 = code;
                    handler.sendMessage(msg);
                } else {
                    // Any non-zero code is reported first as 8225 with arg1 -2. It is then passed
                    // to AccessTokenManager and counted as a statistics event; for example, a code
                    // of 5 produces the event text code=5.
                    Message msg = handler.obtainMessage();
                    msg.what = 8225;
                    msg.arg1 = -2;
                    handler.sendMessage(msg);

                    //处理非0的情况
                    AccessTokenManager manager = AccessTokenManager.getInstance();
                    manager.handleErrorCode(code);

                    StatService.onEvent(context, "err/user/access_status", String.format("code=%d", code));
                }
            } catch (JSONException e) {
                e.printStackTrace();

                Message msg = handler.obtainMessage();
                msg.what = 8225;
                msg.arg1 = -3;
                handler.sendMessage(msg);

                StatService.onEvent(context, "err/user/access_status", "json");
                // The raw reply is also sent as a log event, so a body that could not be parsed
                // can be inspected.
                StatService.onEvent(context, "log/user/access_status", result);
            } catch (NullPointerException e) {
                e.printStackTrace();

                // Treated like a parse failure (arg1 -3) but recorded under its own event text.
                Message msg = handler.obtainMessage();
                msg.what = 8225;
                msg.arg1 = -3;
                handler.sendMessage(msg);

                StatService.onEvent(context, "err/user/access_status", "NullPointerException");
            }
        }
    };
    /**
     * Volley transport failures, such as timeouts, connection errors or HTTP error statuses,
     * become 8225 with arg1 -4 and send no statistics event.
     */
    private Response.ErrorListener checkErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Message msg = handler.obtainMessage();
            msg.what = 8225;
            msg.arg1 = -4;
            handler.sendMessage(msg);
        }
    };

    //region 刷新accessToken相关
    protected Response.Listener<String> refreshTokenListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            try {
                EventLogger.logWarning("AccessTokenViewModel", "refreshTokenCallBack");
                EventLogger.logWarning("AccessTokenViewModel", "result received");

                JSONObject json = new JSONObject(result);
                if (json.has("info")) {
                    JSONObject info = json.getJSONObject("info");
                    String accessToken = info.optString("access_token");
                    int userId = info.optInt("user_id");
                    int expireTime = info.optInt("expire_time");
                    String refreshToken = info.optString("refresh_token");

                    EventLogger.logWarning("AccessTokenViewModel", "refresh_token received");
                    // All four values must be present and positive. For example, user_id 0 or an
                    // empty refresh_token rejects the whole reply.
                    if (!TextUtils.isEmpty(accessToken) && userId > 0 && expireTime > 0 && !TextUtils.isEmpty(refreshToken)) {

                        TokenStore.getInstance(context).saveToken(userId, accessToken, refreshToken, expireTime);
                        // The time is stored in seconds; for example, 12345678 ms becomes 12345.
                        long time = System.currentTimeMillis() / 1000;
                        PreferenceUtil.putLong(context, "last_update_access_token_time", time);
                    } else {
                        // An info object with a missing or non-positive field sends 8227 with arg1
                        // left at 0 by obtainMessage. This keeps it apart from the -2, -3 and -4
                        // cases.
                        Message msg = handler.obtainMessage();
                        msg.what = 8227;
                        handler.sendMessage(msg);
                    }
                } else {
                    // Without an info object, the server's status_code is recorded, and it reads
                    // as 0 when absent.
                    Message msg = handler.obtainMessage();
                    msg.what = 8227;
                    msg.arg1 = -2;
                    handler.sendMessage(msg);

                    StatService.onEvent(context, "err/user/refresh_access", String.format("code=%d", json.optInt("status_code")));
                }
            } catch (JSONException e) {
                e.printStackTrace();

                Message msg = handler.obtainMessage();
                msg.what = 8227;
                msg.arg1 = -3;
                handler.sendMessage(msg);

                StatService.onEvent(context, "err/user/refresh_access", "json");
                StatService.onEvent(context, "log/user/refresh_access", result);
            } catch (NullPointerException e) {
                e.printStackTrace();

                Message msg = handler.obtainMessage();
                msg.what = 8227;
                msg.arg1 = -3;
                handler.sendMessage(msg);

                StatService.onEvent(context, "err/user/refresh_access", "NullPointerException");
            }
        }
    };
    /**
     * Transport failures of the refresh request give 8227 with arg1 -4.
     */
    private Response.ErrorListener refreshErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            //刷新access返回错误

            Message msg = handler.obtainMessage();
            msg.what = 8227;
            msg.arg1 = -4;
            handler.sendMessage(msg);
        }
    };
    //endregion 刷新accessToken相关

    public AccessTokenModel(Context context, Handler handler) {
        // Both arguments are kept for the model's lifetime. The listeners read them only when
        // replies arrive.
        this.context = context;
        this.handler = handler;
    }

    public void checkToken(RequestQueue queue, int userId, String accessToken) {
        // Posts user_id and access_token. The result arrives later through checkTokenListener or
        // checkErrorListener, as an 8224 or 8225 message.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        RequestHelper.post("http://api.example/mobile/v3.0/user/access_status.php", queue, checkTokenListener, checkErrorListener, params);
    }

    public void refreshToken(RequestQueue queue, int userId, String refreshToken) {
        // Posts user_id and refresh_token. Success updates the stored token, and every failure
        // arrives as an 8227 message.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("refresh_token", refreshToken);
        RequestHelper.post("http://api.example/mobile/v3.0/user/refresh_access.php", queue, refreshTokenListener, refreshErrorListener, params);

    }
}
