/*
 * Downloads a file from the URL in the start intent to FileUtils.apkFile and shows its progress in
 * a single notification. onStartCommand stores the name and URL, prepares the file, builds the
 * notification and then starts a worker thread. The worker writes the file, updates progress
 * through the shared builder and manager fields, and sends a message to handler. handler runs on
 * the main thread: for 1 the notification opens a package-installer view of the file, for 0 it
 * reports failure. Every result clears the static running flag and stops the service.
 */
package cn.garmevio.photo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.FileUtils;
import cn.garmevio.photo.util.EventLogger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述:提供下载方法 downloadFile ,及显示下载进度的工作。
 */
public class UpdateService extends Service {

    private final static String TAG = UpdateService.class.getSimpleName();

    private Intent intent;
    private PendingIntent pendingIntent;
    private Notification notification;
    private NotificationManager notificationManager;
    private String appName;
    private String appUrl;  // 下载链接地址
    /**
     * Every notify and cancel uses this same id, so each update replaces the one notification.
     */
    private int notificationId = 0;
    /**
     * Set true when a download starts and cleared when handler gets any result; other classes can
     * read it.
     */
    public static boolean running = false;
    private Notification.Builder builder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing app_url gives null, which makes the URL constructor throw on the worker
            // thread and ends in message 0.
            appName = intent.getStringExtra("app_name");
            appUrl = intent.getStringExtra("app_url");

            UpdateService.running = true;
            // Must run before startDownload, which reads FileUtils.apkFile for the target path.
            FileUtils.prepareApkFile(appName);
            // Must come before startDownload, because it creates the builder and
            // notificationManager that downloadFile and handler use.
            showNotification();
            startDownload();
        } else {
            EventLogger.logError(TAG, "intent is null");
            cancelNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        EventLogger.logError(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        // Only the notification is removed here; the running flag and any worker thread are left
        // as they are.
        cancelNotification();
    }

    /**
     * 下载代码
     */
    public void startDownload() {
        // A single Message is shared by all paths, and each path sends it only once.
        final Message message = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName = FileUtils.apkFile.toString();
                    // The return value is the number of bytes written, so an empty body counts as
                    // failure (0).
                    long downloadedBytes = downloadFile(appUrl, fileName);
                    if (downloadedBytes > 0) {
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 下载代码
     *
     * @param _url        URL 地址
     * @param savePathStr 保存路径
     */
    public long downloadFile(String _url, String savePathStr) throws Exception {
        int currentBytes = 0;
        int totalBytes = 0;
        int percent = 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        totalBytes = conn.getContentLength();
        // Only 404 is rejected here; other error codes make getInputStream throw, which also ends
        // as failure.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }

        InputStream inputStream = conn.getInputStream();
        OutputStream fileOutputStream = null;
        try {
            // false truncates any earlier file at this path instead of appending to it.
            fileOutputStream = new FileOutputStream(savePathStr, false);
            byte[] buffer = new byte[1024];
            int readsize = 0;
            while ((readsize = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, readsize);
                currentBytes += readsize;
                // progress is advanced in steps of 5 percent
                if (percent == 0 || (currentBytes * 100L / totalBytes) - 5 >= percent) {
                    // Example with totalBytes 100000: the first read always raises percent from 0
                    // to 5; the next step needs currentBytes*100/totalBytes − 5 >= 5, which means
                    // 10000 bytes. The figure shown trails the real one by about five points and
                    // rises at most one step per read.
                    percent += 5;
                    builder.setContentTitle("正在下载...").setContentText(percent + "%")
                            .setContentIntent(pendingIntent);
                    notificationManager.notify(notificationId, builder.build());

                }
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // The nested finally still closes the file stream even if closing the input throws.
            try {
                inputStream.close();
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        }
        return currentBytes;
    }

    /**
     * 显示通知
     */
    public void showNotification() {
        // These fields are shared with downloadFile and handler, which call them later from other
        // threads.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this);
        //设置通知的基本信息：icon、标题、内容
        builder.setSmallIcon(R.drawable.icon).setTicker("开始下载");
        // The same intent is kept so that handler can pass it to stopService to stop this service.
        intent = new Intent(this, UpdateService.class);
        pendingIntent = PendingIntent.getActivity(this, 0, this.intent, 0);
        builder.setContentTitle(appName).setContentText("下载：0%")
                .setContentIntent(pendingIntent);
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Created while the service is being constructed on the main thread, so handleMessage runs on
     * the main looper and not on the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Cleared before the switch, so every result value resets it.
            UpdateService.running = false;
            switch (message.what) {
                case 0:
                    builder.setContentTitle(appName).setContentText("下载失败")
                            .setContentIntent(pendingIntent);
                    notificationManager.notify(notificationId, builder.build());
                    stopService(intent);
                    break;
                case 1:
                    //下载完毕后变换通知形式
                    Uri uri = Uri.fromFile(FileUtils.apkFile);
                    Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
                    handlerIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Replaces the shared pendingIntent so a tap on the finished notification
                    // opens the downloaded package for install.
                    pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, handlerIntent, 0);
                    builder.setContentTitle(appName).setContentText("下载成功，点击安装")
                            .setContentIntent(pendingIntent);
                    notificationManager.notify(notificationId, builder.build());
                // Case 1 has no break and falls through to here, so the service is stopped after
                // success as well as after failure.
                default:
                    stopService(intent);
            }
        }
    };

    /**
     * 取消掉通知
     */
    private void cancelNotification() {
        // Any exception from getting or cancelling the notification is swallowed, so callers never
        // see it.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
        }
    }

}
