/*
 * Shows an album's photos in a justified row grid with pull-to-refresh and load-more, fetching
 * pages through a presenter that reports back as handler messages on this fragment. A subclass
 * builds the adapter in createAdapter, which runs inside initViews after recyclerView is set and
 * before the layout manager that needs the adapter is built. Message codes 100, 102 and 106 carry
 * a page to merge into items, 101 and 107 only end a load, and 103 clears the flag and asks the
 * refresh view to refresh again. The loading flag keeps loadPage and onLoadMore2 from overlapping.
 * Collect events from EventBus keep each item's collected flag current; on the own-album screen
 * they also remove the uncollected item.
 */
package cn.garmevio.photo.ui.collect.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.CollectEvent;
import cn.garmevio.photo.data.model.collect.list.CollectListSet;
import cn.garmevio.photo.data.model.collect.list.ListItem;
import cn.garmevio.photo.data.model.photo.browse.BrowsePhoto;
import cn.garmevio.photo.ui.collect.adapter.BaseAlbumAdapter;
import cn.garmevio.photo.ui.collect.album.CollectListPresenter;
import cn.garmevio.photo.ui.scroll.EndlessScrollHelper;
import cn.garmevio.photo.ui.discover.adapter.ItemsLoadedListener;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.photo.browse.ViewSinglePhotoActivity;
import cn.garmevio.photo.util.DensityUtils;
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

public abstract class BaseAlbumDetailFragment extends Fragment implements EndlessScrollHelper.OnLoadMoreListener, ItemsLoadedListener {

    /**
     * Label for the warnings written by onEvent.
     */
    public final String tag = this.getClass().getSimpleName();
    protected ERecyclerView recyclerView;
    protected BaseAlbumAdapter<ListItem> adapter;
    /**
     * The subclasses hand this same list to their adapters, so every change here must be followed
     * by an adapter notify call.
     */
    protected List<ListItem> items = new ArrayList<>();
    private PtrWrapRecyclerView refreshView;
    private GreedoLayoutManager layoutManager;
    /**
     * Number of items asked for per request; load-more continues from items.size() rather than
     * from a page number.
     */
    private int pageSize = 15;
    /**
     * Set to true when loadPage or onLoadMore2 sends a request, and set back to false by every
     * handler path that ends a load, including the error path.
     */
    private boolean loading = false;
    /**
     * Last hasMore reported by the server; passed to onRefreshComplete so the refresh view knows
     * whether to offer load-more.
     */
    private boolean hasMore = true;
    private int userId;
    private CollectListPresenter presenter;
    public int topicId;
    public int memberId;

    /**
     * The presenter receives this handler in initViews and posts its results here; onDestroy
     * clears whatever is still queued.
     */
    private DetailHandler handler = new DetailHandler(this);


    /**
     * Holds the fragment only weakly, so a reply that arrives after the fragment has been
     * collected is dropped instead of keeping it in memory.
     */
    private static class DetailHandler extends Handler {
        private WeakReference<BaseAlbumDetailFragment> fragmentRef;

        public DetailHandler(BaseAlbumDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseAlbumDetailFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Codes 100, 102 and 106 all take the success path, and only 103 triggers a new
                // refresh.
                switch (msg.what) {
                    case 100:
                    case 102:
                    case 106:
                        fragment.onLoadSucceeded(msg);
                        break;
                    case 101:
                        fragment.finishLoadingMore();
                        break;

                    case 103:
                        fragment.onLoadError();
                        break;

                    case 107:
                        fragment.finishRefreshing();
                        break;


                }
            }

        }
    }

    private void finishLoadingMore() {
        loading = false;
        refreshView.onRefreshComplete(hasMore);
    }

    /*
    * 请求成功
    * @param message
    */
    private void onLoadSucceeded(Message message) {
        // Whether to replace or append depends on the start the presenter last used: start 0
        // clears items first, any other start appends. For example, 15 items followed by a
        // load-more from 15 that returns 15 gives 30.
        loading = false;
        //根据是刷新还是加载更多，对items进行处理
        CollectListSet bean = (CollectListSet) message.obj;
        hasMore = bean.isHasMore();
        refreshView.onRefreshComplete(hasMore);

        if (presenter.getStart() == 0) {
            items.clear();
        }
        items.addAll(bean.getList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the flag before autoRefresh so that a refresh started through the listener is not
     * blocked by loadPage's guard.
     */
    private void onLoadError() {
        loading = false;
        refreshView.autoRefresh();
    }

    private void finishRefreshing() {
        loading = false;
        refreshView.onRefreshComplete(hasMore);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent can run for the whole life of
        // the fragment, even while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Also cancels the delayed autoRefresh that onEvent may have posted, so it cannot run
        // after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plaza_album_detail, container, false);
        // initViews must come first because it creates the presenter that requestFirstPage uses.
        initViews(view);
        requestFirstPage();
        return view;
    }

    private void initViews(View view) {
        refreshView = (PtrWrapRecyclerView) view.findViewById(R.id.fragment_plaza_album_detail_pull_refresh_view);//下拉刷新控件
        refreshView.setCriticalValueToVisible(8);//设置滚动隐藏虚拟键阈值
        recyclerView = refreshView.getRecyclerView();
        // Must follow the recyclerView assignment, because the subclasses call setAdapter on it,
        // and must precede the layout manager, which is built from the adapter.
        createAdapter();
        layoutManager = new GreedoLayoutManager(adapter);
        // Both heights scale with screen width: on a 1080 px screen the maximum row height is 1080
        // / 1.9 = 568 and the row height is 1080 * 0.587 = 633 after truncation.
        int maxRowHeight = (int) ((double) ScreenUtils.getScreenWidth(getContext()) / 1.9);
        layoutManager.setMaxRowHeight(maxRowHeight);
        int rowheight = (int) ((double) ScreenUtils.getScreenWidth(getContext()) * 0.587);
        layoutManager.setRowHeight(rowheight);
        // The subclass adapters enable a header card, so the layout manager is told to leave room
        // for it.
        layoutManager.setHasHeader(true);
        layoutManager.setBalanceLastRow(true);

        recyclerView.setLayoutManager(layoutManager);
        int spacing = DensityUtils.dip2px(getContext(), 1);
        recyclerView.addItemDecoration(new GreedoSpacingDecoration(spacing));
        //加载更多
        refreshView.setLoadingMoreEnabled(true);
        refreshView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Jumps to the top because a refresh reloads from start 0 and replaces the whole
                // list.
                layoutManager.scrollToPosition(0);

                loadPage(false);
            }

            @Override
            public void onLoadMore() {
                loadPage(true);
            }
        });
        presenter = new CollectListPresenter(handler);
    }

    protected abstract void createAdapter();

    /**
     * Uses start 0 without checking or setting the loading flag, and passes a different final
     * argument to the presenter than loadPage and onLoadMore2 do.
     */
    private void requestFirstPage() {
        userId = TokenStore.getInstance().getUserId();
        presenter.load(userId, 0, pageSize, topicId, memberId, 2);
    }

    /**
     * Returns without doing anything while a request is in flight. Refresh starts at 0 and
     * load-more starts at items.size(); for example, 30 shown items request items 30 to 44.
     */
    public void loadPage(boolean isLoadMore) {
        if (!loading) {
            loading = true;
            int start = 0;
            if (isLoadMore) {
                start = items.size();
            }
            userId = TokenStore.getInstance().getUserId();
            presenter.load(userId, start, pageSize, topicId, memberId, 3);
        }
    }


    /**
     * Same offset rule as a load-more in loadPage, but reached through the endless scroll callback
     * and sent with its own final presenter argument.
     */
    @Override
    public void onLoadMore2() {
        if (!loading) {
            loading = true;
            int offset = items.size();
            userId = TokenStore.getInstance().getUserId();
            presenter.load(userId, offset, pageSize, topicId, memberId, 1);
        }
    }


    /**
     * Opens the single-photo viewer on the tapped position with the given list converted to
     * BrowsePhoto objects. The result goes to the host activity, not to this fragment.
     */
    @Override
    public void onItemsLoaded(List<ListItem> items, int position) {
        Intent intent = new Intent(getActivity(), ViewSinglePhotoActivity.class);
        ArrayList<BrowsePhoto> browsePhotoList = toBrowsePhotos(items);
        intent.putExtra("single_photo_arr", browsePhotoList);
        intent.putExtra("position", position);
        getActivity().startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * Copies fields one to one, with the item title used as both owner name and title. Every item
     * must have a cover with both the 750 and 440 sizes, or this throws.
     */
    private ArrayList<BrowsePhoto> toBrowsePhotos(List<ListItem> items) {
        ArrayList<BrowsePhoto> browsePhotos = new ArrayList<>();
        for (ListItem listItem : items) {
            BrowsePhoto photo = new BrowsePhoto();
            photo.setActId(listItem.getActId());
            photo.setActLink(listItem.getLink());
            photo.setCollected(listItem.getIsCollected());
            photo.setOwnerId(listItem.getOwnerId());
            photo.setOwnerName(listItem.getTitle());
            photo.setBigImgUrl(listItem.getCover().getSize750().getUrl());
            photo.setSmallImgUrl(listItem.getCover().getSize440().getUrl());
            photo.setPhotoItemId(listItem.getItemId());
            photo.setTitle(listItem.getTitle());
            browsePhotos.add(photo);
        }
        return browsePhotos;

    }

    @Subscribe
    public void onEvent(CollectEvent event) {
        EventLogger.logWarning(tag, "onEvent itemId:" + event.getItemId());
        int itemId = event.getItemId();
        Boolean isCollected = event.isCollected();
        // Only positive ids are matched, and only the first item with that id is updated.
        if (itemId > 0) {

            for (ListItem item : items) {

                if (item.getItemId() == itemId) {
                    item.setIsCollected(isCollected);
                    EventLogger.logWarning(tag, "itemId:" + itemId);
                    break;
                }

            }
        }

        // Only the own-album subclass reacts to a cancel: it removes the first item with this id
        // that is now uncollected, lowers the header count, and refreshes the whole list after 500
        // ms. The count is lowered even when no item was removed.
        if (itemId > 0 && event.isCancelCollect()) {
            if (this instanceof MyAlbumDetailFragment) {
                for (ListItem item : items) {
                    if (item.getItemId() == itemId && !item.getIsCollected()) {
                        items.remove(item);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();

                ((MyAlbumDetailFragment) this).decrementCount();
                // Posted on the handler so that onDestroy's removeCallbacksAndMessages cancels it
                // if the fragment goes away first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.autoRefresh();
                    }
                }, 500);

            }
        }

    }
}
