/*
 * Search screen that switches between a saved keyword history and a paged list of matching works
 * shown as a grid or a list. search() stores the keyword in the history database, clears the
 * shared works list and, after a delay, starts a refresh. onRefresh and onLoadMore send
 * TagBlogTask requests whose replies arrive in the handler, which fills works for both adapters.
 * Item taps open detail, photo, reply or profile screens, and onActivityResult writes edited items
 * back by position. initViews must run before search, setViewMode or showHistory do anything,
 * because those return early while views are null.
 */
package cn.garmevio.photo.ui.search.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.data.db.DBOperManager;
import cn.garmevio.photo.data.db.SearchHistoryKey;
import cn.garmevio.photo.data.model.BlogPhotoSet;
import cn.garmevio.photo.data.model.blog.BlogListSet;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.blog.BlogTextActivity;
import cn.garmevio.photo.ui.blog.activity.BlogPhotoRequest;
import cn.garmevio.photo.ui.discover.feed.PraiseHandler;
import cn.garmevio.photo.ui.discover.refresh.DataListener;
import cn.garmevio.photo.ui.discover.view.GridDividerDecoration;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.photo.browse.ViewBlogPhotoActivity;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.reply.ReplyActivity;
import cn.garmevio.photo.ui.search.adapter.BlogListAdapter;
import cn.garmevio.photo.ui.search.adapter.GraphyGridAdapter;
import cn.garmevio.photo.ui.search.adapter.HistoryAdapter;
import cn.garmevio.photo.ui.search.task.TagBlogTask;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索-作品内容
 *
 */
public class SearchWorkFragment extends BaseFragment implements View.OnClickListener, RefreshListener {

    /**
     * Kept public and argument-free because the framework recreates fragments through this
     * constructor.
     */
    public SearchWorkFragment() {}

    /**
     * The host activity itself, cast in initViews, so the host must implement DataListener or
     * creating the view throws ClassCastException.
     */
    private DataListener searchListener;
    private BlogListAdapter listAdapter;
    private GraphyGridAdapter gridAdapter;
    private HistoryAdapter historyAdapter;

    /**
     * Stays 0 unless a valid token exists when views are built or a login result arrives with
     * request code 3.
     */
    private int loginUserId;
    /**
     * Set when a page request is sent and cleared by reply 100 or 101; onLoadMore skips while it
     * is set, but onRefresh does not check it.
     */
    private boolean loading;
    /**
     * Taken from the last successful reply and passed to every onRefreshComplete call; a failed
     * reply leaves it unchanged.
     */
    private boolean hasMore = true;
    /**
     * Items per request; load-more uses works.size() as the offset, so after two full pages the
     * next request starts at 30.
     */
    private final int pageSize = 15;
    private final String gridMode = "grid", listMode = "list";

    private Context context;
    /**
     * Empty means no active search; search() ignores a repeat of this value, and showHistory(true)
     * resets it so the same word can be searched again.
     */
    private String keyword = "";
    private DBOperManager dbManager;
    private TagBlogTask searchRequest;
    private List<SearchHistoryKey> historyKeys;
    /**
     * initViews replaces this list before building both adapters, so the grid and list adapters
     * share one list and every change here must be followed by a notify on both.
     */
    private ArrayList<ListItem> works = new ArrayList<>();

    private ImageView listButton, gridButton;
    private ListView historyListView;
    private RecyclerView recyclerView;
    private RelativeLayout resultLayout;
    private LinearLayoutManager listLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private PtrWrapRecyclerView pullRefreshView;
    private GridDividerDecoration itemDecoration;
    private View emptyView, historyHeaderView;

    /**
     * Built on the first photo tap and reused for later ones.
     */
    private BlogPhotoRequest pendingRequest;
    private Dialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for adapters, toasts and dialogs, all created after attach.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_work, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * The order matters: works is recreated before the adapters that wrap it, and setViewMode
     * needs the buttons and pull view found first.
     */
    private void initViews(View rootView) {
        searchListener = (DataListener) getActivity();

        if (TokenStore.getInstance(context).isTokenValid()) {
            loginUserId = TokenStore.getInstance(context).getUserId();
        }

        dbManager = new DBOperManager(MyApplication.getAppContext(), "history.db");
        // Falls back to an empty list so the later add, remove and isEmpty calls on historyKeys
        // never meet null.
        historyKeys = dbManager.findAllHistory() != null ? dbManager.findAllHistory() : new ArrayList<SearchHistoryKey>();
        works = new ArrayList<>();
        historyAdapter = new HistoryAdapter(context, historyKeys, this);
        gridAdapter = new GraphyGridAdapter(context, works);
        listAdapter = new BlogListAdapter(context, works, new BlogButtonClickListener());

        rootView.findViewById(R.id.fragment_search_work_change).setVisibility(View.GONE);
        historyListView = (ListView) rootView.findViewById(R.id.fragment_search_work_lv_history);
        resultLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_search_work_rl_result);
        listButton = (ImageView) rootView.findViewById(R.id.poco_worklist_btn);
        gridButton = (ImageView) rootView.findViewById(R.id.poco_workgrid_btn);
        pullRefreshView = (PtrWrapRecyclerView) rootView.findViewById(R.id.fragment_search_work_rv);
        recyclerView = pullRefreshView.getRecyclerView();
        emptyView = rootView.findViewById(R.id.fragment_search_work_content_null);
        /*添加历史记录头*/
        historyHeaderView = LayoutInflater.from(context).inflate(R.layout.item_search_history_head, null);
        // Registered as not selectable; with a header the ListView wraps the adapter, and that
        // wrapper reports id -1 for the header row, which HistoryItemClickListener skips.
        historyListView.addHeaderView(historyHeaderView, null, false);
        /*给历史记录填充数据*/
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new HistoryItemClickListener());

        gridButton.setOnClickListener(this);
        listButton.setOnClickListener(this);

        pullRefreshView.setLoadingMoreEnabled(true);
        pullRefreshView.setRefreshListener(this);
        pullRefreshView.setEmptyView(emptyView);
        gridAdapter.setListener(new BlogOpenListener());

        // Grid is the starting mode, so gridAdapter is attached first.
        setViewMode(gridMode);
        searchRequest = new TagBlogTask(handler);

        // History is visible until the first search switches to results.
        showHistory(true);
    }

    public void resetKeyword() {
        keyword = "";
    }

    /**
     * true为显示搜索历史，false为显示作品列表
     *
     * @param show
     */
    public void showHistory(boolean show) {
        // Returns without effect before initViews has run.
        if (historyListView == null || resultLayout == null) return;

        if (show) {
            resetKeyword();
            // Hides the history list entirely when there is nothing to show, leaving both panels
            // hidden.
            if (historyKeys != null && !historyKeys.isEmpty()) {
                historyListView.setVisibility(View.VISIBLE);
            } else {
                historyListView.setVisibility(View.GONE);
            }

            resultLayout.setVisibility(View.GONE);
        } else {
            historyListView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rejects empty input and the current keyword. For example, a second search("cat") returns at
     * once until showHistory(true) clears the keyword.
     */
    public void search(String keyword) {
        if (TextUtils.isEmpty(keyword) || this.keyword.equals(keyword)) return;

        this.keyword = keyword;

        showHistory(false);
        saveKeyword(keyword);

        // Old results are dropped from both adapters before the new request, so stale items never
        // mix with the new keyword's first page.
        if (works != null && listAdapter != null && gridAdapter != null) {
            works.clear();
            listAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();
        }
        if (pullRefreshView != null) {
            // While a request is pending or the last refresh is still closing, autoRefresh does
            // nothing: the new keyword is then requested directly.
            final boolean pending = loading;
            // The refresh is delayed 500 ms; the Handler is bound to the looper of the calling
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshView.autoRefresh();
                    // If loading was false and autoRefresh already called onRefresh, loading is
                    // now true and pending false, so no second request goes out; if autoRefresh
                    // did nothing, loading is still false and the keyword is requested here.
                    if (pending || !loading) {
                        onRefresh();
                    }
                }
            }, 500);
        }
    }

    /**
     * Any mode other than "grid" is treated as list mode; both layout managers are rebuilt on
     * every call, the grid with 3 columns.
     */
    public void setViewMode(String mode) {
        if (pullRefreshView == null || recyclerView == null) return;

        // Created once so removeItemDecoration always receives the same instance that was added.
        if (itemDecoration == null) {
            itemDecoration = new GridDividerDecoration(context);
        }


        listLayoutManager = new LinearLayoutManager(context);
        gridLayoutManager = new GridLayoutManager(context, 3);

        // Changing mode ends the refresh indicator. The loading flag is kept, so a request still in
        // flight is not sent a second time.
        pullRefreshView.onRefreshComplete(hasMore);

        if (mode.equals(gridMode)) {
            listButton.setImageResource(R.drawable.poco_worklist_btn);
            gridButton.setImageResource(R.drawable.poco_work_gridbtn_over);
            recyclerView.setAdapter(gridAdapter);
            recyclerView.setLayoutManager(gridLayoutManager);
            // 避免重复添加同一个分割线
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            listButton.setImageResource(R.drawable.poco_worklist_btn_over);
            gridButton.setImageResource(R.drawable.poco_work_gridbtn);
            recyclerView.setAdapter(listAdapter);
            recyclerView.setLayoutManager(listLayoutManager);
            recyclerView.removeItemDecoration(itemDecoration);
        }
    }

    @Override
    public void onClick(View v) {
        // Also receives the history rows' delete button, since the history adapter was given this
        // fragment as its click listener.
        switch (v.getId()) {
            case R.id.poco_search_delect_btn:
                deleteHistory(v);
                break;
            case R.id.poco_worklist_btn://列表模式
                setViewMode(listMode);
                break;
            case R.id.poco_workgrid_btn://网格模式
                setViewMode(gridMode);
                break;
        }
    }

    /**
     * Shows the empty placeholder only when works holds no items.
     */
    private void updateEmptyView() {
        if (emptyView == null) return;

        if (works == null || works.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Always asks for offset 0; with no keyword it only closes the refresh indicator.
     */
    @Override
    public void onRefresh() {
        if (TextUtils.isEmpty(keyword)) {
            pullRefreshView.onRefreshComplete(hasMore);
        } else {
            loading = true;
            searchRequest.loadTagBlogs(loginUserId, keyword, 0, pageSize);
        }
    }

    /**
     * Requests the next page after the items already loaded, and sends nothing while a request is
     * in flight.
     */
    @Override
    public void onLoadMore() {
        if (TextUtils.isEmpty(keyword)) {
            pullRefreshView.onRefreshComplete(hasMore);
        } else if (!loading) {
            loading = true;
            searchRequest.loadTagBlogs(loginUserId, keyword, works.size(), pageSize);
        }
    }

    /**
     * The database is checked with the trimmed keyword but the untrimmed text is added to the
     * visible list; saveKeyValue is called whether or not the key already existed.
     */
    private void saveKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword) || dbManager == null) return;

        if (!dbManager.isHasHistory(keyword.trim())) {
            SearchHistoryKey history = new SearchHistoryKey();
            history.setKey_value(keyword);
            historyKeys.add(history);
            historyAdapter.notifyDataSetChanged();
        }

        dbManager.saveKeyValue(keyword);
    }

    /**
     * The tapped button carries its SearchHistoryKey as its tag; after removal, showHistory(true)
     * hides the list if it is now empty and clears the keyword.
     */
    private void deleteHistory(View v) {
        SearchHistoryKey historyKey = (SearchHistoryKey) v.getTag();
        dbManager.delectKeyValueByKeyValues(historyKey);
        historyKeys.remove(historyKey);
        historyAdapter.notifyDataSetChanged();
        showHistory(true);
    }

    /**
     * Short text is expanded or collapsed in place on the item at its stored position; text marked
     * over length opens a separate screen with the title and summary instead.
     */
    private void toggleTextOpen(View v) {
        ListItem item = (ListItem) v.getTag();
        boolean textOpen = item.isTextOpen();
        int position = item.getPosition();
        if (works.size() <= position) return;
        if (!item.isTextOverLength()) {
            if (textOpen) {
                works.get(position).setTextOpen(false);
            } else {
                works.get(position).setTextOpen(true);
            }
            listAdapter.notifyItemChanged(position);
        } else {
            //打开新页面
            Intent intent = new Intent(getActivity(), BlogTextActivity.class);
            intent.putExtra("blog_title", item.getTitle());
            intent.putExtra("blog_content", item.getSummary());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, 0);
        }
    }

    private void openUserProfile(View v) {
        ListItem item = (ListItem) v.getTag();
        UserProfileNavigator.startPersonalCenter(context, item.getUserId());
    }

    /**
     * Visitors are sent to login; an item already liked is ignored; otherwise the reply arrives as
     * message 8192 or 8193 carrying the item position.
     */
    private void likeBlog(View v) {
        if (!TokenStore.getInstance(getActivity()).isTokenValid()) {
            TokenStore.startVisitorLogin(context);
        } else {
            ListItem item = (ListItem) v.getTag();
            if (item.isIsLiked()) return;//已经赞过

            PraiseHandler praiseHandler = new PraiseHandler(handler, v, item.getPosition());
            praiseHandler.sendPraise(MyApplication.getRequestQueue(), item.getActId(), item.getUserId(), loginUserId, "like");
        }
    }

    private void replyBlog(View v) {
        ListItem item = (ListItem) v.getTag();
        Intent intent = new Intent();
        intent.setClass(context, ReplyActivity.class);
        intent.putExtra("item_blog", item);
        intent.putExtra("user_id", loginUserId);
        // Started from the activity, so the result reaches this fragment's onActivityResult only
        // if the host forwards it.
        getActivity().startActivityForResult(intent, 4195);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The item's index in works is passed to the request, and reply 104 reads the item back
     * through msg.arg1; cancelling the dialog discards the pending result.
     */
    private void openPhotos(View v) {
        if (pendingRequest == null) {
            pendingRequest = new BlogPhotoRequest(handler);
        }

        ListItem item = (ListItem) v.getTag();
        // Shadows the field and reads the user id fresh from the token store.
        int loginUserId = TokenStore.getInstance().getUserId();
        int index = works.indexOf(item);
        pendingRequest.setTabIndex(index);
        pendingRequest.loadPhotos(item.getActId(), item.getUserId(), loginUserId);

        loadingDialog = DialogUtil.createLoadingDialog(context, "请稍等");
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingRequest.removePendingCache();
            }
        });
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs on the looper of the thread that constructs the fragment; all list and adapter updates
     * happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A reply for start 0 replaces works, and any other start appends; for example,
                // start 15 with 15 items grows works from 15 to 30. An empty page leaves works
                // untouched and only updates the placeholder.
                case 100: {
                    loading = false;
                    BlogListSet set = (BlogListSet) msg.obj;
                    hasMore = set.isHasMore();
                    pullRefreshView.onRefreshComplete(hasMore);
                    List<ListItem> list = set.getList();
                    if (list == null || list.isEmpty()) {
                        updateEmptyView();
                    } else {
                        if (searchRequest.getStart() == 0) {
                            works.clear();
                        }
                        works.addAll(list);
                        gridAdapter.notifyDataSetChanged();
                        listAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                }
                break;
                // Failure keeps the previous hasMore and the items already loaded.
                case 101: {
                    loading = false;
                    pullRefreshView.onRefreshComplete(hasMore);
                    updateEmptyView();
                    Toast.makeText(context, "加载失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
                break;
                // The index may be stale if works changed after the tap, so an out-of-range lookup
                // is caught and nothing opens.
                case 104:
                    dismissLoading();
                    try {
                        int index = msg.arg1;
                        ListItem item = works.get(index);
                        BlogPhotoSet photoSet = (BlogPhotoSet) msg.obj;

                        int photoIdSize = 0; // 图片id长度
                        int thumbPathsSize = 0;// 缩略图长度
                        int orgPathsSize = 0; // 大图长度
                        if (photoSet != null) {
                            if (photoSet.getOrg_paths() != null) {
                                orgPathsSize = photoSet.getOrg_paths().size();
                            }
                            if (photoSet.getPhotoItemIdArr() != null) {
                                photoIdSize = photoSet.getPhotoItemIdArr().size();
                            }
                            if (photoSet.getThumb_paths() != null) {
                                thumbPathsSize = photoSet.getThumb_paths().size();
                            }
                        }

                        // Opens the viewer only if the item has photos and all three lists are
                        // non-empty; for example, 5 originals, 5 ids and 0 thumbnails gives the
                        // failure toast.
                        if (item == null || item.getPhotoCount() <= 0 || orgPathsSize <= 0 || photoIdSize <= 0 || thumbPathsSize <= 0) {
                            Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, ViewBlogPhotoActivity.class);
                            intent.putExtra("item_blog", item);
                            intent.putExtra("photo_set", photoSet);
                            getActivity().startActivityForResult(intent, 4118);
                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
                case 105:
                    dismissLoading();
                    Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
                    break;
                // arg2 holds the liked item's position; out-of-range positions are ignored,
                // otherwise the like flag is set and the like count rises by one in both views.
                case 8192: {
                    int index = msg.arg2;
                    if (index < 0 || index >= works.size()) break;
                    works.get(index).setIsLiked(true);
                    works.get(index).getCounts().setLike(works.get(index).getCounts().getLike() + 1);
                    listAdapter.notifyItemChanged(index);
                    gridAdapter.notifyItemChanged(index);
                }
                break;
                case 8193:
                    Toast.makeText(context, "投票失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * For the detail, reply and photo screens, the returned item replaces the entry at its stored
     * position when that position still exists; a deleted work is left as is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4105:
            case 4195:
            case 4118:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                    /*博客删除返回*/
                boolean deleted = data.getBooleanExtra("work_delected", false);
                if (deleted) return;

                ListItem item = (ListItem) data.getSerializableExtra("item_blog");
                int position = item.getPosition();
                boolean needRefresh = data.getBooleanExtra("needRefreshLastActivity", false);
                if (works.size() > position)
                    works.set(position, item);
                // Without this flag the list is changed but the adapters are not notified.
                if (needRefresh) {
                    listAdapter.notifyDataSetChanged();
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                /*登录返回*/
                if (resultCode == Activity.RESULT_OK) {
                    // After login the new user id is used by later requests and likes.
                    loginUserId = TokenStore.getInstance(context).getUserId();
                    Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Stores the tapped position on the item so the edited copy returned under 4105 can be written
     * back to the same index.
     */
    private class BlogOpenListener implements GraphyGridAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            ListItem item = works.get(position);
            item.setPosition(position);
            Intent intent = new Intent(context, BlogDetailActivity.class);
            intent.putExtra("item_blog", item);
            intent.putExtra("model", "persinal homage");
            ((Activity) context).startActivityForResult(intent, 4105);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Each target reads its ListItem from the tapped view's tag.
     */
    private class BlogButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.blog_oper_btn:
                    toggleTextOpen(v);
                    break;
                case R.id.blog_head_image:
                    openUserProfile(v);
                    break;
                case R.id.blog_text_ok://点赞
                    likeBlog(v);
                    break;
                case R.id.blog_text_appriase:
                    replyBlog(v);
                    break;
                case R.id.blog_image:
                    openPhotos(v);
                    break;
            }
        }
    }

    /**
     * 处理历史历史记录项点击事件
     *
     */
    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The position is mapped through getItemId, so the header row's -1 returns early; other
         * ids are used as indexes into historyKeys. A valid keyword starts a search and is then
         * passed to the host activity.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int index = (int) parent.getAdapter().getItemId(position);
            if (index < 0) return;

            String keyword = historyKeys.get(index).getKey_value().trim();

            if (TextUtils.isEmpty(keyword)) {
                Toast.makeText(context, "关键字不能为空", Toast.LENGTH_SHORT).show();
            } else {
                search(keyword);
                searchListener.onDataLoaded(keyword);
            }
        }
    }
}
