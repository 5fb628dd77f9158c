/*
 * Shows a paged list of competitions in a pull-to-refresh list. initViews wires the adapter,
 * scroll helper and presenter, then requests the first page straight away. The presenter reports
 * back only through CompetitionHandler, whose codes route to handleResult, loadFailed,
 * refreshDelayed or updateLoadMore. These all work on the shared items list and the hasMore flag.
 * Refresh asks for offset 0 and load-more asks for the current row count, both in pages of 10.
 * Tapping an item opens CompetitionDetailActivity. onStop cancels requests and onDestroy drops
 * queued messages.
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
import cn.garmevio.photo.data.model.competition.list.CompetitionItem;
import cn.garmevio.photo.data.model.competition.list.CompetitionSet;
import cn.garmevio.photo.ui.discover.activity.CompetitionDetailActivity;
import cn.garmevio.photo.ui.discover.adapter.CompetitionListAdapter;
import cn.garmevio.photo.ui.discover.feed.CompetitionListPresenter;
import cn.garmevio.photo.ui.scroll.EndlessScrollHelper;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>比赛列表</p>
 */
public class CompetitionFragment extends Fragment implements View.OnClickListener,
        EndlessScrollHelper.OnLoadMoreListener, RefreshListener {
    private View emptyView;                  //没有数据提示
    private PtrWrapListView listView;        //视图
    private CompetitionListPresenter competitionPresenter; //数据加载 P层
    private EndlessScrollHelper listHelper; //加载更多
    private Context context;
    /**
     * The adapter was built around this exact list, so handleResult changes it in place and then
     * notifies the adapter; swapping in a new list would leave the adapter showing the old one.
     */
    private List<CompetitionItem> items;                    //与listview绑定的数据
    private CompetitionListAdapter adapter;  //listview的适配器
    private final int pageSize = 10; //单次需要提取的数据条数
    /**
     * Refreshed from every result and handed to onRefreshComplete, which decides whether load-more
     * stays available; it stays true until the first result arrives.
     */
    private boolean hasMore = true;  //判断 是否有更多

    /**
     * 展示一个比赛列表
     */
    public CompetitionFragment() {
    }

    /**
     * handler用来处理数据加载完成的消息
     */
    private CompetitionHandler handler = new CompetitionHandler(this);

    /**
     * 保存上下文
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    /**
     * 不可见时停止数据加载
     */
    @Override
    public void onStop() {
        super.onStop();
        // Cancels in-flight requests so results stop arriving while the fragment is not visible.
        if (competitionPresenter != null)
            competitionPresenter.cancelRequests();
    }

    /**
     * 移除消息
     */
    @Override
    public void onDestroy() {
        // Removing with a null token clears every queued message and runnable, including the
        // delayed refresh, so none runs against a destroyed fragment.
        super.onDestroy();
        //移除所有消息
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化页面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competition, container, false);
        initViews(view);
        return view;
    }

    /**
     * 加载控件，初始化数据
     *
     * @param view 根条目
     */
    private void initViews(View view) {
        emptyView = view.findViewById(R.id.fragment_competition_content_null);
        listView = (PtrWrapListView) view.findViewById(R.id.fragment_competition_listview);
        items = new ArrayList<>();
        adapter = new CompetitionListAdapter(getActivity(), items, this);
        // The presenter only sees the handler, so every outcome comes back as a Message on the
        // handler's thread rather than as a direct call.
        competitionPresenter = new CompetitionListPresenter(handler);
        // Ends by requesting offset 0 with pageSize 10, so the list fills as soon as the view is
        // built, without waiting for visibility.
        listHelper = new EndlessScrollHelper(listView.getListView());
        //上下拉监听
        listView.setLoadingMoreEnabled(true);
        listView.setRefreshListener(this);
        //绑定数据
        listView.getListView().setAdapter(adapter);
        listView.getListView().setDividerHeight(0);
        //滚动加载更多监听
        listHelper.setOnLoadMoreListener(this);
        //加载数据
        competitionPresenter.loadList(0, pageSize, 2);
    }


    @Override
    public void onLoadMore2() {
    }

    /**
     * 数据加载失败 提示用户
     */
    private void loadFailed() {
        listView.onRefreshComplete(hasMore);
        ToastUtil.getInstance().show("加载失败，请检查网络！");
        updateEmptyView();
    }

    /**
     * 处理数据加载结果
     */
    private void handleResult(Message message) {
        // The cast is unchecked, so any message routed here must carry a CompetitionSet.
        CompetitionSet set = (CompetitionSet) message.obj;
        hasMore = set.isHasMore();
        listView.onRefreshComplete(hasMore);

        //需要刷新
        if (competitionPresenter.getStart() == 0) {
            // A start of 0 marks a first page or refresh, so old rows go. With 20 rows showing, a
            // refresh leaves only the 10 new ones, while a load-more from 20 appends them for 30.
            items.clear();
        }
        //添加数据 通知刷新
        items.addAll(set.getList());
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * 延迟100毫秒后刷新
     */
    private void refreshDelayed() {
        // Posted through the handler rather than a view, so onDestroy's removal also cancels it if
        // it has not yet fired after its 100 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.autoRefresh();
            }
        }, 100);
    }

    /**
     * 刷新上下拉的状态
     */
    private void updateLoadMore() {
        listView.onRefreshComplete(hasMore);
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击比赛简介
            case R.id.item_competition_click_layout:
                // openDetail casts the clicked view's tag, so that view must carry a
                // CompetitionItem.
                openDetail(v);
                break;
            default:

        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Hides the hint during reload; handleResult or loadFailed puts it back if the list is
        // still empty.
        emptyView.setVisibility(View.GONE);
        competitionPresenter.loadList(0, pageSize, 3);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The offset is the number of rows held, e.g. 10 rows ask for rows 10 to 19.
        competitionPresenter.loadList(items.size(), pageSize, 3);

    }

    /**
     * 显示 数据提示
     */
    private void updateEmptyView() {
        // Registers emptyView again on every call, then shows it only when items is null or empty.
        listView.setEmptyView(emptyView);
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void openDetail(View v) {
        CompetitionItem item = (CompetitionItem) v.getTag();
        Intent intent = new Intent();
        intent.setClass(context, CompetitionDetailActivity.class);
        //数据传递 活动id title
        intent.putExtra("competition_active_id", item.getActiveId());
        intent.putExtra("competition_title", item.getTagName());
        startActivity(intent);
        // Applied right after startActivity so the slide animation belongs to this transition.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 处理消息的回调
     */
    private static class CompetitionHandler extends Handler {
        /**
         * Weak, so a queued message never keeps a finished fragment alive; once it is collected,
         * handleMessage returns without acting.
         */
        private WeakReference<CompetitionFragment> fragmentRef;

        public CompetitionHandler(CompetitionFragment f) {
            fragmentRef = new WeakReference<CompetitionFragment>(f);
        }

        @Override
        public void handleMessage(final Message msg) {
            final CompetitionFragment frag = fragmentRef.get();
            if (frag == null) {
                return;
            }

            super.handleMessage(msg);
            // 100 and 102 both deliver data, 101 reports failure, 103 starts a refresh, and 106
            // and 107 only reset the refresh state; any other code is ignored.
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
