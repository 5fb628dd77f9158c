/*
 * Hosts a RecyclerView whose first item is an inflated header container and whose last item is a
 * loading footer. It implements the base class's stretch hooks on that header. The header's base
 * height comes from setHeaderLayoutParams or, failing that, from its measured height at the first
 * pull. Each stretch sets the header's layout height to the base plus the distance. A scroll
 * listener asks for more data when a downward scroll reaches the last item and no request is
 * flagged as running.
 */
package cn.garmevio.photo.ui.user.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.user.center.PersonalCenterTitleBar;

/**
 * 个人主页的作品列表：第一项是可下拉拉伸的头部（封面、头像、计数），最后一项是加载更多的底部，
 * 滑到底部时通知加载更多。
 */
public class PullToZoomRecyclerViewEx extends PullToZoomBase {

    public interface PullLoadingListener {
        void onLoadMore();
    }

    private RecyclerView recyclerView;
    private FrameLayout headerContainer;
    private LoadingMoreFooter footerView;
    /**
     * Unstretched header height; 0 or less means it is not known yet.
     */
    private int headerHeight = 0;
    /**
     * Last distance given to pullHeaderToZoom, read back as the start value of the restore
     * animation.
     */
    private int zoomDistance = 0;
    private boolean refreshingData = false;
    private PullLoadingListener loadingListener;

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerContainer = new FrameLayout(context);
        LayoutInflater.from(context).inflate(R.layout.layout_zoom_header, headerContainer, true);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        footerView = new LoadingMoreFooter(context, null);
        // Starts as complete, so the footer shows loading only after a load-more has been
        // triggered.
        footerView.setState(LoadingMoreFooter.STATE_COMPLETE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 means scrolling toward the end. The callback fires on every such scroll
                // step at the bottom, so setRefreshData(true) must be set while loading to avoid
                // repeated requests.
                if (dy > 0 && loadingListener != null && !refreshingData && isAtBottom()) {
                    footerView.setState(LoadingMoreFooter.STATE_LOADING);
                    loadingListener.onLoadMore();
                }
            }
        });
    }

    private boolean isAtBottom() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            // Bottom means the last visible position reaches the last adapter item, which is the
            // footer when one was added. A layout manager that is not a LinearLayoutManager or one
            // of its subclasses never counts as being at the bottom.
            return last >= lm.getItemCount() - 1;
        }
        return false;
    }

    /** 头部，含 personalcenter_* 各控件 */
    public View getHeaderView() {
        return headerContainer;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        // 先设置LayoutManager，HeaderFooterAdapter在绑定时据此让头部和底部占满整行
        recyclerView.setLayoutManager(layoutManager);
        // The header and footer are added only for a HeaderFooterAdapter. Any other adapter is set
        // without them.
        if (adapter instanceof HeaderFooterAdapter) {
            HeaderFooterAdapter hfAdapter = (HeaderFooterAdapter) adapter;
            hfAdapter.addHeader(new HeaderFooterAdapter.FixedItem(0, new FixedHolder(headerContainer)));
            hfAdapter.addFooter(new HeaderFooterAdapter.FixedItem(1, new FixedHolder(footerView)));
        }
        recyclerView.setAdapter(adapter);
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
        // Negative sizes such as WRAP_CONTENT leave headerHeight below 1, so the first pull falls
        // back to the measured height.
        headerHeight = params.height;
        // Converted to RecyclerView.LayoutParams because the header is a RecyclerView child. Only
        // the width and height of the given params are used.
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(params.width, params.height));
    }

    public void setLoadingListener(PullLoadingListener listener) {
        this.loadingListener = listener;
    }

    /** 停止加载更多 */
    public void stopRefresh() {
        // Puts the footer back in its idle state; it does not change refreshingData.
        footerView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    /** 正在请求数据时为true，此时不再触发加载更多 */
    public void setRefreshData(boolean refreshing) {
        this.refreshingData = refreshing;
    }

    public void setTitleBar(PersonalCenterTitleBar titleBar) {
        recyclerView.addOnScrollListener(titleBar);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // At the top when the list can no longer scroll up.
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    protected void pullHeaderToZoom(int distance) {
        zoomDistance = distance;
        if (headerHeight <= 0) {
            // Read before the first resize, so the measured height is still the unstretched one.
            headerHeight = headerContainer.getHeight();
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) headerContainer.getLayoutParams();
        // A 300px header pulled by 50 becomes 350px. The restore animation's final value 0 brings
        // it back to 300px.
        lp.height = headerHeight + distance;
        headerContainer.setLayoutParams(lp);
    }

    @Override
    protected int getZoomDistance() {
        return zoomDistance;
    }

    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }
}
