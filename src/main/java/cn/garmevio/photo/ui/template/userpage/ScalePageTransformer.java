/*
 * Shrinks the height of ViewPager pages as they move away from the center. A centered page keeps
 * full height, and a page one full width away drops to 90 percent.
 */
package cn.garmevio.photo.ui.template.userpage;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 红人推荐缩放工具类.
 */

public class ScalePageTransformer implements ViewPager.PageTransformer {//缩放

    @Override
    public void transformPage(View page, float position) {

        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }

        float tempScale = position < 0 ? 1 + position : 1 - position;

        float slope = 1 - 0.9f;
        // Position 0.5 gives tempScale 0.5, so the scale is 0.9 + 0.5 * 0.1 = 0.95. Positions are
        // clamped first, so pages further out also stay at 0.9.
        float scaleValue = 0.9f + tempScale * slope;

        page.setScaleY(scaleValue);
        if (Build.VERSION.SDK_INT < 19) {
            page.getParent().requestLayout();
        }
    }
}
