/*
 * Holds one page of user search results as parsed by Gson: the JSON keys "hasMore" and "list" fill
 * the two fields, and both carry Expose, so they still bind when Gson is set to skip unannotated
 * fields.
 */
package cn.garmevio.photo.data.model.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchUserSet {
    @Expose
    @SerializedName(value = "hasMore")
    private boolean hasMore;

    /**
     * Stays null when the response has no "list" key; Gson does not put an empty list in its
     * place.
     */
    @Expose
    @SerializedName(value = "list")
    private List<SearchUserItem> list;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setList(List<SearchUserItem> list) {
        this.list = list;
    }

    public List<SearchUserItem> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "SearchUserSet{" +
                "hasMore = '" + hasMore + '\'' +
                ",list = '" + list + '\'' +
                "}";
    }
}
