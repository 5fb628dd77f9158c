/*
 * Loads and toggles the user's push switches for comments, follows, friend feeds, private messages
 * and system notices. A pull-to-refresh, also started automatically 100 ms after setup, disables
 * all five buttons and asks PushSettingsRequest for the settings. PushHandler then receives 404
 * with a PushSet or 403 without one; both re-enable the buttons and end the refresh. Each button
 * sends the opposite of its stored value through its own SaveSettingsRequest. The handler's odd
 * codes 1 to 9 call the matching apply method with true, which flips the stored value, while even
 * codes 2 to 10 keep it, and the item is redrawn from pushSet either way.
 */
package cn.garmevio.photo.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.center.push.PushSet;
import cn.garmevio.photo.data.model.center.push.Settings;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.more.support.PushSettingsRequest;
import cn.garmevio.photo.ui.more.support.SaveSettingsRequest;
import cn.garmevio.photo.ui.more.view.NotifiItemView;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.PtrEFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.ref.WeakReference;

/**

 推送通知设置
 */
public class PushNotificationActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private NotifiItemView commentItem;
    private NotifiItemView followItem;
    private NotifiItemView feedItem;
    private NotifiItemView chatItem;
    private NotifiItemView systemItem;
    private PtrEFrameLayout refreshLayout;
    /**
     * Holds the values the switches display. A successful fetch replaces it whole; otherwise only
     * an applyXSwitch(true) call changes it. Until the first fetch it is a fresh PushSet.
     */
    private PushSet pushSet;

    // 接口
    private PushSettingsRequest settingsRequest;
    /**
     * There is one request object per switch, and all of them report to the same handler, so each
     * reply is identified by its message code.
     */
    private SaveSettingsRequest commentRequest;
    private SaveSettingsRequest feedRequest;
    private SaveSettingsRequest followRequest;
    private SaveSettingsRequest chatRequest;
    private SaveSettingsRequest systemRequest;

    /**
     * The handler is a static class holding only a weak reference, so queued replies do not keep a
     * finished activity in memory.
     */
    private PushHandler handler = new PushHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification);
        context = this;
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("推送通知");
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);

        refreshLayout = (PtrEFrameLayout) findViewById(R.id.push_notification_refreshlayout);

        commentItem = (NotifiItemView) findViewById(R.id.push_notification_comment);
        feedItem = (NotifiItemView) findViewById(R.id.push_notification_feed);
        followItem = (NotifiItemView) findViewById(R.id.push_notification_follow);
        chatItem = (NotifiItemView) findViewById(R.id.push_notification_chat);
        systemItem = (NotifiItemView) findViewById(R.id.push_notification_system);
        initItemListeners();

        pushSet = new PushSet();

        // 接口请求
        settingsRequest = new PushSettingsRequest(handler);
        commentRequest = new SaveSettingsRequest(handler);
        feedRequest = new SaveSettingsRequest(handler);
        followRequest = new SaveSettingsRequest(handler);
        chatRequest = new SaveSettingsRequest(handler);
        systemRequest = new SaveSettingsRequest(handler);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                // The buttons stay disabled until handleSettingsLoaded or showRequestError enables
                // them again, so no toggle is sent while pushSet is being replaced.
                setItemsEnabled(false);
                int userId = TokenStore.getInstance(context).getUserId();
                settingsRequest.fetchSettings(userId);
            }
        });

        // Starts the first load through the same onRefreshBegin path as a user pull, so the first
        // fetch also disables the buttons and ends through the same handler codes.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    private void initItemListeners() {
        // Each setTitle call returns the item, so the button listener can be chained onto it; each
        // button calls exactly one send method.
        commentItem.setTitle("评论").setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCommentSetting();
            }
        });

        chatItem.setTitle("私信").setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendChatSetting();
            }
        });

        followItem.setTitle("关注").setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendFollowSetting();
            }
        });

        feedItem.setTitle("好友动态").setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendFeedSetting();
            }
        });

        systemItem.setTitle("系统通知").setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSystemSetting();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(0, R.anim.pop_right_out);
                break;
        }
    }

    private void setItemsEnabled(boolean enabled) {
        commentItem.setButtonEnabled(enabled);
        followItem.setButtonEnabled(enabled);
        chatItem.setButtonEnabled(enabled);
        feedItem.setButtonEnabled(enabled);
        systemItem.setButtonEnabled(enabled);
    }

    /**
     * Shows the item's progress and sends the toggled current value; for example, a stored 1 is
     * sent as 0. pushSet is left unchanged until the handler reports back. The follow, chat, feed
     * and system methods below work the same way with their own field and request.
     */
    private void sendCommentSetting() {
        int userId = TokenStore.getInstance(context).getUserId();
        String accessToken = TokenStore.getInstance(this).toTokenBean().getAccess_token();
        Settings settings = pushSet.getSettings();
        commentItem.showProgress();
        commentRequest.savePushComment(userId, accessToken, toggleValue(settings.getPushComment()));
    }

    private void sendFollowSetting() {
        int userId = TokenStore.getInstance(context).getUserId();
        String accessToken = TokenStore.getInstance(this).toTokenBean().getAccess_token();
        Settings settings = pushSet.getSettings();
        followItem.showProgress();
        followRequest.savePushFollow(userId, accessToken, toggleValue(settings.getPushFollow()));
    }

    private void sendChatSetting() {
        int userId = TokenStore.getInstance(context).getUserId();
        String accessToken = TokenStore.getInstance(this).toTokenBean().getAccess_token();
        Settings settings = pushSet.getSettings();
        chatItem.showProgress();
        chatRequest.savePushMessage(userId, accessToken, toggleValue(settings.getPushMessage()));
    }

    private void sendFeedSetting() {
        int userId = TokenStore.getInstance(context).getUserId();
        String accessToken = TokenStore.getInstance(this).toTokenBean().getAccess_token();
        Settings settings = pushSet.getSettings();
        feedItem.showProgress();
        feedRequest.savePushFeeds(userId, accessToken, toggleValue(settings.getPushFeeds()));
    }


    private void sendSystemSetting() {
        int userId = TokenStore.getInstance(context).getUserId();
        String access_token = TokenStore.getInstance(this).toTokenBean().getAccess_token();
        Settings settings = pushSet.getSettings();
        systemItem.showProgress();
        systemRequest.savePushSystem(userId, access_token, toggleValue(settings.getPushSystem()));
    }

    /**
     * Passes false to every switch, so each one only redraws the newly loaded value instead of
     * toggling it.
     */
    private void applyAllSwitches() {
        applyCommentSwitch(false);
        applyFeedSwitch(false);
        applyFollowSwitch(false);
        applyChatSwitch(false);
        applySystemSwitch(false);
    }

    /**
     * On success, the stored value is flipped the same way the request flipped it, so it now
     * matches what was sent. On failure, the old value is kept and the item is redrawn from it.
     * Example: with 1 stored, success stores 0 and unchecks the item, while failure keeps 1 and
     * checks it. Any value other than 1 is shown unchecked. The feed, follow, comment and system
     * methods below work the same way.
     */
    private void applyChatSwitch(boolean isSuccess) {
        int pushMessageState;
        chatItem.hideProgress();
        if (isSuccess) {
            pushMessageState = toggleValue(pushSet.getSettings().getPushMessage());
        } else {
            pushMessageState = pushSet.getSettings().getPushMessage();
        }
        pushSet.getSettings().setPushMessage(pushMessageState);
        if (1 == pushMessageState) {
            chatItem.check();
        } else {
            chatItem.uncheck();
        }
    }

    private void applyFeedSwitch(boolean isSuccess) {
        int pushFeedsState;
        feedItem.hideProgress();
        if (isSuccess) {
            pushFeedsState = toggleValue(pushSet.getSettings().getPushFeeds());
        } else {
            pushFeedsState = pushSet.getSettings().getPushFeeds();
        }
        pushSet.getSettings().setPushFeeds(pushFeedsState);
        if (1 == pushFeedsState) {
            feedItem.check();
        } else {
            feedItem.uncheck();
        }
    }

    private void applyFollowSwitch(boolean isSuccess) {
        int pushFollowState;
        followItem.hideProgress();
        if (isSuccess) {
            pushFollowState = toggleValue(pushSet.getSettings().getPushFollow());
        } else {
            pushFollowState = pushSet.getSettings().getPushFollow();
        }
        pushSet.getSettings().setPushFollow(pushFollowState);
        if (1 == pushFollowState) {
            followItem.check();
        } else {
            followItem.uncheck();
        }
    }

    private void applyCommentSwitch(boolean isSuccess) {
        int pushCommentState;
        commentItem.hideProgress();
        if (isSuccess) {
            pushCommentState = toggleValue(pushSet.getSettings().getPushComment());
        } else {
            pushCommentState = pushSet.getSettings().getPushComment();
        }
        pushSet.getSettings().setPushComment(pushCommentState);
        if (1 == pushCommentState) {
            commentItem.check();
        } else {
            commentItem.uncheck();
        }
    }

    private void applySystemSwitch(boolean isSuccess) {
        int pushSystemState;
        systemItem.hideProgress();
        if (isSuccess) {
            pushSystemState = toggleValue(pushSet.getSettings().getPushSystem());
        } else {
            pushSystemState = pushSet.getSettings().getPushSystem();
        }

        pushSet.getSettings().setPushSystem(pushSystemState);
        if (1 == pushSystemState) {
            systemItem.check();
        } else {
            systemItem.uncheck();
        }
    }

    /**
     * Maps 1 to 0 and every other value, such as 0 or 2, to 1.
     */
    private int toggleValue(int value) {
        return (1 == value) ? 0 : 1;
    }

    /**
     * Replaces pushSet with the PushSet carried in msg.obj before redrawing, so applyAllSwitches
     * reads the new values.
     */
    private void handleSettingsLoaded(Message msg) {
        setItemsEnabled(true);
        refreshLayout.refreshComplete();
        pushSet = (PushSet) msg.obj;
        applyAllSwitches();
    }

    /**
     * Ends the refresh and enables the buttons but keeps the previous pushSet, so the switches go
     * on showing their last known state.
     */
    private void showRequestError() {
        setItemsEnabled(true);
        refreshLayout.refreshComplete();
        ToastUtil.getInstance().show("请求失败，请稍后再试");
    }

    private static class PushHandler extends Handler {

        private WeakReference<PushNotificationActivity> activityRef;

        public PushHandler(PushNotificationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The reference is null once the activity has been garbage collected, and the message
            // is then dropped.
            PushNotificationActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Codes come in pairs for each switch, the first calling the apply method with
                    // true and the second with false: 1-2 chat, 3-4 comment, 5-6 follow, 7-8 feed,
                    // 9-10 system.
                    case 1:
                        activity.applyChatSwitch(true);
                        break;
                    case 2:
                        activity.applyChatSwitch(false);
                        break;
                    case 3:
                        activity.applyCommentSwitch(true);
                        break;
                    case 4:
                        activity.applyCommentSwitch(false);
                        break;
                    case 5:
                        activity.applyFollowSwitch(true);
                        break;
                    case 6:
                        activity.applyFollowSwitch(false);
                        break;
                    case 7:
                        activity.applyFeedSwitch(true);
                        break;
                    case 8:
                        activity.applyFeedSwitch(false);
                        break;
                    case 9:
                        activity.applySystemSwitch(true);
                        break;
                    case 10:
                        activity.applySystemSwitch(false);
                        break;
                    // 403 ends a fetch without data, and 404 delivers the loaded PushSet in
                    // msg.obj. Any other code is ignored.
                    case 403:
                        activity.showRequestError();
                        break;
                    case 404:
                        activity.handleSettingsLoaded(msg);
                        break;
                }
            }
        }
    }

}
