/*
 * Holds the URLs of one user's avatar at five sizes, each read by Gson from a key such as "size64"
 * or "size468" without conversion. It implements Serializable so that a User holding it can go
 * through Java object streams, and any URL absent from the JSON stays null.
 */
package cn.garmevio.photo.data.model.center;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Avatars implements Serializable{

    @Expose
    @SerializedName(value = "size165")
    private String size165;
    @Expose
    @SerializedName(value = "size64")
    private String size64;
    @Expose
    @SerializedName(value = "size86")
    private String size86;
    @Expose
    @SerializedName(value = "size468")
    private String size468;
    @Expose
    @SerializedName(value = "size100")
    private String size100;

    /**
     * The accessors are plain field reads and writes; nothing checks the values or derives one
     * size from another, so a null size has no fallback here.
     */
    public void setSize165(String size165){
        this.size165 = size165;
    }

    public String getSize165(){
        return size165;
    }

    public void setSize64(String size64){
        this.size64 = size64;
    }

    public String getSize64(){
        return size64;
    }

    public void setSize86(String size86){
        this.size86 = size86;
    }

    public String getSize86(){
        return size86;
    }

    public void setSize468(String size468){
        this.size468 = size468;
    }

    public String getSize468(){
        return size468;
    }

    public void setSize100(String size100){
        this.size100 = size100;
    }

    public String getSize100(){
        return size100;
    }

    @Override
    public String toString(){
        // A null URL prints as the text null.
        return
                "Avatars{" +
                        "size165 = '" + size165 + '\'' +
                        ",size64 = '" + size64 + '\'' +
                        ",size86 = '" + size86 + '\'' +
                        ",size468 = '" + size468 + '\'' +
                        ",size100 = '" + size100 + '\'' +
                        "}";
    }

    /**
     * Fixed so that streams written before a recompile still match this class.
     */
    private static final long serialVersionUID = -7656958013644272722L;
}
