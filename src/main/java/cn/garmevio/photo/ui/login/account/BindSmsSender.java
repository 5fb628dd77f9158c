/*
 * Asks the server to text a binding code to a phone number for a signed-in user, and reports back
 * through the Handler given at construction. sendBindMessage posts the phone, zone number and
 * access token. The reply body is logged and then parsed as a SimpleSet. Code 0 yields message
 * 302, while any other code, an unparseable body or a network error yields 303.
 */
package cn.garmevio.photo.ui.login.account;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.SimpleSet;
import cn.garmevio.photo.data.parse.SimpleParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.EventLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class BindSmsSender extends ContentLoader {
    public BindSmsSender(Handler handler) {
        super(handler);
    }

    public void sendBindMessage(String phone, int zoneNum, String accessToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("zone_num", zoneNum);
        params.put("access_token", accessToken);
        RequestHelper.request("http://api.service.example/mobile/v3.0/account/send_bind_message.php", MyApplication.getRequestQueue(), mListener, errorListener, params);
    }

    @Override
    protected void parseContent(String objString, boolean isCache) {
        // The raw body is logged before parsing, so a rejected request still leaves the server's
        // reply in the log.
        EventLogger.logInfo("SendBind", objString);
        SimpleSet simpleSet = SimpleParse.parseJson(objString);
        if(simpleSet != null && simpleSet.getCode() == 0) {
            Message message = mHandler.obtainMessage(302);
            mHandler.sendMessage(message);
        }
        else {
            sendFailure();
        }
    }

    private Response.ErrorListener errorListener  = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError volleyError) {
            sendFailure();
        }
    };

    private void sendFailure() {
        Message message = mHandler.obtainMessage(303);
        mHandler.sendMessage(message);
    }
}
