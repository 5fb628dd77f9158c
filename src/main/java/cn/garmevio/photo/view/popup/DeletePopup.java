/*
 * Shows a full-screen, transparent deletion prompt inflated from `delet_popup`. The confirm button
 * goes straight to the caller's listener. The cancel button and the background text view both
 * close the popup through `dismissIfShowing`. `showAtBottom` anchors the window to the bottom of
 * the parent's window. The popup registers itself as its own dismiss listener, and that callback
 * does nothing.
 */
package cn.garmevio.photo.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class DeletePopup extends PopupWindow implements OnDismissListener{


    private Activity activity;
    private View view;
    public DeletePopup(Activity context, OnClickListener onClickListener){
        super(context);
        activity = context;
        // Focusable lets the popup take key input, so the back key can close it.
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setOnDismissListener(this);

        context.getWindowManager().getDefaultDisplay().getWidth();
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // A fully transparent background still counts as a background drawable, which PopupWindow
        // uses for back-key and outside-touch dismissal on older platform versions.
        this.setBackgroundDrawable(new ColorDrawable(0x00ffffff));

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the popup's own match-parent size, not a parent layout,
        // decides the content's size.
        view = inflater.inflate(R.layout.delet_popup, null);

        setContentView(view);
        Button sure = (Button) view.findViewById(R.id.popup_delet_sure);
        // The confirm button does not close the popup, so the caller's listener must dismiss it,
        // for example through `dismissIfShowing`.
        sure.setOnClickListener(onClickListener);
        Button cancel = (Button) view.findViewById(R.id.popup_delet_cancel);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });
        // Because the popup fills the screen, this background view acts as the tap-outside area.
        TextView background = (TextView) view.findViewById(R.id.popup_delet_bg);
        background.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });
    }

    public void showAtBottom(View parent) {
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Calls dismiss only while the popup is showing, so repeated taps or calls before showing do
     * nothing.
     */
    public void dismissIfShowing(){
        if(isShowing()){
            dismiss();
        }
    }

    /**
     * Left empty, so nothing runs when the popup closes by any path.
     */
    @Override
    public void onDismiss() {

    }


}
