/*
 * Groups the cover image variants of a collected entry, with one field for each size key in the
 * JSON, each read by Gson into a size class from the blog model package. It implements
 * Serializable, as the ListItem that holds it does. Any variant missing from the JSON stays null,
 * so callers must null-check the size they pick.
 */
package cn.garmevio.photo.data.model.collect.list;

import cn.garmevio.photo.data.model.blog.Size145;
import cn.garmevio.photo.data.model.blog.Size230;
import cn.garmevio.photo.data.model.blog.Size440;
import cn.garmevio.photo.data.model.blog.Size750;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cover implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes Cover objects serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = -3477205789936986053L;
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
        return "Cover{size440 = '" + size440 + "',size230 = '" + size230 + "',size145 = '" + size145 + "',size750 = '" + size750 + "'}";
    }
}
