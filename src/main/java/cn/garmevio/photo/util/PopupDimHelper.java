/*
 * Dims the whole activity window while a popup is open and brings it back afterwards, by setting
 * the window's alpha through its layout attributes. Each public method ends in the one private
 * setter. The dim-style names pass 0.5 and the restore-style names pass 1, so any dim call can be
 * paired with any restore call. A null activity is ignored.
 */
package cn.garmevio.photo.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 弹窗显示时让窗口背景变暗，关闭时恢复
 */
public class PopupDimHelper {
    private static final float DIM_ALPHA = 0.5f;

    /**
     * Reads the current attributes, changes only alpha and writes them back; setAttributes is what
     * makes the window apply the new value.
     */
    private static void setAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void dim(Activity activity) {
        setAlpha(activity, DIM_ALPHA);
    }

    public static void dimBackground(Activity activity) {
        dim(activity);
    }

    public static void dimScreen(Activity activity) {
        dim(activity);
    }

    public static void show(Activity activity) {
        dim(activity);
    }

    public static void restore(Activity activity) {
        setAlpha(activity, 1f);
    }

    public static void restoreBackground(Activity activity) {
        restore(activity);
    }

    public static void undimBackground(Activity activity) {
        restore(activity);
    }

    public static void undimScreen(Activity activity) {
        restore(activity);
    }

    public static void clearDim(Activity activity) {
        restore(activity);
    }

    public static void dismiss(Activity activity) {
        restore(activity);
    }
}
