/*
 * Holds at most one child: setView removes whatever is shown and adds the new view so that it
 * fills the container.
 */
package cn.garmevio.photo.ui.user.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 只容纳一个子View的容器，setView替换当前的子View
 */
public class SimpleViewSwithcer extends FrameLayout {

    public SimpleViewSwithcer(Context context) {
        super(context);
    }

    public void setView(View view) {
        removeAllViews();
        // The view must not already have another parent, or addView throws.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
