/*
 * Wraps the JSON array under "interested" as a list of InterestedItem, and toString prints that
 * list in quotes.
 */
package cn.garmevio.photo.data.model.interested;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 类描述：感兴趣的数据集合
 */
public class InterestedSet{
    /**
     * Null when the key is absent; an empty JSON array gives an empty list. The getter returns
     * this same list object, so changes through it alter this set.
     */
    @Expose
    @SerializedName(value = "interested")
    private List<InterestedItem> interested;

    public void setInterested(List<InterestedItem> interested) {
        this.interested = interested;
    }

    public List<InterestedItem> getInterested(){
        return interested;
    }

    @Override
    public String toString() {
        return
                "InterestedSet{" +
                        "interested = '" + interested + '\'' +
                        "}";
    }
}
