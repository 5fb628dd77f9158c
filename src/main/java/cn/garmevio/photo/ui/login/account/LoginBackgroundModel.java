/*
 * Requests the login background list and forwards the raw reply to the handler. Non-empty content
 * is sent as 8232 with the JSON string in obj; empty content or a network error is sent as 8233.
 * The request is tagged with the class's simple name, so cancel drops every pending request with
 * that tag from the shared queue.
 */
package cn.garmevio.photo.ui.login.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class LoginBackgroundModel extends ContentLoader {

    /**
     * Used as the Volley request tag; cancel relies on it matching the tag passed to post.
     */
    private final String TAG = LoginBackgroundModel.class.getSimpleName();

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network failures are reported the same way as an empty reply.
            sendResult(false,null);
        }
    };

    public LoginBackgroundModel(Handler handler) {
        super(handler);
    }

    public void load() {

        // The endpoint takes no parameters, but an empty map is still passed to the helper.
        HashMap<String,Object> params = new HashMap<>();
        RequestHelper.post("http://api.example/mobile/v3.0/app/get_login_background_image.php",
                MyApplication.getRequestQueue(),mListener,errorListener,params,TAG);
    }

    /**
     * @param success 是否成功获取
     * @param msg     成功-> msg为返回的json串
     *                失败-> msg为null
     */
    private void sendResult(boolean success, String msg) {
        Message message = new Message();
        if (success) {
            // 成功获取到背景图列表
            message.what = 8232;
            message.obj = msg;
        } else {
            message.what = 8233;
        }
        mHandler.sendMessage(message);
    }

    @Override
    protected void parseContent(String content, boolean isCache) {
        // Does no parsing: a non-empty string of any shape is reported as success.
        if (TextUtils.isEmpty(content)) {
            sendResult(false,null);
        } else {
            sendResult(true,content);
        }
    }

    public void cancel() {
        MyApplication.getRequestQueue().cancelAll(TAG);
    }
}
