/*
 * Models a user profile parsed by Gson: identity and text fields, a space image URL as a plain
 * string, and three nested objects for counters, cover images and avatar URLs. The nested types
 * resolve to classes in this same package, so Counts here is the six-counter user version. Every
 * accessor is a direct field read or write, which leaves absent strings and objects null and
 * absent numbers 0, so callers that reach into counts, coverSpaceImgUrl or avatars must handle
 * null themselves. It implements Serializable so that a whole profile can travel in Java object
 * streams.
 */
package cn.garmevio.photo.data.model.center;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable{

    /**
     * A plain URL string, while cover_space_img_url below maps to a structured object.
     */
    @Expose
    @SerializedName(value = "space_img_url")
    private String spaceImgUrl;
    @Expose
    @SerializedName(value = "gender")
    private String gender;
    @Expose
    @SerializedName(value = "signature")
    private String signature;
    /**
     * The center-package Counts, not the one in blog.detail.
     */
    @Expose
    @SerializedName(value = "counts")
    private Counts counts;
    @Expose
    @SerializedName(value = "cover_space_img_url")
    private CoverSpaceImgUrl coverSpaceImgUrl;
    @Expose
    @SerializedName(value = "userId")
    private int userId;
    /**
     * Raw int from the JSON; no constants or conversion are applied here.
     */
    @Expose
    @SerializedName(value = "relation")
    private int relation;
    /**
     * A long rather than an int, so ids beyond the int range parse without overflow.
     */
    @Expose
    @SerializedName(value = "locationId")
    private long locationId;
    /**
     * Kept and exposed as a raw int, unlike isCollected in Size750, which is converted to a
     * boolean.
     */
    @Expose
    @SerializedName(value = "isBestPocoer")
    private int isBestPocoer;
    @Expose
    @SerializedName(value = "nickname")
    private String nickname;
    @Expose
    @SerializedName(value = "location")
    private String location;
    @Expose
    @SerializedName(value = "avatars")
    private Avatars avatars;

    public void setSpaceImgUrl(String spaceImgUrl){
        this.spaceImgUrl = spaceImgUrl;
    }

    public String getSpaceImgUrl(){
        return spaceImgUrl;
    }

    public void setGender(String gender){
        this.gender = gender;
    }

    public String getGender(){
        return gender;
    }

    public void setSignature(String signature){
        this.signature = signature;
    }

    public String getSignature(){
        return signature;
    }

    public void setCounts(Counts counts){
        this.counts = counts;
    }

    /**
     * Returns the stored object or null; unlike in BlogDetailSet, it is not created lazily.
     */
    public Counts getCounts(){
        return counts;
    }

    public void setCoverSpaceImgUrl(CoverSpaceImgUrl coverSpaceImgUrl){
        this.coverSpaceImgUrl = coverSpaceImgUrl;
    }

    public CoverSpaceImgUrl getCoverSpaceImgUrl(){
        return coverSpaceImgUrl;
    }

    public void setUserId(int userId){
        this.userId = userId;
    }

    public int getUserId(){
        return userId;
    }

    public void setRelation(int relation){
        this.relation = relation;
    }

    public int getRelation(){
        return relation;
    }

    public void setLocationId(long locationId){
        this.locationId = locationId;
    }

    public long getLocationId(){
        return locationId;
    }

    public void setIsBestPocoer(int isBestPocoer){
        this.isBestPocoer = isBestPocoer;
    }

    public int getIsBestPocoer(){
        return isBestPocoer;
    }

    public void setNickname(String nickname){
        this.nickname = nickname;
    }

    public String getNickname(){
        return nickname;
    }

    public void setLocation(String location){
        this.location = location;
    }

    public String getLocation(){
        return location;
    }

    public void setAvatars(Avatars avatars){
        this.avatars = avatars;
    }

    public Avatars getAvatars(){
        return avatars;
    }

    @Override
    public String toString(){
        // Nested objects are expanded by their own toString, so this string can be long.
        return
                "User{" +
                        "space_img_url = '" + spaceImgUrl + '\'' +
                        ",gender = '" + gender + '\'' +
                        ",signature = '" + signature + '\'' +
                        ",counts = '" + counts + '\'' +
                        ",cover_space_img_url = '" + coverSpaceImgUrl + '\'' +
                        ",userId = '" + userId + '\'' +
                        ",relation = '" + relation + '\'' +
                        ",locationId = '" + locationId + '\'' +
                        ",isBestPocoer = '" + isBestPocoer + '\'' +
                        ",nickname = '" + nickname + '\'' +
                        ",location = '" + location + '\'' +
                        ",recent = '" + '\'' +
                        ",avatars = '" + avatars + '\'' +
                        "}";
    }

    /**
     * Fixed identifier so that serialized profiles remain readable after recompiling.
     */
    private static final long serialVersionUID = -788111816448146445L;
}
