/*
 * Lists the user's albums in a vertical list with pull-to-refresh and load-more, loading pages of
 * 10 through an AlbumListLoader that replies on this fragment's handler. The loadingMore flag,
 * recorded when a load is sent, decides whether a reply appends to albumList or replaces it. The
 * first load tries the cache and falls back to an automatic refresh after 500 ms. The host
 * activity must implement AlbumInteractionListener, which the adapter receives, and can patch
 * single rows through removeAlbum and updateAlbumTitle. A cancel-collect event reloads the list.
 */
package cn.garmevio.photo.ui.collect.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.CollectEvent;
import cn.garmevio.photo.data.model.collect.UserAlbumBean;
import cn.garmevio.photo.ui.collect.adapter.MyAlbumAdapter;
import cn.garmevio.photo.ui.collect.album.AlbumListLoader;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyAlbumFragment extends Fragment {

    public final String tag = this.getClass().getSimpleName();
    private PtrWrapRecyclerView refreshView;
    /**
     * Taken from the host in onAttach, which runs before initViews hands it to the adapter.
     */
    private MyAlbumFragment.AlbumInteractionListener listener;
    /**
     * Read by the handler when a reply arrives, so it reflects the most recent loadPage call.
     */
    private boolean loadingMore;
    private boolean hasMore;
    private List<UserAlbumBean> albumList = new ArrayList<>();
    private MyAlbumAdapter adapter;
    private AlbumListLoader loader;
    private int memberId;


    public static MyAlbumFragment newInstance(int memberId) {
        MyAlbumFragment fragment = new MyAlbumFragment();
        Bundle args = new Bundle();
        args.putInt("member_id", memberId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds the first album with this topic id by linear search, then removes it and animates only
     * that row. If no album matches, nothing happens.
     */
    public void removeAlbum(int topicId) {
        int index = -1;
        for (int i = 0, size = albumList.size(); i < size; i++) {
            UserAlbumBean album = albumList.get(i);
            if (album.getTopicId() == topicId) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            albumList.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Same search as removeAlbum; changes the title in place and redraws only that row, doing
     * nothing when the id is absent.
     */
    public void updateAlbumTitle(int topicId, String title) {
        int index = -1;
        for (int i = 0, size = albumList.size(); i < size; i++) {
            UserAlbumBean album = albumList.get(i);
            if (album.getTopicId() == topicId) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            albumList.get(index).setTitle(title);
            adapter.notifyItemChanged(index);
        }
    }

    public interface AlbumInteractionListener {
        void onAlbumSelected(UserAlbumBean album);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments that newInstance sets; without them getArguments returns null and
        // this line throws.
        memberId = getArguments().getInt("member_id");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_album, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are built before the first load, because both the cache reply and the delayed
        // refresh use refreshView.
        initViews(view);
        loadFirstPage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time so a host that is not a listener is caught before the adapter is
        // built.
        if (context instanceof MyAlbumFragment.AlbumInteractionListener) {
            listener = (MyAlbumFragment.AlbumInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPlazaAlbumFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels queued loader replies and any pending delayed autoRefresh, so neither touches
        // views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews(View root) {
        refreshView = (PtrWrapRecyclerView) root.findViewById(R.id.fragment_my_album_pull_refresh_view);  //下拉刷新控件
        adapter = new MyAlbumAdapter(root.getContext(), albumList, listener);
        refreshView.getRecyclerView().setAdapter(adapter);

        refreshView.setCriticalValueToVisible(8);      //设置滚动隐藏虚拟键阈值
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(root.getContext()));
        //加载更多
        refreshView.setLoadingMoreEnabled(true);
        refreshView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(false);
            }

            @Override
            public void onLoadMore() {
                loadPage(true);
            }
        });
    }

    /*
    * 加载第一页面
    */
    private void loadFirstPage() {
        // The loader is created lazily here and in loadPage, so either can be the first to run.
        if (loader == null) {
            loader = new AlbumListLoader(handler);
        }
        // The cache is tried with the same start 0 and size 10 that a refresh would use.
        if (!loader.tryLoadCache(memberId, 0, 10)) {
            //没有缓存时，手动刷新
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 500);
        }
    }


    /**
     * Unlike the detail screens, there is no in-flight guard. Load-more starts at
     * albumList.size(), so 10 albums request items 10 to 19.
     */
    public void loadPage(boolean isLoadMore) {
        this.loadingMore = isLoadMore;
        if (loader == null) {
            loader = new AlbumListLoader(handler);
        }
        int start = 0;
        if (isLoadMore) {
            start = albumList.size();
        }
        loader.load(memberId, start, 10);
    }

    /**
     * An anonymous handler that holds the fragment strongly; onDestroy removes its pending
     * messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    Bundle bundle = (Bundle) msg.obj;
                    // Code 100 carries a Bundle with the album list under "list" and the
                    // more-pages flag under "hasMore".
                    ArrayList<UserAlbumBean> albums = bundle.getParcelableArrayList("list");
                    hasMore = bundle.getBoolean("hasMore");
                    refreshView.onRefreshComplete(hasMore);
                    // A refresh clears the list before adding the reply, so the list holds only
                    // the first page afterwards.
                    if (loadingMore) {
                        albumList.addAll(albums);
                    } else {
                        albumList.clear();
                        albumList.addAll(albums);
                    }

                    adapter.notifyDataSetChanged();

                    break;

                case 101:
                    // Code 101 ends the refresh or load without new data and keeps the previous
                    // hasMore.
                    refreshView.onRefreshComplete(hasMore);
                    adapter.notifyDataSetChanged();
                    break;

            }

        }
    };

    @Subscribe
    public void onEvent(CollectEvent event) {
        EventLogger.logWarning(tag, "onEvent itemId:" + event.getItemId());
        int itemId = event.getItemId();
        Boolean isCollected = event.isCollected();

        // Rather than editing a single row, any cancel-collect with a positive item id reloads the
        // whole list after 500 ms.
        if (itemId > 0 && event.isCancelCollect()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 500);
        }

    }

}
