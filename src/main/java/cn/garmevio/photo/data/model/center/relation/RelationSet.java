/*
 * Holds a follow-change reply as a result code and a RelationInfo object, both read from JSON by
 * Gson under the annotated keys.
 */
package cn.garmevio.photo.data.model.center.relation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Reply of a follow/unfollow: {"code": 0, "info": {"relation": n}}.
 */
public class RelationSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A missing code key leaves 0 here, unlike SimpleSet, whose code starts at -1.
     */
    @Expose
    @SerializedName(value = "code")
    private int code;
    @Expose
    @SerializedName(value = "info")
    private RelationInfo info;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public RelationInfo getInfo() {
        return info;
    }

    public void setInfo(RelationInfo info) {
        this.info = info;
    }
}
