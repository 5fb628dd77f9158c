/*
 * Holds one album's id, title, photo total, owner id and Cover, filled from JSON by Gson through
 * the SerializedName keys and moved around as an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the five fields in the same order, and CREATOR is how Android rebuilds
 * the bean from a parcel.
 */
package cn.garmevio.photo.data.model.collect;

import android.os.Parcel;
import android.os.Parcelable;

import cn.garmevio.photo.data.model.collect.list.Cover;
import com.google.gson.annotations.SerializedName;

/**
 * One album of a user (collect/topic_list.php). Parcelable, because AlbumListLoader hands the page to
 * MyAlbumFragment in a Bundle.
 */
public class UserAlbumBean implements Parcelable {

    @SerializedName(value = "topicId")
    private int topicId;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "total")
    private int total;

    @SerializedName(value = "userId")
    private int userId;

    @SerializedName(value = "cover")
    private Cover cover;

    /**
     * Gson and callers use this empty constructor; every field keeps its default until set.
     */
    public UserAlbumBean() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: int, string, int, int, serializable. Any
     * mismatch would shift every later value.
     */
    protected UserAlbumBean(Parcel in) {
        topicId = in.readInt();
        title = in.readString();
        total = in.readInt();
        userId = in.readInt();
        // Cover goes through Java serialization, so it must stay Serializable; a null cover comes
        // back as null.
        cover = (Cover) in.readSerializable();
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topicId);
        dest.writeString(title);
        dest.writeInt(total);
        dest.writeInt(userId);
        dest.writeSerializable(cover);
    }

    /**
     * The Parcelable contract looks up this public static CREATOR field to rebuild single beans
     * and arrays.
     */
    public static final Creator<UserAlbumBean> CREATOR = new Creator<UserAlbumBean>() {
        @Override
        public UserAlbumBean createFromParcel(Parcel in) {
            return new UserAlbumBean(in);
        }

        @Override
        public UserAlbumBean[] newArray(int size) {
            return new UserAlbumBean[size];
        }
    };
}
