/*
 * Shows one page of a paged interview list inside a pull-to-refresh list and opens the tapped
 * entry in PocoWebActivity. The page's topic, type and page numbers come from arguments set by
 * newInstance and read in onCreate. The first load happens either in initViews, when this page is
 * the one shown first, or later in setUserVisibleHint, and the loaded flag keeps it to one of the
 * two. Loader results return as messages to ExtremeHandler, which calls the fragment back to fill
 * or extend the shared items list. onStop cancels loading and onDestroy clears the handler queue.
 */
package cn.garmevio.photo.ui.discover.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.interview.InterviewSet;
import cn.garmevio.photo.data.model.interview.ListItem;
import cn.garmevio.photo.ui.discover.adapter.InterviewListAdapter;
import cn.garmevio.photo.ui.discover.feed.InterviewListLoader;
import cn.garmevio.photo.ui.scroll.EndlessScrollHelper;
import cn.garmevio.photo.ui.web.PocoWebActivity;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import com.baidu.mobstat.StatService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 访谈列表
 */
public class ExtremeFragment extends Fragment implements View.OnClickListener, EndlessScrollHelper.OnLoadMoreListener, RefreshListener {
    /**
     * Returns a new instance of this fragment for the given section
     */
    public static ExtremeFragment newInstance(String topic, String type, int pageNumber, int firstShowNumber) {
        // These keys, spelling included, must match the ones onCreate reads back; a mismatch
        // silently yields null or 0.
        ExtremeFragment fragment = new ExtremeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("topic", topic);
        bundle.putString("Type", type);
        bundle.putInt("PageNumber", pageNumber);
        bundle.putInt("FisrtShowNumber", firstShowNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String topic;
    private String type;
    private int pageNumber;
    /**
     * When pageNumber equals firstShowNumber, initViews loads at once; otherwise the first load
     * waits until setUserVisibleHint reports the page visible.
     */
    private int firstShowNumber;
    private View emptyView;
    private PtrWrapListView listView;
    private InterviewListLoader extremePresenter;
    private EndlessScrollHelper listHelper;
    private Context context;
    private List<ListItem> items;
    private InterviewListAdapter adapter;
    //是否已发起首次加载
    private boolean loaded = false;
    private final int pageSize = 10;
    /**
     * Taken from each result and passed to onRefreshComplete to keep or end load-more; it starts
     * true.
     */
    private boolean hasMore = true;

    public ExtremeFragment() {

    }

    /**
     * Created with the fragment, so it is in place before initViews hands it to the loader.
     */
    private ExtremeHandler handler = new ExtremeHandler(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, topic and type stay null and both numbers stay 0, so 0 equals 0 and
        // the page loads eagerly in initViews.
        if (getArguments() != null) {
            topic = getArguments().getString("topic");
            type = getArguments().getString("Type");
            pageNumber = getArguments().getInt("PageNumber");
            firstShowNumber = getArguments().getInt("FisrtShowNumber");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops loading while the fragment is stopped, so no result is delivered to a hidden page.
        if (extremePresenter != null)
            extremePresenter.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every queued message so none reaches the destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extreme, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView builds the loader; loaded then stays false, so
        // initViews or a later hint can still start the first load.
        if (isVisibleToUser && !loaded) {
            if (extremePresenter != null) {
                loaded = true;
                extremePresenter.load(topic, type, 0, pageSize, 2);
            }
        }
    }

    private void initViews(View view) {

        emptyView = view.findViewById(R.id.fragment_extreme_content_null);
        listView = (PtrWrapListView) view.findViewById(R.id.fragment_extreme_listview);
        items = new ArrayList<>();
        adapter = new InterviewListAdapter(getActivity(), items,
                this);
        extremePresenter = new InterviewListLoader(handler);
        listHelper = new EndlessScrollHelper(listView.getListView());
        listView.setLoadingMoreEnabled(true);
        listView.setRefreshListener(this);
        listView.getListView().setAdapter(adapter);
        listHelper.setOnLoadMoreListener(this);
        // Setting loaded first stops a later visibility hint from issuing a second first-page
        // request.
        if (firstShowNumber == pageNumber) {
            loaded = true;
            extremePresenter.load(topic, type, 0, pageSize, 2);
        }
    }

    @Override
    public void onLoadMore2() {

        // Uses the same offset scheme as onLoadMore, the current row count, but passes 1 instead
        // of 3 as the last argument.
        extremePresenter.load(topic, type, items.size(), pageSize, 1);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.item_extreme_onclick_layout:
                // Logs a statistics event before navigating, so it is counted even if the screen
                // fails to open.
                StatService.onEvent(context, "event/list_detail_x", "首页-潜水航拍列表-详情");
                // The clicked view's tag must hold a ListItem; its WAP URL is the only data handed
                // to the web screen.
                ListItem item = (ListItem) v.getTag();
                Intent intent = new Intent();
                intent.setClass(getActivity(), PocoWebActivity.class);
                intent.putExtra("url", item.getWapUrl());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;

        }
    }

    @Override
    public void onRefresh() {

        // Hides the hint while reloading from offset 0; the result handlers show it again if
        // nothing comes back.
        emptyView.setVisibility(View.GONE);
        extremePresenter.load(topic, type, 0, pageSize, 3);
    }

    @Override
    public void onLoadMore() {

        // With 30 rows loaded this asks for 10 more starting at offset 30.
        extremePresenter.load(topic, type, items.size(), pageSize, 3);
    }

    private void loadFailed() {
        // Ends the refresh spinner with the last known hasMore, toasts the failure, and shows the
        // hint if the list is empty.
        listView.onRefreshComplete(hasMore);
        ToastUtil.getInstance().show("加载失败，请检查网络！");
        updateEmptyView();
    }

    private void handleResult(Message message) {

        // The cast is unchecked, so messages 100 and 102 must carry an InterviewSet.
        InterviewSet set = (InterviewSet) message.obj;
        hasMore = set.isHasMore();
        listView.onRefreshComplete(hasMore);

        //需要刷新
        if (extremePresenter.getCurrentStart() == 0) {
            // Offset 0 means first page or refresh, so the rows are replaced rather than appended
            // to.
            items.clear();
        }
        items.addAll(set.getList());
        adapter.notifyDataSetChanged();
        updateEmptyView();

    }

    private void refreshDelayed() {

        // Starts the pull-to-refresh at once, with no delay.
        listView.autoRefresh();
    }

    private void updateLoadMore() {

        listView.onRefreshComplete(hasMore);

    }

    private void updateEmptyView() {

        // Shows the hint only when items is null or has no rows, and hides it otherwise.
        listView.setEmptyView(emptyView);
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private static class ExtremeHandler extends Handler {
        /**
         * Weak, so a pending message cannot keep the fragment alive; a cleared reference makes
         * handleMessage return early.
         */
        private WeakReference<ExtremeFragment> fragmentRef;

        public ExtremeHandler(ExtremeFragment f) {
            fragmentRef = new WeakReference<ExtremeFragment>(f);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ExtremeFragment frag = fragmentRef.get();
            if (frag == null) {
                return;
            }

            super.handleMessage(msg);
            // 100 and 102 fill the list, 101 reports failure, 103 refreshes, and 106 and 107 only
            // reset the refresh state.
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
                default:
                    break;
            }
        }

    }

}
