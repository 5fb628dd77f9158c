/*
 * Shows a dialog-like popup as wide as the screen minus 30dp and as tall as its content. It holds
 * a message and one button whose label and click handler come from the caller. `showAtCenter`
 * shows it centered and then dims the activity through PopupDimHelper. Every close restores the
 * activity: `onDismiss`, which the popup registers on itself, covers back-key and outside-touch
 * closes, and `dismissAndRestore` is the explicit path.
 */
package cn.garmevio.photo.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.garmevio.photo.util.ScreenUtils;

public class SavePopup extends PopupWindow implements OnDismissListener{


    private Activity activity;
    private View view;
    public SavePopup(Activity context, String str,String BtnStr,OnClickListener onClickListener){
        super(context);
        activity = context;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setOnDismissListener(this);

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // If `dipToPx(activity, 30f)` returns 90 on a 720px-wide display, the popup is 630px wide.
        int width = screenWidth - ScreenUtils.dipToPx(activity,30f);
        this.setWidth(width);

        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(0x00ffffff));

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.save_popup, null);
        setContentView(view);
        Button saveImg = (Button) view.findViewById(R.id.popup_save_img);
        saveImg.setText(BtnStr);
        // The button does not close the popup; its listener should call `dismissAndRestore` or
        // `dismiss` to close it and undo the dimming.
        saveImg.setOnClickListener(onClickListener);
        TextView textView = (TextView) view.findViewById(R.id.popup_save_text);
        // `str` fills the message text, while `BtnStr` above fills only the button label.
        textView.setText(str);
    }

    public void showAtCenter(View parent) {
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Dims after showing, so the dimming is undone by `onDismiss` however the popup closes.
        PopupDimHelper.dim(activity);
    }

    public void dismissAndRestore(){
        // dismiss already fires `onDismiss`, so restore runs twice on this path and must tolerate
        // repeats.
        dismiss();
        PopupDimHelper.restore(activity);
    }

    @Override
    public void onDismiss() {
        PopupDimHelper.restore(activity);
    }
}
