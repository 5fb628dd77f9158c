/*
 * Shows a dialog-like popup from `linkpoco_popup` that is as wide as the screen minus 30dp and as
 * tall as its content. Its yes and no buttons both go to the caller's single listener. The popup
 * does not dim anything itself. Each close restores the activity through PopupDimHelper, both via
 * `dismissAndRestore` and via the `onDismiss` callback it registers on itself.
 */
package cn.garmevio.photo.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.garmevio.photo.util.ScreenUtils;

public class LinkPopup extends PopupWindow implements OnDismissListener {

    private Activity activity;
    private View view;


    public LinkPopup(Activity context, OnClickListener onClickListener) {
        super(context);
        activity = context;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setOnDismissListener(this);

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // If `dipToPx(activity, 30f)` returns 90 on a 1080px-wide display, the popup is 990px
        // wide.
        int width = screenWidth - ScreenUtils.dipToPx(activity,30f);
        this.setWidth(width);

        // Wrap-content height lets the inflated layout decide how tall the popup is.
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(0x00ffffff));

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.linkpoco_popup, null);

        setContentView(view);
        Button linkIntent = (Button) view.findViewById(R.id.popup_link_yes);
        linkIntent.setOnClickListener(onClickListener);
        Button cancel = (Button) view.findViewById(R.id.popup_link_no);
        // Both buttons share one listener, which must tell them apart by view id and close the
        // popup itself.
        cancel.setOnClickListener(onClickListener);
    }

    /**
     * dismiss already fires `onDismiss`, so restore runs twice on this path and must tolerate
     * being repeated.
     */
    public void dismissAndRestore() {
        dismiss();
        PopupDimHelper.restore(activity);
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, including back-key and outside-touch closes, so the restore is
        // never skipped.
        PopupDimHelper.restore(activity);
    }
}
