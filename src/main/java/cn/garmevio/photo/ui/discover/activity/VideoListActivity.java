/*
 * Shows the dynamic-video channel: a banner of slides above tabs of VideoListFragment lists, all
 * inside a pull-to-refresh frame. Tab names come from the cached ConfigManager config, parsed
 * under the "dynamic" key in onLoaded, and the caller's intent chooses the starting tab and the
 * title. Slides arrive asynchronously from InterviewSlideLoader as messages on SlideHandler, which
 * updates the banner; clicking a slide opens its link through LinkNavigator. Pulling down reloads
 * the visible tab's fragment. InterviewEvent posts on EventBus, received only between onStart and
 * onStop, start or finish that refresh.
 */
package cn.garmevio.photo.ui.discover.activity;

import android.content.Intent;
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
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.data.event.InterviewEvent;
import cn.garmevio.photo.data.model.interview.slide.InterviewSlideSet;
import cn.garmevio.photo.data.model.interview.slide.SlideItem;
import cn.garmevio.photo.data.parse.AllGenusParse;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.discover.adapter.TabFragmentAdapter;
import cn.garmevio.photo.ui.discover.feed.InterviewSlideLoader;
import cn.garmevio.photo.ui.discover.fragment.VideoListFragment;
import cn.garmevio.photo.ui.discover.refresh.PullRefreshHelper;
import cn.garmevio.photo.view.banner.BannerAdapter;
import cn.garmevio.photo.view.banner.BannerWrapLayout;
import cn.garmevio.photo.view.trypagerindicatoe.TryPagerIndicator;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 极限 video tab
 */
public class VideoListActivity extends BaseFragmentActivity implements View.OnClickListener,
        ConfigListener,
        PullRefreshHelper.RefreshListener,
        BannerWrapLayout.OnPageClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView rightButton;
    private PtrFrameLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private TryPagerIndicator tabIndicator;
    private ViewPager viewPager;

    private TabFragmentAdapter pagerAdapter;

    private ConfigManager dataLoader;
    private List<Fragment> fragments;

    private List<String> genusList = new ArrayList<>();

    private BannerWrapLayout bannerLayout;
    private BannerAdapter bannerAdapter;

    /**
     * Image URLs of slideSet in the same order, so one banner position indexes both lists.
     */
    private List<String> slideUrls = new LinkedList<>();
    /**
     * Replaced only by a non-empty set in updateSlides; onPageClick reads the links from it.
     */
    private InterviewSlideSet slideSet = new InterviewSlideSet();

    /**
     * Receives the loader's results as messages and holds the activity only weakly.
     */
    private SlideHandler handler = new SlideHandler(this);
    private PullRefreshHelper refreshHelper;
    private InterviewSlideLoader requester;
    /**
     * Set in onStop after the slide request is cancelled, so onStart knows to request again.
     */
    private boolean slideRequestCancelled;

    /**
     * Message codes dispatched by SlideHandler, alongside the literal code 100.
     */
    private static final int RESET_BANNER = 101;
    private static final int SLIDE_SET = 102;               //轮播图列表
    private static final int REQUEST_DYNAMIC = 103;           //请求动态轮播图

    private String videoTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        // Genus and title are read first; the title is only shown once setupPager runs.
        readIntentExtras();

        backButton = (ImageView) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_tv);
        rightButton = (TextView) findViewById(R.id.right_btn);

        rightButton.setText("投稿");
        rightButton.setOnClickListener(this);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        refreshHelper = new PullRefreshHelper(refreshLayout, appBarLayout);
        refreshHelper.setRefreshListener(this);

        tabIndicator = (TryPagerIndicator) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        bannerLayout = (BannerWrapLayout) findViewById(R.id.bannerLayout);
        bannerLayout.setNeedAddDot(true);
        bannerLayout.setCallBack(this);

        // The banner height follows the screen width at a fixed ratio. For example, a 1080 px wide
        // screen gives (int)(1080 / 2.8846154) = 374 px.
        int bannerWidth = ScreenUtils.getScreenWidth(this);
        float ratio = 2.8846154f;
        int bannerHeight = (int) (bannerWidth / ratio);
        bannerLayout.getLayoutParams().height = bannerHeight;

        bannerAdapter = new BannerAdapter(this);
        // The adapter gets the same ratio, so its images match the layout height.
        bannerAdapter.setRatio(ratio);
        // Bound with zero pages until updateSlides rebinds it with the real slide count.
        bannerLayout.bindAdapter(bannerAdapter, 0);

        fragments = new ArrayList<>();

        dataLoader = new ConfigManager.Builder(this)
                .withConfigType(20)
                .withListener(this)
                .build();

        dataLoader.loadCached();

        requester = new InterviewSlideLoader(handler);
        // Results come back as messages to handler.
        requester.load("dynamic", 2);
    }

    @Override
    protected void onResume() {
        setPageName("video_channel");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Requests again only after onStop has cancelled a request, and only if no slides have
        // arrived yet; otherwise the current banner is kept.
        if (slideRequestCancelled) {
            slideRequestCancelled = false;
            if (slideUrls.isEmpty()) {
                requester.load("dynamic", 2);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // The pending slide request is cancelled on each stop, and the flag records that for
        // onStart.
        requester.cancel();
        slideRequestCancelled = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any queued slide messages so none are handled after destruction, and releases the
        // banner's auto-scroll.
        handler.removeCallbacksAndMessages(null);
        bannerLayout.releaseAutoScroll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;
            case R.id.right_btn:
                openContribute();
                break;
        }
    }

    @Override
    public void onRefresh() {
        int curPos = viewPager.getCurrentItem();
        // Guards against refreshes before the tabs exist. With no fragments, size - 1 is -1, so
        // nothing is reloaded.
        if (curPos >= 0 && curPos <= fragments.size() - 1) {
            // The cast holds because setupPager adds only VideoListFragment instances.
            VideoListFragment fragment = (VideoListFragment) fragments.get(curPos);
            fragment.reload();
        }
    }

    @Override
    public void onPageClick(int position) {
        // Ignores positions outside the current slide list, for example a click on page 0 before
        // any slides have arrived.
        if (position >= 0 && slideSet.getList().size() > position) {
            LinkNavigator.open(this, slideSet.getList().get(position).getLinkUrl());
        }
    }

    private void openContribute() {
        LinkNavigator.open(this, "http://m.community.example/jiqiao/detail.php?topic_id=25941");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        // The back key is always consumed so it closes with the same animation as the back button;
        // other keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //返回按键
            consume = true;
            finish();
            overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
        }

        if (!consume) {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    public void onLoaded(String json) {
        parseGenus(json);
        setupPager();
    }

    private void parseGenus(String json) {
        List<String> result = AllGenusParse.parseBaseJson("dynamic", json);
        genusList.addAll(result);
    }

    /**
     * Defaults to empty, but readIntentExtras sets it to null when the extra is absent.
     * setupPager's TextUtils.isEmpty check covers both cases.
     */
    private String genus = "";

    private void readIntentExtras() {
        // get the genus.
        try {
            Intent intent = getIntent();
            genus = intent.getStringExtra("extreme_genus");
            videoTitle
                    = intent.getStringExtra("extra_in_video_title");
        } catch (Exception e) {
            // Any exception while reading the intent leaves both values as empty strings.
            e.printStackTrace();

            videoTitle = "";
            genus = "";
        }
    }

    private void setupPager() {
        int currentPos = 0;
        // Picks the starting tab. For example, names [A, B, C] with genus "C" give 2; an empty or
        // unmatched genus keeps 0.
        for (int i = 0; i < genusList.size(); i++) {
            if (!TextUtils.isEmpty(genus) && genus.equals(genusList.get(i))) {
                currentPos = i;
                break;
            }
        }

        for (int i = 0; i < genusList.size(); i++) {
            // All fragments share the same first argument; each also gets its own index plus the
            // starting index.
            fragments.add(VideoListFragment.newInstance("动态视觉", genusList.get(i), i, currentPos));
        }

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), genusList, fragments);

        backButton.setOnClickListener(this);
        titleText.setText(videoTitle);

        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, so all tab fragments stay in memory while swiping.
        viewPager.setOffscreenPageLimit(genusList.size());
        tabIndicator.setViewPager(viewPager);

        // Set after the indicator is attached so both show the starting tab.
        viewPager.setCurrentItem(currentPos);
    }

    /**
     * 更新轮播图
     */
    private void updateSlides(InterviewSlideSet set) {
        // Null or empty sets are ignored, leaving the previous banner and slideSet in place.
        if (set != null && set.getList() != null && !set.getList().isEmpty()) {
            slideSet = set;
            List<SlideItem> list = slideSet.getList();
            // Rebuilds the URL list so it matches the new set one to one.
            slideUrls.clear();
            for (int i = 0; i < list.size(); i++) {
                slideUrls.add(list.get(i).getImgUrl());
            }
            // Rebinds with the new page count before the adapter receives the URLs.
            bannerLayout.bindAdapter(bannerAdapter, slideUrls.size());
            bannerAdapter.setUrls(slideUrls);
        }
    }

    private void resetBanner() {
    }

    private void onSlideSetReceived(InterviewSlideSet set) {
        updateSlides(set);
        // After a slide set is shown, another load is issued with a different second argument.
        requester.load("dynamic", 3);
    }

    private void requestDynamic() {
        requester.load("dynamic", 3);
    }

    @Subscribe
    public void refreshComplete(InterviewEvent e) {
        // Both subscribers receive every InterviewEvent; this one reacts only to completion, and
        // the next one only to refresh requests.
        if (e.isComplete()) {
            refreshHelper.finishRefresh();
        }
    }

    @Subscribe
    public void pullToRefresh(InterviewEvent e) {
        if (e.isRefresh()) {
            refreshHelper.beginRefresh();
        }
    }

    /**
     * Although it is an inner class, it reaches the activity only through the weak reference and
     * ignores messages once that reference is cleared.
     */
    private class SlideHandler extends Handler {

        private WeakReference<VideoListActivity> activityRef;

        public SlideHandler(VideoListActivity activity) {
            activityRef = new WeakReference<VideoListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoListActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Code 100 only updates the banner, while SLIDE_SET also triggers the
                    // follow-up load.
                    case 100:
                        activity.updateSlides((InterviewSlideSet) msg.obj);
                        break;
                    case RESET_BANNER:
                        activity.resetBanner();
                        break;
                    case SLIDE_SET:
                        activity.onSlideSetReceived((InterviewSlideSet) msg.obj);
                        break;
                    case REQUEST_DYNAMIC:
                        activity.requestDynamic();
                        break;

                }
            }
        }
    }
}
