/*
 * Runs the grid of a user's works under the zoomable profile header, in three columns. setUserIds
 * picks the empty-list text, rebuilds the adapter over the shared items list, and shows the cached
 * first page or requests one when no cache exists. Pages of 15 are fetched from the works service
 * from an offset that grows after each successful reply, and only the first page is cached, for
 * two days. Results are reported to the Handler as 10001 or 10002, and tapping a work opens its
 * detail screen.
 */
package cn.garmevio.photo.ui.user.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.center.useract.ListItem;
import cn.garmevio.photo.data.model.center.useract.UserActSet;
import cn.garmevio.photo.data.parse.UserWorkParse;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.discover.refresh.DiscoverScreenUtils;
import cn.garmevio.photo.ui.user.adapter.WorkGridAdapter;
import cn.garmevio.photo.ui.user.view.PullToZoomRecyclerViewEx;
import cn.garmevio.photo.ui.user.view.ZoomLoadingHelper;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.Md5Util;
import cn.garmevio.photo.util.ToastUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWorksPresenter implements WorkGridAdapter.OnWorkClickListener {
    private Context context;
    private Handler handler;
    private RequestQueue requestQueue;
    private WorksChangeListener worksChangeListener;

    private int userId;
    private int memberId;
    /**
     * Set while a request is in flight so refresh and loadMore cannot overlap; both request
     * listeners clear it.
     */
    private boolean isLoading;
    /**
     * Opened by loadFromCache, so setUserIds has to run before refresh, because a first-page reply
     * writes here.
     */
    private DataCache dataCache;
    /**
     * Start index of the next request: 0 on refresh, then 15 more after each successful reply (0,
     * 15, 30, ...).
     */
    private int pageOffset;
    /**
     * Two days in seconds: 2 * 24 * 3600 = 172800.
     */
    private final int cacheExpireSeconds = 2 * 24 * 3600;
    private final String worksUrl = "http://service.example/mobile/v3.0/act/get.php";

    private List<ListItem> items;
    private ZoomLoadingHelper pullRefreshHelper;
    private PullToZoomRecyclerViewEx recyclerView;
    private ImageView headerImage;
    private WorkGridAdapter adapter;
    private GridLayoutManager layoutManager;

    public UserWorksPresenter(Context context, PullToZoomRecyclerViewEx recyclerView,
                              ImageView headerImage, Handler handler, RequestQueue requestQueue) {
        this.context = context;
        this.handler = handler;
        this.requestQueue = requestQueue;
        this.recyclerView = recyclerView;
        this.headerImage = headerImage;

        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView.setParallax(false);

        // Worked out at construction from the initial ids; setUserIds chooses the empty-list text
        // again for the given ids.
        String nullText = userId == memberId ? context.getResources().getString(R.string.usercenter_null_photo_text)
                : context.getResources().getString(R.string.usercenter_other_null_photo_text);

        int screenWidth = DiscoverScreenUtils.getScreenWidth((Activity) context);
        items = new ArrayList<ListItem>();
        // The adapter gets a third of the screen width, matching the three grid columns set below;
        // a 1080-pixel screen passes 360.
        adapter = new WorkGridAdapter(context, items, screenWidth / 3, this, nullText);
        layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setAdapter(adapter, layoutManager);

        int height = (int) context.getResources().getDimension(R.dimen.center_viewpager_add_tag_height);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, height);
        recyclerView.setHeaderLayoutParams(params);

        recyclerView.setLoadingListener(new LoadMoreListener());
        // Its refresh callback is EmptyRetryListener, and both request listeners reset it when a
        // reply ends.
        pullRefreshHelper = new ZoomLoadingHelper(recyclerView, headerImage, new EmptyRetryListener());
    }

    /**
     * 从缓存中加载用户作品,如果没有则从服务器中获取
     */
    private void loadFromCache() {
        // The key mixes the works URL with both ids, so each viewer and owner pair has its own
        // cache; entry "0" holds the raw first-page reply.
        dataCache = DataCache.open(context, Md5Util.md5(
                "http://service.example/mobile/v3.0/act/get.php/" + userId + "&" + memberId));
        String cacheData = dataCache.read("0");

        if (cacheData == null) {
            //从网络中获取
            refresh();
        } else {
            //从缓存中获取
            UserActSet set = UserWorkParse.jsonParse(cacheData);

            if (items == null) {
                items = new ArrayList<ListItem>();
            }

            // With pageOffset 0 the cached page replaces the list; otherwise it is appended after
            // what is already loaded.
            if (pageOffset == 0) {
                items.clear();
                items.addAll(set.getList());
            } else {
                items.addAll(set.getList());
            }

            adapter.notifyDataSetChanged();
        }
    }

    public void setUserIds(int userId, int memberId) {
        this.userId = userId;
        this.memberId = memberId;

        String nullText = userId == memberId ? context.getResources().getString(R.string.usercenter_null_photo_text)
                : context.getResources().getString(R.string.usercenter_other_null_photo_text);
        // A new adapter is built so the empty-list text fits the new ids, but it keeps the same
        // items list.
        adapter = new WorkGridAdapter(context, items, DiscoverScreenUtils.getScreenWidth((Activity) context) / 3, this, nullText);
        recyclerView.setAdapter(adapter, layoutManager);

        //加载缓存
        loadFromCache();
    }

    /**
     * 作品请求回调
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The refresh state is cleared on every reply before parsing, so the pull indicator
            // stops even when parsing fails.
            isLoading = false;

            //停止刷新
            pullRefreshHelper.reset();
            recyclerView.stopRefresh();
            recyclerView.setRefreshData(false);

            isLoading = false;
            UserActSet worksList = UserWorkParse.jsonParse(response);

            if (worksList == null) {
                sendMessage(10002);
            } else {
                // Only the first page replaces the list and is cached under key "0", while later
                // pages are appended. Example: refresh asks for start 0, the reply moves
                // pageOffset to 15, and loadMore then asks for items 15 to 29.
                if (pageOffset == 0) {
                    items.clear();
                    dataCache.write(String.valueOf(pageOffset), response, cacheExpireSeconds);
                }
                pageOffset += 15;
                items.addAll(worksList.getList());
                notifyAdapter();

                sendMessage(10001);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            isLoading = false;

            //停止刷新
            pullRefreshHelper.reset();
            recyclerView.stopRefresh();
            recyclerView.setRefreshData(false);

            sendMessage(10002);
        }
    };

    /**
     * 请求作品
     *
     * @param userId   用户Id
     * @param memberId 查询人id
     * @param start    开始位置
     * @param length   请求作品数目
     */
    private void requestWorks(int userId, long memberId, int start, int length) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("member_id", memberId);
        params.put("start", start);
        params.put("length", length);

        RequestHelper.request(worksUrl, requestQueue, responseListener, errorListener, params);
    }

    private void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * 刷新作品列表
     */
    public void refresh() {
        // Ignored while a request is in flight; otherwise the list restarts from offset 0.
        if (!isLoading) {
            isLoading = true;
            pageOffset = 0;
            recyclerView.setRefreshData(true);
            requestWorks(userId, memberId, pageOffset, 15);
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Keeps the current pageOffset, so each new page follows the last successful one.
        if (!isLoading) {
            isLoading = true;
            recyclerView.setRefreshData(true);
            requestWorks(userId, memberId, pageOffset, 15);
        }
    }

    public List<ListItem> getItems() {
        return items;
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWorkClick(int position) {
        int status = items.get(position).getActStatus();
        // Status 1 or 2 shows a toast instead of opening the detail screen.
        if (1 == status || 2 == status) {
            ToastUtil.getInstance().show("作品不存在");

        } else {
            Intent intent = new Intent(context, BlogDetailActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("member_id", memberId);
            intent.putExtra("act_id", items.get(position).getActId());
            intent.putExtra("model", "persinal homage");
            ((Activity) context).startActivityForResult(intent, 4105);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * 从列表中删除item
     *
     * @param actId
     */
    public void removeItem(int actId) {
        //从列表中删除
        int itemsSize = items.size();
        // Removes only the first item with that act id, then clears the cache so the next open
        // fetches from the server again.
        for (int i = 0; i < itemsSize; i++) {
            if (actId == items.get(i).getActId()) {
                items.remove(i);
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (dataCache != null) {
            dataCache.clear();
        }
    }

    private class LoadMoreListener implements PullToZoomRecyclerViewEx.PullLoadingListener {
        @Override
        public void onLoadMore() {
            loadMore();
        }
    }

    private class EmptyRetryListener implements ZoomLoadingHelper.OnZoomRefreshListener {
        @Override
        public void onRefresh() {
            // worksChangeListener is called without a null check, so setWorksChangeListener has to
            // run before this callback can fire.
            worksChangeListener.onRefreshRequested();
            refresh();
        }
    }

    public void setWorksChangeListener(WorksChangeListener worksChangeListener) {
        this.worksChangeListener = worksChangeListener;
    }

    /**
     * Told just before a refresh that starts through the zoom helper's refresh callback.
     */
    public interface WorksChangeListener {
        void onRefreshRequested();
    }
}
