/*
 * Checks a user's password with the server and reports only whether it matched. checkPassword
 * posts user_id and pwd. Code 0 in the parsed SimpleSet sends what 100 with no obj, while a null
 * parse, any other code or a network error sends an empty 101.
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

public class PasswordCheckLoader extends ContentLoader {

    public PasswordCheckLoader(Handler handler) {
        super(handler);
    }

    public void checkPassword(long userId, String pwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("pwd", pwd);
        RequestHelper.request("http://api.service.example/mobile/v3.0/account/check_pwd.php", MyApplication.getRequestQueue(), mListener, errorListener, params);
    }

    @Override
    protected void parseContent(String objString, boolean isCache) {
        SimpleSet resultInfo = SimpleParse.parseJson(objString);
        if(resultInfo == null || resultInfo.getCode() != 0) {
            sendFailure();
            return;
        }
        // This builds a fresh Message instead of calling obtainMessage; mHandler.sendMessage sets
        // the target, so delivery matches the other loaders.
        Message message = new Message();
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
