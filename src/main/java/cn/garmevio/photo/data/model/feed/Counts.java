/*
 * Holds a like count and a comment count read by Gson, with value equality over both.
 */
package cn.garmevio.photo.data.model.feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Counts {
    @Expose
    @SerializedName(value = "like")
    private int like;
    @Expose
    @SerializedName(value = "comment")
    private int comment;

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj instanceof Counts){
            Counts counts = (Counts) obj;
            // Both counts must match; equals stays in step with hashCode, which uses the same two
            // fields.
            if(this.like != counts.like) return false;
            if(this.comment != counts.comment) return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For like = 3 and comment = 4 this gives 31 * 3 + 4 = 97; swapping them gives 31 * 4 + 3
        // = 127, so the order of the two counts matters.
        int result = like;
        result = 31 * result + comment;
        return result;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getLike() {
        return like;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return
                "Counts{" +
                        "like = '" + like + '\'' +
                        ",comment = '" + comment + '\'' +
                        "}";
    }
}
