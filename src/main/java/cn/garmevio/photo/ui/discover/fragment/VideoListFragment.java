/*
 * Shows a paged list of interview items in an ERecyclerView. Pages come from InterviewListLoader,
 * which reports back through MessageHandler messages that are routed to onDataLoaded, onLoadFailed
 * or finishRequest. The first page loads once, either in initViews when this fragment's page is
 * the one shown first or on its first visibility hint; the loaded flag prevents a second initial
 * load. Each finished request posts a complete InterviewEvent on EventBus and updates the list
 * footer, and tapping an item opens its web page.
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
import cn.garmevio.photo.ui.discover.feed.InterviewListLoader;
import cn.garmevio.photo.ui.web.PocoWebActivity;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.ERecyclerView;

import com.baidu.mobstat.StatService;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * description: 发现首页 - 人物访谈
 */
public class VideoListFragment extends Fragment implements View.OnClickListener, ERecyclerView.OnLoadMoreListener {
    private String topic;
    private String type;
    private int pageNumber;
    private int firstShowNumber;

    private View emptyView;
    private ERecyclerView recyclerView;

    private InterviewListLoader presenter;
    private InterviewAdapter adapter;
    private Context context;
    private List<ListItem> items;
    /**
     * Set before any initial load, so the initViews path and the visibility-hint path together
     * start at most one first-page request.
     */
    private boolean loaded = false;
    private final int pageSize = 10;
    private boolean hasMore = true;
    /**
     * The handler is created with the fragment and handed to the loader in initViews, so results
     * are delivered through it.
     */
    private MessageHandler handler = new MessageHandler(this);

    private static class MessageHandler extends Handler {
        /**
         * Held weakly, so queued messages do not keep a destroyed fragment alive. If it has been
         * collected, the message is dropped.
         */
        private WeakReference<VideoListFragment> fragmentRef;

        public MessageHandler(VideoListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoListFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 100 and 102 both deliver data, 106 and 107 only end the loading state, and
                // 103 forwards a refresh request onto EventBus.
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
                    fragment.finishRequest();
                    break;
                default:
                    break;
            }
        }
    }

    private void onLoadFailed() {
        finishLoading();
        // The empty view is updated as well, so a failed first load shows it.
        ToastUtil.getInstance().show("加载失败，请检查网络！");
        updateEmptyView();
    }

    private void onDataLoaded(Message msg) {
        InterviewSet data = (InterviewSet) msg.obj;
        // hasMore is read before finishLoading, so the footer shows either "more" or "no more" for
        // this page.
        hasMore = data.isHasMore();
        finishLoading();
        // A start of 0 means a first load or a reload, so the old items are replaced. Any other
        // start appends the page.
        if (presenter.getCurrentStart() == 0) {
            items.clear();
        }
        items.addAll(data.getList());
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void onRefreshRequested() {
        postRefreshEvent();
    }

    private void finishRequest() {
        finishLoading();
    }

    public static VideoListFragment newInstance(String topic, String type, int pageNumber, int firstShowNumber) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("topic", topic);
        args.putString("Type", type);
        args.putInt("PageNumber", pageNumber);
        // These keys must match the ones read in onCreate, including their spelling.
        args.putInt("FisrtShowNumber", firstShowNumber);
        fragment.setArguments(args);
        return fragment;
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
            topic = getArguments().getString("topic");
            type = getArguments().getString("Type");
            pageNumber = getArguments().getInt("PageNumber");
            firstShowNumber = getArguments().getInt("FisrtShowNumber");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            // Cancels any request in flight when the fragment stops.
            presenter.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, so no result reaches the fragment after
        // destruction.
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
        // presenter is null until initViews runs, so a hint that arrives before the view exists
        // starts nothing.
        if (isVisibleToUser && !loaded && presenter != null) {
            loaded = true;
            presenter.load(topic, type, 0, pageSize, 2);
        }
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.interview_content_null);
        recyclerView = (ERecyclerView) view.findViewById(R.id.interview_listview);
        recyclerView.setLoadMoreListener(this);
        recyclerView.setLoadingMoreEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        adapter = new InterviewAdapter(getActivity(), items, this);
        // The loader needs this fragment's handler, and the adapter shares the items list that
        // onDataLoaded fills.
        presenter = new InterviewListLoader(handler);
        recyclerView.setAdapter(adapter);

        // Only the page that is shown first loads eagerly; other pages wait for
        // setUserVisibleHint.
        if (firstShowNumber == pageNumber) {
            loaded = true;
            presenter.load(topic, type, 0, pageSize, 2);
        }
    }

    private void updateEmptyView() {
        // Also covers items still being null, so the empty view is shown whenever nothing has
        // loaded.
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //页面详情跳转
            case R.id.item_interview_onclick_layout: {
                //百度统计
                StatService.onEvent(context, "event/list_detail_interview", "首页-人物对话列表-详情");
                // The clicked layout carries its ListItem as its tag, and that item's wap url is
                // opened in PocoWebActivity under the "url" extra.
                ListItem item = (ListItem) v.getTag();

                Intent intent = new Intent();
                intent.setClass(getActivity(), PocoWebActivity.class);
                intent.putExtra("url", item.getWapUrl());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
        }
    }

    /**
     * A refresh-flagged InterviewEvent, sent when the loader posts message 103.
     */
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
     * Run on every outcome, whether data, failure or a finished request, so the complete event and
     * the footer update always follow a request.
     */
    private void finishLoading() {
        postCompleteEvent();
        updateLoadMoreState();
    }

    private void updateLoadMoreState() {
        if (hasMore) {
            recyclerView.updateFooter();
        } else {
            recyclerView.showNoMore();
        }
    }

    public void reload() {
        emptyView.setVisibility(View.GONE);
        // Restarts from offset 0, so onDataLoaded clears the old items when the result arrives.
        presenter.load(topic, type, 0, pageSize, 3);
    }


    @Override
    public void onLoadMore() {
        // The current item count is the next offset. Example: with 20 items loaded, the next
        // request asks for 10 items starting at 20.
        presenter.load(topic, type, items.size(), pageSize, 3);
    }
}
