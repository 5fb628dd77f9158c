/*
 * Hosts two meeting list tabs, online at index 0 and topical at index 1, under a top bar with a
 * tab indicator, a back button, a filter button and a personal-center button. The ViewPager and
 * ViewPagerIndicator are kept in step through selectPage, which records the selectedIndex that the
 * filter logic reads. HomePagerAdapter creates each MeettingHomeLayout once and has it load its
 * type every time the page is instantiated. The filter button opens a MeetingFilterPage built from
 * the selected tab's filter; the choice is stored per tab and pushed into that tab's layout, which
 * then reloads. Page lifecycle calls are forwarded to both layouts.
 */
package com.gardenix.lib.metting;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.ctrls.ViewPagerIndicator;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.framework.IPage;
import com.gardenix.lib.framework.module.PageLoader;
import com.gardenix.lib.request.bean.Filter;
import com.gardenix.lib.theme.DynamicTheme;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

public class MeettingHomePage extends BasePage {

    /**
     * One loader shared by both tabs, so onClose can stop all their downloads with a single call.
     */
    private DnImg imageLoader = new DnImg();
    private HomePagerAdapter pagerAdapter;
    private ViewPager pager;
    /**
     * Last filter choice for the topical tab; it is passed to the filter page when that tab opens
     * it.
     */
    private String topicalClassify;
    private String topicalStatus;
    /**
     * Fixed tab positions, also used as case labels in the pager adapter; selectedIndex stays -1
     * until selectPage first runs.
     */
    private final int topicalIndex = 1;
    private final int onlineIndex = 0;
    private int selectedIndex = -1;
    private ImageView backButton;
    private ImageView personalButton;
    private TextView filterButton;
    /**
     * Last filter choice for the online tab, used the same way as the topical pair.
     */
    private String onlineClassify;
    private String onlineStatus;
    private MeettingHomeLayout topicalLayout;
    private MeettingHomeLayout onlineLayout;
    /**
     * Filter options of the tab selected most recently, or the ones last seen when the selected
     * tab has none yet.
     */
    private Filter filter;
    /**
     * Set while a filter page is open so that repeated taps do not stack pages; both listener
     * callbacks clear it.
     */
    private boolean filterShowing;
    private ViewPagerIndicator indicator;

    private String defaultClassify;

    private String defaultStatus;
    /**
     * Receives the filter page result: a selection goes to whichever tab is selected at that
     * moment, is stored for the next opening, and reloads that tab from the first page with the
     * loading tip shown.
     */
    private OnFilterOptionSelectedListener filterListener = new OnFilterOptionSelectedListener() {
        @Override
        public void onCanceled() {
            filterShowing = false;
        }

        @Override
        public void onSelected(String classIify, String status) {
            filterShowing = false;
            if (selectedIndex != -1) {
                if (selectedIndex == onlineIndex) {
                    if (onlineLayout != null) {
                        onlineClassify = classIify;
                        onlineStatus = status;
                        onlineLayout.setClassifyAndStatus(classIify, status);
                        onlineLayout.showLoading();
                        onlineLayout.loadData("online");
                    }
                } else if (selectedIndex == topicalIndex) {
                    if (topicalLayout != null) {
                        topicalClassify = classIify;
                        topicalStatus = status;
                        topicalLayout.setClassifyAndStatus(classIify, status);
                        topicalLayout.showLoading();
                        topicalLayout.loadData("topical");
                    }
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == personalButton) {
                // Without a login, the personal button opens the login page instead of the
                // personal page.
                if (!Configure.isLogin()){
                    Main.getInstance().openLoginPage();
                }else {
                    IPage personalPage = PageLoader.loadPage(1330005, getContext());
                    Main.getInstance().popupPage(personalPage, true);
                }
            }else if (v == backButton){
                ((Activity) getContext()).onBackPressed();
            }else if (v == filterButton){
                showFilter();
            }
        }
    };

    /**
     * Opens the filter of the selected tab, once that tab has brought its filter options.
     */
    private void showFilter() {
        MeettingHomeLayout layout = selectedIndex == onlineIndex ? onlineLayout : topicalLayout;
        if (layout != null && layout.getFilter() != null) {
            filter = layout.getFilter();
        }
        // A null filter means the tab has had no first-page response yet; filterShowing blocks a
        // second popup while one is open.
        if (filter == null || filterShowing) {
            return;
        }
        filterShowing = true;
        boolean online = selectedIndex == onlineIndex;
        MeetingFilterPage filterPage = new MeetingFilterPage(getContext(), filter,
                online ? onlineClassify : topicalClassify, online ? onlineStatus : topicalStatus);
        filterPage.setFilterListener(filterListener);
        Main.getInstance().popupPage(filterPage);
    }

    private ViewPagerIndicator.OnChangePageListener pageChangeListener = new ViewPagerIndicator.OnChangePageListener() {
        @Override
        public void onChange(int index) {
            selectPage(index);
        }
    };

    public MeettingHomePage(Context context) {
        super(context);
        buildLayout(context);
    }

    /**
     * Moves the pager with animation and records the tab; an index other than 0 or 1 leaves the
     * pager and selectedIndex unchanged but is still passed to the indicator.
     */
    private void selectPage(int index) {
        switch (index) {
            case 0:
                pager.setCurrentItem(0, true);
                selectedIndex = onlineIndex;
                break;
            case 1:
                pager.setCurrentItem(1, true);
                selectedIndex = topicalIndex;
                break;
        }
        if (indicator != null) {
            indicator.setCurItem(index);
        }
    }

    /**
     * Moves the indicator line while swiping, and keeps selectedIndex and filter in step with the
     * page that settles.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (indicator != null) {
                indicator.updatePosition(position, positionOffset);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            selectPage(position);
            if (position == 0) {
                if (onlineLayout != null) {
                    // filter is replaced even with null, so here a tab without options does not
                    // reuse the other tab's filter.
                    filter = onlineLayout.getFilter();
                }
            } else if (position == 1) {
                if (topicalLayout != null) {
                    filter = topicalLayout.getFilter();
                }
            }
        }
    };

    /**
     * The top bar is built first because the pager is placed below it by id; then come the
     * indicator, back, personal and filter buttons, and last the pager with its adapter, with the
     * online tab selected.
     */
    private void buildLayout(Context context) {
        setBackgroundColor(getResources().getColor(R.color.dw_app_bg_color));
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TopBar topBar = new TopBar(context);
        // The id is needed for the pager's BELOW rule.
        topBar.setId(Utils.generateViewId());
        addView(topBar, topBarParams);

        //创建indicator
        RelativeLayout.LayoutParams indicatorParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        indicatorParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        indicator = new ViewPagerIndicator(getContext());
        indicator.setBackgroundColor(0x00000000);
        indicator.setOnChangePageListener(pageChangeListener);
        indicator.setMode(ViewPagerIndicator.MODE_FIXITEMSPACE);
        indicator.setTextColors(0xff333333, 0xff777777);
        indicator.setTextSize(17, 17);
        indicator.setLineColors(DynamicTheme.getTheme().getColor("viewPagerIndicator_ActiveLineColor", 0xfffebf27), 0x00000000);
        indicator.setLineHeight(Utils.getRealPixel2(4), Utils.getRealPixel2(1));
        indicator.setHorizontalFadingEdgeEnabled(true);
        indicator.setItemSpace(Utils.getRealPixel2(60));
        indicator.setBottomSpace(Utils.getRealPixel2(28));
        indicator.setTextLineMargin(0);
        indicator.setItems(new String[]{"线上分享", "精品回看"});
        indicator.setHeightType(LayoutParams.WRAP_CONTENT);

        topBar.addView(indicator, indicatorParam);
        //添加返回按钮
        RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        backParam.addRule(RelativeLayout.CENTER_VERTICAL);
        backParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        backButton = new ImageView(context);
        backButton.setOnClickListener(clickListener);
        backButton.setBackground(Utils.newSelector(context,R.drawable.dw_framework_back_btn_normal,R.drawable.dw_framework_back_btn_press));
        topBar.addView(backButton, backParam);

        //添加个人中心按钮
        RelativeLayout.LayoutParams personalParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        personalParam.addRule(RelativeLayout.CENTER_VERTICAL);
        personalParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        personalButton = new ImageView(context);
        // The id gives the filter button an anchor for its LEFT_OF rule.
        personalButton.setId(Utils.generateViewId());
        personalButton.setOnClickListener(clickListener);
        personalButton.setBackgroundDrawable(Utils.newSelector(context,
                R.drawable.dw_meeting_personal_center_normal, R.drawable.dw_meeting_personal_center_press));
        topBar.addView(personalButton, personalParam);

        RelativeLayout.LayoutParams filterParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        filterParam.addRule(RelativeLayout.LEFT_OF, personalButton.getId());
        filterButton = new TextView(context);
        filterButton.setText("筛选");
        filterButton.setGravity(Gravity.CENTER);
        filterButton.setTextColor(0xff777777);
        filterButton.setPadding(Utils.getRealPixel2(20), 0, Utils.getRealPixel2(20), 0);
        filterButton.setOnClickListener(clickListener);
        topBar.addView(filterButton, filterParam);

        RelativeLayout.LayoutParams vpParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vpParams.addRule(RelativeLayout.BELOW,topBar.getId());

        pager = new ViewPager(context);
        //设置viewpage的监听器
        pager.setOnPageChangeListener(pageListener);
        addView(pager, vpParams);
        pagerAdapter = new HomePagerAdapter();
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // Runs after the adapter is set, so setCurrentItem has pages to move to and selectedIndex
        // starts at the online tab.
        selectPage(0);
    }

    /**
     * Stops every image download, then lets each layout that exists stop its banner and drop its
     * request listener.
     */
    @Override
    public void onClose() {
        if (imageLoader != null) {
            imageLoader.stopAll();
        }
        if (topicalLayout != null) {
            topicalLayout.onClose();
        }
        if (onlineLayout != null) {
            onlineLayout.onClose();
        }
    }

    /**
     * 启动
     */
    @Override
    public void onStart() {
        if (topicalLayout != null) {
            topicalLayout.onStart();
        }
        if (onlineLayout != null) {
            onlineLayout.onStart();
        }
    }

    /**
     * 暂停
     */
    @Override
    public void onStop() {
        if (topicalLayout != null) {
            topicalLayout.onStop();
        }
        if (onlineLayout != null) {
            onlineLayout.onStop();
        }
    }

    /**
     * Always exactly two pages. Because getItemPosition returns POSITION_NONE, a data set change
     * makes the pager recreate its pages, and each instantiateItem starts a fresh first-page load.
     */
    private class HomePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object view) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                // Layouts are created once and reused when the pager instantiates the page again,
                // but each instantiation reloads its type from offset 0.
                case onlineIndex:
                    if (onlineLayout == null) {
                        onlineLayout = new MeettingHomeLayout(getContext(), imageLoader);
                    }
                    onlineLayout.loadData("online");
                    view = onlineLayout;
                    break;
                case topicalIndex:
                    if (topicalLayout == null) {
                        topicalLayout = new MeettingHomeLayout(getContext(), imageLoader);
                    }
                    topicalLayout.loadData("topical");
                    view = topicalLayout;
                    break;
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View container, Object view) {
            // The pages are the layouts themselves, so a comparison by identity is enough.
            return container == view;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so restoreState has nothing to read back.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Filter page result: onSelected carries the chosen classify and status, and both callbacks
     * end the showing state in this page.
     */
    public interface OnFilterOptionSelectedListener {
        void onCanceled();

        void onSelected(String classIify, String status);
    }

}
