/*
 * Shows a paged feed of blog posts for one tag, as either a three-column grid or a single-column
 * list. BlogSearchTask is given this fragment's handler, and its replies come back as Messages
 * that LabelMessageHandler routes into the fragment's own methods by their what code. Both
 * adapters share the one items list, so each load clears or appends once and then notifies both
 * adapters. Pull refresh and the first load request offset 0, while load-more uses items.size() as
 * the offset. Row clicks are sorted by view id into detail, profile, reply, share, text expansion,
 * tag jump and like, and like results return through the same handler.
 */
package cn.garmevio.photo.ui.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.BlogListSet;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.share.blog.BlogSharePopupController;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.blog.BlogTextActivity;
import cn.garmevio.photo.ui.discover.adapter.GraphyListAdapter;
import cn.garmevio.photo.ui.discover.adapter.NewgraphyGridAdapter;
import cn.garmevio.photo.ui.discover.feed.ActiveTagJumper;
import cn.garmevio.photo.ui.discover.feed.PraiseHandler;
import cn.garmevio.photo.ui.discover.view.GridDividerDecoration;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.reply.ReplyActivity;
import cn.garmevio.photo.ui.scroll.EndlessScrollHelper;
import cn.garmevio.photo.ui.search.style.ViewStylePrefs;
import cn.garmevio.photo.ui.search.task.BlogSearchTask;
import cn.garmevio.photo.ui.user.PersonalCenterActivity;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.ERecyclerView;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签作品列表
 */
public class LabelFragment extends BaseFragment implements PopupWindow.OnDismissListener,EndlessScrollHelper.OnLoadMoreListener,RefreshListener {

    /**
     * Set in onAttach. initViews and the click handlers read it, so they depend on onAttach having
     * run first, which the fragment lifecycle does before onCreateView.
     */
    private Context context;
    private PtrWrapRecyclerView blogList;
    private View emptyView;
    private BlogSearchTask searchPresenter;
    private EndlessScrollHelper scrollHelper;
    private BlogSharePopupController shareHelper;
    private ViewStylePrefs stylePrefs;
    //模板 栅格or列表
    private String blogType;
    //标签名
    private String label = "";
    /**
     * Read from TokenStore in initViews and again after a login result. It is sent with every load
     * request and passed to PraiseHandler and ReplyActivity.
     */
    private int userId;
    /**
     * The same instance is handed to both adapters and is only changed in place, so replacing it
     * would leave the adapters showing a stale list.
     */
    private List<ListItem> items; //数据源

    private ERecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private GraphyListAdapter linearAdapter;
    private NewgraphyGridAdapter gridAdapter;
    private GridDividerDecoration itemDecoration;

    private ActiveTagJumper navigator;

    /**
     * Used only as the key for stylePrefs.getStyle when choosing grid or list; paging offsets come
     * from items.size() instead.
     */
    private int pageNumber;
    private final int pageSize = 15;
    /**
     * Holds the latest isHasMore flag from the server and is passed to every onRefreshComplete
     * call. It starts true so load-more is allowed before the first reply arrives.
     */
    private boolean hasMore = true;
    private LabelMessageHandler handler = new LabelMessageHandler(this);

    /**
     * Keeps only a weak reference to the fragment, so a pending message does not keep it alive;
     * messages that arrive after the fragment has been collected are dropped.
     */
    private static class LabelMessageHandler extends Handler {
        private WeakReference<LabelFragment> fragmentRef;

        public LabelMessageHandler(LabelFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LabelFragment fragment = fragmentRef.get();
            if (fragment != null) {
                super.handleMessage(msg);
                // Codes 100, 102 and 106 share one path, so any of them must carry a BlogListSet
                // in obj.
                switch (msg.what) {
                    case 100:
                    case 102:
                    case 106:
                        fragment.onBlogListLoaded(msg);
                        break;
                    case 101:// 加载失败
                        fragment.onLoadFailed();
                        break;
                    case 103:
                        fragment.startRefresh();
                        break;
                    case 107:
                        fragment.finishLoadMore();
                        break;
                    case 6002:
                        ToastUtil.getInstance().show("图片获取失败");
                        break;
                    case 8192://点赞成功
                        fragment.onLikeSuccess(msg);
                        break;
                    case 8193://点赞失败
                        ToastUtil.getInstance().show("投票失败");
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * 点赞成功后更新数据并刷新当前item
     */
    private void onLikeSuccess(Message msg){
        // arg2 is used directly as the index into items, so it must match the row's position in
        // the list.
        int position = msg.arg2;
        items.get(position).setIsLiked(true);
        // The count is raised locally by one rather than fetched again, so the row shows the new
        // total at once.
        int count = items.get(position).getCounts().getLike() + 1;
        items.get(position).getCounts().setLike(count);
        linearAdapter.notifyItemChanged(position);//只刷新当前item
    }

    /**  加载数据失败 */
    private void onLoadFailed(){
        blogList.onRefreshComplete(hasMore);
        ToastUtil.getInstance().show("加载失败，请检查网络！");
        updateEmptyView();
    }

    /** 加载画廊数据 */
    private void onBlogListLoaded(Message msg) {
        BlogListSet data = (BlogListSet) msg.obj;
        // A null set or a null list only stops the refresh indicator and leaves the current rows
        // untouched.
        if(data != null && data.getList() != null){
            hasMore = data.isHasMore();
            blogList.onRefreshComplete(hasMore);
            // A start of 0 marks a first-page reply, so old rows are dropped before appending.
            // Otherwise the reply is a further page and is appended; for example, 15 rows plus a
            // reply requested at start 15 gives 30.
            if(searchPresenter.getStart() == 0){
                items.clear();
            }
            items.addAll(data.getList());
            // Both adapters are notified because they share items, even though only one is
            // attached at a time.
            gridAdapter.notifyDataSetChanged();
            linearAdapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            blogList.onRefreshComplete(hasMore);
        }

    }

    /** 开始刷新 */
    private void startRefresh(){
        blogList.autoRefresh();
    }

    /** 完成加载更多 */
    private void finishLoadMore() {
        blogList.onRefreshComplete(hasMore);
    }

    /**
     * The values go into the arguments Bundle so onCreate can read them back when the fragment is
     * recreated.
     */
    public static LabelFragment newInstance(String type, int number, String label) {
        LabelFragment fragment = new LabelFragment();
        Bundle args = new Bundle();
        args.putString("Type", type);
        args.putInt("PageNumber", number);
        args.putString("Label", label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            blogType = getArguments().getString("Type");
            pageNumber = getArguments().getInt("PageNumber");
            label = getArguments().getString("Label");
        }
    }

    @Override
    public void onResume() {
        setPageName("tags_blog_list");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_label_blog, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any request still in flight so its reply is not delivered after the fragment
        // stops.
        if (searchPresenter != null) {
            searchPresenter.cancel();
        }
    }

    /**
     * Order matters here: items must exist before the adapters, and setLabelType needs
     * recyclerView and both adapters already built.
     */
    private void initViews(View v) {
        userId = TokenStore.getInstance(context).getUserId();
        // The refresh view is looked up by tag, not by id.
        blogList = (PtrWrapRecyclerView) v.findViewWithTag("fragment_label_blog_rv");
        emptyView = v.findViewById(R.id.label_blog_content_null);
        recyclerView = blogList.getRecyclerView();
        items = new ArrayList<>();
        linearAdapter = new GraphyListAdapter(context, ScreenUtils.getScreenWidth(context), items, new BlogClickListener());
        stylePrefs = new ViewStylePrefs(context);
        searchPresenter = new BlogSearchTask(handler);
        scrollHelper = new EndlessScrollHelper(recyclerView);
        blogList.setEmptyView(emptyView);
        blogList.setRefreshListener(this);
        blogList.setLoadingMoreEnabled(true);
        gridAdapter = new NewgraphyGridAdapter(context, items);
        gridAdapter.setListener(new BlogAdapterClickListener());
        setLabelType(stylePrefs.getStyle(pageNumber));
        scrollHelper.setOnLoadMoreListener(this);
        // Loads the first page at offset 0 with 15 items. The last argument differs by caller: 2
        // here, 3 for pull refresh and load-more, and 1 from the scroll helper.
        searchPresenter.loadBlogs(userId, label, 0, pageSize, 2);
        navigator = new ActiveTagJumper(context);
        shareHelper = new BlogSharePopupController(getActivity(), blogList);
    }

    /**
     * With no presenter, it only closes the indicator so the pull animation does not keep
     * spinning.
     */
    private void requestRefresh() {
        if (searchPresenter == null) {
            blogList.onRefreshComplete(hasMore);
        } else {
            searchPresenter.loadBlogs(userId, label, 0, pageSize, 3);
        }
    }

    /**
     * The offset is the number of rows already held; after two full pages it requests start 30.
     */
    private void requestLoadMore() {
        if (searchPresenter == null) {
            blogList.onRefreshComplete(hasMore);
        } else {
            searchPresenter.loadBlogs(userId, label, items.size(), pageSize, 3);
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            if (items == null || items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until initViews has set blogList and recyclerView. Any value other than "grid"
     * selects the list layout. The decoration is created once and reused so that
     * removeItemDecoration can find the same instance that was added.
     */
    public void setLabelType(String type) {
        if (blogList != null && recyclerView != null) {
            if (itemDecoration == null) {
                itemDecoration = new GridDividerDecoration(context);
            }
            linearLayoutManager = new LinearLayoutManager(context);
            gridLayoutManager = new GridLayoutManager(context, 3);
            blogList.onRefreshComplete(hasMore);
            if (type.equals("grid")) {
                blogList.setCriticalValueToVisible(9);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(gridAdapter);
                recyclerView.addItemDecoration(itemDecoration);
            } else {
                blogList.setCriticalValueToVisible(0);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(linearAdapter);
                recyclerView.removeItemDecoration(itemDecoration);
            }
        }
    }

    @Override
    public void onLoadMore2() {
        if (searchPresenter != null) searchPresenter.loadBlogs(userId, label, items.size(), pageSize, 1);
    }

    @Override
    public void onRefresh() {
        // Hides the empty view while the refresh runs; onBlogListLoaded or onLoadFailed shows it
        // again through updateEmptyView.
        emptyView.setVisibility(View.GONE);
        requestRefresh();
    }

    @Override
    public void onLoadMore() {
        requestLoadMore();
    }




    /**
     * Handles grid taps. The adapter position indexes items directly, and the tap always opens the
     * detail screen.
     */
    private class BlogAdapterClickListener implements NewgraphyGridAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            ListItem item = items.get(position);
            openBlogDetail(item);
        }
    }






    /**
     * 打开作品详情
     */
    private void openBlogDetail(ListItem item) {
        // An actStatus of 1 or 2 stops the detail screen from opening and shows a toast instead.
        // Request code 19 matches the detail case in onActivityResult.
        int actStatus = item.getActStatus();
        if(1 == actStatus || 2 == actStatus){
            ToastUtil.getInstance().show("作品不存在");
            return;
        }
        Intent intent = new Intent(context, BlogDetailActivity.class);
        intent.putExtra("item_blog", item);
        intent.putExtra("model", "persinal homage");
        ((Activity)context).startActivityForResult(intent, 19);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Handles list-row clicks. Each clicked view's tag carries its ListItem, except the tag label,
     * which carries the tag name String.
     */
    private class BlogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.blog_head_image:// 用户头像
                    openUserCenter((ListItem)v.getTag());
                    break;
                case R.id.blog_image:// 灵感图片
                    openBlogDetail((ListItem) v.getTag());
                    break;
                case R.id.blog_content:// 灵感内容
                    openBlogDetail((ListItem) v.getTag());
                    break;
                case R.id.blog_text_ok:// 点赞
                    likeBlog((ListItem) v.getTag(), v);
                    break;
                case R.id.blog_text_appriase:// 评论
                    replyBlog((ListItem) v.getTag());
                    break;
                case R.id.blog_share:// 分享
                    shareBlog((ListItem) v.getTag());
                    break;
                case R.id.blog_oper_btn:// 展开
                    openBlogText((ListItem) v.getTag());
                    break;
                case R.id.item_blog_labels_text:// 标签
                    onTagClick((String) v.getTag());
                    break;
                case R.id.blog_item://item
                    openBlogDetail((ListItem) v.getTag());
                    break;
                default:
                    break;
            }

        }
    }




    /** 标签名称点击事件 */
    private void onTagClick(String label){
        if (!TextUtils.isEmpty(label)) {
            navigator.jumpToLabel(label);
        }
    }

    /** 点赞 */
    private void likeBlog(ListItem item, View view){
        // Without a valid token it starts visitor login instead. An item already marked liked
        // sends nothing. Otherwise PraiseHandler reports back through the handler with code 8192
        // or 8193.
        if(item == null) return;
        if(!TokenStore.getInstance(getActivity()).isTokenValid()) {
            TokenStore.startVisitorLogin(context);
        } else {
            if(!item.isIsLiked()){
                new PraiseHandler(handler, view, item.getPosition()).sendPraise(MyApplication.getRequestQueue(), item.getActId(), item.getUserId(), userId, "like");
            }
        }
    }

    /** 评论 */
    private void replyBlog(ListItem item){
        if(item != null){
            Intent intent = new Intent();
            intent.setClass(context, ReplyActivity.class);
            intent.putExtra("item_blog", item);
            intent.putExtra("user_id", userId);
            intent.putExtra("show_keyboard", false);
            // Request code 7009 matches the reply case in onActivityResult.
            getActivity().startActivityForResult(intent, 7009);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /** 分享 */
    private void shareBlog(ListItem item){
        // Without a cover nothing is shown. Without a 750 size the picture stays an empty string
        // and sharing still goes ahead.
        if(item == null || item.getCover() == null) return;
        String picture = "";
        if(item.getCover().getSize750() != null){
            picture = item.getCover().getSize750().getUrl();
        }
        shareHelper.setBottomHidden(false).setLoginPlatform(item.getUserId()).setContent(item.getTitle(), item.getSummary(), item.getLink(), picture, item.getNickname()).show();
    }

    /** 页面返回结果 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 19://作品详情
                    onBlogDetailResult(data);
                    break;
                case 7009://评论
                    onReplyResult(data);
                    break;
                case 3://登录
                    onLoginSuccess();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess(){
        // Reloads the id so later likes and loads are sent as the newly logged-in user.
        userId = TokenStore.getInstance(context).getUserId();
        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理评论返回
     */
    private void onReplyResult(Intent data){
        if(data != null){
            boolean delected = data.getBooleanExtra("work_delected", false);
            if(delected){
            }
        }
    }

    private void onBlogDetailResult(Intent data){
    }

    /**
     * 作品分享关闭
     */
    @Override
    public void onDismiss() {
        // Removes the window dimming when the share popup closes.
        PopupDimHelper.clearDim(getActivity());
    }

    /** 点击展开文字 */
    private void openBlogText(ListItem item){
        if(item != null){
            boolean open = item.isTextOpen();
            int position = item.getPosition();
            // Checks the item's stored position against the list size so the get and notify below
            // stay in range.
            if(items.size() > position){
                // Over-length text opens the full-text screen. Short text is instead toggled open
                // or closed in place, refreshing that one row.
                if(item.isTextOverLength()){
                    Intent intent = new Intent(getActivity(), BlogTextActivity.class);
                    intent.putExtra("blog_title", item.getTitle());
                    intent.putExtra("blog_content", item.getSummary());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {
                    if(open){
                        items.get(position).setTextOpen(false);
                    } else {
                        items.get(position).setTextOpen(true);
                    }
                    linearAdapter.notifyItemChanged(position);
                }
            }

        }
    }

    /** 打开用户中心 */
    private void openUserCenter(ListItem item){
        // Request code 0 has no case in onActivityResult, so this screen's result falls through to
        // default.
        if (item != null) {
            Intent intent = new Intent(context, PersonalCenterActivity.class);
            intent.putExtra(PersonalCenterActivity.EXTRA_POCO_ID, item.getUserId());
            getActivity().startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
