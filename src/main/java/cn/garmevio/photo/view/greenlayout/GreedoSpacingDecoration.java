package cn.garmevio.photo.view.greenlayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Provides uniform spacing around every item.
 */
public class GreedoSpacingDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = GreedoSpacingDecoration.class.getName();

    /**
     * Read only by the no-argument constructor when it runs, so changing it later leaves existing
     * decorations as they are.
     */
    public static int DEFAULT_SPACING = 1;

    private int spacing;

    /**
     * Initializes spacing decoration with a default spacing.
     */
    public GreedoSpacingDecoration() {
        this(DEFAULT_SPACING);
    }

    /**
     * Initializes spacing decoration with a custom spacing.
     *
     * @param spacing spacing to apply to neighboring views
     */
    public GreedoSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Each item gets spacing on its right and bottom. Only items in the first row or first column
     * also get it on top or left. Interior gaps are therefore one spacing wide, not two, and the
     * outer border matches them: spacing 4 gives 4 px everywhere.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // checks that parent has a supported layout manager
        if (!(parent.getLayoutManager() instanceof GreedoLayoutManager)) {
            // Thrown on every offset query, because the row and column lookups need the
            // RowCache of a GreedoLayoutManager.
            throw new IllegalArgumentException(String.format("The %s must be used with a %s",
                    GreedoSpacingDecoration.class.getSimpleName(),
                    GreedoLayoutManager.class.getSimpleName()));
        }

        // retrieves parent layout manager
        GreedoLayoutManager layoutManager = (GreedoLayoutManager) parent.getLayoutManager();

        // retrieves position of view
        int position = parent.getChildAdapterPosition(view);

        // checks that position is valid
        if (position != RecyclerView.NO_POSITION) {
            // initializes the spacing around each view
            outRect.top = 0;
            outRect.bottom = spacing;
            outRect.left = 0;
            outRect.right = spacing;

            // adds top space if view is in the first row
            if (isFirstRow(position, layoutManager)) {
                outRect.top = spacing;
            }

            // adds left space if view is in the first column
            if (isFirstColumn(position, layoutManager)) {
                outRect.left = spacing;
            }
        }
    }

    /**
     * Returns whether the view represented by the position is in the first row or not.
     *
     * @param position        the view position in the adapter
     * @param layoutManager   the greedo layout manager
     * @return true if the view is in the first row, false otherwise
     */
    private static boolean isFirstRow(int position, GreedoLayoutManager layoutManager) {
        // determines if a header exists
        boolean hasHeader = layoutManager.getHasHeader();
        // determines if the position corresponds to the header
        boolean isHeader = hasHeader && position == 0;
        // returns true if the view is the header, or if the view, offset by the header, has a
        // row index of 0
        return isHeader || layoutManager.getSizeCache().getRowIndex(
                hasHeader && position > 0 ? position - 1 : position) == 0;
    }

    /**
     * Returns whether the view represented by the position is in the first column or not.
     *
     * @param position        the view position in the adapter
     * @param layoutManager   the greedo layout manager
     * @return true if the view is in the first column, false otherwise
     */
    private static boolean isFirstColumn(int position, GreedoLayoutManager layoutManager) {
        // determines if a header exists
        boolean hasHeader = layoutManager.getHasHeader();
        // determines if the position corresponds to the header
        boolean isHeader = hasHeader && position == 0;
        // A header counts as both first row and first column, so it gets spacing on all four
        // sides.
        if (isHeader) {
            return true;
        }
        // position offset by the header
        int index = hasHeader && position > 0 ? position - 1 : position;
        // returns true if the view is the first one of its row
        RowCache rowCalculator = layoutManager.getSizeCache();
        // With a header, positions map to row-calculator indices one lower, so position 5 is index
        // 4. The item is first in its row when that row starts at its index.
        return rowCalculator.getRowStartPosition(rowCalculator.getRowIndex(index)) == index;
    }

}
