/*
 * Sends one finished draft's text, image lists, location and camera fields to the publish endpoint
 * in a single POST, then reports the outcome to a Handler supplied by the caller. PublishBuilder
 * collects the fields, defaulting to empty strings and zeros, and build() binds them to the
 * application context. run() fails at once when there is no network; otherwise it sends the
 * request asynchronously. Each response or network error becomes a Handler message. Success is
 * what 1004 with the server's photo id in arg1. Failure is what 1005 with a failure step in arg1
 * and an error code in arg2. Both carry the draft id in obj.
 */
package cn.garmevio.photo.ui.send.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.ui.login.AccessTokenManager;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.HttpUrlUtils;
import cn.garmevio.photo.util.NetworkHelper;

import com.baidu.mobstat.StatService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.net.SocketTimeoutException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogPublishTask implements Runnable{

    private Context context;
    /**
     * Receives every result message, so the caller decides which thread's looper handles the
     * outcome.
     */
    private Handler handler;
    private int userId;
    /**
     * Returned in obj of every result message so the receiver can match the outcome to its draft;
     * it stays null unless setDraftId was called.
     */
    private String draftId;
    private String accessToken;
    private String title;
    private String content;
    private String categoryName;
    private String imgUrl;
    private String itemId;
    private String itemTitle;
    private String coverImgUrl;
    private String tags;
    /**
     * Sent as numbers rather than strings; both stay 0 when the builder's coordinate setters are
     * not called.
     */
    private double xCoordinate;
    private double yCoordinate;
    private String locationName;
    private String locationType;
    private String locationAddr;
    private String cameraBrandCn;
    private String cameraBrandEn;
    private String cameraType;

    /**
     * Takes every value from the builder once, so the task sends the fields as they stood when
     * build() was called.
     */
    public BlogPublishTask(Context context, PublishBuilder builder) {
        this.context = context;
        this.handler = builder.handler;
        this.draftId = builder.draftId;
        this.userId = builder.userId;
        this.accessToken = builder.accessToken;
        this.title = builder.title;
        this.content = builder.content;
        this.categoryName = builder.categoryName;
        this.imgUrl = builder.imgUrl;
        this.itemId = builder.itemId;
        this.itemTitle = builder.itemTitle;
        this.coverImgUrl = builder.coverImgUrl;
        this.tags = builder.tags;
        this.xCoordinate = builder.xCoordinate;
        this.yCoordinate = builder.yCoordinate;
        this.locationName = builder.locationName;
        this.locationType = builder.locationType;
        this.locationAddr = builder.locationAddr;
        this.cameraBrandCn = builder.cameraBrandCn;
        this.cameraBrandEn = builder.cameraBrandEn;
        this.cameraType = builder.cameraType;
    }

    @Override
    public void run() {
        // With no connection the request is skipped and a 1005 failure is reported at once,
        // without any network round trip.
        if (!NetworkHelper.isNetworkConnected(context)) {
            sendResult(BlogImageUploader.FAIL_NONETWORKSTEP, BlogImageUploader.NO_UPLOAD_URL_ERR);
        } else {
            // Values are stored as Objects so the int user id and the double coordinates go in
            // unchanged; the keys are the field names the server reads.
            Map<String, Object> actParams = new HashMap<>();
            actParams.put("user_id", userId);
            actParams.put("access_token", accessToken);
            actParams.put("title", title);
            actParams.put("content", content);
            actParams.put("category_name", categoryName);
            actParams.put("img_url", imgUrl);
            actParams.put("item_id", itemId);
            actParams.put("item_title", itemTitle);
            actParams.put("cover_img_url", coverImgUrl);
            actParams.put("tags", tags);
            actParams.put("xcoordinate", xCoordinate);
            actParams.put("ycoordinate", yCoordinate);
            actParams.put("location_name", locationName);
            actParams.put("location_type", locationType);
            actParams.put("location_addr", locationAddr);
            actParams.put("camera_brand_cn", cameraBrandCn);
            actParams.put("camera_brand_en", cameraBrandEn);
            actParams.put("camera_type", cameraType);
            // HttpUrlUtils packs all fields into one encoded value, which is then sent as the
            // single form parameter req rather than as separate form fields.
            String paramValue = HttpUrlUtils.toNameValuePair(actParams, true).getValue();
            Map<String, String> map = new HashMap<>();
            map.put("req", paramValue);

            // The call is asynchronous, so run() returns before any answer arrives; results come
            // back only through handleError or handleResponse. Connecting may take 60 s, and
            // reading and writing 120 s each.
            OkHttpUtils.post()
                    .url("http://api.example/mobile/v3.0/act/publish.php")
                    .params(map)
                    .build()
                    .connTimeOut(60000L)
                    .readTimeOut(120000L)
                    .writeTimeOut(120000L)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            handleError(e);
                        }

                        @Override
                        public void onResponse(String response) {
                            handleResponse(response);
                        }
                    });
        }
    }

    /**
     * Separates a socket timeout (TIMEOUT_ERR) from every other transport failure (EXCEPTION_ERR);
     * both report the exception step in arg1.
     */
    private void handleError(Exception e) {
        e.printStackTrace();
        if (e instanceof SocketTimeoutException) {
            sendResult(BlogImageUploader.FAIL_EXCEPTIONSTEP, BlogImageUploader.TIMEOUT_ERR);
        } else {
            sendResult(BlogImageUploader.FAIL_EXCEPTIONSTEP, BlogImageUploader.EXCEPTION_ERR);
        }
    }

    private void handleResponse(String response) {
        // An empty or null body counts as a server fault and is also recorded as a statistics
        // event.
        if (TextUtils.isEmpty(response)) {
            sendResult(BlogImageUploader.FAIL_EXCEPTIONSTEP, BlogImageUploader.JSON_SERVER_ERR);
            StatService.onEvent(context, "err/act/publish", "content is null");
        } else {
            try {
                EventLogger.logWarning("UploadBlogText", "onResponse:" + response);
                JSONObject jsonObject = new JSONObject(response);
                // A code of 0 means success; getInt throws JSONException when code is missing or
                // not numeric, which sends the flow to the JSON failure branch.
                int errcode = jsonObject.getInt("code");
                if (errcode == 0) {
                    // The new id is read from info.photoId and returned as arg1; a missing info
                    // object or photoId also throws JSONException.
                    int artId = jsonObject.getJSONObject("info").getInt("photoId");
                    StatService.onEvent(context, "success/act/publish", "发作品成功");
                    // Success bypasses sendResult: what is 1004, obj holds the draft id and arg1
                    // the server id, and arg2 is left unset.
                    Message msg = handler.obtainMessage();
                    msg.what = 1004;
                    msg.obj = draftId;
                    msg.arg1 = artId;
                    handler.sendMessage(msg);
                } else {
                    // Any non-zero code is reported as FAIL_OTHERSTEP with CODE_ERR. The raw
                    // response and title are logged, and the code is passed to
                    // AccessTokenManager.handleErrorCode.
                    sendResult(BlogImageUploader.FAIL_OTHERSTEP, BlogImageUploader.CODE_ERR);
                    StatService.onEvent(context, "err/act/publish", String.format("errcode=%d", errcode));
                    StatService.onEvent(context, "log/text/upload", response + "  title=" + title);
                    AccessTokenManager.getInstance().handleErrorCode(errcode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sendResult(BlogImageUploader.FAIL_JSONSERVERRESULT, BlogImageUploader.CODE_ERR);
                StatService.onEvent(context, "err/act/publish", "json");
                StatService.onEvent(context, "log/text/upload", response + "  title=" + title);
            } catch (NullPointerException e) {
                e.printStackTrace();
                sendResult(BlogImageUploader.FAIL_JSONSERVERRESULT, BlogImageUploader.CODE_ERR);
                StatService.onEvent(context, "err/act/publish", "NullPointerException=" + response);
            }
        }
    }

    /**
     * Builds every failure message: what 1005, the draft id in obj, the failure step in arg1 and
     * the error code in arg2; obtainMessage takes a Message from the pool.
     */
    private void sendResult(int sendType, int errCode) {
        Message msg = handler.obtainMessage();
        msg.what = 1005;
        msg.obj = draftId;
        msg.arg1 = sendType;
        msg.arg2 = errCode;
        handler.sendMessage(msg);
    }

    /**
     * Collects publish fields through chained setters; each setter returns the same builder, and
     * build() should come last because the task reads the values only once.
     */
    public static  class PublishBuilder {
        private Handler handler;
        private int userId;
        private String draftId;
        private String accessToken;
        private String title;
        private String content;
        private String categoryName;
        private String imgUrl;
        private String itemId;
        private String itemTitle;
        private String coverImgUrl;
        private String tags;
        private double xCoordinate;
        private double yCoordinate;
        private String locationName;
        private String locationType;
        private String locationAddr;
        private String cameraBrandCn;
        private String cameraBrandEn;
        private String cameraType;

        /**
         * Text fields start as empty strings and coordinates as 0, so optional fields left unset
         * are sent as empty values; draftId and accessToken stay null and userId 0 until they are
         * set.
         */
        public PublishBuilder(Handler handler) {
            this.handler = handler;

            title = "";
            content = "";
            categoryName = "";
            imgUrl = "";
            itemId = "";
            itemTitle = "";
            coverImgUrl = "";
            tags = "";
            xCoordinate = 0;
            yCoordinate = 0;
            locationName = "";
            locationType = "";
            locationAddr = "";
            cameraBrandCn = "";
            cameraBrandEn = "";
            cameraType = "";
        }

        public PublishBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public PublishBuilder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public PublishBuilder setDraftId(String draftId) {
            this.draftId = draftId;
            return this;
        }

        public PublishBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PublishBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public PublishBuilder setCategoryName(String categoryName) {
            this.categoryName = categoryName;
            return this;
        }

        public PublishBuilder setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        public PublishBuilder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public PublishBuilder setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
            return this;
        }

        public PublishBuilder setCoverImgUrl(String coverImgUrl) {
            this.coverImgUrl = coverImgUrl;
            return this;
        }

        public PublishBuilder setTags(String tags) {
            this.tags = tags;
            return this;
        }

        public PublishBuilder setXCoordinate(double xCoordinate) {
            this.xCoordinate = xCoordinate;
            return this;
        }

        public PublishBuilder setYCoordinate(double yCoordinate) {
            this.yCoordinate = yCoordinate;
            return this;
        }

        public PublishBuilder setLocationName(String locationName) {
            this.locationName = locationName;
            return this;
        }

        public PublishBuilder setLocationType(String locationType) {
            this.locationType = locationType;
            return this;
        }

        public PublishBuilder setLocationAddr(String locationAddr) {
            this.locationAddr = locationAddr;
            return this;
        }

        public PublishBuilder setCameraBrandCn(String cameraBrandCn) {
            this.cameraBrandCn = cameraBrandCn;
            return this;
        }

        public PublishBuilder setCameraBrandEn(String cameraBrandEn) {
            this.cameraBrandEn = cameraBrandEn;
            return this;
        }

        public PublishBuilder setCameraType(String cameraType) {
            this.cameraType = cameraType;
            return this;
        }

        /**
         * Uses MyApplication.getAppContext() instead of a context from the caller; the task uses
         * it only for the network check and the statistics events.
         */
        public BlogPublishTask build() {
            return new BlogPublishTask(MyApplication.getAppContext(), this);
        }
    }
}
