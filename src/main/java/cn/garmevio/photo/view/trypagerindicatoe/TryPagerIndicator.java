/*
 * Builds one text tab per page of the pager's current adapter and keeps the highlight in step with
 * the pager. setViewPager has to be called after the adapter is set, as the tab count and titles
 * are read then. A tab tap sets the pager's page, which fires pageListener and so select.
 */
package cn.garmevio.photo.view.trypagerindicatoe;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager, one per page with the adapter's page title: a tap shows that page, and
 * the current page's tab is highlighted (blue and underlined by its bottom bar).
 */
public class TryPagerIndicator extends LinearLayout {

    /**
     * Opaque ARGB colours: blue for the selected tab, grey for the others.
     */
    private static final int SELECTED_COLOR = 0xFF2D8CF0;
    private static final int NORMAL_COLOR = 0xFF666666;

    private ViewPager viewPager;

    public TryPagerIndicator(Context context) {
        this(context, null);
    }

    public TryPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // Drops tabs from an earlier call.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 shares the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Removing first keeps a repeated call with the same pager from registering the listener
        // twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        // Highlights the current page right away, since the listener only fires on later changes.
        select(pager.getCurrentItem());
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    private void select(int position) {
        // Underline height of 2 dp, e.g. 6 px at density 3.
        int bar = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            // Each selection makes a new underline drawable; the other tabs lose their background
            // entirely.
            tab.setBackground(selected ? new BottomBar(SELECTED_COLOR, bar) : null);
        }
    }

    /** The selected tab's underline. */
    private static class BottomBar extends android.graphics.drawable.ColorDrawable {
        private final int height;

        BottomBar(int color, int height) {
            super(color);
            this.height = height;
        }

        @Override
        public void draw(android.graphics.Canvas canvas) {
            android.graphics.Rect b = getBounds();
            canvas.save();
            // Clips to the bottom strip, so the colour fill over the full bounds shows only as an
            // underline.
            canvas.clipRect(b.left, b.bottom - height, b.right, b.bottom);
            super.draw(canvas);
            canvas.restore();
        }
    }
}
