/*
 * Wraps a pull-to-refresh frame around a list: the constructors build a header and an EListView,
 * register the header for pull updates, and route both the pull gesture and the list's load-more
 * trigger to one RefreshListener. A single loading flag guards both paths, so only one of
 * onRefresh or onLoadMore is dispatched at a time. The caller must call onRefreshComplete when
 * either finishes, which clears the flag and sets the footer state. An optional empty view is
 * shifted down with the pull distance.
 */
package cn.garmevio.photo.view.refreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 使用在线依赖库下拉刷新实现页面刷新
 */

public class PtrWrapListView extends PtrFrameLayout {

    private PtrEHeader header;
    private EListView listView;
    private RefreshListener refreshListener;
    private View emptyView;
    /**
     * Set when either callback is dispatched and cleared only by onRefreshComplete; while true,
     * new pull refreshes and load-more triggers are not passed on.
     */
    private boolean loading = false;

    public PtrWrapListView(Context context) {
        super(context);
        initViews();
    }

    public PtrWrapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrWrapListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 进行一些必要初始化
     */
    private void initViews() {
        header = new PtrEHeader(getContext());
        listView = new EListView(getContext());
        setHeaderView(header);
        setContentView(listView);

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
                    listView.hideFooter();
                    refreshListener.onRefresh();
                }
            }
        });
        listView.setLoadMoreListener(new EListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (refreshListener != null && !loading) {
                    loading = true;
                    refreshListener.onLoadMore();
                }
            }
        });

        // Removes row dividers, the footer divider and the visible selection highlight from the
        // list.
        listView.setDividerHeight(0);
        listView.setFooterDividersEnabled(false);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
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
     * 需要获取EListView里面的内容时调用
     */
    public EListView getListView() {
        return listView;
    }

    /**
     * 设置没有内容时的显示View，只有第一次设置有效
     */
    public void setEmptyView(View emptyView) {
        // Once a non-null view is stored, later calls are ignored.
        if (this.emptyView == null) {
            this.emptyView = emptyView;
        }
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
            listView.updateFooter();
        } else {
            listView.showNoMore();
        }
    }

    @Override
    public void autoRefresh() {
        // The list starts scrolling back to its first item before the base autoRefresh() runs.
        listView.smoothScrollToPosition(0);
        super.autoRefresh();
    }

    /**
     * 设置刷新回调监听
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 设置是否允许加载更多
     */
    public void setLoadingMoreEnabled(boolean loadingMoreEnabled) {
        listView.setLoadingMoreEnabled(loadingMoreEnabled);
    }

    /**
     * 设置显示“加载更多”item的临界值
     */
    public void setCriticalValueToVisible(int criticalValue) {
        listView.setCriticalValueToVisible(criticalValue);
    }
}
