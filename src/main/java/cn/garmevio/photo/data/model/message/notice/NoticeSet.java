/*
 * Holds one page of notices with a hasMore flag, decoded from JSON by Gson. It implements
 * Serializable with a fixed serialVersionUID of 1. Serializing an instance also needs every
 * NoticeBean in list to be Serializable, or ObjectOutputStream throws NotSerializableException.
 */
package cn.garmevio.photo.data.model.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeSet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName(value = "hasMore")
    private boolean hasMore;

    @Expose
    @SerializedName(value = "list")
    private ArrayList<NoticeBean> list;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public ArrayList<NoticeBean> getList() {
        return list;
    }

    public void setList(ArrayList<NoticeBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "NoticBeanSet [ hasMore=" + hasMore + ", list=" + list + "]";
    }

}
