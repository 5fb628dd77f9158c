/*
 * Loads photos from disk at reduced size and prepares them for upload. loadScaledBitmap reads the
 * EXIF rotation and the stored dimensions, then decodes with a power-of-two sample size from
 * calculateInSampleSize. loadFittedBitmap draws that result into an exactly sized, rotated,
 * centre-cropped bitmap. scaleAndSaveImage instead rotates it with rotateByExif and hands it to
 * saveBitmap, which writes a JPEG into the temporary upload directory. Each step recycles the
 * bitmaps it consumes, so callers must not reuse a bitmap after passing it to rotateByExif or
 * saveBitmap.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final String TAG = "UploadBlogImageUtil";

    /**
     * 默认压缩
     */
    public static Bitmap loadScaledBitmap(String path, final int width, final int height) {
        Bitmap srcBitmap = null;
        // Returns null without decoding when the path is empty or names no existing file.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            int rotote = PocoUtils.getExifRotation(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, and
            // calculateInSampleSize needs those values.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            EventLogger.logWarning(TAG, "原图 imagesize:(" + options.outWidth + "," + options.outHeight + ")");
            int inSampleSize = 0;
            // For 90 or 270 degrees the stored width becomes the displayed height, so the
            // requested width and height are swapped before sizing; 0 and 180 keep them as given.
            if (rotote % 180 == 0) {
                inSampleSize = calculateInSampleSize(options, width, height);
                EventLogger.logWarning(TAG, "ratote % 180 == 0 inSampleSize=" + inSampleSize);
            } else {
                inSampleSize = calculateInSampleSize(options, height, width);
                EventLogger.logWarning(TAG, "ratote % 180 != 0 inSampleSize=" + inSampleSize);
            }
            options.inSampleSize = inSampleSize;

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                // If decoding yields null, the size log line throws NullPointerException, which is
                // caught, so null is returned; an OutOfMemoryError also leaves null.
                srcBitmap = BitmapFactory.decodeFile(path, options);
                EventLogger.logWarning(TAG,
                        String.format("scaled bitmap width: %d height: %d", srcBitmap.getWidth(), srcBitmap.getHeight()));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            EventLogger.logInfo(TAG, "图片不存在");
        }
            return srcBitmap;

    }

    /**
     * 计算压缩比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //获取图片的原始宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        //计算缩放比例
        if (height > reqHeight || width > reqWidth) {
            // Example: a 4000x3000 image with a 1000x1000 request gives halves 2000 and 1500. At 1
            // the half 1500 exceeds 1000; at 2 they become 1000 and 750 and neither exceeds, so 2
            // is returned and the image decodes to 2000x1500, still at least the requested size.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize until both halved dimensions fit within the requested size.
            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 缩放得到符合比例的图片
     */
    public static Bitmap loadFittedBitmap(String path, final int width, final int height,boolean isWrittenToFile) {
        Bitmap dstBitmap = null;
        try {
            int rotote = PocoUtils.getExifRotation(path);
            //压缩图片
            Bitmap srcBitmap = ImageUtil.loadScaledBitmap(path, width, height);
            if(srcBitmap==null){
                return null;
            }
            // scale is the larger of the two ratios, so the image covers the whole target and the
            // overflowing side is cropped; for 90 or 270 degrees the source sides are swapped
            // because they end up rotated.
            float scale = 0f;
            if (rotote % 180 == 0) {
                float wscale = width * 1.0f / srcBitmap.getWidth();
                float hscale = height * 1.0f / srcBitmap.getHeight();
                scale = wscale > hscale ? wscale : hscale;
            } else {
                float wscale = width * 1.0f / srcBitmap.getHeight();
                float hscale = height * 1.0f / srcBitmap.getWidth();
                scale = wscale > hscale ? wscale : hscale;
            }



            //画出指定宽高的图片
            dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // These offsets put the source centre on the target centre, and scale and rotation are
            // then applied about that centre. Example: a 2000x1500 source into 1000x1000 gives
            // offsets -500 and -250 and scale max(0.5, 0.667) = 0.667, so the drawn image is about
            // 1333x1000 with about 167 pixels cut from each side.
            int offsetLeft = (width - srcBitmap.getWidth()) / 2;
            int offsetTop = (height - srcBitmap.getHeight()) / 2;
            Matrix matrix = new Matrix();
            matrix.postTranslate(offsetLeft, offsetTop);
            matrix.postScale(scale, scale, width / 2, height / 2);
            matrix.postRotate(rotote, width / 2, height / 2);
            Canvas canvas = new Canvas(dstBitmap);
            // The draw filter enables anti-aliasing and bitmap filtering so the scaled, rotated
            // image is smoothed.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(srcBitmap, matrix, null);



            // The intermediate bitmap is only needed for drawing and is freed here; the caller
            // owns the returned bitmap.
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }
            return dstBitmap;

        } catch (Exception e) {
            // Any failure frees the partly built target, and null is returned.
            if (dstBitmap != null && !dstBitmap.isRecycled()) {
                dstBitmap.recycle();
            }
        }

        return null;
    }

    //将修改过的图片缓存

    /**
     * 压缩图片 图片缓存
     */
    public static String scaleAndSaveImage(String path, Context context, final int width, final int height) {
        File file = new File(path);
        // The saved file reuses the source file name inside the temporary upload directory; null
        // is returned when loading fails.
        Bitmap bitmap = loadScaledBitmap(path, width, height);
        if(bitmap!=null){
            bitmap = rotateByExif(bitmap, path);
            return saveBitmap(bitmap, context, file.getName());
        }


        return null;
    }

    /**
     * 按图片文件的Exif方向旋转图片
     */
    public static Bitmap rotateByExif(Bitmap bitmap, String path) {
        int rotote = PocoUtils.getExifRotation(path);
        // 0, 360 and other multiples of 360 leave the bitmap untouched.
        if (rotote % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotote);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same instance when nothing changes, so the input is
            // recycled only when a new bitmap replaced it.
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        return bitmap;
    }

    private static String saveBitmap(Bitmap bitmap, Context context, String filename) {
        File destFile = null;
        String pathStr = null;
        FileOutputStream fos = null;
        destFile = new File(StorageUtil.getTempUploadPath(context), filename);
        // An existing file with the same name is deleted first so the new JPEG replaces it.
        if (destFile.exists())
            destFile.delete();
        try {
            try {
                fos = new FileOutputStream(destFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                // pathStr is set only after compress and flush succeed, so an I/O failure returns
                // null.
                pathStr = destFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // The bitmap is recycled whether or not writing succeeded, so the caller gives up
            // ownership on entry.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.gc();
        }

        return pathStr;
    }

}
