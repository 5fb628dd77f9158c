/*
 * Reads the screen size in pixels from the context's display metrics and converts dp to pixels.
 * The instance methods reuse the context given at construction, and the static ones take a context
 * per call. dipToPx and dp2px only forward to dpToPx.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp 换算
 */
public class ScreenUtils {
    private final Context context;

    public ScreenUtils(Context context) {
        this.context = context;
    }

    public int getScreenWidth() {
        return getScreenWidth(context);
    }

    public int getScreenHeight() {
        return getScreenHeight(context);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** 屏幕对角线长度（像素） */
    public static double getScreenDiagonal(Context context) {
        // The diagonal comes from the width and height; for example, 1080 by 1920 gives about 2203
        // pixels.
        return Math.hypot(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getScreenWidthDp(Context context) {
        // Dividing by density and casting truncates: 1080 px at density 3 gives 360 dp.
        return (int) (getScreenWidth(context) / metrics(context).density);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 3 dp at
        // density 1.5 is 4.5, which becomes 5 rather than 4.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
