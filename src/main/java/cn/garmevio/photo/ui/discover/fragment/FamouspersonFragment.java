/*
 * Shows a paged list of users, each row with a head image and three photo thumbnails, and keeps
 * follow state in sync. Arguments fix the type id and page numbers. The first load starts in
 * initViews for the page shown first, otherwise in setUserVisibleHint. BestUserPresenter and the
 * adapter share FamouspersonHandler, which routes list results, failures, refresh signals and
 * follow outcomes to the fragment. A local broadcast receiver, registered in onCreate and removed
 * in onDestroy, passes follow changes made elsewhere to the adapter. Head taps open the user's
 * profile and thumbnail taps open the matching photo post.
 */
package cn.garmevio.photo.ui.discover.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.data.model.discover.bestpocoer.ActListItem;
import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoItem;
import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoerSet;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.discover.adapter.FamousPersonAdapter;
import cn.garmevio.photo.ui.discover.feed.BestUserPresenter;
import cn.garmevio.photo.ui.discover.refresh.DiscoverScreenUtils;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.scroll.EndlessScrollHelper;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.user.PersonalCenterActivity;
import cn.garmevio.photo.util.Md5Util;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 高手列表
 */
public class FamouspersonFragment extends Fragment implements EndlessScrollHelper.OnLoadMoreListener, RefreshListener {

    /**
     * The action is an MD5 hash of a fixed label, so the receiver matches whichever sender builds
     * the same hashed string.
     */
    public static final String ACTION_TO_PERSONAL = Md5Util.md5("REQUESTCODE_TO_PERSONAL");
    /**
     * Returns a new instance of this fragment for the given section
     */
    public static FamouspersonFragment newInstance(int typeId, String type, int pageNumber, int firstShowNumber) {

        // Keys, spelling included, must match those read in onCreate; note that the type id and
        // the type string go under separate keys.
        FamouspersonFragment fragment = new FamouspersonFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        bundle.putInt("TypeId", typeId);
        bundle.putInt("PageNumber", pageNumber);
        bundle.putInt("FisrtShowNumber", firstShowNumber);
        fragment.setArguments(bundle);
        return fragment;

    }

    private String type;
    private int typeId;
    private int pageNumber;
    private int firstShowNumber;
    private View emptyView;
    private PtrWrapListView listView;
    private BestUserPresenter famouspersonPresenter;
    private EndlessScrollHelper listHelper;
    /**
     * Stays 0 unless initViews finds a valid token; 0 then stands for a signed-out user in every
     * load request.
     */
    private int userId;
    private Context context;
    private FamousPersonAdapter adapter;

    private boolean loaded = false;
    private final int pageSize = 10;
    //每个item的宽
    private int itemWidth = 140;
    private boolean hasMore = true;

    public FamouspersonFragment() {
    }

    //初始化list数据
    private List<BestPocoItem> items = new ArrayList<>();

    /**
     * The same handler is given to both the presenter and the adapter, so list results and follow
     * outcomes share one dispatch.
     */
    private FamouspersonHandler handler = new FamouspersonHandler(this);

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered in onCreate, before onCreateView builds the adapter, so
            // an early broadcast is ignored.
            if (action != null && adapter != null) {
                if (action.equals(ACTION_TO_PERSONAL)) {
                    // Missing extras fall back to relation 0 and id -1 before the adapter is asked
                    // to update the matching row.
                    int relation = intent.getIntExtra(PersonalCenterActivity.EXTRA_RELATION, 0);
                    int pocoId = intent.getIntExtra(PersonalCenterActivity.EXTRA_POCO_ID, -1);
                    adapter.updateRelation(relation, pocoId);
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("Type");
            typeId = getArguments().getInt("TypeId");
            pageNumber = getArguments().getInt("PageNumber");
            firstShowNumber = getArguments().getInt("FisrtShowNumber");
        }
        IntentFilter intentFilter = new IntentFilter(ACTION_TO_PERSONAL);
        // Registered on the application context's local manager, so the receiver lasts until
        // onDestroy removes it, whether or not the view exists.
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (famouspersonPresenter != null)
            famouspersonPresenter.cancelRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so that clearing the handler below still
        // runs.
        try {
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_famousperson, container, false);

        initViews(view);
        // Cleared after initViews, so a rebuilt view is loaded again the next time
        // setUserVisibleHint reports the page visible.
        loaded = false;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint may come before the presenter exists; then nothing is sent and loaded stays
        // false.
        if (isVisibleToUser && !loaded) {
            if (famouspersonPresenter != null) {
                loaded = true;
                famouspersonPresenter.loadBest(typeId, userId, 0, pageSize, 2);
            }
        }
    }

    private void initViews(View view) {
        //如果token无效，userid默认0，即未登录状态
        if (TokenStore.getInstance(context).isTokenValid()) {
            // Read only while the token is valid, so the same account id goes to the adapter and
            // to every request.
            userId = TokenStore.getInstance(context).getUserId();
        }
        emptyView = view.findViewById(R.id.famousperson_content_null);
        listView = (PtrWrapListView) view.findViewById(R.id.famousperson_listview);
        // Each row holds three thumbnails side by side, so each gets a third of the screen width.
        itemWidth = DiscoverScreenUtils.getScreenWidth(getActivity()) / 3;
        adapter = new FamousPersonAdapter(getActivity(),
                userId, handler, items, itemWidth);
        famouspersonPresenter = new BestUserPresenter(handler);
        listHelper = new EndlessScrollHelper(listView.getListView());
        listView.setRefreshListener(this);
        listView.setLoadingMoreEnabled(true);
        // Set before the adapter is attached, so clicks inside rows are routed to
        // ItemClickListener from the first display.
        adapter.setItemClickListener(new ItemClickListener());
        listView.getListView().setAdapter(adapter);
        listHelper.setOnLoadMoreListener(this);

        // Only the page whose number matches firstShowNumber loads here; the others wait for the
        // visibility hint.
        if (firstShowNumber == pageNumber) {
            famouspersonPresenter.loadBest(typeId, userId, 0, pageSize, 2);
            loaded = true;
        }
    }

    /**
     * item内部点击事件接口
     */
    private class ItemClickListener implements FamousPersonAdapter.OnItemClickListener {
        @Override
        public void onItemClick(View v, int position) {
            // Left, center and right thumbnails map to entries 0, 1 and 2 of the row's act list,
            // so a row must hold at least that many entries for each tap.
            switch (v.getId()) {
                case R.id.famousperson_listview_iv_head:
                    UserProfileNavigator.open(context, items.get(position).getUserId());
                    break;
                case R.id.famousperson_listview_iv_left:
                    openBlog(items.get(position).getActList().get(0));
                    break;
                case R.id.famousperson_listview_iv_center:
                    openBlog(items.get(position).getActList().get(1));
                    break;
                case R.id.famousperson_listview_iv_right:
                    openBlog(items.get(position).getActList().get(2));
                    break;

            }
        }
    }

    @Override
    public void onLoadMore2() {
        // Same offset as onLoadMore, the current row count, but with 1 as the last argument
        // instead of 3.
        famouspersonPresenter.loadBest(typeId, userId, items.size(), pageSize, 1);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // With 10 rows held, this asks for rows starting at offset 10.
        famouspersonPresenter.loadBest(typeId, userId, items.size(), pageSize, 3);
    }

    @Override
    public void onRefresh() {
        emptyView.setVisibility(View.GONE);
        // Hides the hint and reloads from offset 0; handleResult replaces the rows when that page
        // arrives.
        famouspersonPresenter.loadBest(typeId, userId, 0, pageSize, 3);
    }


    private void onLikeResult(Message message) {
        message.getData().getInt("LikeOnViewModel_member", -1);
        // Relation 1 or 2 counts as following and gets the success toast; any other value,
        // including the default 0, gets the unfollow toast.
        int relation = message.getData().getInt("LikeOnViewModel_relation", 0);
        if (1 == relation || 2 == relation) {
            ToastUtil.getInstance().show("关注成功");
        } else {
            ToastUtil.getInstance().show("已取消关注");
        }
    }

    private void loadFailed() {
        // Skipped when no view has been built, since the list and the hint belong to the view.
        if (listView != null) {
            listView.onRefreshComplete(hasMore);
            ToastUtil.getInstance().show("加载失败，请检查网络！");
            updateEmptyView();
        }

    }

    private void handleResult(Message message) {

        BestPocoerSet set = (BestPocoerSet) message.obj;
        // A null set or list still ends the refresh spinner, but leaves the rows and hasMore as
        // they were.
        if (set != null && set.getList() != null) {
            hasMore = set.isHasMore();
            listView.onRefreshComplete(hasMore);
            //需要刷新
            if (famouspersonPresenter.getStart() == 0) {
                // A start of 0 means first page or refresh. After 20 rows, a refresh leaves just
                // the new page, while a load-more from 20 appends to it.
                items.clear();
            }
            items.addAll(set.getList());
            adapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            listView.onRefreshComplete(hasMore);
        }
    }

    private void refreshDelayed() {
        // Starts the pull-to-refresh at once, with no delay.
        listView.autoRefresh();
    }

    private void updateLoadMore() {
        listView.onRefreshComplete(hasMore);
    }

    private void updateEmptyView() {
        // Re-registers the hint, then shows it only when items is null or empty.
        listView.setEmptyView(emptyView);
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 照片item点击事件
     *
     * @param item 照片对象
     */
    private void openBlog(ActListItem item) {
        // A null entry is skipped; otherwise only its user id and act id are copied into a new
        // ListItem for the detail screen.
        if (null != item) {
            ListItem listItem = new ListItem();
            listItem.setUserId(item.getUserId());
            listItem.setActId(item.getActId());
            Intent intent = new Intent(context, BlogDetailActivity.class);
            intent.putExtra("item_blog", listItem);
            intent.putExtra("model", "persinal homage");
            // The context saved in onAttach is the host Activity, which the cast on the next line
            // relies on for the slide animation.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    private static class FamouspersonHandler extends Handler {
        /**
         * Weak, so queued messages never keep the fragment alive; once it is collected, every
         * message is ignored.
         */
        private WeakReference<FamouspersonFragment> fragmentRef;

        public FamouspersonHandler(FamouspersonFragment f) {
            fragmentRef = new WeakReference<FamouspersonFragment>(f);
        }

        @Override
        public void handleMessage(final Message msg) {
            final FamouspersonFragment frag = fragmentRef.get();
            if (frag == null) {
                return;
            }

            super.handleMessage(msg);
            // 100 and 102 fill the list, 101 reports failure, 103 refreshes, 106 and 107 reset the
            // refresh state, 6001 reports a follow change and 6002 a failed request.
            switch (msg.what) {
                case 100:
                case 102:
                    frag.handleResult(msg);
                    break;
                case 101:
                    frag.loadFailed();
                    break;
                case 103:
                    frag.refreshDelayed();
                    break;
                case 106:
                case 107:
                    frag.updateLoadMore();
                    break;
                case 6001:
                    frag.onLikeResult(msg);
                    break;
                case 6002:
                    ToastUtil.getInstance().show("请求失败，请稍后再试");
                    break;
                default:
                    break;
            }
        }

    }
}
