/*
 * Represents one feed entry as a type string together with three payload slots: a blog ListItem,
 * an AdData and a list of BestPocoItem. It carries no Gson annotations, so a Gson set to require
 * @Expose would skip every field, while a default Gson maps each field by its Java name.
 */
package cn.garmevio.photo.data.model.feed;

import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoItem;

import java.io.Serializable;
import java.util.List;

public class FeedItem implements Serializable {
    private static final long serialVersionUID = 8467145242031005193L;
    private String type;

    /**
     * This is the blog package's ListItem, not the photo-wall ListItem of the same name.
     */
    private ListItem actData;

    private AdData adData;

    private List<BestPocoItem> bestPocoData;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ListItem getActData() {
        return actData;
    }

    public void setActData(ListItem actData) {
        this.actData = actData;
    }

    public AdData getAdData() {
        return adData;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public List<BestPocoItem> getBestPocoData() {
        return bestPocoData;
    }

    public void setBestPocoData(List<BestPocoItem> bestPocoData) {
        this.bestPocoData = bestPocoData;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares type and all three payloads null-safely, delegating to each payload's equals;
        // for bestPocoData that is List equality, which goes element by element and depends on
        // order.
        if(this == obj) return true;
        if(obj instanceof FeedItem){
            FeedItem feedItem = (FeedItem) obj;
            if(this.type != null ? !this.type.equals(feedItem.type) : feedItem.type != null) return false;
            if(this.actData != null ? !this.actData.equals(feedItem.actData) : feedItem.actData != null) return false;
            if(this.adData != null ? !this.adData.equals(feedItem.adData) : feedItem.adData != null) return false;
            return this.bestPocoData != null ? this.bestPocoData.equals(feedItem.bestPocoData) : feedItem.bestPocoData == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal entries share a hash.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (actData != null ? actData.hashCode() : 0);
        result = 31 * result + (adData != null ? adData.hashCode() : 0);
        result = 31 * result + (bestPocoData != null ? bestPocoData.hashCode() : 0);
        return result;
    }
}
