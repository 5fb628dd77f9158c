/*
 * Shows a full-screen popup over a translucent dark backdrop and closes it when a finger is lifted
 * outside the `poco_window` child of the content view. The constructor that takes a content view
 * first builds a zero-sized window through the (View, int, int) constructor. It then replaces the
 * size with match-parent, makes the window focusable and installs the backdrop and the touch rule.
 */
package cn.garmevio.photo.view;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.garmevio.photo.R;

public class OverlayPopup extends PopupWindow {


    public OverlayPopup(View contentView, OnClickListener listener){
        // Starts from a zero-sized window; the MATCH_PARENT calls below replace both sizes.
        this(contentView, 0, 0);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 0x66000000 is black with alpha 0x66, so whatever lies behind the popup shows through,
        // darkened.
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        // Dismiss when a touch is released outside the poco_window child
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bounds are read again on every event, so they follow any relayout of the
                // child. They are in the child's parent's coordinates, while the event is relative
                // to contentView.
                View child = contentView.findViewById(R.id.poco_window);
                int top=child.getTop();
                int bottom=child.getBottom();
                int left=child.getLeft();
                int right=child.getRight();
                int ty = (int)event.getY();
                int tx = (int)event.getX();
                // Only the release decides. For a child spanning x 100 to 500, a release at x 50
                // dismisses, while one at x 300 does not.
                if (event.getAction()==MotionEvent.ACTION_UP){
                    if(ty<top || ty > bottom||tx<left||tx>right){
                        OverlayPopup.this.dismiss();
                    }
                }

                // Every touch is consumed, including presses and moves that change nothing.
                return true;
            }
        });
    }

    public OverlayPopup() {
    }

    public OverlayPopup(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
