/*
 * Shows a topic search page that switches between a saved keyword history and a paged result list.
 * History keys come from a local database opened in initView, and the history list, saveHistory
 * and deleteHistory all share them. Results are requested through SearchTopicsTask, which is given
 * a handler; what 100 messages on that handler go to handleResult and what 101 messages go to
 * onLoadFailed. A search sets keyword, empties topics and starts a refresh after a short delay,
 * and later pages start at the current topics size. Nothing happens in search or
 * showHistoryOrResult until the views exist.
 */
package cn.garmevio.photo.ui.search.fragment;

import android.content.Context;
import android.content.Intent;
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
import cn.garmevio.photo.data.model.interview.InterviewSet;
import cn.garmevio.photo.data.model.interview.ListItem;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.discover.refresh.DataListener;
import cn.garmevio.photo.ui.search.adapter.HistoryAdapter;
import cn.garmevio.photo.ui.search.adapter.TopicListAdapter;
import cn.garmevio.photo.ui.search.task.SearchTopicsTask;
import cn.garmevio.photo.ui.web.PocoWebActivity;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索话题对应页面
 */
public class SearchTopicsFragment extends BaseFragment implements View.OnClickListener, RefreshListener {

    private RelativeLayout resultLayout;//加载主画面布局
    private PtrWrapListView refreshList;//加载
    private View emptyView;//加载为空状态
    private Context context;

    private TopicListAdapter topicAdapter;//话题显示适配器

    /**
     * Page length sent with each request; with 10 per page, the third page (a load-more after two
     * full pages) asks from offset 20.
     */
    private final int pageSize = 10;//请求话题数量
    /**
     * Taken from the last InterviewSet and passed unchanged to every onRefreshComplete call,
     * including the calls made for an empty keyword and for failures.
     */
    private boolean hasMore = true;
    /**
     * An empty keyword means there is no active search, and onRefresh and onLoadMore then only end
     * the refresh. doSearch compares against this value to skip repeat searches.
     */
    private String keyword = "";
    /**
     * Backing list of topicAdapter; it is never reassigned, so it is cleared and refilled in place
     * for the adapter to see the changes.
     */
    private List<ListItem> topics = new ArrayList<>();

    private SearchTopicsFragment.FragmentHandler handler;
    private SearchTopicsTask topicSearchLoader;

    private View historyHeader;//历史header
    private HistoryAdapter historyAdapter;
    private DataListener searchListener;//通过搜索接口返回搜多关键字
    private ListView historyList;//历史列表
    private DBOperManager dbManager;
    private List<SearchHistoryKey> historyKeys;//历史列表
    private boolean showHistory = true;//是否默认展示 历史界面

    public SearchTopicsFragment() {
        // Created with the fragment, before any view exists, so that initView can hand it to
        // SearchTopicsTask.
        handler = new SearchTopicsFragment.FragmentHandler(this);
    }

    /**
     * Holds the fragment weakly so pending messages do not keep it alive; a message that arrives
     * after the fragment is collected is dropped.
     */
    private static class FragmentHandler extends Handler {

        private WeakReference<SearchTopicsFragment> fragmentRef;

        public FragmentHandler(SearchTopicsFragment fragment) {

            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            SearchTopicsFragment fragment = fragmentRef.get();

            if (fragment != null) {

                super.handleMessage(msg);

                switch (msg.what) {

                    case 100://加载成功

                        fragment.handleResult(msg);

                        break;
                    case 101://加载失败

                        fragment.onLoadFailed();

                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void onLoadFailed() {

        // The empty view is attached again here because doSearch detaches it while a new search
        // loads.
        refreshList.setEmptyView(emptyView);
        refreshList.onRefreshComplete(hasMore);
        ToastUtil.getInstance().show("加载失败，请检查网络！");
    }

    private void handleResult(Message msg) {
        // For what 100, obj must be an InterviewSet. hasMore is stored before onRefreshComplete so
        // the list gets the new value.
        InterviewSet interviewSet = (InterviewSet) msg.obj;
        hasMore = interviewSet.isHasMore();
        refreshList.setEmptyView(emptyView);
        refreshList.onRefreshComplete(hasMore);
        appendTopics(interviewSet.getList());
    }

    /**
     * @param keyword 传入关键字
     * @param showHistory  true 显示历史 false 显示加载
     */
    public static SearchTopicsFragment newInstance(boolean showHistory, String keyword) {

        // The values go into arguments rather than fields so that onCreate can read them again
        // when the system recreates the fragment.
        SearchTopicsFragment fragment = new SearchTopicsFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_history", showHistory);
        args.putString("search_key", keyword);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showHistory = getArguments().getBoolean("show_history");
            keyword = getArguments().getString("search_key");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        setPageName("search_topics");
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_topics, container, false);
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
        //历史记录
        dbManager = new DBOperManager(MyApplication.getAppContext(), "topicslhistory.db");
        // The same list is handed to HistoryAdapter, so saveHistory and deleteHistory change it in
        // place and then notify the adapter.
        historyKeys = dbManager.findAllHistory() != null ? dbManager.findAllHistory() : new ArrayList<SearchHistoryKey>();
        historyAdapter = new HistoryAdapter(context, historyKeys, this);


        historyList = (ListView) view.findViewById(R.id.fragment_search_topics_lv_history);
        resultLayout = (RelativeLayout) view.findViewById(R.id.fragment_search_topics_rl_result);
        refreshList = (PtrWrapListView) view.findViewById(R.id.fragment_search_topics_refresh);
        topicAdapter = new TopicListAdapter(context, topics);
        emptyView = view.findViewById(R.id.fragment_search_topics_empty);
        topicSearchLoader = new SearchTopicsTask(handler);

        historyHeader = LayoutInflater.from(context).inflate(R.layout.item_search_history_head,null);
        // The header is added as a non-selectable row before setAdapter, which makes the ListView
        // wrap the adapter; see HistoryItemClickListener for how positions map to ids.
        historyList.addHeaderView(historyHeader,null,false);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new HistoryItemClickListener());

        refreshList.setLoadingMoreEnabled(true);
        refreshList.getListView().setAdapter(topicAdapter);
        refreshList.setRefreshListener(this);
        refreshList.getListView().setOnItemClickListener(new TopicItemClickListener());

        // With showHistory false, the keyword from the arguments is searched at once. The true
        // flag makes doSearch reload it even when it equals keyword, and keeps it out of the saved
        // history.
        if(showHistory){
            showHistoryOrResult(true);
        }else{
            showHistoryOrResult(false);
            doSearch(keyword,true);
        }

    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            // The fragment is passed to HistoryAdapter as its click listener, so taps on the
            // delete buttons in history rows arrive here.
            case R.id.poco_search_delect_btn://删除
                deleteHistory(v);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {

        // With no keyword there is nothing to request, so the pull is just ended.
        if (TextUtils.isEmpty(keyword)) {

            refreshList.onRefreshComplete(hasMore);
        } else {

            emptyView.setVisibility(View.GONE);
            // A refresh always requests from offset 0; appendTopics then clears the old items
            // because the task reports a start of 0.
            topicSearchLoader.loadTopics(keyword, 0, pageSize, 3);
        }
    }

    @Override
    public void onLoadMore() {
        if (TextUtils.isEmpty(keyword)) {

            refreshList.onRefreshComplete(hasMore);
        } else {
            // The offset is the count already shown: after two full pages of 10, the request
            // starts at 20.
            topicSearchLoader.loadTopics(keyword, topics.size(), pageSize, 3);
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
        if (historyList == null || resultLayout == null)
            return;

        if (isHistory) {
            // Clearing the keyword here means a later search for the same word is treated as new
            // and reloads.
            clearKeyword();
            // With no keys the history list is hidden, since only its header would be left to
            // show.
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

        doSearch(key, false);
    }


    /**
     * @param isFromHistory 是否来自历史记录
     */
    private void doSearch(String key, boolean isFromHistory) {

        // Does nothing for an empty key or before initView has run.
        if (TextUtils.isEmpty(key) || refreshList == null)
            return;

        //来自历史数据 或者关键字不相同时 重新加载数据
        if (isFromHistory || !keyword.equals(key)) {
            // Detaching the empty view keeps it from showing over the cleared list until a result
            // or a failure attaches it again.
            refreshList.setEmptyView(null);
            this.keyword = key;
            showHistoryOrResult(false);
            if(!isFromHistory){
                saveHistory(key);
            }
            if (topics != null) {
                topics.clear();
                topicAdapter.notifyDataSetChanged();
            }

            refreshList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // The load starts through refreshList.autoRefresh 500 ms later, on the looper of the
            // thread that called doSearch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList.autoRefresh();
                }
            }, 500);
        }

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
        // Re-applies visibility so the list hides once its last key is deleted; this also clears
        // keyword.
        showHistoryOrResult(true);
    }

    private void appendTopics(List<ListItem> tempTopics) {

        // A null or empty page leaves the current items in place and only updates the empty view.
        if (tempTopics == null || tempTopics.isEmpty()) {
            updateEmptyView();
            return;
        }

        if (topicSearchLoader.getStart() == 0) {//第一页数据清除并刷新
            topics.clear();
        }
        // Drops items already shown, as decided by ListItem.equals, so overlapping pages do not
        // add duplicate rows.
        tempTopics.removeAll(topics);
        topics.addAll(tempTopics);
        topicAdapter.notifyDataSetChanged();

        updateEmptyView();
    }

    private void updateEmptyView() {

        // INVISIBLE rather than GONE keeps the empty view's space in the layout.
        if (topics.isEmpty() && emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 话题列表点击事件
     */
    private class TopicItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The click position is used directly as the index into topics.
            ListItem item = topics.get(position);
            Intent intent = new Intent();
            intent.setClass(getActivity(), PocoWebActivity.class);
            intent.putExtra("url", item.getWapUrl());
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    /**
     * 搜索历史记录点击事件
     */
    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // For the header row, the wrapping HeaderViewListAdapter returns id -1, which the
            // check below skips. Other ids come from HistoryAdapter and are used as indexes into
            // historyKeys.
            int index = (int) parent.getAdapter().getItemId(position);
            if(index >= 0){
                String key = historyKeys.get(index).getKey_value().trim();

                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(context, "关键字不能为空", Toast.LENGTH_SHORT).show();
                } else {

                    // search saves the key again and reloads only when it differs from keyword;
                    // the activity is then told which key was chosen.
                    search(key);
                    searchListener.onDataLoaded(key);
                }

            }

        }
    }
}
