/*
 * Uploads one image as a Runnable and reports back only through the Handler taken from
 * UploadBuilder. run goes through these steps in order: wait for a network, pick the upload URL,
 * validate the arguments, prepare the image (scaling non-gif files through BlogImageUtil), check
 * the prepared file's size, then post it synchronously with OkHttpUtils. Results arrive as
 * FINISH_UPLOAD carrying an UploadResult, as FAIL_UPLOAD with imagePath, a step code in arg1 and
 * an error code in arg2, or as progress messages. Because run sleeps and makes a blocking HTTP
 * call, it belongs off the main thread.
 */
package cn.garmevio.photo.ui.send.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Response;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.ui.login.AccessTokenManager;
import cn.garmevio.photo.ui.send.tag.DomainIpResolver;
import cn.garmevio.photo.ui.send.cache.BlogImageUtil;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.FileUtils;
import cn.garmevio.photo.util.HttpUrlUtils;
import cn.garmevio.photo.util.ImageTypeUtils;
import cn.garmevio.photo.util.ImageTypeUtils.ImageTypeInfo;
import cn.garmevio.photo.util.NetworkHelper;
import cn.garmevio.photo.util.PocoUtils;

import com.baidu.mobstat.StatService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the request as ProgressListener, so upload progress comes back through
 * onProgress.
 */
public class BlogImageUploader implements ProgressListener,Runnable{

    /**
     * Sent as the item_type form field of every upload.
     */
    private final String itemType = "photo";
    private final String uploadCategory = "opus";
    private Context context;
    private Handler handler;
    private int userId;
    private String accessToken;
    private String imagePath;
    private String processId;
    private String extraInfo;
    //上传的图片的大小限制
    private int maxSize;
    /**
     * Set to the same value as maxSize, and both are passed to BlogImageUtil.zoomAndSaveImage.
     */
    private int scaledMaxSize;
    private File imageFile;
    private String scaledPath;

    /**
     * With 3 tries spaced 10 s apart, an offline device waits up to 3 × 10 s = 30 s before run
     * reports no network.
     */
    private int maxRetries = 3;
    private long retryIntervalMs = 10 * 1000;

    /**
     * Copies the builder's values once, then picks the scaling limit: 640 on devices PocoUtils
     * reports as low-end, otherwise 2048.
     */
    public BlogImageUploader(Context context, UploadBuilder uploadBuilder) {
        this.context = context;
        this.handler = uploadBuilder.handler;
        this.userId = uploadBuilder.userId;
        this.accessToken = uploadBuilder.accessToken;
        this.imagePath = uploadBuilder.imagePath;
        this.processId = uploadBuilder.processId;
        this.extraInfo = uploadBuilder.extraInfo;
        if(PocoUtils.isLowEndDevice(this.context)){
            maxSize = 640;
            scaledMaxSize = maxSize;
        }else{
            maxSize = 2048;
            scaledMaxSize = maxSize;
        }
        Log.i("UploadBlogImage","max size"+maxSize);
    }

    /**
     * Polls NetworkHelper up to maxRetries times and returns true at the first connected check,
     * sleeping retryIntervalMs after each failed check.
     */
    private boolean isNetworkAvailable() {
        boolean hasConnection = false;
        for (int i = 0; i < maxRetries; i++) {
            if (NetworkHelper.isNetworkConnected(context)) {
                hasConnection = true;
                break;
            }
            try {
                Thread.sleep(retryIntervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return hasConnection;
    }

    @Override
    public void run() {
        // The offline case sends NO_UPLOAD_URL_ERR, which UploadStatusView turns into the "check
        // the network" message.
        if (!isNetworkAvailable()) {
            sendFailMessage(FAIL_NONETWORKSTEP,NO_UPLOAD_URL_ERR);
            return;
        }
        String url = DomainIpResolver.create(context).getUploadUrl();
        EventLogger.logInfo("UploadBlogImage","upload url="+url);
        // An empty result from DomainIpResolver falls back to a built-in upload URL.
        if (TextUtils.isEmpty(url)) {
            url = "http://imgup.photo-app.example/ultra_upload_service/upload_v3.items.php";
        }
        // The -1 to -4 reasons go only to stats and the log; the handler sees CODE_ERR, the same
        // code as the other local failures.
        int error = validateArguments();
        if (error != 0) {
            sendFailMessage(FAIL_NONETWORKSTEP, CODE_ERR);
            EventLogger.logInfo("UploadBlogImage","fail_for_argument:" + error);
            StatService.onEvent(context, "err/img/upload", "fail_for_argument:" + error);
            return;
        }
        // prepareImage sets imageFile, so it must succeed before the size check and postImage read
        // that field.
        boolean ret = prepareImage(imagePath);
        EventLogger.logInfo("UploadBlogImage","ret="+ret);
        if (!ret) {
            sendFailMessage(FAIL_NONETWORKSTEP, CODE_ERR);
            StatService.onEvent(context, "err/img/upload", "fail_for_not_support_image_type");
            return;
        }
        // If getFileSize throws, fileSize stays 0, so an unreadable file is rejected the same way
        // as an empty one.
        long fileSize = 0;
        try {
            fileSize = FileUtils.getFileSize(imageFile);

        } catch (Exception e) {
            EventLogger.logInfo("UploadBlogImage","fileSize exception");
            e.printStackTrace();
        }
        // IMAGE_SIZE_LIMIT is 3 * 1024 * 1024 = 3,145,728 bytes, checked on the scaled file when
        // scaling worked; a 3,200,000-byte file fails here.
        if (fileSize > IMAGE_SIZE_LIMIT || fileSize == 0) {
            //如果图片大小是0则跳过。
            EventLogger.logInfo("UploadBlogImage","fileSize is bad="+fileSize);
            sendFailMessage(FAIL_NONETWORKSTEP, CODE_ERR);
            StatService.onEvent(context, "err/img/upload", "fail_for_image_too_big");
            // Only the file extension goes into the log event, not the full path.
            if (!TextUtils.isEmpty(imageFile.getName())) {
                StatService.onEvent(context, "log/img/upload", "fail_for_image_too_big,name=" + FileUtils.getImageExtension(imageFile.getAbsolutePath()));
            }
            return;
        }
        // user_id and access_token are not sent as separate fields: the value of the pair
        // HttpUrlUtils builds from them goes out as one req field beside item_type.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        String reqValue = HttpUrlUtils.toNameValuePair(params).getValue();
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("req", reqValue);
        extraParams.put("item_type", itemType);
        postImage(url, extraParams);
    }

    /**
     * 上传图片
     */
    private void postImage(String url, Map<String, String> extraParams) {
        try {
            Response response = OkHttpUtils.post()
                    .addHeader("Host", "imgup.photo-app.example")
                    .addFile("opus", processId, imageFile)
                    .url(url)
                    .params(extraParams)
                    .progress(this)
                    .build()
                    .connTimeOut(60 * 1000)
                    .readTimeOut(3 * 60 * 1000)
                    .writeTimeOut(3 * 60 * 1000)
                    .execute();
            // A non-2xx status is closed and turned into an IOException, so handleException
            // reports it as EXCEPTION_ERR.
            if(!response.isSuccessful()){
                response.close();
                throw new IOException(""+response);
            }
            // The whole body is read as a string before parsing, so handleResponse always sees the
            // complete text.
            String result = response.body().string();
            handleResponse(result);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * 处理异常，给缺省的错误代码
     */
    private void handleException(Exception e) {
        if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
            sendFailMessage(FAIL_EXCEPTIONSTEP, TIMEOUT_ERR);
        } else if (e instanceof IllegalStateException){
            sendFailMessage(FAIL_EXCEPTIONSTEP, CODE_ERR);
        } else {
            sendFailMessage(FAIL_EXCEPTIONSTEP, EXCEPTION_ERR);
        }
        // Each exception's toString is sent to stats, whichever branch above was taken.
        StatService.onEvent(context, "err/img/upload", e.toString());
    }

    /**
     * Bundle keys read by whoever handles MSG_PROCESS_CHANGE: the image path and the float
     * progress.
     */
    private static final String HOLD_PROCESS_KEY = "hold_process_img_id";
    private static final String PROCESS_KEY = "upload_process";
    @Override
    public void onProgress(float progress) {
        Message message = handler.obtainMessage(MSG_PROCESS_CHANGE);
        Bundle bundle = new Bundle();
        bundle.putString(HOLD_PROCESS_KEY, imagePath);
        bundle.putFloat(PROCESS_KEY, progress);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * 处理上传后服务器返回的结果
     */
    private void handleResponse(String result) {
        EventLogger.logInfo("UploadBlogImage",result);
        if (TextUtils.isEmpty(result)) {
            sendFailMessage(FAIL_EXCEPTIONSTEP, JSON_SERVER_ERR);
            StatService.onEvent(context, "err/img/upload", "content is null");
            StatService.onEvent(context, "log/img/upload", result);
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                int code = jo.optInt("code");
                if (code == 0) {
                    String item_url = jo.getJSONObject("info").optString("item_url");
                    int item_id = jo.getJSONObject("info").optInt("item_id");
                    // Success needs both a positive item_id and a non-empty item_url; for example
                    // item_id 0 with a valid URL is reported as FAIL_INFOCODE.
                    if (item_id > 0 && !TextUtils.isEmpty(item_url)) {
                        UploadResult uploadResult = new UploadResult();
                        uploadResult.setImagePath(imagePath);
                        uploadResult.setImageUrl(item_url);
                        uploadResult.setItemId(item_id);
                        Message message = handler.obtainMessage(FINISH_UPLOAD);
                        message.obj = uploadResult;
                        handler.sendMessage(message);
                        StatService.onEvent(context, "success/img/upload", "upload image success");
                    } else {
                        sendFailMessage(FAIL_INFOCODE, CODE_ERR);
                        StatService.onEvent(context, "err/img/upload", "item_id or item_url error");
                        StatService.onEvent(context, "log/img/upload", result);
                    }
                } else {
                    sendFailMessage(FAIL_OTHERSTEP,CODE_ERR);
                    StatService.onEvent(context, "err/img/upload", String.format("errcode=%d", code));
                    StatService.onEvent(context, "log/img/upload", result);
                    // A non-zero server code is also handed to AccessTokenManager, after the
                    // failure message has been sent.
                    AccessTokenManager.getInstance().handleErrorCode(code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sendFailMessage(FAIL_JSONSERVERRESULT,CODE_ERR);
                StatService.onEvent(context, "err/img/upload", "json");
                StatService.onEvent(context, "log/img/upload", result);
            } catch (NullPointerException e){
                e.printStackTrace();
                sendFailMessage(FAIL_JSONSERVERRESULT,CODE_ERR);
                StatService.onEvent(context, "err/img/upload", "NullPointerException");
            }
        }
    }

    /**
     * Returns the first failed check: -1 for userId ≤ 0, -2 for an empty token, -3 for an empty
     * path, -4 when no file exists at the path, otherwise 0.
     */
    private int validateArguments() {
        if (userId <= 0) {
            return -1;
        }
        if (TextUtils.isEmpty(accessToken)) {
            return -2;
        }
        if (TextUtils.isEmpty(imagePath)) {
            return -3;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            EventLogger.logInfo("UploadBlogImage","file not exists: "+imagePath);
            return -4;
        }
        return 0;
    }

    /**
     * Returns false for unsupported images and otherwise sets imageFile. A type found by
     * ImageTypeUtils passes only if isSupportedType accepts it (31 or 33). When ImageTypeUtils
     * returns null, the extension decides instead, and that path also admits gif as 32.
     */
    private boolean prepareImage(String path) {
        ImageTypeInfo info = ImageTypeUtils.getImageType(path);
        if(info == null){
            String ext = FileUtils.getImageExtension(path);
            // The comparison is exact, so an upper-case extension such as "JPG" falls through to
            // the else branch and is rejected.
            if(ext.equals("jpg")){
                info = new ImageTypeInfo(31, "image/jpeg");
            }else if(ext.equals("png")){
                info = new ImageTypeInfo(33, "image/png");
            }else if(ext.equals("gif")){
                info = new ImageTypeInfo(32, "image/gif");
            }else{
                return false;
            }

        }else{
            if(!isSupportedType(info.type)){
                return false;
            }
        }

        //gif 不压缩，直接上传原图
        if(info.type == 32){
            imageFile = new File(imagePath);
        }else {
            //作品的原始地址
            String originalImagePath = path;
            try {
                // A scaled copy with a size of 0 or less is ignored and the original path is used
                // instead.
                String scaledImagePath = BlogImageUtil.zoomAndSaveImage(originalImagePath, context, extraInfo, maxSize, scaledMaxSize, info.type);
                if (FileUtils.getFileSize(scaledImagePath) <= 0) {
                    scaledImagePath = originalImagePath;
                }
                scaledPath = scaledImagePath;
            } catch (Exception e) {
                e.printStackTrace();
                scaledPath = originalImagePath;
                StatService.onEvent(context, "log/img/upload", "createScaledImage exception, user original image"+e.toString());
            }
            // If nothing exists at scaledPath, imageFile points back at imagePath.
            if(new File(scaledPath).exists()) {
                imageFile = new File(scaledPath);
            } else {
                imageFile = new File(imagePath);
            }
        }
        return true;
    }

    /**
     * Every failure reaches the handler as FAIL_UPLOAD, with imagePath in obj, the step in arg1
     * and the error code in arg2.
     */
    private void sendFailMessage(int step,int errorCode) {
        Message message = handler.obtainMessage(FAIL_UPLOAD);
        message.obj = imagePath;
        message.arg1 = step;
        message.arg2 = errorCode;
        handler.sendMessage(message);
    }

    //只有 jpg(31) 和 png(33) 需要识别出类型
    private boolean isSupportedType(int type) {
        return (type == 31 || type == 33);
    }

    /**
     * The Handler is the only required value. Unset fields keep their defaults, so a builder
     * without setUserId leaves userId at 0, and run stops with reason -1.
     */
    public static class UploadBuilder {
        private Handler handler;
        private int userId;
        private String accessToken;
        private String imagePath;
        private String processId;
        private String extraInfo;

        public UploadBuilder(Handler handler) {
            this.handler = handler;
        }

        public UploadBuilder setUserId(int userId) {
            this.userId = userId;
            return this;
        }


        public UploadBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public UploadBuilder setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        /**
         * Used as the file name of the uploaded multipart part.
         */
        public UploadBuilder setProcessId(String processId) {
            this.processId = processId;
            return this;
        }

        public UploadBuilder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        /**
         * Builds with the application context, so the uploader holds no reference to an Activity.
         */
        public BlogImageUploader build() {
            return new BlogImageUploader(MyApplication.getAppContext(), this);
        }
    }

    /**
     * Carried as message.obj of FINISH_UPLOAD, pairing the local path with the URL and item id the
     * server returned.
     */
    public static class UploadResult {
        private String imagePath;
        private String imageUrl;
        private int itemId;

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }
    }

    /**
     * 作品的大小限制
     */
    private static final int IMAGE_SIZE_LIMIT = 3 * 1024 * 1024;
    //超时错误
    public static final int TIMEOUT_ERR = -103;
    //网络异常
    public static final int EXCEPTION_ERR = -102;
    //没有网络
    public static final int NO_UPLOAD_URL_ERR = -101;
    //错误代码问题 例如没有文件都走了网络
    public static final int CODE_ERR = -105;
    //服务端数据问题;
    public static final int JSON_SERVER_ERR = -104;


    //无网络
    public static final int FAIL_NONETWORKSTEP = 5;
    //异常的情况
    public static final int FAIL_EXCEPTIONSTEP = 4;
    //失败，服务器返回的字符串，剖析成json 出错
    public static final int FAIL_JSONSERVERRESULT = 3;
    //失败，errcode 错误，下面分析
    public static final int FAIL_OTHERSTEP = 1;
    //失败，返回的参数不正确，item_Id, item_url为空
    public static final int FAIL_INFOCODE = 6;
    /**
     * The message "what" values the handler uses to tell a finished upload from a failed one.
     */
    public static final int FINISH_UPLOAD = 1001;
    public static final int FAIL_UPLOAD = 1002;
    /**
     * A "what" value for progress messages; the value 5 also appears in FAIL_NONETWORKSTEP, but
     * that one travels in arg1, so the two do not clash.
     */
    private static final int MSG_PROCESS_CHANGE = 5;
}
