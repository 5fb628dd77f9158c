/*
 * Shows a user's profile page: a zooming recycler list of their works, a header with profile info,
 * a toolbar and share popups. onCreate takes the logged-in id from TokenStore when the token is
 * valid and the viewed id from EXTRA_POCO_ID. initViews then gives both ids, the shared Volley
 * RequestQueue and one PersonalCenterHandler to UserWorksPresenter and UserCenterHeader. Results
 * come back through that handler: 18001 carries a UserInfoSet that bindUserInfo spreads to the
 * header, the title and the share data, 601 carries a new relation value, and 602 and 1802 show
 * error toasts. Whether the two ids are equal decides between own-page and other-user controls.
 * Leaving by the return button or the back key sends a local broadcast before finishing.
 */
package cn.garmevio.photo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.data.model.ShareBean;
import cn.garmevio.photo.data.model.center.UserInfoSet;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.discover.fragment.FamouspersonFragment;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.ChatActivity;
import cn.garmevio.photo.ui.more.SettingActivity;
import cn.garmevio.photo.ui.user.center.PersonalCenterTitleBar;
import cn.garmevio.photo.ui.user.center.UserCenterHeader;
import cn.garmevio.photo.ui.user.center.UserWorksPresenter;
import cn.garmevio.photo.ui.user.view.PullToZoomRecyclerViewEx;
import cn.garmevio.photo.view.popup.MyUserPageSharePopup;
import cn.garmevio.photo.view.popup.ShareOnlyPopup;
import cn.garmevio.photo.view.popup.SharePopup;

import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;

/**
 * 个人主页
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * Serves as the intent extra for the viewed user's id and also as an extra in the exit
     * broadcast, as does EXTRA_RELATION.
     */
    public static String EXTRA_POCO_ID = "PersonalCenterActivity_pocoid";
    public static String EXTRA_RELATION = "FINISH_REQUEST_RELATION";

    private PersonalCenterActivity activity;
    private PullToZoomRecyclerViewEx recyclerView;
    private PersonalCenterTitleBar toolbarHelper;
    private UserCenterHeader headerLoader;
    private ImageView loadingView;
    private UserWorksPresenter contentLoader;

    /**
     * Shared by the works presenter and the header loader, so every network result for this page
     * comes back through handleMessage.
     */
    private PersonalCenterHandler handler = new PersonalCenterHandler(this);

    private MyUserPageSharePopup sharePopup;
    private ShareOnlyPopup otherSharePopup;

    private int loginUserId;
    private int userId;
    private String avatarUrl;
    private String shareUrl;
    private String nickname;

    private LocalBroadcastManager localBroadcastManager;

    private RequestQueue requestQueue;
    private UserInfoSet userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter);
        // Without a valid token loginUserId stays 0, which is never equal to a real viewed id, so
        // the other-user controls are used.
        if (TokenStore.getInstance(this).isTokenValid()) {
            loginUserId = TokenStore.getInstance(this).getUserId();
        }
        activity = this;
        readIntentExtras(getIntent());
        initViews();
    }

    @Override
    protected void onResume() {
        setPageName("homepage.activity.MyHomePageActivity");
        super.onResume();
        // Re-read on each resume, so the comparisons in onClick see a login that finished while
        // this page was paused.
        if (TokenStore.getInstance(this).isTokenValid()) {
            loginUserId = TokenStore.getInstance(this).getUserId();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void readIntentExtras(Intent intent) {
        // A missing extra yields 0.
        userId = intent.getIntExtra(EXTRA_POCO_ID, 0);
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    private void initViews() {
        requestQueue = MyApplication.getRequestQueue();
        // An empty UserInfoSet stands in until the first 18001 result replaces it.
        userInfo = new UserInfoSet();
        // 加载组件
        loadingView = (ImageView) findViewById(R.id.personalcenter_iv_loading);
        // 下拉刷新组件
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.activity_personalcenter_mainlayout);
        // The recycler view is found by its tag rather than by an id.
        recyclerView = (PullToZoomRecyclerViewEx) mainLayout.findViewWithTag("activity_personalcenter_recyclerview");
        // 初始化列表
        contentLoader = new UserWorksPresenter(activity, recyclerView, loadingView, handler, requestQueue);
        contentLoader.setUserIds(loginUserId, userId);
        // When the works list asks for a refresh, ContentRefreshListener makes the header reload
        // the user info as well.
        contentLoader.setWorksChangeListener(new ContentRefreshListener());

        // 初始化头部
        View headerView = recyclerView.getHeaderView();
        headerLoader = new UserCenterHeader(activity, headerView, handler, requestQueue);
        headerLoader.setUserIds(loginUserId, userId);

        // 初始化标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.personalcenter_toolbar);
        toolbarHelper = new PersonalCenterTitleBar(activity, toolbar, this, "");
        // The own page passes false to setFocusOnMode and shows both toolbar buttons. Another
        // user's page passes true and hides the first button.
        if (loginUserId == userId) {
            headerLoader.setFocusOnMode(false);
            toolbarHelper.setButtonsVisible(true, true);
        } else {
            headerLoader.setFocusOnMode(true);
            toolbarHelper.setButtonsVisible(false, true);
        }
        recyclerView.setTitleBar(toolbarHelper);

        // 初始化分享弹出框组件
        initSharePopups();
    }

    private void handleUserInfoResult(Message msg) {
        // A message without a payload is ignored, so the last bound userInfo stays on screen.
        if (msg != null && msg.obj != null) {
            userInfo = (UserInfoSet) msg.obj;
            bindUserInfo();
        }
    }

    private void bindUserInfo() {
        headerLoader.showUserInfo(userInfo);
        // 设置标题
        toolbarHelper.setTitle(userInfo.getUser().getNickname());
        // 准备分享数据
        prepareShareData();
    }

    private void handleRelationResult(Message msg) {
        // The relation arrives as an Integer. Values 1 and 2 give the followed toast, and any
        // other value, for example 0, gives the unfollowed toast. Then the page rebinds so the
        // header reflects the change.
        userInfo.getUser().setRelation((Integer) msg.obj);
        if (1 == userInfo.getUser().getRelation() || 2 == userInfo.getUser().getRelation()) {
            ToastUtil.getInstance().show("关注成功");
        } else {
            ToastUtil.getInstance().show("取消关注成功");
        }
        bindUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personalcenter_iv_return:
                this.exitWithResult();
                break;
            case R.id.personalcenter_iv_more:
                // The own page gets the popup with edit and settings options, wired to
                // ShareMenuListener. Other users get the share-only popup. Both register this
                // activity as dismiss listener, so the dim applied next is undone in onDismiss.
                if (loginUserId == userId) {
                    sharePopup.showAtBottom(v);
                } else {
                    otherSharePopup.showAtBottom(v);
                }
                PopupDimHelper.dimBackground(this);
                break;
            case R.id.personalcenter_iv_letter:
                // Without a valid token the visitor login flow starts instead of the chat.
                if (!TokenStore.getInstance(this).isTokenValid()) {
                    TokenStore.startVisitorLogin(activity);
                } else {
                    String nickname = "";
                    if (userInfo != null) {
                        nickname = userInfo.getUser().getNickname();
                    }
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("member_id", userId);
                    intent.putExtra("user_id", loginUserId);
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("has_new_letter", false);
                    // Uses request code 0, which onActivityResult does not handle, so the chat's
                    // result is ignored.
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitWithResult();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Broadcasts the last known relation and the user id so listeners of ACTION_TO_PERSONAL can update
     * their state before this page closes.
     */
    private void exitWithResult() {
        // localBroadcastManager is set in readIntentExtras during onCreate, so it is non-null by
        // the time this page can be closed.
        if (localBroadcastManager != null) {
            Intent intent = new Intent(FamouspersonFragment.ACTION_TO_PERSONAL);
            intent.putExtra(PersonalCenterActivity.EXTRA_RELATION, userInfo.getUser().getRelation());
            intent.putExtra(PersonalCenterActivity.EXTRA_POCO_ID, userId);
            localBroadcastManager.sendBroadcast(intent);
        }
        this.finish();
        this.overridePendingTransition(0, R.anim.pop_right_out);
    }

    private void initSharePopups() {
        // Both popups span the full width and size their height to their content.
        final int SHARE_POPUP_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
        sharePopup = new MyUserPageSharePopup(this, ViewGroup.LayoutParams.MATCH_PARENT, SHARE_POPUP_HEIGHT);
        sharePopup.setTitleText("分享个人主页");
        sharePopup.setShareMode(2);
        sharePopup.setListener(new ShareMenuListener());
        sharePopup.setOnDismissListener(this);
        otherSharePopup = new ShareOnlyPopup(this, ViewGroup.LayoutParams.MATCH_PARENT, SHARE_POPUP_HEIGHT);
        otherSharePopup.setTitleText("分享个人主页");
        otherSharePopup.setShareMode(2);
        otherSharePopup.setOnDismissListener(this);
    }

    private void prepareShareData() {
        avatarUrl = userInfo.getUser().getAvatars().getSize64();
        // The "xxxx" placeholder is replaced by the viewed user's id. For example, id 123 yields
        // user_id=123.
        shareUrl = "http://m.photo-app.example/vision/photospace.php?user_id=xxxx&from=sample_photo_app_android".replace("xxxx", "" + userId);
        nickname = userInfo.getUser().getNickname();
        bindShareBean();
    }

    private void bindShareBean() {
        ShareBean shareBean = new ShareBean();
        shareBean.setShardUrl(shareUrl);
        shareBean.setShareTitle(nickname + "的SnapNest摄影个人空间");
        shareBean.setShareImage(avatarUrl);
        shareBean.setShareNickName(nickname);

        // One ShareBean instance is given to both popups, so both share the same title, image and
        // link.
        otherSharePopup.setShareBean(shareBean);
        sharePopup.setShareBean(shareBean);
    }

    @Override
    public void onDismiss() {
        PopupDimHelper.restoreBackground(this);
    }

    private class ShareMenuListener implements SharePopup.OnShareSelectedListener {

        @Override
        public void onShareSelected(int id) {
            // Only two menu ids open another screen, but every selection dismisses whichever popup
            // is showing.
            if (id == R.id.share_more_btn) {
                Intent intent = new Intent(PersonalCenterActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (id == R.id.share_editinfo_btn) {
                Intent intent = new Intent(PersonalCenterActivity.this, EditProfileActivity.class);
                if (userInfo != null) {
                    intent.putExtra("main_base_info", userInfo);
                }
                // Request code 4163 is matched in onActivityResult, which picks up the edited
                // profile.
                startActivityForResult(intent, 4163);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            if (otherSharePopup.isShowing()) {
                otherSharePopup.dismiss();
            }
        }
    }

    private class ContentRefreshListener implements UserWorksPresenter.WorksChangeListener {
        @Override
        public void onRefreshRequested() {
            if (headerLoader != null) {
                headerLoader.requestUserInfo(requestQueue, loginUserId, userId);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The edited UserInfoSet comes back under the same "main_base_info" key it was sent
            // with. It replaces the current one and is rebound to the header, title and share
            // data.
            case 4163:
                if (resultCode == RESULT_OK && data != null) {
                    UserInfoSet resultUserInfo = (UserInfoSet) data.getSerializableExtra("main_base_info");
                    if (resultUserInfo != null) {
                        userInfo = resultUserInfo;
                        bindUserInfo();
                    }
                }
                break;
        }
    }

    /**
     * Holds the activity weakly and drops results once it is gone. onDestroy also clears its
     * queue, so no late message touches closed views.
     */
    private static class PersonalCenterHandler extends Handler {
        private WeakReference<PersonalCenterActivity> activityRef;

        private PersonalCenterHandler(PersonalCenterActivity activity) {
            activityRef = new WeakReference<PersonalCenterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PersonalCenterActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 18001:
                        activity.handleUserInfoResult(msg);
                        break;
                    case 601:
                        activity.handleRelationResult(msg);
                        break;
                    case 602:
                        ToastUtil.getInstance().show("请求失败，请稍后再试");
                        break;
                    case 1802:
                        ToastUtil.getInstance().show("加载失败");
                        break;
                }
            }
        }
    }

}
