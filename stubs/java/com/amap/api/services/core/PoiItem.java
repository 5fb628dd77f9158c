package com.amap.api.services.core;

/**
 * Stand-in for AMap search's PoiItem (the AMap search SDK is not served): one place found by {@code PoiSearch}.
 */
public class PoiItem {
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private final String typeDes;

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet, String typeDes) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.typeDes = typeDes;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTypeDes() {
        return typeDes;
    }
}
