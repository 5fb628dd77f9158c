/*
 * Shows one blog work as a list (the work's own rows, an optional ad, up to five comments), and
 * handles liking, commenting, sharing, reporting and deleting it. Every request object gets the
 * activity's BlogDetailHandler, and the handler routes each incoming Message by its what value to
 * the matching method here. onDetailLoaded rebuilds itemList, which is the same list the adapter
 * was given, so refreshing the adapter shows the new rows. blogItem is the shared copy of the
 * work: it is passed to the reply and photo screens and handed back on finish. readIntentData must
 * run before initViews and requestComments, because both rely on actId and memberId.
 */
package cn.garmevio.photo.ui.blog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.garmevio.photo.util.DrawableUtil;
import cn.garmevio.photo.data.event.NetWarnCodeEvent;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.data.model.blog.detail.BlogDetailSet;
import cn.garmevio.photo.data.model.blog.detail.BlogDetailTypeBean;
import cn.garmevio.photo.data.model.blog.detail.CmtInfoItem;
import cn.garmevio.photo.data.model.collect.RemoveImageCacheEvent;
import cn.garmevio.photo.share.ShareClickListener;
import cn.garmevio.photo.share.blog.BlogSharePopupController;
import cn.garmevio.photo.ui.ad.AdSDK;
import cn.garmevio.photo.ui.ad.model.blog.BlogAdsItem;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.blog.adapter.BlogDetailAdapter;
import cn.garmevio.photo.ui.blog.activity.BlogDeleteRequest;
import cn.garmevio.photo.ui.blog.activity.BlogDetailRequest;
import cn.garmevio.photo.ui.blog.activity.BlogPhotoRequest;
import cn.garmevio.photo.ui.blog.activity.BlogReportRequest;
import cn.garmevio.photo.ui.blog.activity.BlogPraiseRequest;
import cn.garmevio.photo.ui.discover.feed.ActiveTagJumper;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.photo.browse.ViewBlogPhotoActivity;
import cn.garmevio.photo.ui.reply.ReplyActivity;
import cn.garmevio.photo.ui.reply.comment.DeleteCommentRequest;
import cn.garmevio.photo.ui.reply.comment.ReplyListRequest;
import cn.garmevio.photo.view.popup.ReportPopup;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import com.baidu.mobstat.StatService;
import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click, long-click, popup-dismiss, share, ad-show and report listener for its own
 * views, for the adapter's rows and for both popups. View tags carry each row's data into these
 * handlers.
 */
public class BlogDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, PopupWindow.OnDismissListener,
        ShareClickListener, BlogDetailAdapter.OnAdShowListener, ReportPopup.ReportListener {

    private PtrWrapRecyclerView refreshList;
    private View emptyView;
    private View deletedView;

    /**
     * Holds this activity itself, set first in onCreate, so anonymous listeners and helpers can
     * use it as a Context.
     */
    private Context context;

    /**
     * Guards onLikeClick so at most one like request is sent. It is set before the server answers
     * and cleared again only by onVoteFailed.
     */
    private boolean isLiked = false;
    private RecyclerView recyclerView;
    private ImageView moreButton;
    private TextView shareView;
    private TextView appraiseView;
    private RadioButton likeButton;

    private BlogDetailAdapter adapter;
    /**
     * Row list shared by reference with the adapter. onDetailLoaded clears and refills it, and
     * onCommentDeleted removes from it, so each change must be followed by adapter.refresh().
     */
    private ArrayList<BlogDetailTypeBean> itemList;
    private boolean firstLoad = true;

    private BlogSharePopupController shareHelper;
    private ReportPopup reportPopup;
    private Dialog loadingDialog;

    private BlogPraiseRequest likePresenter;
    private BlogReportRequest reportPresenter;
    private BlogDeleteRequest deleteBlogPresenter;
    private DeleteCommentRequest replyDeletePresenter;
    private BlogDetailRequest commentPresenter;
    /**
     * Last detail returned by the server. onLikeClick does nothing until this is set.
     */
    private BlogDetailSet detailSet;
    private Dialog deleteDialog;
    /**
     * Work taken from the intent, or created empty on the first load. copyItemToBlog overwrites
     * its fields on every load, so the same object stays shared with later screens.
     */
    private ListItem blogItem;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the activity.
     */
    private BlogDetailHandler handler = new BlogDetailHandler(this);
    private BlogAdsItem adItem;
    /**
     * User id of the work's author, taken from the intent. It is 0 when the intent carries neither
     * the item nor a member_id extra.
     */
    private int memberId;
    private int actId;

    /**
     * Static, and holding the activity only through a WeakReference, so a message still queued
     * after the activity is gone does not keep it alive. Such messages are then dropped because
     * get() returns null.
     */
    private static class BlogDetailHandler extends Handler {
        private WeakReference<Context> contextRef;

        public BlogDetailHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The stored Context is always the activity that built this handler, so the cast
            // holds. A cleared reference skips the whole switch.
            BlogDetailActivity activity = (BlogDetailActivity) contextRef.get();
            if (activity != null) {
                // Each code calls the matching method. Only the report results and the vote
                // failure add a toast here; all other feedback is shown by the called method.
                switch (msg.what) {
                    case 100:
                        activity.onDetailLoaded(msg);
                        break;
                    case 101:
                        activity.updateEmptyView();
                        break;
                    case 8192:
                        activity.onVoteSuccess(msg);
                        break;
                    case 8193:
                        activity.onVoteFailed();
                        ToastUtil.getInstance().show("投票失败");
                        break;
                    case 8202:
                        ToastUtil.getInstance().show("举报成功");
                        break;
                    case 8203:
                        ToastUtil.getInstance().show("举报失败");
                        break;
                    case 8204:
                        activity.onDeleteSuccess();
                        break;
                    case 8205:
                        activity.onBlogDeleteFailed();
                        break;
                    case 8206:
                        activity.onCommentDeleted(msg);
                        break;
                    case 8207:
                        activity.onDeleteFailed();
                        break;
                    case 500:
                        activity.handleAdMessage(msg);
                        break;
                    case 501:
                        activity.refreshComments();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The ad result arrives as a message posted by loadAd. Storing adItem before calling
     * requestComments means the next rebuild of the list can place the ad row.
     */
    private void handleAdMessage(Message msg) {
        adItem = (BlogAdsItem) msg.obj;
        requestComments();
    }

    private void refreshComments() {
        requestComments();
    }

    /**
     * Handles a failed comment delete. It closes the loading dialog that showCommentMenu opened
     * and leaves the list unchanged.
     */
    private void onDeleteFailed() {
        dismissLoading();
        ToastUtil.getInstance().show("删除失败");
    }

    /**
     * Reverts the early update made by onLikeClick. For example, a count raised from 10 to 11 goes
     * back to 10, and isLiked is cleared so the user can try again.
     */
    private void onVoteFailed() {
        isLiked = false;
        if (blogItem != null) {
            blogItem.setIsLiked(false);
            blogItem.getCounts().setLike(blogItem.getCounts().getLike() - 1);
        }
    }

    /**
     * msg.arg1 is the list index saved by deleteComment through setPosition. An index at or past
     * the end of the list does nothing at all, including leaving the cache alone.
     */
    private void onCommentDeleted(Message msg) {
        dismissLoading();
        int position = msg.arg1;
        if (position < itemList.size()) {
            itemList.remove(position);
            // shift the stored positions of the comments below the removed one
            for (int i = 0; i < itemList.size(); i++) {
                Object data = itemList.get(i).mObject;
                if (data instanceof CmtInfoItem) {
                    CmtInfoItem detailItem = (CmtInfoItem) data;
                    if (detailItem.getPosition() > position) {
                        detailItem.setPosition(detailItem.getPosition() - 1);
                    }
                }
            }
            // Both cache entries are dropped after the removal so the next cache read cannot bring
            // back the deleted comment.
            adapter.refresh();
            String cacheKey = buildReplyCacheKey();
            DataCache.getInstance(context).remove(cacheKey);
            String cacheCommentKey = buildCommentsCacheKey();
            DataCache.getInstance(context).remove(cacheCommentKey);
        }
    }

    private void onBlogDeleteFailed() {
        dismissDeleteDialog();
    }

    /**
     * Receives status codes posted on the EventBus while the activity is registered (from onCreate
     * to onDestroy). Three codes only show a toast. One code also clears the detail request's
     * cache and closes the screen through finishWithResult.
     */
    @Subscribe
    public void delBlogToast(NetWarnCodeEvent event) {
        switch (event.getStatusCode()) {
            case 540:
            case 651:
            case 652:
                ToastUtil.getInstance().show("删除失败");
                break;
            case 650:
                ToastUtil.getInstance().show("作品不存在");
                cancelPendingComment();
                finishWithResult();
                break;
            default:
                break;
        }
    }

    private void cancelPendingComment() {
        if (commentPresenter != null) {
            commentPresenter.clearCache();
        }
    }

    /**
     * Closes the delete progress dialog and ends the screen. The result carries a deleted flag and
     * the work's actId so the caller can tell which work to drop.
     */
    private void onDeleteSuccess() {
        dismissDeleteDialog();
        ToastUtil.getInstance().show("删除成功");
        Intent intent = new Intent(context, BlogDetailActivity.class);
        intent.putExtra("work_delected", true);
        intent.putExtra("deleted_act_id", actId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Takes the server's count from detailSet, adds one and writes it to both detailSet and
     * blogItem. For example, 10 becomes 11 on both, which replaces the 11 onLikeClick already
     * stored in blogItem instead of raising it to 12.
     */
    private void onVoteSuccess(Message msg) {
        isLiked = true;
        int count = detailSet.getActInfo().getCounts().getLike();
        count++;
        detailSet.getActInfo().getCounts().setLike(count);
        blogItem.getCounts().setLike(count);
        likeButton.setText("" + count);
        if (isLiked) {
            likeButton.setSelected(true);
        } else {
            likeButton.setSelected(false);
        }
        ToastUtil.getInstance().show("投票成功");
        // Drops the cached detail, whose key uses the same values requestComments passes to
        // tryLoadCache, so a stale count is not loaded from the cache next time.
        String cacheKey = buildCommentsCacheKey();
        DataCache.getInstance(context).remove(cacheKey);
    }

    /**
     * Rebuilds the whole list from the server detail. A negative actId only shows the empty view.
     * An actId of 0 shows the deleted view and hides the more button, but the rows are still
     * built.
     */
    private void onDetailLoaded(Message msg) {
        detailSet = (BlogDetailSet) msg.obj;
        ListItem listItem = detailSet.getActInfo();
        refreshList.onRefreshComplete(firstLoad);
        if (detailSet != null && listItem.getActId() >= 0) {
            if (detailSet != null && listItem.getActId() == 0) {
                refreshList.setEmptyView(deletedView);
                moreButton.setVisibility(View.INVISIBLE);
            }
            if (blogItem == null) {
                blogItem = new ListItem();
            }
            // The like button follows the server's state, not the one passed in the intent.
            isLiked = listItem.isIsLiked();
            likeButton.setText("" + listItem.getCounts().getLike());
            if (isLiked) {
                likeButton.setSelected(true);
            } else {
                likeButton.setSelected(false);
            }
            // Row order follows the order of the addListEntry calls. Without an ad, types 1 to 4
            // and 5 take indexes 0 to 4; with an ad, type 8 sits at index 4 and type 5 moves to 5.
            itemList.clear();
            copyItemToBlog(listItem);
            addListEntry(1, blogItem);
            addListEntry(2, blogItem);
            addListEntry(3, blogItem);
            addListEntry(4, blogItem);
            if (adItem != null) {
                addListEntry(8, adItem);
            }
            addListEntry(5, blogItem);
            List<CmtInfoItem> cmtInfo = detailSet.getCmtInfo();
            int cmtSize = cmtInfo.size();
            if (cmtSize > 0) {
                // At most five comments are listed. For example, with an ad and seven comments,
                // they get indexes 6 to 10, and the type 7 row lands at 11.
                int limit = cmtSize <= 5 ? cmtSize : 5;
                for (int i = 0; i < limit; i++) {
                    CmtInfoItem item = cmtInfo.get(i);
                    // The index is stored on each comment before it is added, so it equals that
                    // comment's own index in itemList. onCommentDeleted relies on this when it
                    // removes by position.
                    item.setPosition(itemList.size());
                    addListEntry(6, item);
                }
            }
            // The closing type 7 row is added only when there is at least one comment.
            if (cmtInfo.size() > 0) {
                addListEntry(7, blogItem);
            }
            adapter.refresh();
        } else {
            refreshList.setEmptyView(emptyView);
        }
    }

    /**
     * Builds parallel per-photo lists, where index i in each list belongs to the i-th photo:
     * original URL, collected flag, description, 750 thumbnail URL and item id. It then copies the
     * work's scalar fields and counts onto blogItem.
     */
    private void copyItemToBlog(ListItem listItem) {
        ArrayList<Boolean> arrayList = new ArrayList<>();
        ArrayList<String> desclist = new ArrayList<>();
        ArrayList<String> urlList = new ArrayList<>();
        for (int j = 0; j < listItem.getPhotos().size(); j++) {
            urlList.add(listItem.getPhotos().get(j).getSizeOrigin().getUrl());
            arrayList.add(listItem.getPhotos().get(j).getSizeOrigin().getIsCollected());
            desclist.add(listItem.getPhotos().get(j).getSizeOrigin().getDesc());
        }
        ArrayList<String> thumsUrls = new ArrayList<>();
        for (int j = 0; j < listItem.getPhotos().size(); j++) {
            thumsUrls.add(listItem.getPhotos().get(j).getSize750().getUrl());
        }

        ArrayList<Integer> photoItemIdList = new ArrayList<>();
        for (int i = 0; i < listItem.getPhotos().size(); i++) {
            photoItemIdList.add(listItem.getPhotos().get(i).getSizeOrigin().getItemId());
        }
        blogItem.setPhotosCollectArr(arrayList);
        blogItem.setDescArr(desclist);
        blogItem.setPhotosItemIdArr(photoItemIdList);
        blogItem.setPhotosOriginUrls(urlList);
        blogItem.setPhotosThumsUrls(thumsUrls);
        blogItem.setIsBestPocoer(listItem.isIsBestPocoer());
        blogItem.setActId(listItem.getActId());
        blogItem.setUserId(listItem.getUserId());
        blogItem.setNickname(listItem.getNickname());
        blogItem.setAvatar(listItem.getAvatar());
        blogItem.setTime(listItem.getTime());
        blogItem.setTitle(listItem.getTitle());
        blogItem.setPhotoCount(listItem.getPhotoCount());
        blogItem.setSummary(listItem.getSummary());
        blogItem.setCover(listItem.getCover());
        blogItem.setLink(listItem.getLink());
        blogItem.setIsLiked(listItem.isIsLiked());
        blogItem.getCounts().setLike(listItem.getCounts().getLike());
        blogItem.getCounts().setComment(listItem.getCounts().getComment());
        blogItem.setPhotos(listItem.getPhotos());
        blogItem.setTags(listItem.getTags());
    }

    /**
     * Shows the empty view only when no rows have been built yet, so a failed reload does not hide
     * rows that are already on screen. It also stops the refresh spinner.
     */
    private void updateEmptyView() {
        refreshList.setEmptyView(emptyView);
        if (itemList == null || itemList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        refreshList.onRefreshComplete(firstLoad);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: itemList must exist before initViews hands it to the adapter, and
        // the intent ids must be read before any request is made.
        context = this;
        itemList = new ArrayList<BlogDetailTypeBean>();
        readIntentData();
        setContentView(R.layout.activity_blog_detail);
        initViews();
        // Runs right away from the cache. The ad message that loadAd posted is handled after
        // onCreate returns and calls requestComments again, this time with adItem known.
        requestComments();
        // The vote-change broadcast keeps the like state in step with other screens while this one
        // is open.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.VOTE_CHANGE");
        voteChangeReceiver = new VoteChangeReceiver();
        registerReceiver(voteChangeReceiver, filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        setPageName("homepage.activity.WorksDetailShowActivity");
        super.onResume();
    }

    /**
     * Unregisters the broadcast receiver and the EventBus subscriber that onCreate registered. It
     * then removes the handler's pending messages and delayed runnables, including the delayed
     * autoRefresh.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(voteChangeReceiver);
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("作品详细");
        findViewById(R.id.back_btn).setOnClickListener(this);
        shareView = (TextView) findViewById(R.id.blog_share);
        shareView.setOnClickListener(this);
        appraiseView = (TextView) findViewById(R.id.blog_text_appriase);
        appraiseView.setOnClickListener(this);
        likeButton = (RadioButton) findViewById(R.id.blog_text_ok);
        DrawableUtil.setLeftDrawable(likeButton, context.getResources(), R.drawable.blog_like_selector);
        likeButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.right_img_btn);
        moreButton.setOnClickListener(this);
        moreButton.setImageResource(R.drawable.view_photo_more_selector);

        emptyView = findViewById(R.id.poco_content_null_include);
        deletedView = findViewById(R.id.blog_has_deleted);

        // Only pull-to-refresh is used here. Loading more is switched off, so onLoadMore is left
        // empty.
        refreshList = (PtrWrapRecyclerView) findViewById(R.id.pull_refresh_listview);
        refreshList.setLoadingMoreEnabled(false);
        refreshList.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // The empty view is hidden while reloading; updateEmptyView or onDetailLoaded
                // decides it again when the result arrives.
                emptyView.setVisibility(View.GONE);
                loadComments(false);
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter = new BlogDetailAdapter(context, itemList, this, this);
        adapter.setAdListener(this);
        recyclerView = refreshList.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Each request is given the shared handler, so its results come back on that handler's
        // thread through handleMessage.
        likePresenter = new BlogPraiseRequest(handler);
        reportPresenter = new BlogReportRequest(handler);
        deleteBlogPresenter = new BlogDeleteRequest(handler);
        replyDeletePresenter = new DeleteCommentRequest(handler);
        commentPresenter = new BlogDetailRequest(handler);


        adSdk = new AdSDK();

        reportPopup = new ReportPopup(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        reportPopup.setListener(this);
        reportPopup.setOnDismissListener(this);

        shareHelper = new BlogSharePopupController(this, recyclerView);
        shareHelper.setShareClickListener(this);

        // Called last, after adSdk and handler are ready.
        loadAd();
    }

    /**
     * A serialized work in the intent is preferred and gives both ids. Without it, the member_id
     * and act_id extras are used, defaulting to 0. A failed deserialization is treated as no item
     * at all.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        try {
            blogItem = (ListItem) intent.getSerializableExtra("item_blog");
        } catch (Exception e) {
            e.printStackTrace();
            blogItem = null;
        }
        if (blogItem != null) {
            memberId = blogItem.getUserId();
            actId = blogItem.getActId();
        } else {
            try {
                memberId = intent.getIntExtra("member_id", 0);
            } catch (Exception e) {
                memberId = 0;
            }
            try {
                actId = intent.getIntExtra("act_id", 0);
            } catch (Exception e) {
                actId = 0;
            }
        }
    }

    /**
     * Whether an ad was found or not, a message is posted, so a later requestComments always runs:
     * with code 500 it first stores the ad, with 501 it calls requestComments directly.
     */
    private void loadAd() {
        BlogAdsItem adsItem = adSdk.getBlogDisplayAd(this);
        Message adMsg = handler.obtainMessage();
        adMsg.obj = adsItem;
        if (adsItem == null) {
            adMsg.what = 501;
        } else {
            adMsg.what = 500;
        }
        handler.sendMessage(adMsg);
    }

    /**
     * Fetches from the network, with shouldRefresh always true. It is reached through the
     * pull-to-refresh listener, including the delayed autoRefresh in requestComments.
     */
    public void loadComments(boolean refresh) {
        int uid = TokenStore.getInstance().getUserId();
        boolean shouldRefresh = true;
        commentPresenter.loadDetail(actId, memberId, uid, shouldRefresh, refresh ? 8 : 8);
    }

    /**
     * Tries the cache first. Only on a cache miss is a pull-to-refresh started, 500 ms later,
     * which in turn calls loadComments through the refresh listener.
     */
    private void requestComments() {
        int uid = TokenStore.getInstance().getUserId();
        boolean refresh = true;
        boolean hasCache = commentPresenter.tryLoadCache(actId, memberId, uid, refresh);
        if (!hasCache) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList.autoRefresh();
                }
            }, 500L);
        }
    }

    /**
     * The key is built from the same four values requestComments passes to tryLoadCache, so
     * removing it empties exactly the entry that method reads.
     */
    private String buildCommentsCacheKey() {
        int uid = TokenStore.getInstance().getUserId();
        boolean refresh = true;
        return BlogDetailRequest.buildDetailUrl(actId, memberId, uid, refresh);
    }

    private String buildPhotosCacheKey() {
        int uid = TokenStore.getInstance().getUserId();
        return BlogPhotoRequest.buildPhotosUrl(actId, memberId, uid);
    }

    /**
     * Key of the first page of reply results for this work and user. It is removed after a comment
     * delete so the reply list is fetched again.
     */
    private String buildReplyCacheKey() {
        int uid = TokenStore.getInstance().getUserId();
        return ReplyListRequest.buildCacheKey(actId, uid, 0, 0, 10);
    }

    private void showLoading(String text) {
        loadingDialog = DialogUtil.createLoadingDialog(context, text);
        loadingDialog.show();
    }

    /**
     * Setting the field to null once dismissed lets the next showLoading create a new dialog. A
     * dialog that is not showing is left as it is.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
            System.gc();
        }
    }


    private VoteChangeReceiver voteChangeReceiver;
    private AdSDK adSdk;

    /**
     * Back goes through finishWithResult instead of the default finish, so the caller always gets
     * blogItem back. Returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finishWithResult();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Returning true consumes the long press, so the same row's click handler does not also open
     * the reply screen.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.blog_reply_item:
                showCommentMenu(view);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only the logged-in author of a comment gets the delete prompt. Here uid holds the user id,
     * and the check that it is positive excludes visitors.
     */
    private void showCommentMenu(final View view) {
        Object tag = view.getTag();
        // Only comment rows carry a CmtInfoItem tag; other views are ignored.
        if (tag != null && tag instanceof CmtInfoItem) {
            CmtInfoItem cmtItem = (CmtInfoItem) tag;
            int userId = cmtItem.getUserId();
            int uid = TokenStore.getInstance().getUserId();
            if (userId == uid && uid > 0) {
                Dialog dialog = DialogUtil.showConfirmDialog(this.context, R.string.send_delete_confirm, R.string.confirm, R.string.cancel, new DialogUtil.DialogActionListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // Sends the delete request first and then shows the progress dialog.
                        // onCommentDeleted or onDeleteFailed closes it.
                        deleteComment(view);
                        showLoading("正在删除...");
                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Makes sure the impression is counted only once per activity instance.
     */
    private boolean adMonitorSent = false;

    // Reports the ad impression once.
    @Override
    public void onAdShow() {
        if (adItem != null && (adItem.getShowMonitor() != null && !adMonitorSent)) {
            adMonitorSent = true;
            adSdk.blogDetailTjShowCount(this, (ArrayList) adItem.getShowMonitor());
        }
    }

    /**
     * Handles toolbar buttons and also views inside adapter rows. Each row handler reads its data
     * from the view's tag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                this.finishWithResult();
                break;
            case R.id.blog_share:
                this.share(true);
                break;
            case R.id.blog_text_ok:
                onLikeClick();
                break;
            case R.id.blog_text_appriase:
                onAppraiseClick();
                break;
            // The more button opens the same share popup, with its bottom section hidden.
            case R.id.right_img_btn:
                this.share(false);
                break;
            case R.id.blog_head_image:
                openAuthorProfile();
                break;
            case R.id.blog_image:
                openPhotoBrowser(view);
                break;
            case R.id.blog_oper_btn:
                toggleText(view);
                break;
            case R.id.item_blog_labels_text:
                onTagClick(view);
                break;
            case R.id.blog_reply_item:
                openReply(view);
                break;
            case R.id.friend_headImage:
                openUserProfile(view);
                break;
            case R.id.adBanner:
                onAdClick(view);
                break;
            case R.id.poco_workdetail_replay_search_text:
                openSearchReply();
                break;
            case R.id.share_delete:
                confirmDelete();
                break;
            case R.id.share_mail:
                sendMail();
                break;
            case R.id.share_report:
                showReportMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the ad and counts the click only when both a click target and click monitor URLs
     * exist. Otherwise the tap does nothing.
     */
    private void onAdClick(View view) {
        if (adItem != null && adItem.getData() != null && adItem.getData().getClick() != null) {
            if (adItem.getClickMonitor() != null) {
                adSdk.clickBlogAd(this, adItem.getData().getClick());
                adSdk.blogAdTjClickCount(this, (ArrayList) adItem.getClickMonitor());
            }
        }
    }

    /**
     * Opens the reply screen for one comment. The comment author's id is sent as member_id, while
     * the work's own id goes in act_id.
     */
    private void openReply(View view) {
        CmtInfoItem cmtInfo = (CmtInfoItem) view.getTag();
        if (cmtInfo != null && cmtInfo instanceof CmtInfoItem) {
            CmtInfoItem cmtInfoItem = cmtInfo;
            int memberId = cmtInfoItem.getUserId();
            int cmtId = cmtInfoItem.getCmtId();
            String nickname = cmtInfoItem.getNickname();
            Intent intent = new Intent(context, ReplyActivity.class);
            intent.putExtra("three_friend", nickname);
            intent.putExtra("member_id", memberId);
            intent.putExtra("act_id", actId);
            intent.putExtra("cmt_id", cmtId);
            intent.putExtra("item_blog", blogItem);
            startActivityForResult(intent, 4195);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Logs a statistics event and opens the tag's page. The row's tag holds the tag text.
     */
    private void onTagClick(View view) {
        StatService.onEvent(context, "event/blog_detail_tags", "作品详情-点击标签");
        String tag = (String) view.getTag();
        new ActiveTagJumper(context).jumpToLabel(tag);
    }

    /**
     * Asks before deleting the whole work. On confirmation the request is sent first and the
     * dialog is then dismissed.
     */
    private void confirmDelete() {
        Dialog dialog = DialogUtil.showConfirmDialog(context, R.string.send_delete_confirm, R.string.confirm, R.string.cancel, new DialogUtil.DialogActionListener() {

            @Override
            public void onConfirm(Dialog dialog) {
                deleteBlog();
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Visitors are sent to log in instead. A logged-in user may like only once the detail has
     * loaded and isLiked is false.
     */
    private void onLikeClick() {
        if (!TokenStore.getInstance(this).isTokenValid()) {
            TokenStore.startVisitorLogin(this);
        } else if (detailSet != null && adapter != null && itemList != null) {
            if (!isLiked) {
                int uid = TokenStore.getInstance().getUserId();
                String accessToken = TokenStore.getInstance().getAccessToken();
                likePresenter.praiseBlog(MyApplication.getRequestQueue(), actId, memberId, uid, "like", accessToken);
                // The like is shown at once, before the server answers. onVoteFailed undoes it,
                // and onVoteSuccess sets the final count.
                isLiked = true;
                if (blogItem != null) {
                    blogItem.setIsLiked(true);
                    blogItem.getCounts().setLike(blogItem.getCounts().getLike() + 1);
                }
            }
        }
    }

    private void openUserProfile(View view) {
        CmtInfoItem cmtInfo = (CmtInfoItem) view.getTag();
        UserProfileNavigator.startPersonalCenter(context, cmtInfo.getUserId());
    }

    /**
     * The image view's tag is the index of the tapped photo. The viewer is started for result 4118
     * so onActivityResult can reload the work afterwards.
     */
    private void openPhotoBrowser(View view) {
        int position = (Integer) view.getTag();
        Intent intent = new Intent(context, ViewBlogPhotoActivity.class);
        intent.putExtra("item_blog", blogItem);
        intent.putExtra("position", position);
        startActivityForResult(intent, 4118);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void openAuthorProfile() {
        UserProfileNavigator.startPersonalCenter(context, memberId);
    }

    private void openSearchReply() {
        openReplyBox(false);
    }

    /**
     * The reply box opens with the keyboard only for logged-in users. openSearchReply opens it
     * without the keyboard and without the login check.
     */
    private void onAppraiseClick() {
        if (!TokenStore.getInstance(this).isTokenValid()) {
            TokenStore.startVisitorLogin(context);
        } else {
            openReplyBox(true);
        }
    }

    /**
     * Passes the whole work when there is one, and otherwise only the two ids. Request code 4195
     * is the one onActivityResult checks.
     */
    private void openReplyBox(boolean showKeyboard) {
        Intent intent = new Intent(context, ReplyActivity.class);
        if (blogItem != null) {
            intent.putExtra("item_blog", blogItem);
        } else {
            intent.putExtra("member_id", memberId);
            intent.putExtra("act_id", actId);
        }
        intent.putExtra("show_keyboard", showKeyboard);
        intent.putExtra("model", "work_detail");
        ((Activity) context).startActivityForResult(intent, 4195);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void showReportMenu() {
        reportPopup.showAtCenter(refreshList);
    }

    /**
     * Starts a chat from the logged-in user to the work's author. The nickname falls back to an
     * empty string when no work object exists.
     */
    private void sendMail() {
        if (!TokenStore.getInstance(this).isTokenValid()) {
            TokenStore.startVisitorLogin(this);
        } else {
            int myId = TokenStore.getInstance().getUserId();
            String nickname = blogItem != null ? blogItem.getNickname() : "";
            UserProfileNavigator.startChat(context, memberId, myId, nickname);
        }
    }

    /**
     * Works that are too long open in their own text screen. Shorter ones flip the expanded flag
     * on the shared ListItem and redraw the list in place.
     */
    private void toggleText(View view) {
        ListItem item = (ListItem) view.getTag();
        boolean textOpen = item.isTextOpen();
        if (item.isTextOverLength()) {
            Intent intent = new Intent(this, BlogTextActivity.class);
            intent.putExtra("blog_title", item.getTitle());
            intent.putExtra("blog_content", item.getSummary());
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, 0);
        } else {
            if (textOpen) {
                item.setTextOpen(false);
            } else {
                item.setTextOpen(true);
            }
            adapter.refresh();
        }
    }

    /**
     * The reply box (4195) and the photo viewer (4118) return the work as they do to the lists; a
     * work that they changed is loaded again, with its new counts and comments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 4195 || requestCode == 4118) && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("needRefreshLastActivity", false)) {
            refreshList.autoRefresh();
        }
    }

    /**
     * Returns the current blogItem, with any like changes, as the result, then plays the backward
     * slide animation.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("item_blog", blogItem);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }

    private void share(boolean showBottom) {
        StatService.onEvent(context, "event/blog_detail_share", "作品详情-分享");
        doShare(showBottom);
    }

    /**
     * Sharing needs a cover. The icon URL stays empty when the cover has no 750 size, and the
     * bottom section is hidden when showBottom is false.
     */
    private void doShare(boolean showBottom) {
        if (blogItem != null && blogItem.getCover() != null) {
            String iconUrl = "";
            if (blogItem.getCover().getSize750() != null) {
                iconUrl = blogItem.getCover().getSize750().getUrl();
            }
            shareHelper.setLoginPlatform(blogItem.getUserId())
                    .setBottomHidden(!showBottom)
                    .setContent(blogItem.getTitle(), blogItem.getSummary(), blogItem.getLink(), iconUrl, blogItem.getNickname())
                    .show();
        }
    }

    /**
     * Deletes as the logged-in user, so this local memberId is the viewer's id and not the
     * author's id held in the field. onDeleteSuccess or onBlogDeleteFailed closes the progress
     * dialog.
     */
    private void deleteBlog() {
        int memberId = TokenStore.getInstance().getUserId();
        String accessToken = TokenStore.getInstance().getAccessToken();
        deleteBlogPresenter.deleteBlog(MyApplication.getRequestQueue(), actId, memberId, accessToken);
        showDeleteDialog();
    }

    /**
     * The comment's list index is handed to the request, so the result message can carry it back
     * as arg1 to onCommentDeleted.
     */
    private void deleteComment(View view) {
        CmtInfoItem cmt = (CmtInfoItem) view.getTag();
        int topicId = cmt.getTopicId();
        int replyId = cmt.getCmtId();
        int uid = TokenStore.getInstance().getUserId();
        String accessToken = TokenStore.getInstance().getAccessToken();
        replyDeletePresenter.setPosition(cmt.getPosition());
        replyDeletePresenter.deleteComment(MyApplication.getRequestQueue(), topicId, uid, replyId, accessToken);
    }

    private void dismissDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
            System.gc();
        }
    }

    private void showDeleteDialog() {
        deleteDialog = DialogUtil.createLoadingDialog(context, "正在删除");
        deleteDialog.show();
    }

    /**
     * An empty reason keeps the popup open and only shows a hint. Otherwise the popup closes and
     * the report is sent; its result arrives as a handler message.
     */
    @Override
    public void onReasonSelected(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            reportPopup.dismiss();
            int uid = TokenStore.getInstance().getUserId();
            reportPresenter.reportBlog(MyApplication.getRequestQueue(), actId, uid, memberId, reason);
        } else {
            ToastUtil.getInstance().show("请选择举报原因");
        }
    }

    /**
     * Action 1 repeats the missing-reason hint; action 2 closes the popup; any other value is
     * ignored.
     */
    @Override
    public void onReportAction(int action) {
        switch (action) {
            case 1:
                ToastUtil.getInstance().show("请选择举报原因");
                break;
            case 2:
                reportPopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the background dim when the report popup, the only popup with this listener
     * attached, closes.
     */
    @Override
    public void onDismiss() {
        PopupDimHelper.clearDim(this);
    }

    /**
     * The share popup's buttons lead to the same delete, chat and report actions as the share_*
     * ids in onClick.
     */
    @Override
    public void onShareClick(int viewId) {
        if (viewId == R.id.share_delete_btn) {
            confirmDelete();
        } else if (viewId == R.id.share_mail_btn) {
            sendMail();
        } else if (viewId == R.id.share_report_btn) {
            showReportMenu();
        }
    }

    /**
     * Clears the cached photo list only when the event names this same work; an id of 0 or below
     * never matches.
     */
    @Subscribe
    public void onEvent(RemoveImageCacheEvent event) {
        if (event.getActId() > 0 && event.getActId() == actId) {
            String cacheKey = buildPhotosCacheKey();
            DataCache.getInstance(context).remove(cacheKey);
        }
    }

    /**
     * Wraps data with its layout type and appends it. The adapter presumably picks the row layout
     * from layoutType.
     */
    private void addListEntry(int type, Object data) {
        BlogDetailTypeBean listBean = new BlogDetailTypeBean();
        listBean.layoutType = type;
        listBean.mObject = data;
        itemList.add(listBean);
    }

    /**
     * Applies like changes broadcast by other screens, for this work only. A true hasVote checks
     * the button, sets isLiked, raises detailSet's count by one and redraws. A false one only
     * unchecks the button.
     */
    private class VoteChangeReceiver extends BroadcastReceiver {
        public final String className = this.getClass().getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            // This local actId shadows the field, which is why the comparison uses the outer
            // class's field explicitly.
            int actId = intent.getIntExtra("actId", 0);
            if (actId > 0 && actId == BlogDetailActivity.this.actId) {
                boolean hasVote = intent.getBooleanExtra("hasVote", false);
                if (hasVote) {
                    likeButton.setChecked(true);
                    BlogDetailActivity.this.isLiked = true;
                    if (blogItem != null) {
                        blogItem.setIsLiked(isLiked);
                    }
                    if (detailSet != null) {
                        detailSet.getActInfo().getCounts().setLike(detailSet.getActInfo().getCounts().getLike() + 1);
                    }
                    adapter.refresh();
                } else {
                    likeButton.setChecked(false);
                }
            }
        }
    }
}
