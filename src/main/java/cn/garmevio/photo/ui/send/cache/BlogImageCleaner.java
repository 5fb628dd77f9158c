package cn.garmevio.photo.ui.send.cache;

import android.content.Context;

import cn.garmevio.photo.ui.send.history.BlogRecord;
import cn.garmevio.photo.ui.send.history.UploadDao;

import java.io.File;
import java.util.List;

/**
 * 清除应用里面发布时的相关图片的类
 */
public class BlogImageCleaner {

    public static void clearAllCache(Context context) {
        // Only blogs UploadDao reports as finished are cleared. A null list does nothing.
        List<BlogRecord> recordList = UploadDao.getFinishedBlogs();
        if (recordList != null) {
            for (BlogRecord b : recordList) {
                clearCache(context, b.getCid());
            }
        }
    }

    /**
     * 根据博客id清除缓存
     */
    public static void clearCache(Context context, String cid) {
        //删除相关博客、图片数据
        UploadDao.deleteBlogAndImages(cid);
        //删除文件
        String dir = BlogImageUtil.getBlogImageDir(context, cid);
        // If the blog dir could not be created, dir is the whole app cache dir, which is left in place.
        File target = new File(dir);
        if (!target.equals(context.getCacheDir()) && !target.equals(context.getExternalCacheDir())) {
            com.lurencun.android.b.a_2.a(target);
        }
    }


}
