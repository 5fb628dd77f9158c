/*
 * Builds a full-screen, transparent popup with a bottom-aligned column of text buttons, one per
 * string in the given list, and reports the tapped position to a listener. The constructor stores
 * the listener, activity and items before calling `initContent`, which inflates the layout, makes
 * the background close the popup and then calls `populateOptions`. Each option button carries the
 * list position it was built from. A tap on an option does not close the popup; the listener must
 * do that. An empty list leaves only the background.
 */
package cn.garmevio.photo.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DensityUtils;

import java.util.List;

public class OptionListPopup extends PopupWindow {

    private Activity activity;
    private OptionSelectListener listener;
    private List<String> items;

    public OptionListPopup(Activity context, List<String> items, OptionSelectListener onClickListener) {
        super(context);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        context.getWindowManager().getDefaultDisplay().getWidth();
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);

        this.setBackgroundDrawable(new ColorDrawable(0x00ffffff));

        // Assigned before `initContent` runs, because `populateOptions` and the option listeners
        // read all three.
        listener = onClickListener;
        activity = context;
        this.items = items;

        initContent();
    }

    private void initContent(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.popup_option_list, null);
        setContentView(view);

        View bg = view.findViewById(R.id.popup_option_list_bg);
        // The background covers the screen around the menu, so tapping it acts as a tap outside.
        bg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });

        populateOptions(view);
    }

    private void populateOptions(View root){
        // Pins the menu column to the bottom of its parent in code, replacing the layout's own
        // params; the column's parent must be a RelativeLayout for this rule to apply.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LinearLayout menuRoot = (LinearLayout)root.findViewById(R.id.popup_option_list_root);
        menuRoot.setLayoutParams(para);

        // Gives each label 10dp of vertical padding above and below.
        int padding = DensityUtils.dipToPx(activity, 10);
        // Counts items so each button knows its list position; for ["Save", "Share"] the indexes
        // are 0 and 1.
        int i = 0;
        for (String item : items){

            // A divider precedes every button, including the first, so n items add 2n children to
            // the column.
            View divider = new View(activity);
            divider.setBackgroundColor(Color.parseColor("#e6e6e6"));
            // The divider height is 1 raw pixel, not 1dp, so it stays hairline on every density.
            divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            menuRoot.addView(divider);

            LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            Button opt = new Button(activity);
            // `View.setBackground` needs API level 16 or later.
            opt.setBackground(activity.getResources().getDrawable(R.drawable.color_white_to_gray));

            opt.setTextColor(Color.parseColor("#3C99E5"));
            opt.setLayoutParams(para2);
            opt.setText(item);
            opt.setTextSize(17);
            opt.setPadding(0, padding, 0, padding);
            // Each button gets its own listener instance, so the index is fixed when the button is
            // built.
            opt.setOnClickListener(new OptionClickListener(i));

            menuRoot.addView(opt);

            i ++;
        }
    }

    public void showAtBottom(View parent) {
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismissIfShowing(){
        if(isShowing()){
            dismiss();
        }
    }

    /**
     * Holds the index captured at build time, because the loop variable keeps changing.
     */
    private class OptionClickListener implements OnClickListener {

        private int index;
        public OptionClickListener(int n){
            index = n;
        }

        @Override
        public void onClick(View v) {
            // Not null-checked, so a null listener throws on tap; the popup is left open.
            listener.onOptionSelected(index);
        }

    }

    public interface OptionSelectListener {
        public void onOptionSelected(int index);
    }

}
