/*
 * The query and an optional bound are stored; searchPOIAsyn runs search on a new thread, which
 * keeps table rows that pass the type filter and the keyword or radius test, orders them with
 * before, takes page pageNum of pageSize rows, and posts the result to the main looper.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AMap search's PoiSearch (the AMap search SDK and its web service are not served).
 * It searches a small table of places, as the place server would: by keyword (in a place's name, address or
 * type), or around the bound's centre within its radius when the keyword is empty, keeping the query's
 * types and putting the query's city first. The listener gets code 1000 on the main thread.
 */
public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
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
                final PoiResult result = new PoiResult(query, search());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, 1000);
                        }
                    }
                });
            }
        }).start();
    }

    /** The places: id, name, address, type, type code, city code, latitude, longitude. */
    private static final String[][] PLACES = {
            {"P001", "天安门广场", "北京市东城区东长安街", "风景名胜;公园广场;城市广场", "110105", "010", "39.903182", "116.397755"},
            {"P002", "故宫博物院", "北京市东城区景山前街4号", "风景名胜;风景名胜;国家级景点", "110202", "010", "39.917839", "116.397029"},
            {"P003", "颐和园", "北京市海淀区新建宫门路19号", "风景名胜;公园广场;公园", "110101", "010", "39.999982", "116.275461"},
            {"P004", "798艺术区", "北京市朝阳区酒仙桥路4号", "科教文化服务;美术馆;美术馆", "140300", "010", "39.984120", "116.495376"},
            {"P005", "外滩", "上海市黄浦区中山东一路", "风景名胜;风景名胜;国家级景点", "110202", "021", "31.240018", "121.490317"},
            {"P006", "豫园", "上海市黄浦区福佑路168号", "风景名胜;公园广场;公园", "110101", "021", "31.227202", "121.492074"},
            {"P007", "上海博物馆", "上海市黄浦区人民大道201号", "科教文化服务;博物馆;博物馆", "140100", "021", "31.228337", "121.475554"},
            {"P008", "广州塔", "广州市海珠区阅江西路222号", "风景名胜;风景名胜;国家级景点", "110202", "020", "23.106414", "113.324553"},
            {"P009", "沙面岛", "广州市荔湾区沙面大街", "风景名胜;风景名胜相关;旅游景点", "110200", "020", "23.108025", "113.243930"},
            {"P010", "西湖", "杭州市西湖区龙井路1号", "风景名胜;风景名胜;国家级景点", "110202", "0571", "30.242488", "120.148735"},
            {"P011", "宽窄巷子", "成都市青羊区长顺上街127号", "风景名胜;风景名胜相关;旅游景点", "110200", "028", "30.663875", "104.053496"},
            {"P012", "陶陶居酒家", "广州市荔湾区第十甫路20号", "餐饮服务;中餐厅;广东菜(粤菜)", "050100", "020", "23.119566", "113.256310"},
    };

    private ArrayList<PoiItem> search() {
        List<String[]> found = new ArrayList<>();
        List<String> types = Arrays.asList(query.category == null ? new String[0] : query.category.split("\\|"));
        for (String[] p : PLACES) {
            // Types match only by the two-digit top-level code, so a place coded 110202 is found
            // under 110000 but not under 110202 or a type name.
            boolean typed = query.category == null || query.category.isEmpty() || types.contains(p[4].substring(0, 2) + "0000");
            boolean matched = query.keyword.isEmpty()
                    ? bound != null && distance(p) <= bound.radius
                    : p[1].contains(query.keyword) || p[2].contains(query.keyword) || p[3].contains(query.keyword);
            if (typed && matched) {
                // The query's city first, then (around a centre) the nearest.
                int at = found.size();
                while (at > 0 && before(p, found.get(at - 1))) at--;
                found.add(at, p);
            }
        }
        ArrayList<PoiItem> items = new ArrayList<>();
        for (int i = query.pageSize * query.pageNum; i < Math.min(found.size(), query.pageSize * (query.pageNum + 1)); i++) {
            String[] p = found.get(i);
            items.add(new PoiItem(p[0], new LatLonPoint(Double.parseDouble(p[6]), Double.parseDouble(p[7])), p[1], p[2], p[3]));
        }
        return items;
    }

    private boolean before(String[] a, String[] b) {
        boolean aHere = a[5].equals(query.city), bHere = b[5].equals(query.city);
        if (aHere != bHere) return aHere;
        return bound != null && distance(a) < distance(b);
    }

    /** Metres from the bound's centre (a sphere of the earth's mean radius). */
    private double distance(String[] p) {
        double lat1 = Math.toRadians(bound.center.getLatitude()), lat2 = Math.toRadians(Double.parseDouble(p[6]));
        double dLon = Math.toRadians(Double.parseDouble(p[7]) - bound.center.getLongitude());
        double c = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return 6371000 * Math.acos(Math.max(-1, Math.min(1, c)));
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

        /**
         * isDistanceSort is ignored here, and matches around a centre are always ordered
         * nearest-first after the query's city; in AMap, this flag chooses whether results are
         * sorted by distance.
         */
        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
        }
    }
}
