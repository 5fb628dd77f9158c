package cn.garmevio.photo.view.greenlayout;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

/**
 * RecyclerView LayoutManager that displays rows of justified-aligned elements.
 */
public class GreedoLayoutManager extends RecyclerView.LayoutManager
{
    private static final String LOG_TAG = GreedoLayoutManager.class.getSimpleName();

    private RowCache sizeCache;
    private int scrollOffset = 0;
    private int anchorPosition;
    private int firstVisibleRow;
    /**
     * Used only for the header's height. Rows take their limit from RowCache, which is set through
     * setMaxRowHeight, not setRowHeight.
     */
    private int maxRowHeight = 300;
    private boolean hasHeader;
    private ItemSize firstItemSize;
    /**
     * Set by scrollToPosition so that the next onLayoutChildren pass lays out from the chosen row with origin offset
     * 0, instead of reusing getDecoratedTop(firstView).
     */
    private boolean pendingScroll;

    public GreedoLayoutManager(RowCache.SizeDelegate sizeCalculatorDelegate)
    {
        this.sizeCache = new RowCache(sizeCalculatorDelegate);
        setAutoMeasureEnabled(true);
    }

    /**
     * Set a target row height.
     * Default is 300.
     *
     * @param rowHeight integer, in pixels
     */
    public void setRowHeight(int rowHeight)
    {
        maxRowHeight = rowHeight;
    }

    /**
     * Set balancing for last row.
     *
     * @param balance boolean.
     */
    public void setBalanceLastRow(boolean balance)
    {
        this.sizeCache.setBalanceLastRow(balance);
    }

    public void setMaxRowHeight(int maxRowHeight)
    {
        this.sizeCache.setMaxRowHeight(maxRowHeight);
    }

    public void setFixedHeight(boolean fixedHeight)
    {
        this.sizeCache.setLimitRowHeight(fixedHeight);
    }

    /**
     * set has header.
     *
     * @param hasHeader is has view header
     */
    public void setHasHeader(boolean hasHeader)
    {
        this.hasHeader = hasHeader;
    }

    /**
     * get is has view header
     */
    public boolean getHasHeader()
    {
        return hasHeader;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (getItemCount() == 0)
        {
            detachAndScrapAttachedViews(recycler);
            return;
        }

        // With a header, the cache is given one item less. getItemSize and getRowStart shift every
        // position after the header down by one before asking the cache.
        sizeCache.setItemCount(hasHeader ? state.getItemCount() - 1 : state.getItemCount());
        sizeCache.setContentWidth(getContentWidth());
        // The cache is emptied on every layout pass. Sizes are computed again only as positions
        // are asked for.
        sizeCache.clear();

        int originOffset = 0;
        if (getChildCount() == 0)
        {
            firstVisibleRow = 0;
            anchorPosition = 0;
        }
        else
        {
            View firstView = getChildAt(0);
            if (pendingScroll)
            {
                pendingScroll = false;
            }
            else
            {
                originOffset = getDecoratedTop(firstView);
            }
        }

        detachAndScrapAttachedViews(recycler);
        fillLayout(Direction.NONE, 0, originOffset, recycler, state);
        scrollOffset = 0;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter)
    {
        removeAllViews();
        sizeCache.clear();
    }

    /**
     * Fills rows from the anchor row until the content height is covered, plus targetTopOffset
     * when moving down. Current children are kept by adapter position and reused if laid out
     * again; the rest are recycled. Returns the last child's bottom, or 0.
     */
    private int fillLayout(Direction direction, int targetTopOffset, int originOffset, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // anchorPosition holds a row index: scrollToPosition stores getRowIndex in it, and scrolling steps it
        // by one. getRowStart turns it into the row's first adapter position, which is what
        // anchorRow and firstVisibleRow hold.
        int anchorRow = getRowStart(anchorPosition);
        SparseArray<View> itemViews = new SparseArray<>(getChildCount());
        int rowStartOffset = getPaddingLeft();
        int offset = getPaddingTop() + originOffset;

        if (getChildCount() != 0)
        {
            offset = getDecoratedTop(getChildAt(0));

            // All items in a row share one height, so one item's height stands for the whole row.
            // Going up uses the last item of the previous row; going down uses the current first
            // row.
            if (firstVisibleRow != anchorRow)
            {
                switch (direction)
                {
                    case UP:
                        offset -= getItemSize(firstVisibleRow - 1).getHeight();
                        break;

                    case DOWN:
                        offset += getItemSize(firstVisibleRow).getHeight();
                        break;
                }
            }

            // View cache layout
            // Save current views to an array, and remove them from the view hierarchy
            for (int i = 0; i < getChildCount(); i++)
            {
                // Keys are adapter positions, assuming children are in position order starting at
                // firstVisibleRow.
                itemViews.put(firstVisibleRow + i, getChildAt(i));
            }

            for (int i = 0; i < itemViews.size(); i++)
            {
                detachView(itemViews.valueAt(i));
            }
        }
        firstVisibleRow = anchorRow;
        int currentRow = firstVisibleRow;
        offset += scrollOffset;
        int cLeft = rowStartOffset;

        for (int i = currentRow; i >= 0 && i < state.getItemCount(); i++)
        {
            View view = itemViews.get(i);
            boolean viewExists = view != null;

            if (!viewExists)
            {
                view = recycler.getViewForPosition(i);
            }

            if (hasHeader && i == 0)
            {
                measureChildWithMargins(view, 0, 0);
                firstItemSize = new ItemSize(view.getMeasuredWidth() , maxRowHeight);
            }

            ItemSize size = getItemSize(i);
            /*
             * 需要考虑 左右间距
             */
            if (cLeft + size.getWidth() > getContentWidth())
            {
                // The item would pass the right edge, so it starts a new row. offset grows by the
                // previous item's height, which is that row's height.
                cLeft = rowStartOffset;
                offset += getItemSize(i - 1).getHeight();
            }
            boolean layoutCompleted = false;

            switch (direction)
            {
                case DOWN:
                    layoutCompleted = offset >= getContentHeight() + targetTopOffset;
                    break;
                default:
                    layoutCompleted = offset >= getContentHeight();
                    break;
            }

            // Layout stops once the area is filled, but never while 6 or fewer items remain, so
            // the tail is always laid out in full. The getContentHeight() > 0 check keeps layout
            // going before the view has a height.
            boolean notSmall = state.getItemCount() - i > 6;
            if (layoutCompleted && getContentHeight() > 0 && notSmall)
            {
                break;
            }

            // A reused child keeps its place and leaves itemViews, so the final loop skips it.
            // Only new views are placed, from their cached size.
            if (viewExists)
            {
                attachView(view);
                itemViews.remove(i);
            }
            else
            {
                addView(view);
                measureChildWithMargins(view, 0, 0);
                layoutDecorated(view, cLeft, offset, cLeft + size.getWidth(), offset + size.getHeight());
            }

            cLeft += size.getWidth();
        }

        // Remove leftover views that are no longer needed
        for (int i = 0; i < itemViews.size(); i++)
        {
            recycler.recycleView(itemViews.valueAt(i));
        }

        return getChildCount() > 0 ? getChildAt(getChildCount() - 1).getBottom() : 0;
    }

    private int getContentWidth()
    {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight()
    {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private ItemSize getItemSize(int position)
    {
        if (hasHeader && position == 0)
        {
            return firstItemSize;
        }
        else
        {
            int itemPosition = (hasHeader && position > 0 ? position - 1 : position);
            return sizeCache.getItemSize(itemPosition);
        }
    }

    private int getRowIndex(int position)
    {
        int addHeaderRow = 0;
        if (hasHeader && position == 0)
        {
            // the header is in row 0
        }
        else
        {
            if (hasHeader && position > 0)
            {
                position--;
                addHeaderRow = 1;
            }
            addHeaderRow += sizeCache.getRowIndex(position);
        }

        return addHeaderRow;
    }

    /*
     * 获取某一行起始位置
     */
    private int getRowStart(int position)
    {
        int addHeaderRow = 0;
        if (hasHeader && position == 0)
        {
            // row 0 starts with the header
        }
        else
        {
            if (hasHeader && position > 0)
            {
                position--;
                addHeaderRow = 1;
            }
            addHeaderRow += sizeCache.getRowStartPosition(position);
        }

        return addHeaderRow;
    }

    private enum Direction
    {
        NONE, UP, DOWN
    }

    @Override
    public void scrollToPosition(int position)
    {
        // Positions not below getItemCount() are only logged and ignored.
        if (position >= getItemCount())
        {
            Log.w(LOG_TAG, String.format("Cannot scroll to %d, item count is %d", position, getItemCount()));
            return;
        }

        pendingScroll = true;
        // pendingScroll makes the next layout put this row at the top, with no carried offset.
        anchorPosition = getRowIndex(position);
        firstVisibleRow = getRowStart(anchorPosition);
        requestLayout();
    }

    @Override
    public boolean canScrollVertically()
    {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (getChildCount() == 0 || dy == 0)
        {
            return 0;
        }

        View topView = getChildAt(0);
        View bottomView = getChildAt(getChildCount() - 1);

        int viewSpan = getContentHeight();
        int delta = 0;

        if (dy > 0)
        {
            // Contents are scrolling up
            boolean isLastRow = firstVisibleRow + getChildCount() >= getItemCount();

            // With the last row present, movement is limited to how far getDecoratedBottom(bottomView) reaches
            // below the content height, never negative.
            if (isLastRow)
            {
                // Last row of data is already present.
                viewSpan = Math.max(getDecoratedBottom(bottomView) - getContentHeight(), 0);

            }
            else if (getDecoratedBottom(topView) - dy <= 0)
            {
                // Need a new row at the end

                anchorPosition++;
                // anchorPosition was just advanced one row because the top row is leaving; the
                // refill starts from that row.
                viewSpan = fillLayout(Direction.DOWN, Math.abs(dy), 0, recycler, state);
            }
            else if (getDecoratedBottom(bottomView) - dy < getContentHeight())
            {
                // Need a new row at the end

                viewSpan = fillLayout(Direction.DOWN, Math.abs(dy), 0, recycler, state);
            }
        }
        else
        {
            // Contents are scrolling down
            boolean isFirstRow = anchorPosition == 0;

            // At the first row, viewSpan becomes -getDecoratedTop(topView), the only distance still allowed.
            if (isFirstRow && getDecoratedTop(topView) - dy >= 0)
            {
                viewSpan = -getDecoratedTop(topView);
            }
            else if (getDecoratedTop(topView) - dy >= 0)
            {
                // Need row at the front

                anchorPosition--;
                // The anchor has moved back one row, so the refill lays out one row above the
                // current first child.
                viewSpan = fillLayout(Direction.UP, Math.abs(dy), 0, recycler, state);
            }
            else if (getDecoratedTop(bottomView) - dy > getContentHeight())
            {
                // Need new row at the front

                viewSpan = fillLayout(Direction.UP, Math.abs(dy), 0, recycler, state);
            }
        }

        // Clamps the scroll to viewSpan while keeping its sign. Example: dy 120 with viewSpan 40
        // returns 40; dy -120 returns -40.
        delta = Math.abs(dy) > viewSpan ? (int) Math.signum(dy) * viewSpan : dy;
        offsetChildrenVertical(-delta);
        return delta;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    public RowCache getSizeCache()
    {
        return sizeCache;
    }
}
