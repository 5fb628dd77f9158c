/*
 * Holds image metadata with the same shape as Size750, but as a separate type, mapped by Gson from
 * the JSON key named on each field and Serializable for Java object streams. isCollected stays an
 * int so the JSON keeps its numeric form, while the public accessors convert it to and from a
 * boolean. Width and height default to 0 when a key is absent.
 */
package cn.garmevio.photo.data.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SizeOrigin implements Serializable{
    @Expose
    @SerializedName(value = "itemId")
    private int itemId;
    @Expose
    @SerializedName(value = "width")
    private int width;
    @Expose
    @SerializedName(value = "url")
    private String url;
    /**
     * Raw JSON value; the accessors treat 1 as collected and any other value as not collected.
     */
    @Expose
    @SerializedName(value = "isCollected")
    private int isCollected;
    @Expose
    @SerializedName(value = "height")
    private int height;
    @Expose
    @SerializedName(value = "desc")
    private String desc;
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Normalizes to 1 or 0 and replaces any other value read earlier from JSON.
     */
    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected ? 1 : 0;
    }

    /**
     * Exact match on 1; for example, a stored 0 or 5 both give false.
     */
    public boolean getIsCollected() {
        return 1 == isCollected;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        // Shows the raw int for isCollected, so a true getter appears here as "1".
        return
                "SizeOrigin{" +
                        "itemId = '" + itemId + '\'' +
                        ",width = '" + width + '\'' +
                        ",url = '" + url + '\'' +
                        ",isCollected = '" + isCollected + '\'' +
                        ",height = '" + height + '\'' +
                        ",desc = '" + desc + '\'' +
                        "}";
    }
    /**
     * Explicit so that a recompiled class still reads streams written with this value.
     */
    private static final long serialVersionUID = -4940156436393886148L;
}
