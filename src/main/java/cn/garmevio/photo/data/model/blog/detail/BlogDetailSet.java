/*
 * Pairs a single entry, parsed from "act_info" as a ListItem, with the list of comments parsed
 * from "cmt_info". The comment getter never returns null.
 */
package cn.garmevio.photo.data.model.blog.detail;

import cn.garmevio.photo.data.model.blog.ListItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BlogDetailSet {
    @Expose
    @SerializedName(value = "act_info")
    private ListItem actInfo;
    @Expose
    @SerializedName(value = "cmt_info")
    private List<CmtInfoItem> cmtInfo;

    public void setActInfo(ListItem actInfo){
        this.actInfo = actInfo;
    }

    public ListItem getActInfo(){
        return actInfo;
    }

    public void setCmtInfo(List<CmtInfoItem> cmtInfo){
        this.cmtInfo = cmtInfo;
    }

    /**
     * When the key was missing, creates and stores an empty ArrayList on the first call, so items
     * a caller adds to the returned list stay on this object.
     */
    public List<CmtInfoItem> getCmtInfo(){
        if(null == cmtInfo) cmtInfo = new ArrayList<CmtInfoItem>();
        return cmtInfo;
    }

    @Override
    public String toString(){
        // Reads the fields directly, so cmt_info prints null until getCmtInfo has run.
        return
                "BlogDeatilSet{" +
                        "act_info = '" + actInfo + '\'' +
                        ",cmt_info = '" + cmtInfo + '\'' +
                        "}";
    }
}
