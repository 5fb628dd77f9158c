package cn.garmevio.photo.data.model.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Tag suggestions for a keyword (pub/search_tips.php). list stays null until set.
 */
public class SearchLabelSet {
    @Expose
    @SerializedName(value = "list")
    private List<String> list;

    public void setList(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
