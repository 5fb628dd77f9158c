/*
 * Requests an SMS code for a phone number and tells the caller's Handler whether the server
 * accepted it. The phone goes out as a long, so leading zeros or a plus sign cannot be part of the
 * value. A SimpleSet with code 0 sends 8242, and everything else, including a network error, sends
 * 8243.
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

public class FindSmsSender extends ContentLoader {
    public FindSmsSender(Handler handler) {
        super(handler);
    }

    public void sendFindMessage(long phone, int zoneNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("zone_num", zoneNum);
        // This goes through RequestHelper.send rather than request, as the settings and password
        // loaders use; the same two listeners are passed either way.
        RequestHelper.send("http://api.service.example/mobile/v3.0/account/send_find_message.php", MyApplication.getRequestQueue(), mListener, errorListener, params);
    }

    @Override
    protected void parseContent(String objString, boolean isCache) {
        SimpleSet smsFindResultInfo = SimpleParse.parseJson(objString);
        if(smsFindResultInfo != null && smsFindResultInfo.getCode() == 0) {
            Message message = mHandler.obtainMessage(8242);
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
        Message message = mHandler.obtainMessage(8243);
        mHandler.sendMessage(message);
    }
}
