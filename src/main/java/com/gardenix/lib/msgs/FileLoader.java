/*
 * Downloads and prepares chat attachments (image thumbnails, local images and Speex voice clips)
 * on background executors, then reports results through listener interfaces. Thumbnail requests
 * pass from displayImage or displayMap into ThumbLoadTask, which downloads with retries, decodes
 * and scales the bitmap, and posts onLoadFinish to the main thread. Voice requests pass from
 * displaySound or loadSound into CurrentSoundLoadTask or DelayedSoundLoadTask, which download the
 * file, read its duration, record the remote-to-local mapping, update the message database and
 * notify the single registered LoadSoundFinishListener. Shared concurrent lists of in-flight
 * message ids and failed URLs let callers skip duplicate work. After shutdown() the executors are
 * never recreated, so later submits are rejected.
 */
package com.gardenix.lib.msgs;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gardenix.lib.audio.SpeexPlayer;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.common.mqttchat.MQTTChatMsgDb;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnFile;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.utils.dn.DnReq;
import com.gardenix.lib.xiake.Configure;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLoader {
    /**
     * Size of each instance's thumbnail pool; that pool also runs every CurrentSoundLoadTask, so
     * voice loads and thumbnails compete for the same two threads.
     */
    private static int threadCount = 2;

    private LoadSoundFinishListener soundFinishListener ;
    private DnImg imageDownloader;

    /**
     * The first mapping stored for a remote path wins, because putLocalPath never overwrites an
     * existing key.
     */
    private ConcurrentHashMap<String, String> localPaths = new ConcurrentHashMap<String, String>();// <remotePath,localPaths>
    /**
     * Filled by the sound tasks only when they start running, so duplicate checks against it see
     * started tasks, not queued ones.
     */
    private CopyOnWriteArrayList<String> loadingIds = new CopyOnWriteArrayList<String>();// 正在下载音频的ids
    /**
     * Ids with a remote thumbnail or a remote current-sound task queued or running; added at
     * submit time and removed inside the task's run.
     */
    private CopyOnWriteArrayList<String> onloadIds = new CopyOnWriteArrayList<String>();// 正在load
    /**
     * Thumbnail URLs that failed at least once; displayImage skips them unless a refresh is
     * forced, and a later successful download removes the URL.
     */
    private CopyOnWriteArrayList<String> retryUrls = new CopyOnWriteArrayList<String>();// 已经失败的下载任务
    /**
     * A prefix check, so both http and https URLs count as remote; anything else is treated as a
     * local file path.
     */
    private String httpPrefix = "http";
    /**
     * Every ImageLoadListener and OnDnImgListener callback is posted through this handler so it
     * runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService thumbExecutor = Executors.newFixedThreadPool(threadCount);
    /**
     * Single-thread pool for non-http work: local thumbnails, local images and non-http sounds run
     * one at a time in submit order.
     */
    private ExecutorService downloadExecutor = Executors.newFixedThreadPool(1);
    /**
     * Single-thread pool for remote delayed sound downloads, so they never run in parallel with
     * each other.
     */
    private ExecutorService soundExecutor = Executors.newFixedThreadPool(1);

    /**
     * Every callback here is delivered on the main thread via mainHandler.
     */
    public interface ImageLoadListener {
        public void onProgressFinish(MQTTChatMsg msg);
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap);
        public void onProgress(MQTTChatMsg msg, int progress, int total);
    }

    public FileLoader() {
    }

    @SuppressLint("SimpleDateFormat")
    private String newVoiceFilePath() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String path = Utils.getSdcardPath() + "/DoWhatLib/appdata/voice";
        File f = new File(path);
        if (!f.exists()) {
            // Creates any missing parent directories so the download has somewhere to write; the
            // result of mkdirs is ignored.
            f.mkdirs();
        }

        String filename = "" + format.format(new Date()) + "_" + (int) (Math.random() * 100000);
        filename = filename.replaceAll(" ", "_");
        filename = filename.replaceAll(":", "_");
        File file = new File(filename);
        return path + "/" + file.getName() + ".spx";
    }

    private String formatDuration(int duration) {
        String soundLength = "";
        if (duration >= 60) {
            int hour = (int) duration / 3600;
            int minute = (int)  (duration % 3600) / 60;
            int second =   (int) (duration % 60);
            String minuteStr = String.valueOf(minute) + ".";
            String secondStr = String.valueOf(second) + "\"";
            if (hour > 0) {
                soundLength = String.valueOf(hour) + "." + minuteStr + "." + secondStr + "\"";
            } else {
                soundLength = minuteStr + "." + secondStr + "\"";
            }
        } else {
            // Durations under a minute become the number of seconds followed by a double-quote
            // mark, so 45 gives 45".
            soundLength = String.valueOf(duration) + "\"";
        }
        return soundLength ;
    }

    /**
     * Runs synchronously on the calling executor thread. Sound messages download through DnReq
     * into a new voice path and yield null when dnFile reports failure; every other type lets
     * DnFile choose the path. msgType must be non-null.
     */
    private String downloadFile(MQTTChatMsg msg, String url, DnReq.OnDnListener listener){
        String localPath = null ;
        if (msg.msgType.equals("sound")){
            localPath = newVoiceFilePath();
            DnReq dnReq = new DnReq(url, localPath);
            dnReq.setDnListener(listener);
            if (!dnReq.dnFile()){
                localPath = null ;
            }
        }else{
            DnFile mDnFile = new DnFile();
            localPath = mDnFile.dnFileNoThread(url,listener);
        }
        return localPath ;
    }

    /**
     * Ignores null arguments and keeps an existing mapping, so the first successful download of a
     * URL stays cached.
     */
    private void putLocalPath(String remotePath, String localPath) {
        if (remotePath != null && localPath != null) {
            if (!localPaths.containsKey(remotePath)) {
                localPaths.put(remotePath, localPath);
            }
        }
    }

    /**
     * Falls back to ARGB_8888 because getConfig returns null for bitmaps whose format has no
     * public config. The imin=false path always scales, so it always returns a new bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int scaleSize) {
        Bitmap.Config c = origin.getConfig();
        if (c == null) {
            c = Bitmap.Config.ARGB_8888;
        }
        return scaleBitmap(origin, scaleSize, c, false);
    }

    /**
     * Clamps both sizes to at least 1 because Bitmap.createBitmap throws on zero or negative
     * dimensions, which the ratio math can produce for very thin images.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight, Bitmap.Config c) {
        if (newWidth < 1) {
            newWidth = 1;
        }

        if (newHeight < 1) {
            newHeight = 1;
        }

        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, c);
        Canvas canvas = new Canvas(result);
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, so the downscaled
        // image is smoothed even though drawBitmap receives a null paint.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        Rect rect = new Rect(0, 0, newWidth, newHeight);
        canvas.drawBitmap(origin, null, rect, null);
        return result;
    }

    /**
     * Makes scaleSize the longer side and keeps the aspect ratio: 800x400 with 260 gives ratio 2.0
     * and so 260x130, while 300x600 gives ratio 0.5 and so 130x260. With imin true, an image
     * smaller than scaleSize on both sides is returned as the same object, unscaled.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int scaleSize, Bitmap.Config c, boolean imin){
        int width = origin.getWidth();
        int height = origin.getHeight();
        if (!imin || width >= scaleSize || height >= scaleSize){
            int newWidth = scaleSize;
            int newHeight = scaleSize;
            float ratio = (float)width / (float)height;
            if(ratio < 1) {
                newWidth = (int)(scaleSize * ratio);
            } else {
                newHeight = (int)((float)scaleSize / ratio);
            }
            origin =  scaleBitmap(origin,newWidth,newHeight,c);
        }
        return origin;
    }


    /**
     * Same config fallback as the two-argument variant, but lets the caller keep small images
     * unscaled.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int scaleSize, boolean imin) {
        Bitmap.Config c = origin.getConfig();
        if (c == null) {
            c = Bitmap.Config.ARGB_8888;
        }
        return scaleBitmap(origin, scaleSize, c, imin);
    }

    /**
     * Thumbnails that already failed are skipped unless refesh is true. Local paths go to
     * downloadExecutor with no id dedup. Remote URLs go to thumbExecutor only if this message id
     * is not already queued. A null thumb does nothing.
     */
    public void displayImage(boolean refesh, MQTTChatMsg msg, ImageLoadListener listener) {
        if(!retryUrls.contains(msg.thumb) || refesh) {
            if(msg.thumb != null && msg.thumb.startsWith(httpPrefix) == false) {
                ImageRequest request = new ImageRequest(msg, listener);
                downloadExecutor.submit(new ThumbLoadTask(request));
            } else if(msg.thumb != null && onloadIds.contains(msg.id) == false) {
                onloadIds.add(msg.id);
                ImageRequest request = new ImageRequest(msg, listener);
                thumbExecutor.submit(new ThumbLoadTask(request));
            }
        }
    }

    /**
     * Uses the same routing as displayImage but ignores retryUrls and has no null guard, so
     * msg.thumb must be non-null.
     */
    public void displayMap(MQTTChatMsg msg, ImageLoadListener listener) {
        if(msg.thumb.startsWith(httpPrefix) == false) {
            ImageRequest request = new ImageRequest(msg, listener);
            downloadExecutor.submit(new ThumbLoadTask(request));
        } else if(onloadIds.contains(msg.id) == false) {
            onloadIds.add(msg.id);
            ImageRequest request = new ImageRequest(msg, listener);
            thumbExecutor.submit(new ThumbLoadTask(request));
        }
    }

    /**
     * A local path is always queued. A remote one is queued only when no current or delayed sound
     * task for this id is already pending or running.
     */
    public void displaySound(MQTTChatMsg msg, String path, boolean isLocal) {
        SoundSource soundSource = new SoundSource(path);
        if (isLocal) {
            thumbExecutor.submit(new CurrentSoundLoadTask(soundSource, msg));
        } else if (loadingIds.contains(msg.id) == false && onloadIds.contains(msg.id) == false) {
            onloadIds.add(msg.id);
            thumbExecutor.submit(new CurrentSoundLoadTask(soundSource, msg));
        }
    }

    /**
     * Returns the cached local path only while the file still exists on disk, so a deleted cache
     * file yields null and the caller can download again.
     */
    public String getLocalPath(String remotePath) {
        if (remotePath != null) {
            if (localPaths.containsKey(remotePath) == true) {
                File localFile = new File(localPaths.get(remotePath));
                if (localFile.exists() == true) {
                    return localPaths.get(remotePath);
                }
            }
        }
        return null;
    }

    public boolean isOnload(String msgId){
        return onloadIds.contains(msgId);
    }

    /**
     * Remote URLs go to a DnImg created on first use. Other strings are decoded as local files on
     * downloadExecutor. A null URL reports onFinish with nulls right away on the calling thread.
     */
    public void loadImage(String imgUrl, int minsidepx, DnImg.OnDnImgListener listener) {
        if (imgUrl != null) {
            if (imgUrl.startsWith(httpPrefix)){
                if (imageDownloader == null) {
                    imageDownloader = new DnImg();
                }
                imageDownloader.dnImg(imgUrl, minsidepx, listener);
            }else{
                downloadExecutor.submit(new LocalImageLoadTask(imgUrl,minsidepx,listener));
            }
        } else if (listener != null) {
            listener.onFinish(imgUrl, null, null);
        }
    }

    /**
     * Non-http sounds are always queued on downloadExecutor. Remote ones go to soundExecutor
     * unless a task for this id has already started.
     */
    public void loadSound(MQTTChatMsg msg, String path) {
        if (msg.sound != null && msg.sound.startsWith(httpPrefix) == false) {
            downloadExecutor.submit(new DelayedSoundLoadTask(msg));
        } else if (loadingIds.contains(msg.id) == false) {
            soundExecutor.submit(new DelayedSoundLoadTask(msg));
        }
    }

    public void reMoveHistory(Map<String, String> id) {
        if (loadingIds.contains(id)){
            loadingIds.remove(id);
        }
    }

    /**
     * Clears the slot only if this exact instance is the one registered, so removing a stale
     * listener does not drop a newer one.
     */
    public void removeOnLoadSoundFinishListener(LoadSoundFinishListener listener){
        if (soundFinishListener!=null && soundFinishListener == listener){
            soundFinishListener = null;
        }
    }

    /**
     * Only one listener is held; setting a new one replaces the previous.
     */
    public void setOnLoadSoundFinishListener(LoadSoundFinishListener listener){
        soundFinishListener = listener ;
    }

    /**
     * shutdownNow interrupts running tasks, and the retry sleep in downloadWithRetry reacts by
     * stopping. The executors are never recreated, so later display or load calls are rejected by
     * the executor.
     */
    public void shutdown() {
        if (thumbExecutor != null) {
            thumbExecutor.shutdownNow();
        }
        if (downloadExecutor != null) {
            downloadExecutor.shutdownNow();
        }
        if (soundExecutor != null) {
            soundExecutor.shutdownNow();
        }
        if (imageDownloader != null){
            imageDownloader.stopAll();
        }
    }

    private class SoundSource {
        public String path;
        public SoundSource(String path) {
            this.path = path;
        }
    }

    private class ImageRequest {
        public MQTTChatMsg msg;
        public ImageLoadListener listener;

        public ImageRequest(MQTTChatMsg msg, ImageLoadListener listener) {
            this.msg = msg;
            this.listener = listener;
        }
    }

    private class ThumbLoadTask implements Runnable {
        /**
         * Written on the worker thread and read by the posted runnable; it stays null when
         * decoding fails or nothing was downloaded.
         */
        Bitmap thumbBitmap = null;
        ImageRequest request;

        ThumbLoadTask(ImageRequest request) {
            this.request = request;
        }

        /**
         * Makes up to retrytime attempts with a 500 ms pause after each failure, so 3 failures
         * cost about 1.5 s and return null. Progress and finish callbacks are posted to the main
         * thread while each attempt runs.
         */
        private String downloadWithRetry(final ImageRequest request,String thumb, int retrytime) {
            String loadedPath = null;
            while (loadedPath == null && retrytime > 0) {
                loadedPath = downloadFile(request.msg, thumb, new DnReq.OnDnListener() {
                    @Override
                    public void onFinish(String url, String path) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.listener.onProgressFinish(request.msg);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final String url, final int progress, final int total) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.listener.onProgress(request.msg, progress, total);
                            }
                        });
                    }
                });
                if (loadedPath != null) {
                    File file = new File(loadedPath);
                    // A zero-length file counts as a failed download and is deleted, so it cannot
                    // later be taken as a valid cached file.
                    if (file.exists() && file.length() < 1) {
                        if (file.exists()) {
                            file.delete();
                        }
                        loadedPath = null;
                    }
                }

                if (loadedPath == null) {
                    if (retryUrls.contains(thumb) == false) {
                        retryUrls.add(thumb);
                    }

                    retrytime--;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the shutdownNow signal stays visible, and
                        // ends the retries early.
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    retryUrls.remove(thumb);

                    // The message points at the local file only when resType is empty or the
                    // literal string "null", so later displays read from disk instead of
                    // downloading again.
                    if(TextUtils.isEmpty(request.msg.resType) || "null".equals(request.msg.resType)) {
                        request.msg.thumb = loadedPath;
                    }
                    break;
                }
            }
            return loadedPath;
        }

        @Override
        public void run() {
            // Three cases: an existing local file is used as is; an http thumb gets 3 attempts (4
            // for a .gif); a missing local path falls back to downloading msg.thumbUrl with 2
            // attempts.
            File file = new File(request.msg.thumb);
            String loadedPath = null;
            if (file.exists() == true) {
                loadedPath = request.msg.thumb;
            } else if (request.msg.thumb.startsWith(httpPrefix) == true) {
                int retrytime = 3;
                if(request.msg.thumb.endsWith(".gif")){
                    retrytime = 4;
                }
                loadedPath = downloadWithRetry(request,request.msg.thumb, retrytime);

            }else if (!file.exists()){
                int retrytime = 2;
                loadedPath = downloadWithRetry(request,request.msg.thumbUrl, retrytime);
            }
            // Clearing the id before decoding lets a new request for this message be queued once
            // the download phase ends.
            onloadIds.remove(request.msg.id);
            if (loadedPath != null) {
                Bitmap bbitmap  = BitmapFactory.decodeFile(loadedPath, null);
                if(bbitmap != null ){
                    // The longer side is scaled to the pixel size that Utils.getRealPixel2 returns
                    // for 260. scaleBitmap with imin false always returns a new bitmap, so
                    // recycling the source below is correct.
                    int winwidth = Utils.getRealPixel2(260);
                    thumbBitmap = FileLoader.scaleBitmap(bbitmap, winwidth);
                    bbitmap.recycle();
                    bbitmap = null;
                }
            }

            // onLoadFinish is always posted, with a null bitmap on any failure, so listeners must
            // handle null.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onLoadFinish(request.msg, thumbBitmap);
                }
            });
        }
    }

    /**
     * Decodes a local image off the main thread and scales its longer side to size. A missing file
     * or a decode failure still reports onFinish, with a null bitmap.
     */
    private class LocalImageLoadTask implements Runnable {
        Bitmap bitmap;
        String path;
        int size;
        DnImg.OnDnImgListener listener;
        public LocalImageLoadTask(String path, int size, DnImg.OnDnImgListener listener) {
            this.path = path;
            this.size = size;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (new File(path).exists()) {
                Bitmap bbitmap = BitmapFactory.decodeFile(path, null);
                if(bbitmap != null ){
                    bitmap = scaleBitmap(bbitmap, size);
                    bbitmap.recycle();
                    bbitmap = null ;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFinish(path,path,bitmap);
                        }
                    }
                });
            } else if(listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(path,path,null);
                    }
                });
            }
        }
    }

    // 下载音频，不马上播
    private class DelayedSoundLoadTask implements Runnable {
        /**
         * Unlike CurrentSoundLoadTask, this task never touches onloadIds and passes no progress
         * listener.
         */
        private MQTTChatMsg msg;
        DelayedSoundLoadTask(MQTTChatMsg msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            loadingIds.add(msg.id);
            String downloadedPath = downloadFile(msg, msg.sound, null);
            String loadedPath = null;
            if (downloadedPath != null) {
                File file = new File(downloadedPath);
                if (file.exists() && file.length() >= 1) {
                    loadedPath = downloadedPath;
                } else if (file.exists()) {
                    file.delete();
                }
            }

            if (loadedPath != null) {
                SpeexPlayer mSpeexPlayer = new SpeexPlayer();
                mSpeexPlayer.setSpxFile(loadedPath);
                // The duration in milliseconds is truncated to seconds with a floor of 1: 2500 ms
                // gives 2, and 800 ms gives 0 and so becomes 1.
                int duration = (int) (mSpeexPlayer.getDuration() / 1000);
                if(duration <= 0){
                    duration = 1;
                }
                msg.soundLength = duration;

                // Mapped under the remote URL before msg.sound is replaced below, so getLocalPath
                // can later resolve that URL.
                putLocalPath(msg.sound, loadedPath);
            }

            if (loadingIds.contains(msg.id)){
                loadingIds.remove(msg.id);
            }
            if (loadedPath != null) {
                msg.sound = loadedPath;
                // The database directory comes from the message destination and the logged-in uid;
                // the update persists the new local sound path and soundLength.
                String dbPath = Utils.getDbDir(msg.msgDst, Configure.getLoginUid());
                MQTTChatMsgDb.getInstance().update(new MQTTChatMsg[]{msg} ,dbPath);
            }
            // Copying the field first means a listener removed concurrently cannot cause a null
            // dereference between the check and the call.
            LoadSoundFinishListener finishListener = soundFinishListener;
            if (finishListener !=null){
                finishListener.onDelayLoadSoundFinish(msg, loadedPath==null?false:true);
            }
        }
    }

    private class CurrentSoundLoadTask implements Runnable {
        SoundSource source;
        MQTTChatMsg msg;

        public CurrentSoundLoadTask(SoundSource soundSource, MQTTChatMsg msg) {
            source = soundSource;
            this.msg = msg;
        }

        @Override
        public void run() {
            loadingIds.add(msg.id);
            String loadedPath = downloadFile(msg, source.path, null);
            if (loadedPath != null) {
                File file = new File(loadedPath);
                if (file.exists() && file.length() < 1) {
                    if (file.exists()) {
                        file.delete();
                    }
                    loadedPath = null;
                }
            }
            if (loadedPath != null) {
                SpeexPlayer mSpeexPlayer = new SpeexPlayer();
                mSpeexPlayer.setSpxFile(loadedPath);
                // Truncates milliseconds to whole seconds with a floor of 1; only the 59-second
                // case below is rounded instead of truncated.
                long duration = mSpeexPlayer.getDuration();
                duration = duration / 1000;
                if(duration <= 0){
                    duration = 1;
                }

                // 59秒时余数超过400毫秒则进一秒
                if (duration == 59){
                    // For example 59450 ms has remainder 450 and becomes 60 seconds, while 59300
                    // ms stays at 59.
                    long ds = mSpeexPlayer.getDuration()%1000;
                    if (ds>400){
                        duration ++ ;
                    }
                }
                msg.soundLength = (int) duration;
                // Keyed by the path given to displaySound, which is the remote URL for remote
                // sounds.
                putLocalPath(source.path, loadedPath);
            }
            // Both lists are cleared so later displaySound or loadSound calls for this id are no
            // longer blocked.
            onloadIds.remove(msg.id);
            if (loadingIds.contains(msg.id)){
                loadingIds.remove(msg.id);
            }
            if (loadedPath != null) {
                msg.sound = loadedPath;
                String dbPath = Utils.getDbDir(msg.msgDst, Configure.getLoginUid());
                MQTTChatMsgDb.getInstance().update(new MQTTChatMsg[]{msg} ,dbPath);
            }
            LoadSoundFinishListener finishListener = soundFinishListener;
            if (finishListener !=null){
                finishListener.onCurrentLoadSoundFinish(msg, loadedPath==null?false:true);
            }
        }

    }

    /**
     * Both callbacks are invoked directly on the executor thread, not the main thread, so
     * implementations must switch threads before touching UI.
     */
    public interface LoadSoundFinishListener {
        public void onCurrentLoadSoundFinish(MQTTChatMsg msg, boolean success);
        public void onDelayLoadSoundFinish(MQTTChatMsg msg, boolean success);
    }
}
