/*
 * Converts dp to pixels. All four methods end in ScreenUtils.dpToPx, so they always agree.
 */
package cn.garmevio.photo.util;

import android.content.Context;

/**
 * dp 换算为像素
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
