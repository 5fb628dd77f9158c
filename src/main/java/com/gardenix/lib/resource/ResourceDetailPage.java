/*
 * Builds and runs a scrolling detail screen for one purchasable resource: a media player, title,
 * author row, an introduction/comments tab pair and a buy button, with a top bar that fades in as
 * the list scrolls. Content comes either at once from a local ResourceInfo through
 * setResourceInfo, or from the network through setParams/setResourceId, which fire a detail
 * request and a first comment page together. detailCallback feeds setInfo, and the two comment
 * callbacks fill commentList, which CommentAdapter shows only on the comment tab. The header view
 * is built in the constructor and assigns most shared widget fields (mediaPlayer, tabIndicator,
 * the tab containers), so it must exist before switchTab or setInfo runs. Full-screen playback,
 * orientation changes and the page lifecycle steer touches, back presses and player start/stop
 * through the page.
 */
package com.gardenix.lib.resource;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.common.player.MediaPlayerView;
import com.gardenix.lib.common.player.VideoPlayerView;
import com.gardenix.lib.common.richtextview.RichTextView;
import com.gardenix.lib.common.statistics.ThirdPartyStat;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.LineEdgingButton;
import com.gardenix.lib.ctrls.ProgressDialog;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardenix.lib.ctrls.StarBar;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.ctrls.ViewPagerIndicator;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.framework.IPage;
import com.gardenix.lib.framework.module.PageLoader;
import com.gardenix.lib.mine.CommentPage;
import com.gardenix.lib.msgs.SmileyParser;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.CommentListData;
import com.gardenix.lib.request.bean.ResourceData;
import com.gardenix.lib.request.bean.ResourceDetailData;
import com.gardenix.lib.request.bean.TradeData;
import com.gardenix.lib.resource.upload.ResourceInfo;
import com.gardenix.lib.theme.DynamicTheme;
import com.gardenix.lib.utils.ListViewImgLoader;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述:资源详情
 */
public class ResourceDetailPage extends BasePage {
    /**
     * Id of the resource being shown. It is set by setResourceId or setResourceInfo and reused by
     * every detail and comment request, including retries and the re-fetch in onStart.
     */
    private String resourceId;
    /**
     * Snapshot id sent alongside resourceId. Both setInfo versions copy it into the loaded data
     * when that data leaves its own snapshot id empty.
     */
    private String snapshotId;
    /**
     * Last successful detail response. While it is null, a failed request shows an error screen;
     * once it is set, later failures only show a toast and keep the old content. clickListener,
     * updateBuyButton and the pay and comment listeners read or update it.
     */
    private ResourceDetailData detailData;
    private FrameLayout contentFrame;							// 内容框布局
    private RelativeLayout topBar;								// 顶部条
    private RelativeLayout titleBar;							// 标题条，状态提示显示时代替内容显示
    private TextView titleText;									// 标题文字
    private View topMask;										// 顶部遮罩层
    private ImageButton backButton;								// 返回按钮
    private ImageButton topBackButton;							// 顶部条返回按钮
    private View topDivider;									// 顶部条分隔线
    private PullToRefreshLayout refreshLayout;					// 下拉刷新布局
    private ScrollListView listView;							// 列表视图
    private ContentView headerView;								// 列表Header
    private View footerView;									// 列表Footer
    private StatusTips statusTips;								// 状态提示控件
    private StatusTips commentTips;								// 评价标签提示控件
    private StatusTips descriptionTips;							// 描述标签提示控件
    /**
     * Rows shown by CommentAdapter on the comment tab. A refresh replaces its contents and a
     * load-more appends to it; its size is the offset for the next page request.
     */
    private List<CommentListData.Comment> commentList = new ArrayList<CommentListData.Comment>();
    private CommentAdapter adapter;
    private View bottomBar;										// 底部条
    private LineEdgingButton buyButton;							// 购买按钮
    private ViewPagerIndicator tabIndicator;
    private LinearLayout commentContainer;
    private MediaPlayerView mediaPlayer;						// 媒体播放器
    /**
     * Downloads the author avatar in AuthorView; onClose stops it.
     */
    private DnImg dnImgLoader = new DnImg();
    private SmileyParser smileyParser;
    /**
     * Comments requested per page. A response shorter than this is taken as the last page and
     * disables pull-up loading.
     */
    private int pageSize = 20;
    /**
     * Avatar loader for comment rows. initViews tunes it, and it is paused, resumed and closed
     * with the page lifecycle.
     */
    private ListViewImgLoader imageLoader = new ListViewImgLoader();
    private ProgressDialog progressDialog;
    /**
     * Icon pairs for the top-bar buttons. setInfo switches between the default set and the set
     * ending in 1 according to resource type, and the back pair is what updateTopBarStyle restores
     * when the bar turns transparent.
     */
    private int shareNormalRes = R.drawable.dw_resourcedetail_share_normal;
    private int sharePressRes = R.drawable.dw_resourcedetail_share_press;
    private int moreNormalRes = R.drawable.dw_resourcedetail_more_normal;
    private int morePressRes = R.drawable.dw_resourcedetail_more_press;
    private int backNormalRes = R.drawable.dw_resourcedetail_back_normal;
    private int backPressRes = R.drawable.dw_resourcedetail_back_press;
    /**
     * Login state last seen. onStart re-requests the detail when Configure.isLogin() no longer
     * matches it.
     */
    private boolean loggedIn = false;
    /**
     * Set when setParams receives show_comment equal to "1" and never cleared afterwards.
     */
    private boolean showCommentTab = false;
    private AuthorView authorView;
    private TitleView titleView;
    private LinearLayout detailContainer;
    private RichTextView richTextView;
    private LinearLayout descriptionContainer;
    /**
     * True while the page was filled from a ResourceInfo. Failures are then shown in the header
     * instead of replacing the whole page; setResourceId resets it.
     */
    private boolean isFromResourceInfo = false;
    private List<ResourceInfo> fromResourceInfo;
    private List<ResourceData.Resource> resourceList;
    /**
     * Handed to the player by whichever setInfo runs first, then cleared, so every later call
     * passes false.
     */
    private boolean readPersistence = true;
    /**
     * Handed to the player on each setInfo and then set back to true, so any false value would
     * last for one call only.
     */
    private boolean playing = true;
    /**
     * Full-page overlay added last in initViews, so it covers every other child. setResourceId
     * shows it only when content is already on screen, and detailCallback hides it on every
     * outcome.
     */
    private LoadingView loadingView;

    //资源详情回调
    private OnResponseListener<ResourceDetailData> detailCallback = new OnResponseListener<ResourceDetailData>() {
        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {
        }

        @Override
        public void onCacheCallback(ResourceDetailData response) {
        }

        @Override
        public void onResponse(ResourceDetailData response, String error, int errorNo) {
            // The overlay is hidden on both success and failure.
            loadingView.hide();
            if(response != null) {
                // On success the response becomes the current data. Hiding statusTips makes its
                // visibility listener show contentFrame and hide titleBar, and
                // setContentVisible(false) swaps the header's loading placeholder back for the
                // content column before setInfo fills it.
                ResourceDetailPage.this.detailData = response;
                statusTips.hide();
                headerView.setContentVisible(false);
                setInfo(response);
            }else {
                // Failure with nothing loaded yet: a page opened by id shows the full-page
                // access-failure tip with retry. A page filled from ResourceInfo keeps its local
                // content and shows the error in the header instead, hiding the footer and buy
                // bar.
                if(detailData == null) {
                    if(!isFromResourceInfo) {
                        statusTips.showAccessFail();
                    }else {
                        headerView.showError();
                        footerView.setVisibility(GONE);
                        bottomBar.setVisibility(GONE);
                    }
                }else {
                    // A failure after data is already shown keeps the old content and only reports
                    // the network problem.
                    Toast.makeText(getContext(), "读取数据失败，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    //布局控制
    private boolean landscape = false;//是否横屏
    /**
     * True while the player is in full-screen mode. Only toggleFullScreen flips it;
     * dispatchTouchEvent and onBack read it.
     */
    private boolean fullScreen;
    /**
     * Header children that onConfigurationChanged hid on entering landscape, so the return to
     * portrait shows exactly those again.
     */
    private ArrayList<View> hiddenViews = new ArrayList<View>();
    public ResourceDetailPage(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The page background. createBottomBar, called further down, replaces it with 0xFFFAFAFA.
        setBackgroundColor(0xFFF7F7F9);
        adapter = new CommentAdapter();
        // The comment avatar loader is set for 8 visible rows and caches up to a tenth of the VM's
        // maximum heap, e.g. about 25 MB when maxMemory is 256 MB.
        imageLoader.setVisibleItemCount(8);
        imageLoader.setMemoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 10));
        smileyParser = new SmileyParser(getContext());
        //页面内容
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // The content frame starts hidden. The statusTips visibility listener shows it once the
        // loading tip goes away.
        contentFrame = new FrameLayout(getContext());
        addView(contentFrame, params);
        contentFrame.setVisibility(View.GONE);
        // Records login state now so onStart can detect a change made while the page was in the
        // background.
        loggedIn = Configure.isLogin();
        refreshLayout = new PullToRefreshLayout(getContext());
        refreshLayout.setRefreshMode(0);
        refreshLayout.setOnRefreshListener(refreshListener);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
        contentFrame.addView(refreshLayout, params1);
        //底部栏
        bottomBar = createBottomBar();
        params1 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        contentFrame.addView(bottomBar, params1);
        //顶部栏
        params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar = new RelativeLayout(getContext());
        topBar.setId(Utils.generateViewId());
        addView(topBar, params);
        //标题栏
        params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBar = new RelativeLayout(getContext());
        titleBar.setId(Utils.generateViewId());
        addView(titleBar, params);
        titleBar.setVisibility(View.GONE);
        //标题栏下组建
        params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(97));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout topLayout = new RelativeLayout(getContext());
        topLayout.setId(Utils.generateViewId());
        topLayout.setBackgroundColor(getResources().getColor(R.color.dw_top_bar_color));
        titleBar.addView(topLayout, params);
        //标题栏返回按钮
        params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(100), Utils.getRealPixel2(88));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageButton(getContext());
        backButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
        backButton.setOnClickListener(clickListener);
        titleBar.addView(backButton, params);
        //标题栏下分割线
        params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.addRule(RelativeLayout.BELOW, topLayout.getId());
        View view = new View(getContext());
        view.setBackgroundColor(0x26000000);
        titleBar.addView(view, params);
        //顶部栏
        RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
        RelativeLayout temp = new RelativeLayout(getContext());
        topBar.addView(temp, params_2);
        //返回按钮
        params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(100), Utils.getRealPixel2(88));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        topBackButton = new ImageButton(getContext());
        // Starts with the default back icons; setInfo and updateTopBarStyle swap them later.
        topBackButton.setButtonImage(backNormalRes, backPressRes);
        topBackButton.setOnClickListener(clickListener);
        topBar.addView(topBackButton, params);
        //顶部栏标题
        params_2 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params_2.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText = new TextView(getContext());
        titleText.setSingleLine();
        // The title is kept to one line of at most half the screen width.
        titleText.setMaxWidth(Utils.getScreenW()/2);
        titleText.setTextColor(0xFF333333);
        titleText.setText("私货详情");
        // Hidden while the top bar is transparent. updateTopBarStyle shows it once the header has
        // scrolled far enough.
        titleText.setVisibility(View.GONE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        topBar.addView(titleText, params_2);
        //顶部分割线
        params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topDivider = new View(getContext());
        topDivider.setVisibility(View.GONE);
        topDivider.setBackgroundColor(0x22000000);
        topBar.addView(topDivider, params);
        //列表
        listView = new ScrollListView(getContext());
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setScrollCallback(scrollListener);
        params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout.addView(listView, params);
        //Header
        headerView = new ContentView(getContext());
        listView.addHeaderView(headerView);
        headerView.setFocusable(true);
        headerView.setFocusableInTouchMode(true);
        headerView.requestFocus();
        //Footer
        footerView = new View(getContext());
        footerView.setBackgroundColor(Color.WHITE);
        footerView.setMinimumHeight(Utils.getRealPixel2(150));
        listView.addFooterView(footerView);
        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.setAdapter(adapter);
        //状态提示控件
        params_2 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params_2.addRule(RelativeLayout.CENTER_IN_PARENT);
        statusTips = new StatusTips(getContext());
        statusTips.setVisibility(GONE);
        addView(statusTips, params_2);
        // Retry re-requests only the detail; the comment list is not reloaded here.
        statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
            @Override
            public void onRetry() {
                statusTips.showLoading();
                RequestUtils.getResourceDetail(resourceId, snapshotId, detailCallback);
            }
        });
        // While the page-level tip is visible, the content frame is removed from layout and the
        // title bar with its back button stands in for it. Hiding the tip reverses both.
        statusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
            @Override
            public void onVisibleChanged(boolean visible) {
                contentFrame.setVisibility(visible?View.GONE:View.VISIBLE);
                titleBar.setVisibility(visible?View.VISIBLE:View.GONE);
            }
        });

        //加载提示
        params_2 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay fills the page and is added after all other children, so it draws above
        // them.
        loadingView = new LoadingView(getContext());
        addView(loadingView, params_2);
        loadingView.hide();

        // The page opens on the loading tip, which also hides contentFrame through the listener
        // above, and on the introduction tab. setParams may switch to the comment tab later.
        statusTips.showLoading();// 显示加载
        switchTab(1);// 显示介绍标签
    }

    /**
     * Shows one of the two tabs: 1 selects the introduction, any other value selects the comments.
     * The indicator's current item is set before notifyDataSetChanged because
     * CommentAdapter.getCount reads it and returns zero rows on the introduction tab. Pull-up
     * loading is allowed only on the comment tab.
     */
    private void switchTab(int index) {
        if(index == 1) {
            tabIndicator.setCurItem(0);
            tabIndicator.updatePosition(0,0.0f);
            detailContainer.setVisibility(View.VISIBLE);
            commentContainer.setVisibility(View.GONE);
            descriptionContainer.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();// 刷新列表
            refreshLayout.setBottomEnable(false);// 不允许上滑加载
        }else {
            tabIndicator.setCurItem(1);
            tabIndicator.updatePosition(1,0.0f);
            detailContainer.setVisibility(View.GONE);
            commentContainer.setVisibility(View.VISIBLE);
            descriptionContainer.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();// 刷新列表
            refreshLayout.setBottomEnable(true);// 允许上滑加载
        }
    }

    /**
     * The message is applied only when the dialog is created, so a call while a dialog still
     * exists reuses it and ignores the new message. dismissProgress drops the dialog, so the next
     * call builds a new one with its own message.
     */
    private void showProgress(String message) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            if(message != null) {
                progressDialog.setMessage(message);
            }
        }
        progressDialog.show();
    }

    /*
   控制屏幕横竖
   */
    private void toggleFullScreen(boolean landscape) {
        // Entering full screen: the argument picks the mode and is stored, because leaving uses
        // the stored value rather than the argument. Landscape mode makes the window full-screen
        // and forces landscape orientation. Portrait mode stretches the video to the page height,
        // scrolls the list to the top and hides both bars. The player's click handler passes x >
        // y, e.g. 1280 and 720 gives landscape.
        if(!fullScreen) {
            this.landscape = landscape;
            if(landscape)
            {
                //设置全屏
                android.view.WindowManager.LayoutParams attrs =  ((Activity) getContext()).getWindow().getAttributes();
                // FLAG_FULLSCREEN hides the status bar; the exit branch clears this flag and the
                // no-limits flag again.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                ((Activity) getContext()).getWindow().setAttributes(attrs);
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);			}
            else
            {
                // The video takes the whole page height; the exit branch sets it back to 720
                // scaled.
                mediaPlayer.setVideoHeight(getHeight());
                // Jumps to the first row, then scrolls up by 1000 px so the player sits at the
                // very top.
                listView.setSelection(0);
                listView.smoothScrollBy(-1000, 0);
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            }

            this.fullScreen = true;
        }
        else
        {
            // Leaving full screen: the stored mode decides what to undo. That is either the window
            // flags and the portrait orientation, or the bars and the 720-scaled video height.
            if(this.landscape)
            {
                android.view.WindowManager.LayoutParams attrs =  ((Activity) getContext()).getWindow().getAttributes();
                attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Activity) getContext()).getWindow().setAttributes(attrs);
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else
            {
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                mediaPlayer.setVideoHeight(Utils.getRealPixel2(720));
            }

            this.fullScreen = false;
        }
        // The player is told the new state in both directions.
        mediaPlayer.setFullScreen(fullScreen);
    }

    /**
     * 更新购买按钮
     * @param isBought			是否已经购买
     * @param canAppraise		是否可以评价
     * @param isFree			是否是免费资源
     */
    private void updateBuyButton(boolean isBought, boolean canAppraise, boolean isFree) {
        // There are four outcomes. Bought and able to appraise gives an enabled themed "评价"
        // button; bought and already appraised gives a disabled grey "已购买". Not bought and free
        // gives "免费领取", and not bought and paid gives "购买￥" plus the price, e.g. "购买￥9.9" for
        // price "9.9". Both unbought cases are enabled.
        if(isBought) {
            if(canAppraise) {
                buyButton.setInsideColor(DynamicTheme.getTheme().getColor("generalColor", 0xFFFEBF27), DynamicTheme.getTheme().getColor("generalPressColor", 0xFFFED268));
                buyButton.setEnabled(true);
                buyButton.setText("评价");
            }else {
                buyButton.setInsideColor(0xFFCCCCCC);
                buyButton.setEnabled(false);
                buyButton.setText("已购买");
            }
        }else {
            if(isFree) {
                buyButton.setInsideColor(DynamicTheme.getTheme().getColor("generalColor", 0xFFFEBF27), DynamicTheme.getTheme().getColor("generalPressColor", 0xFFFED268));
                // The label is only set once detail data exists; before that the button keeps its
                // previous text.
                if(detailData != null)
                    buyButton.setText("免费领取");
            }else {
                buyButton.setInsideColor(DynamicTheme.getTheme().getColor("generalColor", 0xFFFEBF27), DynamicTheme.getTheme().getColor("generalPressColor", 0xFFFED268));
                if(detailData != null)
                    buyButton.setText("购买￥" + detailData.price);
            }
            buyButton.setEnabled(true);
        }
    }

    private View createBottomBar() {
        // This sets the page's own background, not the bar's. Because initViews calls it after its
        // first setBackgroundColor, this is the colour that stays.
        setBackgroundColor(0xFFFAFAFA);
        RelativeLayout container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
        params.topMargin = Utils.getRealPixel2(12);
        // The button row is pushed down 12 scaled pixels so the shadow strip added below fills the
        // space above it.
        LinearLayout buttonsLayout = new LinearLayout(getContext());
        container.addView(buttonsLayout, params);
        buttonsLayout.setBackgroundColor(Color.WHITE);
        //分割线
        params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(12));
        View line = new View(getContext());
        // The gradient starts faint at the bottom edge and fades to transparent at the top,
        // forming a soft shadow over the button row.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(new int[] { 0x05000000, 0x00000000});
        drawable.setOrientation(Orientation.BOTTOM_TOP);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        line.setBackground(drawable);
        container.addView(line, params);
        // Weight 1 lets the single buy button fill the row.
        LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
        //购买按钮
        buyButton = new LineEdgingButton(getContext());
        buyButton.setText("购买");
        buyButton.setTextColor(Color.WHITE,Color.WHITE);
        buyButton.setTextSize(18);
        buyButton.setInsideColor(DynamicTheme.getTheme().getColor("generalColor", 0xFFFEBF27),
                DynamicTheme.getTheme().getColor("generalPressColor", 0xFFFED268));
        buttonsLayout.addView(buyButton, params_2);
        // Clicks go to clickListener, which chooses between buying and commenting from detailData.
        buyButton.setOnClickListener(clickListener);

        return container;
    }

    /**
     * Transparent style (header still mostly visible) hides the title and divider and uses the
     * current type-dependent back icons. Opaque style shows them and always uses the icons ending
     * in 1. scrollListener calls this on every scroll.
     */
    private void updateTopBarStyle(boolean transparent) {
        if(transparent) {
            titleText.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            topBackButton.setButtonImage(backNormalRes, backPressRes);
        }else {
            titleText.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.VISIBLE);
            topBackButton.setButtonImage(R.drawable.dw_resourcedetail_back_normal1, R.drawable.dw_resourcedetail_back_press1);
        }
    }

    private void dismissProgress() {
        // Only a showing dialog is dismissed and dropped; a dialog that exists but is hidden is
        // kept for reuse.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fills the page from a network detail response. A non-null result other than "1" means the
     * resource is gone, and only the message is shown. Otherwise the player, top-bar icons,
     * author, title, description and buy button are all updated; a null result counts as success.
     */
    private void setInfo(ResourceDetailData data) {
        // 判断私货是否被删除
        if(data.result != null && !"1".equals(data.result)) {
            String message = "私货已删除";
            if(data.message != null)
                message = data.message;
            // Uses the full-page tip only when the page was not opened from a ResourceInfo;
            // otherwise the message goes into the header area so the rest of the page stays.
            if(!isFromResourceInfo) {
                statusTips.showNoContent(message);// 显示提示信息
            }else {
                headerView.showText(message);
                footerView.setVisibility(GONE);
                bottomBar.setVisibility(GONE);
            }
        }else {
            footerView.setVisibility(VISIBLE);
            bottomBar.setVisibility(VISIBLE);

            // Falls back to the page's snapshot id so the TradeInfo built in clickListener still
            // carries one.
            if(TextUtils.isEmpty(data.snapshot_id))
                data.snapshot_id = snapshotId;
            // One-shot flags: playing is reset to true and readPersistence to false after the
            // player receives them.
            mediaPlayer.setPlaying(playing);
            playing = true;

            mediaPlayer.setPayUrl(data.pay_url);
            mediaPlayer.setReadPersistence(readPersistence);
            readPersistence = false;
            mediaPlayer.setResource(data);
            // Voice and file resources move the player 88 scaled pixels down and use the icon set
            // ending in 1 without a mask. Other types sit flush at the top under a new gradient
            // mask. The old mask is removed first, so topBar never holds more than one.
            if(data.resource_type != null && (data.resource_type.equals("voice") || data.resource_type.equals("file"))) {
                LinearLayout.LayoutParams mediaPlayerParam = (LinearLayout.LayoutParams) mediaPlayer.getLayoutParams();
                mediaPlayerParam.topMargin = Utils.getRealPixel2(88);
                mediaPlayer.setLayoutParams(mediaPlayerParam);
                shareNormalRes = R.drawable.dw_resourcedetail_share_normal1;
                sharePressRes = R.drawable.dw_resourcedetail_share_press1;
                moreNormalRes = R.drawable.dw_resourcedetail_more_normal1;
                morePressRes = R.drawable.dw_resourcedetail_more_press1;
                backNormalRes = R.drawable.dw_resourcedetail_back_normal1;
                backPressRes = R.drawable.dw_resourcedetail_back_press1;
                topBackButton.setButtonImage(backNormalRes, backPressRes);
                if(topMask != null) {
                    topBar.removeView(topMask);
                    topMask = null;
                }
            }else {
                LinearLayout.LayoutParams mediaPlayerParam = (LinearLayout.LayoutParams) mediaPlayer.getLayoutParams();
                mediaPlayerParam.topMargin = 0;
                mediaPlayer.setLayoutParams(mediaPlayerParam);
                shareNormalRes = R.drawable.dw_resourcedetail_share_normal;
                sharePressRes = R.drawable.dw_resourcedetail_share_press;
                moreNormalRes = R.drawable.dw_resourcedetail_more_normal;
                morePressRes = R.drawable.dw_resourcedetail_more_press;
                backNormalRes = R.drawable.dw_resourcedetail_back_normal;
                backPressRes = R.drawable.dw_resourcedetail_back_press;
                topBackButton.setButtonImage(backNormalRes, backPressRes);
                if(topMask != null) {
                    topBar.removeView(topMask);
                    topMask = null;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                topMask = new View(getContext());
                topMask.setBackgroundResource(R.drawable.dw_resourcedetail_topmask);
                topBar.addView(topMask, params);
            }
            authorView.bind(data);
            titleView.setTitle(data);

            // A missing or empty description shows a "暂无内容" tip in place of the rich text.
            if(data != null && !TextUtils.isEmpty(data.description)) {
                descriptionTips.hide();
                richTextView.setVisibility(View.VISIBLE);
                richTextView.setUBBString(data.description);
            }else {
                descriptionTips.showNoContent("暂无内容");
                richTextView.setVisibility(View.GONE);
            }

            // The price text decides free or paid. It is parsed as a float, and an unparsable
            // value stays 0, so "0.00" and a malformed price are both free while "9.9" is paid.
            // Both branches pass !isAppraise() as canAppraise.
            if(data != null && !TextUtils.isEmpty(data.price)) {
                float price = 0;
                try {
                    price = Float.parseFloat(data.price);
                } catch (Exception e) {
                }
                if(price == 0) // 免费
                    updateBuyButton(data.isBuy(), !data.isAppraise(), true);
                else
                    updateBuyButton(data.isBuy(), data.isAppraise()?false:true, false);

                // An unbought resource gives the player a pay listener. After payment it records
                // the order id and marks the data bought and not yet appraised, and the button
                // becomes the enabled "评价" one.
                if(!data.isBuy()) {
                    mediaPlayer.setPayListener(new MediaPlayerView.OnPayListener() {
                        @Override
                        public void onPaid(String order_id) {
                            detailData.order_id = order_id;
                            detailData.is_appraise = "0";
                            detailData.is_buy = "1";
                            updateBuyButton(true, true, false);
                        }
                    });
                }
            }else {
                // Without a price the resource is treated as paid.
                updateBuyButton(data.isBuy(), data.isAppraise()?false:true, false);
            }
        }
    }

    /**
     * Shows a locally held ResourceInfo before the detail request returns. Comments are cleared,
     * the player and top-bar icons follow the same type rules as the detail version, and the title
     * is set. setContentVisible(true) then hides the content column and shows the header's loading
     * placeholder until detailCallback succeeds.
     */
    private void setInfo(ResourceInfo info) {
        if(TextUtils.isEmpty(info.snapshotId))
            info.snapshotId = snapshotId;
        commentList.clear();// 删除所有评论数据

        // Same one-shot flags as the detail version; whichever setInfo runs first receives
        // readPersistence true.
        mediaPlayer.setReadPersistence(readPersistence);
        readPersistence = false;
        mediaPlayer.setPlaying(playing);
        playing = true;
        mediaPlayer.setResource(info);
        if(info.resourceType != null && (info.resourceType.equals("voice") || info.resourceType.equals("file"))) {
            LinearLayout.LayoutParams mediaPlayerParam = (LinearLayout.LayoutParams) mediaPlayer.getLayoutParams();
            mediaPlayerParam.topMargin = Utils.getRealPixel2(88);
            mediaPlayer.setLayoutParams(mediaPlayerParam);
            shareNormalRes = R.drawable.dw_resourcedetail_share_normal1;
            sharePressRes = R.drawable.dw_resourcedetail_share_press1;
            moreNormalRes = R.drawable.dw_resourcedetail_more_normal1;
            morePressRes = R.drawable.dw_resourcedetail_more_press1;
            backNormalRes = R.drawable.dw_resourcedetail_back_normal1;
            backPressRes = R.drawable.dw_resourcedetail_back_press1;
            topBackButton.setButtonImage(backNormalRes, backPressRes);
            if(topMask != null) {
                topBar.removeView(topMask);
                topMask = null;
            }
        }else {
            LinearLayout.LayoutParams mediaPlayerParam = (LinearLayout.LayoutParams) mediaPlayer.getLayoutParams();
            mediaPlayerParam.topMargin = 0;
            mediaPlayer.setLayoutParams(mediaPlayerParam);
            shareNormalRes = R.drawable.dw_resourcedetail_share_normal;
            sharePressRes = R.drawable.dw_resourcedetail_share_press;
            moreNormalRes = R.drawable.dw_resourcedetail_more_normal;
            morePressRes = R.drawable.dw_resourcedetail_more_press;
            backNormalRes = R.drawable.dw_resourcedetail_back_normal;
            backPressRes = R.drawable.dw_resourcedetail_back_press;
            topBackButton.setButtonImage(backNormalRes, backPressRes);
            if(topMask != null) {
                topBar.removeView(topMask);
                topMask = null;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            topMask = new View(getContext());
            topMask.setBackgroundResource(R.drawable.dw_resourcedetail_topmask);
            topBar.addView(topMask, params);
        }
        titleView.setTitle(info);

        headerView.setContentVisible(true);
    }

    //列表适配器
    class CommentAdapter extends BaseAdapter {
        /**
         * Zero rows on the introduction tab (current item 0), otherwise one row per comment; this
         * is why switchTab notifies the adapter after changing the tab. A null indicator counts as
         * the comment tab.
         */
        public int getCount() {
            return tabIndicator != null && tabIndicator.getCurItem() == 0 ? 0 : commentList.size();
        }

        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this adapter only ever creates CommentItemView rows.
            CommentItemView view = null;
            if(convertView != null) {
                view = (CommentItemView) convertView;
            }else {
                view = new CommentItemView(getContext());
            }
            view.bind(commentList.get(position));
            // The last comment hides its divider, e.g. the row at position 2 when there are 3
            // comments. INVISIBLE keeps the divider's space, so all rows keep the same height.
            if(position == commentList.size() - 1)
                view.setDividerVisible(false);
            else
                view.setDividerVisible(true);
            return view;
        }
    }

    /**
     * One comment row: a round avatar on the left, nickname, date and content stacked in a column
     * indented past it, a divider, and a star rating pinned top right. bind may be called again on
     * a recycled row.
     */
    class CommentItemView extends RelativeLayout {
        private RoundedImageView avatarView;
        private TextView nicknameView;
        private TextView dateView;
        private TextView contentView;
        private StarBar starBar;
        private View dividerView;

        public CommentItemView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            setBackgroundColor(Color.WHITE);
            setPadding(Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), 0, 0, 0);
            //头像
            avatarView = new RoundedImageView(getContext());
            avatarView.setId(Utils.generateViewId());
            avatarView.setOval(true);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The default head icon stays until the remote avatar arrives.
            avatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_head_icon));;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(60), Utils.getRealPixel2(60));
            params.topMargin = Utils.getRealPixel2(30);
            addView(avatarView, params);
            params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(26);
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            addView(container, params);
            container.setId(Utils.generateViewId());
            //昵称
            nicknameView = new TextView(getContext());
            nicknameView.setTextColor(0xFF333333);
            nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(Utils.getRealPixel2(400), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // An 80 scaled pixel left margin moves the text column past the 60 scaled pixel
            // avatar.
            params_2.leftMargin = Utils.getRealPixel2(80);
            nicknameView.setSingleLine();
            nicknameView.setEllipsize(TruncateAt.END);
            container.addView(nicknameView, params_2);
            //日期
            dateView = new TextView(getContext());
            dateView.setId(Utils.generateViewId());
            dateView.setTextColor(0xFFAAAAAA);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            params_2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params_2.leftMargin = Utils.getRealPixel2(80);
            container.addView(dateView, params_2);
            //内容
            contentView = new TextView(getContext());
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contentView.setTextColor(0xFF666666);
            contentView.setId(Utils.generateViewId());
            params_2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params_2.topMargin = Utils.getRealPixel2(12);
            params_2.rightMargin = Utils.getRealPixel2(30);
            params_2.leftMargin = Utils.getRealPixel2(80);
            container.addView(contentView, params_2);
            //分割线
            dividerView = new View(getContext());
            params_2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
            params_2.topMargin = Utils.getRealPixel2(24);
            dividerView.setBackgroundColor(0xFFEBEBEB);
            container.addView(dividerView, params_2);
            //评星
            params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin = Utils.getRealPixel2(50);
            params.rightMargin = Utils.getRealPixel2(30);
            starBar = new StarBar(getContext());
            addView(starBar, params);
        }

        public void bind(final CommentListData.Comment comment) {
            if(comment != null) {
                if(comment.nickname != null)
                    nicknameView.setText(comment.nickname);
                if(comment.add_time != null)
                    dateView.setText(comment.add_time);
                if(comment.content != null)
                    contentView.setText(smileyParser.replace4List(comment.content));
                starBar.setStarNum(comment.getRating());
                if(comment.user_icon != null) {
                    // Loads by URL with this view's hashCode as the first argument. The callback
                    // checks that the finished URL still matches the comment this row was bound
                    // to, because a recycled row may have been rebound meanwhile; a null URL is
                    // accepted.
                    imageLoader.loadImage(hashCode(), comment.user_icon, Utils.getRealPixel2(70), new DnImg.OnDnImgListener() {

                        @Override
                        public void onProgress(String url, int current, int all) {
                        }

                        @Override
                        public void onFinish(String url, String path, Bitmap bitmap) {
                            if(url == null || url.equals(comment.user_icon))
                                avatarView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }

        public void setDividerVisible(boolean visible) {
            if(visible)
                dividerView.setVisibility(VISIBLE);
            else
                dividerView.setVisibility(INVISIBLE);
        }


    }

    /**
     * Author row: an avatar and a nickname/time column. Both are wired to clickListener, which
     * opens the author's page when detail data exists.
     */
    class AuthorView extends RelativeLayout {
        private RoundedImageView avatarView;
        private TextView nicknameView;
        private TextView timeView;
        private LinearLayout infoLayout;

        public AuthorView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            setBackgroundColor(Color.WHITE);
            setPadding(0, 0, 0, Utils.getRealPixel2(30));
            RelativeLayout.LayoutParams params = null;
            params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.getRealPixel2(30);
            params.topMargin = Utils.getRealPixel2(28);
            RelativeLayout container = new RelativeLayout(getContext());
            container.setId(Utils.generateViewId());
            addView(container, params);
            //头像
            avatarView = new RoundedImageView(getContext());
            avatarView.setId(Utils.generateViewId());
            avatarView.setOval(true);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // clickListener recognises these clicks by comparing the view against
            // authorView.avatarView and authorView.infoLayout.
            avatarView.setOnClickListener(clickListener);
            avatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_head_icon));;
            params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            container.addView(avatarView, params);
            //昵称 时间
            infoLayout = new LinearLayout(getContext());
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.setOnClickListener(clickListener);
            params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, avatarView.getId());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = Utils.getRealPixel2(20);
            params.rightMargin = Utils.getRealPixel2(30);
            container.addView(infoLayout, params);
            //昵称
            nicknameView = new TextView(getContext());
            nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            nicknameView.setTextColor(0xFF666666);
            nicknameView.setSingleLine();
            nicknameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params_2.rightMargin = Utils.getRealPixel2(50);
            infoLayout.addView(nicknameView, params_2);
            //日期
            timeView = new TextView(getContext());
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            timeView.setTextColor(0xFF999999);
            timeView.setSingleLine();
            params_2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params_2.topMargin = Utils.getRealPixel2(5);
            infoLayout.addView(timeView, params_2);

        }

        /**
         * Sets time and nickname when present, and downloads the avatar only for a non-empty URL;
         * the downloaded bitmap replaces the default head icon.
         */
        public void bind(ResourceDetailData data) {
            if(data != null) {
                if(data.add_time != null)
                    timeView.setText(data.add_time);
                if(data.user != null) {
                    if(data.user.nickname != null)
                        nicknameView.setText(data.user.nickname);
                    if(data.user.user_icon != null && data.user.user_icon.length() > 0) {
                        dnImgLoader.dnImg(data.user.user_icon, Utils.getRealPixel2(70), new DnImg.OnDnImgListener() {

                            @Override
                            public void onProgress(String url, int uploaded,
                                                   int total) {
                            }

                            @Override
                            public void onFinish(String url, String path,
                                                 Bitmap bitmap) {
                                avatarView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * Single text line for the resource title. setTitle accepts either a detail response or a
     * ResourceInfo and ignores null.
     */
    private class TitleView extends LinearLayout {
        private TextView titleView;
        public TitleView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            setBackgroundColor(Color.WHITE);
            setOrientation(VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(30);
            params.leftMargin = Utils.getRealPixel2(30);
            params.rightMargin = Utils.getRealPixel2(30);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            titleView.setTextColor(0xFF333333);
            addView(titleView, params);
            setPadding(0, 0, 0, Utils.getRealPixel2(5));
        }

        public void setTitle(ResourceDetailData data) {
            if(data != null) {
                titleView.setText(data.title);
            }
        }

        public void setTitle(ResourceInfo info) {
            if(info != null) {
                titleView.setText(info.title);
            }
        }
    }

    /**
     * List header holding the media player, a content column and a 500 scaled pixel placeholder
     * with a spinner and its own tips. The content column holds the title, author, tab indicator,
     * comment and description areas and the rich-text detail. Its constructor assigns those
     * widgets to the page's fields. Inside this class, statusTips names the header's own tips, not
     * the page-level one.
     */
    class ContentView extends LinearLayout {
        private RelativeLayout playerContainer;
        private ProgressBar progressBar;
        private StatusTips statusTips;
        private LinearLayout listContainer;
        public ContentView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundColor(0xFFF8F8F9);
            //播放器
            mediaPlayer = new MediaPlayerView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(mediaPlayer, params);
            // The player's full-screen click reports two values; landscape is chosen when the
            // first exceeds the second.
            mediaPlayer.setOnFullScreenClickListener(new VideoPlayerView.OnFullScreenClickListener() {
                @Override
                public void onClick(int x,int y) {
                    toggleFullScreen(x > y);
                }
            });

            //内容列表区
            params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            listContainer = new LinearLayout(getContext());
            listContainer.setOrientation(LinearLayout.VERTICAL);
            addView(listContainer, params);
            //加载占位区
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(500));
            playerContainer = new RelativeLayout(getContext());
            addView(playerContainer, layoutParams);
            // The placeholder stays hidden until setContentVisible(true), showError or showText
            // reveals it.
            playerContainer.setVisibility(GONE);
            //进度条
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar = new ProgressBar(getContext());
            playerContainer.addView(progressBar, relativeParams);
            //提示
            relativeParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            statusTips = new StatusTips(getContext());
            statusTips.setVisibility(GONE);
            playerContainer.addView(statusTips, relativeParams);
            // The header's retry re-requests only the detail and shows no loading state of its
            // own.
            statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
                @Override
                public void onRetry() {
                    RequestUtils.getResourceDetail(resourceId, snapshotId, detailCallback);
                }
            });
            //标题
            titleView = new TitleView(getContext());
            LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            listContainer.addView(titleView, params_2);
            //作者
            authorView = new AuthorView(getContext());
            LinearLayout.LayoutParams params_3 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            listContainer.addView(authorView, params_3);
            //标签切换
            tabIndicator = new ViewPagerIndicator(getContext());
            LinearLayout.LayoutParams params_4 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
            params_4.topMargin = Utils.getRealPixel2(20);
            // The comment label starts at 0; both comment callbacks rewrite item 1 with the server
            // total.
            tabIndicator.setItems(new String[] {"介绍", "评价(0)"});
            tabIndicator.setTextSize(16,16);
            tabIndicator.setLineColors(DynamicTheme.getTheme().getColor("viewPagerIndicator_ActiveLineColor", 0xFFFEBF27), 0xFFEBEBEB);
            tabIndicator.setTextColors(0xFF333333, 0xFF777777);
            tabIndicator.setBottomSpace(Utils.getRealPixel2(23));
            tabIndicator.setLineHeight(Utils.getRealPixel2(4), 1);
            listContainer.addView(tabIndicator, params_4);
            // Indicator positions are 0 and 1 while switchTab takes 1 and 2, so the position is
            // shifted by one. Choosing the comment tab also logs a stats event.
            tabIndicator.setOnChangePageListener(new ViewPagerIndicator.OnChangePageListener() {
                @Override
                public void onChange(int position) {
                    switchTab(position + 1);
                    if(position == 1)
                        ThirdPartyStat.onEvent(getContext(), "1330011", "私货详情-评价标签");
                }
            });
            //评论列表
            params_2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // Holds only commentTips; the comment rows themselves are list items from
            // CommentAdapter below this header.
            commentContainer = new LinearLayout(getContext());
            commentContainer.setBackgroundColor(Color.WHITE);
            commentContainer.setOrientation(LinearLayout.VERTICAL);
            listContainer.addView(commentContainer, params_2);
            //评论标签状态提示
            params_3 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params_3.gravity = Gravity.CENTER;
            params_3.topMargin = Utils.getRealPixel2(100);
            params_3.bottomMargin = Utils.getRealPixel2(100);
            commentTips = new StatusTips(getContext());
            commentTips.setVisibility(GONE);
            commentContainer.addView(commentTips, params_3);
            //描述列表
            params_4 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            descriptionContainer = new LinearLayout(getContext());
            descriptionContainer.setBackgroundColor(Color.WHITE);
            descriptionContainer.setOrientation(LinearLayout.VERTICAL);
            listContainer.addView(descriptionContainer, params_4);
            //描述标签状态提示
            LinearLayout.LayoutParams params_5 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params_5.gravity = Gravity.CENTER;
            params_5.topMargin = Utils.getRealPixel2(100);
            params_5.bottomMargin = Utils.getRealPixel2(100);
            descriptionTips = new StatusTips(getContext());
            descriptionTips.setVisibility(GONE);
            descriptionContainer.addView(descriptionTips, params_5);

            params_3 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // The introduction tab's body, holding the rich-text description added below.
            detailContainer = new LinearLayout(getContext());
            detailContainer.setBackgroundColor(Color.WHITE);
            detailContainer.setOrientation(LinearLayout.VERTICAL);
            listContainer.addView(detailContainer, params_3);


            params_5 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params_5.topMargin = Utils.getRealPixel2(23);
            params_5.leftMargin = Utils.getRealPixel2(30);
            params_5.rightMargin = Utils.getRealPixel2(30);
            richTextView = new RichTextView(getContext());
            detailContainer.addView(richTextView, params_5);
            richTextView.setMinimumHeight(Utils.getRealPixel2(300));
        }

        /**
         * showError and showText both hide the content column and use the placeholder for a
         * message instead of the spinner.
         */
        public void showError() {
            listContainer.setVisibility(GONE);
            playerContainer.setVisibility(VISIBLE);
            statusTips.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            statusTips.showAccessFail();
        }

        public void showText(String text) {
            listContainer.setVisibility(GONE);
            playerContainer.setVisibility(VISIBLE);
            statusTips.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            statusTips.showText(text);
        }

        /**
         * true hides the content column and shows the placeholder with its spinner, used while a
         * ResourceInfo waits for the detail. false shows the column and hides the placeholder. In
         * both cases the header tip is hidden and the spinner set visible again.
         */
        public void setContentVisible(boolean visible) {
            listContainer.setVisibility(visible?GONE:VISIBLE);
            playerContainer.setVisibility(visible?VISIBLE:GONE);
            statusTips.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * A clickable full-page overlay, so touches stop here while it shows the loading tip.
     */
    private class LoadingView extends FrameLayout {
        private StatusTips statusTips;
        public LoadingView(Context context) {
            super(context);
            setClickable(true);
            LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            statusTips = new StatusTips(context);
            addView(statusTips, params);
            statusTips.setVisibility(View.GONE);
        }

        public void show() {
            setVisibility(VISIBLE);
            statusTips.showLoading();
        }

        public void hide() {
            setVisibility(GONE);
            statusTips.hide();
        }
    }

    /**
     * Appends the next page of comments. The pull-up spinner is finished on every outcome, and a
     * null response changes nothing else. Rows are appended without notifying the adapter;
     * refreshListener.onSlidingFinish does that.
     */
    private OnResponseListener<CommentListData> commentLoadMoreCallback = new OnResponseListener<CommentListData>() {
        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {
            if(state != RequestContoller.RequestState.FINISH) {
            }
        }

        @Override
        public void onCacheCallback(CommentListData response) {
        }

        @Override
        public void onResponse(CommentListData response, String error, int errorNo) {
            refreshLayout.onRefreshFinish();
            if(response == null){
                return;
            }
            // The tab label shows the server's total, e.g. "评价(27)".
            tabIndicator.setItemText(1, "评价(" + response.total + ")");
            if(response != null) {
                if(response.list != null) {
                    commentList.addAll(response.list);
                }
                // A short page ends paging. With pageSize 20, a page of 7 after 20 rows gives 27
                // rows, the "已全部加载" toast and no further pull-up. A null list counts as short.
                if(response.list == null || response.list.size() < pageSize) {
                    Toast.makeText(getContext(), "已全部加载", Toast.LENGTH_SHORT).show();
                    refreshLayout.setBottomEnable(false);
                }
            }
        }
    };

    /**
     * Replaces the comment list with the first page; used on the first load and after the user
     * posts a comment.
     */
    private OnResponseListener<CommentListData> commentRefreshCallback = new OnResponseListener<CommentListData>() {
        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {
            if(state != RequestContoller.RequestState.FINISH) {
            }
        }

        @Override
        public void onCacheCallback(CommentListData response) {
        }

        @Override
        public void onResponse(CommentListData response, String error, int errorNo) {
            if(response != null) {
                tabIndicator.setItemText(1, "评价(" + response.total + ")");
            }
            // A non-empty first page replaces the old rows, and pull-up stays on only if the page
            // was full, e.g. 20 of 20. An empty or failed response shows the no-comment tip and
            // turns pull-up off.
            if(response != null && response.list != null && response.list.size() > 0) {
                commentTips.hide();
                commentList.clear();
                commentList.addAll(response.list);
                adapter.notifyDataSetChanged();
                refreshLayout.setBottomEnable(true);
                if(response.list.size() < pageSize) {
                    refreshLayout.setBottomEnable(false);
                }
            }else {
                commentTips.showNoContent("暂无评论", R.drawable.dw_usercenter_appraise_nocontent);
                refreshLayout.setBottomEnable(false);
            }
            // Closes the progress dialog if one is showing.
            dismissProgress();
        }
    };

    /**
     * Pull-down refresh does nothing. Pull-up asks for pageSize comments starting at the current
     * row count, e.g. offset 40 after two full pages.
     */
    private PullToRefreshLayout.OnRefreshListener refreshListener = new PullToRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            RequestUtils.getResourceCommentList(resourceId, commentList.size(), pageSize, commentLoadMoreCallback);
        }

        @Override
        public void onSlidingFinish() {
            // Redraws the list once the pull animation ends, picking up rows appended by
            // commentLoadMoreCallback.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Fades the top bar in as the header scrolls up. refer is the distance for a full fade, the
     * player height minus the bar height, and alpha is the share of it scrolled, capped at 255.
     * Example: player 720 and bar 98 give refer 622; a header top of -311 gives alpha 127, still
     * the transparent style (below 128), with bar alpha 127 and mask alpha about 0.5. Nothing
     * changes while refer is not positive, e.g. before layout.
     */
    private OnScrollChangedListener scrollListener = new OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            int refer = mediaPlayer.getHeight() - topBar.getHeight();
            if(refer > 0) {
                int alpha = -headerView.getTop() * 255 / refer;
                if(alpha > 255)
                    alpha = 255;
                updateTopBarStyle(alpha < 128);
                topBar.setBackgroundColor(Color.argb(alpha, 250, 250, 250));
                if(topMask != null)
                    topMask.setAlpha((255 - alpha) / 255.0f);
            }
        }
    };

    /**
     * One listener serves both back buttons, the author row and the buy button, matched by view
     * identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == topBackButton || v == backButton) {
                ((Activity)getContext()).onBackPressed();
            }else if(v == authorView.avatarView
                    || v == authorView.infoLayout) {
                // Opens the page that PageLoader returns for this id and passes it the author's
                // user id through callMethod; any exception is only printed.
                if(detailData != null) {
                    //  私货作者进入个人中心
                    IPage page = PageLoader.loadPage(1330007 , getContext());
                    if(page != null) {
                        try {
                            page.callMethod("setUserInfo", ((ResourceDetailData)detailData).user.user_id);
                            Main.getInstance().popupPage(page, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else if(v == buyButton) {
                // Bought and not appraised opens the comment page, unless the current user is the
                // author. Bought and appraised does nothing. Not bought hands over to the player's
                // buy flow.
                if(detailData != null) {
                    if(detailData.isBuy()) {
                        if(!detailData.isAppraise()) {
                            ThirdPartyStat.onEvent(getContext(), "1330010", "私货详情-立即评论");
                            // The owner of the resource cannot comment on it; a centred long toast
                            // says so and nothing else happens.
                            if(detailData.user.user_id.equals(Configure.getLoginUid())){
                                Toast toast = Toast.makeText(getContext(), "不能评价自己", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }
                            // The TradeInfo for CommentPage is built entirely from the current
                            // detail data.
                            TradeData.TradeInfo info = new TradeData.TradeInfo();
                            info.creation = new TradeData.Creation();
                            info.order_id = detailData.order_id;
                            info.nickname = detailData.user.nickname;
                            info.snapshot_id = detailData.snapshot_id;
                            info.resource_id = detailData.resource_id;
                            info.user_id = detailData.user.user_id;
                            info.creation.cover = detailData.image;
                            info.creation.resource_type = detailData.resource_type;
                            info.creation.price = detailData.price;
                            info.creation.price_str = detailData.price_str;
                            info.creation.title = detailData.title;
                            info.creation.file_size = detailData.file_size;
                            info.creation.resource_id = detailData.resource_id;
                            info.creation.resource_duration = detailData.resource_duration;
                            CommentPage page = new CommentPage(getContext());
                            page.setInfo(info);
                            Main.getInstance().popupPage(page, true);
                            // After a comment is posted, the data is marked appraised, the button
                            // becomes the disabled "已购买" one, and comments reload from offset 0.
                            page.setOnCommentListener(new CommentPage.OnCommentListener() {
                                @Override
                                public void OnCommentListener() {
                                    detailData.is_appraise = "1";
                                    updateBuyButton(true, false, detailData.getPrice() == 0.0f);
                                    RequestUtils.getResourceCommentList(resourceId, 0, pageSize, commentRefreshCallback);
                                }
                            });
                        }
                    }else {
                        ThirdPartyStat.onEvent(getContext(), "1330009", "私货详情-购买按钮");
                        // Purchase is delegated to the player. The pay listener set in setInfo is
                        // what updates the button when the player reports payment.
                        mediaPlayer.buy();
                    }
                    return;
                }
            }
        }
    };

    /**
     * A ListView that forwards onScrollChanged to a callback. setScrollCallback must be called
     * before the list scrolls, as initViews does right after creating it.
     */
    class ScrollListView extends ListView {
        public OnScrollChangedListener scrollCallback;
        public ScrollListView(Context context) {
            super(context);
        }

        public void setScrollCallback(OnScrollChangedListener callback) {
            scrollCallback = callback;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            scrollCallback.onScrollChanged(l, t, oldl, oldt);
        }

    }

    /**
     * Scroll-position callback taking the same four arguments as View.onScrollChanged.
     */
    public static interface OnScrollChangedListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In full-screen mode every touch goes straight to the player and is reported as handled,
        // so the list and bars never see it. Otherwise the parent is asked not to intercept before
        // normal dispatch.
        boolean ret = true;
        if(fullScreen) {
            mediaPlayer.dispatchTouchEvent(ev);
        }else {
            getParent().requestDisallowInterceptTouchEvent(true);
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }
    @Override
    public boolean onBack() {
        // Back first leaves full screen; the stored landscape flag is passed, though the exit
        // branch goes by the stored value. Only outside full screen does the base page handle
        // back.
        boolean ret = true;
        if(fullScreen) {
            toggleFullScreen(landscape);
        }else {
            ret = super.onBack();
        }
        return ret;
    }
    @Override
    public void onClose() {
        // Stops image loading and avatar downloads, stops and releases the player, and detaches
        // the three response listeners from RequestUtils before the base close.
        imageLoader.close();// 关闭图片加载线程
        dnImgLoader.stopAll();// 终止下载图片线程
        mediaPlayer.stop();// 停止播放媒体文件
        mediaPlayer.release();
        RequestUtils.removeOnResponseListener(detailCallback);
        RequestUtils.removeOnResponseListener(commentLoadMoreCallback);// 从回调集合中移除
        RequestUtils.removeOnResponseListener(commentRefreshCallback);// 从回调集合中移除
        super.onClose();
    }
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Portrait restores the bars, the footer and exactly the header children that were hidden
        // on entering landscape.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            for (int i = 0, size = hiddenViews.size(); i < size; i++) {
                View view = hiddenViews.get(i);
                view.setVisibility(View.VISIBLE);
            }
        }else {
            // Landscape hides the bars, the footer and every visible header child except the
            // player, recording them in hiddenViews. After one second the list scrolls up by 1000
            // px so the player sits at the top.
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            hiddenViews.clear();
            int headerViewChildCount = headerView.getChildCount();
            for (int i = 0; i < headerViewChildCount; i++) {
                View view = headerView.getChildAt(i);
                if(view != mediaPlayer) {
                    if(view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.GONE);
                        hiddenViews.add(view);
                    }
                }
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.smoothScrollBy(-1000, 0);
                }
            }, 1000);
        }
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        imageLoader.pause();
    }
    @Override
    public void onResume()
    { super.onResume();
        imageLoader.resume();
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // The player gets onStart. A login change while away triggers a detail re-fetch, so
        // setInfo and the buy button run again on fresh data.
        mediaPlayer.onStart();
        if(Configure.isLogin() != loggedIn) {
            loggedIn = Configure.isLogin();
            RequestUtils.getResourceDetail(resourceId, snapshotId,detailCallback);
        }
    }
    @Override
    public void onStop(){
        super.onStop();
        // The player is stopped along with the page.
        mediaPlayer.onStop();
    }

    @Override
    public void setParams(HashMap<String, String> params) {
        // Reads snapshot_id, resource_id and show_comment. Only show_comment equal to "1" opens
        // the comment tab, and that happens after the requests are fired. A null map does nothing.
        if(params != null) {
            String snapshotId = params.get("snapshot_id");
            String resourceId = params.get("resource_id");
            String showComment = params.get("show_comment");
            if(showComment != null && showComment.equals("1")) {
                showCommentTab = true;
            }
            setResourceId(resourceId, snapshotId);
            if(showCommentTab) {
                switchTab(2);// 显示评论标签
            }
            return;
        }
    }

    /**
     * Starts a load by id. The overlay shows only if content is already displayed, since the first
     * load uses the page-level loading tip. The comment count and rows are reset, ResourceInfo
     * mode is cleared, and the detail and first comment page are requested together.
     */
    public void setResourceId(String resourceId, String snapshotId) {
        this.resourceId = resourceId;
        this.snapshotId = snapshotId;
        if(detailData != null)
            loadingView.show();

        tabIndicator.setItemText(1, "评价(0)");
        commentList.clear();// 删除所有评论数据
        isFromResourceInfo = false;
        RequestUtils.getResourceDetail(resourceId, snapshotId,detailCallback);
        RequestUtils.getResourceCommentList(resourceId, 0, pageSize, commentRefreshCallback);
    }

    /**
     * Shows a local ResourceInfo at once, with the page-level tip hidden and the header
     * placeholder spinning, then requests the detail and first comment page. Its flag makes a
     * failed detail request show in the header instead of replacing the page.
     */
    public void setResourceInfo(ResourceInfo resourceInfo) {
        isFromResourceInfo = true;
        statusTips.hide();
        resourceId = resourceInfo.resourceId;
        snapshotId = resourceInfo.snapshotId;
        setInfo(resourceInfo);
        tabIndicator.setItemText(1, "评价(0)");
        RequestUtils.getResourceDetail(resourceId, snapshotId,detailCallback);
        RequestUtils.getResourceCommentList(resourceId, 0, pageSize, commentRefreshCallback);
    }

}
