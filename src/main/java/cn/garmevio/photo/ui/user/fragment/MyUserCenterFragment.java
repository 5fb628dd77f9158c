/*
 * Fragment for the logged-in user's own profile: a pull-to-zoom list of their works with a profile
 * header, a scroll-driven title bar, and a share popup that also opens settings and profile
 * editing. initViews creates the works presenter, header controller and title bar, and hands the
 * presenter and header one MessageHandler that routes message codes back to the fragment. Login
 * state decides whether the not-logged-in overlay shows and which user id the controllers use.
 * Profile data arriving from a header load, a relation change or the edit-profile result replaces
 * userInfo, and refreshUserViews then updates the header, title and share data.
 */
package cn.garmevio.photo.ui.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.core.storage.prefs.FirstBlogPrefs;
import cn.garmevio.photo.data.event.SendFirstBlogEvent;
import cn.garmevio.photo.data.model.ShareBean;
import cn.garmevio.photo.data.model.center.UserInfoSet;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.more.SettingActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.user.EditProfileActivity;
import cn.garmevio.photo.ui.user.center.PersonalCenterTitleBar;
import cn.garmevio.photo.ui.user.center.UserCenterHeader;
import cn.garmevio.photo.ui.user.center.UserWorksPresenter;
import cn.garmevio.photo.ui.user.view.PullToZoomRecyclerViewEx;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.popup.MyUserPageSharePopup;
import cn.garmevio.photo.view.popup.SharePopup;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class MyUserCenterFragment extends BaseFragment implements View.OnClickListener, PopupWindow.OnDismissListener,
        SharePopup.OnShareSelectedListener {
    private View rootView;
    private ImageView loadingView;
    private PullToZoomRecyclerViewEx recyclerView;
    private PersonalCenterTitleBar titleBar;
    private UserWorksPresenter blogListController;
    private UserCenterHeader headerController;
    private int userId;
    /**
     * Created at field initialisation so it already exists when initViews passes it to the
     * controllers.
     */
    private MessageHandler uiHandler = new MessageHandler(this);
    private Activity activity;
    private String nickname;
    private String profileUrl;
    private String avatarUrl;
    private MyUserPageSharePopup sharePopup;
    private LinearLayout notLoginLayout;
    private TextView loginButton;
    private TextView titleView;
    private UserInfoSet userInfo;

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive; messages
     * that arrive after it is collected are dropped, and unknown codes are ignored.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<MyUserCenterFragment> fragmentRef;

        public MessageHandler(MyUserCenterFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyUserCenterFragment fragment = fragmentRef.get();
            if (null != fragment) {
                switch (msg.what) {
                    case 10002:
                        ToastUtil.getInstance().show("网络连接失败");
                        break;
                    case 10001:
                        fragment.showFirstBlogHint();
                        break;
                    case 18001:
                        fragment.onUserInfoLoaded(msg);
                        break;
                    case 601:
                        fragment.onRelationChanged(msg);
                        break;
                    case 602:
                        ToastUtil.getInstance().show("请求失败，请稍后再试");
                        break;
                }
            }
        }
    }

    /**
     * The hint is posted only when the works list exists, is empty and has not been shown before.
     * The flag is set whenever the list exists, so a user who already has works never sees it
     * later.
     */
    private void showFirstBlogHint() {
        if (null != blogListController && null != blogListController.getItems()) {
            //如果作品为空，就显示发布第一篇活动指引，只显示一次
            FirstBlogPrefs prefs = new FirstBlogPrefs(getActivity());
            if (blogListController.getItems().size() < 1 && !prefs.hasShown()) {
                EventBus.getDefault().post(new SendFirstBlogEvent(true));
            }
            prefs.setShown(true);
        }
    }

    private void onUserInfoLoaded(Message msg) {
        // msg.obj must be a UserInfoSet, or the cast throws.
        userInfo = (UserInfoSet) msg.obj;
        refreshUserViews();
    }

    private void onRelationChanged(Message msg) {
        // msg.obj carries the new relation as an Integer; 1 or 2 gives the follow toast, and any
        // other value gives the unfollow toast.
        userInfo.getUser().setRelation((Integer) msg.obj);
        if (1 == userInfo.getUser().getRelation() || 2 == userInfo.getUser().getRelation()) {
            ToastUtil.getInstance().show("关注成功");
        } else {
            ToastUtil.getInstance().show("取消关注成功");
        }
        refreshUserViews();
    }

    private class HeaderRefreshListener implements UserWorksPresenter.WorksChangeListener {
        @Override
        public void onRefreshRequested() {
            if (null != headerController) {
                // The same id is passed twice because, on one's own profile, the viewer and the
                // owner are the same user.
                headerController.requestUserInfo(MyApplication.getRequestQueue(), userId, userId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_usercenter, container, false);
        initViews(rootView);
        return rootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity. If the token is invalid, userId keeps its previous
        // value, which is 0 on a first attach.
        activity = (Activity) context;
        if (TokenStore.getInstance(getActivity()).isTokenValid()) {
            userId = TokenStore.getInstance(getActivity()).getUserId();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setPageName("UserPersonPageFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued messages so none reach the fragment after destruction.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void initViews(View view) {
        // userInfo starts as an empty set rather than null until a load replaces it.
        userInfo = new UserInfoSet();
        loadingView = (ImageView) view.findViewById(R.id.myusercenter_iv_loading);
        recyclerView = (PullToZoomRecyclerViewEx) view.findViewWithTag("fragment_myusercenter_recyclerview");
        blogListController = new UserWorksPresenter(activity, recyclerView,
                loadingView, uiHandler, MyApplication.getRequestQueue());
        blogListController.setWorksChangeListener(new HeaderRefreshListener());
        // The header controller is built on the recycler's header view, so the recycler must be
        // looked up first.
        View headerView = recyclerView.getHeaderView();
        headerController = new UserCenterHeader(activity, headerView, uiHandler, MyApplication.getRequestQueue());
        headerController.setFocusOnMode(false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.personalcenter_toolbar);
        titleBar = new PersonalCenterTitleBar(activity, toolbar, this, "");
        // On one's own profile without a deep link, the message and back buttons are hidden.
        titleBar.setButtonsVisible(true, false);
        recyclerView.addOnScrollListener(titleBar);
        initTitle();
        initSharePopup();
        // Runs last because it needs notLoginLayout from initTitle and both controllers.
        refreshLoginState();
    }

    private void initTitle() {
        titleView = (TextView) rootView.findViewById(R.id.title_tv);
        titleView.setText(R.string.usercenter_title_normal);
        notLoginLayout = (LinearLayout) rootView.findViewById(R.id.message_not_login_layout);
        loginButton = (TextView) notLoginLayout.findViewById(R.id.poco_scanner_state_login);
        loginButton.setOnClickListener(this);
    }

    /**
     * Does nothing before onCreateView has set rootView; the works reload only when logged in.
     */
    public void refresh() {
        if (rootView != null) {
            boolean isLogin = refreshLoginState();
            if (null != blogListController && isLogin) {
                blogListController.refresh();
            }
        }
    }

    /**
     * With a valid token it points both controllers at the logged-in user and returns true;
     * otherwise it only shows the overlay and leaves earlier ids in place.
     */
    private boolean refreshLoginState() {
        boolean isLogin = false;
        if (TokenStore.getInstance(activity).isTokenValid()) {
            notLoginLayout.setVisibility(View.GONE);
            userId = TokenStore.getInstance(getActivity()).getUserId();
            blogListController.setUserIds(userId, userId);
            headerController.setUserIds(userId, userId);
            isLogin = true;
        } else {
            notLoginLayout.setVisibility(View.VISIBLE);
        }
        return isLogin;
    }

    private void refreshUserViews() {
        if (null != userInfo) {
            headerController.showUserInfo(userInfo);
            titleBar.setTitle(userInfo.getUser().getNickname());
            updateShareInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != activity) {
            switch (requestCode) {
                // On a deletion result the item is removed by id (0 when the extra is missing),
                // and the header info is reloaded.
                case 4105:
                    if (Activity.RESULT_OK == resultCode && null != data
                            && data.getBooleanExtra("work_delected", false)
                            && null != blogListController) {
                        int actId = data.getIntExtra("deleted_act_id", 0);
                        blogListController.removeItem(actId);
                        headerController.requestUserInfo(MyApplication.getRequestQueue(), userId, userId);
                    }
                    break;
                // Matches the request code used when opening EditProfileActivity in
                // onShareSelected; the returned set replaces userInfo.
                case 4163:
                    if (Activity.RESULT_OK == resultCode && null != data) {
                        UserInfoSet infoSet = (UserInfoSet) data.getSerializableExtra("main_base_info");
                        if (null != infoSet) {
                            userInfo = infoSet;
                            refreshUserViews();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.poco_scanner_state_login:
                TokenStore.startVisitorLogin(activity);
                break;
            case R.id.personalcenter_iv_more:
                // Dims the screen behind the popup; onDismiss removes the dimming.
                sharePopup.showAtBottom(rootView);
                PopupDimHelper.show(activity);
                break;
            default:
        }
    }

    private void initSharePopup() {
        sharePopup = new MyUserPageSharePopup(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setTitleText("分享个人主页");
        sharePopup.setShareMode(2);
        sharePopup.setListener(this);
        sharePopup.setOnDismissListener(this);
    }

    private void updateShareInfo() {
        // Share data is rebuilt from userInfo on every refresh: the 64-size avatar, a profile link
        // made by putting the user id into the template, and the nickname.
        avatarUrl = userInfo.getUser().getAvatars().getSize64();
        String targetUrl = "http://m.photoapp.example/vision/photospace.php?user_id=xxxx&from=photoapp_android";
        profileUrl = targetUrl.replace("xxxx", "" + userInfo.getUser().getUserId());
        nickname = userInfo.getUser().getNickname();
        bindShareBean();
    }

    /**
     * A new ShareBean is handed to the popup each time, so the popup reflects the latest profile.
     */
    private void bindShareBean() {
        ShareBean shareBean = new ShareBean();
        shareBean.setShardUrl(profileUrl);
        shareBean.setShareTitle(nickname + "的PhotoApp摄影个人空间");
        shareBean.setShareImage(avatarUrl);
        shareBean.setShareNickName(nickname);
        sharePopup.setShareBean(shareBean);
    }

    @Override
    public void onShareSelected(int id) {
        switch (id) {
            case R.id.share_more_btn:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.share_editinfo_btn:
                intent = new Intent(getActivity(), EditProfileActivity.class);
                if (null != userInfo) {
                    intent.putExtra("main_base_info", userInfo);
                }
                getActivity().startActivityForResult(intent, 4163);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
        }
        // The popup closes after any selection, including unknown ids.
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        PopupDimHelper.dismiss(activity);
    }
}
