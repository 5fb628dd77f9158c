/*
 * Shows a user search page that switches between a saved keyword history and a paged list of
 * matching users. History keys come from a local database and are shared by the history list,
 * saveHistory and deleteHistory. Requests go through SearchUserTask together with the logged-in
 * user id. Results and failures come back as what 100 and 101 messages, which are applied only
 * when they arrive on the handler currently stored in the fragment; what 6001 and 6002 carry
 * follow-state updates and follow failures. The loading flag allows one request at a time, and
 * search builds a new handler and task for each new keyword.
 */
package cn.garmevio.photo.ui.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.db.DBOperManager;
import cn.garmevio.photo.data.db.SearchHistoryKey;
import cn.garmevio.photo.data.model.search.SearchUserItem;
import cn.garmevio.photo.data.model.search.SearchUserSet;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.discover.refresh.DataListener;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.search.adapter.HistoryAdapter;
import cn.garmevio.photo.ui.search.adapter.SearchUserAdapter;
import cn.garmevio.photo.ui.search.task.SearchUserTask;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户对应页面
 */
public class SearchUserFragment extends BaseFragment implements View.OnClickListener, RefreshListener {
    private RelativeLayout resultLayout;//加载主画面布局
    private PtrWrapListView refreshList;//加载
    private View emptyView;//加载为空状态
    private Context context;

    private SearchUserAdapter userAdapter;//用户显示适配器

    /**
     * With 15 per page, a refresh asks from offset 0 and the second load-more asks from offset 30.
     */
    private final int pageSize = 15;//请求数量
    private boolean hasMore = true;
    private String keyword = "";
    private List<SearchUserItem> users = new ArrayList<>();
    /**
     * Stays 0 when initView finds no valid token; it is sent with every request.
     */
    private int loginUserId;
    /**
     * This is set when a request is sent and cleared in handleResult, onLoadFailed and when search
     * starts a new keyword. While it is set, refresh and load-more requests are ignored.
     */
    private boolean loading;

    /**
     * search replaces this handler, so a late reply for an earlier keyword fails the identity
     * check in FragmentHandler.
     */
    private SearchUserFragment.FragmentHandler handler;
    private SearchUserTask userSearchLoader;

    private View historyHeader;//历史header
    private HistoryAdapter historyAdapter;
    private DataListener searchListener;//通过搜索接口返回搜多关键字
    private ListView historyList;//历史列表
    private DBOperManager dbManager;
    private List<SearchHistoryKey> historyKeys;//历史列表


    public SearchUserFragment() {
        handler = new SearchUserFragment.FragmentHandler(this);
    }

    private static class FragmentHandler extends Handler {

        private WeakReference<SearchUserFragment> fragmentRef;

        public FragmentHandler(SearchUserFragment fragment) {

            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            SearchUserFragment fragment = fragmentRef.get();

            if (fragment != null) {

                super.handleMessage(msg);

                switch (msg.what) {

                    case 100://加载成功
                        // A result is applied only when this handler is still the fragment's
                        // current one; a handler dropped by search discards its late replies.
                        if (fragment.handler == this)
                            fragment.handleResult(msg);

                        break;
                    case 101://加载失败

                        if (fragment.handler == this)
                            fragment.onLoadFailed();
                        break;

                    // There is no handler check here, so follow updates sent through the handler
                    // that SearchUserAdapter received in initView are still applied after search
                    // replaces the field.
                    case 6001://关注状态更新
                        fragment.updateUserRelation(msg);
                        break;

                    case 6002://关注失败
                        ToastUtil.getInstance().show("关注失败");
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void updateUserRelation(Message msg) {

        // A missing user id reads as -1 and a missing relation as 0; every item with a matching id
        // is updated.
        int uid = msg.getData().getInt("LikeOnViewModel_member", -1);
        int relation = msg.getData().getInt("LikeOnViewModel_relation", 0);

        int size = users.size();
        for (int i = 0; i < size; i++) {

            if (uid == users.get(i).getUserId()) {

                users.get(i).setRelation(relation);
            }
        }
    }

    private void onLoadFailed() {
        // Clearing loading lets the next pull or load-more send a request again.
        loading = false;
        refreshList.setEmptyView(emptyView);
        refreshList.onRefreshComplete(hasMore);
        updateEmptyView();
        ToastUtil.getInstance().show("加载失败，请检查网络！");
    }

    private void handleResult(Message msg) {
        loading = false;
        SearchUserSet userSet = (SearchUserSet) msg.obj;
        hasMore = userSet.isHasMore();
        refreshList.setEmptyView(emptyView);
        refreshList.onRefreshComplete(hasMore);
        appendUsers(userSet.getList());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // Any keyword read here is cleared when initView calls showHistoryOrResult(true), so
            // the page starts on the history.
            keyword = getArguments().getString("key");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        setPageName("search_user");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages from the current handler only; handlers that search replaced
        // earlier are not reached here.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_user, container, false);
        initView(view);


        return view;
    }


    /**
     * 初始化view
     */
    private void initView(View view) {
        // The hosting activity must implement DataListener, or this cast throws
        // ClassCastException.
        searchListener = (DataListener) this.getActivity();

        if (TokenStore.getInstance(context).isTokenValid())
            loginUserId = TokenStore.getInstance(context).getUserId();

        //历史记录
        dbManager = new DBOperManager(MyApplication.getAppContext(), "userhistory.db");
        // The same list is handed to HistoryAdapter, so saveHistory and deleteHistory change it in
        // place and then notify the adapter.
        historyKeys = dbManager.findAllHistory() != null ? dbManager.findAllHistory() : new ArrayList<SearchHistoryKey>();
        historyAdapter = new HistoryAdapter(context, historyKeys, this);


        historyList = (ListView) view.findViewById(R.id.fragment_search_user_lv_history);
        resultLayout = (RelativeLayout) view.findViewById(R.id.fragment_search_user_rl_result);
        refreshList = (PtrWrapListView) view.findViewById(R.id.fragment_search_user_refresh);
        // The adapter keeps the handler as it is now; handlers that search creates later are not
        // passed to it.
        userAdapter = new SearchUserAdapter(context, users, handler);
        emptyView = view.findViewById(R.id.fragment_search_user_empty);
        userSearchLoader = new SearchUserTask(handler);


        historyHeader = LayoutInflater.from(context).inflate(R.layout.item_search_history_head, null);
        // The header is added as a non-selectable row, so the ListView wraps the adapter and
        // reports id -1 for it; HistoryItemClickListener relies on this.
        historyList.addHeaderView(historyHeader, null, false);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new HistoryItemClickListener());

        refreshList.setLoadingMoreEnabled(true);
        refreshList.getListView().setAdapter(userAdapter);
        refreshList.setRefreshListener(this);
        refreshList.getListView().setOnItemClickListener(new UserItemClickListener());

        //初始化未加载
        showHistoryOrResult(true);

    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            // The fragment is HistoryAdapter's click listener, so taps on the delete buttons in
            // history rows arrive here.
            case R.id.poco_search_delect_btn://删除
                deleteHistory(v);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {

        if (TextUtils.isEmpty(keyword)) {

            refreshList.onRefreshComplete(hasMore);
        } else if (!loading) {

            loading = true;
            emptyView.setVisibility(View.GONE);
            // A refresh always starts at offset 0, so appendUsers replaces the list instead of
            // extending it.
            userSearchLoader.loadUsers(loginUserId, keyword, 0, pageSize);
        }
    }

    @Override
    public void onLoadMore() {
        if (TextUtils.isEmpty(keyword)) {

            refreshList.onRefreshComplete(hasMore);
        } else if (!loading) {

            loading = true;
            // The offset is the count already shown: after one full page of 15, the request starts
            // at 15.
            userSearchLoader.loadUsers(loginUserId, keyword, users.size(), pageSize);
        }
    }


    /**
     * 清除关键字
     */
    public void clearKeyword() {
        keyword = "";
    }

    /**
     * 显示历史或者加载结果
     *
     * @param isHistory true 显示历史 false 显示结果
     */
    public void showHistoryOrResult(boolean isHistory) {
        // Returns while the views are not yet created, so calls made before onCreateView have no
        // effect.
        if(historyList == null || resultLayout == null)
            return;

        if (isHistory) {
            // Clearing the keyword means a later search for the same word passes the equality
            // check in search and reloads.
            clearKeyword();
            if (historyKeys != null && !historyKeys.isEmpty()) {
                historyList.setVisibility(View.VISIBLE);
            } else {
                historyList.setVisibility(View.GONE);
            }
            resultLayout.setVisibility(View.GONE);
        } else {
            historyList.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 传入关键字进行搜搜
     */
    public void search(String key) {

        // A repeat of the current keyword is ignored; it is searched again only after
        // showHistoryOrResult(true) has cleared keyword.
        if (TextUtils.isEmpty(key) || keyword.equals(key) || refreshList == null)
            return;

        // Detaching the empty view keeps it from showing over the cleared list until a result or a
        // failure attaches it again.
        refreshList.setEmptyView(null);
        this.keyword = key;
        // A pending request is dropped with its handler, so its refresh never ends.
        loading = false;
        // A fresh handler and task make replies for the previous keyword fail the handler check;
        // both are replaced together so the task posts to the current handler.
        handler = new SearchUserFragment.FragmentHandler(this);
        userSearchLoader = new SearchUserTask(handler);
        showHistoryOrResult(false);
        saveHistory(key);
        if (users != null) {
            users.clear();
            userAdapter.notifyDataSetChanged();
        }

        refreshList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // The load starts through autoRefresh after 500 ms, on the calling thread's looper. While
        // the last refresh is pending or still closing, autoRefresh does nothing: the new keyword
        // is then requested directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshList.autoRefresh();
                if (!loading) {
                    onRefresh();
                }
            }
        }, 500);
    }

    /**
     * 保存历史关键字记录
     */
    private void saveHistory(String key) {

        if (TextUtils.isEmpty(key) || dbManager == null)
            return;

        // Only a key not yet stored is added to the in-memory list, but saveKeyValue still runs
        // for every key. The stored check uses the trimmed key, while the list receives the key as
        // given.
        if (!dbManager.isHasHistory(key.trim())) {//判断本地数据库中没有相同key value
            SearchHistoryKey skey = new SearchHistoryKey();
            skey.setKey_value(key);
            historyKeys.add(skey);
            historyAdapter.notifyDataSetChanged();
        }
        dbManager.saveKeyValue(key);
    }

    /**
     * 删除搜索历史记录
     */
    private void deleteHistory(View v) {

        // The tag of the clicked delete button must hold its SearchHistoryKey. remove finds it in
        // historyKeys by that same object or by SearchHistoryKey equality.
        SearchHistoryKey skey = (SearchHistoryKey) v.getTag();
        dbManager.delectKeyValueByKeyValues(skey);
        historyKeys.remove(skey);
        historyAdapter.notifyDataSetChanged();
        showHistoryOrResult(true);
    }


    private void appendUsers(List<SearchUserItem> searchUserItems) {

        // Only null is skipped here. An empty first page still clears users below and so shows the
        // empty view.
        if (searchUserItems == null) {
            updateEmptyView();
            return;
        }

        // The first page replaces the list: a refresh returning 15 users leaves exactly those 15.
        if (userSearchLoader.getStart() == 0) {//第一页数据清除并刷新
            users.clear();
        }
        // Drops users already shown, as decided by SearchUserItem.equals, so overlapping pages do
        // not add duplicate rows.
        searchUserItems.removeAll(users);
        users.addAll(searchUserItems);

        userAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {

        // INVISIBLE rather than GONE keeps the empty view's space in the layout.
        if (users.isEmpty() && emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 用户列表项点击事件
     */
    private class UserItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id from the list's adapter is used as the index into users, so it must match the
            // row's position in users.
            int i = (int) parent.getAdapter().getItemId(position);

            SearchUserItem searchUserItem = users.get(i);
            UserProfileNavigator.startPersonalCenter(context, searchUserItem.getUserId());
        }

    }

    /**
     * 搜索历史记录点击事件
     */
    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // For the header row the wrapping adapter returns id -1, which this check skips. Other
            // ids come from HistoryAdapter and index historyKeys.
            int index = (int) parent.getAdapter().getItemId(position);
            if(index >= 0){
                String key = historyKeys.get(index).getKey_value().trim();

                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(context, "关键字不能为空", Toast.LENGTH_SHORT).show();
                } else {

                    // search saves the key and reloads only when it differs from keyword; the
                    // activity is then told which key was chosen.
                    search(key);
                    searchListener.onDataLoaded(key);
                }

            }

        }
    }
}
