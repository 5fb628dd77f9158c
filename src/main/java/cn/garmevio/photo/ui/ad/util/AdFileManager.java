package cn.garmevio.photo.ui.ad.util;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.FileUtils;
import cn.garmevio.photo.util.Md5Util;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 广告文件管理类
 */
public class AdFileManager {

    public static final String BOOT_FOLDER_NAME = "boot_folder";
    public static final String BLOG_FOLDER_NAME = "blog_folder";
    private static final String AD_FOLDER_NAME = "ad_folder";

    private static final String TEMP_NAME = "temp";
    private static final String REAL_NAME = "real";

    private static final String TAG = AdFileManager.class.getSimpleName();
    private String mRealDir;
    private String mTempDir;

    /**
     * With folderName "boot_folder" the dirs are <filesDir>/ad_folder/boot_folder/real/ and
     * <filesDir>/ad_folder/boot_folder/temp/, and FileUtils.ensureDir is called on both.
     */
    public AdFileManager(String folderName) {
        mRealDir = getAbsoluteDirInApp(AD_FOLDER_NAME + File.separator + folderName + File.separator + REAL_NAME + File.separator);
        mTempDir = getAbsoluteDirInApp(AD_FOLDER_NAME + File.separator + folderName + File.separator + TEMP_NAME + File.separator);
        FileUtils.ensureDir(mRealDir);
        FileUtils.ensureDir(mTempDir);
    }

    private String getAbsoluteDirInApp(String relativePath) {
        StringBuffer sb = new StringBuffer();
        sb.append(MyApplication.getAppContext().getFilesDir().getAbsolutePath());
        sb.append(File.separator);
        sb.append(relativePath);
        return sb.toString();
    }


    /**
     * 更新文件
     *
     * @param remoteList 远程文件列表
     * @return 成功返回true,失败返回false
     */
    public boolean updateFiles(List<String> remoteList) {
        // Holds the local name of every remote entry in order, including ones already present, so
        // executeFilesSuccess sees the whole set.
        List<String> localList = new LinkedList<>();
        boolean isSuccess = false;
        // Counts entries that are already in real or were just downloaded. The loop breaks at the
        // first failed download, so any failure leaves count below remoteList.size().
        int count = 0;
        for (String remoteName : remoteList) {
            String localName = nameRemoteToLocal(remoteName);
            localList.add(localName);

            // Only the real folder counts here, so a file left in temp by an earlier run is
            // downloaded again. A URL listed twice is fetched twice into the same temp name.
            if (fileAlreadyExist(localName)) {
                count++;
                continue;
            }

            if (downFileInTempFolder(remoteName, localName)) {
                count++;
            } else {
                break;
            }
        }

        // Example: with 3 URLs where the first exists, the second downloads and the third fails,
        // count is 2 < 3, so temp is cleared and false is returned. An empty remoteList gives 0 ==
        // 0, and the result is true.
        if (count < remoteList.size()) {
            executeFilesFail();
        } else {
            isSuccess = executeFilesSuccess(localList);
        }
        return isSuccess;
    }

    private boolean fileAlreadyExist(String realName) {
        return FileUtils.fileExists(mRealDir + realName) ? true : false;
    }

    private String nameRemoteToLocal(String name) {
        // The local name is the MD5 of the full URL string, so a given URL always maps to the same
        // file, and URLs that differ only in their query map to different files.
        return Md5Util.md5(name);
    }

    private boolean downFileInTempFolder(String remoteName, String name) {
        boolean isSuccess = false;
        try {
            // Synchronous OkHttp call, so it must run off Android's main thread. An IOException is
            // caught and reported as false.
            okhttp3.Response response = OkHttpUtils.get().url(remoteName).build().execute();
            if (response.isSuccessful()) {
                isSuccess = FileUtils.writeStreamToFile(response.body().byteStream(), mTempDir, name);
            } else {
                // A response outside the 2xx range has its body closed, and false is returned.
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Copies each file not yet in real from temp to real. A missing temp file aborts at once,
     * clears temp and returns false. A failed copy deletes the real file, marks the result false
     * and moves on to the remaining files.
     */
    private boolean executeFilesSuccess(List<String> fileNameList) {
        boolean isSuccess = true;
        for (String fileName : fileNameList) {
            if (!fileAlreadyExist(fileName)) {
                File temp = new File(mTempDir, fileName);
                File real = FileUtils.getOrCreateFile(mRealDir, fileName);
                if (!temp.exists()) {
                    executeFilesFail();
                    isSuccess = false;
                    return isSuccess;
                }
                if (!FileUtils.copyFile(temp, real)) {
                    real.delete();
                    isSuccess = false;
                }
            }
        }
        // Temp is handed to deleteFilesOnExit after the copies, whether or not each copy
        // succeeded.
        FileUtils.deleteFilesOnExit(mTempDir);
        return isSuccess;
    }

    private void executeFilesFail() {
        FileUtils.deleteFilesOnExit(mTempDir);
    }

    /**
     * 远程文件名本地化
     *
     * @param fileNames 远程文件地址列表
     * @return 本地文件路径列表
     */
    public List<String> pathHttpToLocal(List<String> fileNames) {
        // Rewrites the given list in place and returns that same list; null yields a new empty
        // list.
        if (fileNames == null) {
            fileNames = new LinkedList<>();
        } else {
            for (int i = 0; i < fileNames.size(); i++) {
                fileNames.set(i, pathHttpToLocal(fileNames.get(i)));
            }
        }
        return fileNames;
    }

    private String pathHttpToLocal(String fileName) {
        StringBuffer sb = new StringBuffer();
        sb.append("file:///")
                .append(mRealDir)
                .append(nameRemoteToLocal(fileName));
        return sb.toString();
    }

    /**
     * 判断本地文件是否存在
     *
     * @return 全部存在返回true, 否则返回false
     */
    public boolean isFilesExists(List<String> fileNames) {
        // Stops at the first missing file and returns false. An empty list returns true, and each
        // path found is logged.
        boolean isExists = true;
        for (String fileName : fileNames) {
            StringBuffer sb = new StringBuffer();
            sb.append(mRealDir);
            sb.append(nameRemoteToLocal(fileName));
            if (!FileUtils.fileExists(sb.toString())) {
                EventLogger.logInfo(TAG, "文件不存在");
                isExists = false;
                break;
            }
            EventLogger.logInfo(TAG, sb.toString());
        }
        return isExists;
    }

    public void clearFiles () {
        FileUtils.deleteFilesOnExit(mRealDir);
        FileUtils.deleteFilesOnExit(mTempDir);
    }
}
