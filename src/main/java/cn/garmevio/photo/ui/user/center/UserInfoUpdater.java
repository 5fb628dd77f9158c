/*
 * Updates the signed-in user's profile in two independent calls. uploadAvatar sends a local image
 * through UserIconUploader and reports 4130 with its URL, or 4131. updateUserInfo posts the
 * nickname, signature, gender and location and reports 4132 with the parsed UserInfoSet, or 4133.
 * The caller learns every outcome only through these handler messages.
 */
package cn.garmevio.photo.ui.user.center;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.center.UserInfoSet;
import cn.garmevio.photo.data.parse.UserCenterParse;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.user.upload.UserIconUploader;
import cn.garmevio.photo.ui.user.upload.UserIconUploader.UserIconCallback;
import cn.garmevio.photo.util.ToastUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import cn.garmevio.photo.net.request.RequestHelper;

public class UserInfoUpdater {

    private UserIconUploader uploader;

    private Context context;
    private Handler handler;
    private RequestQueue requestQueue;
    private int memberId;
    private String token;

    public UserInfoUpdater(Context context, Handler handler, RequestQueue requestQueue) {
        this.context = context;
        this.handler = handler;
        this.requestQueue = requestQueue;
    }

    public void uploadAvatar(String iconUri, int memberId, String token) {
        // Stored before the token check, so the fields keep the last values passed even when the
        // upload is refused.
        this.memberId = memberId;
        this.token = token;
        if(iconUri.contains("file:")){
            iconUri = iconUri.substring(iconUri.indexOf(":") + 1);
        }
        // An expired token only shows a toast; neither 4130 nor 4131 is sent.
        if(TokenStore.getInstance(context).isTokenValid()){
            uploader = new UserIconUploader(context, iconUri, memberId, token);
            uploader.setListener(uploadListener);
            uploader.upload();
        }else {
            ToastUtil.getInstance().show("登录信息已过期，重新登录");
        }
    }

    private UserIconCallback uploadListener = new UserIconCallback() {
        @Override
        public void onError(int code) {
            onUploadError(code);
        }

        @Override
        public void onSuccess(String url) {
            onUploadSuccess(url);
        }
    };

    /**
     * The uploader's error code is dropped; every failure is message 4131 with no payload.
     */
    private void onUploadError(int code) {
        handler.sendEmptyMessage(4131);
    }

    private void onUploadSuccess(String url) {
        Message msg = handler.obtainMessage();
        msg.what = 4130;
        msg.obj = url;
        handler.sendMessage(msg);
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(int userId, final String nickName, String signature, String gender,
                               long locationId, String accessToken) {

        Map<String, Object> params = new HashMap<String, Object>();
        // accessToken must not be null because it is trimmed, which also removes surrounding
        // whitespace before sending.
        params.put("access_token", accessToken.trim());
        params.put("user_id", userId);
        params.put("nickname", nickName);
        params.put("gender", gender);
        params.put("locationId", locationId);
        params.put("signature", signature);

        // This call posts through the application-wide queue from MyApplication, not the
        // requestQueue field.
        RequestHelper.post("https://backend.example/mobile/v3.0/user/update.php", MyApplication.getRequestQueue(),
                new Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        handleUpdateResult(s);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handler.sendEmptyMessage(4133);
                    }
                }, params);
    }

    private void handleUpdateResult(String json) {
        UserInfoSet userInfoSet = UserCenterParse.jsonParse(json);
        // A reply counts as success only if it parses and contains a user object; otherwise, as
        // with a network error, 4133 is sent with no payload.
        if (userInfoSet != null && userInfoSet.getUser() != null) {
            Message msg = handler.obtainMessage();
            msg.obj = userInfoSet;
            msg.what = 4132;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(4133);
        }
    }
}
