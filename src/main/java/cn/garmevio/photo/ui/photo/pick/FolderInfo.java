/*
 * Plain data holder for one image folder, with a getter and setter per field and no logic. Every
 * field keeps its Java default, null or 0, until it is set.
 */
package cn.garmevio.photo.ui.photo.pick;

/**
 * One image folder (media store bucket) of the device: its name, directory, image count, newest
 * modification time and the newest image as cover.
 */
public class FolderInfo {

    private String name;
    private String path;
    private int count;
    private long date;
    private int imageId;
    /**
     * Cover and thumbnail paths are set independently, so either may stay null while the other is
     * filled.
     */
    private String coverPath;
    private String thumbnailPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
