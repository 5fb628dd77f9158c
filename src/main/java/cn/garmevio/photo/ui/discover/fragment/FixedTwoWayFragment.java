/*
 * Loads a photo wall in pages of 20 from a remote endpoint and lays the photos out in rows sized
 * by their aspect ratios. loadData sends the request with a start offset and sets the refreshing
 * or loadingMore flag. responseListener either replaces or appends items and posts message 1, or
 * posts message 2 when parsing fails; errorListener also posts 2. The handler then notifies the
 * adapter, rebuilds photoSizes and laneInfos, pushes them into the VerticalLayoutManager, and
 * clears both flags. The items list is shared with the adapter, so it must only change ahead of a
 * notify.
 */
package cn.garmevio.photo.ui.discover.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.discover.LaneInfo;
import cn.garmevio.photo.data.model.discover.PhotoSize;
import cn.garmevio.photo.data.model.discover.wall.ListItem;
import cn.garmevio.photo.data.model.discover.wall.PhotoPlazaSet;
import cn.garmevio.photo.data.parse.PhotoPlazaParser;
import cn.garmevio.photo.ui.discover.adapter.WallPhotoAdapter;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.EventLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FixedTwoWayFragment extends RecyclerFragment {
    public final String tag = getClass().getSimpleName();

    /**
     * Set by loadData when it appends a page, and cleared by the handler on either message.
     */
    private boolean loadingMore;

    /**
     * Set by loadData when it reloads from offset 0; responseListener reads it to decide whether
     * to replace the items.
     */
    private boolean refreshing;

    /**
     * Copied from each parsed response.
     */
    private boolean hasMore;


    /**
     * 0 requests item_type "new"; any other value requests "hot".
     */
    private int sortType = 0;

    /**
     * The same list instance is given to the adapter in createAdapter, so every change here shows
     * up in the adapter.
     */
    private ArrayList<ListItem> items = new ArrayList<ListItem>();
    /**
     * Message 1 means new data arrived and the layout must be rebuilt; message 2 means the load
     * failed and only the flags are reset.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();//通知适配器
                    // Rebuilt for the whole list rather than the new page, so the indices match
                    // adapter positions after an append.
                    buildPhotoSizes(items, false);
                    ((VerticalLayoutManager) layoutManager).setPhotoSizes(photoSizes);
                    // Must run after the layout has a width, because lane heights divide that
                    // width.
                    buildLanes(items);
                    ((VerticalLayoutManager) layoutManager).setLanes(laneInfos);
                    if (refreshing) {

                        refreshing = false;

                    }
                    if (loadingMore) {

                        loadingMore = false;

                    }
                    break;


                case 2:
                    if (refreshing) {

                        refreshing = false;

                    }
                    if (loadingMore) {

                        loadingMore = false;

                    }
                    break;


                default:
                    return;
            }
        }
    };

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A null result sends the failure path (message 2) and leaves the items unchanged.
            PhotoPlazaSet newPhotoPlazaSet = PhotoPlazaParser.parseJson(response);
            EventLogger.logWarning("PhotoPlazaFragmemt", response);
            if (newPhotoPlazaSet != null) {
                if (refreshing) {

                    items.clear();
                    items.addAll(newPhotoPlazaSet.getList());
                } else {

                    items.addAll(newPhotoPlazaSet.getList());
                }

                // Overwritten on every successful page, so it reflects only the latest response.
                hasMore = newPhotoPlazaSet.isHasMore();

                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Errors only reset the flags; the items already loaded stay in place.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    };

    /**
     * Filled by buildPhotoSizes and buildLanes, and handed to the layout manager again after every
     * load.
     */
    private List<PhotoSize> photoSizes = new ArrayList<PhotoSize>();
    private List<LaneInfo> laneInfos = new ArrayList<LaneInfo>();

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Starts with the empty lists, so nothing is laid out until the first response rebuilds
        // them.
        VerticalLayoutManager layoutManager = new VerticalLayoutManager();
        layoutManager.setPhotoSizes(photoSizes);
        layoutManager.setLanes(laneInfos);
        return layoutManager;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new CardInsetsDecoration(getActivity());
    }

    @Override
    protected WallPhotoAdapter createAdapter() {
        return new WallPhotoAdapter(items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load is a refresh from offset 0.
        loadData(false);
    }


    /**
     * 加载照片墙数据
     * @param blLoadMore 是否加载更多
     */
    public void loadData(boolean blLoadMore) {
        String item_type = sortType == 0 ? "new" : "hot";
        // The offset is the current item count, so with 40 items loaded, load-more asks for start
        // 40 and 20 more.
        int start = blLoadMore ? items.size() : 0;
        int length = 20;

        int user_id = TokenStore.getInstance().getUserId();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user_id);
        params.put("start", start);
        params.put("length", length);
        params.put("item_type", item_type);
        params.put("channel_name", "");
        RequestHelper.sendRequest("http://api.example/mobile/v3.0/explore/item_wall.php",
                MyApplication.getRequestQueue(),responseListener, errorListener, params);
        // The flags are set after the request is queued; responseListener reads them only when the
        // response arrives.
        loadingMore = blLoadMore;
        refreshing = !blLoadMore;

    }

    private void buildPhotoSizes(List<ListItem> data, boolean appendMode) {
        // Callers pass false, so sizes are rebuilt for the whole list on every load, appended
        // pages included, and an empty list leaves none.
        if (!appendMode) photoSizes.clear();
        if (data.size() == 0) return;
        int len = data.size();
        for (int i = 0; i < len; i++) {
            PhotoSize item = new PhotoSize();
            item.width440 = data.get(i).getItemUrlArr().getSize440().getWidth();
            item.height440 = data.get(i).getItemUrlArr().getSize440().getHeight();
            // Ratios are clamped to [0.5, 2.0], so 440x1000 gives 0.44, which becomes 0.5, and
            // 1000x440 gives 2.27, which becomes 2.0. A zero or negative dimension falls back to
            // 1.
            if (item.width440 > 0 && item.height440 > 0) {
                item.ratio = (float) item.width440 / item.height440;
                if (item.ratio < 0.5f) item.ratio = 0.5f;
                if (item.ratio > 2.0f) item.ratio = 2.0f;
            } else {
                item.ratio = 1f;
            }
            photoSizes.add(item);
        }
    }

    /**
     * 按宽高比之和把图片分成若干行
     */
    private void buildLanes(List<ListItem> data) {
        // An empty list leaves no lanes.
        laneInfos.clear();
        if (data.size() == 0) return;

        // Each row's height is this width divided by the row's summed ratio.
        int width = layoutManager.getWidth();

        int len = data.size();
        float[] values = new float[len];
        // This repeats the clamping in buildPhotoSizes, so lanes and sizes agree for each item.
        for (int i = 0; i < len; i++) {
            int width440 = data.get(i).getItemUrlArr().getSize440().getWidth();
             int height440 = data.get(i).getItemUrlArr().getSize440().getHeight();
            float ratio = 1f;
            if (width440 > 0 && height440 > 0) {
                ratio = (float) width440 / height440;
                if (ratio < 0.5f) ratio = 0.5f;
                if (ratio > 2.0f) ratio = 2.0f;
            }
            values[i] = ratio;
        }

        LaneInfo laneInfo;
        // A row is closed only when the next item arrives after the sum has already reached 2.5,
        // so a row can go past the limit by up to one item (at most 2.0).
        float maxRate = 2.50f;//每行宽高比之和的上限
        float cut = 0;
        int start = 0;
        int count = 0;
        for (int i = 0; i < len; i++) {
            // For example, with ratios 1.0, 1.0, 0.8, 1.5, 0.5 the sums run 1.0, 2.0 and then 2.8.
            // At the fourth item a lane is emitted with start 0, length 3 and flag true. The last
            // two items form a lane with start 3, length 2 and ratio 2.0, whose flag is false
            // because 2.0 is below the limit.
            if (cut < maxRate) {
                cut += values[i];
                count++;
                // The last item closes the current row even if the row is under the limit.
                if (i == len - 1) {
                    laneInfo = new LaneInfo();
                    laneInfo.position = laneInfos.size();
                    laneInfo.start = start;
                    laneInfo.length = count;
                    laneInfo.ratio = cut;
                    // With a width of 1080 and a sum of 2.8 this gives 385 after truncation to an
                    // int.
                    laneInfo.height = (int) (width / cut);
                    laneInfo.flag = cut >= maxRate;
                    laneInfos.add(laneInfo);
                    break;
                }
            } else {
                laneInfo = new LaneInfo();
                laneInfo.position = laneInfos.size();
                laneInfo.start = start;
                laneInfo.length = count;
                laneInfo.ratio = cut;
                laneInfo.height = (int) (width / cut);
                laneInfo.flag = true;
                laneInfos.add(laneInfo);

                // The new row starts with the item that did not fit, so its ratio seeds the sum.
                start += count;
                cut = values[i];
                count = 1;
                if (i == len - 1) {
                    laneInfo = new LaneInfo();
                    laneInfo.position = laneInfos.size();
                    laneInfo.start = start;
                    laneInfo.length = count;
                    laneInfo.ratio = cut;
                    laneInfo.height = (int) (width / cut);
                    laneInfo.flag = cut >= maxRate;
                    laneInfos.add(laneInfo);
                    break;
                }
            }
        }

        // Logs every lane's position, start, length, ratio and height.
        for (int i = 0; i < laneInfos.size(); i++) {
            EventLogger.logWarning(tag, "lane position:" + laneInfos.get(i).position +
                    ",start:" + laneInfos.get(i).start +
                    ",length:" + laneInfos.get(i).length +
                    ",ratio:" + laneInfos.get(i).ratio +
                    ",height:" + laneInfos.get(i).height);
        }
    }

}
