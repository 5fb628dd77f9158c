/*
 * Reads a fixed set of EXIF tags from an image with the platform ExifInterface and turns them into
 * display strings, either as one multi-line text summary or as an ExifInfoBean, or copies the raw
 * tags into another image. Each public method opens its own ExifInterface and normalises the same
 * way: missing tags become empty strings, focal length is cut to whole millimetres by
 * parseRational, exposure time becomes a "1/N" fraction by formatExposureTime, aperture gets an
 * "F" prefix and the date changes separators. The summary and bean readers return null when make,
 * focal length, aperture, exposure and ISO are all empty, or when reading fails. No state is kept
 * between calls.
 */
package cn.garmevio.photo.util;

import android.media.ExifInterface;
import android.text.TextUtils;

import cn.garmevio.photo.data.model.ExifInfoBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifUtils {
    // 镜头型号的 EXIF 标签（框架的 ExifInterface 没有公开这个常量）
    private static final String TAG_LENS_MODEL = "LensModel";

    /**
     * 获取图片的Exif摘要信息
     */
    public static String getExifSummary(String path) {

        // Stays null unless at least one of the key fields below is found, so callers must handle
        // a null summary.
        String result = null;
        StringBuffer sb = new StringBuffer();
        try {
            ExifInterface exif = new ExifInterface(path);
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);// 型号
            String make = exif.getAttribute(ExifInterface.TAG_MAKE);//相机品牌
            String lensModel = exif.getAttribute(TAG_LENS_MODEL);
            String focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);//焦距
            String exposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);//快门
            String fNumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER);//光圈
            String iso = exif.getAttribute(ExifInterface.TAG_ISO);//iso
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);//时间
            // Absent tags come back null from getAttribute and are turned into "" here, so the
            // later emptiness checks and string concatenation never see null.
            model = TextUtils.isEmpty(model) ? "" : model;
            make = TextUtils.isEmpty(make) ? "" : make;
            lensModel = TextUtils.isEmpty(lensModel) ? "" : lensModel;
            // For example "4500/1000" gives 4 and so "4mm"; a value parseRational cannot read
            // gives 0 and so "0mm", which still counts as present.
            focalLength = TextUtils.isEmpty(focalLength) ? "" : String.format("%dmm", parseRational(focalLength));
            // A decimal such as "0.004" becomes "1/250秒"; a value that is not a number makes
            // formatExposureTime throw, which the outer catch turns into a null result.
            exposureTime = TextUtils.isEmpty(exposureTime) ? "" : formatExposureTime(exposureTime) + "秒";
            fNumber = TextUtils.isEmpty(fNumber) ? "" : "F" + fNumber;
            iso = TextUtils.isEmpty(iso) ? "" : iso;
            dateTime = TextUtils.isEmpty(dateTime) ? "" : dateTime;
            if (!TextUtils.isEmpty(dateTime)) {
                try {
                    // EXIF stores the time with colons in the date part; it is reparsed and
                    // rewritten with slashes, and if parsing fails the empty catch keeps the
                    // original text.
                    Date d = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).parse(dateTime);
                    dateTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(d);
                } catch (Exception e) {

                }
            }
            // Every label line is written even when its value is empty; each line ends with CRLF
            // except the last one.
            sb.append("品牌" + "   " + make + "\r\n");
            sb.append("型号" + "   " + model + "\r\n");
            sb.append("焦距" + "   " + focalLength + "\r\n");
            sb.append("光圈" + "   " + fNumber + "\r\n");
            sb.append("快门" + "   " + exposureTime + "\r\n");
            sb.append("ISO" + "     " + iso + "\r\n");
            sb.append("时间" + "   " + dateTime);

            // Model, lens and date do not count here, so an image carrying only a model name or a
            // timestamp still yields null.
            if (!TextUtils.isEmpty(make) || !TextUtils.isEmpty(focalLength) || !TextUtils.isEmpty(fNumber) || !TextUtils.isEmpty(exposureTime) || !TextUtils.isEmpty(iso)) {
                result = sb.toString();
            }
        } catch (Exception e) {
            // Any failure, including an unreadable file, leaves result null.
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
        // A NumberFormatException from formatExposureTime is not an IOException, so it escapes to
        // the caller and nothing is written to the destination.
        try {
            ExifInterface originalExif = new ExifInterface(originalImagePath);
            String model = originalExif.getAttribute(ExifInterface.TAG_MODEL);// 型号
            String make = originalExif.getAttribute(ExifInterface.TAG_MAKE);//相机品牌
            String lensModel = originalExif.getAttribute(TAG_LENS_MODEL);
            String focalLength = originalExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);//焦距
            String exposureTime = originalExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);//快门
            String fNumber = originalExif.getAttribute(ExifInterface.TAG_F_NUMBER);//光圈
            String iso = originalExif.getAttribute(ExifInterface.TAG_ISO);//iso
            String dateTime = originalExif.getAttribute(ExifInterface.TAG_DATETIME);//时间
            model = TextUtils.isEmpty(model) ? "" : model;
            make = TextUtils.isEmpty(make) ? "" : make;
            // Unlike the summary, a missing lens model becomes "-" and that dash is written into
            // the destination.
            lensModel = TextUtils.isEmpty(lensModel) ? "-" : lensModel;
            // The formatted focal length, exposure and aperture are only used below as
            // present/absent flags; the values actually written are re-read raw from the source.
            focalLength = TextUtils.isEmpty(focalLength) ? "" : String.format("%dmm", parseRational(focalLength));
            exposureTime = TextUtils.isEmpty(exposureTime) ? "" : formatExposureTime(exposureTime) + "秒";
            fNumber = TextUtils.isEmpty(fNumber) ? "" : "F" + fNumber;
            iso = TextUtils.isEmpty(iso) ? "" : iso;
            dateTime = TextUtils.isEmpty(dateTime) ? "" : dateTime;
            if (!TextUtils.isEmpty(dateTime)) {
                try {
                    Date d = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).parse(dateTime);
                    dateTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(d);
                } catch (Exception e) {

                }
            }
            // The destination is opened only after every source value is read; nothing reaches its
            // file until saveAttributes runs.
            ExifInterface newExif = new ExifInterface(destinationImagePath);
            newExif.setAttribute(ExifInterface.TAG_MODEL, model);
            newExif.setAttribute(ExifInterface.TAG_MAKE, make);
            newExif.setAttribute(TAG_LENS_MODEL, lensModel);
            newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, TextUtils.isEmpty(focalLength) ? "" : originalExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, TextUtils.isEmpty(exposureTime) ? "" : originalExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            newExif.setAttribute(ExifInterface.TAG_F_NUMBER, TextUtils.isEmpty(fNumber) ? "" : originalExif.getAttribute(ExifInterface.TAG_F_NUMBER));
            // ISO and model and make are written as normalised strings, so an absent source tag is
            // written as "".
            newExif.setAttribute(ExifInterface.TAG_ISO, iso);
            newExif.setAttribute(ExifInterface.TAG_DATETIME, TextUtils.isEmpty(dateTime) ? "" : originalExif.getAttribute(ExifInterface.TAG_DATETIME));
            // Persists the changed tags to the destination file; an IOException here is only
            // printed.
            newExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reading and formatting as the summary, but fills an ExifInfoBean, uses "-" for a
     * missing lens, and returns null under the same key-field rule or on any exception.
     */
    public static ExifInfoBean getExifInfo(String path) {
        ExifInfoBean exifBean = new ExifInfoBean();
        ExifInfoBean result = null;
        try {
            ExifInterface exif = new ExifInterface(path);
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);// 型号
            String make = exif.getAttribute(ExifInterface.TAG_MAKE);//相机品牌
            String lensModel = exif.getAttribute(TAG_LENS_MODEL);
            String focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);//焦距
            String exposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);//快门
            String fNumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER);//光圈
            String iso = exif.getAttribute(ExifInterface.TAG_ISO);//iso
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);//时间
            model = TextUtils.isEmpty(model) ? "" : model;
            make = TextUtils.isEmpty(make) ? "" : make;
            lensModel = TextUtils.isEmpty(lensModel) ? "-" : lensModel;
            focalLength = TextUtils.isEmpty(focalLength) ? "" : String.format("%dmm", parseRational(focalLength));
            exposureTime = TextUtils.isEmpty(exposureTime) ? "" : formatExposureTime(exposureTime) + "秒";
            fNumber = TextUtils.isEmpty(fNumber) ? "" : "F" + fNumber;
            iso = TextUtils.isEmpty(iso) ? "" : iso;
            dateTime = TextUtils.isEmpty(dateTime) ? "" : dateTime;
            if (!TextUtils.isEmpty(dateTime)) {
                try {
                    Date d = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).parse(dateTime);
                    dateTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(d);
                } catch (Exception e) {

                }
            }

            exifBean.setBrand(make);
            exifBean.setType(model);
            exifBean.setLensModel(lensModel);
            exifBean.setFocalLength(focalLength);
            exifBean.setfNumber(fNumber);
            exifBean.setISO(iso);
            exifBean.setExposureTime(exposureTime);
            exifBean.setDateTime(dateTime);

            // The bean is returned only if make, focal length, aperture, exposure or ISO is
            // non-empty; otherwise callers get null.
            if (!TextUtils.isEmpty(make) || !TextUtils.isEmpty(focalLength) || !TextUtils.isEmpty(fNumber) || !TextUtils.isEmpty(exposureTime) || !TextUtils.isEmpty(iso)) {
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
        // Divides the two sides as floats and truncates: "486562/65536" is about 7.42 and gives 7,
        // "6852/6852" gives 1; input without a slash or with non-numbers is caught and gives 0,
        // "0/0" gives NaN which casts to 0, and "5/0" gives Infinity which casts to
        // Integer.MAX_VALUE.
        int result = 0;
        try {
            String[] values = rational.split("/");
            float numerator = Float.parseFloat(values[0].trim());
            float denominator = Float.parseFloat(values[1].trim());
            float f = numerator / denominator;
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
        // Values under one second are shown as a rounded reciprocal, e.g. "0.004" gives 1/0.004 =
        // 250 and so "1/250"; "2" is returned unchanged; non-numeric input throws
        // NumberFormatException to the caller.
        float f = Float.parseFloat(value);
        if (f < 1d) {
            int r = Math.round(1f / f);
            return String.format("1/%d", r);
        } else {
            return value;
        }
    }
}
