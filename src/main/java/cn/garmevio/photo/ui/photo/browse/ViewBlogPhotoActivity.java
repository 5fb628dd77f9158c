/*
 * Full-screen viewer for a blog post's photos built on ViewPagerActivity. readIntentData loads the
 * post and its URL lists from the Intent, initViews wires the buttons and the quality prompt, and
 * initData hands the URL list to the pager. The displayed URLs are refilled from originals or
 * thumbnails according to the stored quality mode, both at start and on return from quality
 * settings. Likes go through BlogPraiseRequest and come back as handler messages. Reply, group
 * view and quality settings are separate screens whose results update this page, and the updated
 * post and a refresh flag go back to the caller on back.
 */
package cn.garmevio.photo.ui.photo.browse;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.analytics.share.StatEvents;
import cn.garmevio.photo.common.storage.prefs.DisplayModeChecker;
import cn.garmevio.photo.data.model.BlogPhotoSet;
import cn.garmevio.photo.data.model.ShareBean;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.blog.activity.BlogPraiseRequest;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.more.SetImgQualityActivity;
import cn.garmevio.photo.ui.more.SettingActivity;
import cn.garmevio.photo.ui.reply.ReplyActivity;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.popup.SharePopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 浏览作品大图界面
 * <p>
 * 界面通过ViewPager显示作品中多张大图，可以滑动查看。图片可以有字幕。界面显示图片浏览进度。
 * 可以进行评论、赞、查看组图等。
 * 界面继承自ViewPagerActivity。
 */
public class ViewBlogPhotoActivity extends ViewPagerActivity {

    /** 类名 */
    public final String className = getClass().getSimpleName();
    /**
     * Holds the activity only weakly, so a vote reply that arrives after the screen is gone is
     * dropped instead of keeping the activity alive.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<ViewBlogPhotoActivity> activityRef;

        public ActivityHandler(ViewBlogPhotoActivity activity) {
            activityRef = new WeakReference<ViewBlogPhotoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ViewBlogPhotoActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // 8192 and 8193 are the vote results of BlogPraiseRequest.
                    case 8192:
                    case 8193:
                        activity.onVoteMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The finished icon was already set in onClick before the request went out; unvotedIcon holds
     * the drawable captured at that moment.
     */
    private void onVoteMessage(Message msg) {
        // 8192 marks success and updates the local like count; a failure restores the icon and shows a toast.
        if (msg.what == 8192) {
            isLiked = true;
            voteButton.setImageResource(R.drawable.view_photo_vote_finish);
            if (blogItem != null) {
                // Example: a post showing 12 likes becomes 13 locally, and this updated copy is
                // what onBackAction returns.
                blogItem.getCounts().setLike(blogItem.getCounts().getLike() + 1);
                blogItem.setIsLiked(isLiked);
            }
            broadcastVoteChange(actId, true);
        } else if (msg.arg1 == 2) {
            voteButton.setImageDrawable(unvotedIcon);
            ToastUtil.getInstance().show("已经投过票");
        } else {
            voteButton.setImageDrawable(unvotedIcon);
            ToastUtil.getInstance().show("投票失败");
        }
    }

    private ActivityHandler voteHandler = new ActivityHandler(this);

    private TextView infoText;
    private View spaceView;
    private View scrollTextLayout;

    private BlogPraiseRequest voteManager;
    private ListItem blogItem;
    private boolean isLiked;
    private String nickname;
    private String blogTitle;
    private String blogLink;
    private int actId;
    /**
     * userId is the post's author, not the logged-in user; the current user's id is read from
     * TokenStore where it is needed.
     */
    private int userId;

    private ImageButton exifButton;
    private ImageButton replyButton;
    private ImageButton voteButton;
    private ImageButton groupButton;
    /**
     * The vote button's drawable just before a vote is sent, kept so that a failed vote can put it
     * back.
     */
    private Drawable unvotedIcon;

    private Dialog qualityDialog;
    private DisplayModeChecker qualitySettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sourceType = 0;

        setContentView(R.layout.activity_view_blog_photo);
        // Order matters: initViews ends in reloadPhotoUrls, which reads photoUrls,
        // photoOriginUrls and currentIndex set by readIntentData.
        readIntentData();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending vote replies so none is handled after destroy.
        voteHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 从Intent读取作品数据
     */
    protected void readIntentData() {
        Intent intent = getIntent();

        // photoUrls is created once here; later reloads clear and refill this same object instead
        // of replacing it, so the reference handed to the adapter in initData stays the same.
        photoUrls = new ArrayList<String>();

        try {
            // A missing or unreadable extra leaves blogItem null, and every field below is
            // skipped.
            blogItem = (ListItem) intent.getSerializableExtra("item_blog");
        } catch (Exception e) {
            blogItem = null;
        }

        if (blogItem != null) {
            nickname = blogItem.getNickname();
            blogTitle = blogItem.getTitle();
            blogLink = blogItem.getLink();
            actId = blogItem.getActId();
            isLiked = blogItem.isIsLiked();
            userId = blogItem.getUserId();

            // photoOriginUrls is filled with the original-size URLs, photoThumbs with
            // thumbnails.
            photoOriginUrls = blogItem.getPhotosOriginUrls();
            photoThumbs = blogItem.getPhotosThumsUrls();
            photoIds = blogItem.getPhotosItemIdArr();
            collectedFlags = blogItem.getPhotosCollectArr();
            photoTitles = blogItem.getDescArr();
            // List screens pass the photos they loaded as photo_set; it replaces the item's lists.
            BlogPhotoSet photoSet = (BlogPhotoSet) intent.getSerializableExtra("photo_set");
            if (photoSet != null) {
                photoOriginUrls = photoSet.getOrg_paths();
                photoThumbs = photoSet.getThumb_paths();
                photoIds = photoSet.getPhotoItemIdArr();
                collectedFlags = photoSet.getCollectArr();
                photoTitles = photoSet.getDescArr();
            }

            // The display list starts with the originals; reloadPhotoUrls swaps in thumbnails when
            // the quality mode is not 1.
            photoUrls.addAll(photoOriginUrls);

            // The starting page defaults to 0, and photoCount follows the size of the list just
            // filled.
            currentIndex = intent.getIntExtra("position", 0);
            photoCount = photoUrls.size();
        }
    }

    /**
     * 初始化界面组件和其他资源
     */
    @Override
    protected void initViews() {
        super.initViews();

        spaceView = findViewById(R.id.space);
        infoText = findViewById(R.id.infoText);
        scrollTextLayout = findViewById(R.id.scrollTextLayout);

        exifButton = findViewById(R.id.exifBtn);
        replyButton = findViewById(R.id.replyBtn);
        voteButton = findViewById(R.id.voteBtn);
        groupButton = findViewById(R.id.groupBtn);

        exifButton.setOnClickListener(this);
        voteButton.setOnClickListener(this);
        groupButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);

        // Replies from the like request arrive on voteHandler.
        voteManager = new BlogPraiseRequest(voteHandler);

        // 翻页时更新字幕
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Must come after viewPager and its listener exist, since it ends by moving the pager to
        // currentIndex.
        initQualityDialog();

    }

    private void initQualityDialog() {

        qualitySettings = new DisplayModeChecker(this);

        // Both buttons turn the tip off, so once it has been answered the prompt is not offered
        // again.
        qualityDialog = DialogUtil.showConfirmDialog(this, "图片质量", "图片质量可设置标准或者高清模式", "前往设置", "以后再说", new DialogUtil.DialogActionListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                qualitySettings.setQualityTipEnabled(false);
                openQualitySettings();
            }

            @Override
            public void onCancel(Dialog dialog) {
                qualitySettings.setQualityTipEnabled(false);
            }
        });

        if (qualitySettings.isQualityTipEnabled() && qualitySettings.shouldShowQualityTip()) {
            // Not cancelable, so the prompt can only be closed by one of its two buttons, and each
            // of them records the answer.
            qualityDialog.setCancelable(false);
            qualityDialog.show();
        }


        reloadPhotoUrls();

    }


    /**
     * 按图片质量设置重新加载图片列表
     */
    private void reloadPhotoUrls() {
        // Each call starts from an empty list, so running it again after a settings change
        // replaces the URLs instead of appending to them.
        photoUrls.clear();
        if(1 ==qualitySettings.getQualityMode()){ //原图
            photoUrls.addAll(photoOriginUrls);
        }else{
            photoUrls.addAll(photoThumbs);
        }
        ImagePreloader.preload(photoUrls);
        if (photoCount > 0) {
            viewPager.setCurrentItem(currentIndex);
        }
    }


    /**
     * 把图片列表交给翻页器并显示当前页
     */
    private void initData() {
        // The adapter gets the list filled by reloadPhotoUrls; then the pager moves to the start
        // page and refreshPage updates the surrounding UI.
        photoAdapter.setUris(photoUrls);
        if (photoCount > 0) {
            viewPager.setCurrentItem(currentIndex);
        }
        refreshPage();
    }

    /**
     * 设置图片质量
     */
    private void openQualitySettings() {
        Intent intent = new Intent();
        intent.setAction("action_blogimage_quality");
        // Logged-in users go to the full settings screen and others to the image-quality screen;
        // both get the same action and return under request code 1003.
        if (TokenStore.getInstance().isTokenValid()) {
            intent.setClass(ViewBlogPhotoActivity.this, SettingActivity.class);
        } else {
            intent.setClass(ViewBlogPhotoActivity.this, SetImgQualityActivity.class);
        }
        startActivityForResult(intent, 1003);
    }

    /**
     * 更新字幕信息
     */
    private void updateInfoText(int position) {
        String text;

        // Example: with five photos but only three captions, pages 4 and 5 get an empty caption,
        // which hides the caption area and its spacer.
        if (photoTitles == null || photoTitles.size() <= position) {
            text = "";
        } else {
            text = photoTitles.get(position);
        }

        if (TextUtils.isEmpty(text)) {
            spaceView.setVisibility(View.GONE);
            scrollTextLayout.setVisibility(View.GONE);
        } else {
            spaceView.setVisibility(View.VISIBLE);
            scrollTextLayout.setVisibility(View.VISIBLE);
            infoText.setText(text);
        }
    }

    /**
     * 改变图片浏览进度
     */
    @Override
    protected void updatePageInfo() {
        if (titleView != null && photoCount > 0) {
            // Progress is shown one-based: currentIndex 0 of 5 photos reads 1/5.
            titleView.setText(String.format("%d/%d", currentIndex + 1,
                    photoCount));
        }

        if (photoCount > 0) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示图片的赞和收藏状态
     */
    @Override
    protected void updateCollectState() {

        // This only switches to the finished icon; an unliked post keeps whatever drawable the
        // layout or an earlier failure left.
        if (isLiked) {
            voteButton.setImageResource(R.drawable.view_photo_vote_finish);
        }

        // The collect button mirrors the flag for the current photo; when there are no flags, or
        // the index falls outside the URL list, the button keeps its previous state.
        if (currentIndex >= 0 && currentIndex < photoOriginUrls.size()
                && !collectedFlags.isEmpty()) {
            if (collectedFlags.get(currentIndex)) {
                if (collectButton != null) {
                    collectButton.setSelected(true);
                }
            } else {
                if (collectButton != null) {
                    collectButton.setSelected(false);
                }
            }
        }
    }


    /**
     * 返回按钮点击回调
     */
    @Override
    protected void onBackAction() {
        // 返回上级界面
        Intent intent = new Intent();
        // The item goes back with its updated like and comment counts.
        intent.putExtra("item_blog", blogItem);
        // needsRefresh becomes true once a vote is sent or a reply has changed the comment count.
        intent.putExtra("needRefreshLastActivity", needsRefresh);
        setResult(RESULT_OK, intent);
        ViewBlogPhotoActivity.this.finish();
        overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }

    /**
     * 界面事件监听器实现，监听用户点击事件
     *
     * @param view 点击的组件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.replyBtn:
                StatEvents.trackReply(this);
                Intent replyIntent = new Intent(ViewBlogPhotoActivity.this, ReplyActivity.class);
                replyIntent.putExtra("member_id", userId);
                replyIntent.putExtra("act_id", actId);
                replyIntent.putExtra("item_blog", blogItem);
                startActivityForResult(replyIntent, 4195);
                ViewBlogPhotoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.voteBtn:
                StatEvents.trackLike(this);
                // When not logged in, no vote is sent and the visitor login flow starts instead; a
                // tap on an already liked post does nothing.
                if (!TokenStore.getInstance(ViewBlogPhotoActivity.this).isTokenValid()) {
                    //未登录时跳转登录
                    TokenStore.startVisitorLogin(ViewBlogPhotoActivity.this);
                } else if (!isLiked) {
                    // The icon switches before the server answers; onVoteMessage keeps it on
                    // success or restores the saved drawable on failure.
                    unvotedIcon = voteButton.getDrawable();
                    voteButton.setImageResource(R.drawable.view_photo_vote_finish);
                    needsRefresh = true;
                    // uid is the voter taken from TokenStore and userId is the post's author; both
                    // are passed along with the post id and the token.
                    int uid = TokenStore.getInstance().getUserId();
                    String token = TokenStore.getInstance().getAccessToken();
                    voteManager.praiseBlog(MyApplication.getRequestQueue(), actId, userId, uid, "like", token);
                }
                break;
            case R.id.groupBtn:
                StatEvents.trackGroup(this);
                Intent groupIntent = new Intent(ViewBlogPhotoActivity.this, ViewGroupActivity.class);
                // Thumbnails fill the grid and the originals go along as the second list; the
                // casts require both lists to be ArrayList instances. The picked position comes
                // back under request code 1007.
                groupIntent.putStringArrayListExtra("imgUrls", (ArrayList<String>) photoThumbs);
                groupIntent.putStringArrayListExtra("afterBadUrls", (ArrayList<String>) photoOriginUrls);
                ViewBlogPhotoActivity.this.startActivityForResult(groupIntent, 1007);
                ViewBlogPhotoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * 从其他界面返回时的事件处理
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        关联数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                //登录返回
                if (resultCode == RESULT_OK) {
                    Toast.makeText(ViewBlogPhotoActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1007:
                if (resultCode == RESULT_OK) {
                    // ViewGroupActivity attaches an Intent to every RESULT_OK it sets, so data is
                    // present here; the index is stored before the pager moves to it.
                    int position = data.getIntExtra("position", 0);
                    setCurrentPosition(position);
                    viewPager.setCurrentItem(position);
                }
                break;

            case 4195:
                if (resultCode == RESULT_OK && data != null) {
                    // The comment count is copied only when ReplyActivity reports a change and
                    // both items exist; otherwise the local post is left untouched.
                    boolean hasReply = data.getBooleanExtra("needRefreshLastActivity", false);
                    ListItem repliedItem = (ListItem) data.getSerializableExtra("item_blog");
                    if (hasReply && blogItem != null && repliedItem != null) {
                        // ReplyActivity counts the comments it sent on the item it returns.
                        blogItem.getCounts().setComment(repliedItem.getCounts().getComment());//更改博文评论数
                        needsRefresh = true;
                    }
                }
                //回复成功，更新评论数
                break;
            case 1003:
                // Runs whatever the result code is, so backing out of settings without changes
                // still reapplies the stored quality mode.
                reloadPhotoUrls();

                break;

            default:
                break;
        }
    }

    /**
     * 准备分享界面所需的内容
     */
    @Override
    protected void prepareShareMenu() {
        // Every value is required; if any is missing, the menu keeps its previous share data.
        if (photoThumbs != null && photoThumbs.size() > 0 && nickname != null && blogTitle != null && moreMenu != null) {
            String title = SharePopup.buildShareTitle(nickname, blogTitle);
            String text = SharePopup.buildShareText(nickname, blogTitle, blogLink);
            String description = SharePopup.buildDescription(nickname, blogTitle, blogLink);
            // Both URLs come from the page currently shown, so sharing picks the photo the user is
            // looking at, while the shared link is the post's own.
            String shareUrl = photoOriginUrls.get(viewPager.getCurrentItem());
            String shareThumb = photoThumbs.get(viewPager.getCurrentItem());
            ShareBean shareBean = new ShareBean();
            shareBean.setShareTitle(title);
            shareBean.setShardUrl(blogLink);
            shareBean.setShareImage(shareUrl);
            shareBean.setShareThumb(shareThumb);
            shareBean.setShareText(text);
            shareBean.setShareOtherText(description);
            moreMenu.setShareBean(shareBean);
        }
    }

    /**
     * 准备举报界面所需的内容
     */
    @Override
    protected void prepareReportView() {
        // Reports target the whole post and its author, not the current photo.
        objectId = actId;
        ownerId = userId;
    }

    /**
     * 添加到专辑
     */
    @Override
    public void onAlbumClick(int albumId) {
        super.onAlbumClick(albumId);
        if (photoIds.size() != 0) {

            int page = viewPager.getCurrentItem();
            // Guards against a pager position that has no matching photo id.
            if (page < 0 || page >= photoIds.size()) {
                return;
            }
            int contentId = photoIds.get(page);
            // This local userId is the logged-in user doing the collecting, and it shadows the
            // field that holds the author.
            int userId = TokenStore.getInstance().getUserId();
            if(collectHelper != null){
                collectHelper.addCollect(MyApplication.getRequestQueue(), contentId, actId, albumId, userId);
            }

        }

    }

    @Override
    protected int getActId() {

        return this.actId;
    }

    private void broadcastVoteChange(int actId, boolean hasLoved) {
        Intent data = new Intent();
        data.putExtra("actId", actId);
        data.putExtra("hasVote", hasLoved);
        // Carries the post id and the new vote state to any receiver registered for this action.
        data.setAction("android.intent.action.VOTE_CHANGE");
        sendBroadcast(data);
    }

    /**
     * 图片浏览页面变化监听器实现
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public PageChangeListener() {
            // onPageSelected fires only on later page changes, so the caption for the page shown
            // when the listener is created is set here.
            updateInfoText(viewPager.getCurrentItem());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateInfoText(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
