/*
 * Implements the shared behaviour of a full-screen photo browser: a swipeable pager of photos, top
 * and bottom bars that toggle on tap, and popups for sharing, reporting, Exif details, saving and
 * collecting a photo into an album. Subclasses fill the parallel per-photo lists, set photoCount
 * and currentIndex, call initViews, and implement the hooks that redraw page info, collect state,
 * the share menu and the report view. Every click, tap and popup handler relies on views and
 * popups created in initViews, so it must run first. Results from the collect, report and
 * album-creation helpers arrive as messages on a handler, which shows toasts, posts EventBus
 * events and drops the cached album list. A page change zooms pages back to 1, clamps the position
 * and calls the refresh hooks.
 */
package cn.garmevio.photo.ui.photo.browse;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EdgeEffect;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.CollectEvent;
import cn.garmevio.photo.data.model.collect.RemoveImageCacheEvent;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.analytics.share.StatEvents;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.blog.activity.BlogReportRequest;
import cn.garmevio.photo.ui.collect.CreateAlbumPopup;
import cn.garmevio.photo.ui.collect.SelectAlbumPopup;
import cn.garmevio.photo.ui.collect.album.AlbumListLoader;
import cn.garmevio.photo.ui.collect.album.CollectModel;
import cn.garmevio.photo.ui.collect.album.SelectAlbumPresenter;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.ExifUtils;
import cn.garmevio.photo.util.FileUtil;
import cn.garmevio.photo.util.PermissionUtils;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.garmevio.photo.util.StorageUtil;
import cn.garmevio.photo.view.photodraweeview.MultiTouchViewPager;
import cn.garmevio.photo.view.photodraweeview.OnPhotoTapListener;
import cn.garmevio.photo.view.photodraweeview.OnViewTapListener;
import cn.garmevio.photo.view.photodraweeview.PhotoDraweeView;
import cn.garmevio.photo.view.popup.ExifPopup;
import cn.garmevio.photo.view.popup.ReportPopup;
import cn.garmevio.photo.view.popup.SavePopup;
import cn.garmevio.photo.view.popup.SharePhotoPopup;
import cn.garmevio.photo.view.popup.SharePopup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * All the listener interfaces point back at this one object, so every popup, pager and permission
 * callback lands in a method of this class.
 */
public abstract class ViewPagerActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, PopupWindow.OnDismissListener, PermissionUtils.PermissionCallback,
        CreateAlbumPopup.CreateAlbumListener, SelectAlbumPresenter.OnAlbumClickListener,
        ExifPopup.ExifListener, ReportPopup.ReportListener, SharePopup.OnShareSelectedListener,
        OnPhotoTapListener, OnViewTapListener {

    /**
     * Permission request codes: 12 defers the Exif popup and 13 defers saving. Both are final
     * fields with constant initializers, so they count as compile-time constants and can serve as
     * case labels in onPermissionsGranted and onPermissionsDenied.
     */
    private final int storagePermissionCode = 12;
    private final int savePermissionCode = 13;
    /** 顶部bar */
    private RelativeLayout topBar;
    /** 返回按钮 */
    private ImageView backButton;
    /** 标题 */
    protected TextView titleView;
    /** 右侧更多 */
    protected ImageView rightButton;
    private View bottomWrapView;
    protected MultiTouchViewPager viewPager;
    /**
     * The per-photo lists below are indexed by page position, and currentIndex is used to index
     * all of them.
     */
    protected List<String> photoUrls;
    protected List<String> photoTitles;
    protected List<String> photoOriginUrls;
    protected List<String> photoThumbs;
    /** 收录标志 */
    protected List<Boolean> collectedFlags;
    /** 图片id */
    protected List<Integer> photoIds;
    // 当前位置
    protected int currentIndex;
    /**
     * Controls the clamping in setCurrentPosition and whether initViews jumps to currentIndex. A
     * subclass must set it before calling initViews.
     */
    protected int photoCount;
    /**
     * When this is 0, collect events also carry getActId() and an image-cache removal event is
     * posted for that act.
     */
    protected int sourceType;
    public BrowsePhotoPagerAdapter photoAdapter;
    protected SharePhotoPopup moreMenu;
    private SelectAlbumPopup collectPopup;
    protected ImageButton collectButton;
    protected CollectModel collectHelper;
    private CreateAlbumPopup createAlbumPopup;
    protected BlogReportRequest reportHelper;

    private ReportPopup reportPopup;
    private ExifPopup exifPopup;
    protected int ownerId;
    protected int objectId;
    protected String reportContent;

    boolean needsRefresh;
    /**
     * True while the album chooser's content is hidden to make room for the create-album popup.
     * Both onDismiss and onCreateAlbumSuccess clear it.
     */
    private boolean collectPopupHidden;

    /**
     * Set in onCreate, so it is null before that. The inner listeners and several toasts use it as
     * their context.
     */
    private ViewPagerActivity activity;
    private SavePopup saveConfirmDialog;
    private SavePopup saveHintDialog;

    /**
     * Shared by the collect model, the report request and the create-album popup. Their results
     * come back through its handleMessage.
     */
    private CollectHandler handler;
    /**
     * The page whose collect flag was cleared ahead of a cancel request. It is -1 when no rollback
     * is waiting.
     */
    private int cancelPendingIndex = -1;

    /**
     * The handler is built during construction, before onCreate, so it binds to the looper of the
     * thread that creates the activity. It keeps only a weak reference to this object.
     */
    public ViewPagerActivity() {
        this.handler = new CollectHandler(this);
    }

    /**
     * arg1 is forwarded unchanged into the CollectEvent. For sourceType 0 the event also carries
     * getActId(), and a matching image-cache removal event is posted.
     */
    private void onCancelCollectMessage(Message msg) {
        Toast.makeText(MyApplication.getAppContext(),
                "取消收录", Toast.LENGTH_SHORT).show();
        CollectEvent event = new CollectEvent(msg.arg1, false);
        event.setCancelCollect(true);
        if(sourceType == 0){
            event.setActId(getActId());
        }
        EventBus.getDefault().post(event);

        if(sourceType == 0){
            RemoveImageCacheEvent event2 = new RemoveImageCacheEvent(getActId());
            EventBus.getDefault().post(event2);
        }
        updateAlbumCache();
    }

    /**
     * Mirrors onCancelCollectMessage but posts a CollectEvent with true and no cancel flag. It
     * then removes the cached album list so the new collection appears on the next load.
     */
    private void onCollectSuccessMessage(Message msg) {
        Toast.makeText(activity, "收录成功", Toast.LENGTH_SHORT).show();
        CollectEvent event = new CollectEvent(msg.arg1, true);
        if(sourceType == 0){
            event.setActId(getActId());
        }
        EventBus.getDefault().post(event);
        if(sourceType == 0){
            RemoveImageCacheEvent event2 = new RemoveImageCacheEvent(getActId());
            EventBus.getDefault().post(event2);
        }
        updateAlbumCache();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the inner classes and toasts have a context.
        this.activity = this;
    }

    @Override
    public void onResume() {
        this.setPageName("viewPhoto.ViewPagerActivity");
        super.onResume();
        ImageLoader.resume();
    }

    @Override
    protected void onDestroy() {
        // Pending messages and callbacks are cleared with a null token, so no collect, report or
        // album result is handled after destroy. The create-album popup must already exist, which
        // means initViews must have run.
        super.onDestroy();
        this.createAlbumPopup.hideCursor();
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity reachable.
     * The cast requires that the context passed in is a ViewPagerActivity.
     */
    private static class CollectHandler extends Handler {
        private WeakReference<Context> activityRef;

        public CollectHandler(Context context) {
            this.activityRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ViewPagerActivity activity = (ViewPagerActivity) this.activityRef
                    .get();

            // If the activity has been collected, the message is dropped without any toast.
            if (activity != null) {
                switch (msg.what) {
                    // 收录成功
                    case 8194:
                        activity.onCollectSuccessMessage(msg);
                        break;
                    // 收录失败
                    case 8195:
                        Toast.makeText(MyApplication.getAppContext(),
                                "收录失败", Toast.LENGTH_SHORT).show();
                        break;
                    // 取消收录成功
                    case 8218:
                        activity.onCancelCollectMessage(msg);
                        break;
                    // 取消收录失败
                    case 8219:
                        Toast.makeText(MyApplication.getAppContext(),
                                "取消收录出错", Toast.LENGTH_SHORT).show();
                        // A failed cancel puts back the collected flag that onCollectClicked
                        // cleared in advance.
                        activity.restoreCollectedFlag();
                        break;
                    // Album-creation results go to their own handlers, which update the chooser
                    // popup or pick a failure text.
                    case 8196:
                        activity.onCreateAlbumSuccess(msg);
                        break;
                    case 8197:
                        activity.onCreateAlbumError(msg);
                        break;
                    case 8202:
                        Toast.makeText(MyApplication.getAppContext(),
                                "举报成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 8203:
                        Toast.makeText(MyApplication.getAppContext(),
                                "举报失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        }
    }

    /**
     * Rolls back an optimistic un-collect. For example, with cancelPendingIndex 2 and five flags,
     * flag 2 becomes true again and updateCollectState redraws the button. The index is reset to
     * -1 whether or not the bounds check passed, so a second failure message changes nothing.
     */
    private void restoreCollectedFlag() {
        if (cancelPendingIndex >= 0 && cancelPendingIndex < collectedFlags.size()) {
            collectedFlags.set(cancelPendingIndex, true);
            updateCollectState();
        }
        cancelPendingIndex = -1;
    }

    /**
     * Creates views, popups and helpers in a fixed order. The pager listener needs viewPager
     * already assigned, and the helpers need the handler from the constructor.
     */
    protected void initViews() {
        viewPager = (MultiTouchViewPager) findViewById(R.id.viewpager);

        // setOverScrollMode exists only from API 9. Turning it off, together with
        // EdgeResetPageListener, suppresses the edge glow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        }

        // The adapter starts with an empty list. This object is passed three times as the
        // adapter's listeners.
        photoAdapter = new BrowsePhotoPagerAdapter(this, new ArrayList<String>(
                0), this, this,this);
        viewPager.setAdapter(photoAdapter);
        viewPager.addOnPageChangeListener(new EdgeResetPageListener());

        if (photoCount > 0) {
            // Jumping to a page is skipped when there are no photos, because then currentIndex may
            // be -1.
            viewPager.setCurrentItem(currentIndex);
        }
        titleView = (TextView) findViewById(R.id.title_tv);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        rightButton = (ImageView) findViewById(R.id.right_btn);

        topBar = (RelativeLayout) findViewById(R.id.topbar);
        bottomWrapView = findViewById(R.id.bottom_wrap_btn);
        rightButton.setOnClickListener(this);

        // Two SavePopup instances: one confirms a save and then checks permissions, the other only
        // shows the long-press hint and closes.
        saveConfirmDialog = new SavePopup(
                this, "确认保存图片", "确认", new SaveConfirmClickListener());
        saveHintDialog = new SavePopup(
                this, "长按图片保存", "我知道了", new DismissHintClickListener());

        //分享弹窗
        moreMenu = new SharePhotoPopup(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        moreMenu.setListener(this);
        moreMenu.setShareMode(1);
        moreMenu.setOnDismissListener(this);
        //exif弹窗
        exifPopup = new ExifPopup(this,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        exifPopup.setListener(this);
        exifPopup.setOnDismissListener(this);
        //举报弹窗
        reportPopup = new ReportPopup(this,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        reportPopup.setListener(this);
        reportPopup.setOnDismissListener(this);
        //选择专辑弹窗
        collectPopup = new SelectAlbumPopup(this,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        collectPopup.setOnDismissListener(this);
        //创建新专辑弹窗
        createAlbumPopup = new CreateAlbumPopup(this, handler, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        createAlbumPopup.setOnDismissListener(this);
        // The create button lives inside the album chooser's content view, and its clicks reach
        // onClick under create_btn.
        ImageView createButton = (ImageView) collectPopup.getContentView()
                .findViewById(R.id.create_btn);

        createButton.setOnClickListener(this);
        collectButton = (ImageButton) findViewById(R.id.collectBtn);
        collectButton.setOnClickListener(this);

        // Both helpers post to the same handler. This ties their results to the message cases in
        // CollectHandler.
        collectHelper = new CollectModel(handler);
        reportHelper = new BlogReportRequest(handler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }


    /**
     * Clamps the index into the range 0 to photoCount - 1. For example, with photoCount 5, a
     * position of 7 becomes 4 and -3 becomes 0. With no photos the index becomes -1, which the
     * bounds checks in the collect handlers reject.
     */
    protected void setCurrentPosition(int currentPosition) {
        if (photoCount > 0) {
            currentIndex = currentPosition;

            if (currentIndex < 0) {
                currentIndex = 0;
            }

            if (currentIndex >= photoCount) {
                currentIndex = photoCount - 1;
            }
        } else {
            currentIndex = -1;
        }
    }

    /**
     * 翻页时更新界面全部信息
     */
    protected void refreshPage() {
        // Page info is updated before collect state. Both hooks read the currentIndex that
        // setCurrentPosition has just set.
        updatePageInfo();
        updateCollectState();
    }

    /**
     * 翻页时更新页面展示数据
     */
    protected abstract void updatePageInfo();

    /**
     * 更新收录按钮状态
     * 被翻页操作影响的收录按钮状态
     */
    protected abstract void updateCollectState();

    /**
     * The top bar's current visibility decides the toggle. The bottom bar always follows it
     * through setBarsHidden, and onViewTap behaves the same way.
     */
    @Override
    public void onPhotoTap(View draweeView, float x, float y) {
        EventLogger.logWarning("ViewPagerActivity", "onPhotoTap");
        if(topBar.getVisibility() == View.VISIBLE){
            setBarsHidden(true);
        } else {
            setBarsHidden(false);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        EventLogger.logWarning("ViewPagerActivity", "onViewTap");
        if(topBar.getVisibility() == View.VISIBLE){
            setBarsHidden(true);
        } else {
            setBarsHidden(false);
        }
    }

    /**
     * A long press opens the save confirmation. Returning false leaves the long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (saveConfirmDialog != null) {
            saveConfirmDialog.showAtCenter(viewPager);
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // All button clicks come through here and are routed by view id. Unknown ids are ignored.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackAction();
                break;
            case R.id.right_btn:
                onMoreClicked();
                break;
            case R.id.collectBtn:
                onCollectClicked();
                break;
            case R.id.exifBtn:
                requestExifInfo();
                break;
            case R.id.create_btn:
                onCreateAlbumClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Both storage permissions must already be held. Otherwise they are requested with code 12,
     * and onPermissionsGranted shows the Exif popup later.
     */
    private void requestExifInfo() {
        StatEvents.trackExif(activity);
        if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            showExifInfo();
        } else {
            PermissionUtils.requestPermissions(this, getString(R.string.permissions_sd),
                    storagePermissionCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * The chooser is hidden, not dismissed, so it can come back once the create popup closes. Its
     * listener is attached after showing.
     */
    private void onCreateAlbumClicked() {
        if (createAlbumPopup != null && createAlbumPopup.isShowing()) {
            createAlbumPopup.dismiss();
        }
        collectPopup.getContentView().setVisibility(View.GONE);
        collectPopupHidden = true;
        createAlbumPopup.show(viewPager);
        createAlbumPopup.setListener(this);
    }

    /**
     * Dismissing a chooser that is already showing keeps taps from stacking popups. Without a
     * valid token the visitor login is started instead.
     */
    private void onCollectClicked() {
        StatEvents.trackCollect(activity);
        if (collectPopup != null && collectPopup.isShowing()) {
            collectPopup.dismiss();
        }
        if (TokenStore.getInstance().isTokenValid()) {

		// 先检查用户是否登录，未登录跳转到登录页面
                if (TokenStore.getInstance().isTokenValid()
                        && currentIndex >= 0 && currentIndex < photoUrls.size()) {
                    // 更新收录状态
                    boolean selected = collectedFlags.get(currentIndex);
                    // The un-collect is optimistic: the flag is cleared and the button redrawn
                    // before the request, and cancelPendingIndex records the page in case a
                    // failure needs a rollback. photoIds and collectedFlags are indexed with the
                    // index checked against photoUrls, so they must be at least as long.
                    if (selected) {
                        collectedFlags.set(currentIndex, false);
                        cancelPendingIndex = currentIndex;
                        updateCollectState();
                        // 调用取消收录接口
                        int photId = photoIds.get(currentIndex);
                        int userId = TokenStore.getInstance().getUserId();
                        collectHelper.cancelCollect(MyApplication.getRequestQueue(), photId, userId);
                    } else {
                        // An uncollected photo opens the album chooser for the current user, and
                        // onAlbumClick finishes the collect.
                        collectPopup.setListener(this);
                        int userId = TokenStore.getInstance().getUserId();
                        collectPopup.show(viewPager, userId);
                    }
                }
		}else {
	    TokenStore.startVisitorLogin(this);

        }
    }

    /**
     * The subclass hook fills the menu before it is shown. The background is dimmed here, and
     * onDismiss restores it.
     */
    private void onMoreClicked() {
        prepareShareMenu();
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
        moreMenu.showAtBottom(viewPager);
        PopupDimHelper.dimBackground(this);
    }

    protected abstract void prepareShareMenu();

    @Override
    public void onShareSelected(int resId) {
        // The share targets here only record statistics. Report and save open further popups.
        switch (resId) {
            case R.id.share_weixin_friend_btn:
                StatEvents.shareToWeixin(activity);
                break;
            case R.id.share_weixin_btn:
                StatEvents.shareToWeixinCircle(activity);
                break;
            case R.id.share_qzone_btn:
                StatEvents.shareToQzone(activity);
                break;
            case R.id.share_sina_btn:
                StatEvents.shareToSina(activity);
                break;
            case R.id.share_qq_friend_btn:
                StatEvents.shareToQqFriend(activity);
                break;
            // Reporting requires a valid token, otherwise the visitor login starts. The subclass
            // fills the report view before the popup appears.
            case R.id.share_report_btn:
                StatEvents.trackReport(activity);
                if (!TokenStore.getInstance(this).isTokenValid()) {
                    TokenStore.startVisitorLogin(activity);
                } else {
                    prepareReportView();
                    reportPopup.showAtCenter(viewPager);
                    PopupDimHelper.dimBackground(this);
                }
                break;
            // This button only shows the long-press hint. The actual save goes through
            // onLongClick, the confirm dialog and saveImageToAlbum.
            case R.id.share_save_btn:
                StatEvents.trackSave(activity);
                saveHintDialog.showAtCenter(viewPager);

                break;
        }
    }

    /**
     * The confirm dialog closes first. The save then runs at once if both storage permissions are
     * held, or after they are granted under code 13.
     */
    private class SaveConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            saveConfirmDialog.dismissAndRestore();
            if (PermissionUtils.hasPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                saveImageToAlbum();
            } else {
                PermissionUtils.requestPermissions(activity, getString(R.string.permissions_sd),
                        savePermissionCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }

        }
    }

    private class DismissHintClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            saveHintDialog.dismissAndRestore();
        }
    }

    /**
     * 准备举报信息
     */
    protected abstract void prepareReportView();

    protected abstract int getActId();

    /**
     * Saves the pager's current item from the image loader's cache, not from the network, so a
     * photo that has not been cached shows the failure toast. Nothing happens when photoUrls is
     * shorter than the current item.
     */
    private void saveImageToAlbum() {
        if (photoUrls != null && photoUrls.size() > viewPager.getCurrentItem()) {
            File imageFile = ImageLoader.getCachedFile(Uri
                    .parse(photoUrls.get(viewPager.getCurrentItem())));
            if (imageFile != null && imageFile.exists()) {
                String path = StorageUtil
                        .getPocoPhotoPath(this);
                // The name comes from the current time in milliseconds and is placed in the
                // storage directory that StorageUtil returns.
                String fileName = String.format("%d.jpg",
                        System.currentTimeMillis());
                String newPhotoFile = path + File.separator + fileName;
                boolean result = FileUtil.copyFile(imageFile.getAbsolutePath(),
                        newPhotoFile);
                if (result) {
                    // The media scan makes the copied file visible to gallery apps.
                    StorageUtil.scanMediaFile(this, newPhotoFile);
                    EventLogger.logWarning("patrick", newPhotoFile);
                    Toast.makeText(this, R.string.save_album_success,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.save_album_fail, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Reads Exif from the cached file of the current item. A null summary shows a fallback text,
     * and nothing is shown or dimmed when no cached file exists.
     */
    private void showExifInfo() {
        if (photoUrls != null && photoUrls.size() > viewPager.getCurrentItem()) {
            File imageFile = ImageLoader
                    .getCachedFile(Uri.parse(photoUrls.get(viewPager.getCurrentItem())));
            if (imageFile != null && imageFile.exists()) {
                String text = ExifUtils.getExifSummary(imageFile
                        .getAbsolutePath());
                if (text != null) {
                    exifPopup.showWithInfo(viewPager, text);
                } else {
                    exifPopup.showWithInfo(viewPager, "没有Exif信息");
                }
                PopupDimHelper.dimBackground(this);
            }
        }
    }

    @Override
    public void onActionSelected(int resId) {
        // Any action closes the Exif popup. Only the cancel button logs.
        exifPopup.dismiss();
        switch (resId) {
            case R.id.exif_cancel_btn:
                EventLogger.logWarning("ViewPagerActivity", "SHARE:exif_cancel_btn");
                break;
        }
    }

    /**
     * An empty reason keeps the report popup open and prompts the user. Otherwise objectId and
     * ownerId are sent as they currently stand, together with the chosen reason code.
     */
    @Override
    public void onReasonSelected(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            reportPopup.dismiss();
            // The chosen reason is kept in reportContent and sent with the ids. Success or failure
            // later shows as a toast from CollectHandler.
            reportContent = reason;
            int userId = TokenStore.getInstance().getUserId();
            reportHelper.reportBlog(MyApplication.getRequestQueue(), this.objectId, userId, this.ownerId,
                    this.reportContent);
        } else {
            Toast.makeText(activity, "请选择举报原因", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReportAction(int action) {
        // Action 1 prompts for a reason and action 2 closes the popup. Any other value is ignored.
        switch (action) {
            case 1:
                Toast.makeText(activity, "请选择举报原因", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                reportPopup.dismiss();
                break;
        }
    }

    @Override
    public void onDismiss() {
        PopupDimHelper.restoreBackground(this);
        if (collectPopupHidden) {
            collectPopup.getContentView().setVisibility(View.VISIBLE);
            collectPopupHidden = false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 with RESULT_OK gives a toast. Every other result is passed only to
        // the superclass.
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and sent to onBackAction. That method is empty here, so
        // a subclass must override it for back to do anything.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads ViewPager's private edge effects by reflection so each scroll can remove the
     * overscroll glow. It must be constructed after viewPager is assigned.
     */
    public class EdgeResetPageListener implements ViewPager.OnPageChangeListener {

        private EdgeEffect edgeLeft;
        private EdgeEffect edgeRight;

        public EdgeResetPageListener() {
            bindEdgeEffects();
        }

        /**
         * The edge fields are declared by ViewPager itself. Any lookup or cast failure is caught
         * here and leaves both edges null, and then onPageScrolled does nothing.
         */
        private void bindEdgeEffects() {
            try {
                Field mLeftEdge = ViewPager.class.getDeclaredField(
                        "mLeftEdge");
                Field mRightEdge = ViewPager.class.getDeclaredField(
                        "mRightEdge");
                if (mLeftEdge != null && mRightEdge != null) {
                    mLeftEdge.setAccessible(true);
                    mRightEdge.setAccessible(true);
                    edgeLeft = (EdgeEffect) mLeftEdge.get(viewPager);
                    edgeRight = (EdgeEffect) mRightEdge.get(viewPager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Each scroll callback finishes both glows and shrinks them to zero size, so no glow
            // is drawn even when an edge is pulled.
            if (edgeLeft != null && edgeRight != null) {
                edgeLeft.finish();
                edgeRight.finish();
                edgeLeft.setSize(0, 0);
                edgeRight.setSize(0, 0);
            }
        }

        /**
         * The zoom on every page view the pager holds is reset to 1 before the page info refreshes.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View child = viewPager.getChildAt(i);
                if (child != null) {
                    PhotoDraweeView draweeView = (PhotoDraweeView) child
                            .findViewById(R.id.item_photopager_drawee);
                    if (draweeView != null) {
                        draweeView.setScale(1f);
                    }
                }
            }
            // The new position is clamped before the subclass hooks redraw page info and collect
            // state.
            setCurrentPosition(position);
            refreshPage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * Subclasses override this to leave the screen. Both the back button and the back key call it.
     */
    protected void onBackAction() {

    }

    /**
     * Hides or shows the top and bottom bars together, so they always share one visibility.
     */
    private void setBarsHidden(boolean hidden) {
        if (hidden) {
            topBar.setVisibility(View.GONE);
            bottomWrapView.setVisibility(View.GONE);
        } else {
            EventLogger.logWarning("ViewPagerActivity", "setVisible");
            topBar.setVisibility(View.VISIBLE);
            bottomWrapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAlbumClick(int album) {
        if (collectPopup != null && collectPopup.isShowing()) {
            collectPopup.dismiss();
        }
        if (currentIndex >= 0 && currentIndex < photoUrls.size()) {
            // 更新收录状态
            collectedFlags.set(currentIndex, true);
            collectButton.setSelected(true);
        }
    }

    /**
     * Closes the create popup and restores the chooser, then adds the new album from the message
     * bundle's title and topicId. The cached album list is dropped so it matches.
     */
    private void onCreateAlbumSuccess(Message msg) {
        Toast.makeText(activity, "新建专辑成功", Toast.LENGTH_SHORT).show();
        if (createAlbumPopup != null && createAlbumPopup.isShowing()) {
            createAlbumPopup.dismiss();
        }
        if (collectPopupHidden) {
            collectPopup.getContentView().setVisibility(View.VISIBLE);
            collectPopupHidden = false;
        }
        String title = msg.getData().getString("title");
        int topicId = msg.getData().getInt("topicId");
        if (collectPopup != null) {
            collectPopup.addAlbum(title, topicId, 0);
        }
        // 更新缓存
        updateAlbumCache();
    }

    /**
     * arg1 picks the failure category, and for arg1 2 the value of arg2 refines it. For example,
     * arg1 2 with arg2 -2 reports that the album already exists, while arg2 -3 keeps the generic
     * text. An arg1 outside 1 to 4 also keeps the generic text.
     */
    private void onCreateAlbumError(Message msg) {
        String reason = "创建专辑失败";
        if (msg.arg1 == 2) {
            switch (msg.arg2) {
                case -1:
                    reason = "创建失败，参数错误";
                    break;
                case -2:
                    reason = "创建失败，该专辑已经存在";
                    break;
                case -4:
                    reason = "存在未收录图片的专辑，创建失败";
                    break;
            }
        } else if (msg.arg1 == 1) {
            reason = "服务器操作失败";
        } else if (msg.arg1 == 3) {
            reason = "服务器返回数据异常";
        } else if (msg.arg1 == 4) {
            reason = "网络请求失败";
        }
        Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the cache entry whose key is built from the current user id and the fixed arguments 0
     * and 10 is removed from DataCache.
     */
    private void updateAlbumCache() {
        String cacheKey = AlbumListLoader.buildCacheKey(TokenStore
                .getInstance().getUserId(), 0, 10);
        DataCache.getInstance(activity.getApplicationContext()).remove(cacheKey);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case storagePermissionCode:
                showExifInfo();
                break;
            case savePermissionCode:
                saveImageToAlbum();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case storagePermissionCode:
            case savePermissionCode:
                PermissionUtils.showSettingsDialog(this, getString(R.string.permissions_sd), R.string.setting,
                        R.string.cancel, perms);
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
