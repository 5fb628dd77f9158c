/*
 * Holds one page of feed entries with a hasMore flag and two int counts; without Gson annotations,
 * its JSON keys must equal these field names.
 */
package cn.garmevio.photo.data.model.feed;

import java.util.List;

public class FeedSet {
    private boolean hasMore;
    private List<FeedItem> list;
    private int recommendCount;
    private int feedCount;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Returns null when the list was never set or was absent from the JSON.
     */
    public List<FeedItem> getList() {
        return list;
    }

    public void setList(List<FeedItem> list) {
        this.list = list;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public void setRecommendCount(int recommendCount) {
        this.recommendCount = recommendCount;
    }

    public int getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(int feedCount) {
        this.feedCount = feedCount;
    }
}
