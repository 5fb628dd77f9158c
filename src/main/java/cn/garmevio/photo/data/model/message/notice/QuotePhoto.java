/*
 * Wraps the single size145 image object of a quoted photo, read from the size145 JSON key. When
 * that key is missing, getSize145 returns null, so callers must check it before use.
 */
package cn.garmevio.photo.data.model.message.notice;

import cn.garmevio.photo.data.model.blog.Size145;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuotePhoto {

    @Expose
    @SerializedName(value = "size145")
    private Size145 size145;

    public void setSize145(Size145 size145) {
        this.size145 = size145;
    }

    public Size145 getSize145() {
        return size145;
    }

    @Override
    public String toString() {
        return 
                "QuotePhoto{" + 
                "size145 = '" + size145 + '\'' +
                        "}";
    }
}
