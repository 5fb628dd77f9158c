/*
 * Shows the followed-users feed as a vertical RecyclerView with pull-to-refresh and paging. On
 * creation it shows a cached first page, then FeedRefreshManager starts a network refresh. The
 * view models report back by posting messages to a static Handler, which routes each result to a
 * success or failure path that merges items into mDatas and pushes the list to FeedListController.
 * Paging sends the current item count as start and a maxId taken from the last act item as a
 * cursor. Likes and collect events edit the shared ListItem objects in place before the controller
 * is updated, and new blogs are posted through SendBlogMananger on resume.
 */
package cn.garmevio.photo.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.share.blog.BlogSharePopupController;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.data.model.collect.CollectEvent;
import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoItem;
import cn.garmevio.photo.data.model.feed.FeedItem;
import cn.garmevio.photo.data.model.feed.FeedSet;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.blog.activity.BlogPraiseRequest;
import cn.garmevio.photo.ui.discover.activity.BestPocoerActivity;
import cn.garmevio.photo.ui.discover.feed.ActiveTagJumper;
import cn.garmevio.photo.ui.feed.adapter.FeedListController;
import cn.garmevio.photo.ui.feed.view.FeedDecoration;
import cn.garmevio.photo.ui.feed.view.FeedRefreshManager;
import cn.garmevio.photo.ui.feed.viewmodel.FeedListViewModel;
import cn.garmevio.photo.ui.feed.viewmodel.SendBlogMananger;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.reply.ReplyActivity;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.FixVerticalRecyclerView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's click callback, the refresh manager's listener and the send manager's
 * callback, so user actions and load requests arrive here.
 */
public class FeedListFragment extends BaseFragment implements FeedListController.AdapterCallbacks, FeedRefreshManager.OnRefreshListener, SendBlogMananger.CallBack {


    /**
     * Holds the only copy of the loaded feed; each update hands this list to the controller
     * through updateController.
     */
    private List<FeedItem> mDatas = new ArrayList<>();

    private FeedListViewModel mFeedListViewModel;
    private BlogPraiseRequest mVoteViewModel;
    private BlogSharePopupController mShareManager;
    private ActiveTagJumper labelDetailViewModel;

    private PtrFrameLayout mPtrFrameLayout;
    private FixVerticalRecyclerView mRecyclerView;
    private FeedListController mController;
    private LinearLayoutManager mLayoutManager;
    private FeedDecoration mDecoration;

    private FeedRefreshManager mRefreshManager;
    private View emptyView;
    private SendBlogMananger mSendBlogManager;

    /**
     * Time field of the last act item in mDatas; it is sent with load-more requests and replaced
     * by 0 on refresh.
     */
    private int maxId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so onEvent receives CollectEvent posts for
        // the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        this.setPageName("FeedListFragment");
        super.onResume();
        sendBlog();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued results and any pending delayed send runnable so nothing runs against a
        // destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }


    private void initView(View view) {

        final TextView tv = (TextView) view.findViewById(R.id.title_tv);
        tv.setText("关注");

        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.feed_refresh_layout);
        mRecyclerView = (FixVerticalRecyclerView) view.findViewById(R.id.feed_recyclerview);
        mRecyclerView.setItemAnimator(null);
        mController = new FeedListController(this);
        mRecyclerView.setAdapter(mController.getAdapter());
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mDecoration = new FeedDecoration(getContext(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(mDecoration);


        // The view models receive mHandler and answer by posting messages to it, so their results
        // arrive through handleMessage.
        mFeedListViewModel = new FeedListViewModel(mHandler);
        mVoteViewModel = new BlogPraiseRequest(mHandler);
        mShareManager = new BlogSharePopupController(getActivity(), view);
        mRefreshManager = new FeedRefreshManager(mPtrFrameLayout, mRecyclerView, mController);
        mRefreshManager.setRefreshListener(this);
        emptyView = view.findViewById(R.id.poco_content_null_include);
        mRefreshManager.setEmptyView(emptyView);

        mSendBlogManager = new SendBlogMananger(getContext(), mHandler, view);
        mSendBlogManager.setCallBack(this);

        changeDecByLoginStatu();
        // The cached page comes first; whether it loads or fails, the handler then starts a manual
        // refresh.
        loadCache();
    }

    private void changeDecByLoginStatu() {
        boolean isTokenValid = TokenStore.getInstance().isTokenValid();
        // Logged-out users get the decoration's warn mode, and the list is redrawn with the
        // current data.
        mDecoration.setAddWranModel(!isTokenValid);
        updateController();
    }

    private void loadCache() {
        int currentUserId = TokenStore.getInstance().getUserId();
        // Asks for the first ten cached items with no maxId cursor; the result comes back as
        // message 102 or 103.
        mFeedListViewModel.fetchByCache(currentUserId, 0, 10, 0);
    }

    @Override
    public void onLoadMore() {
        updateController();
        loadData(false);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    private void loadData(boolean isRefresh) {
        // The empty view is hidden while a request is in flight, and requestDataFail shows it
        // again only if no data is held.
        emptyView.setVisibility(View.GONE);
        int currentUserId = TokenStore.getInstance().getUserId();
        boolean isTokenValid = TokenStore.getInstance().isTokenValid();
        // Example: with 25 items loaded and the last act item at time 1500, load-more asks for
        // start 25 and maxId 1500; a refresh always asks for start 0 and maxId 0.
        int start = isRefresh ? 0 : mDatas.size();
        int requestMaxId = isRefresh ? 0 : this.maxId;
        // Logged-in users fetch their own feed by user id, and others fetch the logged-out feed;
        // both ask for ten items per page.
        if (isTokenValid) {
            mFeedListViewModel.fetchByLogin(currentUserId, start, 10, requestMaxId);
        } else {
            mFeedListViewModel.fetchByNotLogin(start, 10, requestMaxId);
        }
    }

    @Override
    public void onLoginClick() {
        TokenStore.startVisitorLogin(getContext());
    }

    @Override
    public void onBlogClicked(ListItem item) {
        toBlogDetail(item);
    }

    @Override
    public void onClickHead(ListItem item) {
        int userId = item.getUserId();
        toPersonalCenter(userId);
    }

    @Override
    public void onClickShare(ListItem item) {
        // Without a cover the share popup is not opened; a cover that lacks the 750 size shares an
        // empty image URL.
        if (item == null || item.getCover() == null) {
            return;
        }
        String cover = item.getCover().getSize750() != null ? item.getCover().getSize750().getUrl() : "";
        mShareManager
                .setBottomHidden(false)
                .setLoginPlatform(item.getUserId())
                .setContent(item.getTitle(), item.getSummary(), item.getLink(), cover, item.getNickname()).show();
    }

    @Override
    public void onClickReply(ListItem item) {
        // 调用评论
        int currentUserId = TokenStore.getInstance().getUserId();
        Intent intent = new Intent();
        intent.setClass(getContext(), ReplyActivity.class);
        intent.putExtra("item_blog", item);
        intent.putExtra("user_id", currentUserId);
        intent.putExtra("show_keyboard", false);
        // Request code 4195 matches the case that onActivityResult routes to resultReplyActivity.
        getActivity().startActivityForResult(intent, 4195);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onClickVote(ListItem item) {
        // 检测登录
        boolean isTokenValid = TokenStore.getInstance(getContext()).isTokenValid();
        if (isTokenValid) {
            int currentUserId = TokenStore.getInstance().getUserId();
            // Only an item not yet liked is handled, so a second tap on a liked item sends
            // nothing.
            if (!item.isIsLiked()) {
                int blogId = item.getActId();
                int userId = item.getUserId();
                String accessToken = TokenStore.getInstance().getAccessToken();
                // The same blog can appear in several feed entries; each act entry with this blog
                // id and author is marked liked and given the clicked item's count plus one.
                for (FeedItem feedItem : mDatas) {
                    if (isActType(feedItem.getType()) && feedItem.getActData() != null) {
                        ListItem actData = feedItem.getActData();
                        if (actData.getActId() == blogId && actData.getUserId() == userId) {
                            actData.setIsLiked(true);
                            // 把点赞数量加1
                            actData.getCounts().setLike(item.getCounts().getLike() + 1);
                        }

                    }
                }

                // The request goes out after the local update, and the list is redrawn at once
                // without waiting for a reply.
                mVoteViewModel.praiseBlog(MyApplication.getRequestQueue(), blogId, userId, currentUserId, "like", accessToken);
                updateController();
            }
        } else {
            TokenStore.startVisitorLogin(getContext());
        }
    }

    @Override
    public void onClickTag(String tag) {
        // Created on the first tag tap and reused afterwards.
        if (labelDetailViewModel == null) {
            labelDetailViewModel = new ActiveTagJumper(getContext());
        }
        labelDetailViewModel.jumpToLabel(tag);
    }

    @Override
    public void onClickHead(BestPocoItem item) {
        int userId = item.getUserId();
        toPersonalCenter(userId);
    }

    @Override
    public void onClickImg(int userId, int actId) {
        // Only the user and act ids are filled in before the detail screen is opened.
        ListItem listItem = new ListItem();
        listItem.setUserId(userId);
        listItem.setActId(actId);
        toBlogDetail(listItem);
    }

    @Override
    public void onAdClick(String link, boolean isLeave) {
        LinkNavigator.openLink(getActivity(), link);
    }

    @Override
    public void onFooterClick() {
        Intent intent = new Intent(getContext(), BestPocoerActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void toPersonalCenter(int userId) {
        UserProfileNavigator.openUserProfile(getContext(), userId);
    }

    private void toBlogDetail(ListItem item) {
        int actStatus = item.getActStatus();
        // Items with act status 1 or 2 show a toast instead of opening the detail screen.
        if (1 == actStatus || 2 == actStatus) {
            ToastUtil.getInstance().show("作品不存在");
        } else {
            Intent intent = new Intent(getContext(), BlogDetailActivity.class);
            intent.putExtra("item_blog", item);
            // 传递是来自什么模块
            intent.putExtra("model", "persinal homage");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }


    /**
     * Handles both network results and cached ones passed on by loadCacheSuccess. A getStart() of
     * 0 marks a first page, which replaces mDatas, while later pages are appended. An empty page
     * leaves mDatas and maxId unchanged.
     */
    private void requestDataSuccess(Message msg) {
        FeedSet feedSet = (FeedSet) msg.obj;
        boolean hasMore = feedSet.isHasMore();
        if (hasMore) {
            mRefreshManager.loadComplete();
        } else {
            mRefreshManager.noMore();
        }
        if (feedSet.getList().isEmpty()) {
            updateController();
        } else {
            if (mFeedListViewModel.getStart() == 0) {
                mDatas.clear();
            }
            mDatas.addAll(feedSet.getList());
            updateMaxId(mDatas);
            // The recommend layout is shown only when the response reports recommended entries.
            mRefreshManager.showRecommendLayout(feedSet.getRecommendCount() > 0);
            updateController();
        }
    }

    private void updateMaxId(List<FeedItem> list) {
        // Scans from the end for the last act item with data; for example, [act at 500, ad, act at
        // 300, ad] gives 300. With no such item, maxId stays 0.
        maxId = 0;
        // 从后向前获取 maxId
        for (int i = list.size() - 1; i >= 0; i--) {
            FeedItem feedItem = list.get(i);
            if (isActType(feedItem.getType())) {
                if (feedItem.getActData() != null) {
                    maxId = feedItem.getActData().getTime();
                    break;
                }
            }
        }
    }

    private boolean isActType(String type){
        return "feed_act".equals(type) || "recommend_act".equals(type);
    }

    /**
     * Existing items stay on screen, and the empty view appears only when mDatas holds nothing.
     */
    private void requestDataFail() {
        mRefreshManager.loadComplete();
        updateController();
        isShowEmptyView();
    }

    private void loadCacheSuccess(Message msg) {
        // Cached data is shown first, then a manual refresh replaces it with network data.
        requestDataSuccess(msg);
        mRefreshManager.manualRefresh();
    }

    private void loadCacheFail() {
        // A failed cache read still leads to the network refresh.
        mRefreshManager.manualRefresh();
    }

    private void updateController() {
        mController.setData(mDatas);
    }

    private void isShowEmptyView() {
        if (mDatas.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Created as a field initializer so it exists before initView hands it to the view models and
     * the send manager.
     */
    private StaticHandler mHandler = new StaticHandler(this);

    /**
     * Holds the fragment weakly so queued messages do not keep it reachable; a message that
     * arrives after the fragment is collected is dropped.
     */
    private static class StaticHandler extends Handler {
        private WeakReference<FeedListFragment> weakReference;

        public StaticHandler(FeedListFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedListFragment fragment = weakReference.get();
            if (fragment != null) {
                super.handleMessage(msg);
                // Codes 100 and 101 go to the network success and failure paths, 102 and 103 to
                // the cache success and failure paths; other codes are ignored.
                switch (msg.what) {
                    case 100:
                        fragment.requestDataSuccess(msg);
                        break;
                    case 101:
                        fragment.requestDataFail();
                        break;
                    case 102:
                        fragment.loadCacheSuccess(msg);
                        break;
                    case 103:
                        fragment.loadCacheFail();
                        break;
                    default:
                }
            }
        }
    }

    @Override
    public void uploadBlogSuccess() {
        // Guards against a callback that arrives before initView has created the refresh manager.
        if (mRefreshManager != null) {
            mRefreshManager.manualRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4169:
                resultSendAcivity(resultCode, data);
                break;
            case 4195:
                resultReplyActivity(resultCode, data);
                break;
        }
    }

    private void resultReplyActivity(int resultCode, Intent data) {
    }


    private void resultSendAcivity(int resultCode, Intent data) {
        // Sending starts only for an OK result that carries data while the fragment is visible.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                dealSendTaskWhenHide();
            }
        }
    }

    private void dealSendTaskWhenHide() {
        if (isVisible()) {
            // 发布作品
            sendBlog();
        }
    }

    public void sendBlog() {

        // Posting on mHandler delays the send by one second and lets onDestroy cancel it; the
        // manager is null-checked because sendBlog is public.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSendBlogManager != null) {
                    mSendBlogManager.startSendBlog();
                }
            }
        }, 1000);

    }

    /**
     * Public entry point that starts a manual refresh once the refresh manager exists.
     */
    public void refreshLayout() {
        refreshFeedList();
    }

    public void refreshFeedList() {
        if (mRefreshManager != null) {
            mRefreshManager.manualRefresh();
        }
    }

    @Subscribe
    public void onEvent(CollectEvent event) {
        // Events with a negative act id are ignored.
        if (event.getActId() < 0) {
            return;
        }
        // Only the first act entry holding both the act id and the photo item id is updated. The
        // flag is set at the photo's index in the parallel collect list, and the method returns at
        // once.
        for (FeedItem feedItem : mDatas) {
            if (isActType(feedItem.getType()) && feedItem.getActData() != null) {
                ListItem actData = feedItem.getActData();
                if (actData.getActId() == event.getActId()) {
                    int size = actData.getPhotosItemIdArr().size();
                    for (int i = 0; i < size; i++) {
                        if (event.getItemId() == actData.getPhotosItemIdArr().get(i)) {
                            actData.getPhotosCollectArr().set(i, event.isCollected());
                            updateController();
                            return;
                        }
                    }
                }
            }
        }
    }
}
