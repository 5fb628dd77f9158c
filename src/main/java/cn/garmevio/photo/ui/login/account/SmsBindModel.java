/*
 * Sends an SMS-code request to bind a mobile number and reports the outcome as handler message 300
 * on success or 301 on failure. A reply counts as success only when LoginParse returns a data set.
 * In that case the returned account info is saved through PartnerAccountManager before 300 is
 * sent.
 */
package cn.garmevio.photo.ui.login.account;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.login.LoginSet;
import cn.garmevio.photo.data.parse.LoginParse;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class SmsBindModel extends ContentLoader {

    public SmsBindModel(Handler handler) {
        super(handler);
    }

    public void bindMobile(long userId, String code, String pwd, String bindType, String phone, String accessToken) {

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("user_id", userId);
        params.put("bind_type", bindType);
        // pwd is sent only when bindType is exactly "bind"; for any other type the argument is
        // ignored.
        if ("bind".equals(bindType)) {
            params.put("pwd", pwd);
        }
        params.put("access_token",accessToken);

        RequestHelper.post("http://api.example/mobile/v3.0/account/sms_bind_mobile.php", MyApplication.getRequestQueue(), mListener, errorListener, params);

    }

    /**
     * Declared after bindMobile, but it is initialised with the other fields during construction,
     * so it is set before any request can be sent.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            sendFailure();
        }
    };

    @Override
    protected void parseContent(String content, boolean isCache) {
        LoginSet dataSet = LoginParse.parseJson(content);
        // A null data set covers every reply that LoginParse rejects; no finer error code reaches
        // the handler.
        if (dataSet == null) {
            sendFailure();
        } else {
            //保存用户信息
            PartnerAccountManager.saveAccountInfo(dataSet.getInfo());

            // The account info is saved before the message is sent, so the handler can read the
            // saved data when it receives 300.
            Message message = mHandler.obtainMessage(300);
            mHandler.sendMessage(message);
        }
    }

    private void sendFailure() {
        Message message = mHandler.obtainMessage(301);
        mHandler.sendMessage(message);
    }
}
