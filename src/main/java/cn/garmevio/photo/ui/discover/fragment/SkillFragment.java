/*
 * Shows one list of ListItem entries for a given type, paged through InterviewSkillLoader, whose
 * results return as Messages on SkillHandler. Several instances are told apart by pageNumber. Only
 * the one whose pageNumber equals firstShowNumber loads as soon as its views are built, and the
 * others load when setUserVisibleHint reports them visible. skills is shared with
 * SkillListAdapter. updateEmptyView toggles the placeholder after each result or failure, and a
 * tap opens PocoWebActivity at the item's wap URL.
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
import android.widget.AdapterView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.interview.InterviewSet;
import cn.garmevio.photo.data.model.interview.ListItem;
import cn.garmevio.photo.ui.scroll.EndlessScrollHelper;
import cn.garmevio.photo.ui.discover.adapter.SkillListAdapter;
import cn.garmevio.photo.ui.discover.feed.InterviewSkillLoader;
import cn.garmevio.photo.ui.web.PocoWebActivity;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import com.baidu.mobstat.StatService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SkillFragment extends Fragment implements AdapterView.OnItemClickListener, EndlessScrollHelper.OnLoadMoreListener, RefreshListener {

    private String type;
    private int pageNumber, firstShowNumber;
    private View emptyView;
    private PtrWrapListView listView;
    private InterviewSkillLoader skillPresenter;
    private EndlessScrollHelper scrollHelper;
    private Context context;
    private List<ListItem> skills;
    private SkillListAdapter skillAdapter;
    /**
     * Set when a first-page load is sent and not cleared in this class, so setUserVisibleHint
     * requests the first page at most once per instance.
     */
    private boolean loading = false;
    private final int pageSize = 10;
    /**
     * Starts true so the footer allows loading more before the first result arrives.
     */
    private boolean hasMore = true;
    private SkillHandler handler = new SkillHandler(this);

    /**
     * Code 101 keeps the previous hasMore, shows a network toast and updates the placeholder.
     */
    private void onLoadFailed() {
        listView.onRefreshComplete(hasMore);
        ToastUtil.getInstance().show("加载失败，请检查网络！");
        updateEmptyView();
    }

    private void handleSkillResult(Message msg) {
        InterviewSet result = (InterviewSet) msg.obj;
        hasMore = result.isHasMore();
        listView.onRefreshComplete(hasMore);
        if (skillPresenter.getStartIndex() == 0) {
            skills.clear();
        }
        // Appends without removing duplicates and needs a non-null list, since addAll throws on
        // null.
        skills.addAll(result.getList());
        skillAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void startRefresh() {
        listView.autoRefresh();
    }

    private void updateLoadMoreState() {
        listView.onRefreshComplete(hasMore);
    }

    private static class SkillHandler extends Handler {
        private WeakReference<SkillFragment> fragmentRef;

        public SkillHandler(SkillFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            // The fragment is checked before super so nothing runs once it is collected.
            SkillFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                case 102:
                    fragment.handleSkillResult(msg);
                    break;
                case 101:
                    fragment.onLoadFailed();
                    break;
                case 103:
                    fragment.startRefresh();
                    break;
                case 106:
                case 107:
                    fragment.updateLoadMoreState();
                    break;
            }
        }
    }

    public SkillFragment() {
    }

    /**
     * 获得摄影技巧fragment实例
     *
     * @param type            根据接口传入不同字符串区分请求来源
     * @param pageNumber      当前fragment索引
     * @param fisrtShowNumber 首屏索引，首屏数据立刻获取，其他fragment的数据等fragment可见再获取
     * @return 新fragment对象
     */
    public static SkillFragment newInstance(String type, int pageNumber, int fisrtShowNumber) {
        SkillFragment fragment = new SkillFragment();
        Bundle args = new Bundle();
        args.putString("Type", type);
        args.putInt("PageNumber", pageNumber);
        args.putInt("FisrtShowNumber", fisrtShowNumber);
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
            type = getArguments().getString("Type");
            pageNumber = getArguments().getInt("PageNumber");
            firstShowNumber = getArguments().getInt("FisrtShowNumber");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (skillPresenter != null) {
            // Called on every stop, as long as initViews has created the loader.
            skillPresenter.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_skill, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //每一列的fragment在同一时刻只加载一次
        if (isVisibleToUser && loading == false && skillPresenter != null) {
            loading = true;
            skillPresenter.load(type, 0, pageSize, 2);
        }
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.fragment_skill_content_null);
        listView = (PtrWrapListView) view.findViewById(R.id.fragment_skill_listview);
        skills = new ArrayList<>();
        skillAdapter = new SkillListAdapter(getActivity(), skills);
        skillPresenter = new InterviewSkillLoader(handler);
        scrollHelper = new EndlessScrollHelper(listView.getListView());
        listView.setLoadingMoreEnabled(true);
        listView.getListView().setOnItemClickListener(this);
        listView.setRefreshListener(this);
        listView.getListView().setAdapter(skillAdapter);
        scrollHelper.setOnLoadMoreListener(this);
        // For example, newInstance(type, 2, 0) does not load here; it waits until the instance
        // becomes visible.
        if (firstShowNumber == pageNumber) { //首屏显示立刻获取数据
            skillPresenter.load(type, 0, pageSize, 2);
            loading = true;
        }
    }

    private void updateEmptyView() {
        // The view is registered as the list's empty view, and its visibility is also set directly
        // from the item count.
        listView.setEmptyView(emptyView);
        if (skills == null || skills.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore2() {
        // Load-more starts at the current count, so 10 items give a request at index 10, with a
        // final argument of 1.
        skillPresenter.load(type, skills.size(), pageSize, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StatService.onEvent(context, "event/list_detail_jiqiao", "首页-摄影技巧列表-详情");
        // position is used directly as the index into skills.
        ListItem listItem = skills.get(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), PocoWebActivity.class);
        intent.putExtra("url", listItem.getWapUrl());
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onRefresh() {
        // Hides the placeholder while the refresh is pending; the next result or failure sets it
        // again.
        emptyView.setVisibility(View.GONE);
        skillPresenter.load(type, 0, pageSize, 3);
    }

    @Override
    public void onLoadMore() {
        // Requests the same next page as onLoadMore2, but with a final argument of 3.
        skillPresenter.load(type, skills.size(), pageSize, 3);
    }
}
