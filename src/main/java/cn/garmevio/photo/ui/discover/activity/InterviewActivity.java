/*
 * Shows genus tabs of InterviewFragment pages under a swipeable slide banner, with
 * pull-to-refresh. Tabs are built the same way as on the extreme screen: the "interview_genus"
 * extra, then cached config parsed under "interview", then setupPager. Slides come from
 * InterviewSlideLoader as messages to SlideHandler, which calls showSlides or one of the follow-up
 * methods on this activity. When a slide set arrives or loading fails, a second load is started
 * with argument 3. A pull gesture reaches onRefresh, which refreshes only the visible tab's
 * fragment. InterviewEvent posts over EventBus start or stop the refresh indicator.
 */
package cn.garmevio.photo.ui.discover.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.analytics.config.loader.ConfigListener;
import cn.garmevio.photo.analytics.config.loader.ConfigManager;
import cn.garmevio.photo.data.event.InterviewEvent;
import cn.garmevio.photo.data.model.interview.slide.InterviewSlideSet;
import cn.garmevio.photo.data.model.interview.slide.SlideItem;
import cn.garmevio.photo.data.parse.AllGenusParse;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.discover.adapter.TabFragmentAdapter;
import cn.garmevio.photo.ui.discover.feed.InterviewSlideLoader;
import cn.garmevio.photo.ui.discover.fragment.InterviewFragment;
import cn.garmevio.photo.ui.discover.refresh.PullRefreshHelper;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.view.banner.BannerAdapter;
import cn.garmevio.photo.view.banner.BannerWrapLayout;
import cn.garmevio.photo.view.trypagerindicatoe.TryPagerIndicator;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InterviewActivity extends BaseFragmentActivity implements
        View.OnClickListener, ConfigListener, PullRefreshHelper.RefreshListener,
        BannerWrapLayout.OnPageClickListener {
    private TextView titleView;
    private ImageView backButton;
    private PtrFrameLayout refreshLayout;

    private ViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    private BannerWrapLayout bannerLayout;
    private BannerAdapter bannerAdapter;

    private PullRefreshHelper refreshController;
    private AppBarLayout appBar;

    private TryPagerIndicator tabIndicator;

    /**
     * Parallel to genusList: the fragment at index i belongs to the label at index i.
     */
    private List<Fragment> fragmentList = new LinkedList<>();
    private List<String> genusList = new LinkedList<>();//标签
    /**
     * Image URLs of the current slides, in the same order as slideSet's list, so a banner position
     * indexes both.
     */
    private List<String> imageUrls = new LinkedList<>();

    private ConfigManager dataLoader;
    private InterviewSlideLoader slideLoader;
    /**
     * Replaced only by a non-empty set in showSlides; onPageClick reads its list to find the
     * clicked slide's link.
     */
    private InterviewSlideSet slideSet = new InterviewSlideSet();

    private String genus = "";
    /**
     * Created during construction, which happens on the main thread, so its messages are handled
     * on the main thread.
     */
    private SlideHandler slideHandler = new SlideHandler(this);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview);
        readGenusFromIntent();
        initView();
    }

    @Override protected void onResume() {
        setPageName("interview");
        super.onResume();
    }

    @Override protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so refresh events are received only while
        // the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops every pending slide message so none is handled after destruction.
        slideHandler.removeCallbacksAndMessages(null);
        bannerLayout.releaseAutoScroll();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title_tv);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.activity_interview_refresh);
        appBar = (AppBarLayout) findViewById(R.id.activity_interview_appbar);
        refreshController = new PullRefreshHelper(refreshLayout, appBar);
        refreshController.setRefreshListener(this);

        tabIndicator = (TryPagerIndicator) findViewById(R.id.activity_interview_tablayout);
        viewPager = (ViewPager) findViewById(R.id.activity_interview_viewpager);

        bannerLayout = (BannerWrapLayout) findViewById(R.id.activity_interview_banner);
        bannerLayout.setNeedAddDot(true);
        bannerLayout.setCallBack(this);

        int width = ScreenUtils.getScreenWidth(this);
        // Banner height is screen width divided by a fixed ratio, e.g. 1080 / 2.8846154 ≈ 374.4,
        // truncated to 374 px. The same ratio is passed to the adapter on the next lines.
        int height = (int) (width / 2.8846154f);
        bannerLayout.getLayoutParams().height = height;
        bannerAdapter = new BannerAdapter(this);
        bannerAdapter.setRatio(2.8846154f);
        // Bound with zero pages until showSlides rebinds it with the real slide count.
        bannerLayout.bindAdapter(bannerAdapter, 0);

        dataLoader = new ConfigManager.Builder(this).withConfigType(20)
                .withListener(this)
                .build();
        dataLoader.loadCached();

        slideLoader = new InterviewSlideLoader(slideHandler);
        // The outcome comes back later as a message to slideHandler rather than as a return value.
        slideLoader.load("interview", 2);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onLoaded(String info) {
        // Labels must be parsed before setupPager, which builds tabs from genusList.
        loadGenusList(info);
        setupPager();
    }

    /**
     * Both subscribers receive every InterviewEvent; each one acts only on its own flag, so a
     * single event can do either or both.
     */
    @Subscribe
    public void refreshComplete(InterviewEvent event) {
        if (event.isComplete()) {
            refreshController.finishRefresh();
        }
    }

    @Subscribe
    public void pullToRefresh(InterviewEvent event) {
        if (event.isRefresh()) {
            refreshController.beginRefresh();
        }
    }

    @Override public void onRefresh() {
        // Refresh the fragment of the selected tab
        int currentPos = viewPager.getCurrentItem();
        // Before the config loads, fragmentList is empty and size - 1 is -1, so a pull at that
        // point does nothing.
        if (currentPos >= 0 && currentPos <= fragmentList.size() - 1) {
            // The cast holds because setupPager adds only InterviewFragment pages.
            InterviewFragment f = (InterviewFragment) fragmentList.get(currentPos);
            f.onRefresh();
        }
    }

    private void loadGenusList(String baseinfo) {
        // 对于初始化定义的全部变量做
        // 解析数据，将数据放到相应的变量中

        List<String> listData = AllGenusParse.parseBaseJson("interview", baseinfo);

        genusList.addAll(listData);
    }

    private void readGenusFromIntent() {
        try {
            genus = getIntent().getStringExtra("interview_genus");
        } catch (Exception e) {
            e.printStackTrace();
            genus = "";
        }
    }

    private void setupPager() {
        // Get Genus Position
        int position = 0;
        // Picks the first label equal to genus; if genus is empty or unmatched, position stays 0.
        for (int i = 0; i < genusList.size(); i++) {
            if (!TextUtils.isEmpty(genus)) {
                if (genus.equals(genusList.get(i))) {
                    position = i;
                    break;
                }
            }
        }

        for (int i = 0; i < genusList.size(); i++) {
            fragmentList.add(InterviewFragment.newInstance(genusList.get(i), i, position));
        }

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), genusList, fragmentList);

        // Show View
        backButton.setOnClickListener(this);
        // As on the extreme screen, the back button gets its listener only once the tabs are
        // built.
        titleView.setText("对话");
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the tab count keeps every tab alive.
        viewPager.setOffscreenPageLimit(genusList.size());
        tabIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(position);
    }

    private void showSlides(InterviewSlideSet slideSet) {
        // Null or empty sets are ignored, so the banner and slideSet keep whatever they showed
        // before.
        if (slideSet != null && slideSet.getList() != null && !slideSet.getList().isEmpty()) {
            this.slideSet = slideSet;
            List<SlideItem> slides = this.slideSet.getList();
            // Cleared first so the URL list mirrors only the new set rather than growing on each
            // delivery.
            imageUrls.clear();
            for (int i = 0; i < slides.size(); ++i) {
                imageUrls.add(slides.get(i).getImgUrl());
            }
            bannerLayout.bindAdapter(bannerAdapter, imageUrls.size());
            bannerAdapter.setUrls(imageUrls);
        }
    }

    private void onSlidesEmpty() {
        // Nothing to show when the cache has no slides
    }

    private void onSlideSetReceived(InterviewSlideSet slideSet) {
        showSlides(slideSet);
        // After showing the received set, a second load with argument 3 is started.
        slideLoader.load("interview", 3);
    }

    private void onSlideError() {
        // A failure still leads to a second load with argument 3, as a successful receipt does.
        slideLoader.load("interview", 3);
    }

    @Override public void onPageClick(int position) {
        // Positions outside the current slide list are ignored rather than indexed.
        if (position >= 0 && slideSet.getList().size() > position) {
            LinkNavigator.openLink(this, slideSet.getList().get(position).getLinkUrl());
        }
    }

    /**
     * Turns loader messages into activity calls by what-code. Codes 100 and 102 carry an
     * InterviewSlideSet in obj; 101 and 103 carry nothing that is read here.
     */
    private class SlideHandler extends Handler {

        private WeakReference<InterviewActivity> activityRef;

        public SlideHandler(InterviewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns null once the activity is no longer reachable; the message is then dropped.
            InterviewActivity ac = activityRef.get();
            if (ac != null) {
                // Codes not listed here are ignored.
                switch (msg.what) {
                    case 100:
                        ac.showSlides((InterviewSlideSet) msg.obj);
                        break;
                    case 101:
                        ac.onSlidesEmpty();
                        break;
                    case 102:
                        ac.onSlideSetReceived((InterviewSlideSet) msg.obj);
                        break;
                    case 103:
                        ac.onSlideError();
                        break;
                }
            }
        }
    }
}
