package cn.garmevio.photo.data.model.discover;

/**
 * One row of the two-way photo wall: its first item, where it starts, how many items it holds,
 * their aspect ratio sum, its height and a flag for a filled row.
 */
public class LaneInfo {
    public int position;
    public int start;
    public int length;
    public float ratio;
    public int height;
    public boolean flag;
}
