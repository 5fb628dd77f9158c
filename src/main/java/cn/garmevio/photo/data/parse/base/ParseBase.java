/*
 * Turns server JSON into model objects with Gson and reports failures on the default EventBus as a
 * NetWarnCodeEvent. infoFromJson accepts a response only when its "code" is 0. listFromJson and
 * otherFromJson treat any response carrying a "status_code" key as an error. Each returns null
 * when it does not map a model.
 */
package cn.garmevio.photo.data.parse.base;

import cn.garmevio.photo.data.event.NetWarnCodeEvent;
import cn.garmevio.photo.util.EventLogger;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseBase{
    private static final String TAG = ParseBase.class.getSimpleName();

    public static <T> T infoFromJson(String json, Class<T> tClass) {
        T data = null;

        try {
            if(isRequestSuccess(json)){
                data = new Gson().fromJson(json, tClass);
            }else{
                requestFail(json);
            }
        } catch (Exception e) {
            jsonParseFail(e);
        }

        return data;
    }
    private static boolean isRequestSuccess(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // A missing or non-numeric "code" falls back to -1 and counts as failure; e.g. {"code":3}
        // goes to requestFail, which finds no "status_code" and posts -1.
        int code = jsonObject.optInt("code", -1);
        return code == 0;
    }

    public static <T> T listFromJson(String json, Class<T> tClass) {
        return otherFromJson(json, tClass);
    }

    public static <T> T otherFromJson(String json, Class<T> tclass) {
        T object = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            Gson gson = new Gson();

            // Only the key's presence matters here: {"status_code":0} is still reported as a
            // failure and yields null.
            if (jsonObject.has("status_code")) {
                requestFail(json);
            }else{
                object = gson.fromJson(json, tclass);
            }
        } catch (Exception e) {
            jsonParseFail(e);
        }
        return object;
    }


    private static void requestFail(String json) throws JSONException {
        int code = -1;
        JSONObject jsonObject = new JSONObject(json);
        code = jsonObject.optInt("status_code", -1);
        EventLogger.logInfo(TAG, "error status code=" + code);
        EventBus.getDefault().post(new NetWarnCodeEvent(code));
    }

    /**
     * Bad JSON, a Gson mapping error or a failure inside requestFail all end here: the trace is
     * printed and the fixed code -105 is posted.
     */
    private static void jsonParseFail(Exception e) {
        e.printStackTrace();
        EventBus.getDefault().post(new NetWarnCodeEvent(-105));
    }

}
