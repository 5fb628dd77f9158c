/*
 * Saves one push notification switch per call and reports the result to the owner's Handler with a
 * code that tells which switch was saved and whether it worked. Each public save method records a
 * settingType and adds its own field, then saveSettings adds the user id and token before sending.
 * The reply, from parseContent or errorListener, is turned into a message code through
 * settingType, so the code reflects the most recent save call.
 */
package cn.garmevio.photo.ui.more.support;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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

public class SaveSettingsRequest extends ContentLoader {

    /**
     * Set by each save method before its request goes out: 1 for savePushComment, 3 for
     * savePushMessage, 4 for savePushFollow, 5 for savePushFeeds and 6 for savePushSystem. It
     * stays 0 until the first save call.
     */
    private int settingType;

    public SaveSettingsRequest(Handler handler) {
        super(handler);
    }

    /**
     * Example: savePushComment(7, token, 1) sends pushComment=1, user_id=7 and access_token, then
     * reports 3 on success or 4 on failure.
     */
    public void savePushComment(int userId, String token, int pushComment) {
        settingType = 1;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pushComment", pushComment);
        saveSettings(userId, token, params);
    }

    public void savePushMessage(int userId, String token, int pushMessage) {
        settingType = 3;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pushMessage", pushMessage);
        saveSettings(userId, token, params);
    }

    public void savePushFollow(int userId, String token, int pushFollow) {
        settingType = 4;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pushFollow", pushFollow);
        saveSettings(userId, token, params);
    }

    public void savePushFeeds(int userId, String token, int pushFeeds) {
        settingType = 5;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pushFeeds", pushFeeds);
        saveSettings(userId, token, params);
    }

    public void savePushSystem(int userId, String token, int pushSystem) {
        settingType = 6;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pushSystem", pushSystem);
        saveSettings(userId, token, params);
    }
    /**
     * 补充用户ID和令牌后提交推送设置
     */
    private void saveSettings(int userId, String accessToken, Map<String, Object> params) {
        // These keys go into the map the caller built, so each request carries exactly one setting
        // field plus the two identity fields.
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        RequestHelper.sendRequest("http://api.example/mobile/v3.0/user/save_settings_new.php", MyApplication.getRequestQueue(), mListener,
                errorListener, params);
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            deliverResult(false);
        }
    };

    /**
     * Used only for empty bodies and network errors; parsed replies call sendSuccess or
     * sendFailure directly.
     */
    private void deliverResult(boolean success) {
        if (success) {
            sendSuccess();
        } else {
            sendFailure();
        }
    }

    private void sendFailure() {
        Message message = new Message();
        // Failure codes are the even numbers 2 to 10; a settingType outside the listed cases
        // leaves what at its default of 0.
        switch (settingType) {
            case 1:
                message.what = 4;
                break;
            case 3:
                message.what = 2;
                break;
            case 4:
                message.what = 6;
                break;
            case 5:
                message.what = 8;
                break;
            case 6:
                message.what = 10;
                break;
        }
        mHandler.sendMessage(message);
    }

    private void sendSuccess() {
        Message message = new Message();
        // Success codes are the odd numbers 1 to 9, each one less than the failure code for the
        // same setting type.
        switch (settingType) {
            case 1:
                message.what = 3;
                break;
            case 3:
                message.what = 1;
                break;
            case 4:
                message.what = 5;
                break;
            case 5:
                message.what = 7;
                break;
            case 6:
                message.what = 9;
                break;
        }
        mHandler.sendMessage(message);
    }

    @Override
    protected void parseContent(String data, boolean isCache) {
        // Logs the raw response body under the tag "whlog" before any checks run.
        EventLogger.logInfo("whlog", "===" + data);
        if (TextUtils.isEmpty(data)) {
            deliverResult(false);
        } else {
            parseResponse(data);
        }
    }

    private void parseResponse(String data) {
        SimpleSet saveSettingEntity = SimpleParse.parseJson(data);
        // A reply counts as success only when SimpleParse returns an object whose code is 0; a
        // null result or any other code is a failure.
        if (saveSettingEntity != null && saveSettingEntity.getCode() == 0) {
            sendSuccess();
        } else {
            sendFailure();
        }
    }
}
