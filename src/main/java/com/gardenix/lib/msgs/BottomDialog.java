/*
 * Bottom-anchored confirm sheet with one configurable action row and a fixed "取消" row, reporting
 * the choice through OnDialogChooseListener. The constructor builds the views and the Dialog
 * window straight away. setMenuTitle supplies the action text, and show and dissmiss control
 * display. Both rows share one touch listener for pressed shading and one click listener that
 * dismisses the dialog and then notifies the listener.
 */
package com.gardenix.lib.msgs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class BottomDialog {
    Dialog dialog;
    RelativeLayout rootLayout;
    LinearLayout buttonContainer;
    TextView okButton;
    ImageView divider;
    TextView cancelButton;
    /**
     * While this is null, tapping either row neither dismisses nor reports anything; touching
     * outside still closes the dialog.
     */
    OnDialogChooseListener chooseListener;
    public interface OnDialogChooseListener {
        public void onChooseOk();
        public void onChooseCancel();
    }

    public BottomDialog(Context context) {
        initViews(context);
    }
    private void initViews(Context context) {
        rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonContainer = new LinearLayout(context);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(buttonContainer,rootParams);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
        okButton = new TextView(context);
        okButton.setGravity(Gravity.CENTER);
        okButton.setTextSize(18);
        okButton.setTextColor(Color.rgb(255, 73, 120));
        okButton.setBackgroundColor(Color.rgb(255, 255, 255));
        buttonContainer.addView(okButton,param1);
        okButton.setOnTouchListener(touchListener);
        okButton.setOnClickListener(clickListener);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        divider = new ImageView(context);
        divider.setBackgroundResource(R.drawable.dw_chatpage_reportdialog_line);
        buttonContainer.addView(divider,param2);

        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
        cancelButton = new TextView(context);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText("取消");
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(Color.rgb(153, 153, 153));
        cancelButton.setBackgroundColor(Color.rgb(255, 255, 255));
        buttonContainer.addView(cancelButton,param3);
        cancelButton.setOnTouchListener(touchListener);
        cancelButton.setOnClickListener(clickListener);

        dialog = new Dialog(context, R.style.dw_dialog);
        dialog.setContentView(rootLayout);
        Window dialogWindow = dialog.getWindow();
        // The window attributes are edited and then written back with setAttributes: full screen
        // width, 0.97 window alpha and 0.7 dim behind it. The window also gets bottom gravity and
        // the slide-in animation style.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = Utils.getScreenW();
        lp.alpha = 0.97f; //透明度
        lp.dimAmount = 0.7f;
        dialogWindow.setWindowAnimations(R.style.dw_animated_slide_bottom_in);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

    }

    /**
     * Dismisses first and then calls onChooseOk or onChooseCancel according to which row was
     * tapped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == okButton){
                if(chooseListener!=null){
                    dissmiss();
                    chooseListener.onChooseOk();
                }
            }else if (v==cancelButton){
                if(chooseListener!=null){
                    dissmiss();
                    chooseListener.onChooseCancel();
                }
            }
        }
    };

    /**
     * Shades the row light grey on press and restores white on release or cancel. Returning false
     * leaves the event unconsumed, so the click listener still receives the tap.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(Color.rgb(245, 245, 245));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundColor(Color.rgb(255, 255, 255));
                    break;
            }
            return false;
        }
    };


    public void dissmiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public void setMenuTitle(String title) {
        // The action row has no text until this is called.
        okButton.setText(title);
    }

    public void setOnDialogChooseListener(OnDialogChooseListener l){
        chooseListener = l;
    }

    public void show() {
        if(dialog != null){
            dialog.show();
        }
    }
}
