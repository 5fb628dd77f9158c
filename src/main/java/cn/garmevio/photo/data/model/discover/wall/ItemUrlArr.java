/*
 * Holds five sized thumbnail entries for one photo-wall item. Gson fills them from JSON through
 * the keys in @SerializedName, and the class is also Serializable. Every getter creates and stores
 * an empty size object when its field is null, so getters never return null but do change the
 * object's state. Because toString reads the fields directly, it prints null only for sizes that
 * were neither set nor fetched through a getter.
 */
package cn.garmevio.photo.data.model.discover.wall;

import cn.garmevio.photo.data.model.blog.Size145;
import cn.garmevio.photo.data.model.blog.Size165;
import cn.garmevio.photo.data.model.blog.Size230;
import cn.garmevio.photo.data.model.blog.Size440;
import cn.garmevio.photo.data.model.blog.Size750;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 照片广场项 缩略图
 */

public class ItemUrlArr implements Serializable{
    /**
     * Changing this value makes instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 688709320311863188L;

    @Expose
    @SerializedName(value = "size165")
    private Size165 size165;
    @Expose
    @SerializedName(value = "size440")
    private Size440 size440;
    @Expose
    @SerializedName(value = "size230")
    private Size230 size230;
    @Expose
    @SerializedName(value = "size145")
    private Size145 size145;
    @Expose
    @SerializedName(value = "size750")
    private Size750 size750;

    public void setSize165(Size165 size165) {
        this.size165 = size165;
    }

    /**
     * A null field, including one set to null through the setter, is replaced here by an empty
     * Size165 that stays on the object; the other four getters follow the same rule.
     */
    public Size165 getSize165() {
        if (null == size165) {
            size165 = new Size165();
        }
        return size165;
    }

    public void setSize440(Size440 size440) {
        this.size440 = size440;
    }

    public Size440 getSize440() {
        if (null == size440) {
            size440 = new Size440();
        }
        return size440;
    }

    public void setSize230(Size230 size230) {
        this.size230 = size230;
    }

    public Size230 getSize230() {
        if (null == size230) {
            size230 = new Size230();
        }
        return size230;
    }

    public void setSize145(Size145 size145) {
        this.size145 = size145;
    }

    public Size145 getSize145() {
        if (null == size145) {
            size145 = new Size145();
        }
        return size145;
    }

    public void setSize750(Size750 size750) {
        this.size750 = size750;
    }

    public Size750 getSize750() {
        if (null == size750) {
            size750 = new Size750();
        }
        return size750;
    }

    @Override
    public String toString() {
        return
                "ItemUrlArr{" +
                        "size165 = '" + size165 + '\'' +
                        ",size440 = '" + size440 + '\'' +
                        ",size230 = '" + size230 + '\'' +
                        ",size145 = '" + size145 + '\'' +
                        ",size750 = '" + size750 + '\'' +
                        "}";
    }
}
