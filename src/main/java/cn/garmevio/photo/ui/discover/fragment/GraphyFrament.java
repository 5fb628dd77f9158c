/*
 * Shows a paged feed of blog items that can be laid out as a 3-column grid or a linear list, with
 * both adapters backed by the same items list. BlogListPresenter fetches each page and reports
 * back through GraphyMessageHandler, which dispatches on the message code to methods that merge
 * the page into items, end the refresh indicator and toggle the empty view. Pull-to-refresh asks
 * for offset 0, while load-more and endless scrolling ask for offset items.size(). Taps on list
 * rows and grid cells lead to detail, reply, profile, like, share, text-expand or label actions.
 * onAttach must run before onCreateView, because initViews builds everything from the stored
 * context.
 */
package cn.garmevio.photo.ui.discover.fragment;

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
import cn.garmevio.photo.ui.discover.feed.BlogListPresenter;
import cn.garmevio.photo.ui.discover.feed.ListViewPrefs;
import cn.garmevio.photo.ui.discover.feed.PraiseHandler;
import cn.garmevio.photo.ui.discover.view.GridDividerDecoration;
import cn.garmevio.photo.ui.scroll.EndlessScrollHelper;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.reply.ReplyActivity;
import cn.garmevio.photo.ui.user.PersonalCenterActivity;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.ERecyclerView;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GraphyFrament extends BaseFragment implements PopupWindow.OnDismissListener, EndlessScrollHelper.OnLoadMoreListener, RefreshListener {

    /**
     * Read from the "Type" argument and sent with every page request.
     */
    private String type;

    /**
     * Read from the "PageNumber" argument and used as the key for the saved grid-or-list choice in
     * ListViewPrefs.
     */
    private int pageNumber;

    /**
     * Every page request, first or later, asks for 15 items.
     */
    private final int pageSize = 15;

    /**
     * Taken from TokenStore in initViews and read again after a login result; it is sent with page
     * loads, likes and replies.
     */
    private int userId;
    /**
     * Empty until setKeyword is called; every load passes the current value.
     */
    private String keyword = "";
    /**
     * Starts true and is replaced only by a successfully parsed page; each onRefreshComplete call
     * passes it so the refresh view knows whether more can load.
     */
    private boolean hasMore = true;

    /**
     * This one list is held by both adapters, so each change here is followed by notifying
     * whichever adapter must redraw.
     */
    private List<ListItem> items;
    private PtrWrapRecyclerView pullRecyclerView;
    private ERecyclerView recyclerView;
    private View emptyView;
    private Context context;
    private BlogListPresenter presenter;
    private NewgraphyGridAdapter gridAdapter;
    private GraphyListAdapter listAdapter;
    private ActiveTagJumper tagSearchHelper;
    private BlogSharePopupController shareBuilder;
    private EndlessScrollHelper exposureHelper;
    private ListViewPrefs layoutPrefs;
    private RequestQueue requestQueue;
    /**
     * Created at field initialization so it already exists when initViews hands it to
     * BlogListPresenter and PraiseHandler.
     */
    private GraphyMessageHandler handler = new GraphyMessageHandler(this);
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private GridDividerDecoration itemDecoration;

    /**
     * Static with a weak reference, so queued messages do not keep the fragment in memory; a
     * message arriving after the fragment is collected is dropped.
     */
    private static class GraphyMessageHandler extends Handler {
        private WeakReference<GraphyFrament> fragmentRef;

        public GraphyMessageHandler(GraphyFrament fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GraphyFrament fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            super.handleMessage(msg);
            // Codes 100 and 102 share the success path, and codes 106 and 107 only close the
            // loading state.
            switch (msg.what) {
                case 100:
                case 102:
                    fragment.onBlogListLoaded(msg);
                    break;
                case 101:
                    fragment.onLoadFailed();
                    break;
                case 103:
                    fragment.resetLoader();
                    break;
                case 106:
                case 107:
                    fragment.updateLoadMoreState();
                    break;
                case 8192:
                    fragment.onLikeSuccess(msg);
                    break;
                case 8193:
                    ToastUtil.getInstance().show("投票失败");
                    break;
                case 6002:
                    ToastUtil.getInstance().show("图片获取失败");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * arg2 carries the row position chosen when PraiseHandler was created; the item at that index
     * is marked liked and its count goes up by one (4 becomes 5), then only that row of the list
     * adapter is redrawn.
     */
    private void onLikeSuccess(Message msg) {
        int position = msg.arg2;
        items.get(position).setIsLiked(true);
        int like = items.get(position).getCounts().getLike();
        items.get(position).getCounts().setLike(like + 1);
        listAdapter.notifyItemChanged(position);
    }

    private void onLoadFailed() {
        pullRecyclerView.onRefreshComplete(hasMore);
        ToastUtil.getInstance().show("加载失败，请检查网络！");
        updateEmptyView();
    }

    /**
     * When the presenter's start is 0 the list is replaced, otherwise the page is appended: a
     * first page of 15 fills items, and the next request at start 15 grows it to 30. A null set or
     * null list only closes the indicator, leaving items and hasMore as they were.
     */
    private void onBlogListLoaded(Message msg) {
        BlogListSet set = (BlogListSet) msg.obj;
        if (set != null && set.getList() != null) {
            hasMore = set.isHasMore();
            pullRecyclerView.onRefreshComplete(hasMore);
            if (presenter.getStart() == 0) {
                items.clear();
            }
            items.addAll(set.getList());
            gridAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            pullRecyclerView.onRefreshComplete(hasMore);
        }
    }

    /**
     * Starts the refresh view's own automatic refresh instead of calling the presenter directly.
     */
    private void resetLoader() {
        pullRecyclerView.autoRefresh();
    }

    private void updateLoadMoreState() {
        pullRecyclerView.onRefreshComplete(hasMore);
    }

    public GraphyFrament() {
    }

    /**
     * The two keys written here must match the ones onCreate reads back.
     */
    public static GraphyFrament newInstance(String type, int pageNumber) {
        GraphyFrament fragment = new GraphyFrament();
        Bundle args = new Bundle();
        args.putString("Type", type);
        args.putInt("PageNumber", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("Type");
            pageNumber = getArguments().getInt("PageNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graphy, container, false);
        // Kept for PraiseHandler, which sends like requests on it.
        requestQueue = MyApplication.getRequestQueue();
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStop() {
        // Stopping cancels any page request still in flight.
        super.onStop();
        if (presenter != null) {
            presenter.cancelRequests();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every queued message so none is handled after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Order matters: items exists before the adapters that share it, the handler exists before the
     * presenter, and the layout mode is set before the first load fires.
     */
    private void initViews(View view) {
        userId = TokenStore.getInstance(context).getUserId();
        // Found by tag, not by id.
        pullRecyclerView = (PtrWrapRecyclerView) view.findViewWithTag("fragment_graphy_rv");
        emptyView = view.findViewById(R.id.graphy_content_null);
        recyclerView = pullRecyclerView.getRecyclerView();
        items = new ArrayList<>();
        gridAdapter = new NewgraphyGridAdapter(context, items);
        listAdapter = new GraphyListAdapter(context, ScreenUtils.getScreenWidth(context), items, new ItemClickListener());
        layoutPrefs = new ListViewPrefs(context);
        presenter = new BlogListPresenter(handler);
        exposureHelper = new EndlessScrollHelper(recyclerView);

        pullRecyclerView.setEmptyView(emptyView);
        pullRecyclerView.setRefreshListener(this);
        pullRecyclerView.setLoadingMoreEnabled(true);

        gridAdapter.setListener(new ItemClickCallback());

        // The saved mode picks which adapter and layout manager are attached before any data
        // arrives.
        setLayoutMode(layoutPrefs.getMode(pageNumber));
        exposureHelper.setOnLoadMoreListener(this);
        //首次加载
        presenter.loadBlogs(userId, 0, pageSize, type, keyword, 2);

        tagSearchHelper = new ActiveTagJumper(context);
        shareBuilder = new BlogSharePopupController(getActivity(), pullRecyclerView);
    }

    /**
     * Before the view exists only the keyword is stored, and the first load in initViews uses it;
     * afterwards an automatic refresh starts.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (pullRecyclerView != null) {
            pullRecyclerView.autoRefresh();
        }
    }

    /**
     * With no presenter the refresh indicator is simply closed; otherwise offset 0 is requested so
     * the result replaces items.
     */
    private void reloadFirstPage() {
        if (presenter == null) {
            pullRecyclerView.onRefreshComplete(hasMore);
        } else {
            presenter.loadBlogs(userId, 0, pageSize, type, keyword, 3);
        }
    }

    /**
     * Offset is the number of items already held, so 30 loaded items request the page starting at
     * 30.
     */
    private void loadNextPage() {
        if (presenter == null) {
            pullRecyclerView.onRefreshComplete(hasMore);
        } else {
            presenter.loadBlogs(userId, items.size(), pageSize, type, keyword, 3);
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
     * Any value other than "grid" selects the list. New layout managers are built on each call,
     * while the decoration is a single reused instance so removeItemDecoration finds the one that
     * was added. Nothing happens before the views exist.
     */
    public void setLayoutMode(String layoutType) {
        if (pullRecyclerView != null && recyclerView != null) {
            if (itemDecoration == null) {
                itemDecoration = new GridDividerDecoration(context);
            }
            linearLayoutManager = new LinearLayoutManager(context);
            gridLayoutManager = new GridLayoutManager(context, 3);
            pullRecyclerView.onRefreshComplete(hasMore);
            //根据类型加载不同的adapter
            if (layoutType.equals("grid")) {
                recyclerView.setAdapter(gridAdapter);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.addItemDecoration(itemDecoration);
            } else {
                recyclerView.setAdapter(listAdapter);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.removeItemDecoration(itemDecoration);
            }
        }
    }

    @Override
    public void onLoadMore2() {
        if (presenter != null) {
            presenter.loadBlogs(userId, items.size(), pageSize, type, keyword, 1);
        }
    }

    @Override
    public void onRefresh() {
        emptyView.setVisibility(View.GONE);
        reloadFirstPage();
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    /**
     * Items whose actStatus is 1 or 2 only show a toast. Any other item opens the detail screen
     * with request code 19, which onActivityResult matches. The context is cast to Activity, so
     * the fragment must be attached to one.
     */
    private void openBlogDetail(ListItem item) {
        int actStatus = item.getActStatus();
        if (1 == actStatus || 2 == actStatus) {
            ToastUtil.getInstance().show("作品不存在");
        } else {
            Intent intent = new Intent(context, BlogDetailActivity.class);
            intent.putExtra("item_blog", item);
            intent.putExtra("model", "persinal homage");
            ((Activity) context).startActivityForResult(intent, 19);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ItemClickListener
    ///////////////////////////////////////////////////////////////////////////

    private class ItemClickCallback implements NewgraphyGridAdapter.OnItemClickListener {

        /**
         * The grid adapter reports a position, which indexes straight into the shared items list.
         */
        @Override
        public void onItemClick(int position) {
            ListItem item = items.get(position);
            openBlogDetail(item);
        }
    }

    /**
     * List rows put the ListItem in each clickable view's tag, except the label view, whose tag is
     * the label String.
     */
    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.blog_item:
                    openBlogDetail((ListItem) v.getTag());
                    break;
                case R.id.blog_content:
                    openBlogDetail((ListItem) v.getTag());
                    break;
                case R.id.blog_head_image:
                    openPersonalCenter((ListItem) v.getTag());
                    break;
                case R.id.blog_image:
                    openBlogDetail((ListItem) v.getTag());
                    break;
                case R.id.blog_text_appriase:
                    openReply((ListItem) v.getTag());
                    break;
                case R.id.blog_text_ok:
                    onLikeClick((ListItem) v.getTag(), v);
                    break;
                case R.id.blog_share:
                    shareBlog((ListItem) v.getTag());
                    break;
                case R.id.blog_oper_btn:
                    onTextClick((ListItem) v.getTag());
                    break;
                case R.id.item_blog_labels_text:
                    onLabelClick((String) v.getTag());
                    break;
            }
        }
    }

    /**
     * A null or empty label is ignored.
     */
    private void onLabelClick(String label) {
        if (!TextUtils.isEmpty(label)) {
            tagSearchHelper.jumpToLabel(label);
        }
    }

    /**
     * A null item does nothing. Without a valid token the visitor login opens instead, and an item
     * already liked sends nothing. Otherwise PraiseHandler reports to the shared handler with the
     * item's position, which onLikeSuccess uses.
     */
    private void onLikeClick(ListItem item, View v) {
        if (item == null) {
            return;
        }
        if (!TokenStore.getInstance(getActivity()).isTokenValid()) {
            TokenStore.startVisitorLogin(context);
            return;
        }
        if (!item.isIsLiked()) {
            new PraiseHandler(handler, v, item.getPosition()).
                    sendPraise(requestQueue, item.getActId(), item.getUserId(), userId, "like");
        }
    }

    /**
     * Request code 7009 routes the result to onReplyResult.
     */
    private void openReply(ListItem item) {
        if (item == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, ReplyActivity.class);
        intent.putExtra("item_blog", item);
        intent.putExtra("user_id", userId);
        intent.putExtra("show_keyboard", false);
        getActivity().startActivityForResult(intent, 7009);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Request code 0 matches no case in onActivityResult.
     */
    private void openPersonalCenter(ListItem item) {
        if (item == null) {
            return;
        }
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        intent.putExtra(PersonalCenterActivity.EXTRA_POCO_ID, item.getUserId());
        getActivity().startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The position is checked against items.size() first. Text that is not over length opens in
     * BlogTextActivity; over-length text flips the expanded flag on the items entry and redraws
     * that row.
     */
    private void onTextClick(ListItem item) {
        if (item != null) {
            boolean textOpen = item.isTextOpen();
            int position = item.getPosition();

            if (items.size() > position) {
                if (!item.isTextOverLength()) {
                    Intent intent = new Intent(getActivity(), BlogTextActivity.class);
                    intent.putExtra("blog_title", item.getTitle());
                    intent.putExtra("blog_content", item.getSummary());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {
                    if (textOpen) {
                        items.get(position).setTextOpen(false);
                    } else {
                        items.get(position).setTextOpen(true);
                    }
                    listAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Only RESULT_OK results are handled; codes 19, 7009 and 3 each have their own handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 19:
                    onBlogDetailResult(data);
                    break;
                case 7009:
                    onReplyResult(data);
                    break;
                case 3:
                    onLoginSucceeded();
                    break;
                default:
                    break;
            }
        }
    }

    private void onBlogDetailResult(Intent data) {}

    private void onReplyResult(Intent data) {
        if (data != null) {
            boolean delete = data.getBooleanExtra("work_delected", false);
            if (delete) {
            }
        }
    }

    /**
     * Reads the user id again so later loads and likes use the logged-in account.
     */
    private void onLoginSucceeded() {
        userId = TokenStore.getInstance(context).getUserId();
        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDismiss() {
        PopupDimHelper.clearDim(getActivity());
    }

    /**
     * An item without a cover is not shared; the thumbnail is the 750-size URL if present,
     * otherwise an empty string.
     */
    private void shareBlog(ListItem item) {
        if (item == null || item.getCover() == null) {
            return;
        }
        String thumnail = item.getCover().getSize750() != null ? item.getCover().getSize750().getUrl() : "";
        shareBuilder.setBottomHidden(false)
                .setLoginPlatform(item.getUserId())
                .setContent(item.getTitle(), item.getSummary(), item.getLink(), thumnail, item.getNickname())
                .show();
    }

}
