/*
 * Shows a paginated feed of photo works in a single pull-to-refresh ListView that can display
 * either a list or a grid. The list and the grid each keep their own items, paging flags and
 * adapter, and the adapter is swapped when the user changes mode. The search mode and its
 * parameters come from the launching intent. The first page is read from DataCache; if nothing is
 * cached, an automatic refresh runs instead. Later pages are requested through BlogListRequest,
 * and ActivityHandler routes the returned messages to handleBlogListResult, finishLoading or
 * openBlogPhotos. Item buttons open detail, replies, sharing, likes and profiles, and
 * onActivityResult writes edited items back into the visible list.
 */
package cn.garmevio.photo.ui.blog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.BlogPhotoSet;
import cn.garmevio.photo.data.model.ShareBean;
import cn.garmevio.photo.data.model.blog.BlogListSet;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.data.model.collect.RemoveImageCacheEvent;
import cn.garmevio.photo.data.parse.BlogMessageParse;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.blog.activity.BlogListRequest;
import cn.garmevio.photo.ui.blog.activity.BlogPhotoRequest;
import cn.garmevio.photo.ui.blog.activity.BlogPraiseRequest;
import cn.garmevio.photo.ui.blog.adapter.BlogGridAdapter;
import cn.garmevio.photo.ui.blog.adapter.BlogListAdapter;
import cn.garmevio.photo.ui.discover.DiscoverSortPopup;
import cn.garmevio.photo.ui.discover.activity.ClassificationActivity;
import cn.garmevio.photo.ui.discover.feed.ActiveTagJumper;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.photo.browse.ViewBlogPhotoActivity;
import cn.garmevio.photo.ui.route.StringUtil;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.reply.ReplyActivity;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.DrawableUtil;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.popup.FixSharePopup;
import cn.garmevio.photo.view.popup.SharePopup;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 带标题栏列表
 * 在此列表中展示对应模式的作品列表
 * 包括：类型，类型—分类，关键字，标签，通过用户id查询相应的作品
 * <p/>
 * 列表支持列表，网格两种样式
 */
public class BlogListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListener {
    public final String className = getClass().getSimpleName();
    //搜索模式
    private SearchType searchType;
    /**
     * Read once from the "search_type" extra in loadIntentParams. Afterwards only
     * GenusPickListener changes it, switching to SEARCH_BY_TYPE_GENUS. loadPage and both
     * first-page cache lookups branch on it to choose the request and the URL.
     */
    public enum SearchType {
        SEARCH_BY_TYPE, SEARCH_BY_TYPE_GENUS, SEARCH_BY_KEYWORD, SEARCH_BY_USER, SEARCH_BY_TAG;


        /**
         * 按传入的整型值取对应的搜索模式，未知值返回 SEARCH_BY_TYPE
         *
         * @param nativeInt 0 类型，1 类型—分类，2 关键字，3 用户，4 标签
         * @return SearchType
         */
        public static SearchType fromValue(int nativeInt) {
            switch (nativeInt) {
                case 0:
                    return SEARCH_BY_TYPE;
                case 1:
                    return SEARCH_BY_TYPE_GENUS;
                case 2:
                    return SEARCH_BY_KEYWORD;
                case 3:
                    return SEARCH_BY_USER;
                case 4:
                    return SEARCH_BY_TAG;
                default:
                    return SEARCH_BY_TYPE;
            }
        }
    }

    //搜索关键字
    private String keyword = null;
    //作品集合类型
    private String type = "";
    //是否有更多数据
    private boolean hasMoreList = true;
    //是否加载更多数据
    private boolean loadingMoreList = false;
    //列表加载
    private boolean listLoading = false;
    //网格数据列表
    private ArrayList<ListItem> gridItems = new ArrayList<ListItem>();
    //网格预加载数据列表
    private ArrayList<ListItem> pendingGridItems = new ArrayList<ListItem>();
    //网格页大小
    private final int gridPageSize = 30;
    //加载更多网格数据
    private boolean loadingMoreGrid = false;
    //是否有更多网格数据
    private boolean hasMoreGrid = true;
    //网格数据加载
    private boolean gridLoading = false;


    /**
     * 网络请求
     */
    private BlogListRequest listRequest;

    /**
     * 列表
     */
    private ListView listView;
    /**
     * 列表和网格布局用
     */
    private static final int LIST_LAYOUT = 1;
    /**
     * The two layout constants are what gets stored under "mode_layout" in the "layout_mode"
     * preferences. When nothing is saved, onCreate falls back to LIST_LAYOUT.
     */
    private static final int GRID_LAYOUT = 2;


    /**
     * SETTING for SortPopup
     */
    //分类筛选 选中项请求参数 关键字
    private String genus;
    //分类筛选 选中项请求参数 id
    private String genusId;
    //进入页面时传入的标题
    private String title;
    //标签筛选分类选择 popup窗口
    private DiscoverSortPopup genusPopup;
    //显示分类下拉框图标
    private boolean showGenusSelector;
    //是否显示分类入口
    private boolean classificationEnabled;
    private TextView titleText;
    private ImageView backButton;
    private RadioButton titleRadio;
    private View emptyView;
    /**
     * Pull-to-refresh wrapper around the one ListView used for both modes. Its refresh and
     * load-more callbacks come back to onRefresh and onLoadMore, and onRefreshComplete receives
     * the current mode's has-more flag.
     */
    private PtrWrapListView refreshListView;
    private RelativeLayout topBar;
    /**
     * 当前登录用户 id
     */
    private int userId;
    /**
     * 按用户查询时对应的用户编号
     */
    private int memberId;


    /**
     * Adapters
     */
    //适配器，控制列表
    private BlogListAdapter listAdapter;//list
    /**
     * The list adapter is built over listItems and the grid adapter over gridItems. The code edits
     * those lists directly and then calls notifyDataSetChanged or notifyDataSetInvalidated to
     * redraw.
     */
    private BlogGridAdapter gridAdapter;
    /**
     * View components
     * 其他部件
     */
    private Context context;
    //布局填充器，用于头部布局等
    private LayoutInflater inflater;

    //头部布局
    private View headView;
    //列表按钮
    private ImageView listModeButton;
    //网格按钮
    private ImageView gridModeButton;

    /**
     * classification view in top bar
     */
    private TextView classificationText;

    /**
     * popup window
     * 分享window
     */
    private FixSharePopup shareDialog;


    /**
     * Preference
     * 保存模式
     */
    private SharedPreferences prefs;
    /**
     * Chooses which item list, which set of loading flags, which adapter and which page size every
     * load path uses. onCreate restores it from preferences, and only the two mode buttons change
     * it.
     */
    private int layoutMode;

    //点赞请求
    private BlogPraiseRequest likeRequester;

    //请求失败时结束刷新状态
    private void finishLoading() {
        // Called for message 101, when a request fails. It ends the refresh spinner with the
        // current mode's has-more flag and clears that mode's loading flag, so a later scroll or
        // pull can start another request.
        refreshListView.onRefreshComplete(layoutMode == GRID_LAYOUT ? hasMoreGrid : hasMoreList);
        if (layoutMode == GRID_LAYOUT) {
            gridLoading = false;
        } else if (layoutMode == LIST_LAYOUT) {
            listLoading = false;
        }
    }


    private class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
        }
    }


    //处理作品列表消息
    private void handleBlogListResult(Message msg) {
        // Applies one returned page to whichever mode is current when the message arrives. A
        // load-more result is either appended at once or parked in the pending list. A refresh
        // result replaces the items. A null BlogListSet is ignored entirely, and in that case the
        // spinner is not stopped here.
        BlogListSet listSet = (BlogListSet) msg.obj;
        if (listSet != null) {
            List<ListItem> itemList = listSet.getList();
            if (layoutMode == GRID_LAYOUT) {
                hasMoreGrid = listSet.isHasMore();
                refreshListView.setEmptyView(emptyView);
                refreshListView.onRefreshComplete(hasMoreGrid);
                // loadingMoreGrid tells a load-more page apart from a refresh, which onRefresh
                // started by clearing the flag. The loading flag then picks between appending now
                // and holding the page back.
                if (loadingMoreGrid) {
                    if (!gridLoading) {
                        int appendCount = appendGridItems(itemList);
                        if (appendCount > 0) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // gridLoading is still true here when the scroll prefetch in onScroll set
                        // it. The page is kept in pendingGridItems, replacing any older pending
                        // page, and loadMoreGrid appends it when the user next pulls up.
                        pendingGridItems.clear();
                        pendingGridItems.addAll(itemList);
                    }
                } else {
                    // A refresh that returns a null list keeps the current items. A first page
                    // replaces them, an empty one included.
                    if (listSet != null && itemList != null) {
                        gridItems.clear();
                        gridItems.addAll(itemList);
                        // Invalidated rather than changed, because the whole data set was replaced
                        // rather than extended.
                        gridAdapter.notifyDataSetInvalidated();
                    }

                }
            } else if (layoutMode == LIST_LAYOUT) {
                hasMoreList = listSet.isHasMore();
                refreshListView.setEmptyView(emptyView);
                refreshListView.onRefreshComplete(hasMoreList);
                // The list branch mirrors the grid branch, using the list's own flags, its pending
                // list and listAdapter.
                if (loadingMoreList) {
                    if (!listLoading) {
                        int appendCount = appendListItems(itemList);
                        if (appendCount > 0) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        pendingListItems.clear();
                        pendingListItems.addAll(itemList);
                    }

                } else {
                    if (listSet != null && itemList != null) {
                        listItems.clear();
                        listItems.addAll(listSet.getList());
                        listAdapter.notifyDataSetInvalidated();
                    }
                }
            }
        }
    }


    /**
     * 列表
     */
    //列表数据
    private ArrayList<ListItem> listItems = new ArrayList<ListItem>();
    //预加载列表数据
    private ArrayList<ListItem> pendingListItems = new ArrayList<ListItem>();

    //列表页大小
    private final int pageSize = 15;

    /**
     * Static nested class holding only a WeakReference. The activity can therefore be collected
     * after it is destroyed, and a message arriving later finds null and is dropped. Known codes:
     * 100 is a list page, 101 a failed list request, 104 a photo set to open, and 105 a failed
     * photo request.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<BlogListActivity> activityRef;

        public ActivityHandler(BlogListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BlogListActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    case 100:
                        //作品列表返回
                        activity.handleBlogListResult(msg);
                        break;
                    case 101:
                        //作品列表请求失败
                        activity.finishLoading();
                        break;
                    case 104:
                        //传递图片信息
                        activity.openBlogPhotos(msg);
                        break;
                    case 105:
                        //打开图片失败
                        ToastUtil.getInstance().show("图片获取失败");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created with the activity and passed to BlogListRequest and BlogPraiseRequest.
     * finishRefreshDelayed also uses it to post the delayed autoRefresh.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    private void openBlogPhotos(Message msg) {
        try {
            // arg1 is used as an index into listItems, and obj holds the fetched BlogPhotoSet. The
            // catch block below only handles ArrayIndexOutOfBoundsException.
            int listIndex = msg.arg1;
            ListItem blogItem = listItems.get(listIndex);
            BlogPhotoSet photoSet = (BlogPhotoSet) msg.obj;
            int orgImgCount = 0;
            if (photoSet != null) {
                if (photoSet.getOrg_paths() != null) {
                    orgImgCount = photoSet.getOrg_paths().size();
                }
            }
            int smallImgCount = 0;
            if (photoSet != null) {
                if (photoSet.getPhotoItemIdArr() != null) {
                    smallImgCount = photoSet.getPhotoItemIdArr().size();
                }
            }
            int listImgCount = 0;
            if (photoSet != null) {
                if (photoSet.getThumb_paths() != null) {
                    listImgCount = photoSet.getThumb_paths().size();
                }
            }
            // The viewer opens only when the item reports at least one photo and the original,
            // item-id and thumbnail lists are each non-empty. Otherwise a failure toast is shown.
            if (null != blogItem && blogItem.getPhotoCount() > 0 && orgImgCount > 0 && smallImgCount > 0 && listImgCount > 0) {
                Intent viewPhotoIntent = new Intent(context, ViewBlogPhotoActivity.class);
                viewPhotoIntent.putExtra("item_blog", blogItem);
                viewPhotoIntent.putExtra("photo_set", photoSet);
                ((Activity) context).startActivityForResult(viewPhotoIntent, 4118);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of these steps matters. context must be set before anything uses it.
        // layoutMode and the intent extras must be loaded before initViews, which picks the
        // adapter and the title from them. inflater must exist before initViews inflates the
        // header view.
        context = this;

        prefs = getApplication().getSharedPreferences("layout_mode", 0);
        layoutMode = prefs.getInt("mode_layout", LIST_LAYOUT);

        userId = TokenStore.getInstance().getUserId();
        loadIntentParams();

        inflater = LayoutInflater.from(context);
        setContentView(R.layout.activity_poco_work_list);
        initViews();
        // Registered here and unregistered in onDestroy, so onEvent receives RemoveImageCacheEvent
        // only while the activity exists.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onResume() {
        // A default page name is set first. Types "award" and "editor" replace it with their own
        // name. All of this happens before super.onResume runs.
        setPageName("homepage.activity.PocoWorksListShowActivity");
        if (!(TextUtils.isEmpty(type))) {
            if (type.equals("award")) {
                setPageName("award");
            } else if (type.equals("editor")) {
                setPageName("editor");
            }
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    private void loadIntentParams() {
        Intent intent = getIntent();
        // Any unknown or missing "search_type" value becomes SEARCH_BY_TYPE. Each branch reads
        // only the extras its mode uses. Fields a mode does not read keep their defaults: keyword
        // null, type "", genus null, showGenusSelector false.
        searchType = SearchType.fromValue(intent.getIntExtra("search_type", 0));
        if (searchType == SearchType.SEARCH_BY_TYPE) {
            type = intent.getStringExtra("extra_in_bloglist_type");
            // The type "record" is the only type-search case that hides the genus dropdown. Every
            // other type, a null type included, shows it.
            if ("record".equals(type)) {
                showGenusSelector = false;
            } else {
                showGenusSelector = true;
            }
            title = intent.getStringExtra("extra_in_bloglist_title");
            classificationEnabled = intent.getBooleanExtra("extra_in_bloglist_classification", false);
        } else if (searchType == SearchType.SEARCH_BY_TAG) {
            showGenusSelector = false;
            type = intent.getStringExtra("extra_in_bloglist_type");
            title = intent.getStringExtra("extra_in_bloglist_title");
            genus = intent.getStringExtra("extra_in_bloglist_genus");
            genusId = intent.getStringExtra("extra_in_bloglist_genus_id");
            classificationEnabled = intent.getBooleanExtra("extra_in_bloglist_classification", false);
        } else if (searchType == SearchType.SEARCH_BY_TYPE_GENUS) {
            showGenusSelector = false;
            type = intent.getStringExtra("extra_in_bloglist_type");
            title = intent.getStringExtra("extra_in_bloglist_title");
            genus = intent.getStringExtra("extra_in_bloglist_genus");
            genusId = intent.getStringExtra("extra_in_bloglist_genus_id");
            classificationEnabled = intent.getBooleanExtra("extra_in_bloglist_classification", false);
        } else if (searchType == SearchType.SEARCH_BY_KEYWORD) {
            // In keyword mode the keyword is read from the same "extra_in_bloglist_genus" extra
            // that the genus modes use for genus.
            keyword = intent.getStringExtra("extra_in_bloglist_genus");
            classificationEnabled = intent.getBooleanExtra("extra_in_bloglist_classification", false);
        } else if (searchType == SearchType.SEARCH_BY_USER) {
            // The profile's member id. It defaults to 0 when the extra is absent.
            memberId = intent.getIntExtra("member_id", 0);
            classificationEnabled = intent.getBooleanExtra("extra_in_bloglist_classification", false);
        }

    }


    private void initViews() {
        classificationText = (TextView) findViewById(R.id.activity_worklist_to_classification);
        classificationText.setOnClickListener(this);
        String titleString = null;
        if (classificationEnabled) {
            classificationText.setVisibility(View.VISIBLE);
        } else {
            classificationText.setVisibility(View.GONE);
        }

        topBar = (RelativeLayout) findViewById(R.id.poco_top_bar);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        // The genus dropdown is used only when a title was passed and the mode allows the
        // selector, which in practice means SEARCH_BY_TYPE with a type other than "record". In
        // that case titleRadio shows the text and titleText stays null. The attach listener flips
        // the arrow icon between up and down depending on whether the popup is showing.
        if (null != title && showGenusSelector) {
            genusPopup = new DiscoverSortPopup(context, new GenusPickListener());
            titleRadio = (RadioButton) findViewById(R.id.poco_login_title_radio);
            titleRadio.setVisibility(View.VISIBLE);
            titleRadio.setOnClickListener(this);
            DrawableUtil.setRightDrawable(titleRadio, getResources(), R.drawable.poco_discover_title_right_down);
            genusPopup.setAnchorButton(titleRadio);
            genusPopup.bindPopup(genusPopup, new DiscoverSortPopup.PopupAttachListener() {
                @Override
                public void onPopupAttached(DiscoverSortPopup popup) {
                    if (popup.isShowing()) {
                        DrawableUtil.setRightDrawable(titleRadio, getResources(), R.drawable.poco_discover_title_right_up);
                    } else {
                        DrawableUtil.setRightDrawable(titleRadio, getResources(), R.drawable.poco_discover_title_right_down);
                    }
                }
            });
            genusPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            genusPopup.setOutsideTouchable(true);
            titleString = "分类\r";
        } else {

            titleText = (TextView) findViewById(R.id.poco_login_title);
            titleText.setVisibility(View.VISIBLE);
            if (null != title) {
                titleString = String.valueOf(title);
            } else if (null != keyword) {
                // Keywords longer than 10 characters are shortened with StringUtil.truncate to a
                // limit of 10. For example, a 14-character keyword is passed as truncate(keyword,
                // 10). If there is no title and no keyword, a generic title is used.
                if (keyword.length() > 10) {
                    String newtitle = StringUtil.truncate(keyword, 10);
                    titleString = String.valueOf(newtitle);
                } else {
                    titleString = String.valueOf(keyword);
                }
            } else {
                titleString = "作品列表";
            }
        }
        if (null != titleText) {
            titleText.setText(titleString);
        }
        if (null != titleRadio) {
            titleRadio.setText(titleString);
        }

        /**
         * initial view
         */
        emptyView = (View) findViewById(R.id.poco_content_null_include);
        // The empty view is not attached here. handleBlogListResult attaches it after the first
        // response, so an empty placeholder does not flash before any data has arrived.
        refreshListView = (PtrWrapListView) findViewById(R.id.poco_attention_list_pull_refresh_view);

        headView = (LinearLayout) inflater.inflate(R.layout.poco_list_head_layout, null);
        listModeButton = (ImageView) headView.findViewById(R.id.poco_worklist_btn);
        gridModeButton = (ImageView) headView.findViewById(R.id.poco_workgrid_btn);

        /**
         * initial listener
         */
        listModeButton.setOnClickListener(this);
        gridModeButton.setOnClickListener(this);

        listView = refreshListView.getListView();
        // The header holds the list and grid mode buttons. It shifts every adapter position by
        // one, which onItemClick corrects for.
        listView.addHeaderView(headView);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(this);

        refreshListView.setLoadingMoreEnabled(true);
        refreshListView.setRefreshListener(this);
        refreshListView.setVisibility(View.GONE);

        listAdapter = new BlogListAdapter(context, this, listItems);
        gridAdapter = new BlogGridAdapter(context, gridItems);

        refreshListView.setVisibility(View.VISIBLE);
        // The request object must exist before the first load below. The request methods still
        // recreate it if it is null.
        listRequest = new BlogListRequest(handler);
        updateModeButtons(layoutMode);

        // Only the current mode's adapter is attached and only its first page is loaded. The other
        // mode loads when the user switches to it.
        if (layoutMode == LIST_LAYOUT) {
            listView.setAdapter(listAdapter);

            loadListFromNetwork();
        } else if (layoutMode == GRID_LAYOUT) {
            listView.setAdapter(gridAdapter);

            loadGridFromNetwork();
        }


        // One share popup is built here and reused. shareBlog only refills its ShareBean before
        // showing it.
        shareDialog = new FixSharePopup(context, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        shareDialog.setShareMode(0);
        shareDialog.setTitleText("分享作品");
        shareDialog.setOnDismissListener(new PopupDismissListener());
    }

    //滚动到底部附近时是否自动加载更多
    private boolean scrollLoadEnabled = true;

    /**
     * Automatic prefetch while scrolling. It sets the loading flag before requesting, so the
     * returned page is parked in the pending list. The user's next pull-up (onLoadMore) then shows
     * it without waiting for the network.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * 滚动到列表倒数第6项时自动加载更多，等同于上拉加载更多。
         * scrollLoadEnabled 为 false 时不自动加载，只能通过上拉加载更多
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the header row. With 15 list items the total is 16, so the
            // prefetch fires only when the first visible position is exactly 10. onScroll fires
            // repeatedly, and the loading flag keeps a second request from starting until the
            // first is resolved.
            if (firstVisibleItem == totalItemCount - 6) {
                switch (layoutMode) {
                    case LIST_LAYOUT:
                        //根据标识位进行自动加载更多，或者跳过
                        if (scrollLoadEnabled && hasMoreList && !listLoading) {
                            listLoading = true;
                            //标记加载更多（内部控制是否加载更多而不是刷新
                            loadingMoreList = true;
                            loadPage(loadingMoreList);
                        }
                        break;
                    case GRID_LAYOUT:
                        if (scrollLoadEnabled && hasMoreGrid && !gridLoading) {
                            gridLoading = true;
                            loadingMoreGrid = true;
                            loadPage(loadingMoreGrid);
                        }
                        break;
                }

            }
        }
    };

    /**
     * Highlights the button of the current mode. Any value other than LIST_LAYOUT highlights the
     * grid button.
     */
    private void updateModeButtons(int modeLayout) {
        if (modeLayout == LIST_LAYOUT) {
            listModeButton.setImageResource(R.drawable.poco_worklist_btn_over);
            gridModeButton.setImageResource(R.drawable.poco_work_gridbtn);
        } else {
            listModeButton.setImageResource(R.drawable.poco_worklist_btn);
            gridModeButton.setImageResource(R.drawable.poco_work_gridbtn_over);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-down refresh clears the load-more and loading flags of the current mode only. It
        // then asks for page 0, so computeOffset returns 0 and the result replaces the items.
        if (layoutMode == GRID_LAYOUT) {
            loadingMoreGrid = false;
            gridLoading = false;
        } else if (layoutMode == LIST_LAYOUT) {
            loadingMoreList = false;
            listLoading = false;
        }
        loadPage(false);
    }

    @Override
    public void onLoadMore() {
        switch (layoutMode) {
            case LIST_LAYOUT:
                loadMoreList();

                break;
            case GRID_LAYOUT:
                loadMoreGrid();

                break;
            default:
                break;
        }
    }

    /**
     * Runs on a pull-up in grid mode. With nothing more to load, it only stops the spinner. If no
     * request is in flight, it fetches the next page, which is appended when it returns. If a
     * scroll prefetch is in flight or done, it appends whatever is in pendingGridItems, clears the
     * loading flag and ends the spinner without a new request.
     */
    private void loadMoreGrid() {
        loadingMoreGrid = true;
        // loadingMoreGrid is set first, so a page returned afterwards is treated as an append and
        // not as a refresh.
        if (!hasMoreGrid) {

            refreshListView.onRefreshComplete(hasMoreGrid);
            return;
        }

        if (!gridLoading) {
            loadPage(loadingMoreGrid);
        } else {
            //更新缓存
            if (null != pendingGridItems && pendingGridItems.size() > 0) {
                appendGridItems(pendingGridItems);
                pendingGridItems.clear();
            }
            //更新ui
            gridAdapter.notifyDataSetChanged();
            //释放标记
            gridLoading = false;
            //恢复状态
            refreshListView.onRefreshComplete(hasMoreGrid);
        }
    }

    /**
     * Same three-way decision as loadMoreGrid, using the list's flags, pendingListItems and
     * listAdapter.
     */
    private void loadMoreList() {
        loadingMoreList = true;
        if (!hasMoreList) {

            refreshListView.onRefreshComplete(hasMoreList);
            return;
        }

        if (!listLoading) {
            loadPage(loadingMoreList);
        } else {
            //更新缓存
            if (null != pendingListItems && pendingListItems.size() > 0) {
                appendListItems(pendingListItems);
                pendingListItems.clear();
            }
            //更新ui
            listAdapter.notifyDataSetChanged();
            //释放标记
            listLoading = false;
            //恢复状态
            refreshListView.onRefreshComplete(hasMoreList);
        }

    }


    /**
     * Removes the empty view so it does not show while the list is blank. After a 300 ms delay it
     * triggers the wrapper's automatic refresh, which in turn calls onRefresh and loads page 0.
     */
    private void finishRefreshDelayed() {
        listView.setEmptyView(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.autoRefresh();
            }
        }, 300);
    }

    /**
     * Despite the name, this method only reads the cache. It runs only when the list is empty, so
     * switching back to a list that already has items changes nothing. A usable cached first page
     * is shown without a network refresh. A missing or unparsable entry leads to
     * finishRefreshDelayed.
     */
    private void loadListFromNetwork() {
        refreshListView.setCriticalValueToVisible(1);

        /**
         * 列表无数据时先读取缓存，缓存不可用时刷新
         */
        if (listItems.size() == 0) {
            // The cache key is the first-page URL for the current search mode, with offset 0 and
            // count 15, the list page size. If the key has to match the URL a real request would
            // use, this branch must stay in step with the request methods below.
            String listUrl = null;
            if (searchType == SearchType.SEARCH_BY_TYPE) {
                int offset = 0;
                int count = 15;
                listUrl = BlogListRequest.buildListUrl(userId, type, offset, count);
            } else if (searchType == SearchType.SEARCH_BY_TYPE_GENUS || searchType == SearchType.SEARCH_BY_TAG) {
                int offset = 0;
                int count = 15;
                listUrl = BlogListRequest.buildGenusListUrl(userId, type, genus, genusId, offset, count);
            } else if (searchType == SearchType.SEARCH_BY_KEYWORD) {
                int offset = 0;
                int count = 15;
                listUrl = BlogListRequest.buildTaggedListUrl(userId, "tag", keyword, offset, count);
            } else if (searchType == SearchType.SEARCH_BY_USER) {
                int offset = 0;
                int count = 15;
                listUrl = BlogListRequest.buildActsUrl(memberId, userId, offset, count);
            }
            String resp = null;
            if (!TextUtils.isEmpty(listUrl)) {
                resp = DataCache.getInstance(context).getCache(listUrl);
            }
            // A cache hit sets hasMoreList from the cached page. That lets the scroll prefetch and
            // load-more continue from the cached items at offset listItems.size().
            if (resp != null) {
                BlogListSet listSet = BlogMessageParse.jsonParse(resp);
                if (listSet != null) {
                    hasMoreList = listSet.isHasMore();
                    listItems.clear();
                    listItems.addAll(listSet.getList());
                    listAdapter.notifyDataSetChanged();
                } else {
                    finishRefreshDelayed();
                }
            } else {
                finishRefreshDelayed();
            }
        }
    }

    /**
     * Grid counterpart of loadListFromNetwork. Its first-page key uses count 30, which matches
     * gridPageSize.
     */
    private void loadGridFromNetwork() {
        refreshListView.setCriticalValueToVisible(9);
        /**
         * 网格无数据时先读取缓存，缓存不可用时刷新
         */
        if (gridItems.size() == 0) {
            String listGridUrl = null;
            if (searchType == SearchType.SEARCH_BY_TYPE) {
                int offset = 0;
                int count = 30;
                listGridUrl = BlogListRequest.buildListUrl(userId, type, offset, count);
            } else if (searchType == SearchType.SEARCH_BY_TYPE_GENUS || searchType == SearchType.SEARCH_BY_TAG) {
                int offset = 0;
                int count = 30;
                listGridUrl = BlogListRequest.buildGenusListUrl(userId, type, genus, genusId, offset, count);
            } else if (searchType == SearchType.SEARCH_BY_KEYWORD) {
                int offset = 0;
                int count = 30;
                listGridUrl = BlogListRequest.buildTaggedListUrl(userId, "tag", keyword, offset, count);
            } else if (searchType == SearchType.SEARCH_BY_USER) {
                int count = 30;
                int offset = 0;
                listGridUrl = BlogListRequest.buildActsUrl(memberId, userId, offset, count);
            }
            String resp = null;
            if (!TextUtils.isEmpty(listGridUrl)) {
                resp = DataCache.getInstance(context).getCache(listGridUrl);
            }
            if (resp != null) {
                BlogListSet listSet = BlogMessageParse.jsonParse(resp);
                if (listSet != null) {
                    hasMoreGrid = listSet.isHasMore();
                    gridItems.clear();
                    gridItems.addAll(listSet.getList());
                    gridAdapter.notifyDataSetChanged();
                } else {
                    finishRefreshDelayed();
                }
            } else {
                finishRefreshDelayed();
            }
        }
    }

    /**
     * 列表翻页
     *
     * @param isLoadMore true 加载更多 / false 刷新
     */
    public void loadPage(boolean isLoadMore) {
        // Dispatches on the search mode. The TYPE_GENUS and TAG modes share one request. The
        // offset and count come from computeOffset and pageSizeForMode, so both depend on the
        // current layoutMode.
        if (searchType == SearchType.SEARCH_BY_TYPE) {
            requestByType(isLoadMore);
        } else if (searchType == SearchType.SEARCH_BY_TYPE_GENUS || searchType == SearchType.SEARCH_BY_TAG) {
            requestByTypeGenus(isLoadMore);
        } else if (searchType == SearchType.SEARCH_BY_KEYWORD) {
            requestByKeyword(isLoadMore);
        } else if (searchType == SearchType.SEARCH_BY_USER) {
            requestByUser(isLoadMore);
        }
    }


    /**
     * The four request methods differ only in which BlogListRequest call they make and which
     * parameters they pass. Each recreates listRequest if it is null.
     */
    private void requestByUser(boolean loadingMore) {
        int offset = computeOffset(loadingMore);
        int count = pageSizeForMode();
        if (listRequest == null) {
            listRequest = new BlogListRequest(handler);
        }
        listRequest.loadActs(memberId, userId, offset, count);
    }

    private void requestByKeyword(boolean loadingMore) {
        int offset = computeOffset(loadingMore);
        int count = pageSizeForMode();
        if (listRequest == null) {
            listRequest = new BlogListRequest(handler);
        }
        listRequest.loadTaggedList(userId, "tag", keyword, offset, count);
    }

    private void requestByType(boolean loadingMore) {
        int offset = computeOffset(loadingMore);
        int count = pageSizeForMode();
        if (listRequest == null) {
            listRequest = new BlogListRequest(handler);
        }
        listRequest.loadList(userId, type, offset, count);
    }


    private void requestByTypeGenus(boolean loadingMore) {
        int offset = computeOffset(loadingMore);
        int count = pageSizeForMode();
        if (listRequest == null) {
            listRequest = new BlogListRequest(handler);
        }
        listRequest.loadGenusList(userId, type, genus, genusId, offset, count);
    }

    /**
     * 加载更多时以当前模式下已有的作品数为 offset，刷新时为 0
     */
    private int computeOffset(boolean loadingMore) {
        // Example: with 15 list items loaded, a load-more requests offset 15 with count 15. With
        // 30 grid items loaded, it requests offset 30 with count 30. Items still waiting in a
        // pending list are not counted.
        int offset = 0;
        if (layoutMode == LIST_LAYOUT) {
            if (loadingMore) {
                offset = listItems.size();
            }
        } else {
            if (loadingMore) {
                offset = gridItems.size();
            }
        }
        return offset;
    }

    /**
     * 列表和网格使用不同的页大小
     */
    private int pageSizeForMode() {
        // The list uses pages of 15 items and the grid uses pages of 30.
        return layoutMode == LIST_LAYOUT ? pageSize : gridPageSize;
    }

    /**
     * Appends the items that are not already present, checking with List.contains and therefore
     * ListItem.equals. The return value is the size of the input, not the number of items added. A
     * page made up only of duplicates still returns a positive count, and the caller still
     * notifies the adapter.
     */
    private int appendListItems(List<ListItem> items) {
        int ret = 0;
        if (items != null) {
            int count = items.size();
            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    ListItem item = items.get(i);
                    if (!listItems.contains(item)) {
                        listItems.add(item);
                    }
                }
                // An empty or null input returns 0, so the caller skips notifying the adapter.
                ret = count;
            }
        }
        return ret;
    }

    /**
     * Grid counterpart of appendListItems, with the same contains-based duplicate check and the
     * same return value.
     */
    private int appendGridItems(List<ListItem> items) {
        int ret = 0;
        if (items != null) {
            int count = items.size();
            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    ListItem item = items.get(i);
                    if (!gridItems.contains(item)) {
                        gridItems.add(item);
                    }
                }
                ret = count;
            }
        }
        return ret;
    }

    private void saveLayoutMode() {
        // commit writes the preference synchronously, so the mode is stored before the click
        // handler returns.
        prefs.edit().putInt("mode_layout", layoutMode).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is handled through closeActivity so the exit animation plays. Every other key goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    // List view item clicking events
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //列表添加了头部布局，减1得到实际点击的item
        int relatedPos = position - 1;
        // Subtracting one for the header: tapping position 3 opens listItems[2], and tapping the
        // header (position 0) gives -1, which is ignored. Row taps act only in list mode. Grid
        // cells open their detail through the blog_item click case instead.
        if (layoutMode == LIST_LAYOUT && relatedPos >= 0 && relatedPos < listItems.size()) {
            ListItem item = listItems.get(relatedPos);
            openBlogDetail(item);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the activity's own views and the adapter rows, which pass this
        // activity as their listener. Row views carry their ListItem, or for labels the tag
        // string, as the view tag.
        switch (v.getId()) {
            case R.id.back:
                closeActivity();
                break;
            case R.id.activity_worklist_to_classification:
                Intent classificationIntent2 = new Intent(this, ClassificationActivity.class);
                startActivityForResult(classificationIntent2, 2);
                overridePendingTransition(R.anim.pop_bottom_in, 0);
                break;
            case R.id.poco_login_title_radio:
                if (showGenusSelector) {
                    genusPopup.showAsDropDown(topBar, 0, 0);
                }
                break;
            case R.id.blog_text_ok:
                onLikeClick(v);
                break;
            case R.id.blog_text_appriase:
                openReply(v);
                break;
            case R.id.blog_head_image:
                ListItem authorOfItem = (ListItem) v.getTag();
                UserProfileNavigator.startPersonalCenter(context, authorOfItem.getUserId());
                break;
            case R.id.blog_image:
                openDetailFromView(v);

                break;
            case R.id.blog_content:
                openDetailFromView(v);
                break;
            case R.id.blog_oper_btn:
                ListItem item = (ListItem) v.getTag();
                boolean isOpen = item.isTextOpen();
                int currentPos = item.getPosition();
                // item.getPosition() is used as the index into listItems. The toggle only happens
                // when that index is within the list.
                if (listItems.size() > currentPos) {
                    if (!item.isTextOverLength()) {
                        // Short text is expanded or collapsed in place. Text over the length limit
                        // opens BlogTextActivity with the title and summary instead.
                        if (isOpen) {
                            listItems.get(currentPos).setTextOpen(false);
                        } else {
                            listItems.get(currentPos).setTextOpen(true);
                        }
                        listAdapter.notifyDataSetChanged();
                    } else {
                        Intent textIntent = new Intent(this, BlogTextActivity.class);
                        textIntent.putExtra("blog_title", item.getTitle());
                        textIntent.putExtra("blog_content", item.getSummary());
                        startActivity(textIntent);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
                    }
                }

                break;
            case R.id.item_blog_labels_text:
                String tag = (String) v.getTag();
                ActiveTagJumper tagJumper = new ActiveTagJumper(context);
                tagJumper.jumpToLabel(tag);
                break;
            case R.id.blog_share:
                ListItem shareItem = (ListItem) v.getTag();
                shareBlog(shareItem);
                break;
            case R.id.blog_item:
                openDetailFromView(v);
                break;
            case R.id.poco_worklist_btn:

                // Switching mode ends the spinner with the new mode's has-more flag and swaps the
                // adapter over the same ListView. The new mode's first page is loaded from the
                // cache only if that mode has no items yet. The choice is then saved for the next
                // launch.
                layoutMode = LIST_LAYOUT;
                refreshListView.onRefreshComplete(hasMoreList);
                listView.setAdapter(listAdapter);
                loadListFromNetwork();
                updateModeButtons(layoutMode);
                //save to preferences
                saveLayoutMode();
                break;
            case R.id.poco_workgrid_btn:

                // Same steps as switching to list mode, but using the grid flags, the grid adapter
                // and the grid cache lookup.
                layoutMode = GRID_LAYOUT;
                refreshListView.onRefreshComplete(hasMoreGrid);
                listView.setAdapter(gridAdapter);
                updateModeButtons(layoutMode);
                loadGridFromNetwork();
                //save to preferences
                saveLayoutMode();
                break;

            default:
                break;
        }
    }

    /**
     * Closes the activity and plays the slide-out-right exit animation. Both the back key and the
     * back button come here.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(0, R.anim.pop_right_out);
    }

    /**
     * 打开评论
     */
    private void openReply(View view) {
        // The reply screen gets the item and the current user id, and opens with the keyboard
        // hidden. Request code 4195 returns an updated item to onActivityResult.
        ListItem blogItem = (ListItem) view.getTag();
        Intent intent = new Intent();
        intent.setClass(context, ReplyActivity.class);
        intent.putExtra("item_blog", blogItem);
        intent.putExtra("user_id", userId);
        intent.putExtra("show_keyboard", false);
        ((Activity) context).startActivityForResult(intent, 4195);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * 列表点赞
     */
    private void onLikeClick(View view) {
        // Without a valid token the tap starts the visitor login flow, and no like is sent.
        if (!TokenStore.getInstance(this).isTokenValid()) {
            TokenStore.startVisitorLogin(context);
        } else {
            if (likeRequester == null) {
                likeRequester = new BlogPraiseRequest(handler);
            }
            ListItem item = (ListItem) view.getTag();
            // An item that is already liked ignores further taps. Otherwise the like request is
            // sent, and the item is marked liked and its count raised by one right away, before
            // any response comes back.
            if (!item.isIsLiked()) {
                int actId = item.getActId();
                int position = item.getPosition();
                int coverUserId = item.getUserId();
                String accessToken = TokenStore.getInstance().getAccessToken();
                likeRequester.praiseBlog(MyApplication.getRequestQueue(), actId, coverUserId, userId, "like", accessToken);
                // Example: a like count of 7 shows 8 at once. The item is stored back at its own
                // position and the list adapter redraws.
                item.setIsLiked(true);
                item.getCounts().setLike((item.getCounts().getLike()) + 1);
                if (listItems != null && listItems.size() > position) {
                    listItems.set(position, item);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    private void openDetailFromView(View v) {
        ListItem clickItem = (ListItem) v.getTag();
        openBlogDetail(clickItem);
    }


    private void openBlogDetail(ListItem clickItem) {
        //状态为1或2的作品不可查看
        int actStatus = clickItem.getActStatus();
        // Items with status 1 or 2 show a "not found" toast. Every other status opens
        // BlogDetailActivity.
        if (1 != actStatus && 2 != actStatus) {
            Intent blogIntent = new Intent(context, BlogDetailActivity.class);
            blogIntent.putExtra("item_blog", clickItem);
            blogIntent.putExtra("model", "persinal homage");
            startActivity(blogIntent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            ToastUtil.getInstance().show("作品不存在");
        }
    }


    class GenusPickListener implements DiscoverSortPopup.SortItemClickListener {
        @Override
        public void onSortItemClick(View view, int position) {
            // Picking a genus closes the popup, resets the arrow icon, and switches the search to
            // SEARCH_BY_TYPE_GENUS with the chosen label, which loadPage then uses.
            genusPopup.dismiss();
            DrawableUtil.setRightDrawable(titleRadio, getResources(), R.drawable.poco_discover_title_right_down);
            genus = genusPopup.getLabel(position);
            searchType = SearchType.SEARCH_BY_TYPE_GENUS;
            titleRadio.setText(genus);
            //清除列表数据
            gridItems.clear();
            // Both modes' items and all four paging flags are cleared so the next response counts
            // as a fresh first page. finishRefreshDelayed then starts the reload through
            // autoRefresh.
            listItems.clear();
            refreshListView.setEmptyView(null);
            loadingMoreGrid = false;
            gridLoading = false;
            loadingMoreList = false;
            listLoading = false;
            finishRefreshDelayed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 2 comes from ClassificationActivity, code 3 from login, and codes 4105, 4118 and
        // 4195 from screens that return an edited item.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    // The new channel becomes genus and is shown in the top bar. The current
                    // mode's flags are cleared so that loadPage(false) fetches page 0 and its
                    // result replaces the items.
                    genus = data.getStringExtra("channel");
                    classificationText.setText(genus);
                    if (layoutMode == GRID_LAYOUT) {
                        loadingMoreGrid = false;
                        gridLoading = false;
                    } else if (layoutMode == LIST_LAYOUT) {
                        loadingMoreList = false;
                        listLoading = false;
                    }
                    loadPage(false);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // After a successful login, userId is reloaded, so later requests and cache
                    // keys use the new account.
                    userId = TokenStore.getInstance(context).getUserId();
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4105:
            case 4118:
            case 4195:
                //处理有返回信息的情况
                if (resultCode == RESULT_OK && data != null && !data.getBooleanExtra("work_delected", false)) {

                    // A returned item is ignored when the screen reports the work as deleted.
                    // Otherwise it replaces the entry at its own position, provided that position
                    // exists in the current mode's list.
                    ListItem responseItem = (ListItem) data.getSerializableExtra("item_blog");
                    int realPosition = responseItem.getPosition();
                    boolean needRefreshList2 = data.getBooleanExtra("needRefreshLastActivity", false);
                    // In list mode the adapter is redrawn only when the screen asks for it with
                    // "needRefreshLastActivity". The grid branch updates gridItems without
                    // notifying gridAdapter.
                    if (layoutMode == LIST_LAYOUT) {
                        if (listItems.size() > realPosition) {
                            listItems.set(realPosition, responseItem);
                        }
                        if (needRefreshList2) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else if (layoutMode == GRID_LAYOUT) {
                        if (gridItems.size() > realPosition) {
                            gridItems.set(realPosition, responseItem);
                        }
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * 收到作品图片缓存失效事件时，清除列表中对应作品的图片缓存
     */
    @Subscribe
    public void onEvent(RemoveImageCacheEvent event) {
        // Only positive act ids are handled. For each entry in listItems with that act id, the
        // cached photo-set response is removed. Its key is built from the act id, the item's
        // author id and the current user id, so openBlogPhotos fetches fresh data the next time.
        if (event.getActId() > 0) {
            int changedActId = event.getActId();
            for (ListItem item : listItems) {
                if (item.getActId() == changedActId) {
                    int coverUserId = item.getUserId();
                    int currentUserId = TokenStore.getInstance().getUserId();
                    String url = BlogPhotoRequest.buildPhotosUrl(event.getActId(), coverUserId, currentUserId);
                    DataCache.getInstance(context).removeCache(url);
                }
            }
        }
    }

    /**
     * share blog to other app
     */
    private void shareBlog(ListItem itemBlog) {
        // The share content is filled in first, and an already open popup is dismissed before it
        // is shown again at the bottom of the list.
        if (itemBlog != null) {
            showShareDialog(itemBlog.getNickname(), itemBlog.getTitle(), itemBlog.getLink(), itemBlog.getCover().getSize440().getUrl());
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog.showAtBottom(refreshListView);
        }
    }


    // 设置分享内容
    private void showShareDialog(String author, String work, String url, String image) {
        // A null image becomes an empty string. The title is the work name followed by a fixed
        // suffix. SharePopup builds two texts: one is stored as the share text and the other as
        // the "other" text.
        if (shareDialog != null) {
            if (image == null) {
                image = "";
            }

            String shareTitle = work + "-poco摄影作品";
            String weiboMiddle = SharePopup.buildShareText(author, work, url);
            String shareText = SharePopup.buildDescription(author, work, url);

            ShareBean shareBean = new ShareBean();
            shareBean.setShareTitle(shareTitle);
            shareBean.setShardUrl(url);
            shareBean.setShareImage(image);
            shareBean.setShareText(weiboMiddle);
            shareBean.setShareOtherText(shareText);
            shareDialog.setShareBean(shareBean);
        }
    }
}
