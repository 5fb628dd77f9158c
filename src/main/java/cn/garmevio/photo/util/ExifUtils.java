package cn.garmevio.photo.util;

import android.media.ExifInterface;
import android.text.TextUtils;

import cn.garmevio.photo.data.model.ExifInfoBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads camera EXIF tags and turns them into display strings. The three public methods share the
 * same per-tag formatting.
 */
public class ExifUtils {
    // 镜头型号的 EXIF 标签（框架的 ExifInterface 没有公开这个常量）
    private static final String TAG_LENS_MODEL = "LensModel";

    /**
     * 获取图片的Exif摘要信息
     */
    public static String getExifSummary(String path) {

        String result = null;
        StringBuffer sb = new StringBuffer();
        try {
            ExifInterface exif = new ExifInterface(path);
            String value0 = exif.getAttribute(ExifInterface.TAG_MODEL);// 型号
            String value1 = exif.getAttribute(ExifInterface.TAG_MAKE);//相机品牌
            String value2 = exif.getAttribute(TAG_LENS_MODEL);
            String value3 = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);//焦距
            String value4 = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);//快门
            String value5 = exif.getAttribute(ExifInterface.TAG_F_NUMBER);//光圈
            String value6 = exif.getAttribute(ExifInterface.TAG_ISO);//iso
            String value7 = exif.getAttribute(ExifInterface.TAG_DATETIME);//时间
            value0 = TextUtils.isEmpty(value0) ? "" : value0;
            value1 = TextUtils.isEmpty(value1) ? "" : value1;
            value2 = TextUtils.isEmpty(value2) ? "" : value2;
            // Focal length is a rational string truncated to whole millimetres, for example
            // "486562/65536" gives 7.42, shown as "7mm".
            value3 = TextUtils.isEmpty(value3) ? "" : String.format("%dmm", parseRational(value3));
            // An exposure below one second is shown as a reciprocal, for example "0.008" gives
            // "1/125秒". Longer exposures keep the raw value.
            value4 = TextUtils.isEmpty(value4) ? "" : formatExposureTime(value4) + "秒";
            value5 = TextUtils.isEmpty(value5) ? "" : "F" + value5;
            value6 = TextUtils.isEmpty(value6) ? "" : value6;
            value7 = TextUtils.isEmpty(value7) ? "" : value7;
            if (!TextUtils.isEmpty(value7)) {
                try {
                    // Converts the colon-separated EXIF date to a slash-separated one. If parsing
                    // fails, the original string is kept.
                    Date d = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).parse(value7);
                    value7 = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(d);
                } catch (Exception e) {

                }
            }
            sb.append("品牌" + "   " + value1 + "\r\n");
            sb.append("型号" + "   " + value0 + "\r\n");
            sb.append("焦距" + "   " + value3 + "\r\n");
            sb.append("光圈" + "   " + value5 + "\r\n");
            sb.append("快门" + "   " + value4 + "\r\n");
            sb.append("ISO" + "     " + value6 + "\r\n");
            sb.append("时间" + "   " + value7);

            // This gate must list the same tags as the one in getExifInfo, so that both methods
            // decide "has EXIF" the same way.
            if (!TextUtils.isEmpty(value1) || !TextUtils.isEmpty(value3) || !TextUtils.isEmpty(value5) || !TextUtils.isEmpty(value4) || !TextUtils.isEmpty(value6)) {
                result = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the raw tag values, not the formatted display strings, into the destination file.
     * Only IOException is caught here.
     */
    public static void copyExifAttributes(String originalImagePath,
                                   String destinationImagePath) {
        try {
            ExifInterface originalExif = new ExifInterface(originalImagePath);
            String value0 = originalExif.getAttribute(ExifInterface.TAG_MODEL);// 型号
            String value1 = originalExif.getAttribute(ExifInterface.TAG_MAKE);//相机品牌
            String value2 = originalExif.getAttribute(TAG_LENS_MODEL);
            String value3 = originalExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);//焦距
            String value4 = originalExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);//快门
            String value5 = originalExif.getAttribute(ExifInterface.TAG_F_NUMBER);//光圈
            String value6 = originalExif.getAttribute(ExifInterface.TAG_ISO);//iso
            String value7 = originalExif.getAttribute(ExifInterface.TAG_DATETIME);//时间
            value0 = TextUtils.isEmpty(value0) ? "" : value0;
            value1 = TextUtils.isEmpty(value1) ? "" : value1;
            // A missing lens model becomes "-" here and in getExifInfo. The summary uses an empty
            // string instead.
            value2 = TextUtils.isEmpty(value2) ? "-" : value2;
            value3 = TextUtils.isEmpty(value3) ? "" : String.format("%dmm", parseRational(value3));
            value4 = TextUtils.isEmpty(value4) ? "" : formatExposureTime(value4) + "秒";
            value5 = TextUtils.isEmpty(value5) ? "" : "F" + value5;
            value6 = TextUtils.isEmpty(value6) ? "" : value6;
            value7 = TextUtils.isEmpty(value7) ? "" : value7;
            if (!TextUtils.isEmpty(value7)) {
                try {
                    Date d = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).parse(value7);
                    value7 = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(d);
                } catch (Exception e) {

                }
            }
            ExifInterface newExif = new ExifInterface(destinationImagePath);
            newExif.setAttribute(ExifInterface.TAG_MODEL, value0);
            newExif.setAttribute(ExifInterface.TAG_MAKE, value1);
            newExif.setAttribute(TAG_LENS_MODEL, value2);
            newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, TextUtils.isEmpty(value3) ? "" : originalExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, TextUtils.isEmpty(value4) ? "" : originalExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            newExif.setAttribute(ExifInterface.TAG_F_NUMBER, TextUtils.isEmpty(value5) ? "" : originalExif.getAttribute(ExifInterface.TAG_F_NUMBER));
            newExif.setAttribute(ExifInterface.TAG_ISO, value6);
            newExif.setAttribute(ExifInterface.TAG_DATETIME, TextUtils.isEmpty(value7) ? "" : originalExif.getAttribute(ExifInterface.TAG_DATETIME));
            // Rewrites the destination file in place with the new attributes.
            newExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null under the same conditions as getExifSummary. Otherwise returns a bean whose
     * fields already carry units and prefixes.
     */
    public static ExifInfoBean getExifInfo(String path) {
        ExifInfoBean exifBean = new ExifInfoBean();
        ExifInfoBean result = null;
        try {
            ExifInterface exif = new ExifInterface(path);
            String value0 = exif.getAttribute(ExifInterface.TAG_MODEL);// 型号
            String value1 = exif.getAttribute(ExifInterface.TAG_MAKE);//相机品牌
            String value2 = exif.getAttribute(TAG_LENS_MODEL);
            String value3 = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);//焦距
            String value4 = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);//快门
            String value5 = exif.getAttribute(ExifInterface.TAG_F_NUMBER);//光圈
            String value6 = exif.getAttribute(ExifInterface.TAG_ISO);//iso
            String value7 = exif.getAttribute(ExifInterface.TAG_DATETIME);//时间
            value0 = TextUtils.isEmpty(value0) ? "" : value0;
            value1 = TextUtils.isEmpty(value1) ? "" : value1;
            value2 = TextUtils.isEmpty(value2) ? "-" : value2;
            value3 = TextUtils.isEmpty(value3) ? "" : String.format("%dmm", parseRational(value3));
            value4 = TextUtils.isEmpty(value4) ? "" : formatExposureTime(value4) + "秒";
            value5 = TextUtils.isEmpty(value5) ? "" : "F" + value5;
            value6 = TextUtils.isEmpty(value6) ? "" : value6;
            value7 = TextUtils.isEmpty(value7) ? "" : value7;
            if (!TextUtils.isEmpty(value7)) {
                try {
                    Date d = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).parse(value7);
                    value7 = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(d);
                } catch (Exception e) {

                }
            }

            exifBean.setBrand(value1);
            exifBean.setType(value0);
            exifBean.setLensModel(value2);
            exifBean.setFocalLength(value3);
            exifBean.setfNumber(value5);
            exifBean.setISO(value6);
            exifBean.setExposureTime(value4);
            exifBean.setDateTime(value7);

            if (!TextUtils.isEmpty(value1) || !TextUtils.isEmpty(value3) || !TextUtils.isEmpty(value5) || !TextUtils.isEmpty(value4) || !TextUtils.isEmpty(value6)) {
                result = exifBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * 解析由字符串表示的分数，例如
     * 486562/65536
     * 6852/6852
     */
    private static int parseRational(String rational) {
        int result = 0;
        try {
            String[] values = rational.split("/");
            float value1 = Float.parseFloat(values[0].trim());
            float value2 = Float.parseFloat(values[1].trim());
            float f = value1 / value2;
            result = (int) f;
        } catch (RuntimeException e) {
            // 无法解析时返回 0
        }
        return result;
    }

    /**
     * 格式化快门值
     */
    private static String formatExposureTime(String value) {
        // Values of one second or more return unchanged, for example "2" stays "2".
        float f = Float.parseFloat(value);
        if (f < 1d) {
            int r = Math.round(1f / f);
            return String.format("1/%d", r);
        } else {
            return value;
        }
    }
}
