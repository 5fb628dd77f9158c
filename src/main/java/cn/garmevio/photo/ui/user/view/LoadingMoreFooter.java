/*
 * Builds a horizontal "load more" row in code, with a spinner held in a SimpleViewSwithcer
 * followed by a tip label. The constructor calls init to set padding and layout and to add both
 * children. setState then changes the label text and the visibility of the spinner and the whole
 * row for one of three state constants. dipToPx converts every size from dp to pixels with the
 * screen density.
 */
package cn.garmevio.photo.ui.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class LoadingMoreFooter extends LinearLayout {

    private SimpleViewSwithcer switcher;
    private TextView tipText;
    private Context context;

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        // Only the left, top and bottom padding are set: 55dp on the left and 5dp above and below,
        // with no right padding.
        setPadding(dipToPx(context,55f), dipToPx(context,5f), 0, dipToPx(context,5f));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);

        switcher = new SimpleViewSwithcer(context);
        // Fixes the spinner's box at 16dp square.
        ViewGroup.LayoutParams switcherParams = new ViewGroup.LayoutParams(dipToPx(context,16f), dipToPx(context,16f));
        switcher.setLayoutParams(switcherParams);
        ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyle);
        switcher.setView(progressBar);
        addView(switcher);

        tipText = new TextView(context);
        tipText.setText("正在载入...");
        tipText.setTextColor(context.getResources().getColor(R.color.black_000000));
        tipText.setTextSize(13);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 65dp left margin spaces the label away from the spinner.
        tipParams.setMargins(dipToPx(context,65f), 0, 0, 0);
        tipParams.gravity = Gravity.CENTER_HORIZONTAL;
        tipText.setLayoutParams(tipParams);
        addView(tipText);
    }

    public void setProgressStyle(int style) {
        // Swaps in a fresh default-style spinner; the new ProgressBar replaces the one the
        // switcher held.
        switcher.setView(new ProgressBar(context, null, android.R.attr.progressBarStyle));
    }

    public static final int STATE_LOADING = 0;//正在加载中
    public static final int STATE_COMPLETE = 1;//加载完成
    public static final int STATE_NOMOREDATA = 2;//没有更多数据了

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                switcher.setVisibility(View.VISIBLE);
                tipText.setText("正在载入...");
                tipText.setVisibility(View.VISIBLE);
                // Restores the spinner and row, since the other states hide them.
                setVisibility(View.VISIBLE);
                break;

            case STATE_COMPLETE:
                tipText.setText("加载完成");
                // Hides the whole row, so the new text is not seen until a later state shows it.
                setVisibility(View.GONE);
                break;

            case STATE_NOMOREDATA:
                tipText.setText("没有更多数据.");
                // Keeps the row visible with only the message, and the spinner hidden.
                switcher.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
        }
    }

    public static int dipToPx(Context context,float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 55dp at density 2.0 gives 110.5, which
        // becomes 110, and 5dp at density 1.5 gives 8.
        return (int)(dip * scale + 0.5f);
    }
}
