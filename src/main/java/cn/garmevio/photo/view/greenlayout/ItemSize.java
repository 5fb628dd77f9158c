package cn.garmevio.photo.view.greenlayout;

/**
 * Width and height of one item in a row, in pixels.
 */
public class ItemSize
{
    private final int width;
    private final int height;

    public ItemSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
