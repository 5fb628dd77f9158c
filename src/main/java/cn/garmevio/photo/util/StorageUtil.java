/*
 * Builds paths for the temporary upload directory and the external photo directory through
 * CacheDirs, and asks the media scanner to index a saved file.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StorageUtil {

    /**
     * 获得缓存临时上传目录
     */
    public static String getTempUploadPath(Context context) {
        return CacheDirs.getDir(context, "tempUpload").getAbsolutePath();
    }

    /**
     * 获取图片存储路径
     */
    public static String getPocoPhotoPath(Context context) {
        return CacheDirs.getExternalDir(context, "PocoPhoto/Poco").getAbsolutePath();
    }

    /**
     * 通知媒体库扫描指定文件
     */
    public static void scanMediaFile(Context context, String filepath) {
        // The path is joined into a file URI as is, without encoding.
        Uri uri = Uri.parse("file://" + filepath);
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
    }
}
