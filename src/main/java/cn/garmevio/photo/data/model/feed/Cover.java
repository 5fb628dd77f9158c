/*
 * Groups the two cover image sizes for a feed entry and gives them value equality, which AdData's
 * equals and hashCode rely on.
 */
package cn.garmevio.photo.data.model.feed;

import cn.garmevio.photo.data.model.blog.Size440;
import cn.garmevio.photo.data.model.blog.Size750;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cover {
    @Expose
    @SerializedName(value = "size440")
    private Size440 size440;
    @Expose
    @SerializedName(value = "size750")
    private Size750 size750;

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj instanceof Cover){
            Cover cover = (Cover) obj;
            // Null-safe comparison: two null sizes count as equal, and non-null sizes are compared
            // with Size440 and Size750 equals.
            if(this.size440 != null ? !this.size440.equals(cover.size440) : cover.size440 != null) return false;
            return this.size750 != null ? this.size750.equals(cover.size750) : cover.size750 == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With both sizes null the hash is 0, the same value AdData's hashCode uses for a null
        // cover.
        int result = size440 != null ? size440.hashCode() : 0;
        result = 31 * result + (size750 != null ? size750.hashCode() : 0);
        return result;
    }

    public void setSize440(Size440 size440) {
        this.size440 = size440;
    }

    /**
     * Returns null when the JSON had no size440 key; unlike ItemUrlArr, nothing is created here.
     */
    public Size440 getSize440() {
        return size440;
    }

    public void setSize750(Size750 size750) {
        this.size750 = size750;
    }

    public Size750 getSize750() {
        return size750;
    }

    @Override
    public String toString() {
        return
                "Cover{" +
                        "size440 = '" + size440 + '\'' +
                        ",size750 = '" + size750 + '\'' +
                        "}";
    }
}
