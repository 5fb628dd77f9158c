/*
 * Requests a registration SMS code for a phone number and zone, and reports the result to the
 * caller's Handler. Code 0 in the reply sends 200, while an unparseable body, a non-zero code or a
 * network error sends 201. Unlike FindSmsSender, the phone is passed as a String, so leading zeros
 * stay in the parameter value.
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

public class RegSmsSender extends ContentLoader{
    public RegSmsSender(Handler handler) {
        super(handler);
    }

    public void sendRegMessage(String phone, int zoneNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("zone_num", zoneNum);
        RequestHelper.send("http://api.service.example/mobile/v3.0/account/send_reg_message.php", MyApplication.getRequestQueue(), mListener, errorListener, params);
    }

    @Override
    protected void parseContent(String objString, boolean isCache) {
        SimpleSet simpleSet = SimpleParse.parseJson(objString);
        if(simpleSet != null && simpleSet.getCode() == 0) {
            Message message = mHandler.obtainMessage(200);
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

    /**
     * Parse failures and network errors share this one failure path, so the handler cannot tell
     * them apart.
     */
    private void sendFailure() {
        Message message = mHandler.obtainMessage(201);
        mHandler.sendMessage(message);
    }
}
