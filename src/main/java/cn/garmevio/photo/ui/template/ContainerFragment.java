/*
 * A fragment that shows a pull-to-refresh list of templates for a page id, either as the home page
 * or as a second-level page with a back button. TemplateLoader reports through a Handler that
 * holds the fragment weakly, and each result replaces the whole list before the adapter and empty
 * view are updated. While started, the fragment also listens on EventBus for routing events and
 * opens their links. The page id comes from the arguments. Outside second mode it is replaced by 1
 * or 5, depending on HttpUrlUtils.useAppVersion, before the first load and on each resume.
 */
package cn.garmevio.photo.ui.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.data.model.template.TemplateWrap;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.ui.search.activity.DiscoverSearchActivity;
import cn.garmevio.photo.ui.template.adapter.TemplateAdapter;
import cn.garmevio.photo.ui.template.data.TemplateLoader;
import cn.garmevio.photo.util.HttpUrlUtils;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import com.baidu.mobstat.StatService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContainerFragment extends BaseFragment implements View.OnClickListener, RefreshListener {

    /**
     * Default used when no arguments are given. In second mode the argument value is kept for
     * every load.
     */
    private int pageId = 1;
    private Handler handler = new ContainerHandler(this);
    private PtrWrapRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Context context;
    private TemplateLoader presenter;
    private TemplateAdapter adapter;
    private List<TemplateBean> beanList = new ArrayList<TemplateBean>();
    private ImageView backButton;
    private TextView titleView;
    private ImageView rightButton;
    private String title;
    private boolean secondMode = false;
    private View emptyView;

    /**
     * Receives events only between onStart and onStop, while the fragment is registered.
     */
    @Subscribe
    public void uiRouter(TemplateRouterEvent event) {
        // Cancelling stops further delivery of this event to the remaining subscribers.
        EventBus.getDefault().cancelEventDelivery(event);
        String link = event.getUrl();
        LinkNavigator.open(getActivity(), link);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed fragment alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class ContainerHandler extends Handler {

        private WeakReference<ContainerFragment> weakReference;

        public ContainerHandler(ContainerFragment containerFragment) {
            this.weakReference = new WeakReference<ContainerFragment>(containerFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ContainerFragment containerFragment = weakReference.get();
            if (containerFragment != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                    case 102:
                        // Both codes are treated as carrying a TemplateWrap in obj, which
                        // handleTemplateResult casts without a check.
                        containerFragment.handleTemplateResult(msg);
                        break;
                    case 101:
                        containerFragment.showLoadFailed();
                        break;
                    case 103:
                        // Codes 103 and 108 both trigger the list's automatic pull-refresh.
                        containerFragment.startRefresh();
                        break;
                    case 108:
                        containerFragment.startRefresh();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void showLoadFailed() {
        // A failure keeps the current list and only ends the refresh state.
        recyclerView.onRefreshComplete(false);
        ToastUtil.getInstance().show("加载失败，请检查网络！");
        updateEmptyView();
    }

    private void handleTemplateResult(Message msg) {
        // The pull-refresh state ends on success as well as on failure.
        recyclerView.onRefreshComplete(false);
        TemplateWrap result = (TemplateWrap) msg.obj;
        // Each result replaces the whole list, and nothing is appended, which matches the disabled
        // load-more.
        beanList.clear();
        beanList.addAll(result.getList());
        adapter.setData(beanList);
        updateEmptyView();
    }

    private void startRefresh() {
        recyclerView.autoRefresh();
    }


    public static ContainerFragment newInstance(String title, int pageId, boolean secondMode) {
        ContainerFragment fragment = new ContainerFragment();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putInt("pageId", pageId);
        // secondMode decides whether the pageId given here is kept and which title bar is shown.
        args.putBoolean("secondMode", secondMode);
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
            title = getArguments().getString("title");
            pageId = getArguments().getInt("pageId");
            secondMode = getArguments().getBoolean("secondMode");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so routing events are handled only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // The page id is refreshed before the page name is chosen from it.
        updatePageId();
        updatePageName();
        super.onResume();
    }

    private void updatePageName() {
        // Ids other than 1, 3 and 4, such as 5, set no page name.
        if (3 == pageId) {
            setPageName("yxy_container");
        } else if (4 == pageId) {
            setPageName("phone_container");
        } else if (1 == pageId) {
            setPageName("discover_container");
        }

    }


    private void updatePageId() {
        if (!secondMode) {
            // Second-mode pages keep the id passed in. Others switch between 1 and 5 whenever the
            // flag changes.
            pageId = HttpUrlUtils.useAppVersion ? 1 : 5;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_container, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued loader messages so that none reach a fragment that is being destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.title_tv);
        rightButton = (ImageView) rootView.findViewById(R.id.right_img_btn);
        rightButton.setOnClickListener(this);

        emptyView = rootView.findViewById(R.id.container_content_null);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView = (PtrWrapRecyclerView) rootView.findViewById(R.id.fragment_container_rv);


        adapter = new TemplateAdapter();

        // The loader posts its results to this fragment's handler.
        presenter = new TemplateLoader(handler);

        recyclerView.setEnabled(true);
        recyclerView.setRefreshListener(this);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);


        // The first load uses mode 2 and pull refresh uses 3. This runs in onCreateView, before
        // onResume, so pageId is updated here first and the first load and refreshes use the same page.
        updatePageId();
        presenter.loadTemplates(pageId, 2);

        updateTitleBar();
    }

    private void updateTitleBar() {
        if (secondMode) {
            showBackTitle();
        } else {
            showHomeTitle();
        }

    }

    private void showHomeTitle() {
        titleView.setText("Pixa摄影");
        backButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.VISIBLE);
    }

    private void showBackTitle() {
        titleView.setText(title);
        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);

    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // The empty view shows only when the list is empty after a result or a failure. A
            // failed load keeps the previous list.
            if (beanList == null || beanList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);

            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeActivity();
                break;
            case R.id.right_img_btn:
                openSearch();
                break;
            default:
                break;
        }
    }

    private void openSearch() {
        StatService.onEvent(getActivity(), "event/home_search", "首页-搜索");

        Intent search = new Intent(getActivity(), DiscoverSearchActivity.class);
        startActivity(search);
        // The slide-in animation is set right after startActivity so it applies to this
        // transition.
        getActivity().overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    private void closeActivity() {
        // Finishes the host activity with the reverse slide, the same way SecondContainerActivity
        // does on back.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.pop_right_in,
                R.anim.pop_right_out);
    }

    @Override
    public void onRefresh() {
        // Hidden while refreshing. updateEmptyView sets it again when the result or the failure
        // arrives.
        emptyView.setVisibility(View.GONE);
        presenter.loadTemplates(pageId, 3);

    }

    @Override
    public void onLoadMore() {
    }

}
