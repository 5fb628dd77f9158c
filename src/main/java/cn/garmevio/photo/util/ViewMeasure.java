/*
 * Measures a view with no size limit in either direction, to learn its natural width or height
 * before it has been laid out; each call measures again.
 */
package cn.garmevio.photo.util;

import android.view.View;

/**
 * 测量未布局的 View 的自然大小
 */
class ViewMeasure {

    private static void measure(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    static int measureWidth(View view) {
        measure(view);
        return view.getMeasuredWidth();
    }

    static int measureHeight(View view) {
        measure(view);
        return view.getMeasuredHeight();
    }
}
