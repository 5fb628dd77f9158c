/*
 * PtrFrameLayout that builds its own content: a PtrEHeader and a GridViewWithHeaderAndFooter with
 * a LoadMoreView footer. Pull-to-refresh and reaching the bottom of the grid both go through one
 * RefreshListener and share the refreshing flag. The flag is set when onRefresh or onLoadMore is
 * called and cleared on refresh completion or by setLoadingMoreEnabled, so neither callback fires
 * while the other is pending. An optional empty view follows the pull distance.
 */
package cn.garmevio.photo.view.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrWrapGridView extends PtrFrameLayout {

    private PtrEHeader header;
    private GridViewWithHeaderAndFooter gridView;
    private LoadMoreView footerView;

    private View emptyView;

    private RefreshListener refreshListener;

    /**
     * Cleared only by the refresh-complete callback and by setLoadingMoreEnabled, so a pending
     * load-more also blocks pull refresh until one of those runs.
     */
    private boolean refreshing = false;

    private boolean loadingMoreEnabled = false;

    public PtrWrapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PtrWrapGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        header = new PtrEHeader(getContext());
        gridView = new GridViewWithHeaderAndFooter(getContext());
        footerView = new LoadMoreView(getContext());
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setHeaderView(header);
        setContentView(gridView);
        addPtrUIHandler(header);
        // This second handler exists only to clear refreshing when the frame reports that a
        // refresh has completed.
        addPtrUIHandler(new in.srain.cube.views.ptr.PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                refreshing = false;
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, in.srain.cube.views.ptr.indicator.PtrIndicator ptrIndicator) {
            }
        });
        setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull made while another refresh or load is pending runs the header animation
                // but does not call the listener.
                if(refreshListener != null && !refreshing){
                    refreshing = true;
                    refreshListener.onRefresh();
                }
            }
        });
        // The internal listener is set directly on the grid, so a listener set later through
        // getGridView replaces it and stops load-more.
        gridView.setOnScrollListener(new LoadMoreScrollListener());
        gridView.addFooterView(footerView);
        footerView.setState(LoadMoreView.STATE_INVISIBLE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Replaces the content view the frame already holds and adds the grid as a child.
     */
    private void setContentView(View view){
        if (null != this.mContent && view != null && this.mContent != view) {
            removeView(this.mContent);
        }

        this.mContent = view;
        addView(view);
    }

    public GridViewWithHeaderAndFooter getGridView(){
        return gridView;
    }

    public void setEmptyView(View emptyView){
        this.emptyView = emptyView;
    }

    @Override
    protected void onPositionChange(boolean isUnderTouch, byte status, in.srain.cube.views.ptr.indicator.PtrIndicator mPtrIndicator) {
        super.onPositionChange(isUnderTouch, status, mPtrIndicator);
        if(emptyView != null){
            int currentPos = mPtrIndicator.getCurrentPosY();
            // Shifts the empty view down by the pull distance, as PtrEFrameLayout does.
            emptyView.scrollTo((int)(emptyView.getX() / 2), -currentPos);
        }
    }

    public void setLoadingMoreEnabled(boolean enabled){
        loadingMoreEnabled = enabled;
        refreshing = false;
        // Enabling or disabling always hides the footer and ends a pending load.
        footerView.setState(LoadMoreView.STATE_INVISIBLE);
    }

    @Override
    public void autoRefresh() {
        // Scrolls the grid back to the top before the automatic refresh starts.
        gridView.smoothScrollToPosition(0);
        super.autoRefresh();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private class LoadMoreScrollListener implements AbsListView.OnScrollListener{

        private int visibleEnd;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Requires the scroll to be at rest, the last visible position to have reached the
            // adapter count, the grid unable to scroll further down, and loading enabled.
            if(scrollState == SCROLL_STATE_IDLE
                    && visibleEnd == view.getAdapter().getCount()
                    && !gridView.canScrollVertically(1)
                    && loadingMoreEnabled){
                footerView.setState(LoadMoreView.STATE_LOADING);
                // The footer shows loading even when a pending refresh stops the listener from
                // being called.
                if(refreshListener != null
                        && !refreshing){
                    refreshing = true;
                    refreshListener.onLoadMore();
                }

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the last visible position, used by the idle check above.
            visibleEnd = firstVisibleItem + visibleItemCount;
        }
    }
}
