/*
 * Lists the user's system notices in a pull-to-refresh RecyclerView, marks a notice read when it
 * is tapped and opens its link. SystemNoticePresenter and NoticeReadPresenter report through
 * NoticeHandler: code 100 delivers a NoticeSet, 101 only ends loading, and 400 carries the
 * position of a notice to flag as read. notices is shared with the adapter, and isLoadingMore is
 * set before each request so the reply is appended or replaces the list. The first page is asked
 * from the cache, and a network refresh starts after a delay only when the cache has none.
 */
package cn.garmevio.photo.ui.message;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.message.notice.NoticeBean;
import cn.garmevio.photo.data.model.message.notice.NoticeDetails;
import cn.garmevio.photo.data.model.message.notice.NoticeSet;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.adapter.SystemNoticeAdapter;
import cn.garmevio.photo.ui.message.presenter.NoticeReadPresenter;
import cn.garmevio.photo.ui.message.presenter.SystemNoticePresenter;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**系统通知详情列表**/
public class SystemNoticeActivity extends BaseActivity implements View.OnClickListener, RefreshListener {

    /**
     * 日志Tag
     */
    public final String tag = getClass().getSimpleName();
    private PtrWrapRecyclerView recyclerView;
    private View emptyView;
    private SystemNoticeAdapter noticeAdapter;
    /**
     * Shared with SystemNoticeAdapter; an index here is the position that rows carry as tag and
     * that read requests send back.
     */
    private List<NoticeBean> notices = new ArrayList<>();
    //是否加载更多
    private boolean isLoadingMore;
    /** 是否有更多 */
    private boolean hasMore;
    private SystemNoticePresenter noticeListLoader;
    private NoticeReadPresenter noticeReader;

    private NoticeHandler handler = new NoticeHandler(this);

    /**页面消息处理Handler**/
    private static class NoticeHandler extends Handler {
        /**
         * Weak reference so pending results do not hold a closed activity; once it is cleared,
         * messages are dropped.
         */
        private WeakReference<SystemNoticeActivity> activityRef;
        public NoticeHandler(SystemNoticeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SystemNoticeActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 100:
                    activity.onNoticesLoaded(msg);
                    break;

                case 101:
                    activity.finishLoading();
                    break;

                case 400: {
                    activity.handleNoticeRead(msg);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * 处理通知消息已读操作
     */
    private void handleNoticeRead(Message msg) {
        // obj holds the position boxed as an Integer, the value onNoticeClicked passed with the
        // read request.
        int position = (int) msg.obj;
        markNoticeRead(position);
    }

    private void markNoticeRead(int position) {
        // Positions outside the current list are ignored.
        if (position >= 0 && position < notices.size()) {
            notices.get(position).getData().setIsRead(true);
            noticeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载完成
     */
    private void finishLoading() {
        // Ends the spinner with the last known hasMore and shows the empty view if nothing is
        // loaded.
        recyclerView.onRefreshComplete(hasMore);
        updateEmptyView();
    }

    /**
     * 加载消息完成消息
     */
    private void onNoticesLoaded(Message msg) {
        NoticeSet noticeSet = (NoticeSet) msg.obj;

        // A null set keeps the current list and hasMore but still ends the spinner and updates the
        // empty view.
        if (noticeSet != null) {
            hasMore = noticeSet.isHasMore();
            recyclerView.onRefreshComplete(hasMore);

            if (isLoadingMore) {

                notices.addAll(noticeSet.getList());

            } else {
                notices.clear();
                notices.addAll(noticeSet.getList());
            }
        } else {
            recyclerView.onRefreshComplete(hasMore);
        }

        noticeAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * 延时500毫秒后刷新列表
     */
    public void finishRefreshDelayed() {
        // Posted through handler, so removeCallbacksAndMessages in onDestroy cancels it if the
        // screen closes within 500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.autoRefresh();
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        initViews();
        loadInitialNotices();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // Hidden during a refresh; updateEmptyView shows it again if the reload brings nothing.
        emptyView.setVisibility(View.GONE);
        loadNotices(false);
    }

    @Override
    public void onLoadMore() {
        loadNotices(true);
    }

    /**
     * <p>加载通知列表</p>
     *
     * @param isLoadMore 是否为加载更多，true为是，false为否
     */
    public void loadNotices(boolean isLoadMore) {
        // Example: a refresh resets hasMore and requests offset 0 with 15 items; a later load more
        // with 15 shown requests offset 15 with 20 items. Once a reply said there is no more, load
        // more only ends the spinner.
        if (!isLoadMore) {
            hasMore = true;
        }
        if (!hasMore) {
            recyclerView.onRefreshComplete(hasMore);
        } else {
            isLoadingMore = isLoadMore;
            int offset = isLoadMore ? notices.size() : 0;
            int size = isLoadMore ? 20 : 15;
            int userId = TokenStore.getInstance().getUserId();
            noticeListLoader.loadSystemNotices(userId, offset, size);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 活动标题栏
        TextView topTitleTV = (TextView) findViewById(R.id.title_tv);
        topTitleTV.setText("系统通知");
        View topBackView = findViewById(R.id.back_btn);
        topBackView.setOnClickListener(this);

        // 列表
        emptyView = findViewById(R.id.fragment_system_notice_emptyview);
        recyclerView = (PtrWrapRecyclerView) findViewById(R.id.fragment_system_notice_refresh);
        recyclerView.setNoMoreTxt("没有更多消息了");
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setCriticalValueToVisible(1);
        // The adapter gets this activity as click listener; row clicks reach onClick with the row
        // position as tag.
        noticeAdapter = new SystemNoticeAdapter(this, notices, this);
        recyclerView.getRecyclerView().setAdapter(noticeAdapter);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setRefreshListener(this);

        noticeReader = new NoticeReadPresenter(handler);
        // Both presenters post to handler, so their replies run here and are dropped after
        // onDestroy.
        noticeListLoader = new SystemNoticePresenter(handler);
    }

    /**
     * 加载初始通知，缓存没有数据时刷新
     */
    private void loadInitialNotices() {
        int userId = TokenStore.getInstance().getUserId();
        // Asks the cache for the first 15, the same page size a refresh uses; on a cache hit no
        // network refresh is started here.
        boolean fromCache = noticeListLoader.loadFromCache(userId, 0, 15);
        if (!fromCache) {
            finishRefreshDelayed();
        }
    }

    /**
     * 更新Adapter的emptyview
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            if (notices == null || notices.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through closeActivity to use the slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeActivity();
                break;
            case R.id.message_system_notice:
                // The tag holds the row position as an Integer.
                int position = (int) v.getTag();
                onNoticeClicked(position);
                break;
            default:
                break;
        }
    }

    /**
     * 关闭页面
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }

    /**
     * 点击了通知消息
     */
    private void onNoticeClicked(int position) {
        if (position >= 0 && position < notices.size()) {

            String type = notices.get(position).getType();
            NoticeDetails noticeDetails = notices.get(position).getData();

            int userId = TokenStore.getInstance().getUserId();
            // The read request carries the position so the 400 reply flags the same row.
            noticeReader.markNoticeRead(userId, noticeDetails.getNoticeId(), type, position);

            // An empty link opens the detail page. Any link starting with blankFullTextUrl gets the
            // notice title and content added.
            String linkUrl = TextUtils.isEmpty(noticeDetails.getLinkUrl()) ?
                    LinkNavigator.blankFullTextUrl : noticeDetails.getLinkUrl();

            if (linkUrl.startsWith(LinkNavigator.blankFullTextUrl)) {
                // 详情页链接
                openDetailsUrl(noticeDetails, linkUrl);
            } else {
                // 普通链接
                LinkNavigator.route(this, linkUrl);
            }
        }
    }

    /**
     * 打开详情页链接
     */
    private void openDetailsUrl(NoticeDetails noticeDetails, String linkUrl) {
        // Example: "a?x=1" becomes "a?x=1&title=...&content=...", while a link with no '?' gets
        // "?title=..."; title and content are encoded with Uri.encode.
        String separator = linkUrl.contains("?") ? "&" : "?";
        linkUrl = linkUrl + separator + "title=" + Uri.encode(noticeDetails.getTitle())
                + "&content=" + Uri.encode(noticeDetails.getContent());
        LinkNavigator.route(this, linkUrl);
    }

}
