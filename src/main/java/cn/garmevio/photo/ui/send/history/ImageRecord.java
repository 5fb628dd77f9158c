/*
 * Holds one image attached to a post: its local file path, a cover flag, a title, a sending state,
 * and the server id and URL. The blog field ties the image to a BlogRecord through parentId, which
 * UploadDao matches against the post's cid. checked, imageId, sortOrder and remoteKey carry the i
 * annotation instead of b_2. Images sort by descending sortOrder, and equals and hashCode depend
 * only on localPath.
 */
package cn.garmevio.photo.ui.send.history;

import com.c.a.a.a.h;
import com.c.a.a.a.i;

import java.io.Serializable;

@h(a = "image_table")
public class ImageRecord extends BaseRecord implements Serializable, Comparable {

    /**
     * parentId is the string UploadDao filters on to find a post's images, with the post's cid as
     * the value.
     */
    @com.c.a.a.a.d(a = "parentId", b = "cid")
    public BlogRecord blog;

    @com.c.a.a.a.b_2(a = "image_local_path")
    private String localPath;

    @i
    private boolean checked;

    @i
    private long imageId;

    @com.c.a.a.a.b_2(a = "image_is_cover")
    private boolean isCover;

    @i
    private int sortOrder;

    /**
     * 标题描述
     */
    @com.c.a.a.a.b_2(a = "image_title")
    private String title;

    /**
     * 发送状态
     */
    @com.c.a.a.a.b_2(a = "image_state")
    private int state = 0;

    /**
     * 服务器上图片id
     */
    @com.c.a.a.a.b_2(a = "image_item_id")
    private int itemId;

    /**
     * 服务器上图片URL
     */
    @com.c.a.a.a.b_2(a = "image_item_url")
    private String itemUrl;

    @i
    private String remoteKey;

    /**
     * An argument that is not an ImageRecord makes the cast throw; the ordering itself comes from
     * compareSortOrder.
     */
    @Override
    public int compareTo(Object o) {
        return compareSortOrder((ImageRecord) o);
    }

    public void setBlog(BlogRecord blog) {
        this.blog = blog;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public boolean isCover() {
        return isCover;
    }

    public void setCover(boolean isCover) {
        this.isCover = isCover;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * state starts at 0. UploadDao's pending-image conditions ask for image_state 0 together with
     * a null image_item_url, so a new image meets them until either value changes.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    /**
     * Sorts by descending sortOrder: sortOrder 5 against 2 returns -1, so 5 comes first; ties
     * return 0.
     */
    public int compareSortOrder(ImageRecord image) {
        return sortOrder > image.sortOrder ? -1 : sortOrder < image.sortOrder ? 1 : 0;
    }

    public String getRemoteKey() {
        return remoteKey;
    }

    public void setRemoteKey(String remoteKey) {
        this.remoteKey = remoteKey;
    }

    /**
     * The hash and equality depend only on localPath, so two records for the same file are equal
     * even when they belong to different posts.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((localPath == null) ? 0 : localPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImageRecord other = (ImageRecord) obj;
        // Two null paths are equal; a null path never equals a set one.
        if (localPath == null) {
            if (other.localPath != null)
                return false;
        } else if (!localPath.equals(other.localPath))
            return false;
        return true;
    }
}
