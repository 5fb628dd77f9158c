/*
 * Pairs a notice's type string with a NoticeDetails payload, both read by Gson from the type and
 * data keys.
 */
package cn.garmevio.photo.data.model.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One row of the notice list: {"type": ..., "data": {...}}.
 */
public class NoticeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Kept as free text; this class does not check it against the payload in data.
     */
    @Expose
    @SerializedName(value = "type")
    private String type;
    @Expose
    @SerializedName(value = "data")
    private NoticeDetails data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public NoticeDetails getData() {
        return data;
    }

    public void setData(NoticeDetails data) {
        this.data = data;
    }
}
