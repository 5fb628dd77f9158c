/*
 * Lays out photos as horizontal lanes stacked top to bottom. Each LaneInfo gives a run of adapter
 * positions (start, length) and a height, and each card is as wide as its photo's ratio times that
 * height, placed left to right. Drawing starts at firstLaneIndex: fillAndLayout reuses the current
 * children by position, fetches missing ones from the recycler and recycles leftovers.
 * scrollVerticallyBy shifts the children, clamps at the first and last lane, then refills, moving
 * firstLaneIndex when the top card leaves the screen. setPhotoSizes and setLanes must both be
 * called before the first layout, since the fill reads both lists without null checks.
 */
package cn.garmevio.photo.ui.discover.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.data.model.discover.LaneInfo;
import cn.garmevio.photo.data.model.discover.PhotoSize;
import cn.garmevio.photo.util.EventLogger;

import java.util.List;

public class VerticalLayoutManager extends RecyclerView.LayoutManager {
    private static final String tag = VerticalLayoutManager.class.getSimpleName();

    private List<PhotoSize> photoSizes;
    private List<LaneInfo> lanes;
    /**
     * With itemsPerBlock and columnCount left at 1, each child index counts as one row in
     * indexToPosition, and the page count equals the item count.
     */
    private int itemsPerBlock = 1;
    private int columnCount = 1;
    /**
     * Measured once from a sample child in onLayoutChildren; updateVisibleCounts divides by
     * childHeight, and the scroll clamp adds it as one extra row.
     */
    private int childWidth;
    private int childHeight;
    /**
     * Shifted by fill directions 0 and 1 and set by scrollToPosition; the lane-based fill itself
     * positions cards from firstLaneIndex.
     */
    private int firstRow;
    private int firstLaneIndex;
    private int maxVisibleRows;
    private int visibleLaneCount;


    /**
     * Read by adapter position during each fill. Unlike setLanes, this does not request a layout,
     * so new sizes show up only on the next fill.
     */
    public void setPhotoSizes(List<PhotoSize> photoSizes) {
        this.photoSizes = photoSizes;
    }

    public void setLanes(List<LaneInfo> lanes) {
        this.lanes = lanes;
        requestLayout();
    }



    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        EventLogger.logWarning(tag, "OnLayoutChildren");
        // With no items, every attached view is scrapped and nothing is filled.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
        } else {
            // The sample cell size is measured only when nothing is attached yet, so later layout
            // passes keep the first measurement.
            if (getChildCount() == 0) {
                // measure a sample child to obtain the default cell size
                View v = recycler.getViewForPosition(0);
                addView(v);
                measureChildWithMargins(v, 0, 0);
                childWidth = getDecoratedMeasuredWidth(v);
                childHeight = getDecoratedMeasuredHeight(v);
                removeAndRecycleView(v, recycler);
            }
            updateVisibleCounts();
            // Everything is scrapped, so fillAndLayout sees no children and starts from the
            // padding origin with zero offset, redrawing from the current firstLaneIndex.
            detachAndScrapAttachedViews(recycler);
            fillLanes(-1, recycler, state);
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Clears views built by the old adapter so none are reused for the new adapter's
        // positions.
        removeAllViews();
    }

    private void updateVisibleCounts() {
        visibleLaneCount = computeVisibleLanes();
        // Example: available space 1000 and childHeight 300 give 1000 / 300 + 1 = 4, and the 100
        // remainder adds one more for 5. The result is capped at the page count.
        maxVisibleRows = getAvailableSpace() / childHeight + 1;
        if (getAvailableSpace() % childHeight > 0) {
            maxVisibleRows += 1;
        }
        if(maxVisibleRows>getPageCount()){
            maxVisibleRows = getPageCount();
        }

    }

    private void fillLanes(int fillDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        fillAndLayout(fillDirection, 0, 0, recycler, state, null);
    }

    /**
     * This function is called to layout the actual cards after possibly
     * changing the firstRow/firstLaneIndex.
     */
    private void fillAndLayout(int fillDirection, int horizontalOffset,
                               int verticalOffset, RecyclerView.Recycler recycler, RecyclerView.State state,
                               SparseIntArray prefillPositions) {

        // normalize to the range of valid lanes
        if(firstLaneIndex<0){
            // Clamping here keeps lanes.get(firstLaneIndex) and indexToPosition within the list
            // before any lookup.
            firstLaneIndex=0;
        }
        if(firstLaneIndex>=lanes.size()){
            firstLaneIndex=lanes.size()-1;
        }

        // find existing views
        SparseArray<View> existingViews = new SparseArray<View>(getChildCount());
        int startLeft = getPaddingLeft() + horizontalOffset;
        int startTop = getPaddingTop() + verticalOffset;
        if (getChildCount() != 0) {
            final View topChild = getChildAt(0);
            startLeft = getDecoratedLeft(topChild);
            startTop = getDecoratedTop(topChild);
            // The new origin is measured from where the top child sits now. Direction 3 moves it
            // down by the current first lane's height before firstLaneIndex is incremented below,
            // so the new first lane is drawn where the second one was. Direction 2 moves it up by
            // the previous lane's height.
            switch (fillDirection) {
                case 0:
                    startLeft -= childWidth;
                    break;
                case 1:
                    startLeft += childWidth;
                    break;
                case 2:
                    startTop -= lanes.get(firstLaneIndex - 1).height;
                    break;
                case 3:
                    startTop += lanes.get(firstLaneIndex).height;
                    break;
                default:
                    break;
            }
            // Keys come from indexToPosition before firstLaneIndex changes below, so they describe the
            // children as currently placed.
            for (int i = 0; i < getChildCount(); i++) {
                int position = indexToPosition(i);
                existingViews.put(position, getChildAt(i));
            }

            // detach all views; we will reattach only those actually needed,
            // and use previously-created views whenever possible
            for (int i = 0; i < existingViews.size(); i++) {
                // Views are only detached, not recycled, so those still needed can be attached
                // again below without being rebound.
                detachView(existingViews.valueAt(i));
            }
        }

        // change first whole row to keep in view
        switch (fillDirection) {
            case 0:
                firstRow -= 1;
                break;
            case 1:
                firstRow += 1;
                break;
            case 2:
                firstLaneIndex -= 1;
                break;
            case 3:
                firstLaneIndex += 1;
                break;
            default:
                break;
        }

        // Walks the estimated number of visible lanes downward from firstLaneIndex, skipping lane
        // indexes past the end and positions outside the current item count.
        for (int i = 0; i < computeVisibleLanes(); i++) {
            final int laneIndex = getLaneIndex(i);
            if(laneIndex<0 || laneIndex>=lanes.size()){
                continue;
            }
            LaneInfo laneInfo = lanes.get(laneIndex);
            int left = startLeft;
            for (int j = 0; j < laneInfo.length; j++) {
                final int position = laneInfo.start+j;
                if(position<0 || position>=state.getItemCount()){
                    continue;
                }

                // add in removed views where possible
                View view = existingViews.get(position);
                // Example: a ratio of 1.5 in a lane 200 px high gives a card 300 px wide. Cards in
                // the lane are placed edge to edge, with left advancing by each width.
                int thisCardWidth = (int) (photoSizes.get(position).ratio * laneInfo.height);
                int thisCardHeight = laneInfo.height;
                if (view == null) {
                    view = recycler.getViewForPosition(position);
                    addView(view);

                    // During pre-layout the fixed size is not written into the layout params, so
                    // the view is measured with whatever params it already has.
                    if (!state.isPreLayout()) {
                        // set view size
                        LayoutParams params = (LayoutParams) view.getLayoutParams();
                        params.width = thisCardWidth;
                        params.height = thisCardHeight;

                    }

                    measureChildWithMargins(view, 0, 0);
                    layoutDecorated(view, left, startTop, left + thisCardWidth, startTop + thisCardHeight);

                } else {
                    // reattach previously detached view
                    attachView(view);
                    existingViews.remove(position);
                }
                left += thisCardWidth;
            }
            startTop += laneInfo.height;

        }

        // remove unused views
        for (int i = 0; i < existingViews.size(); i++) {
            // Anything still in the map was not placed in this pass and goes back to the recycler.
            recycler.recycleView(existingViews.valueAt(i));
        }
    }

    @Override
    public void scrollToPosition(int position) {
        // Out-of-range positions are logged and ignored; otherwise the lane holding the position
        // becomes the first lane.
        if (position >= getItemCount()) {
            Log.e(tag, "Cannot scroll to " + position + ", item count is " +
                    getItemCount());
        } else {
            firstRow = position;
            for (int i = 0; lanes != null && i < lanes.size(); i++) {
                // Picks the first lane whose end (start + length) lies past the position. If lanes
                // is still null, only firstRow changes before the layout request.
                if (position < lanes.get(i).start + lanes.get(i).length) {
                    firstLaneIndex = i;
                    break;
                }
            }
            requestLayout();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return 0;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        final View topChild = getChildAt(0);
        final View bottomChild = getChildAt(getChildCount() - 1);
        // The distance from the top of the first child to the bottom of the last child. If it is
        // shorter than the viewport, the content fits and no scroll is consumed.
        int viewSpan = getDecoratedBottom(bottomChild) - getDecoratedTop(topChild);
        if (viewSpan < getAvailableSpace()) {
            // both top and bottom are fully visible
            return 0;
        }

        // Keep scrolling limits in mind whilst taking account of the scroll
        // offset.
        final int lastLane = getLastLaneIndex();
        int laneCount = getLaneCount();

        boolean atTopOfFirstRow = getFirstLaneIndex() == 0;
        // True when getLastLaneIndex has reached the lane count, meaning the lanes needed to fill
        // the viewport from firstLaneIndex run to the end of the list.
        boolean atLastCompleteRow = lastLane >= laneCount;

        int nextOffset;
        if (dy > 0) {
            if (atLastCompleteRow) {
                // The pre-decrement turns the lane count into the last lane index. findLaneForItem
                // counts lane lengths from firstLaneIndex, so this asks whether the last child
                // falls in the final lane.
                if (findLaneForItem(getChildCount()-1) >= --laneCount) {
                    // last row is already partially visible, take currently visible offset into account
                    nextOffset = Math.max(-dy, getAvailableSpace() -
                            getDecoratedBottom(bottomChild) + getPaddingBottom());
                }else{
                    // last row is not quite visible, take currently visible offset and next row into account
                    nextOffset = Math.max(-dy, getAvailableSpace() -
                            (getDecoratedBottom(bottomChild) + childHeight) + getPaddingBottom());
                }
            } else {
                nextOffset = -dy;
            }
        } else {
            if (atTopOfFirstRow) {
                // Example: top child at -50 with top padding 0 and dy -200 gives min(200, 50) =
                // 50, so scrolling up stops with the first lane flush against the padding.
                nextOffset = Math.min(-dy, -getDecoratedTop(topChild) +
                        getPaddingTop());
            } else {
                nextOffset = -dy;
            }
        }
        offsetChildrenVertical(nextOffset);

        if (dy > 0) {
            // Once the top card's bottom edge has passed above 0, direction 3 advances
            // firstLaneIndex. Otherwise the fill is redone in place so cards revealed at the
            // bottom are added.
            if (getDecoratedBottom(topChild) < 0 && !atLastCompleteRow) {
                fillLanes(3, recycler, state);
            } else if (!atLastCompleteRow) {
                fillLanes(-1, recycler, state);
            }
        } else {
            // The mirror case: if a gap opens above the top card, direction 2 brings in the
            // previous lane. Otherwise the fill is redone in place.
            if (getDecoratedTop(topChild) > 0 && !atTopOfFirstRow) {
                fillLanes(2, recycler, state);
            } else if (!atTopOfFirstRow) {
                fillLanes(-1, recycler, state);
            }
        }

        // Returned in dy's sign convention, so a clamped scroll reports less than was asked and
        // RecyclerView can stop the fling.
        return -nextOffset;
    }



    private int getAvailableSpace() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    @Override
    public View findViewByPosition(int position) {
        // Linear search that maps each child index to an adapter position through indexToPosition,
        // which assumes children are in position order from the first lane's start.
        for (int i = 0; i < getChildCount(); i++) {
            if (indexToPosition(i) == position) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // A margin-bearing source keeps its margins. Any other source keeps only its width and
        // height.
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Only this manager's own LayoutParams type is accepted, so RecyclerView converts any
        // other params through generateLayoutParams.
        return lp instanceof LayoutParams;
    }

    /**
     * With columnCount 1 and block size 1 this is the first lane's start + index, e.g. index 3
     * maps to that start + 3.
     */
    private int indexToPosition(int index) {
        int row = index / columnCount;
        int col = index % columnCount;
        int itemRow = lanes.get(firstLaneIndex).start + row * getBlockSize();
        return itemRow + col;
    }

    private int getLaneIndex(int index){
        return firstLaneIndex+index;
    }

    /**
     * The item is treated as an offset from the start of the firstLaneIndex lane, and each lane's
     * length is subtracted in turn. Example: lengths 3, 2, 4 from index 0 and item 4 give 4 - 3 =
     * 1, which fits lane 1. It returns -1 when the offset runs past the last lane.
     */
    private int findLaneForItem(int item){
        int size = lanes.size();
        for(int i=firstLaneIndex;i<size;i++){
            int laneLength=lanes.get(i).length;
            if(item<=laneLength-1){
                return i;
            }
            item-=laneLength;
        }
        return -1;
    }

    private int computeVisibleLanes() {
        if(getItemCount()==0 || lanes.size()==0 ){
            return 0;
        }

        int total=0;
        int size = lanes.size();
        for(int i=0;i<size;i++){
            total+=lanes.get(i).height;
        }
        // 平均每一列的高度
        int averageHeight=total/size;
        // An estimate based on the mean lane height, plus two spare lanes. Example: lane heights
        // totalling 1200 over 4 lanes average 300, and a 1000 px viewport gives 1000 / 300 + 2 =
        // 5, capped at 4 lanes.
        int retVal=getAvailableSpace()/averageHeight+1+1;
        if(retVal>lanes.size()){
            retVal=lanes.size();
        }
        return retVal;
    }

    private int getBlockSize() {
        // The smaller of the item count and itemsPerBlock, so a list shorter than one block still
        // forms a single block.
        return getItemCount() < itemsPerBlock ? getItemCount() : itemsPerBlock;
    }

    private int getPageCount() {
        if (getItemCount() == 0 || itemsPerBlock == 0) {
            return 0;
        }
        // Rounds up. Example: 25 items with 10 per block give 2 full pages plus 1 partial page, so
        // 3.
        int retVal = getItemCount() / itemsPerBlock;
        if(getItemCount()%itemsPerBlock!=0){
            retVal++;
        }
        return retVal;
    }

    private int getLaneCount() {
        return getItemCount() == 0 || lanes.size() == 0 ? 0 : lanes.size();
    }

    private int getFirstLaneIndex() {
        return firstLaneIndex;
    }

    private int getLastLaneIndex() {
        // Adds lane heights from firstLaneIndex until the total passes the viewport, then counts
        // one more lane. Example: 400 px lanes, 1000 px viewport and firstLaneIndex 2 stop after
        // 1200 with count 3, then 4, so the result is 6. The result is capped at lanes.size(),
        // which is what the scroll code treats as reaching the end.
        int count=0;
        int totalHeight=0;
        int size=lanes.size();
        for(int i=firstLaneIndex;i<size;i++){
            if(totalHeight>getAvailableSpace()){
                break;
            }
            LaneInfo laneInfo=lanes.get(i);
            totalHeight+=laneInfo.height;
            count++;
        }
        count++;
        if(getFirstLaneIndex()+count>lanes.size()){
            return lanes.size();
        }
        return getFirstLaneIndex() + count;
    }


    /**
     * A separate subclass, so checkLayoutParams can tell params made by this manager from any
     * others.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
