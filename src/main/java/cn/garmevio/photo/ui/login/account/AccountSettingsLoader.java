/*
 * Fetches a user's account settings and reports the outcome to the caller's Handler.
 * requestAccountSettings posts user_id with the success listener inherited from ContentLoader and
 * this class's own error listener. A parsed body reaches the handler as what 100 with the
 * AccountSettingSet in obj. A network error or an incomplete body sends an empty what 101.
 */
package cn.garmevio.photo.ui.login.account;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.login.setting.AccountSettingSet;
import cn.garmevio.photo.data.parse.AccountSettingsParse;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class AccountSettingsLoader extends ContentLoader {

    public AccountSettingsLoader(Handler handler) {
        super(handler);
    }

    public void requestAccountSettings(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        RequestHelper.request("http://api.service.example/mobile/v3.0/account/account_settings.php", MyApplication.getRequestQueue(), mListener, errorListener, params);
    }

    @Override
    protected void parseContent(String objString, boolean isCache) {
        AccountSettingSet accountSettingSet = AccountSettingsParse.parseJson(objString);
        // A set that lacks either its mobile part or its partner part counts as a failure, so a
        // handler that receives 100 can read both parts without null checks.
        if(accountSettingSet == null || accountSettingSet.getMobile() == null || accountSettingSet.getPartner() == null) {
            sendFailure();
            return;
        }
        Message message = new Message();
        message.obj = accountSettingSet;
        message.what = 100;
        mHandler.sendMessage(message);
    }

    private Response.ErrorListener errorListener  = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError volleyError) {
            sendFailure();
        }
    };

    private void sendFailure() {
        mHandler.sendEmptyMessage(101);
    }
}
