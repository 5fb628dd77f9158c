/*
 * One selectable entry: Gson maps the keys "name" and "select", while imgRes has no @Expose and is
 * meant to be set in code.
 */
package cn.garmevio.photo.data.model.interested;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 类描述：感兴趣的数据
 */
public class InterestedItem {

    @Expose
    @SerializedName(value = "name")
    private String name;

    /**
     * A JSON object without "select" leaves this false, the same as an explicit false.
     */
    @Expose
    @SerializedName(value = "select")
    private boolean select;

    private int imgRes;

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isSelect(){
        return select;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }
}
