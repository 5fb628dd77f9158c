package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap search's PoiSearch (the AMap search SDK and its web service are not served).
 * It searches with the platform's {@link Geocoder}: by keyword, or around the bound's centre when the
 * keyword is empty. The listener gets code 1000 on the main thread, or 1804 when the geocoder fails.
 */
public class PoiSearch {
    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 1000;
                ArrayList<PoiItem> items = new ArrayList<>();
                try {
                    items = search();
                } catch (IOException e) {
                    code = 1804;
                }
                final int resultCode = code;
                final PoiResult result = new PoiResult(query, items);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, resultCode);
                        }
                    }
                });
            }
        }).start();
    }

    private ArrayList<PoiItem> search() throws IOException {
        ArrayList<PoiItem> items = new ArrayList<>();
        if (!Geocoder.isPresent()) {
            return items;
        }
        Geocoder geocoder = new Geocoder(context);
        // The geocoder has no paging: ask for every page up to this one and keep the requested slice.
        int wanted = query.pageSize * (query.pageNum + 1);
        List<Address> found;
        if (query.keyword.isEmpty() && bound != null) {
            found = geocoder.getFromLocation(bound.center.getLatitude(), bound.center.getLongitude(), wanted);
        } else if (!query.keyword.isEmpty()) {
            found = geocoder.getFromLocationName(query.keyword, wanted);
        } else {
            found = null;
        }
        if (found == null) {
            return items;
        }
        for (int i = query.pageSize * query.pageNum; i < found.size(); i++) {
            Address a = found.get(i);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j <= a.getMaxAddressLineIndex(); j++) {
                line.append(a.getAddressLine(j));
            }
            String title = a.getFeatureName() != null ? a.getFeatureName() : line.toString();
            items.add(new PoiItem(a.getLatitude() + "," + a.getLongitude(),
                    new LatLonPoint(a.getLatitude(), a.getLongitude()), title, line.toString(), ""));
        }
        return items;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
        }
    }
}
