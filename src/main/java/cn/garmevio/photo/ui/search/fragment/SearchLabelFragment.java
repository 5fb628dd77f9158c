/*
 * Provides tag search, showing saved search history while no keyword is active and a
 * pull-to-refresh result list once searchKeyword runs. searchKeyword stores the keyword, saves it
 * to the history database, clears old results, and after 500 ms triggers autoRefresh. That refresh
 * makes onRefresh send the keyword to SearchTipsTask, whose reply returns through
 * SearchMessageHandler as code 100 or 101. New results are de-duplicated against those already
 * shown before being appended. Tapping a result or the work row opens the tag screen through
 * ActiveTagJumper, while tapping a history entry searches again and reports the key to the host
 * activity.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.db.DBOperManager;
import cn.garmevio.photo.data.db.SearchHistoryKey;
import cn.garmevio.photo.data.model.search.SearchLabelSet;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.discover.feed.ActiveTagJumper;
import cn.garmevio.photo.ui.discover.refresh.DataListener;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.search.adapter.HistoryAdapter;
import cn.garmevio.photo.ui.search.adapter.LabelAdapter;
import cn.garmevio.photo.ui.search.task.SearchTipsTask;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchLabelFragment extends BaseFragment implements View.OnClickListener, RefreshListener {

    /**
     * Search replies are posted here by SearchTipsTask, which is given this handler in initViews.
     */
    private SearchMessageHandler handler = new SearchMessageHandler(this);

    private DBOperManager dbManager;
    private SearchTipsTask searchPresenter;
    /**
     * The host activity is cast to DataListener in initViews, so any activity hosting this
     * fragment must implement it.
     */
    private DataListener searchCallback;
    private ActiveTagJumper navigator;

    private Context context;
    private ListView historyListView;
    private HistoryAdapter historyAdapter;
    private RelativeLayout resultLayout;
    private PtrWrapListView refreshList;
    private LabelAdapter resultAdapter;
    private View emptyView;
    private int userId;
    /**
     * Shared with resultAdapter and only changed in place, so the adapter always reads the current
     * results.
     */
    private List<String> resultKeys = new ArrayList<>();
    /**
     * Shared with historyAdapter and kept in step with the database by saveHistory and
     * deleteHistory.
     */
    private List<SearchHistoryKey> historyKeys;

    private View historyHeader;
    private TextView workKeyText;
    private RelativeLayout workLayout;

    //当前搜索的关键词
    private String keyword = "";

    private final int pageSize = 15;
    private boolean hasMore = false;


    /**
     * Holds the fragment weakly, so replies that arrive after it is collected are dropped.
     */
    private static class SearchMessageHandler extends Handler {
        private WeakReference<SearchLabelFragment> fragmentRef;

        private SearchMessageHandler(SearchLabelFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchLabelFragment fragment = fragmentRef.get();
            if (fragment != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100://搜索标签
                        fragment.onSearchLabelLoaded(msg);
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

    /** 加载失败*/
    private void onLoadFailed(){
        // Reattaches the empty view that searchKeyword detached, so an empty result can show it
        // again.
        refreshList.onRefreshComplete(hasMore);
        refreshList.setEmptyView(emptyView);
        updateEmptyView();
        ToastUtil.getInstance().show("加载失败，请检查网络！");
    }

    /** 搜索灵感标签成功 */
    private void onSearchLabelLoaded(Message msg) {
        SearchLabelSet data =(SearchLabelSet) msg.obj;
        refreshList.onRefreshComplete(hasMore);
        refreshList.setEmptyView(emptyView);
        onResultsLoaded(data.getList());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        setPageName("search_tags");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_label, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View v) {
        // Throws ClassCastException if the host activity does not implement DataListener.
        searchCallback = (DataListener) getActivity();
        if (TokenStore.getInstance(context).isTokenValid()) {
            userId = TokenStore.getInstance(context).getUserId();
        }
        dbManager = new DBOperManager(MyApplication.getAppContext(), "labelhistory.db");
        // A null from the database becomes an empty list, so later add and remove calls on
        // historyKeys still work.
        historyKeys = dbManager.findAllHistory() != null ? dbManager.findAllHistory() : new ArrayList<SearchHistoryKey>();
        historyAdapter = new HistoryAdapter(context, historyKeys,this);
        historyListView = (ListView) v.findViewById(R.id.fragment_search_label_lv_history);
        resultLayout = (RelativeLayout) v.findViewById(R.id.fragment_search_label_rl_result);
        refreshList = (PtrWrapListView) v.findViewById(R.id.fragment_search_label_refresh);
        resultAdapter = new LabelAdapter(context, resultKeys);
        emptyView = v.findViewById(R.id.fragment_search_label_empty);
        searchPresenter = new SearchTipsTask(handler);
        historyHeader = LayoutInflater.from(context).inflate(R.layout.item_search_history_head, null);
        workKeyText = (TextView) v.findViewById(R.id.fragment_search_label_work_key);
        workLayout = (RelativeLayout) v.findViewById(R.id.fragment_search_label_work);
        workLayout.setOnClickListener(this);
        // The header is added as non-selectable and shifts list positions by one, which is why the
        // history click handler reads item ids rather than positions.
        historyListView.addHeaderView(historyHeader,null,false);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new HistoryItemClickListener());
        refreshList.setLoadingMoreEnabled(true);
        refreshList.getListView().setAdapter(resultAdapter);
        refreshList.setRefreshListener(this);
        refreshList.getListView().setOnItemClickListener(new ResultItemClickListener());
        navigator = new ActiveTagJumper(context);
        // Starts in history mode; the history list stays hidden if no keys are saved.
        setHistoryVisible(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.poco_search_delect_btn://删除历史记录
                deleteHistory(v);
                break;
            case R.id.fragment_search_label_work://打开一作品列表
                searchWork();
                break;
            default:
                break;
        }
    }

    /**
     * 作品搜索
     */
    private void searchWork() {
        // Uses whatever keyword is current, so it opens the tag screen for the last search.
        new ActiveTagJumper(context).jumpToLabel(keyword);
    }

    @Override
    public void onRefresh() {
        // With no keyword it only ends the indicator. Refresh and load-more send the same request
        // with no offset, and repeats are filtered out in onResultsLoaded.
        if (TextUtils.isEmpty(keyword)) {
            refreshList.onRefreshComplete(hasMore);
        } else {
            searchPresenter.requestTips(keyword);
        }
    }

    @Override
    public void onLoadMore() {
        if (TextUtils.isEmpty(keyword)) {
            refreshList.onRefreshComplete(hasMore);
        } else {
            searchPresenter.requestTips(keyword);
        }
    }


    /**
     * Clearing allows the same key to be searched again, because searchKeyword ignores a key equal
     * to the current keyword.
     */
    public void clearKeyword() {
        keyword = "";
    }

    /** 设置历史记录显示 */
    public void setHistoryVisible(boolean visible) {
        // Does nothing before initViews has found both views.
        if(historyListView == null || resultLayout == null) return;
        if (visible) {
            clearKeyword();
            if (historyKeys == null || historyKeys.isEmpty()) {
                historyListView.setVisibility(View.GONE);
            } else {
                historyListView.setVisibility(View.VISIBLE);
            }
            resultLayout.setVisibility(View.GONE);
        } else {
            historyListView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 搜索关键词 */
    public void searchKeyword(String key) {
        // Ignores empty keys, a repeat of the current key, and calls made before the view exists.
        // For example, searching "cat" twice runs only once unless history mode cleared the
        // keyword in between.
        if(TextUtils.isEmpty(key) || keyword.equals(key) || refreshList== null) return;
        // Detaches the empty view so it does not flash while results are cleared and before the
        // reply arrives.
        refreshList.setEmptyView(null);
        keyword = key;
        workKeyText.setText(keyword);
        setHistoryVisible(false);
        saveHistory(keyword);
        if (resultKeys != null) {
            resultKeys.clear();
            resultAdapter.notifyDataSetChanged();
        }
        refreshList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Posts to the calling thread's looper and waits 500 ms before the refresh, which in turn
        // calls onRefresh.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshList.autoRefresh();
            }
        }, 500);
    }


    /** 保存最近搜索记录 */
    private void saveHistory(String key) {
        if (TextUtils.isEmpty(key) || dbManager==null) return;
        // A new in-memory entry is added only when the database has no row for the trimmed key;
        // saveKeyValue runs in both cases.
        if (!dbManager.isHasHistory(key.trim())) {
            SearchHistoryKey hisKey = new SearchHistoryKey();
            hisKey.setKey_value(key);
            historyKeys.add(hisKey);
            historyAdapter.notifyDataSetChanged();
        }
        dbManager.saveKeyValue(key);
    }

    /** 删除最近搜索记录 */
    private void deleteHistory(View v){
        // The delete button's tag carries the SearchHistoryKey taken from historyKeys, so remove
        // finds that same object. setHistoryVisible then hides the list if it is now empty.
        SearchHistoryKey hisKey = (SearchHistoryKey) v.getTag();
        dbManager.delectKeyValueByKeyValues(hisKey);
        historyKeys.remove(hisKey);
        historyAdapter.notifyDataSetChanged();
        setHistoryVisible(true);
    }

    /** 加载成功 */
    private void onResultsLoaded(List<String> list) {
        if(list!=null && !list.isEmpty()){
            //去重
            list.removeAll(resultKeys);
            resultKeys.addAll(list);
            resultAdapter.notifyDataSetChanged();
            updateEmptyView();
        }else{
            updateEmptyView();
        }
    }

    /** 显示空标签 */
    private void updateEmptyView() {
        // Uses INVISIBLE rather than GONE, so the empty view keeps its space in the layout.
        if (resultKeys.isEmpty() && emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *  历史记录item事件
     */
    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter here is wrapped with the header, so the item id, not the position,
            // serves as the index into historyKeys. Negative ids, which the wrapping adapter
            // returns for the header, are skipped.
            int index = (int) parent.getAdapter().getItemId(position);
            if(index >= 0 ){
                String key = historyKeys.get(index).getKey_value().trim();
                if(TextUtils.isEmpty(key)){
                    Toast.makeText(context, "关键字不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    searchKeyword(key);
                    // Tells the host activity which key was picked from history.
                    searchCallback.onDataLoaded(key);
                }
            }

        }
    }

    /**
     * 搜索结果相应事件
     */
    private class ResultItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The result list has no header, so the id is used as the index without a negative
            // check.
            int index = (int) parent.getAdapter().getItemId(position);
            String key = resultKeys.get(index);
            if(!TextUtils.isEmpty(key)){
                navigator.jumpToLabel(key);
            }
        }
    }
}
