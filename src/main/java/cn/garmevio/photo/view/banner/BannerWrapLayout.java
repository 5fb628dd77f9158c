/*
 * Wraps a BannerViewPager that fills this layout, plus a row of indicator dots pinned to the
 * bottom centre, and relays page changes and taps between them. Callers bind a PagerAdapter
 * together with the URL count so the dots match the pages. The selected page position is wrapped
 * over the dot count to highlight one dot and to report which item a tap hit. Timing, direction
 * and release calls go straight to the pager.
 */
package cn.garmevio.photo.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerWrapLayout extends RelativeLayout implements ViewPager.OnPageChangeListener, BannerViewPager.OnSingleTapListener {
    private Context context;
    private BannerViewPager viewPager;
    private LinearLayout dotContainer;
    private List<View> dots;

    public BannerWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerWrapLayout(Context context) {
        super(context);
        init();
    }

    public BannerWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this after super returns. By then the fields declared at the end of
     * the class are initialized, so the dot margins below already hold 5 and 10.
     */
    private void init() {
        context = getContext();
        initViewPager();
        initDots();
    }

    private void initViewPager() {
        viewPager = new BannerViewPager(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(params);
        viewPager.addOnPageChangeListener(this);
        viewPager.setSingleTapLisener(this);
        this.addView(viewPager);
    }

    private void initDots() {
        dotContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = DensityUtils.dp2px(context, dotMarginBottom);
        params.rightMargin = DensityUtils.dp2px(context, dotMarginRight);
        dotContainer.setLayoutParams(params);
        dots = new ArrayList<>();
        this.addView(dotContainer);
    }

    /**
     * urlSize should equal the adapter's list size, because page positions are wrapped by the dot
     * count. Dots are built only if setNeedAddDot(true) was called first. The position then resets
     * to 0 and the timer starts.
     */
    public void bindAdapter(PagerAdapter adapter, int urlSize) {
        viewPager.setAdapter(adapter);
        if (needAddDot) {
            buildDots(urlSize);
        }
        currentPosition = 0;
        viewPager.startAutoScroll();
    }

    private void clearDots() {
        dotContainer.removeAllViews();
        dots.clear();
    }

    /**
     * Old dots are cleared first, so rebinding does not add a second row. Each dot is a 5dp square
     * with a 5dp left margin, and the first one starts highlighted to match page 0.
     */
    private void buildDots(int urlSize) {
        clearDots();
        for (int i = 0; i < urlSize; i++) {
            View dot = new View(context);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot_focused);
            } else {
                dot.setBackgroundResource(R.drawable.dot_normal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 5),
                    DensityUtils.dp2px(context, 5));
            params.setMargins(DensityUtils.dp2px(context, 5), 0, 0, 0);
            dot.setLayoutParams(params);

            dotContainer.addView(dot);
            dots.add(dot);
        }
    }

    public void setNeedAddDot(boolean needAddDot) {
        this.needAddDot = needAddDot;
    }

    public void setShowTime(int showTime) {
        viewPager.setShowTime(showTime);
    }

    public void setDirection(int direction) {
        viewPager.setDirection(direction);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        viewPager.setTag(tag);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (dots.size() < 1) return;
        // With 4 dots, page 9 selects dot 9 % 4 = 1. With no dots the method returns early and
        // currentPosition keeps its last value, so taps report that value.
        currentPosition = position % dots.size();
        for (int i = 0; i < dots.size(); i++) {
            if (i == currentPosition) {
                dots.get(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                dots.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSingleTap(View view) {
        if (callback != null) {
            // Reports the item index from the last page selection rather than the raw pager
            // position, and ignores which view was tapped.
            callback.onPageClick(currentPosition);
        }
    }

    public void releaseAutoScroll() {
        if (viewPager != null) {
            // Drops the pager's timer task; after that, startAutoScroll, including the call in
            // bindAdapter, posts nothing.
            viewPager.release();
        }
    }

    private boolean needAddDot = false;
    private int currentPosition;
    private int dotMarginRight = 10;
    private int dotMarginBottom = 5;
    private OnPageClickListener callback;

    public void setCallBack(OnPageClickListener callBack) {
        this.callback = callBack;
    }

    public interface OnPageClickListener {
        void onPageClick(int currentPosition);
    }
}
