/*
 * Builds a dialog pinned to the bottom of the screen with two full-width rows: a pink title row
 * that acts as the confirm choice and a grey cancel row, with a divider image between them. The
 * views and the dialog window are created once in the constructor. Callers then set the title text
 * and the listener, and call show. Both rows share one touch listener, which tints a row while it
 * is pressed, and one click listener, which dismisses the dialog and reports the choice through
 * OnDialogChooseListener.
 */
package com.gardenix.lib.edit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class BottomDialog {

    RelativeLayout rootLayout;
    LinearLayout contentLayout;

    TextView menuTitleView;
    ImageView dividerView;
    TextView cancelView;

    Dialog dialog;
    /**
     * Stays null until setOnDialogChooseListener is called. While it is null, tapping either row
     * neither dismisses the dialog nor reports anything.
     */
    OnDialogChooseListener listener;
    public BottomDialog(Context context){
        initView(context);
    }

    private void initView(Context context){
        rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootlayoutlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentLayout, rootlayoutlp);

        LinearLayout.LayoutParams menuTitleViewlp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Utils.getRealPixel2(100));
        menuTitleView = new TextView(context);
        menuTitleView.setGravity(Gravity.CENTER);
        menuTitleView.setTextSize(18);
        menuTitleView.setTextColor(Color.rgb(255, 73, 120));
        menuTitleView.setBackgroundColor(Color.rgb(255, 255, 255));
        contentLayout.addView(menuTitleView, menuTitleViewlp);
        // Both listeners are needed on each row: the touch listener only handles the pressed tint,
        // and the click listener handles the choice.
        menuTitleView.setOnTouchListener(touchListener);
        menuTitleView.setOnClickListener(clickListener);

        LinearLayout.LayoutParams dividerlp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dividerView = new ImageView(context);
        dividerView.setBackgroundResource(R.drawable.dw_chatpage_reportdialog_line);
        contentLayout.addView(dividerView, dividerlp);

        LinearLayout.LayoutParams cancelViewlp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Utils.getRealPixel2(100));
        cancelView = new TextView(context);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setText("取消");
        cancelView.setTextSize(16);
        cancelView.setTextColor(Color.rgb(153, 153, 153));
        cancelView.setBackgroundColor(Color.rgb(255, 255, 255));

        contentLayout.addView(cancelView, cancelViewlp);
        cancelView.setOnTouchListener(touchListener);
        cancelView.setOnClickListener(clickListener);



        dialog = new Dialog(context, R.style.dw_dialog);
        dialog.setContentView(rootLayout);

        Window window = dialog.getWindow();
        // The window attributes are read, changed and then written back with setAttributes. The
        // width is taken from Utils.getScreenW so the rows can span the screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Utils.getScreenW();
        lp.alpha = 0.97f;
        lp.dimAmount = 0.7f;
        window.setWindowAnimations(R.style.dw_animated_slide_bottom_in);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        // Touching outside closes the dialog without calling either listener method.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Both rows call this before notifying the listener, so the callback always runs with the
     * dialog already closed.
     */
    public void dissmiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    public void setMenuTitle(String str) {
        menuTitleView.setText(str);
    }


    public void setOnDialogChooseListener(OnDialogChooseListener l) {
        listener = l;
    }

    public void show() {
        if(dialog != null) {
            dialog.show();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The views are told apart by identity against the two fields, so only the title and
            // cancel rows react to clicks.
            if (view == menuTitleView) {
                if(listener != null) {
                    dissmiss();
                    listener.onChooseOk();
                }
            } else if (view == cancelView){
                if(listener != null) {
                    dissmiss();
                    listener.onChooseCancel();
                }

            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(Color.rgb(245, 245, 245));
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(Color.rgb(255,255,255));
                    break;

            }
            // Returning false leaves the event unconsumed, so the view still runs its own click
            // handling and the click listener fires on release. ACTION_CANCEL also restores white,
            // so a press taken over by a parent does not leave the row grey.
            return false;
        }
    };

    /**
     * onChooseOk fires for a tap on the title row and onChooseCancel for a tap on the cancel row,
     * each after the dialog has been dismissed.
     */
    public interface OnDialogChooseListener {
        public void onChooseOk();
        public void onChooseCancel();
    }
}
