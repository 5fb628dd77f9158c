/*
 * Groups the cover image variants used by competition detail items, with one field for each size
 * key, each read by Gson into a size class from the blog model package. It adds a 165 size to the
 * four variants of the collect list Cover, and unlike that class it does not implement
 * Serializable. A variant absent from the JSON stays null, so callers must check the size they
 * choose.
 */
package cn.garmevio.photo.data.model.competition.detail;

import cn.garmevio.photo.data.model.blog.Size145;
import cn.garmevio.photo.data.model.blog.Size165;
import cn.garmevio.photo.data.model.blog.Size230;
import cn.garmevio.photo.data.model.blog.Size440;
import cn.garmevio.photo.data.model.blog.Size750;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cover {

    @SerializedName(value = "size165")
    @Expose
    private Size165 size165;
    @SerializedName(value = "size440")
    @Expose
    private Size440 size440;
    @SerializedName(value = "size230")
    @Expose
    private Size230 size230;
    @SerializedName(value = "size145")
    @Expose
    private Size145 size145;
    @SerializedName(value = "size750")
    @Expose
    private Size750 size750;

    public void setSize165(Size165 size165) {
        this.size165 = size165;
    }

    public Size165 getSize165() {
        return size165;
    }

    public void setSize440(Size440 size440) {
        this.size440 = size440;
    }

    public Size440 getSize440() {
        return size440;
    }

    public void setSize230(Size230 size230) {
        this.size230 = size230;
    }

    public Size230 getSize230() {
        return size230;
    }

    public void setSize145(Size145 size145) {
        this.size145 = size145;
    }

    public Size145 getSize145() {
        return size145;
    }

    public void setSize750(Size750 size750) {
        this.size750 = size750;
    }

    public Size750 getSize750() {
        return size750;
    }

    @Override
    public String toString() {
        // Delegates to the toString of each size object; absent variants print as null.
        return "Cover{size165 = '" + size165 + "',size440 = '" + size440 + "',size230 = '" + size230 + "',size145 = '" + size145 + "',size750 = '" + size750 + "'}";
    }
}
