package cn.garmevio.photo.view.irregular;

import android.graphics.Rect;

/**
 * Represents a single cell within a {@link LayoutPlan}.
 */
public class GridCell {

    /**
     * Cell width
     */
    private int width;

    /**
     * Cell height
     */
    private int height;

    /**
     * Cell location
     */
    private Rect bounds;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Pixel rectangle relative to the container's top-left corner. IrregularLayout sizes and
     * places child views from these bounds, not from width and height.
     */
    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
