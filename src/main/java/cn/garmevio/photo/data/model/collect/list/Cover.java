package cn.garmevio.photo.data.model.collect.list;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.io.Serializable;

/**
 * Serializable because the Serializable ListItem holds one. Any size field may be null when it was
 * never set.
 */
public class Cover implements Serializable {

    /**
     * Kept fixed so copies serialized earlier still read back after fields are added; changing it
     * makes those copies unreadable.
     */
    private static final long serialVersionUID = -3477205789936986053L;
    @c_2(a = "size440")
    @a_2
    private Size440 size440;
    @c_2(a = "size230")
    @a_2
    private Size230 size230;
    @c_2(a = "size145")
    @a_2
    private Size145 size145;
    @c_2(a = "size750")
    @a_2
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
