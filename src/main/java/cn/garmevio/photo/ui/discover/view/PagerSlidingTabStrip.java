/*
 * Draws a row of equal-width text tabs that mirror a ViewPager's adapter, with an underline that
 * tracks the pager's scrolling. setViewPager registers a page listener and then builds the tabs.
 * The listener's scroll callback stores position and offset in fields that onDraw reads to place
 * the underline. Its selection callback recolours the tabs and scrolls the strip to the chosen
 * one. notifyDataSetChanged reads the stored pager, so it needs setViewPager to have run first. A
 * tab tap calls setCurrentItem, which flows back through the same listener.
 */
package cn.garmevio.photo.ui.discover.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of the ViewPager, titled with the adapter's page titles. Tapping a tab selects
 * its page; a line under the tabs follows the pager while it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xFF999999;
    private static final int SELECTED_TEXT_COLOR = 0xFF333333;
    private static final int INDICATOR_COLOR = 0xFF3C99E5;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * Index of the page at the left of the pager's viewport; together with currentOffset, a
     * fraction from 0 to 1 toward the next page, it positions the underline.
     */
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport makes the tab container at least as wide as the strip, so the
        // weighted tabs share the full width.
        setFillViewport(true);
        // Scroll views skip onDraw by default; clearing this flag lets onDraw paint the underline.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.WHITE);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 2dp converted to pixels, for example 6 px at density 3.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        indicatorPaint.setColor(INDICATOR_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only stored here; invalidate schedules onDraw, which turns these values into the
                // underline's position.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the tab sits in the middle: with a 1080 px strip and a 270 px tab
                    // whose left edge is at 540, the target x is 540 - (1080 - 270) / 2 = 135.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        // Builds the tabs at once so the strip matches the adapter as soon as the pager is
        // attached.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, so call this again whenever the page count or titles
        // change; the old tab views and their listeners are dropped.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives zero tabs, and the loop then never touches the adapter.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied into a final local so each click listener captures its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the container.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Aligns colours and underline with the page already showing; currentOffset is left
        // unchanged.
        currentPosition = pager.getCurrentItem();
        updateTabColors(currentPosition);
    }

    /**
     * The view of the tab at the position, or null.
     */
    public View getTabView(int position) {
        return tabsContainer.getChildAt(position);
    }

    /**
     * Only TextView children are recoloured. Every index other than selected gets the plain
     * colour, so an out-of-range index clears all highlights.
     */
    private void updateTabColors(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before any tabs exist, or with a stale position, the child is null and no underline is
        // drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Moves both edges toward the next tab by the offset. With the tab at 0 to 270, the next
        // at 270 to 540 and offset 0.5, the line spans 135 to 405. The last tab has no next view,
        // so its line stays put.
        if (next != null && currentOffset > 0f) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
