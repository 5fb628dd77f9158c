/*
 * RecyclerView that appends a LoadMoreView as an extra last row through WrapperAdapter and asks
 * OnLoadMoreListener for more data when scrolling stops at the bottom. setAdapter wraps the
 * caller's adapter. The wrapper reports one more item than the wrapped adapter, gives the last
 * position a reserved view type, and forwards attach, recycle and observer calls to the wrapped
 * adapter. Because observers are registered on the wrapped adapter, its notify calls reach the
 * RecyclerView directly, and the data positions still match since the footer comes after them. The
 * host moves the footer between states with updateFooter, hideFooter and showNoMore after each
 * load.
 */
package cn.garmevio.photo.view.refreshlayout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ERecyclerView extends FixVerticalRecyclerView {

    private LoadMoreView footerView;

    /**
     * getItemCount() - 1 on the wrapper equals the data count, so with criticalValue 10 a list of
     * 10 items keeps the footer invisible and never loads, while 11 items allow both.
     */
    private int criticalValue = 0; //超过该值才显示footer

    private boolean loadingMoreEnabled = false;

    /**
     * Set by showNoMore and cleared by hideFooter or updateFooter; while it is true,
     * onScrollStateChanged starts no load.
     */
    private boolean noMore = false;

    private OnLoadMoreListener loadMoreListener;

    /**
     * Null until setAdapter runs, and hideFooter and updateFooter ignore calls until then.
     */
    private WrapperAdapter adapterWrapper;

    public ERecyclerView(Context context) {
        super(context);
        initView();
    }

    public ERecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ERecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        footerView = new LoadMoreView(getContext());
        footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView.setState(LoadMoreView.STATE_INVISIBLE);
    }

    public void setLoadingMoreEnabled(boolean enabled){
        loadingMoreEnabled = enabled;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void hideFooter(){
        if(footerView != null && loadingMoreEnabled && adapterWrapper != null) {
            noMore = false;
            footerView.setState(LoadMoreView.STATE_INVISIBLE);
        }
    }

    public void updateFooter(){
        if(footerView != null && loadingMoreEnabled && adapterWrapper != null) {
            noMore = false;
            if(adapterWrapper.getItemCount() - 1 <= criticalValue){
                footerView.setState(LoadMoreView.STATE_INVISIBLE);
            }else {
                footerView.setState(LoadMoreView.STATE_NORMAL);
            }
        }
    }

    public void showNoMore(){
        if(footerView != null && loadingMoreEnabled) {
            noMore = true;
            // Uses the same threshold as updateFooter, so a short list shows no "no more" text.
            if(adapterWrapper.getItemCount() - 1 <= criticalValue){
                footerView.setState(LoadMoreView.STATE_INVISIBLE);
            }else {
                footerView.setState(LoadMoreView.STATE_NO_MORE);
            }
        }
    }

    protected void setCriticalValueToVisible(int pos){
        criticalValue = pos;
    }

    protected void setNoMoreTxt(String text){
        footerView.setTxtNoMore(text);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A new wrapper is built on every call; a null adapter gives a wrapper that reports 0
        // items and so has no footer row.
        adapterWrapper = new WrapperAdapter(adapter);
        super.setAdapter(adapterWrapper);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // An idle state with more than criticalValue data items, while more data may exist, puts
        // the footer in loading, but the listener is called only when the list cannot scroll further down.
        if(state == SCROLL_STATE_IDLE && loadingMoreEnabled && !noMore
                && adapterWrapper.getItemCount() - 1 > criticalValue) {
            footerView.setState(LoadMoreView.STATE_LOADING);
            // Each idle state at the bottom that meets these tests calls onLoadMore again; only
            // showNoMore stops the calls.
            if(loadMoreListener != null && !canScrollVertically(1)){
                loadMoreListener.onLoadMore();
            }
        }
    }

    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * May be null; the count, view-type and bind methods check for this.
         */
        private RecyclerView.Adapter wrappedAdapter;

        public WrapperAdapter(RecyclerView.Adapter wrappedAdapter) {
            this.wrappedAdapter = wrappedAdapter;
        }

        public boolean isFooterPosition(int position) {
            // The footer is always the final position of the wrapper's count.
            return position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            if(wrappedAdapter != null){
                // Counting also has a side effect: an empty wrapped adapter collapses the footer
                // each time the RecyclerView asks for the count.
                if(wrappedAdapter.getItemCount() == 0 && footerView != null)
                    footerView.setState(LoadMoreView.STATE_INVISIBLE);
                return wrappedAdapter.getItemCount() + 1;
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (isFooterPosition(position)) {
                // Integer.MAX_VALUE is reserved for the footer, and onCreateViewHolder maps it to
                // the footer holder, so the wrapped adapter's view types must differ from it.
                return Integer.MAX_VALUE;
            }

            if (null != wrappedAdapter && position < wrappedAdapter.getItemCount()) {
                return wrappedAdapter.getItemViewType(position);
            }

            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == Integer.MAX_VALUE) {
                // Wraps the single footerView instance built in initView.
                return new FooterViewHolder(footerView);
            }
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Runs before the footer check so that the footer's own holder gets the full-span
            // setting.
            setFooterFullSpan(holder);
            if (isFooterPosition(position)) {
                return;
            }

            if (null != wrappedAdapter) {
                if (position < wrappedAdapter.getItemCount()) {
                    wrappedAdapter.onBindViewHolder(holder, position);
                }
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Lifecycle calls are passed on so the wrapped adapter sees the same attach, detach
            // and recycle events it would see if used directly.
            wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            wrappedAdapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            wrappedAdapter.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return wrappedAdapter.onFailedToRecycleView(holder);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            wrappedAdapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            // Observers go to the wrapped adapter, so its notifyItemInserted(3) reaches the
            // RecyclerView as position 3.
            wrappedAdapter.registerAdapterDataObserver(observer);
        }

        private class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        private void setFooterFullSpan(RecyclerView.ViewHolder holder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // In a staggered grid the footer item takes the full width of all spans.
            if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams
                    && isFooterPosition(holder.getLayoutPosition())) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)params;
                layoutParams.setFullSpan(true);
            }
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            // In a GridLayoutManager the span lookup is replaced on every bind: the footer takes
            // all columns and every other item takes one, which overrides any lookup set on the
            // manager before.
            if(layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // 底部加载栏，占用GridView的全部的Column
                        return isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });

            }
        }
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }
}
