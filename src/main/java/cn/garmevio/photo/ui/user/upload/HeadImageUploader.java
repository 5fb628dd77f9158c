/*
 * Uploads an image file as a multipart POST on a new background thread and reports the result on
 * the main thread. upload starts the thread. doUpload checks the file, picks the upload URL, sends
 * the user id, the token and the item type from itemType, then parses the JSON reply. notifyError
 * and notifySuccess post the outcome to the listener through a main-looper Handler. Subclasses
 * change only the item type.
 */
package cn.garmevio.photo.ui.user.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.photo.ui.send.tag.DomainIpResolver;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 上传个人主页背景图（头像上传见UserIconUploader）：与作品图片同一个上传服务，
 * 成功后回调图片地址，失败回调错误码（-1 文件不存在，-2 网络或服务器错误，其他为服务器code）。
 * 上传在后台线程进行，结果在主线程回调。
 */
public class HeadImageUploader {

    public interface HeadImageCallback {
        void onError(int code);

        void onSuccess(String url);
    }

    private Context context;
    private String filePath;
    private int memberId;
    private String token;
    private HeadImageCallback listener;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread built the
     * uploader.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public HeadImageUploader(Context context, String filePath, int memberId, String token) {
        // Only the application context is kept, because the upload thread can outlive the screen
        // that started it.
        this.context = context.getApplicationContext();
        this.filePath = filePath;
        this.memberId = memberId;
        this.token = token;
    }

    public void setListener(HeadImageCallback listener) {
        this.listener = listener;
    }

    /**
     * Each call starts its own thread. Calling twice uploads the file twice and delivers two
     * results.
     */
    public void upload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doUpload();
            }
        }).start();
    }

    private void doUpload() {
        File file = new File(filePath);
        if (!file.exists()) {
            // -1 is reported before any network work when the path does not exist.
            notifyError(-1);
            return;
        }
        String url = DomainIpResolver.create(context).getUploadUrl();
        if (TextUtils.isEmpty(url)) {
            // Used whenever the resolver yields a null or empty URL.
            url = "http://imgup.photo-app.example/ultra_upload_service/upload_v3.items.php";
        }
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("user_id", memberId);
        reqParams.put("access_token", token);
        Map<String, String> params = new HashMap<>();
        params.put("req", HttpUrlUtils.toNameValuePair(reqParams).getValue());
        params.put("item_type", itemType());
        try {
            // Blocking call, which is acceptable because this runs on the upload thread. Connect,
            // read and write each allow 60 seconds. The Host header is fixed, so it stays the same
            // whichever URL from the resolver is used.
            Response response = OkHttpUtils.post()
                    .addHeader("Host", "imgup.photo-app.example")
                    .addFile("opus", file.getName(), file)
                    .url(url)
                    .params(params)
                    .build()
                    .connTimeOut(60 * 1000)
                    .readTimeOut(60 * 1000)
                    .writeTimeOut(60 * 1000)
                    .execute();
            String body = response.body().string();
            JSONObject json = new JSONObject(body);
            // A reply without "code" counts as -2.
            int code = json.optInt("code", -2);
            String itemUrl = json.optJSONObject("info") == null ? null : json.optJSONObject("info").optString("item_url");
            // Success needs both code 0 and a non-empty info.item_url.
            if (code == 0 && !TextUtils.isEmpty(itemUrl)) {
                notifySuccess(itemUrl);
            } else {
                // Code 0 without a URL becomes -2, so the listener never gets 0 as an error; any
                // other server code is passed through. For example, {"code":0,"info":{}} gives -2
                // and {"code":5} gives 5.
                notifyError(code == 0 ? -2 : code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Connection failures, timeouts and a body that is not JSON all end here as -2.
            notifyError(-2);
        }
    }

    /** 上传服务的图片类型：背景图是普通图片 */
    protected String itemType() {
        // Sent to the server as the item_type form field.
        return "photo";
    }

    private void notifyError(final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted message runs, so one set or cleared after
                // upload() still decides who gets the result.
                if (listener != null) {
                    listener.onError(code);
                }
            }
        });
    }

    private void notifySuccess(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(url);
                }
            }
        });
    }
}
