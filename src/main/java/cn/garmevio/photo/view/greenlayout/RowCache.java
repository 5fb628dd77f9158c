/*
 * Lazily splits items, described only by width-to-height ratios from a SizeDelegate, into rows
 * that fill a content width, and caches each item's pixel size, each item's row and each row's
 * first position. GreedoLayoutManager sets the item count and content width before every layout
 * and then queries by position or row. A query past the cached end computes further rows, and it
 * always finishes the row that holds the position asked for. setContentWidth must be given a real
 * width before any query. Changing the width, the row height, the height limit or the item count
 * drops the whole cache.
 */
package cn.garmevio.photo.view.greenlayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 重新计算行高、宽
 *
 */
public class RowCache
{
    // Configuration
    private int itemCount = -1;
    /**
     * Not part of the cache key: changing it does not clear, so it affects only rows computed
     * afterwards.
     */
    private boolean balanceLastRow = false;
    /**
     * In free mode, the greatest height a row may have; in limited mode, the fixed height of every
     * row.
     */
    private int maxRowHeight = 300;
    private int contentWidth = -1;
    private boolean limitRowHeight = false;

    private SizeDelegate sizeDelegate;
    /**
     * Indexed by item position; itemSizes and rowIndexes grow together, one entry per item, a
     * whole row at a time.
     */
    private List<ItemSize> itemSizes;
    /**
     * Indexed by row number, holding each row's first item position.
     */
    private List<Integer> rowStarts;
    private List<Integer> rowIndexes;

    public RowCache(SizeDelegate sizeCalculatorDelegate)
    {
        this.sizeDelegate = sizeCalculatorDelegate;
        itemSizes = new ArrayList<>();
        rowStarts = new ArrayList<>();
        rowIndexes = new ArrayList<>();
    }

    public void setContentWidth(int contentWidth)
    {
        if (this.contentWidth != contentWidth)
        {
            this.contentWidth = contentWidth;
            clear();
        }
    }

    public void setMaxRowHeight(int maxRowHeight)
    {
        if (this.maxRowHeight != maxRowHeight)
        {
            this.maxRowHeight = maxRowHeight;
            clear();
        }
    }

    /**
     * Rows keep the height limit (a single photo at its own height). Row heights depend on it, so a
     * change drops the cache.
     */
    public void setLimitRowHeight(boolean limitRowHeight)
    {
        if (this.limitRowHeight != limitRowHeight)
        {
            this.limitRowHeight = limitRowHeight;
            clear();
        }
    }

    /**
     * item大小
     */
    public ItemSize getItemSize(int position)
    {
        // Laying out up to position completes that position's whole row, so the get below is in
        // range.
        if (position >= itemSizes.size())
        {
            layoutItemsUpTo(position);
        }

        return itemSizes.get(position);
    }

    public int getRowStartPosition(int row)
    {
        if (row >= rowStarts.size())
        {
            ensureRowsUpTo(row);
        }

        return rowStarts.get(row);
    }

    public int getRowIndex(int position)
    {
        if (position >= rowIndexes.size())
        {
            layoutItemsUpTo(position);
        }

        return rowIndexes.get(position);
    }

    public void clear()
    {
        itemSizes.clear();
        rowStarts.clear();
        rowIndexes.clear();
    }

    private void ensureRowsUpTo(int row)
    {
        // Each pass lays out at least the row that begins at the first uncached item, so the loop
        // ends once the row exists.
        while (row >= rowStarts.size())
        {
            layoutItemsUpTo(itemSizes.size());
        }
    }

    /*
     * 计算各 item 的大小并分行
     */
    private void layoutItemsUpTo(int position)
    {
        if (contentWidth == -1)
        {
            throw new RuntimeException("Invalid content width. Did you forget to set it?");
        }

        if (sizeDelegate == null)
        {
            throw new RuntimeException("Size calculator delegate is missing. Did you forget to set it?");
        }

        // Resumes right after the last cached row; pending ratios start empty because rows are
        // cached only whole.
        int currentPosition = itemSizes.size();
        int currentRow = this.rowIndexes.size() > 0 ?
                (this.rowIndexes.get(this.rowIndexes.size() - 1) + 1) : 0;

        double aspectRatioSum = 0;
        List<Double> itemRatios = new ArrayList<>();
        // In limited mode the height stays fixed while the width grows; in free mode the height
        // starts unbounded and shrinks as ratios are added.
        int tempHeight = limitRowHeight ? maxRowHeight : Integer.MAX_VALUE;
        int measuredContentWidth = 0;

        // Keeps going past position until the open row closes, so no row is ever cached in part.
        while (currentPosition <= position
                || (limitRowHeight ? measuredContentWidth < contentWidth : tempHeight > maxRowHeight))
        {
            //当前行为最后一行
            boolean isLastRow = isLastRow(currentPosition + 1);

            // With balancing on, the row that reaches item itemCount - 3 (item 0 when itemCount is
            // 2) is rebuilt by fillRowRatios instead of taking only this item's ratio.
            if (isLastRow && balanceLastRow)
            {
                //当前行为最后一行,且需要平衡间距
                aspectRatioSum = fillRowRatios(itemRatios, currentPosition);
                // The balanced row runs from the first item without a size to its own last item.
                currentPosition = itemSizes.size() + itemRatios.size() - 1;
            }
            else
            {
                //其余行 或  不需要考虑平衡间距
                aspectRatioSum = addRatio(itemRatios, currentPosition, aspectRatioSum);
            }

            measuredContentWidth = ceilMultiply(tempHeight, aspectRatioSum);

            if (!limitRowHeight)
            {
                // Free mode example: content width 1000, max height 300 and ratios 1.5, 1.0, 1.5
                // give heights 667, 400 and then 250, and the row closes at 250.
                tempHeight = ceilDivide(contentWidth, aspectRatioSum);
            }

            //限制行高时判断宽度是否达到 contentWidth，否则判断行高是否不超过 maxRowHeight
            if (limitRowHeight ? measuredContentWidth >= contentWidth : tempHeight <= maxRowHeight)
            {
                int rowItemCount = itemRatios.size();
                // First position of the closing row; currentPosition is its last item.
                rowStarts.add(currentPosition - rowItemCount + 1);

                int[] rowWidths = new int[rowItemCount];
                if (limitRowHeight)
                {
                    // rowWidths holds how much each item is trimmed: its share of the overflow
                    // measuredContentWidth - contentWidth, in proportion to its width.
                    rowWidths = computeRowWidths(measuredContentWidth, rowItemCount, itemRatios);
                    //是否超出
                    if (rowItemCount > 1 && !fitsRow(rowWidths, itemRatios))
                    {
                        // The last item is dropped when any trim reaches a third of that item's
                        // width; the row may then fall short of contentWidth, and the recomputed
                        // trims turn negative so the remaining items widen to fill it.
                        measuredContentWidth -= ceilMultiply(tempHeight, itemRatios.get(itemRatios.size() - 1));
                        --rowItemCount;
                        itemRatios.remove(itemRatios.size() - 1);
                        // The removed item starts the next row.
                        --currentPosition;
                        rowWidths = computeRowWidths(measuredContentWidth, rowItemCount, itemRatios);
                    }
                }

                // row每个元素的宽高
                int accumulatedWidth = this.contentWidth;
                //row 计算
                for (int i = 0; i < rowItemCount; i++)
                {
                    // Limited example: width 1000, height 300 and ratios 1.5, 1.5, 1.0 overflow to
                    // 1200 by 200, trims are 75, 75 and 50, and widths are 375, 375 and 250; in
                    // free mode trims are 0 and the earlier row gives 375, 250, 375. Clamping to
                    // accumulatedWidth keeps a row from passing contentWidth.
                    int computedWidth = Math.min(accumulatedWidth, ceilMultiply(tempHeight, itemRatios.get(i)) - rowWidths[i]);

                    itemSizes.add(new ItemSize(computedWidth, tempHeight));
                    // 行
                    this.rowIndexes.add(currentRow);

                    accumulatedWidth -= computedWidth;
                }

                // Reset so the next row starts with no ratios.
                itemRatios.clear();
                aspectRatioSum = 0;
                currentRow++;
            }

            ++currentPosition;
        }
    }


    private double addRatio(List<Double> itemRatios, int currentPosition, double aspectRatioSum)
    {
        double itemRatio = sizeDelegate.getItemRatio(currentPosition);
        itemRatios.add(itemRatio);
        return aspectRatioSum + itemRatio;
    }

    private double fillRowRatios(List<Double> itemRatios, int currentPosition)
    {
        double aspectRatio = 0;
        // With exactly two items, the balanced row holds a single ratio that makes it contentWidth
        // wide at maxRowHeight.
        if (2 == itemCount)
        {
            // Special case for rows which only contain 1 item
            aspectRatio = divideSafe(contentWidth, maxRowHeight);
            itemRatios.clear();
            itemRatios.add(aspectRatio);
        }
        else
        {
            // if last row make sure last row contain at least 2 items
            final int targetItemCount = itemRatios.size() + 2;
            // Takes the pending items plus this one and the next, from currentPosition minus the
            // pending count up to currentPosition + 1, so the row holds at least 2 items.
            int targetPosition = currentPosition + 2 - targetItemCount;
            itemRatios.clear();

            for (int i = 0; i < targetItemCount; i++)
            {
                double ratio = sizeDelegate.getItemRatio(targetPosition + i);
                itemRatios.add(ratio);
                aspectRatio += ratio;
            }

            // Although named width, this is the row height: contentWidth over the ratio sum.
            int width = ceilDivide(contentWidth, aspectRatio);
            // if height great than maxRowHeight，need to divide equally
            if (width > maxRowHeight)
            {
                itemRatios.clear();
                // Fallback example: contentWidth 1080, 3 items and maxRowHeight 300 give each item
                // a ratio of 360 / 300 = 1.2, a sum of 3.6, and a row 300 high with equal widths
                // of 360; contentWidth / targetItemCount is integer division.
                double fallbackIdealItemRatio = divideSafe(contentWidth / targetItemCount, maxRowHeight);
                aspectRatio = 0;
                for (int i = 0; i < targetItemCount; i++)
                {
                    itemRatios.add(fallbackIdealItemRatio);
                    aspectRatio += fallbackIdealItemRatio;
                }
            }
        }
        return aspectRatio;
    }

    private int[] computeRowWidths(int bestRowWidth, int rowItemCount, List<Double> aspectRatios)
    {
        // Positive when the row overflows contentWidth, negative when it falls short.
        final int rowWidth = bestRowWidth - contentWidth;
        return computeWidths(rowWidth, bestRowWidth, rowItemCount, aspectRatios);
    }

    private int[] computeWidths(int availableWidth, int initialWidth, int rowItemCount, List<Double> aspectRatios)
    {
        int widestElement = maxRowHeight;
        int[] widths = new int[rowItemCount];
        for (int i = 0; i < rowItemCount; i++)
        {
            widths[i] = (int) ((widestElement * aspectRatios.get(i) / initialWidth) * availableWidth);
        }
        return widths;
    }

    private boolean fitsRow(int[] widths, List<Double> aspectRatios)
    {
        int widestElement = maxRowHeight;
        for (int i = 0; i < widths.length; i++)
        {
            int widthIfUntouched = (int) (widestElement * aspectRatios.get(i));
            if (!isWidthAcceptable(widths[i], widthIfUntouched))
            {
                return false;
            }
        }

        return true;
    }

    private boolean isWidthAcceptable(int width, int widthIfUntouched)
    {
        // Fraction of the width left after the trim; it must exceed 2/3, so a 450 px item trimmed
        // by 200 leaves 0.56 and fails.
        double size = (double) (widthIfUntouched - width) / widthIfUntouched;
        double minSize = 0.6666666666666666D;
        return size > minSize;
    }

    private int ceilMultiply(int value1, double value2)
    {
        // The int cast clamps results above Integer.MAX_VALUE, which happens with the unbounded
        // starting height in free mode.
        return (int) Math.ceil(value1 * value2);
    }

    private int ceilDivide(int value1, double value2)
    {
        return (int) Math.ceil(value1 / value2);
    }

    /**
     * The aspect ratio width / height, as divideSafe gives it (the photo walls' callers).
     */
    public static double isRatioAcceptable(int width, int height)
    {
        return divideSafe(width, height);
    }

    public static double divideSafe(double dividend, double divisor)
    {
        return sanitize(dividend / divisor);
    }

    public static double sanitize(double value)
    {
        // Results of dividing by zero become 1: a 0 by 0 size gives NaN, 100 by 0 gives infinity,
        // and both turn into ratio 1.
        return Double.isNaN(value) || Double.isInfinite(value) ? 1.D : value;
    }

    public void setItemCount(int itemCount)
    {
        // Clears even when the count is unchanged, so every layout pass rebuilds the rows from
        // scratch.
        this.itemCount = itemCount;
        clear();
    }

    public void setBalanceLastRow(boolean balanceLastRow)
    {
        this.balanceLastRow = balanceLastRow;
    }

    //最后一行
    private boolean isLastRow(int position)
    {
        // Tests the position after the current item; with the default itemCount of -1 this is
        // never true, since that position is at least 1.
        if (2 == itemCount)
        {
            return position == this.itemCount - 1;
        }
        return position == this.itemCount - 2;
    }


    public interface SizeDelegate
    {
        /**
         * Width over height of the item at position; positions are counted without any header.
         */
        double getItemRatio(int position);
    }
}
