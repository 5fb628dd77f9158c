/*
 * Handles a profile background image in two separate steps. uploadImage sends a local image
 * through HeadImageUploader and reports 10002 with the resulting URL; saveSpaceImgUrl posts a URL
 * to the server and reports 13000 when the reply code is 0. Both steps report failure as 10001, so
 * the message alone does not tell the handler which step failed.
 */
package cn.garmevio.photo.ui.user.center;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.data.model.SimpleSet;
import cn.garmevio.photo.data.parse.SimpleParse;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.user.upload.HeadImageUploader;
import cn.garmevio.photo.ui.user.upload.HeadImageUploader.HeadImageCallback;
import cn.garmevio.photo.util.ToastUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import cn.garmevio.photo.net.request.RequestHelper;

public class SpaceImgSaver {

    private HeadImageUploader uploader;

    private Context context;
    private Handler handler;

    public SpaceImgSaver(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void uploadImage(String iconUri, int memberId, String token) {
        if(iconUri.contains("file:")){
            iconUri = iconUri.substring(iconUri.indexOf(":") + 1);
        }
        // An expired login only shows a toast and sends no handler message, so a caller waiting
        // for 10001 or 10002 gets neither.
        if(TokenStore.getInstance(context).isTokenValid()){
            // A new uploader is built for each call and kept in the field while it runs.
            uploader = new HeadImageUploader(context, iconUri, memberId, token);
            uploader.setListener(uploadListener);
            uploader.upload();
        }else {
            ToastUtil.getInstance().show("登录信息已过期，请重新登录");
        }
    }

    /**
     * 保存背景图地址
     */
    public void saveSpaceImgUrl(RequestQueue requestQueue, final String imagePath, String spaceImgUrl,
                                int userId, String token) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("space_img_url", spaceImgUrl);
        params.put("access_token", token);

        RequestHelper.post("https://backend.example/mobile/v3.0/user/save_space_img_url.php", requestQueue,
                successListener, errorListener, params);
    }

    private Listener<String> successListener = new Listener<String>() {
        @Override
        public void onResponse(String s) {
            SimpleSet simpleSet = SimpleParse.parseJson(s);
            // Success needs a parsed reply with code 0; a null parse or any other code reports
            // 10001.
            if (simpleSet != null && simpleSet.getCode() == 0) {
                notifySuccess();
            } else {
                notifyFailure();
            }
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            notifyFailure();
        }
    };

    private HeadImageCallback uploadListener = new HeadImageCallback() {

        @Override
        public void onError(int code) {
            // The uploader's error code is not passed on; every upload error is the same 10001.
            handler.sendEmptyMessage(10001);
        }

        @Override
        public void onSuccess(String url) {
            Message msg = handler.obtainMessage();
            msg.what = 10002;
            msg.obj = url;
            handler.sendMessage(msg);
        }
    };

    private void notifySuccess() {
        Message msg = new Message();
        msg.what = 13000;
        handler.sendMessage(msg);
    }

    private void notifyFailure() {
        Message msg = new Message();
        msg.what = 10001;
        handler.sendMessage(msg);
    }
}
