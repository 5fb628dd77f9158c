/*
 * Logs users in and links or unlinks third-party platform accounts, turning each server reply into
 * a Handler message. Every public request method records the platform in a field, builds a
 * parameter map and sends it with a pair of listeners. The listener later parses the body and
 * posts a success or failure what, usually carrying that platform. Login and account-merging
 * replies also persist the returned tokens and profile through saveAccountInfo before notifying.
 * Because the platform fields are shared, overlapping requests of the same kind report whichever
 * platform was set last.
 */
package cn.garmevio.photo.ui.login.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.SimpleSet;
import cn.garmevio.photo.data.model.login.BindPocoSet;
import cn.garmevio.photo.data.model.login.Info;
import cn.garmevio.photo.data.model.login.LoginSet;
import cn.garmevio.photo.data.parse.LoginParse;
import cn.garmevio.photo.data.parse.SimpleParse;
import cn.garmevio.photo.data.parse.base.ParseBase;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.login.UserInfoStore;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.PreferenceUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class PartnerAccountManager {
    /**
     * Tag for the warning logged when a login or account-merge reply arrives; it is the runtime
     * class's simple name.
     */
    private final String logTag = this.getClass().getSimpleName();
    private Handler handler;
    /**
     * Set by every login method and read by loginResponseListener, so the success bundle names the
     * platform that was used.
     */
    private String loginPlatform;
    /**
     * Set by every bind, merge and cancel method. Every listener path for those requests attaches
     * it as message.obj, except the merge success (8214).
     */
    private String bindPlatform;

    public PartnerAccountManager(Handler handler) {
        this.handler = handler;
    }

    /**
     * Password login. Unlike the other two login methods, it goes through RequestHelper.request
     * with two extra arguments, null and true, but all three share the same listeners.
     */
    public void login(RequestQueue queue, String platform, String openid, String pwd) {
        this.loginPlatform = platform;
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("openid", openid);
        params.put("pwd", pwd);
        RequestHelper.request("http://api.service.example/mobile/v3.0/account/login.php", queue, loginResponseListener, loginErrorListener, params, null, true);
    }

    /**
     * Login with a token issued by the partner platform instead of a password.
     */
    public void loginWithToken(RequestQueue queue, String platform, String openid, String partnerAccessToken) {
        loginPlatform = platform;
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("openid", openid);
        params.put("partner_access_token", partnerAccessToken);
        RequestHelper.send("http://api.service.example/mobile/v3.0/account/login.php", queue, loginResponseListener, loginErrorListener, params);
    }

    /**
     * Login that also sends the platform's unionid and refresh token alongside the openid.
     */
    public void loginWithUnionId(RequestQueue requestQueue, String platform, String openid, String unionid, String partnerAccessToken, String partnerRefreshToken) {
        loginPlatform = platform;
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("partner_access_token", partnerAccessToken);
        params.put("partner_refresh_token", partnerRefreshToken);
        RequestHelper.send("http://api.service.example/mobile/v3.0/account/login.php", requestQueue, loginResponseListener, loginErrorListener, params);
    }

    private Response.Listener<String> loginResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // The response carries access tokens, so its body is not logged.
            EventLogger.logWarning(logTag, "onResponse");
            // A body that fails to parse or has no info counts as a failure, and nothing is stored
            // in that case.
            LoginSet loginSet = LoginParse.parseJson(s);
            if(loginSet == null || loginSet.getInfo() == null) {
                sendLoginFailure();
                return;
            }
            Info loginInfo = loginSet.getInfo();
            // Tokens and profile are saved before the message goes out, so the handler can already
            // read them from TokenStore and UserInfoStore.
            saveAccountInfo(loginInfo);

            // Success is what 8216 with a Bundle in obj holding the platform, the server's
            // first-partner-login flag and the user's follow count. For example, a first login
            // through a platform by a user with 3 follows carries true and 3.
            Message message = handler.obtainMessage(8216);
            Bundle bundle = new Bundle();
            bundle.putString("login_platform", loginPlatform);
            bundle.putBoolean("b_first_partner_login", loginInfo.getAccessInfo().isBFirstPartnerLogin());
            bundle.putInt("follow", loginInfo.getUser().getCounts().getFollow());
            message.obj = bundle;
            handler.sendMessage(message);
        }
    };

    private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            sendLoginFailure();
        }
    };

    /**
     * Every login failure, whether from parsing or the network, sends 8217 with arg1 set to 4 and
     * no obj.
     */
    private void sendLoginFailure() {
        Message message = handler.obtainMessage(8217);
        message.arg1 = 4;
        handler.sendMessage(message);
    }

    /**
     * Links a partner account to the signed-in user identified by userId and accessToken; the
     * reply goes to bindListener.
     */
    public void bindPartner(RequestQueue requestQueue, int userId, String accessToken, String platform, String openid, String partnerAccessToken) {
        bindPlatform = platform;
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("platform", platform);
        params.put("openid", openid);
        params.put("partner_access_token", partnerAccessToken);
        RequestHelper.send("http://api.service.example/mobile/v3.0/user/bind_partner.php", requestQueue, bindListener, bindErrorListener, params);
    }

    /**
     * The same link request with the unionid and refresh token added; both variants post to the
     * same endpoint and share listeners.
     */
    public void bindPartnerWithUnionId(RequestQueue requestQueue, int userId, String accessToken,
                                       String platform, String openid, String unionid,
                                       String partnerAccessToken, String partnerRefrToken) {
        bindPlatform = platform;
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("platform", platform);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("partner_access_token", partnerAccessToken);
        params.put("partner_refresh_token", partnerRefrToken);
        RequestHelper.send("http://api.service.example/mobile/v3.0/user/bind_partner.php", requestQueue, bindListener, bindErrorListener, params);
    }

    private Response.Listener<String> bindListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // Only code 0 counts as linked and sends 8210. A null parse or any other code sends
            // 8211, and both messages carry the platform.
            BindPocoSet bindPocoSet = ParseBase.infoFromJson(s, BindPocoSet.class);
            if(bindPocoSet != null && bindPocoSet.getCode() == 0) {
                Message message = handler.obtainMessage(8210);
                message.obj = bindPlatform;
                handler.sendMessage(message);
            }
            else {
                Message message = handler.obtainMessage(8211);
                message.obj = bindPlatform;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * A network error sends the same 8211 as a rejected bind, so the handler cannot tell a network
     * error from a server refusal.
     */
    private Response.ErrorListener bindErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Message message = handler.obtainMessage(8211);
            message.obj = bindPlatform;
            handler.sendMessage(message);
        }
    };

    /**
     * Sends another account's id and password together with the partner credentials to the bind
     * endpoint. The reply is routed to bindAccountListener, which stores the returned info the way
     * a login does.
     */
    public void bindAnotherAccount(RequestQueue requestQueue, int userId, String accessToken, String anotherUserId, String anotherUserPwd, String platform, String openid, String partnerAccessToken) {
        bindPlatform = platform;
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("another_user_id", anotherUserId);
        params.put("another_user_pwd", anotherUserPwd);
        params.put("platform", platform);
        params.put("openid", openid);
        params.put("partner_access_token", partnerAccessToken);
        RequestHelper.send("http://api.service.example/mobile/v3.0/user/bind_partner.php", requestQueue, bindAccountListener, bindAccountErrorListener, params);
    }

    /**
     * The unionid form of bindAnotherAccount, with the same listeners.
     */
    public void bindAnotherAccountWithUnionId(RequestQueue requestQueue, int userId, String accessToken,
                                              String anotherUserId, String anotherUserPwd,
                                              String platform, String openid, String unionid,
                                              String partnerAccessToken, String partnerRefreshToken) {
        bindPlatform = platform;
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("another_user_id", anotherUserId);
        params.put("another_user_pwd", anotherUserPwd);
        params.put("platform", platform);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("partner_access_token", partnerAccessToken);
        params.put("partner_refresh_token", partnerRefreshToken);
        RequestHelper.send("http://api.service.example/mobile/v3.0/user/bind_partner.php", requestQueue, bindAccountListener, bindAccountErrorListener, params);
    }

    private Response.Listener<String> bindAccountListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // The response carries access tokens, so its body is not logged.
            EventLogger.logWarning(logTag, "onResponse");
            BindPocoSet bindPocoSet = ParseBase.infoFromJson(s, BindPocoSet.class);
            // Success needs a parsed set, code 0 and non-null info; if any of these is missing,
            // 8215 is sent and nothing is saved.
            if(bindPocoSet == null || bindPocoSet.getCode() != 0 || bindPocoSet.getInfo() == null) {
                sendBindAccountFailure();
                return;
            }
            // The returned account's tokens and profile are written through saveAccountInfo before
            // 8214 is sent, and 8214 carries no obj.
            saveAccountInfo(bindPocoSet.getInfo());

            Message message = handler.obtainMessage(8214);
            handler.sendMessage(message);
        }
    };

    private Response.ErrorListener bindAccountErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            sendBindAccountFailure();
        }
    };

    /**
     * Used for both parse failures and network errors; unlike 8214, it carries the platform.
     */
    private void sendBindAccountFailure() {
        Message message = handler.obtainMessage(8215);
        message.obj = bindPlatform;
        handler.sendMessage(message);
    }

    /**
     * Being static, it needs no instance. It returns without writing anything when info or its
     * user is null. Otherwise it stores the user id with the access token, refresh token and
     * expiry first, then the nickname, the 64-size avatar and the follow count.
     */
    public static void saveAccountInfo(Info info) {
        if(info == null || info.getUser() == null) {
            return;
        }
        TokenStore.getInstance().saveToken(info.getUser().getUserId(), info.getAccessInfo().getAccessToken(), info.getAccessInfo().getRefreshToken(), info.getAccessInfo().getExpireTime());
        UserInfoStore.getInstance().saveUserInfo(info.getUser().getNickname(), info.getUser().getUserId(), info.getUser().getAvatars().getSize64(), info.getUser().getCounts().getFollow());

        // Integer division truncates to whole seconds, so 5,999 ms is stored as 5.
        long currentTime = System.currentTimeMillis() / 1000;
        PreferenceUtil.putLong(MyApplication.getAppContext(), "last_update_access_token_time", currentTime);
    }

    /**
     * Unlinks a platform account identified by its openid; replies go to cancelBindListener.
     */
    public void cancelBindPartner(RequestQueue requestQueue, int userId, String platform, String openid, String accessToken) {
        bindPlatform = platform;
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("platform", platform);
        params.put("openid", openid);
        RequestHelper.send("http://api.service.example/mobile/v3.0/user/cancel_bind_partner.php", requestQueue, cancelBindListener, cancelBindErrorListener, params);
    }

    /**
     * Unlinks by unionid instead of openid; no openid parameter is sent.
     */
    public void cancelBindPartnerWithUnionId(RequestQueue requestQueue, int userId, String platform, String unionid, String accessToken) {
        bindPlatform = platform;
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("platform", platform);
        params.put("unionid", unionid);
        RequestHelper.send("http://api.service.example/mobile/v3.0/user/cancel_bind_partner.php", requestQueue, cancelBindListener, cancelBindErrorListener, params);
    }

    private Response.Listener<String> cancelBindListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // Code 0 sends 8212. Anything else, including an unparseable body, sends 8213, and
            // both messages carry the platform.
            SimpleSet resultInfo = SimpleParse.parseJson(s);
            if(resultInfo != null && resultInfo.getCode() == 0) {
                Message message = handler.obtainMessage(8212);
                message.obj = bindPlatform;
                handler.sendMessage(message);
            }
            else {
                Message message = handler.obtainMessage(8213);
                message.obj = bindPlatform;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * A network error reports the same 8213 as a refused cancel.
     */
    private Response.ErrorListener cancelBindErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Message message = handler.obtainMessage(8213);
            message.obj = bindPlatform;
            handler.sendMessage(message);
        }
    };
}
