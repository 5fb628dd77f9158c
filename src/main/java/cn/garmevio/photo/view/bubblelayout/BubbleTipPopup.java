/*
 * A popup holding one blue text tip. It closes when the tip is tapped, and also on a touch
 * outside, because it is outside-touchable and has a background. showAt measures the tip to centre
 * it above an anchor view.
 */
package cn.garmevio.photo.view.bubblelayout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip bubble over a view (the send button, for a user with no works yet); a tap anywhere
 * closes it.
 */
public class BubbleTipPopup extends PopupWindow {

    public BubbleTipPopup(Activity activity) {
        super(activity);
        TextView tip = new TextView(activity);
        // 10 dp of padding as whole pixels, truncated: at density 2.75 that is 27 px.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        tip.setBackgroundColor(0xFF2D8CF0);
        tip.setTextColor(Color.WHITE);
        tip.setText("点这里发布你的第一组作品");
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(tip);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // A non-null background is what lets a PopupWindow close on outside touches on older
        // platform versions; transparent keeps it invisible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the bubble centred above anchor.
     */
    public void showAt(View anchor) {
        View content = getContentView();
        // The content has not been laid out before the first show, so it is measured here without
        // limits to learn its size.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        // showAsDropDown places the popup below the anchor, so moving up by the anchor's height
        // plus the tip's height puts the tip's bottom at the anchor's top. A 100-wide anchor and a
        // 240-wide tip give x = -70, which centres the tip.
        int y = -(anchor.getHeight() + content.getMeasuredHeight());
        showAsDropDown(anchor, x, y);
    }
}
