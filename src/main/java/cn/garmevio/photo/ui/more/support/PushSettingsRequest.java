/*
 * Fetches a user's push notification settings and hands them to the owner's Handler. The response
 * body is parsed with PushParse. When parsing produces settings, the owner gets what 404 with the
 * PushSet in obj. Otherwise it gets what 403 with no obj, which also covers empty bodies and
 * network errors reported through errorListener.
 */
package cn.garmevio.photo.ui.more.support;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.center.push.PushSet;
import cn.garmevio.photo.data.parse.PushParse;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class PushSettingsRequest extends ContentLoader {

    public PushSettingsRequest(Handler handler) {
        super(handler);
    }

    public void fetchSettings(int userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        RequestHelper.sendRequest("http://api.example/mobile/v3.0/user/get_settings_new.php", MyApplication.getRequestQueue(), mListener, errorListener, params);
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            deliverResult(false, null);
        }
    };

    /**
     * Only the success message carries a payload; failure messages leave obj null.
     */
    private void deliverResult(boolean success, PushSet pushSet) {
        Message message = new Message();
        if (success) {
            message.what = 404;
            message.obj = pushSet;
        } else {
            message.what = 403;
        }
        mHandler.sendMessage(message);
    }

    @Override
    protected void parseContent(String data, boolean isCache) {
        if (TextUtils.isEmpty(data)) {
            deliverResult(false, null);
        } else {
            PushSet pushSet = PushParse.parseJson(data);
            // A PushSet whose settings are null counts as a failure, so a 404 message always
            // carries non-null settings.
            if (pushSet != null && pushSet.getSettings() != null) {
                deliverResult(true, pushSet);
            } else {
                deliverResult(false, null);
            }
        }
    }
}
