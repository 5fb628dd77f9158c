/*
 * Posts a password reset with the phone number, SMS code and new password. It reports 8240 when
 * SimpleParse yields a set whose code is 0. It reports 8241 for a null set, any other code, or a
 * network error.
 */
package cn.garmevio.photo.ui.login.account;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.SimpleSet;
import cn.garmevio.photo.data.parse.SimpleParse;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class SmsResetModel extends ContentLoader {

    public SmsResetModel(Handler handler) {
        super(handler);
    }

    /**
     * phone is taken as a long and placed in the map as a number, not as a string.
     */
    public void resetPassword(long phone, String code, String pwd) {

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("pwd", pwd);

        RequestHelper.post("http://api.example/mobile/v3.0/account/sms_reset_pwd.php", MyApplication.getRequestQueue(), mListener, errorListener, params);

    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            sendFailure();
        }
    };

    @Override
    protected void parseContent(String content, boolean isCache) {
        SimpleSet dataSet = SimpleParse.parseJson(content);
        // The null check comes first, so getCode is never called on a null set. For example, a
        // reply with code 1 sends 8241.
        if (dataSet==null||dataSet.getCode() != 0) {
            sendFailure();
        } else {
            Message message = mHandler.obtainMessage(8240);
            mHandler.sendMessage(message);
        }
    }

    private void sendFailure() {
        Message message = mHandler.obtainMessage(8241);
        mHandler.sendMessage(message);
    }


}
