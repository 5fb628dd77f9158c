/*
 * Shows a full-screen, three-page introduction in a ViewPager with one indicator dot per page and
 * an enter button on the last page. onCreate inflates the pages into pageViews first, builds the
 * dots from that list, then sets an adapter that hands the same three views to the pager.
 * onPageSelected keeps the dots and the button in step with the current page. The back key is
 * swallowed, so the only way out is the enter button, which marks the guide shown, sets RESULT_OK
 * and finishes 100 ms later.
 */
package cn.garmevio.photo.ui.guide;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.common.storage.prefs.GuideShownChecker;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.util.PocoUtils;
import cn.garmevio.photo.util.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager; // viewpager对象
    private Button enterButton;
    /**
     * Holds the three inflated page views; the adapter, the dot count and the last-page check all
     * read this list, so a page added here reaches all three.
     */
    private List<View> pageViews = new LinkedList<View>();
    private List<View> dotViews = new ArrayList<View>();
    private LinearLayout dotLayout;
    // --------------- 引导页View ------------------
    private View firstPage;
    private View secondPage;
    private View thirdPage;
    // ------------- 标识
    private GuideShownChecker guideFlagStore; //Guide是否显示过

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so these two
        // calls must stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);

        // The flag store is built with the current app version name; onEnterClicked is the only
        // place that writes to it.
        guideFlagStore = new GuideShownChecker(this, PocoUtils.getAppVersionName(this));

        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.addOnPageChangeListener(this);
        // With only three pages, a limit of 3 keeps every page attached, so destroyItem is not
        // reached during normal swiping.
        viewPager.setOffscreenPageLimit(3);

        // initPages must run before initDots, which sizes the dot row from pageViews, and before
        // the adapter that serves those views is set.
        initPages();
        initDots();
        viewPager.setAdapter(new GuidePagerAdapter());
    }


    /**
     * 初始化页面
     */
    private void initPages() {
        firstPage = LayoutInflater.from(this).inflate(R.layout.guide_1, null);
        secondPage = LayoutInflater.from(this).inflate(R.layout.guide_2, null);
        thirdPage = LayoutInflater.from(this).inflate(R.layout.guide_3, null);
        pageViews.add(firstPage);
        pageViews.add(secondPage);
        pageViews.add(thirdPage);

        enterButton = (Button) thirdPage.findViewById(R.id.guide_enter_btn);
        enterButton.setOnClickListener(this);

        postAdjustLayouts();
    }


    /**
     * Each page's adjustment is posted to that page's own queue, so it runs once the view is
     * attached rather than right after inflation, when getHeight would still return 0.
     */
    private void postAdjustLayouts() {
        firstPage.post(new Runnable() {
            @Override
            public void run() {
                View bottomView = firstPage.findViewById(R.id.guide_bottom);
                View imageView = firstPage.findViewById(R.id.guide_img);
                adjustImageHeight(imageView, bottomView);
            }
        });

        secondPage.post(new Runnable() {
            @Override
            public void run() {
                View bottomView = secondPage.findViewById(R.id.guide_bottom);
                View imageView = secondPage.findViewById(R.id.guide_img);
                adjustImageHeight(imageView, bottomView);
            }
        });

        thirdPage.post(new Runnable() {
            @Override
            public void run() {
                View bottomView = thirdPage.findViewById(R.id.guide_bottom);
                View imageView = thirdPage.findViewById(R.id.guide_img);
                adjustImageHeight(imageView, bottomView);
            }
        });
    }


    private void adjustImageHeight(View imageView, View bottomView) {
        //调整底部的高度
        int ivHeight = imageView.getHeight();
        // Bottom height is the screen height minus the image's height plus 19 dp, then two thirds
        // of that with integer division. For example, a 1920 px screen, a 1200 px image and 19 dp
        // ≈ 57 px at density 3 give (1920 - 1200 + 57) * 2 / 3 = 1554 / 3 = 518.
        int bottomHeight = ScreenUtils.getScreenHeight(this) - ivHeight + DensityUtils.dip2px(this, 19);
        int newBottomHeight = bottomHeight * 2 / 3;

        ViewGroup.LayoutParams btParams = bottomView.getLayoutParams();
        // Only the height field of the existing params object is changed; no new params object is
        // set on bottomView.
        btParams.height = newBottomHeight;
    }


    /**
     * 初始化页面指示点
     */
    private void initDots() {
        dotLayout = (LinearLayout) findViewById(R.id.guide_dot_layout);

        // Builds one 7 dp square dot per page with a 12 dp left margin; the first starts focused
        // to match the pager's initial page 0.
        for (int i = 0; i < pageViews.size(); i++) {
            View view = new View(this);
            // 设置背景
            if (i == 0) {
                view.setBackgroundResource(R.drawable.guide_dot_focused);
            } else {
                view.setBackgroundResource(R.drawable.guide_dot_normal);
            }
            // 设置大小
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(this, 7),
                    DensityUtils.dip2px(this, 7));
            layoutParams.setMargins(DensityUtils.dip2px(this, 12), 0, 0, 0);
            view.setLayoutParams(layoutParams);
            dotLayout.addView(view);
            dotViews.add(view);
        }
    }

    @Override
    protected void onResume() {
        setPageName("GuideActivity");
        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        // Returning true for the back key consumes both press and release, so back cannot close
        // the guide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Only the enter button is registered with this listener; other ids fall through.
        switch (view.getId()) {
            case R.id.guide_enter_btn:
                onEnterClicked();
                break;
        }
    }

    private void onEnterClicked() {
        //标记已引导完成
        guideFlagStore.setGuideShown(true);

        setResult(RESULT_OK);
        finishDelayed();
    }

    private void finishDelayed() {
        // Clears full-screen before leaving, then finishes 100 ms later through the pager's
        // message queue; setResult has already run, so the result is in place before finish.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideActivity.this.finish();
            }
        }, 100);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        //焦点指示点
        for (int i = 0; i < dotViews.size(); i++) {
            View view = dotViews.get(i);
            // Exactly one dot, the one at position, is focused; dotViews and pageViews have the
            // same length because initDots builds one dot per page.
            if (position == i) {
                view.setBackgroundResource(R.drawable.guide_dot_focused);
            } else {
                view.setBackgroundResource(R.drawable.guide_dot_normal);
            }
        }

        //隐藏或显示enter按钮
        if ((pageViews.size() - 1) == position) {
            enterButton.setVisibility(View.VISIBLE);
        } else {
            enterButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 引导页面viewPager适配器
     */
    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count is the number of inflated pages, which is 3.
            return (pageViews == null) ? 0 : pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pre-inflated view itself is the page key, and isViewFromObject matches by
            // identity. destroyItem must detach the view, because the same instance is added again
            // when the page returns and a view that already has a parent cannot be added.
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }

}
