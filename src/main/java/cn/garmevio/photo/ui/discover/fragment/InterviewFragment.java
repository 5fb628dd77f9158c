/*
 * Shows a paged list of interview items and loads the first page only when the tab is the one
 * shown first or becomes visible, with hasLoaded keeping that load from running twice.
 * InterviewPresenter reports through InterviewMessageHandler, which merges pages, updates the
 * footer and posts InterviewEvent objects on EventBus so another component can react to the
 * refresh and complete states. Refresh requests offset 0, and load-more paths request offset
 * items.size(). Tapping an item opens its web page.
 */
package cn.garmevio.photo.ui.discover.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.InterviewEvent;
import cn.garmevio.photo.data.model.interview.InterviewSet;
import cn.garmevio.photo.data.model.interview.ListItem;
import cn.garmevio.photo.ui.discover.adapter.InterviewAdapter;
import cn.garmevio.photo.ui.discover.feed.InterviewPresenter;
import cn.garmevio.photo.ui.scroll.EndlessScrollHelper;
import cn.garmevio.photo.ui.web.PocoWebActivity;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.ERecyclerView;

import com.baidu.mobstat.StatService;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InterviewFragment extends Fragment implements View.OnClickListener, EndlessScrollHelper.OnLoadMoreListener, ERecyclerView.OnLoadMoreListener {


    private int pageNumber;
    /**
     * Compared with pageNumber in initViews; when they are equal, this tab loads as soon as its
     * view is built.
     */
    private int firstShowNumber;
    private String type;
    /**
     * Every request asks for 10 items.
     */
    private final int pageSize = 10;
    private boolean hasMore = true;

    private List<ListItem> items;

    private View emptyView;
    private ERecyclerView recyclerView;
    private InterviewAdapter adapter;
    private InterviewPresenter presenter;
    private Context context;
    private EndlessScrollHelper exposureHelper;
    /**
     * Set by whichever of setUserVisibleHint or initViews starts the first load, so the other one
     * skips it.
     */
    private boolean hasLoaded = false;
    private InterviewMessageHandler handler = new InterviewMessageHandler(this);

    /**
     * Static with a weak reference so pending messages do not hold the fragment; messages arriving
     * after it is collected are ignored.
     */
    private static class InterviewMessageHandler extends Handler {
        private WeakReference<InterviewFragment> fragmentRef;

        public InterviewMessageHandler(InterviewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            InterviewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                case 102:
                    fragment.onDataLoaded(msg);
                    break;
                case 101:
                    fragment.onLoadFailed();
                    break;
                case 103:
                    fragment.onRefreshRequested();
                    break;
                case 106:
                case 107:
                    fragment.onLoadFinished();
                    break;
                default:
                    break;
            }
        }
    }

    private void onLoadFailed() {
        stopLoadingUi();
        ToastUtil.getInstance().show("加载失败，请检查网络！");
        updateEmptyView();
    }

    /**
     * If the presenter's start is 0 the list is replaced, otherwise the page is appended: 10
     * items, then a request at start 10, gives 20.
     */
    private void onDataLoaded(Message msg) {
        InterviewSet set = (InterviewSet) msg.obj;
        hasMore = set.isHasMore();
        stopLoadingUi();
        if (presenter.getStart() == 0) {
            items.clear();
        }
        items.addAll(set.getList());
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Instead of reloading here, a refresh event is posted for the EventBus subscriber to act on.
     */
    private void onRefreshRequested() {
        postRefreshEvent();
    }

    private void onLoadFinished() {
        stopLoadingUi();
    }

    /**
     * The "FisrtShowNumber" key must be spelled exactly as onCreate reads it.
     */
    public static InterviewFragment newInstance(String type, int pageNumber, int firstShowNumber) {
        InterviewFragment fragment = new InterviewFragment();
        Bundle args = new Bundle();
        args.putString("Type", type);
        args.putInt("PageNumber", pageNumber);
        args.putInt("FisrtShowNumber", firstShowNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public InterviewFragment() {
    }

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
            pageNumber = getArguments().getInt("PageNumber");
            firstShowNumber = getArguments().getInt("FisrtShowNumber");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.cancelRequests();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interview, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //避免多次加载
        if (isVisibleToUser && !hasLoaded && presenter != null) {
            hasLoaded = true;
            presenter.loadInterviews(type, 0, pageSize, 2);
        }
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.interview_content_null);
        recyclerView = (ERecyclerView) view.findViewById(R.id.interview_listview);
        recyclerView.setLoadMoreListener(this);
        recyclerView.setLoadingMoreEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        items = new ArrayList<>();
        adapter = new InterviewAdapter(getActivity(), items, this);
        presenter = new InterviewPresenter(handler);
        exposureHelper = new EndlessScrollHelper(recyclerView);

        recyclerView.setAdapter(adapter);
        exposureHelper.setOnLoadMoreListener(this);
        // The tab shown first, or a visible tab whose view was recreated, loads immediately, since
        // its visibility hint may have arrived before the presenter existed.
        hasLoaded = false;
        if (firstShowNumber == pageNumber || getUserVisibleHint()) {
            hasLoaded = true;
            presenter.loadInterviews(type, 0, pageSize, 2);
        }
    }

    /**
     * Shown only when no items are held.
     */
    private void updateEmptyView() {
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore2() {
        presenter.loadInterviews(type, items.size(), pageSize, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_interview_onclick_layout:
                StatService.onEvent(context, "event/list_detail_interview", "首页-人物对话列表-详情");
                ListItem item = (ListItem) v.getTag();
                Intent intent = new Intent();
                intent.setClass(getActivity(), PocoWebActivity.class);
                intent.putExtra("url", item.getWapUrl());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    private void postRefreshEvent() {
        InterviewEvent event = new InterviewEvent();
        event.setRefresh(true);
        EventBus.getDefault().post(event);
    }

    private void postCompleteEvent() {
        InterviewEvent event = new InterviewEvent();
        event.setComplete(true);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts the complete event before updating the footer, so listeners learn the load ended
     * either way.
     */
    private void stopLoadingUi() {
        postCompleteEvent();
        updateRefreshState();
    }

    private void updateRefreshState() {
        // With more pages the footer is updated; otherwise it shows the no-more state.
        if (hasMore) {
            recyclerView.updateFooter();
        } else {
            recyclerView.showNoMore();
        }
    }

    /**
     * Public but not an override here; it hides the empty view and requests offset 0, so the
     * result replaces items.
     */
    public void onRefresh() {
        emptyView.setVisibility(View.GONE);
        presenter.loadInterviews(type, 0, pageSize, 3);
    }

    @Override
    public void onLoadMore() {
        presenter.loadInterviews(type, items.size(), pageSize, 3);
    }

}
