package cn.garmevio.photo.view.refreshlayout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps the caller's adapter so a LoadMoreView footer is always the last item.
 */
public class ERecyclerView extends FixVerticalRecyclerView {

    private LoadMoreView footerView;

    private int criticalValue = 0; //超过该值才显示footer

    private boolean loadingMoreEnabled = false;

    private OnLoadMoreListener loadMoreListener;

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
            footerView.setState(LoadMoreView.STATE_INVISIBLE);
        }
    }

    public void updateFooter(){
        if(footerView != null && loadingMoreEnabled && adapterWrapper != null) {
            // The wrapper's count is data items plus one footer, so minus 1 is the data count.
            if(adapterWrapper.a() - 1 <= criticalValue){
                footerView.setState(LoadMoreView.STATE_INVISIBLE);
            }else {
                footerView.setState(LoadMoreView.STATE_NORMAL);
            }
        }
    }

    public void showNoMore(){
        if(footerView != null && loadingMoreEnabled) {
            // When there are not more than criticalValue items, "no more" text is not shown and
            // the footer is hidden.
            if(adapterWrapper.a() - 1 <= criticalValue){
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
    public void setAdapter(RecyclerView.a_2 adapter) {
        adapterWrapper = new WrapperAdapter(adapter);
        super.setAdapter(adapterWrapper);
    }

    @Override
    public void g(int state) {
        super.g(state);
        // Any idle state with at least one data item puts the footer in loading, but the listener
        // is called only when the list cannot scroll further down.
        if(state == SCROLL_STATE_IDLE && loadingMoreEnabled && adapterWrapper.a() - 1 > 0) {
            footerView.setState(LoadMoreView.STATE_LOADING);
            if(loadMoreListener != null && !canScrollVertically(1)){
                loadMoreListener.onLoadMore();
            }
        }
    }

    private class WrapperAdapter extends RecyclerView.a_2<RecyclerView.t>{
        private RecyclerView.a_2 wrappedAdapter;

        public WrapperAdapter(RecyclerView.a_2 wrappedAdapter) {
            this.wrappedAdapter = wrappedAdapter;
        }

        public boolean isFooterPosition(int position) {
            return position == a() - 1;
        }

        @Override
        public int a() {
            if(wrappedAdapter != null){
                // Hides the footer as a side effect of a count query when the wrapped adapter is
                // empty.
                if(wrappedAdapter.a() == 0 && footerView != null)
                    footerView.setState(LoadMoreView.STATE_INVISIBLE);
                return wrappedAdapter.a() + 1;
            }
            return 0;
        }

        @Override
        public int b(int position) {
            if (isFooterPosition(position)) {
                // Integer.MAX_VALUE is reserved as the footer view type and must not be used by
                // the wrapped adapter.
                return Integer.MAX_VALUE;
            }

            if (null != wrappedAdapter && position < wrappedAdapter.a()) {
                return wrappedAdapter.b(position);
            }

            return 0;
        }

        @Override
        public RecyclerView.t b(ViewGroup parent, int viewType) {
            if (viewType == Integer.MAX_VALUE) {
                return new FooterViewHolder(footerView);
            }
            return wrappedAdapter.b(parent, viewType);
        }

        @Override
        public void a(RecyclerView.t holder, int position) {

            // Runs before the footer early return so the footer row receives full span.
            setFooterFullSpan(holder);
            if (isFooterPosition(position)) {
                return;
            }

            if (null != wrappedAdapter) {
                if (position < wrappedAdapter.a()) {
                    wrappedAdapter.a(holder, position);
                }
            }
        }

        @Override
        public void a(RecyclerView recyclerView) {
            super.a(recyclerView);
            wrappedAdapter.a(recyclerView);
        }

        @Override
        public void b(RecyclerView recyclerView) {
            wrappedAdapter.b(recyclerView);
        }

        @Override
        public void c(RecyclerView.t holder) {
            super.c(holder);
            wrappedAdapter.c(holder);
        }

        @Override
        public void d(RecyclerView.t holder) {
            wrappedAdapter.d(holder);
        }

        @Override
        public void a(RecyclerView.t holder) {
            wrappedAdapter.a(holder);
        }

        @Override
        public boolean b(RecyclerView.t holder) {
            return wrappedAdapter.b(holder);
        }

        @Override
        public void b(RecyclerView.c_2 observer) {
            wrappedAdapter.b(observer);
        }

        @Override
        public void a(RecyclerView.c_2 observer) {
            wrappedAdapter.a(observer);
        }

        private class FooterViewHolder extends RecyclerView.t {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Staggered grids mark the footer full span. For GridLayoutManager the span lookup is
         * replaced on every bind, which drops any lookup the caller set, and each non-footer item
         * spans 1.
         */
        private void setFooterFullSpan(RecyclerView.t holder) {
            ViewGroup.LayoutParams params = holder.a.getLayoutParams();
            if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams
                    && isFooterPosition(holder.d())) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)params;
                layoutParams.a(true);
            }
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if(layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
                gridLayoutManager.a(new GridLayoutManager.b_2() {
                    @Override
                    public int a(int position) {
                        // 底部加载栏，占用GridView的全部的Column
                        return isFooterPosition(position) ? gridLayoutManager.b() : 1;
                    }
                });

            }
        }
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }
}
