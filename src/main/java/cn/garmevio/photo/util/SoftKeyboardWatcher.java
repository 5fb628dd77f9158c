/*
 * Detects the soft keyboard by watching how much of the window stays visible. attach registers a
 * global layout listener on the first child of the activity's content frame. On each layout pass
 * checkKeyboardHeight measures the visible display frame; when its height changes, it reports the
 * keyboard as shown if more than a quarter of the root height is covered.
 */
package cn.garmevio.photo.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 运行界面中的键盘状态监听类
 */
public class SoftKeyboardWatcher {

    private View contentView;//activity的根View
    private OnKeyboardChangeListener listener;
    private int lastVisibleHeight;

    private SoftKeyboardWatcher(Activity activity) {
        // The content view must be a FrameLayout with at least one child, since the cast and
        // getChildAt(0) rely on it.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboardHeight();
            }
        });
    }

    /**
     *
     *在当前界面(activity)中添加一个键盘状态监听器
     * @param activity 进行监听的当前Activity
     */
    public static SoftKeyboardWatcher attach(Activity activity) {
        return new SoftKeyboardWatcher(activity);
    }

    public void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }
    /*
    * 窗口可见高度发生变化时，根据被遮挡的高度是否超过根视图高度的1/4
    * 判断虚拟键盘是否显示，并通知监听器
    * */
    private void checkKeyboardHeight() {
        // Without a listener, changes are not recorded, so the first layout after setListener
        // reports the current state.
        if (listener != null) {
            int visibleHeight = getVisibleHeight();
            // lastVisibleHeight stores the visible height, so the listener fires only when that
            // height changes.
            if (visibleHeight != lastVisibleHeight) {
                int rootViewHeight = contentView.getRootView().getHeight();
                int offHeight = rootViewHeight - visibleHeight;
                // Example: root 1920 and visible 1100 leave 820 hidden, more than 480, so visible
                // is reported.
                if (offHeight > rootViewHeight / 4) {
                    listener.keyboardVisibilityChanged(true);
                } else {
                    listener.keyboardVisibilityChanged(false);
                }
                // requestLayout only schedules a pass; lastVisibleHeight is stored right after, so
                // the follow-up callback sees an unchanged height and does not notify again.
                contentView.requestLayout();
                lastVisibleHeight = visibleHeight;
            }
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public interface OnKeyboardChangeListener {
        public void keyboardVisibilityChanged(boolean visible);
    }
}
