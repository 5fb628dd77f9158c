/*
 * Wraps a pull-to-refresh frame around an ERecyclerView: the constructors build a header and the
 * list, register the header for pull updates, and route both the pull gesture and the list's
 * load-more trigger to one RefreshListener. A shared loading flag lets only one of onRefresh or
 * onLoadMore be dispatched until the caller reports completion through onRefreshComplete, which
 * also sets the footer state. autoRefresh first brings the list back to its top, jumping part of
 * the way for long lists, and starts the base refresh after a short delay. An optional empty view
 * follows the pull distance.
 */
package cn.garmevio.photo.view.refreshlayout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 使用在线依赖库下拉刷新实现页面刷新
 */

public class PtrWrapRecyclerView extends PtrFrameLayout {

    private PtrEHeader header;
    private ERecyclerView recyclerView;
    private RefreshListener refreshListener;
    private View emptyView;
    /**
     * Set when either callback is dispatched and cleared only by onRefreshComplete; while true,
     * new pull refreshes and load-more triggers are dropped.
     */
    private boolean loading = false;

    public PtrWrapRecyclerView(Context context) {
        super(context);
        initViews();
    }

    public PtrWrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrWrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 进行一些必要初始化
     */
    private void initViews() {
        header = new PtrEHeader(getContext());
        recyclerView = new ERecyclerView(getContext());
        setHeaderView(header);
        setContentView(recyclerView);

        // Registering the header as a UI handler lets it follow the pull progress and refresh
        // states of this frame.
        addPtrUIHandler(header);

        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (refreshListener != null && !loading) {
                    loading = true;
                    // The footer is hidden during a pull refresh; onRefreshComplete later shows it
                    // again or switches it to the no-more state.
                    recyclerView.hideFooter();
                    refreshListener.onRefresh();
                }
            }
        });
        recyclerView.setLoadMoreListener(new ERecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (refreshListener != null && !loading) {
                    loading = true;
                    refreshListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 仿照PtrFrameLayout的实现，不能直接调用该方法
     */
    private void setContentView(View content) {
        // Removes a previous, different content child before recording the new one in the base
        // class's mContent field, so the base layout treats this view as the pulled content.
        if (mContent != null && content != null && mContent != content) {
            removeView(mContent);
        }
        this.mContent = content;
        addView(content);
    }

    /**
     * 需要获取ERecyclerView里面的内容时调用
     */
    public ERecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 设置没有内容时的显示View
     */
    public void setEmptyView(View emptyView) {
        // Each call replaces the stored view; passing null stops the empty view from following the
        // pull in onPositionChange.
        this.emptyView = emptyView;
    }

    /**
     * 下拉时让emptyView跟随下拉位置移动
     */
    @Override
    protected void onPositionChange(boolean isUnderTouch, byte status, PtrIndicator mPtrIndicator) {
        super.onPositionChange(isUnderTouch, status, mPtrIndicator);
        if (emptyView != null) {
            int currentPos = mPtrIndicator.getCurrentPosY();
            // Scrolling by the negative pull offset moves the empty view's contents down with the
            // header: at a 120 px pull, scrollTo(x, -120) shows them 120 px lower.
            emptyView.scrollTo((int) (emptyView.getX() / 2), -currentPos);
        }
    }

    /**
     * 当刷新操作完成后调用该方法
     *
     * @param hasMore true更新Footer显示，false显示没有更多
     */
    public void onRefreshComplete(boolean hasMore) {
        // Clears the guard first so the next pull or load-more can go through; if this is not
        // called after either callback, both stay blocked.
        loading = false;
        refreshComplete();
        if (hasMore) {
            recyclerView.updateFooter();
        } else {
            recyclerView.showNoMore();
        }
    }

    /**
     * 设置是否允许加载更多
     */
    public void setLoadingMoreEnabled(boolean loadingMoreEnabled) {
        recyclerView.setLoadingMoreEnabled(loadingMoreEnabled);
    }

    @Override
    public void autoRefresh() {
        scrollToTop();
        // The base autoRefresh() runs 100 ms after the scroll to the top starts, not at once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                PtrWrapRecyclerView.super.autoRefresh();
            }
        }, 100);
    }

    /**
     * 快速滑到顶部
     */
    private void scrollToTop() {
        // A layout manager must be set before this runs, since getChildCount() is called on it unchecked.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Stays 0 for any other layout manager type, which skips the jump below and only
        // smooth-scrolls.
        int firstVisibleItem = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager ll = (StaggeredGridLayoutManager) layoutManager;
            // Sized to the span count because the call fills in one first-visible position per
            // span.
            int[] lastPositions = new int[ll.getSpanCount()];
            ll.findFirstVisibleItemPositions(lastPositions);
            // For staggered grids only the first slot of the array filled by findFirstVisibleItemPositions is used.
            firstVisibleItem = lastPositions[0];
        }
        // This is the number of attached child views, not the adapter's item count, and serves as
        // a nearby temporary position.
        int maxPos = layoutManager.getChildCount();
        //如果数据集合太大,先快速滚动到一个临时位置,再平滑滚到顶部
        if (firstVisibleItem > maxPos) {
            // With the first visible item at 500 and 10 children attached, the list jumps to
            // position 10 and smooth-scrolls over only the last 10 positions.
            recyclerView.scrollToPosition(maxPos);
        }
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * 设置刷新回调监听
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setCriticalValueToVisible(int criticalValue) {
        recyclerView.setCriticalValueToVisible(criticalValue);
    }

    public void setNoMoreTxt(String txt) {
        recyclerView.setNoMoreTxt(txt);
    }
}
