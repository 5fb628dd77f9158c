package cn.garmevio.photo.view.irregular;

import android.graphics.Rect;

import java.util.LinkedList;
import java.util.List;

/**
 * Computes pixel bounds for one, two or three cells from their aspect ratios. Per-call state lives
 * in fields: each calculate call overwrites the ratios, target ratio and width. The spacings
 * persist from their setters and start at 0.
 */
public class CellLayoutCalculator {

    private double targetRatio;

    private int width;

    private List<Double> ratios;

    private int horizontalSpacing;
    private int verticalSpacing;

    /**
     * Computes the desired layout according to the provided list of ratios.
     *
     * @param ratios      list of cell aspect ratios
     * @param targetRatio aspect ratio the 3-cell layout should approach
     * @param width       container width
     * @return a layout plan instance
     */
    public LayoutPlan calculate(List<Double> ratios, double targetRatio, int width) {
        // Stays null for a null or empty list. Lists longer than three use only the first three
        // ratios.
        LayoutPlan layout = null;

        // initializes the ratios list
        this.ratios = ratios;
        // initializes the target ratio
        this.targetRatio = targetRatio;
        // initializes the container width
        this.width = width;

        // ensures that we received a valid list of ratios
        if (this.ratios != null && !this.ratios.isEmpty()) {
            // makes sure we're not exceeding max allowed ratio values
            clampRatios();

            // clampRatios has written the clamped values back into the caller's list, so that list
            // is changed in place and must support set.
            if (1 == this.ratios.size()) {
                // layout includes a single cell
                layout = layoutSingle();
            } else if (2 == this.ratios.size()) {
                // layout includes 2 cells
                layout = layoutPair();
            } else {
                // layout includes 3 cells
                layout = layoutTriple();
            }
        }

        // return the layout plan
        return layout;
    }

    /**
     * Limits each photo ratio between 0.5 and 3.5, replacing non-positive ratios with 1.
     */
    private void clampRatios() {
        // determines the minimum ratio
        double min = 0.5;

        // determines the maximum ratio
        double max = 3.5;

        // iterates over the list of ratios
        for (int i = 0; i < ratios.size(); ++i) {
            // retrieves the ratio at position {i}
            Double ratio = ratios.get(i);

            // replaces non-positive values
            if (ratio <= 0) {
                // Zero or negative ratios would give zero, infinite or negative sizes, so they are
                // treated as square. For example, 5.0 becomes 3.5, 0.2 becomes 0.5 and -1 becomes
                // 1. A null element fails on unboxing.
                ratio = 1.0d;
            } else if (ratio > max) {
                // ensures that it does not exceed the maximum ratio
                ratio = max;
            } else if (ratio < min) {
                // ensures that it is not less than the minimum ratio
                ratio = min;
            }

            // sets the clamped value back in the list
            ratios.set(i, ratio);
        }
    }

    /**
     * Lays out a single cell in the container.
     *
     * @return a layout plan instance
     */
    private LayoutPlan layoutSingle() {
        // initializes layout plan instance
        LayoutPlan layout = new LayoutPlan();

        // retrieves cell aspect ratio
        double ratio = ratios.get(0);
        // The cell fills the full width: width 1080 and ratio 1.5 give height 720.
        layout.setRatio(ratio);

        // computes the height of the cell, while filling the entire width of the container
        int height = (int) (this.width / ratio);
        layout.setHeight(height);

        // initializes the cell
        GridCell cell = new GridCell();
        cell.setWidth(this.width);
        cell.setHeight(height);

        // initializes cell bounds
        Rect bounds = new Rect();
        bounds.set(0, 0, cell.getWidth(), cell.getHeight());
        cell.setBounds(bounds);

        // initializes the list of cells
        List<GridCell> cells = new LinkedList<>();
        cells.add(cell);
        layout.setCells(cells);

        // returns the layout plan
        return layout;
    }

    /**
     * Lays out 2 cells in the container.
     *
     * @return a layout plan instance
     */
    private LayoutPlan layoutPair() {
        return buildPairLayout();
    }

    /**
     * Builds a 2-cell layout plan according to the provided ratios.
     *
     * @return a layout plan instance
     */
    private LayoutPlan buildPairLayout() {
        // retrieves first cell ratio
        double ratioOne = ratios.get(0);
        // retrieves second cell ratio
        double ratioTwo = ratios.get(1);

        // computes the height which the first cell would have to cover in order to match a
        // 100px width
        double heightOne = 100 / ratioOne;
        // computes the width of the second cell when it has the same height as the first one
        double widthTwo = heightOne * ratioTwo;

        // computes full ratio for two cells
        double ratio = ((100 + widthTwo) * this.width / (this.width - horizontalSpacing)) / heightOne;

        // computes the height of both cells
        int height = (int) (this.width / ratio);

        // initializes layout plan instance
        LayoutPlan layout = new LayoutPlan();
        // Widths are in units where the first cell is 100 wide. The width / (width - spacing)
        // factor leaves room for the gap. Example: width 1000, spacing 10 and ratios 1 and 2 give
        // ratio 3.0303 and height 330. The cells are 330 and 660 wide, and the second spans 340 to
        // 1000.
        layout.setRatio(ratio);
        layout.setHeight(height);

        // initializes list of cells
        List<GridCell> cells = new LinkedList<>();
        layout.setCells(cells);

        // initializes first cell
        GridCell one = new GridCell();
        cells.add(one);
        one.setHeight(height);
        // Widths are truncated, so the row may end a pixel or so short of the container width.
        one.setWidth((int) (one.getHeight() * ratioOne));

        // initializes cell bounds
        Rect boundsOne = new Rect();
        boundsOne.set(0, 0, one.getWidth(), one.getHeight());
        one.setBounds(boundsOne);

        // initializes second cell
        GridCell two = new GridCell();
        cells.add(two);
        two.setHeight(height);
        two.setWidth((int) (two.getHeight() * ratioTwo));

        // initializes cell bounds
        Rect boundsTwo = new Rect();
        boundsTwo.set(one.getWidth() + horizontalSpacing, 0, one.getWidth() + horizontalSpacing + two.getWidth(), two.getHeight());
        two.setBounds(boundsTwo);

        // returns the layout plan
        return layout;
    }

    /**
     * Lays out 3 cells in the container.
     *
     * @return a layout plan instance
     */
    private LayoutPlan layoutTriple() {
        return chooseBestLayout();
    }

    /**
     * Builds multiple 3-cell layouts from which the best fit is picked.
     *
     * @return a layout plan instance
     */
    private LayoutPlan chooseBestLayout() {
        // initializes different flavors of three cell layouts
        LayoutPlan layout = layoutLeftTall();
        // Every flavor is built on each call, and each reads the first three ratios. The variables
        // named left and right hold the top-wide and right-tall plans.
        LayoutPlan left = layoutTopWide();
        LayoutPlan right = layoutRightTall();
        LayoutPlan bottom = layoutBottomWide();
        LayoutPlan columns = layoutColumns();
        LayoutPlan rows = layoutRows();

        // determines which layout instance fits the best the target ratio
        double bestRatio = pickCloser(layout.getRatio(), left.getRatio(), targetRatio);
        bestRatio = pickCloser(bestRatio, right.getRatio(), targetRatio);
        bestRatio = pickCloser(bestRatio, bottom.getRatio(), targetRatio);
        bestRatio = pickCloser(bestRatio, columns.getRatio(), targetRatio);
        bestRatio = pickCloser(bestRatio, rows.getRatio(), targetRatio);

        // returns layout which best approximates target ratio
        if (bestRatio == layout.getRatio()) {
            return layout;
        } else if (bestRatio == left.getRatio()) {
            return left;
        } else if (bestRatio == right.getRatio()) {
            return right;
        } else if (bestRatio == bottom.getRatio()) {
            return bottom;
        } else if (bestRatio == columns.getRatio()) {
            return columns;
        } else if (bestRatio == rows.getRatio()) {
            return rows;
        } else {
            // Only a NaN bestRatio, which equals nothing, gets here: with width and spacings 0
            // every plan's ratio is NaN, and this plan then has height 0 and zero-size cells.
            return layout;
        }
    }

    /**
     * Lays out the cells so that the first one spans the full height on the left and the other
     * 2 are stacked on the right side.
     *
     * @return a layout plan instance
     */
    private LayoutPlan layoutLeftTall() {
        // retrieves first cell aspect ratio
        double ratioOne = ratios.get(0);

        // retrieves second cell aspect ratio
        double ratioTwo = ratios.get(1);

        // retrieves third cell aspect ratio
        double ratioThree = ratios.get(2);

        // gets scaling coefficients: second and third cells are 100 units wide, the first cell's
        // width is its ratio times the full height
        double coefOne = ratioOne;
        // The right column is measured in units: two cells 100 wide, coefTwo and coefThree high.
        // The left cell spans that height plus the vertical gap, which adds coefOne *
        // verticalSpacing pixels to its width. That term and the horizontal gap are removed before
        // dividing. Example: width 1000, spacing 0 and ratios 1, 1, 1 give unit 3.333, a 666 x 666
        // left cell, 333 x 333 right cells and ratio 1.5.
        double coefTwo = 100 / ratioTwo;
        double coefThree = 100 / ratioThree;

        // computes the size in pixels of one unit
        double unitHeight = (this.width - horizontalSpacing - coefOne * verticalSpacing) / (coefOne * coefTwo + coefOne * coefThree + 100);

        // scaled vertical spacing
        double scaledVertical = verticalSpacing / unitHeight;

        // scaled horizontal spacing
        double scaledHorizontal = horizontalSpacing / unitHeight;

        // computes the height of the container
        double completeHeight = coefTwo + coefThree + scaledVertical;

        // computes the width of the first cell
        double widthOne = completeHeight * coefOne;

        // initializes layout plan instance
        LayoutPlan layout = new LayoutPlan();

        // computes full ratio for three cells
        double ratio = (widthOne + 100 + scaledHorizontal) / completeHeight;
        layout.setRatio(ratio);

        // computes the height of the container
        int height = (int) (this.width / ratio);
        layout.setHeight(height);

        // initializes list of cells
        List<GridCell> cells = new LinkedList<>();

        // initializes the first cell
        GridCell one = createCell(unitHeight, widthOne, completeHeight);

        // initializes the second cell
        GridCell two = createCell(unitHeight, 100, coefTwo);

        // initializes the third cell
        GridCell three = createCell(unitHeight, 100, coefThree);

        // adds the cells to the list of cells
        cells.add(one);
        cells.add(two);
        cells.add(three);

        // links the list of cells to the layout plan instance
        layout.setCells(cells);

        // initializes cell bounds
        Rect bounds = new Rect();
        bounds.set(0, 0, one.getWidth(), one.getHeight());
        one.setBounds(bounds);

        bounds = new Rect();
        // Right edges are pinned to the container width and the third cell's bottom to the plan
        // height. Truncation leftovers therefore go into these cells instead of leaving a seam.
        bounds.set(one.getWidth() + horizontalSpacing, 0, this.width, two.getHeight());
        two.setBounds(bounds);

        bounds = new Rect();
        bounds.set(one.getWidth() + horizontalSpacing, two.getHeight() + verticalSpacing, this.width, height);
        three.setBounds(bounds);

        // returns the layout plan instance
        return layout;
    }

    /**
     * Lays out the cells so that the first one spans the full width on the top and the other
     * 2 are side by side at the bottom.
     *
     * @return a layout plan instance
     */
    private LayoutPlan layoutTopWide() {
        // retrieves first cell aspect ratio
        double ratioOne = ratios.get(0);

        // retrieves second cell aspect ratio
        double ratioTwo = ratios.get(1);

        // retrieves third cell aspect ratio
        double ratioThree = ratios.get(2);

        // gets scaling coefficients: the second cell is 100 units wide, the third cell has the
        // second cell's height
        double coefOne = 100;
        // The bottom row is measured in units: the second cell is 100 wide and coefTwo high, and
        // the third has the same height. The unit is sized so that this row plus one horizontal
        // gap spans the width, and the top cell spans that whole width. Example: width 1000,
        // spacing 0 and ratios 2, 1, 1 give a 1000 x 500 top cell, two 500 x 500 cells and ratio
        // 1.
        double coefTwo = 100 / ratioTwo;
        double coefThree = coefTwo * ratioThree;

        // computes the size in pixels of one unit
        double unitHeight = (this.width - horizontalSpacing) / (coefOne + coefThree);

        // scaled vertical spacing
        double scaledVertical = verticalSpacing / unitHeight;

        // scaled horizontal spacing
        double scaledHorizontal = horizontalSpacing / unitHeight;

        // computes the width of the layout
        double completeWidth = coefOne + coefThree + scaledHorizontal;

        // computes the height of the first cell
        double heightOne = completeWidth / ratioOne;

        // initializes layout plan instance
        LayoutPlan layout = new LayoutPlan();

        // computes full ratio for three cells
        double ratio = completeWidth / (heightOne + coefTwo + scaledVertical);
        layout.setRatio(ratio);

        // computes the height of the container
        int height = (int) (this.width / ratio);
        layout.setHeight(height);

        // initializes list of cells
        List<GridCell> cells = new LinkedList<>();

        // initializes the first cell
        GridCell one = createCell(unitHeight, completeWidth, heightOne);

        // initializes the second cell
        GridCell two = createCell(unitHeight, 100, coefTwo);

        // initializes the third cell
        GridCell three = createCell(unitHeight, coefThree, coefTwo);

        // adds the cells to the list of cells
        cells.add(one);
        cells.add(two);
        cells.add(three);

        // links the list of cells to the layout plan instance
        layout.setCells(cells);

        // initializes cell bounds
        Rect bounds = new Rect();
        bounds.set(0, 0, one.getWidth(), one.getHeight());
        one.setBounds(bounds);

        bounds = new Rect();
        bounds.set(0, one.getHeight() + verticalSpacing, two.getWidth(), one.getHeight() + verticalSpacing + two.getHeight());
        two.setBounds(bounds);

        bounds = new Rect();
        // Ends at the first cell's right edge so both rows share a right border.
        bounds.set(two.getWidth() + horizontalSpacing, one.getHeight() + verticalSpacing, one.getWidth(), one.getHeight() + verticalSpacing + three.getHeight());
        three.setBounds(bounds);

        // returns the layout plan instance
        return layout;
    }

    /**
     * Lays out the cells so that the second one spans the full height on the right and the
     * first and third are stacked on the left side.
     *
     * @return a layout plan instance
     */
    private LayoutPlan layoutRightTall() {
        // retrieves first cell aspect ratio
        double ratioOne = ratios.get(0);

        // retrieves second cell aspect ratio
        double ratioTwo = ratios.get(1);

        // retrieves third cell aspect ratio
        double ratioThree = ratios.get(2);

        // gets scaling coefficients: first and third cells are 100 units wide, the second cell's
        // width is its ratio times the full height
        double coefOne = 100 / ratioOne;
        // Mirror of the left-tall flavor: the second cell spans the height on the right, and the
        // first and third are stacked on the left.
        double coefTwo = ratioTwo;
        double coefThree = 100 / ratioThree;

        // computes the size in pixels of one unit
        double unitHeight = (this.width - horizontalSpacing - coefTwo * verticalSpacing) / (coefOne * coefTwo + coefThree * coefTwo + 100);

        // scaled vertical spacing
        double scaledVertical = verticalSpacing / unitHeight;

        // scaled horizontal spacing
        double scaledHorizontal = horizontalSpacing / unitHeight;

        // computes the height of the container
        double completeHeight = coefOne + coefThree + scaledVertical;

        // computes the width of the second cell
        double widthTwo = completeHeight * coefTwo;

        // computes full ratio for three cells
        double ratio = (widthTwo + 100 + scaledHorizontal) / completeHeight;

        // computes the height of the container
        int height = (int) (this.width / ratio);

        // initializes the layout plan instance
        LayoutPlan layout = new LayoutPlan();

        // sets the ratio of the layout
        layout.setRatio(ratio);

        // sets the height of the layout
        layout.setHeight(height);

        // initializes the list of cells
        List<GridCell> cells = new LinkedList<>();

        // initializes the first cell
        GridCell one = createCell(unitHeight, 100, coefOne);

        // initializes the second cell
        GridCell two = createCell(unitHeight, widthTwo, completeHeight);

        // initializes the third cell
        GridCell three = createCell(unitHeight, 100, coefThree);

        // adds the cells to the list of cells
        cells.add(one);
        cells.add(two);
        cells.add(three);

        // links the list of cells to the layout plan instance
        layout.setCells(cells);

        // initializes cell bounds
        Rect bounds = new Rect();
        bounds.set(0, 0, one.getWidth(), one.getHeight());
        one.setBounds(bounds);

        bounds = new Rect();
        // Spans the full plan height and ends at the container width, absorbing truncation
        // leftovers.
        bounds.set(one.getWidth() + horizontalSpacing, 0, this.width, height);
        two.setBounds(bounds);

        bounds = new Rect();
        // The bottom is pinned to the plan height, so the left column ends level with the second
        // cell.
        bounds.set(0, one.getHeight() + verticalSpacing, three.getWidth(), height);
        three.setBounds(bounds);

        // returns the layout plan instance
        return layout;
    }

    /**
     * Lays out the cells so that the first 2 are side by side at the top and the third spans
     * the full width at the bottom.
     *
     * @return a layout plan instance
     */
    private LayoutPlan layoutBottomWide() {
        // retrieves first cell aspect ratio
        double ratioOne = ratios.get(0);

        // retrieves second cell aspect ratio
        double ratioTwo = ratios.get(1);

        // retrieves third cell aspect ratio
        double ratioThree = ratios.get(2);

        // gets scaling coefficients: the first cell is 100 units wide, the second cell has the
        // first cell's height
        double coefOne = 100 / ratioOne;
        // The second cell takes the first cell's height, so its width in units is its ratio times
        // that height.
        double coefTwo = ratioTwo * coefOne;
        double coefThree = 100;

        // computes the size in pixels of one unit
        double unitHeight = (this.width - horizontalSpacing) / (coefTwo + coefThree);

        // scaled vertical spacing
        double scaledVertical = verticalSpacing / unitHeight;

        // scaled horizontal spacing
        double scaledHorizontal = horizontalSpacing / unitHeight;

        // computes the width of the layout
        double completeWidth = coefTwo + coefThree + scaledHorizontal;

        // computes the height of the third cell
        double heightThree = completeWidth / ratioThree;

        // initializes layout plan instance
        LayoutPlan layout = new LayoutPlan();

        // computes full ratio for three cells
        double ratio = completeWidth / (coefOne + heightThree + scaledVertical);
        layout.setRatio(ratio);

        // computes the height of the container
        int height = (int) (this.width / ratio);
        layout.setHeight(height);

        // initializes list of cells
        List<GridCell> cells = new LinkedList<>();

        // initializes the first cell
        GridCell one = createCell(unitHeight, coefThree, coefOne);

        // initializes the second cell
        GridCell two = createCell(unitHeight, coefTwo, coefOne);

        // initializes the third cell
        GridCell three = createCell(unitHeight, completeWidth, heightThree);

        // adds the cells to the list of cells
        cells.add(one);
        cells.add(two);
        cells.add(three);

        // links the list of cells to the layout plan instance
        layout.setCells(cells);

        // initializes cell bounds
        Rect bounds = new Rect();
        bounds.set(0, 0, one.getWidth(), one.getHeight());
        one.setBounds(bounds);

        bounds = new Rect();
        // Ends where the third cell ends, so the top row and the bottom cell share a right border.
        bounds.set(one.getWidth() + horizontalSpacing, 0, three.getWidth(), two.getHeight());
        two.setBounds(bounds);

        bounds = new Rect();
        bounds.set(0, one.getHeight() + verticalSpacing, three.getWidth(), one.getHeight() + verticalSpacing + three.getHeight());
        three.setBounds(bounds);

        // returns the layout plan instance
        return layout;
    }

    /**
     * Lays out the cells side by side in a single row.
     *
     * @return a layout plan instance
     */
    private LayoutPlan layoutColumns() {
        // retrieves first cell aspect ratio
        double ratioOne = ratios.get(0);

        // retrieves second cell aspect ratio
        double ratioTwo = ratios.get(1);

        // retrieves third cell aspect ratio
        double ratioThree = ratios.get(2);

        // computes the height shared by all cells
        int firstColumnHeight = (int) ((this.width - 2 * horizontalSpacing) / (ratioOne + ratioTwo + ratioThree));

        // computes the width of the first cell
        int firstColumnWidth = (int) (ratioOne * firstColumnHeight);

        // computes the width of the second cell
        int secondColumnWidth = (int) (ratioTwo * firstColumnHeight);

        // computes the width of the third cell
        int thirdColumnWidth = (int) (ratioThree * firstColumnHeight);

        // initializes the first cell
        GridCell firstColumn = new GridCell();
        firstColumn.setWidth(firstColumnWidth);
        firstColumn.setHeight(firstColumnHeight);

        Rect bounds = new Rect();
        bounds.set(0, 0, firstColumnWidth, firstColumnHeight);
        firstColumn.setBounds(bounds);

        // initializes the second cell
        GridCell secondColumn = new GridCell();
        secondColumn.setWidth(secondColumnWidth);
        secondColumn.setHeight(firstColumnHeight);

        bounds = new Rect();
        bounds.set(firstColumnWidth + horizontalSpacing, 0, firstColumnWidth + horizontalSpacing + secondColumnWidth, firstColumnHeight);
        secondColumn.setBounds(bounds);

        // initializes the third cell
        GridCell thirdColumn = new GridCell();
        thirdColumn.setWidth(thirdColumnWidth);
        thirdColumn.setHeight(firstColumnHeight);

        bounds = new Rect();
        // The third column ends at the container width, taking any truncation leftover.
        bounds.set(firstColumnWidth + horizontalSpacing + secondColumnWidth + horizontalSpacing, 0, this.width, firstColumnHeight);
        thirdColumn.setBounds(bounds);

        // initializes the list of cells
        List<GridCell> cells = new LinkedList<>();
        cells.add(firstColumn);
        cells.add(secondColumn);
        cells.add(thirdColumn);

        // computes the layout ratio
        double ratio = this.width * 1.0f / firstColumnHeight * 1.0f;

        // initializes the layout plan instance
        LayoutPlan layout = new LayoutPlan();
        // All three cells share one height. Example: width 1000, spacing 0 and ratios 1, 1, 2 give
        // height 250, widths 250, 250 and 500, and ratio 4. If the width is so small that this
        // height truncates to 0, the ratio becomes infinite and pickCloser ranks this plan
        // farthest from the target.
        layout.setHeight(firstColumnHeight);
        layout.setRatio(ratio);
        layout.setCells(cells);

        // returns the layout plan instance
        return layout;
    }

    /**
     * Lays out the cells stacked in a single column.
     *
     * @return a layout plan instance
     */
    private LayoutPlan layoutRows() {
        // retrieves first cell aspect ratio
        double ratioOne = ratios.get(0);

        // retrieves second cell aspect ratio
        double ratioTwo = ratios.get(1);

        // retrieves third cell aspect ratio
        double ratioThree = ratios.get(2);

        // computes the height of the first cell
        int firstRowHeight = (int) (this.width / ratioOne);

        // computes the height of the second cell
        int secondRowHeight = (int) (this.width / ratioTwo);

        // computes the height of the third cell
        int thirdRowHeight = (int) (this.width / ratioThree);

        // initializes the first cell
        GridCell firstRow = new GridCell();
        // Each row fills the width and takes height width / ratio, so width 1000 and ratio 2 give
        // 500. The plan height adds two vertical gaps.
        firstRow.setWidth(this.width);
        firstRow.setHeight(firstRowHeight);

        Rect bounds = new Rect();
        bounds.set(0, 0, this.width, firstRowHeight);
        firstRow.setBounds(bounds);

        // initializes the second cell
        GridCell secondRow = new GridCell();
        secondRow.setWidth(this.width);
        secondRow.setHeight(secondRowHeight);

        bounds = new Rect();
        bounds.set(0, firstRowHeight + verticalSpacing, this.width, firstRowHeight + verticalSpacing + secondRowHeight);
        secondRow.setBounds(bounds);

        // initializes the third cell
        GridCell thirdRow = new GridCell();
        thirdRow.setWidth(this.width);
        thirdRow.setHeight(thirdRowHeight);

        bounds = new Rect();
        // This bottom edge equals completeHeight below.
        bounds.set(0, firstRowHeight + verticalSpacing + secondRowHeight + verticalSpacing, this.width, firstRowHeight + verticalSpacing + secondRowHeight + thirdRowHeight + verticalSpacing);
        thirdRow.setBounds(bounds);

        // initializes the list of cells
        List<GridCell> cells = new LinkedList<>();
        cells.add(firstRow);
        cells.add(secondRow);
        cells.add(thirdRow);

        // complete height of layout
        int completeHeight = firstRowHeight + secondRowHeight + thirdRowHeight + 2 * verticalSpacing;

        // computes the layout ratio
        double ratio = this.width * 1.0f / completeHeight * 1.0f;

        // initializes the layout plan instance
        LayoutPlan layout = new LayoutPlan();
        layout.setHeight(completeHeight);
        layout.setRatio(ratio);
        layout.setCells(cells);

        // returns the layout plan instance
        return layout;
    }

    /**
     * Creates a cell having a width and a height.
     *
     * @param coef          coefficient used to scale a unit height/width
     * @param widthMultiple number of unit widths
     * @param heightMultiple number of unit heights
     * @return a grid cell instance
     */
    private GridCell createCell(double coef, double widthMultiple, double heightMultiple) {
        // coef is the pixel size of one unit. The cast truncates, so each size can fall up to one
        // pixel below the exact value.
        GridCell cell = new GridCell();
        cell.setWidth((int) (coef * widthMultiple));
        cell.setHeight((int) (coef * heightMultiple));
        return cell;
    }

    /**
     * Compares two ratios and returns the ratio that is the closest to the target ratio.
     *
     * @param mutant    current best ratio
     * @param candidate new candidate
     * @param ratio     target ratio
     * @return the closest ratio
     */
    private double pickCloser(double mutant, double candidate, double ratio) {
        // On equal distance the candidate wins, because isAbsLess is strict.
        double mutantDiff = mutant - ratio;
        double candidateDiff = candidate - ratio;

        if (isAbsLess(mutantDiff, candidateDiff)) {
            return mutant;
        }

        return candidate;
    }

    private boolean isAbsLess(double a, double b) {
        a = Math.abs(a);
        b = Math.abs(b);

        // A zero width gives NaN ratios through 0 / 0, and a tiny one an infinite ratio.
        // Double.compare ranks both above every finite distance.
        return Double.compare(a, b) < 0;
    }

    /**
     * Spacings stay set across calculate calls and apply from the next call on.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

}
