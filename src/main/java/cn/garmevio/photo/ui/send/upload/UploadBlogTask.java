/*
 * Runs the whole upload of one draft on its own thread. It loads the draft's image records,
 * uploads each image that still lacks a server URL and id, and publishes the draft through
 * BlogPublishTask once every started image has reported success. Progress and results travel as
 * Handler messages to a looper the task prepares on its own thread. run() blocks in Looper.loop()
 * until finishUpload or failUpload quits that looper. Draft and image states are saved through
 * UploadDao as they change, and each step is reported to the optional UploadProgressListener.
 */
package cn.garmevio.photo.ui.send.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.send.history.BlogRecord;
import cn.garmevio.photo.ui.send.history.ImageRecord;
import cn.garmevio.photo.ui.send.history.UploadDao;
import cn.garmevio.photo.ui.send.upload2.UploadProgressListener;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.FileUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadBlogTask implements Runnable {

    private Context context;
    private Handler handler;
    private UploadProgressListener callback;
    private BlogRecord draft;
    private String draftId;
    private List<ImageRecord> imageItems;
    private Looper looper;
    /**
     * Size of imageItems, used by publishBlog's loop and by the progress totals; it stays 0 if
     * UploadDao returns null.
     */
    private int imageCount;
    /**
     * Holds the last detailed error from a failed image or a failed publish and is passed to
     * onFail as its third argument; it stays EXCEPTION_ERR when no failure message has arrived.
     */
    private int errorCode = BlogImageUploader.EXCEPTION_ERR;
    private final int sourceType = 2;
    /**
     * Number of images handed to imageExecutor in this run; isAllImagesFinished compares the size
     * of the result map against it.
     */
    private int startedCount;
    /**
     * Counts the images uploaded before this run plus those finished during it, as reported to
     * onProcess.
     */
    private int completedCount;
    private String processingImageId;
    /**
     * Each executor has a single thread, so images upload one after another in list order while
     * the publish request runs on its own thread; both are shut down when run() ends.
     */
    private ExecutorService imageExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService publishExecutor = Executors.newSingleThreadExecutor();
    /**
     * Maps each started image's local path to true on success or false on failure; its size shows
     * how many started images have reported.
     */
    private Map<String, Boolean> imageStatusMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    public UploadBlogTask(Context context, BlogRecord draft) {

        // The message logic is defined on a main-looper Handler, but run() wraps it so that this
        // handleMessage actually executes on the task's own looper thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1000:
                        markImageUploading((String) msg.obj);
                        break;
                    // A success leads to publishing only when the last started image has reported
                    // and none failed; if an earlier image failed, this final success ends the
                    // draft with -1 instead.
                    case BlogImageUploader.FINISH_UPLOAD:
                        BlogImageUploader.UploadResult result = (BlogImageUploader.UploadResult) msg.obj;
                        onImageUploaded(result.getImagePath(), result);
                        imageStatusMap.put(result.getImagePath(), true);
                        if (isAllImagesFinished()) {
                            if (!hasUnfinishedImage()) {
                                int uid = draft.getUserId();
                                String token = TokenStore.getInstance().getAccessToken();
                                publishBlog(uid, token);
                            } else {
                                failUpload(draftId, -1);
                            }
                        }
                        break;
                    // A failure is recorded as false, and the draft ends with -1 once all started
                    // images have reported. For example, with 3 started, a failure of the first
                    // waits until the other two report, then fails.
                    case BlogImageUploader.FAIL_UPLOAD:
                        onImageFailed((String) msg.obj, msg.arg1, msg.arg2);
                        imageStatusMap.put((String) msg.obj, false);
                        if (isAllImagesFinished() && hasUnfinishedImage()) {
                            failUpload(draftId, -1);
                        }
                        break;
                    // Publish succeeded: obj is the draft id and arg1 the server id, which is
                    // stored on the draft before finishUpload quits the looper.
                    case 1004:
                        handleDraftPending((String) msg.obj, msg.arg1);
                        finishUpload((String) msg.obj, msg.arg1);
                        break;
                    // Publish failed: arg2 becomes errorCode and the draft ends with stage code
                    // -2.
                    case 1005:
                        handleDraftFailure((String) msg.obj, msg.arg1, msg.arg2);
                        failUpload(draftId, -2);
                        break;
                    // Per-image progress carries its data in the message Bundle, not in obj.
                    case 5:
                        updateImageProgress(msg);
                        break;
                    case 1003:
                        ignoreMessage((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };

        this.context = context;
        this.draft = draft;
        // The draft's cid is the key for UploadDao calls and is returned by BlogPublishTask in its
        // result messages.
        this.draftId = draft.getCid();
    }

    /**
     * Must be set before the thread starts, because completeUpload reads it at the very start of
     * run().
     */
    public void setCallback(UploadProgressListener callback) {
        this.callback = callback;
    }

    private void loadImageItems(String draftId) {
        // When the DAO returns null, imageCount stays 0 and run() fails the draft with -3.
        imageItems = UploadDao.getImages(draftId);
        if (imageItems != null) {
            imageCount = imageItems.size();
        }
    }

    @Override
    public void run() {
        loadImageItems(draftId);
        // Marks the draft as running (state 2) and saves it before the image check, so even a
        // draft without images passes through state 2 before it fails.
        completeUpload(draftId);
        if (imageItems == null || imageItems.size() == 0) {
            // With no images the draft fails with -3 before any looper exists, so failUpload skips
            // the quit and run() goes straight to shutting down the executors.
            failUpload(draftId, -3);
        } else {
            // The looper must exist before any uploader or publish task receives a handler, so
            // that their messages reach this thread's queue.
            Looper.prepare();
            looper = Looper.myLooper();
            final Handler dispatcher = handler;
            // handler is replaced before uploadImages and publishBlog read it, so every builder
            // gets this looper-bound wrapper, which forwards each message to the original
            // handler's logic.
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    dispatcher.handleMessage(msg);
                }
            };
            // Results and counts start from zero for this run.
            imageStatusMap.clear();
            completedCount = 0;
            int uid = draft.getUserId();
            String token = TokenStore.getInstance().getAccessToken();
            startedCount = uploadImages(uid, token);
            // When every image was already uploaded, no result message will arrive, so publishing
            // starts here. For example, 3 images that all have a URL and id give startedCount 0.
            if (startedCount == 0) {
                publishBlog(uid, token);
            }
            // Blocks until finishUpload or failUpload calls looper.quit(); only after that are the
            // executors shut down.
            Looper.loop();
        }
        imageExecutor.shutdown();
        publishExecutor.shutdown();
    }

    private int uploadImages(int userId, String token) {
        EventLogger.logInfo("UploadBlogTask", "uploadBlogImage START");
        int count = 0;
        for (ImageRecord item: imageItems) {
            // Images that already have a URL and a positive id are skipped, counted as done, and
            // forced to state 2. For example, 4 images with 1 already uploaded give completedCount
            // 1 and a return value of 3.
            if (!isImageUploaded(item)) {
                String processImgId = FileUtils.getFileNameWithoutExtension(item.getLocalPath());
                // The process id is the file name without its extension, or the current time in
                // milliseconds when that name is empty.
                if (TextUtils.isEmpty(processImgId)) {
                    processImgId = String.valueOf(System.currentTimeMillis());
                }
                BlogImageUploader.UploadBuilder builder = new BlogImageUploader.UploadBuilder(handler)
                        .setUserId(userId) // 用户id
                        .setAccessToken(token) // accessToken
                        .setImagePath(item.getLocalPath())
                        .setProcessId(processImgId)
                        .setExtraInfo(draftId);
                BlogImageUploader uploader = builder.build();
                //上传图片
                imageExecutor.execute(uploader);
                count++;
            } else {
                if (item.getState() != 2) {
                    item.setState(2);
                    UploadDao.updateImageState(draftId, item.getLocalPath(), item);
                }
                completedCount++;
            }
        }
        return count;
    }

    /**
     * Runs on the task's looper thread, either from run() or from the last image result. It first
     * reports progress 0 through setStatus.
     */
    private void publishBlog(int userId, String token) {
        setStatus(0);
        StringBuilder imageUrlPathsSB = new StringBuilder();
        StringBuilder imageIdPathsSB = new StringBuilder();
        StringBuilder imageTitlePathsSB = new StringBuilder();
        for (int i = 0; i < imageCount; i++) {
            String itemUrl = imageItems.get(i).getItemUrl();
            int itemId = imageItems.get(i).getItemId();
            String itemTitle = imageItems.get(i).getTitle();
            // The three lists are joined with the separator |*|#| in the same order, so position i
            // in each belongs to the same image; for example, URLs a and b become a|*|#|b.
            if (i != imageCount - 1) {
                imageUrlPathsSB.append(itemUrl).append("|*|#|");
                imageIdPathsSB.append(String.format("%d", itemId)).append("|*|#|");
                imageTitlePathsSB.append(itemTitle).append("|*|#|");
            } else {
                imageUrlPathsSB.append(itemUrl);
                imageIdPathsSB.append(String.format("%d", itemId));
                imageTitlePathsSB.append(itemTitle);
            }
        }
        String imgUrl = imageUrlPathsSB.toString();
        String itemId = imageIdPathsSB.toString();
        String itemTitle = imageTitlePathsSB.toString();
        String coverImgUrl = draft.getCoverImgUrl();
        // When the draft has no cover URL, the first image's URL becomes the cover.
        if (TextUtils.isEmpty(coverImgUrl) && imageItems.size() > 0 ) {
            coverImgUrl = imageItems.get(0).getItemUrl();
        }

        BlogPublishTask.PublishBuilder builder = new BlogPublishTask.PublishBuilder(handler)
                .setUserId(userId)//用户id
                .setAccessToken(token)//accessToken
                .setDraftId(draftId)
                .setTitle(draft.getTitle())
                .setContent(draft.getContent())
                .setImgUrl(imgUrl)
                .setItemId(itemId)
                .setItemTitle(itemTitle)
                .setCoverImgUrl(coverImgUrl)
                .setTags(draft.getTags())
                .setCategoryName(draft.getCategoryName())
                .setXCoordinate(draft.getXCoordinate())
                .setYCoordinate(draft.getYCoordinate())
                .setLocationType(draft.getLocationType())
                .setLocationName(draft.getLocationName())
                .setLocationAddr(draft.getLocationAddr())
                .setCameraType(draft.getCameraType())
                .setCameraBrandCn(draft.getCameraBrandCn())
                .setCameraBrandEn(draft.getCameraBrandEn());

        BlogPublishTask runnable = builder.build();
        // The publish result comes back to this looper as what 1004 or 1005.
        publishExecutor.execute(runnable);
    }

    /**
     * An image counts as uploaded only when it has both a non-empty URL and an id above 0.
     */
    private boolean isImageUploaded(ImageRecord item) {
        if (!TextUtils.isEmpty(item.getItemUrl()) &&
                item.getItemId() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used only to report the initial count to onStart.
     */
    private int countUploadedImages() {
        int count = 0;
        for (ImageRecord item: imageItems) {
            if (isImageUploaded(item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 所有已开始上传的图片都已返回结果
     */
    private boolean isAllImagesFinished() {
        // Returns false whenever no image was started, so the case where every image was skipped
        // relies on run() publishing directly.
        return startedCount > 0 && imageStatusMap.size() == startedCount;
    }

    private boolean hasUnfinishedImage() {
        for (Boolean value : imageStatusMap.values()) {
            if (!value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets state 2, saves the draft, and reports to the callback how many of imageCount images are
     * already uploaded.
     */
    private void completeUpload(String draftId) {
        draft.setState(2);
        UploadDao.saveBlog(draft);
        if (callback != null) {
            int finished = countUploadedImages();
            callback.onStart(draftId, finished, imageCount);
        }
    }

    /**
     * Reports progress 1, passes the server id to the callback, and quits the looper so that run()
     * can return.
     */
    private void finishUpload(String draftId, int photoId) {
        setStatus(1);
        if (callback != null) {
            callback.onFinish(draftId, photoId);
        }
        if (looper != null) {
            looper.quit();
        }
    }

    /**
     * Saves state 3. errCode names the failed stage (-1 images, -2 publish, -3 no images), and
     * errorCode carries the last detailed code. The quit is skipped when looper is still null.
     */
    private void failUpload(String draftId, int errCode) {
        draft.setState(3);
        UploadDao.saveBlog(draft);
        EventLogger.logWarning("UploadBlogTask", String.format("uploadBlog fail %d", errCode));
        if (callback != null) {
            callback.onFail(draftId, errCode, errorCode);
        }
        if (looper != null) {
            looper.quit();
        }
    }

    /**
     * Sets the first record whose local path matches to state 1 and saves it.
     */
    private void markImageUploading(String imagePath) {
        EventLogger.logWarning("UploadBlogTask", "handleStartUploadImage " + imagePath);
        for (ImageRecord item: imageItems) {
            if (imagePath.equals(item.getLocalPath())) {
                item.setState(1);
                UploadDao.updateImageState(draftId, item.getLocalPath(), item);
                break;
            }
        }
    }

    /**
     * Stores the server id and URL on the matching record with state 2. If that record is the
     * cover, the draft's cover URL is updated too, so publishBlog uses it.
     */
    private void onImageUploaded(String imagePath, BlogImageUploader.UploadResult result) {
        EventLogger.logWarning("UploadBlogTask", "handleFinishUploadImage " + imagePath);
        EventLogger.logWarning("UploadBlogTask", "image_item_url:" + result.getImageUrl());
        EventLogger.logWarning("UploadBlogTask", "image_item_id:" + result.getItemId());
        for (ImageRecord item : imageItems) {
            if (imagePath.equals(item.getLocalPath())) {
                item.setItemId(result.getItemId());// 上传后生成的ID
                item.setItemUrl(result.getImageUrl());// 上传后生成的Url
                item.setState(2);
                UploadDao.saveImage(draftId, item);
                if (item.isCover()) {
                    draft.setCoverImgUrl(result.getImageUrl());
                    UploadDao.saveBlog(draft);
                }
                break;
            }
        }
        clearProcessingImage(imagePath);
        completedCount++;
        if (callback != null) {
            callback.onProcess(draftId, completedCount, imageCount);
        }
    }

    /**
     * Overwrites errorCode with this image's code and sets every record with that path to state 3,
     * since the loop does not stop at the first match.
     */
    private void onImageFailed(String imagePath, int sendType, int errCode) {
        EventLogger.logWarning("UploadBlogTask", "handleFailUploadImage " + imagePath + " errCode:" + sendType);
        errorCode = errCode;
        for (ImageRecord item: imageItems) {
            if (imagePath.equals(item.getLocalPath())) {
                item.setState(3);
                UploadDao.updateImageState(draftId, item.getLocalPath(), item);
            }
        }
    }

    /**
     * Only one image's progress is forwarded at a time: the first id seen becomes
     * processingImageId, and messages for other ids are dropped until it is cleared.
     */
    private void updateImageProgress(Message msg) {
        if (callback != null) {
            String imagePath = msg.getData().getString("hold_process_img_id");
            float process = msg.getData().getFloat("upload_process");
            if (TextUtils.isEmpty(processingImageId)) {
                processingImageId = imagePath;
                callback.onImageProgress(process);
            } else if (processingImageId.equals(imagePath)) {
                callback.onImageProgress(process);
            }
        }
    }

    /**
     * Resets the tracked id and reports 1 only when a callback exists and the finished image path
     * equals the tracked id.
     */
    private void clearProcessingImage(String imagePath) {
        if (!TextUtils.isEmpty(processingImageId) && processingImageId.equals(imagePath)) {
            if (callback != null) {
                processingImageId = "";
                callback.onImageProgress(1f);
            }
        }
    }

    /**
     * Sends the status as a progress value: 0 before publishing and 1 when done.
     */
    private void setStatus(int status) {
        if (callback != null) {
            callback.onImageProgress(status);
        }
    }

    /**
     * Ignores results for another draft and ids of 0 or below; otherwise it stores the id and
     * saves the draft with state 4.
     */
    private void handleDraftPending(String cid, int artId) {
        if (cid.equals(draft.getCid())) {
            if (artId > 0) {
                draft.setArtId(artId);
                draft.setState(4);
                UploadDao.saveBlog(draft);
            }
        }
    }

    /**
     * errorCode is updated even when the cid does not match this draft; the state is changed only
     * for a matching cid.
     */
    private void handleDraftFailure(String cid, int sendType, int errCode) {
        errorCode = errCode;
        if (cid.equals(draft.getCid())) {
            draft.setState(3);
            UploadDao.saveBlog(draft);
        }
    }

    private void ignoreMessage(String str) {

    }
}
