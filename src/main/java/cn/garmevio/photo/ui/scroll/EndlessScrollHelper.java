/*
 * Watches a GridView, ListView or RecyclerView and calls OnLoadMoreListener.onLoadMore2 when
 * scrolling nears the end of the data. The constructor picks the listener type for the view. List
 * views report positions directly, while RecyclerView events pass through checkLoadMore, which
 * branches on the layout manager. Both paths share lastPosition, and the linear paths fire only
 * when the first visible position crosses the target from below. A load that grows the item count
 * raises the target, so the trigger can fire again.
 */
package cn.garmevio.photo.ui.scroll;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

/**
 * @description 滚动加载帮助类
 */
public class EndlessScrollHelper {
    private final static String TAG = EndlessScrollHelper.class.getSimpleName();

    private View view;
    private OnLoadMoreListener listener;
    /**
     * Can be set after construction; until then scroll events trigger nothing, because both scroll
     * paths check for a listener first.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener){
        this.listener = listener;
    }

    public EndlessScrollHelper(View view){
        this.view = view;
        // setOnScrollListener replaces any listener already on a GridView or ListView, whereas a
        // RecyclerView keeps its other listeners; any other view type throws.
        if(view instanceof GridView){
            ((GridView)view).setOnScrollListener(scrollListener);
        }else if(view instanceof ListView){
            ((ListView)view).setOnScrollListener(scrollListener);
        }else if(view instanceof RecyclerView){
            ((RecyclerView)view).addOnScrollListener(recyclerScrollListener);
        }else{
            throw new RuntimeException(EndlessScrollHelper.class.getSimpleName() + "-->滑动的view只能是GridView，ListView，RecyclerView");
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            ///do nothing
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int previousPosition = lastPosition;
            lastPosition = firstVisibleItem;
            int targetPosition = totalItemCount-visibleItemCount-3;
            // Fires once when the first visible position reaches or passes total - visible - 3 from
            // below. For example, with 50 items and 10 visible, it fires when reaching position 37.
            if(listener!=null && previousPosition < targetPosition && lastPosition >= targetPosition){
                listener.onLoadMore2();
            }
        }
    };

    /**
     * Starts at -1 so the first event counts as coming from below. With 8 items and 5 visible the
     * target is 0, so a first event at position 0 fires at once.
     */
    private int lastPosition = -1;

    private RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(listener!=null){
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount;
                // The item count comes from the adapter through the layout manager, while
                // getChildCount counts only the views currently laid out and is used as the number
                // of visible items.
                int totalItemCount = layoutManager.getItemCount();

                visibleItemCount = layoutManager.getChildCount();
                checkLoadMore(layoutManager, visibleItemCount, totalItemCount);
            }
        }
    };

    /**
     * 检查是否需要加载更多
     * @param layoutManager
     * @param visibleItemCount
     * @param totalItemCount
     */
    private void checkLoadMore(RecyclerView.LayoutManager layoutManager,int visibleItemCount, int totalItemCount) {
        // With no child laid out (visibleItemCount 0), load-more never fires.
        if (visibleItemCount > 0) {
            if(listener != null){
                if (layoutManager instanceof LinearLayoutManager ) {
                    int previousPosition = lastPosition;
                    lastPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    int targetPosition = totalItemCount-visibleItemCount-3;
                    // The target is total - visibleItemCount - 3. For example, with 40 items and
                    // visibleItemCount 10, it fires once when lastPosition reaches or passes 27.
                    if( previousPosition < targetPosition && lastPosition >= targetPosition ) {
                        listener.onLoadMore2();
                    }
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if( lastPosition == totalItemCount-visibleItemCount-3 ) {
                        listener.onLoadMore2();
                    }
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager sgManager = (StaggeredGridLayoutManager) layoutManager;
                    int spanCount = sgManager.getSpanCount();
                    // Allocated once with the span count of the first call and reused for every
                    // later event, so no array is created per scroll.
                    if (lastStaggeredPositions == null)
                        lastStaggeredPositions = new int[spanCount];
                    // Fills one entry per span with that span's first visible position; any entry
                    // equal to total minus visible minus 3 triggers the listener.
                    sgManager.findFirstVisibleItemPositions(lastStaggeredPositions);
                    checkPositions(lastStaggeredPositions ,totalItemCount-visibleItemCount-3);
                }
            }
        }
    }

    private int[] lastStaggeredPositions;
    /**
     * targetPosition is computed by the caller. The break limits this to one call per scroll
     * event, even if several spans hit the target.
     */
    private void checkPositions(int[] lastPositions, int targetPosition) {
        for (int thisPosition : lastPositions) {
            if(thisPosition==targetPosition){
                listener.onLoadMore2();
                break;
            }
        }
    }

    /**
     * 滑动到底部或者可加载更多时的接口
     */
    public interface OnLoadMoreListener {
        /**
         * Called from inside the scroll callbacks, on the thread that delivers them.
         */
        void onLoadMore2();//滑动至倒数第三条时调用
    }
}
