package cn.garmevio.photo.ui.send.cache;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.photo.util.CacheDirs;
import cn.garmevio.photo.util.ExifUtils;
import cn.garmevio.photo.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 对博客图片文件操作类
 */
public class BlogImageUtil {
    public static final String TAG = BlogImageUtil.class.getSimpleName();

    /**
     * 获取博客图片的存取路径
     * @param context
     * @param cid 博客cid
     * @return
     */
    public static String getBlogImageDir(Context context, String cid) {
        File cacheDir = CacheDirs.getAppCacheDir(context);

        File result = new File(cacheDir, "blogImg");
        result = new File(result, cid);
        //如果创建目录失败使用默认目录
        if (!result.exists()) {
            // mkdirs also creates blogImg when it does not exist yet. If that fails, the
            // plain cache dir is returned instead.
            if (!result.mkdirs()) {
                result = cacheDir;
            }
        }
        return result.getAbsolutePath();
    }

    /**
     * 获取图片尺寸信息，并进行缩放、保存；尽量减少bitmap在内存的时间
     *
     * @param oriPath
     * @return 缩放后保存的路径, 解码或保存失败时抛出NullPointerException
     */
    public static String zoomAndSaveImage(String oriPath, Context context, String blogCid, int width, int height, int imgFormat) {

        Bitmap b = ImageUtil.loadScaledBitmap(oriPath, width, height);
        if (b == null) {
            //解码失败
            throw new NullPointerException("readZoomBitmapToMemory fail");
        }
        // The EXIF copy below drops the orientation, so it is applied to the pixels here.
        b = ImageUtil.rotateByExif(b, oriPath);

        //拼接要保存的路径
        String oriDir = BlogImageUtil.getBlogImageDir(context, blogCid);
        // The output name combines a hash of the source path with the source file name, so
        // sources with the same name from different folders get separate files.
        String savePath = Integer.toHexString(oriPath.hashCode()) + "_" + new File(oriPath).getName();
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        // 31 selects JPEG. Any other value writes PNG, which ignores the quality of 95.
        if (imgFormat == 31) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }
        File file = new File(oriDir, savePath);
        savePath = saveBitmap(b, file, compressFormat, 95);
        if (savePath == null) {
            //图片为空
            throw new NullPointerException("saveBitmap fail");
        }
        // EXIF is copied after saving because compress writes none of the source's attributes.
        ExifUtils.copyExifAttributes(oriPath, savePath);
        return savePath;
    }


    /**
     * 保存bitmap（这里会做recycle、gc，需要注意）
     *
     * @param b
     * @param f
     * @param format
     * @param quality
     * @return 保存的绝对路径
     */
    public static String saveBitmap(Bitmap b, File f, Bitmap.CompressFormat format, int quality) {
        // Always recycles b, even when writing fails, so callers must not touch the bitmap
        // afterwards. Returns null if the file cannot be opened or written.
        String path = null;
        FileOutputStream out = null;
        // The old file is deleted before opening, so a failed write leaves no file at this path.
        if (f.exists()) {
            f.delete();
        }
        try {
            out = new FileOutputStream(f);
            b.compress(format, quality, out);
            out.flush();
            path = f.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.gc();
        }
        return path;
    }

}
