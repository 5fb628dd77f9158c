package cn.garmevio.photo.data.model.discover;

/**
 * The 440 size of a wall photo and its aspect ratio.
 */
public class PhotoSize {
    public int width440;
    public int height440;
    public float ratio;
}
