/*
 * Shows a pull-to-refresh photo wall in a justified-row layout. Pages of ListItem come from
 * PhotoPlazaLoader, in "hot" or "new" order as the "type" argument selects. Loader results return
 * as Messages on PhotoPlazaHandler, which passes them to the fragment while it is still reachable.
 * Codes 100 and 102 merge a page into photos; the other handled codes only update the refresh
 * footer or start a refresh. Tapping a tile opens ViewSinglePhotoActivity with the tapped list,
 * and CollectEvent posts from EventBus update a photo's collected flag in place.
 */
package cn.garmevio.photo.ui.discover.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.CollectEvent;
import cn.garmevio.photo.data.model.discover.wall.ListItem;
import cn.garmevio.photo.data.model.discover.wall.PhotoPlazaSet;
import cn.garmevio.photo.data.model.photo.browse.BrowsePhoto;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.scroll.EndlessScrollHelper;
import cn.garmevio.photo.ui.discover.adapter.WallAdapter;
import cn.garmevio.photo.ui.discover.adapter.WallItemClickListener;
import cn.garmevio.photo.ui.discover.feed.PhotoPlazaLoader;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.photo.browse.ViewSinglePhotoActivity;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.view.greenlayout.GreedoLayoutManager;
import cn.garmevio.photo.view.greenlayout.GreedoSpacingDecoration;
import cn.garmevio.photo.view.refreshlayout.ERecyclerView;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 广场-照片
 */
public class PhotoPlazaFragment extends BaseFragment implements EndlessScrollHelper.OnLoadMoreListener, WallItemClickListener, RefreshListener {

    public final String TAG = getClass().getSimpleName();

    /**
     * Last flag reported by the server. It is passed to onRefreshComplete so the footer knows
     * whether more pages exist, and it is reused when a load ends with no new result.
     */
    private boolean hasMore;
    private GreedoLayoutManager layoutManager;
    private WallAdapter photoAdapter;
    private PtrWrapRecyclerView refreshView;
    private ERecyclerView recyclerView;
    private PhotoPlazaLoader photoPresenter;
    /**
     * pageSize is the item count asked for per request. A pageType of 0 selects the hot layout and
     * "hot" order; any other value selects the new layout and "new" order.
     */
    private int pageSize = 10, pageType;
    /**
     * The same list instance is handed to WallAdapter in initViews, so it is changed in place and
     * must not be reassigned.
     */
    private List<ListItem> photos = new ArrayList<>();//瀑布流展示的照片列表
    /**
     * Sent with every load; it stays empty until setKeyword runs after the views exist.
     */
    private String keyword = "";//关键字搜索

    /**
     * Built with the fragment, before the loader, so the loader always has a target. Its queued
     * messages are removed in onDestroy.
     */
    private PhotoPlazaHandler handler = new PhotoPlazaHandler(this);

    /**
     * Does nothing once refreshView is gone. hasMore and the footer are updated even for an empty
     * page. A first page replaces photos, so a refresh that returns nothing leaves none; a null or
     * empty later page leaves photos untouched.
     */
    private void handlePhotoPlazaResult(Message msg) {
        if (null != refreshView) {
            PhotoPlazaSet result = (PhotoPlazaSet) msg.obj;
            hasMore = result.isHasMore();
            refreshView.onRefreshComplete(hasMore);

            //当前要加载的页面为第一页，必须清空
            if (photoPresenter.getStartIndex() == 0) {
                photos.clear();
            }
            if (result.getList() != null && !result.getList().isEmpty()) {
                //先从新列表中移除已存列表中存在的相同数据，再将剩下的添加到列表中
                result.getList().removeAll(photos);
                // For example, with 10 photos loaded and a page of 10 whose first 2 are already
                // present, 8 are appended, and the next load-more starts at index 18.
                photos.addAll(result.getList());
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void startRefresh() {
        if (null != refreshView) {
            refreshView.autoRefresh();
        }
    }

    private void showLoadMoreState() {
        if (null != refreshView) {
            refreshView.onRefreshComplete(hasMore);
        }
    }

    /**
     * Static, and holding only a weak reference, so a queued message does not keep a finished
     * fragment alive. Once the fragment is collected, its messages are dropped.
     */
    private static class PhotoPlazaHandler extends Handler {
        private WeakReference<PhotoPlazaFragment> fragmentRef;

        public PhotoPlazaHandler(PhotoPlazaFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhotoPlazaFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Codes 101, 106 and 107 only redraw the footer with the current hasMore, 103 starts
            // an automatic refresh, and any other code is ignored.
            switch (msg.what) {
                case 100:
                case 102:
                    fragment.handlePhotoPlazaResult(msg);
                    break;
                case 101:
                    fragment.showLoadMoreState();
                    break;
                case 103:
                    fragment.startRefresh();
                    break;
                case 106:
                case 107:
                    fragment.showLoadMoreState();
                    break;
            }
        }
    }

    public PhotoPlazaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageType = getArguments().getInt("type", 0);
        }
        // Registration lasts until onDestroy, so CollectEvent updates still reach photos while the
        // fragment's view is torn down.
        EventBus.getDefault().register(this);//注册EventBus
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//反注册EventBus
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        if (pageType == 0) {
            view = inflater.inflate(R.layout.fragment_photo_plaza_hot2, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_photo_plaza_new2, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        // loadFirstPage creates photoPresenter, so refresh, load-more and onStop all depend on it
        // having run.
        loadFirstPage();
    }

    @Override
    public void onResume() {
        setPageName("discover_plaza_photo");
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        photoPresenter.clearCache();
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        refreshView = (PtrWrapRecyclerView) view.findViewById(R.id.fragment_photo_plaza_pull_refresh_view);
        recyclerView = refreshView.getRecyclerView();
        photoAdapter = new WallAdapter(getContext(), photos);
        photoAdapter.setListener(this);

        layoutManager = new GreedoLayoutManager(photoAdapter);
        // Caps row height at screen width / 1.9; on a 1080 px wide screen that is 568 px (568.4
        // truncated by the int cast).
        int caculeteRowHeight = (int) (ScreenUtils.getScreenWidth(getContext()) / 1.9);
        layoutManager.setMaxRowHeight(caculeteRowHeight);
        layoutManager.setBalanceLastRow(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GreedoSpacingDecoration(1));

        refreshView.setLoadingMoreEnabled(true);
        recyclerView.setAdapter(photoAdapter);
        refreshView.setRefreshListener(this);
    }

    private void loadFirstPage() {
        String sortOrder = (pageType == 0) ? "hot" : "new";
        int sessionId = TokenStore.getInstance().getUserId();
        photoPresenter = new PhotoPlazaLoader(handler);
        // Each call builds a new loader bound to handler. The first page always starts at index 0
        // with a final argument of 2, where refresh and load-more pass 3 and onLoadMore2 passes 1.
        photoPresenter.load(sessionId, 0, pageSize, sortOrder, keyword, 2);
    }

    public static PhotoPlazaFragment newInstance(int type) {
        PhotoPlazaFragment fragment = new PhotoPlazaFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Jumps back to the top first, because a refresh clears and replaces the whole list.
        layoutManager.scrollToPosition(0);
        loadPhotos(false);
    }

    @Override
    public void onLoadMore() {
        loadPhotos(true);
    }

    public void loadPhotos(boolean isLoadingMore) {
        String sort_order = (pageType == 0) ? "hot" : "new";
        // A refresh starts at 0, which makes handlePhotoPlazaResult clear photos. Load-more starts
        // at the current count, so with 20 photos the request starts at index 20.
        int startIndex = isLoadingMore ? photos.size() : 0;
        int sessionId = TokenStore.getInstance().getUserId();
        photoPresenter.load(sessionId, startIndex, pageSize, sort_order, keyword, 3);
    }

    @Override
    public void onLoadMore2() {
        String sort_order = (pageType == 0) ? "hot" : "new";
        int sessionId = TokenStore.getInstance().getUserId();
        // Asks for the same next page as loadPhotos(true), but with a final argument of 1.
        photoPresenter.load(sessionId, photos.size(), pageSize, sort_order, keyword, 1);
    }

    /**
     * The keyword is stored only once the views exist; before that the call does nothing. A pull
     * refresh then reloads the list for it.
     */
    public void setKeyword(String keyword) {
        if (null != refreshView) {
            this.keyword = keyword;
            refreshView.autoRefresh();
        }
    }

    @Override
    public void onWallItemClick(List<ListItem> list, int position) {
        Intent intent = new Intent(getActivity(), ViewSinglePhotoActivity.class);
        // The whole tapped list is converted, and position indexes into it, so the viewer can page
        // through its neighbours.
        ArrayList<BrowsePhoto> singlePhotoArr = toBrowsePhotos(list);
        intent.putExtra("single_photo_arr", singlePhotoArr);
        intent.putExtra("position", position);
        // Request code 3001; onActivityResult here only forwards to super.
        startActivityForResult(intent, 3001);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 将ListItem列表转换为BrowsePhoto列表
     */
    private ArrayList<BrowsePhoto> toBrowsePhotos(List<ListItem> list) {
        ArrayList<BrowsePhoto> singlePhotoArr = new ArrayList<BrowsePhoto>();
        for (ListItem photo : list) {
            BrowsePhoto browsePhoto = new BrowsePhoto();
            browsePhoto.setActId(photo.getActId());
            browsePhoto.setActLink(photo.getLink());
            browsePhoto.setCollected(photo.getIsCollected());
            browsePhoto.setOwnerId(photo.getOwnerId());
            browsePhoto.setOwnerName(photo.getOwnerNickname());
            // Each item needs an item URL array holding both the 750 and 440 sizes, because the
            // chained getters are read without checks.
            browsePhoto.setBigImgUrl(photo.getItemUrlArr().getSize750().getUrl());
            browsePhoto.setSmallImgUrl(photo.getItemUrlArr().getSize440().getUrl());
            browsePhoto.setPhotoItemId(photo.getPhotoItemId());
            browsePhoto.setTitle(photo.getItemTitle());
            singlePhotoArr.add(browsePhoto);
        }
        return singlePhotoArr;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus事件响应，用于响应收藏事件
     *
     * @param event 事件参数封装类
     */
    @Subscribe
    public void onEvent(CollectEvent event) {
        EventLogger.logWarning(TAG, "onEvent itemId:" + event.getItemId());

        final int itemId = event.getItemId();
        final Boolean collected = event.isCollected();

        //更新列表中的收藏状态
        if (itemId > 0) {
            // Only ids above zero are matched. Only the first photo carrying that id is updated,
            // then the loop stops.
            for (ListItem photo : photos) {
                if (photo.getPhotoItemId() == itemId) {
                    photo.setIsCollected(collected);
                    EventLogger.logWarning(TAG, "itemId:" + itemId);
                    break;
                }
            }
        }
    }
}
