package cn.garmevio.photo.view.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;

import cn.garmevio.photo.view.HackyViewPager;

/**
 * The photo browser's pager: a HackyViewPager, which survives the "pointerIndex out of range" that ViewPager throws
 * when a pinch on a zoomed page ends inside it.
 */
public class MultiTouchViewPager extends HackyViewPager {

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
