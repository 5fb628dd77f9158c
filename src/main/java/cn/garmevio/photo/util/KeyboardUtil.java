/*
 * Shows and hides the soft keyboard and sizes a panel that stands in for it. The last known
 * keyboard height and the panel limits from dimension resources are cached in static fields, where
 * 0 means not loaded yet. getAdjustedPanelHeight combines them, loading the keyboard height
 * through KeyboardPrefs on first use. The touch tests compare an event's coordinates with a view's
 * window-relative rectangle.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.garmevio.photo.R;

/**
 * 键盘相关操作的工具类
 */
public class KeyboardUtil {

    private static int keyboardHeight = 0;
    private static int maxPanelHeight = 0;
    private static int minPanelHeight = 0;

    public static void showKeyboard(View v) {
        // Focus is requested first so the input method has a focused view to serve.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        v.clearFocus();
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static boolean saveKeyboardHeight(Context context, int keyboardHeight) {
        boolean ret = false;
        // Only a changed, non-negative height updates the cache and is persisted; otherwise false
        // is returned without writing.
        if (KeyboardUtil.keyboardHeight != keyboardHeight && keyboardHeight >= 0) {
            KeyboardUtil.keyboardHeight = keyboardHeight;
            Log.d("KeyBordUtil", String.format("save keyboard: %d", keyboardHeight));
            ret = KeyboardPrefs.save(context, keyboardHeight);
        }
        return ret;
    }
    /**
     *
     * 返回键盘高度
     */
    public static int getKeyboardHeight(Context context) {
        // A zero cache, including a saved height of 0, triggers a load that passes the minimum
        // panel height to KeyboardPrefs.load.
        if (keyboardHeight == 0) {
            keyboardHeight = KeyboardPrefs.load(context, getMinPanelHeight(context.getResources()));
        }
        return keyboardHeight;
    }

    public static int getAdjustedPanelHeight(Context context) {
        int min = getMinPanelHeight(context.getResources());
        int max = getMaxPanelHeight(context.getResources());
        int adjust = KeyboardUtil.getKeyboardHeight(context);
        // Clamps the keyboard height into [min, max]; with min 200 and max 400, 150 gives 200 and
        // 600 gives 400. If min exceeded max, max would win because it is applied last.
        adjust = Math.max(min, adjust);
        adjust = Math.min(max, adjust);
        return adjust;
    }

    public static int getMaxPanelHeight(Resources resources) {
        // The resource is read once per process and cached afterwards.
        if (maxPanelHeight == 0) {
            maxPanelHeight = resources.getDimensionPixelSize(R.dimen.max_panel_height);
        }
        return maxPanelHeight;
    }

    public static int getMinPanelHeight(Resources resources) {
        if (minPanelHeight == 0) {
            minPanelHeight = resources.getDimensionPixelSize(R.dimen.min_panel_height);
        }
        return minPanelHeight;
    }


    public static boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Null or non-EditText views return false, so they are never reported as touched outside.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // Strict comparisons make points on the edge count as outside; the event coordinates
            // are compared directly with window coordinates, so they must be in the same space.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public static boolean isTouchInsideView(View v, MotionEvent event) {
        if (v != null) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
