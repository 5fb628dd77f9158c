/*
 * Chooses cache and storage directories, preferring external storage when it is mounted and
 * falling back to the app's internal cache directory.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存目录
 */
public class CacheDirs {

    /** 应用缓存目录（有外部存储时用外部的） */
    public static File getAppCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // This can still be null while storage is mounted, and the next line covers that case.
            dir = context.getExternalCacheDir();
        }
        return dir != null ? dir : context.getCacheDir();
    }

    /** 应用缓存目录下的子目录，不存在时创建 */
    public static File getDir(Context context, String name) {
        File dir = new File(getAppCacheDir(context), name);
        // The mkdirs result is ignored; the File is returned even if it could not be created.
        dir.mkdirs();
        return dir;
    }

    /** 外部存储根目录下的目录（没有外部存储时在应用缓存目录下），不存在时创建 */
    public static File getExternalDir(Context context, String name) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : getAppCacheDir(context);
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }

    /** 应用缓存目录的路径，以分隔符结尾 */
    public static String getCachePath(Context context) {
        // The trailing separator lets callers append a file name directly.
        return getAppCacheDir(context).getAbsolutePath() + File.separator;
    }
}
