/*
 * Registers an account with a phone number, SMS code and password, then stores the returned
 * credentials and notifies the caller's Handler. requestSmsRegister posts the three fields. The
 * reply is parsed as a LoginSet, its Info is saved through the private saveAccountInfo, and the
 * Info is sent as obj of what 100. A network error, an unparseable body or a missing Info sends an
 * empty 101 and stores nothing.
 */
package cn.garmevio.photo.ui.login.account;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.login.Info;
import cn.garmevio.photo.data.model.login.LoginSet;
import cn.garmevio.photo.data.parse.base.ParseBase;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.ui.login.UserInfoStore;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.PreferenceUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class SmsRegisterLoader extends ContentLoader {

    public SmsRegisterLoader(Handler handler) {
        super(handler);
    }

    public void requestSmsRegister(String phone, String code, String pwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("pwd", pwd);
        RequestHelper.request("http://api.service.example/mobile/v3.0/account/sms_reg.php", MyApplication.getRequestQueue(), mListener, errorListener, params);
    }

    @Override
    protected void parseContent(String objString, boolean isCache) {
        // Parsed with the generic ParseBase.infoFromJson into LoginSet, where
        // PartnerAccountManager uses LoginParse for the same type.
        LoginSet loginSet = ParseBase.infoFromJson(objString, LoginSet.class);
        if(loginSet == null){
            sendFailure();
            return;
        }
        Info loginInfo = loginSet.getInfo();
        if(loginInfo == null) {
            sendFailure();
            return;
        }
        // Saving happens before the message is sent, so the new tokens are already stored when the
        // handler sees it.
        saveAccountInfo(loginInfo);

        Message message = mHandler.obtainMessage(100);
        message.obj = loginInfo;
        mHandler.sendMessage(message);
    }

    private Response.ErrorListener errorListener  = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError volleyError) {
            sendFailure();
        }
    };

    private void sendFailure() {
        Message message = mHandler.obtainMessage(101);
        mHandler.sendMessage(message);
    }

    /**
     * Same steps as PartnerAccountManager.saveAccountInfo: it returns without writing when info or
     * its user is null, and otherwise stores the tokens, the profile and the current time in
     * seconds.
     */
    private void saveAccountInfo(Info info) {
        if(info == null || info.getUser() == null) {
            return;
        }
        TokenStore.getInstance().saveToken(info.getUser().getUserId(), info.getAccessInfo().getAccessToken(), info.getAccessInfo().getRefreshToken(), info.getAccessInfo().getExpireTime());
        UserInfoStore.getInstance().saveUserInfo(info.getUser().getNickname(), info.getUser().getUserId(), info.getUser().getAvatars().getSize64(), info.getUser().getCounts().getFollow());

        long currentTime = System.currentTimeMillis() / 1000;
        PreferenceUtil.putLong(MyApplication.getAppContext(), "last_update_access_token_time", currentTime);
    }
}
