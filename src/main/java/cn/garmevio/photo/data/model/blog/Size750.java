/*
 * Holds one image variant's metadata, which Gson parses from the JSON keys itemId, width, url,
 * isCollected, height and desc, and which Java object streams can serialize. The collected flag
 * stays the raw JSON int, so the JSON keeps its numeric form, while the accessors present it as a
 * boolean.
 */
package cn.garmevio.photo.data.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Size750 implements Serializable {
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
     * Stored as an int to match the JSON; only the value 1 counts as collected.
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

    public void setItemId(int itemId){
        this.itemId = itemId;
    }

    public int getItemId(){
        return itemId;
    }

    public void setWidth(int width){
        this.width = width;
    }

    public int getWidth(){
        return width;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return url;
    }

    /**
     * Writes 1 for true and 0 for false, so a value set through this setter is always 0 or 1.
     */
    public void setIsCollected(boolean isCollected){
        this.isCollected = isCollected ? 1 : 0;
    }

    /**
     * Compares against 1 exactly, so a parsed value of 2 or -1 reads as false.
     */
    public boolean getIsCollected(){
        return 1 == isCollected;
    }

    public void setHeight(int height){
        this.height = height;
    }

    public int getHeight(){
        return height;
    }

    public void setDesc(String desc){
        this.desc = desc;
    }

    public String getDesc(){
        return desc;
    }

    @Override
    public String toString(){
        // Prints isCollected as the stored int, not the boolean the getter returns.
        return
                "Size750{" +
                        "itemId = '" + itemId + '\'' +
                        ",width = '" + width + '\'' +
                        ",url = '" + url + '\'' +
                        ",isCollected = '" + isCollected + '\'' +
                        ",height = '" + height + '\'' +
                        ",desc = '" + desc + '\'' +
                        "}";
    }

    /**
     * Fixed so that Java deserialization does not depend on a compiler-computed default
     * identifier.
     */
    private static final long serialVersionUID = -4873876529057050387L;
}
