/*
 * Maps the device's screen width and height to a resolution tag string. Exact pixel sizes are
 * checked first, then exact width/height ratios, and anything else falls back to the "768x1024"
 * tag.
 */
package cn.garmevio.photo.ui.ad.util;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.util.ScreenUtils;

/**
 * 根据手机分辨率获取分辨率标识
 */
public class AdResolutionUtil {

    private static final String TAG = AdResolutionUtil.class.getSimpleName();
    private static final String Pixel_480x854 = "480x854";
    private static final String Pixel_640x960 = "640x960";
    private static final String Pixel_640x1136 = "640x1136";
    private static final String Pixel_768x1024 = "768x1024";
    //下面的比例是 “_” 前面的宽，除以 “_” 后面的高 的比值
    private static final String Ratio_9_16 = "9_16";
    private static final String Ratio_5_9 = "5_9";
    private static final String Ratio_3_4 = "3_4";
    private static final String Ratio_2_3 = "2_3";

    /**
     * Examples: 640x1136 gives "640x1136". 720x1280 and 1080x1920 both give 0.5625, which equals
     * 9f/16f, so both give "9_16". 1536x2048 gives 0.75, which is "3_4". 1080x2340 matches
     * nothing, and neither does a swapped size such as 1280x720; both get "768x1024".
     */
    public static String getResolution (){
        int width = ScreenUtils.getScreenWidth(MyApplication.getAppContext());
        int height = ScreenUtils.getScreenHeight(MyApplication.getAppContext());
        String tag;
        if (is480x854(width, height)) {
            tag = Pixel_480x854;
        } else if (is640x960(width, height)) {
            tag = Pixel_640x960;
        } else if (is640x1136(width, height)) {
            tag = Pixel_640x1136;
        } else if (is768x1024(width, height)) {
            tag = Pixel_768x1024;
        } else {
            // The ratios are compared with ==, so only sizes whose float quotient lands exactly on
            // the float value of 2/3, 3/4, 5/9 or 9/16 match; nearby values fall through to the
            // default.
            float widthRatioHeight = width * 1.0f / (height * 1.0f);
            if (is2_3(widthRatioHeight)) {
                tag = Ratio_2_3;
            } else if (is3_4(widthRatioHeight)) {
                tag = Ratio_3_4;
            } else if (is5_9(widthRatioHeight)) {
                tag = Ratio_5_9;
            } else if (is9_16(widthRatioHeight)) {
                tag = Ratio_9_16;
            } else {
                tag = Pixel_768x1024;
            }
        }
        return tag;
    }



    private static boolean is480x854(int w, int h) {
        return w == 480 && h == 854;
    }

    private static boolean is640x960(int w, int h) {
        return w == 640 && h == 960;
    }

    private static boolean is640x1136(int w, int h) {
        return w == 640 && h == 1136;
    }

    private static boolean is768x1024(int w, int h) {
        return w == 768 && h == 1024;
    }

    /**
     * Both sides are correctly rounded float divisions, so any width and height whose exact
     * quotient is 2/3, such as 480/720, yields the identical float.
     */
    private static boolean is2_3(float WidthRatioHeight) {
        return WidthRatioHeight == (2 * 1.0f) / (3 * 1.0f);
    }

    private static boolean is3_4(float WidthRatioHeight) {
        return WidthRatioHeight == (3 * 1.0f) / (4 * 1.0f);
    }

    private static boolean is5_9(float WidthRatioHeight) {
        return WidthRatioHeight == (5 * 1.0f) / (9 * 1.0f);
    }

    private static boolean is9_16(float WidthRatioHeight) {
        return WidthRatioHeight == (9 * 1.0f) / (16 * 1.0f);
    }
}
