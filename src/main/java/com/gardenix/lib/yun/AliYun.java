/*
 * Uploads local files to Alibaba Cloud OSS using temporary credentials fetched through
 * UploadTokenHelper, which also supplies the bucket, object names and public URLs. uploadFile
 * blocks on one file, while asyncUploadFile hands a batch to a single-thread executor whose
 * UploadTask calls uploadFiles to start one asynchronous put per file and report combined
 * progress. Both paths first store the fetched token in federationToken and then get the shared
 * client from createClient, whose credential provider reads that field, so the token must be set
 * before each upload starts.
 */
package com.gardenix.lib.yun;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.gardenix.lib.resource.upload.ResOperateActionListener;
import com.gardenix.lib.utils.PLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AliYun implements ResOperateActionListener{

    public static class PartUploadInfo {
        public String endpoint, bucketName, fileBaseName, keyId, keySecret, securityToken, expireIn, uploadId, url, md5, imgEndpoint;
        public boolean uploadFinish;
    }

    /**
     * Created once by createClient and reused by every later upload; the endpoint passed on later
     * calls is not applied to a client that already exists.
     */
    private OSSClient ossClient;
    /**
     * Replaced at the start of every upload; the client's credential provider returns whatever
     * this holds when the SDK asks, so the most recently fetched token serves all requests.
     */
    private OSSFederationToken federationToken;
    private static AliYun instance = null;
    private ExecutorService executor = null;
    /**
     * Set by onPause and onDelete and read through isStopped; nothing in this class clears them.
     */
    private volatile boolean paused, deleted;
    private static long chunkSize = 128 * 1024; // 128K
    private Context context;

    public interface OnUploadListener {
        void onProgress(final String filePath, long currentSize, long totalSize);
        void onComplete(final String filePath, String url, boolean success);
    }
    /**
     * onProgress receives a whole-batch percentage from 0 to 100, onComplete fires per file, and
     * onAllComplete fires once after every file has finished, with null entries in the URL array
     * for failed files, or a null array when the upload info could not be fetched.
     */
    public interface OnMultiUploadListener {
        void onProgress(int progress);
        void onComplete(final String filePath, String url, boolean success);
        void onAllComplete(final String[] filePath, String[] url, boolean success);
    }

    /**
     * run fetches the upload info and starts the asynchronous puts, then returns once they are
     * queued, not when they finish.
     */
    private class UploadTask implements Runnable {
        private String[] filePaths;
        private OnMultiUploadListener listener;
        private boolean cancelled = false;
        private com.alibaba.sdk.android.oss.internal.OSSAsyncTask<?>[] tasks;
        public UploadTask(String[] filePaths, OnMultiUploadListener listener) {
            this.filePaths = filePaths;
            this.listener = listener;
        }
        /**
         * May arrive before run has stored the tasks; the cancelled flag lets run cancel the puts
         * it starts after this call.
         */
        public void cancel() {
            cancelled = true;
            if(tasks != null)
                for(com.alibaba.sdk.android.oss.internal.OSSAsyncTask<?> task : tasks) {
                    task.cancel();
                }
        }
        public void run() {
            tasks = uploadFiles(filePaths, listener);
            if(tasks != null && cancelled) {
                for(com.alibaba.sdk.android.oss.internal.OSSAsyncTask<?> task : tasks) {
                    task.cancel();
                }
            }
        }
    }

    /**
     * Returns the text from the last dot onward, dot included: "a/photo.jpg" gives ".jpg", "photo"
     * gives "" and null gives null.
     */
    private String getFileSuffix(String file) {
        String suffix = null;
        if(file != null) {
            int dotLocation = file.lastIndexOf('.');
            if(dotLocation != -1)
                suffix = file.substring(dotLocation);
            else
                suffix = "";
        }
        return suffix;
    }

    /**
     * Returns the task handles, or null either for a null path array (no callback) or when the
     * fetched info lacks names or an endpoint (after onAllComplete reports failure).
     */
    private com.alibaba.sdk.android.oss.internal.OSSAsyncTask<?>[] uploadFiles(String[] filePaths, final OnMultiUploadListener listener) {
        if(filePaths == null) return null;
        // Object name i and URL i pair with filePaths[i], so the server is asked for exactly as
        // many names as there are files.
        UploadTokenHelper.UploadInfo ret = fetchUploadInfo(filePaths.length);
        if(ret == null || ret.access == null || ret.access.file_base_name_url_arr == null || ret.access.endpoint == null) {
            if(listener != null) {
                listener.onAllComplete(filePaths, null, false);
            }
            return null;
        }

        federationToken = new OSSFederationToken(ret.access.access_key_id, ret.access.access_key_secret, ret.access.security_token, ret.access.expire_in);
        // Single-element array so the callbacks can increment it. onAllComplete fires when count
        // reaches size, and its flag is false if any file failed.
        final int[] count = new int[] {0};
        final boolean[] failed = new boolean[] {false};
        final int size = filePaths.length;
        final com.alibaba.sdk.android.oss.internal.OSSAsyncTask<?>[]sTasks = new com.alibaba.sdk.android.oss.internal.OSSAsyncTask<?>[filePaths.length];
        OSSClient ossClient = createClient(ret.access.endpoint);

        final float[] progresses = new float[filePaths.length];
        // each file contributes an equal share of the overall 100
        final float ratio = 100.0f / filePaths.length;
        final String[] urls = new String[filePaths.length];
        for(int i = 0; i < filePaths.length; ++i) {
            final String filePath = filePaths[i];
            final String suffix = getFileSuffix(filePath);
            final String url = ret.access.file_base_name_url_arr[i] + suffix;
            urls[i] = url;
            // The object key and the public URL get the same suffix, so the URL points at the
            // stored object.
            PutObjectRequest postReq = new PutObjectRequest(ret.access.bucket_name, ret.access.file_base_name_arr[i] + suffix, filePath);
            final int index = i;
            postReq.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize,
                                       long totalSize) {
                    if(listener != null) {
                        // With 4 files ratio is 25; if file 2 reports 512 of 1024 bytes and the
                        // others 0, the sum is 12.5 and onProgress receives 12.
                        progresses[index] = currentSize * ratio / totalSize;
                        float total = 0.0f;
                        for(float p : progresses)
                            total += p;
                        listener.onProgress((int)total);
                    }

                }
            });
            sTasks[i] = ossClient.asyncPutObject(postReq, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                @Override
                public void onFailure(PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                    // A failed file leaves a null in urls and marks the whole batch failed, even
                    // if the last callback to arrive is a success.
                    failed[0] = true;
                    urls[index] = null;
                    if(listener != null) {
                        listener.onComplete(request.getUploadFilePath(), null, false);
                    }
                    // count is shared by both callbacks; whichever one brings it to size sends
                    // onAllComplete.
                    if(++count[0] >= size && listener != null) {
                        listener.onAllComplete(filePaths, urls, false);
                    }
                }

                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    if(listener != null) {
                        listener.onComplete(request.getUploadFilePath(), url, true);
                    }
                    if(++count[0] >= size && listener != null) {
                        listener.onAllComplete(filePaths, urls, !failed[0]);
                    }
                }
            });

        }
        return sTasks;

    }

    public AliYun(Context context){
        this.context = context;
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static AliYun getInstance(){
        return instance;
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static AliYun getInstance(Context context){
        if (instance == null){
            instance = new AliYun(context);
        }
        return instance;
    }

    private OSSClient createClient(String endPoint){
        if (ossClient == null){
            // Timeouts are in milliseconds, so both are two minutes, and the client allows one
            // concurrent request.
            com.alibaba.sdk.android.oss.ClientConfiguration conf = new com.alibaba.sdk.android.oss.ClientConfiguration();
            conf.setConnectionTimeout(120 * 1000); // 连接超时
            conf.setSocketTimeout(120 * 1000); // socket超时
            conf.setMaxConcurrentRequest(1); // 最大并发请求数
            // The provider is asked for credentials by the SDK, so it returns the field's current
            // value instead of a token fixed at creation.
            ossClient = new OSSClient(context.getApplicationContext(), endPoint, new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    return federationToken;

                }
            },conf);
        }
        return ossClient;
    }

    private UploadTokenHelper.UploadInfo fetchUploadInfo(int count) {
        return UploadTokenHelper.getUploadInfo(context, count);
    }

    /**
     * True once onPause or onDelete has run.
     */
    private synchronized boolean isStopped() {
        return paused || deleted;
    }

    @Override
    public void onDelete() {

        deleted = true;
        PLog.out("************* onDelet");
    }

    @Override
    public void onPause() {
        paused = true;
        PLog.out("************* onPause");
    }

    public String uploadFile(String filePath, OnUploadListener listener) {
        return uploadFile(filePath, getFileSuffix(filePath), listener);
    }

    /**
     * Uploads on the calling thread and blocks until the put returns; the URL is non-null only
     * when OSS answers status 200, and onComplete reports the same outcome. A null filePath
     * returns null without any callback.
     */
    public String uploadFile(String filePath, String fileSuffix, final OnUploadListener listener) {
        String url = null;
        if(filePath != null) {
            // A null suffix is treated as none, so the key is the bare base name.
            if(fileSuffix == null)
                fileSuffix = "";
            UploadTokenHelper.UploadInfo ret = fetchUploadInfo(1);
            if(ret == null || ret.access == null || ret.access.file_base_name_url_arr == null || ret.access.endpoint == null) {
                if(listener != null) {
                    listener.onComplete(filePath, null, false);
                }
                return null;
            }

            federationToken = new OSSFederationToken(ret.access.access_key_id, ret.access.access_key_secret, ret.access.security_token, ret.access.expire_in);
            OSSClient ossClient = createClient(ret.access.endpoint);

            final String fileUrl = ret.access.file_base_name_url_arr[0] + fileSuffix;
            PutObjectRequest putReq = new PutObjectRequest(ret.access.bucket_name, ret.access.file_base_name_arr[0] + fileSuffix, filePath);
            putReq.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize,
                                       long totalSize) {
                    if(listener != null) {
                        listener.onProgress(request.getUploadFilePath(), currentSize, totalSize);
                    }
                }
            });
            try {
                PutObjectResult r = ossClient.putObject(putReq);
                if (r != null && r.getStatusCode() == 200) {
                    url = fileUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(listener != null) {
                listener.onComplete(filePath, url, url != null ? true : false);
            }

        }
        return url;
    }

    /**
     * Reuses one single-thread executor, creating a new one when none exists or cancelAll has shut
     * it down, so batches start in submission order.
     */
    public void asyncUploadFile(String[] filePath, OnMultiUploadListener listener) {
        if(executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        executor.submit(new UploadTask(filePath, listener));
    }

    /**
     * Stops the executor so no queued batch starts; shutdownNow returns the runnables that never
     * ran, and any of those that are UploadTask instances get cancelled.
     */
    public void cancelAll() {
        if(executor == null)
            return;
        executor.shutdown();
        List<Runnable> pendingTasks = executor.shutdownNow();
        if(pendingTasks != null)
            for(Runnable task : pendingTasks) {
                if(task instanceof UploadTask) {
                    UploadTask uTask = (UploadTask)task;
                    uTask.cancel();
                }
            }
    }
}
