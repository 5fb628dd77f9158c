/*
 * Shows a vertical pull-to-refresh list of AlbumBean entries, paged through AlbumWallLoader, whose
 * results return as Messages on AlbumHandler. The loading flag guards loadAlbums and onLoadMore2
 * so that only one of those requests is pending at a time. Each handled message code clears it.
 * The host context must implement OnAlbumSelectListener, which is handed to PlazaAlbumAdapter.
 * albums is shared with that adapter and changed in place.
 */
package cn.garmevio.photo.ui.discover.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.AlbumListWrap;
import cn.garmevio.photo.data.model.discover.AlbumBean;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.scroll.EndlessScrollHelper;
import cn.garmevio.photo.ui.discover.adapter.PlazaAlbumAdapter;
import cn.garmevio.photo.ui.discover.feed.AlbumWallLoader;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 广场，精彩相册
 */
public class PlazaAlbumFragment extends BaseFragment implements EndlessScrollHelper.OnLoadMoreListener {

    public final String TAG = getClass().getSimpleName();

    private boolean hasMore;
    /**
     * Set in onAttach and cleared in onDetach. The adapter keeps the value present when the view
     * was built.
     */
    private OnAlbumSelectListener listener;
    private PtrWrapRecyclerView refreshView;
    private PlazaAlbumAdapter albumAdapter;
    private AlbumWallLoader albumPresenter;
    private List<AlbumBean> albums = new ArrayList<>();

    private AlbumHandler handler = new AlbumHandler(this);

    /**
     * Handles code 101. It redraws the list and footer without touching albums.
     */
    private void onLoadComplete() {
        loading = false;
        albumAdapter.notifyDataSetChanged();
        refreshView.onRefreshComplete(hasMore);
    }

    /**
     * Uses a weak reference so queued messages do not hold the fragment. Codes 100 and 102 merge
     * results, 101 completes a load, 103 retries a refresh, and 106 and 107 end a load-more.
     */
    private static class AlbumHandler extends Handler {
        private WeakReference<PlazaAlbumFragment> fragmentRef;

        public AlbumHandler(PlazaAlbumFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            PlazaAlbumFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                case 102:
                    fragment.handleAlbumResult(msg);
                    break;
                case 101:
                    fragment.onLoadComplete();
                    break;
                case 103:
                    fragment.onRefreshFailed();
                    break;
                case 106:
                case 107:
                    fragment.onLoadMoreFailed();
                    break;
            }
        }
    }

    /**
     * Codes 100 and 102 carry an AlbumListWrap. A start index of 0 replaces albums, even with an
     * empty page. Otherwise albums equal to existing ones are dropped from the result and the rest
     * are appended, and an empty page changes only hasMore.
     */
    private void handleAlbumResult(Message msg) {
        loading = false;
        AlbumListWrap result = (AlbumListWrap) msg.obj;
        hasMore = result.isHasMore();
        // The footer is updated from the new hasMore before the list is changed.
        refreshView.onRefreshComplete(hasMore);
        //当前要加载的页面为第一页，必须清空
        if (albumPresenter.getStartIndex() == 0) {
            albums.clear();
        }
        if (result.getList() != null && !result.getList().isEmpty()) {
            //先从新列表中移除已存列表中存在的相同数据，再将剩下的添加到列表中
            result.getList().removeAll(albums);
            albums.addAll(result.getList());
        }
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Code 103 clears the guard before calling autoRefresh on the refresh view.
     */
    private void onRefreshFailed() {
        loading = false;
        refreshView.autoRefresh();
    }

    /**
     * Codes 106 and 107 keep the old hasMore and only release the guard and the footer.
     */
    private void onLoadMoreFailed() {
        loading = false;
        refreshView.onRefreshComplete(hasMore);
    }

    public interface OnAlbumSelectListener {
        /**
         * 选择相册
         */
        void onAlbumChosen(AlbumBean albumBean);

        void onAlbumClicked(AlbumBean albumBean);
    }

    public PlazaAlbumFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        initPresenter();
    }

    @Override
    public void onResume() {
        setPageName("discover_plaza_album");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        albumPresenter.clearCache();
    }

    /**
     * Albums requested per page.
     */
    int pageSize = 10;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnAlbumSelectListener fails with a
        // RuntimeException, so listener is non-null while attached.
        if (context instanceof OnAlbumSelectListener) {
            listener = (OnAlbumSelectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPlazaAlbumFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Removes messages already queued so none reaches a detached fragment.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews(View view) {
        refreshView = (PtrWrapRecyclerView) view.findViewById(R.id.fragment_plaza_album_pull_refresh_view);
        albumAdapter = new PlazaAlbumAdapter(view.getContext(), albums, listener);
        refreshView.setLoadingMoreEnabled(true);
        refreshView.getRecyclerView().setAdapter(albumAdapter);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Pull-down reloads from index 0 and pull-up appends; both go through the loading guard in
        // loadAlbums.
        refreshView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                loadAlbums(false);
            }

            @Override
            public void onLoadMore() {
                loadAlbums(true);
            }
        });
    }

    /**
     * True from the moment loadAlbums or onLoadMore2 sends a request until a handled message code
     * arrives.
     */
    private boolean loading = false;

    private void initPresenter() {
        albumPresenter = new AlbumWallLoader(handler);
        // The first page is requested without setting loading, with a final argument of 2.
        albumPresenter.load(0, pageSize, 2);
    }

    public void loadAlbums(boolean isLoadingMore) {
        if (!loading) {
            loading = true;
            // Load-more starts at the current count; with 20 albums loaded the request starts at
            // index 20.
            int startIndex = isLoadingMore ? albums.size() : 0;
            albumPresenter.load(startIndex, pageSize, 3);
        }
    }

    @Override
    public void onLoadMore2() {
        if (!loading) {
            loading = true;
            // The same next-page request as loadAlbums(true), but with a final argument of 1.
            albumPresenter.load(albums.size(), pageSize, 1);
        }
    }

}
