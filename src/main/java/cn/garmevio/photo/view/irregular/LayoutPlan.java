package cn.garmevio.photo.view.irregular;

import java.util.List;

/**
 * Represents the layout of a group of cells.
 */
public class LayoutPlan {

    /**
     * List of {@link GridCell}.
     */
    private List<GridCell> cells;

    /**
     * Total height occupied by cells.
     */
    private int totalHeight;

    /**
     * Aspect ratio of layout.
     */
    private double ratio;

    /**
     * Cells are kept in the same order as the input ratios, whatever their on-screen position, so
     * child i always gets ratio i's cell.
     */
    public List<GridCell> getCells() {
        return cells;
    }

    public void setCells(List<GridCell> cells) {
        this.cells = cells;
    }

    public int getHeight() {
        return totalHeight;
    }

    public void setHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }

    /**
     * Width divided by height of the whole plan. For three cells, the calculator keeps the plan
     * whose ratio lies nearest the target.
     */
    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

}
