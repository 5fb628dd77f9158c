/*
 * ListView that carries a LoadMoreView footer and calls OnLoadMoreListener when the user stops
 * scrolling with the footer on screen and the list cannot scroll further down. initView adds the
 * footer and installs the internal LoadMoreScrollListener through setOnScrollListener(null). Any
 * listener set later is stored and forwarded to, rather than replacing the internal one.
 * loadMoreBlocked is set when a load starts or when no-more is shown, and cleared by hideFooter,
 * updateFooter and setAdapter. The host must call one of those after each load before the next
 * load can start.
 */
package cn.garmevio.photo.view.refreshlayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class EListView extends ListView {

    private LoadMoreView footerView;

    private OnScrollListener    scrollListener;

    private OnLoadMoreListener  loadMoreListener;

    /**
     * updateFooter compares getAdapter().getCount() - 1 with this value. Because the footer makes
     * ListView wrap the adapter, that count includes the footer row, so the minus one leaves the
     * data rows.
     */
    private int criticalValue = 0; //小于该值时footer变为不可见

    private boolean loadingMoreEnabled = false;

    private boolean loadMoreBlocked = false; //加载中或已无更多数据时为true


    public EListView(Context context) {
        super(context);
        initView();
    }

    public EListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        footerView = new LoadMoreView(getContext());
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView);
        // Passing null installs the internal scroll listener with no outside listener to forward
        // to.
        setOnScrollListener(null);
        footerView.setState(LoadMoreView.STATE_INVISIBLE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
        // Each call wraps everything in a fresh LoadMoreScrollListener, so load-more detection
        // survives and visibleEnd starts again at 0.
        super.setOnScrollListener(new LoadMoreScrollListener());
    }

    protected void setLoadingMoreEnabled(boolean enabled){
        loadingMoreEnabled = enabled;
    }

    protected void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    protected void hideFooter(){
        // Does nothing until loading is enabled and an adapter is set.
        if(footerView != null && loadingMoreEnabled && getAdapter() != null) {
            loadMoreBlocked = false;
            footerView.setState(LoadMoreView.STATE_INVISIBLE);
        }
    }

    protected void updateFooter(){
        if(footerView != null && loadingMoreEnabled && getAdapter() != null) {
            loadMoreBlocked = false;
            // Example: criticalValue 5 with 5 data rows gives count 6, and 6 - 1 <= 5 hides the
            // footer; with 6 data rows it shows "see more".
            if(getAdapter().getCount() - 1 <= criticalValue){
                footerView.setState(LoadMoreView.STATE_INVISIBLE);
            }else {
                footerView.setState(LoadMoreView.STATE_NORMAL);
            }
        }
    }

    protected void showNoMore(){
        if(footerView != null && loadingMoreEnabled) {
            // Keeps loads blocked until hideFooter, updateFooter or setAdapter clears the flag.
            loadMoreBlocked = true;
            footerView.setState(LoadMoreView.STATE_NO_MORE);
        }
    }

    protected void setCriticalValueToVisible(int pos){
        criticalValue = pos;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The observer reads the caller's own adapter, not the wrapped one, and collapses the
        // footer whenever the data shrinks to one item or none.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(adapter.getCount() <= 1 && footerView != null)
                    footerView.setState(LoadMoreView.STATE_INVISIBLE);
            }
        });
        loadMoreBlocked = false;
        // STATE_GONE hides the footer content but keeps its height in the list.
        footerView.setState(LoadMoreView.STATE_GONE);
    }

    protected interface OnLoadMoreListener{
        void onLoadMore();
    }

    private class LoadMoreScrollListener implements OnScrollListener{

        /**
         * One past the last visible position, taken from the latest onScroll call.
         */
        private int visibleEnd;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollListener != null){
                scrollListener.onScrollStateChanged(view, scrollState);
            }

            // visibleEnd equals the count only when the footer row is on screen, and the list must
            // also be unable to scroll down. No load starts while one runs or after no-more is shown.
            if(scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && !loadMoreBlocked
                    && visibleEnd == view.getAdapter().getCount()
                    && !canScrollVertically(1)
                    && loadingMoreEnabled){
                // The flag is set before the listener runs, so another idle event during the load
                // cannot start a second one.
                loadMoreBlocked = true;
                footerView.setState(LoadMoreView.STATE_LOADING);
                if(loadMoreListener != null){
                    loadMoreListener.onLoadMore();
                }

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(scrollListener != null){
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            visibleEnd = firstVisibleItem + visibleItemCount;
        }
    }
}
