package cn.garmevio.photo.ui.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.photo.AppUpdater;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.SendFirstBlogEvent;
import cn.garmevio.photo.data.model.center.push.PushSet;
import cn.garmevio.photo.push.PushService;
import cn.garmevio.photo.ui.ViewClickUtil;
import cn.garmevio.photo.ui.feed.FeedListFragment;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.fragment.MessageFragment;
import cn.garmevio.photo.ui.more.support.PushSettingsRequest;
import cn.garmevio.photo.ui.more.view.PushNotifyGuide;
import cn.garmevio.photo.ui.photo.pick.PickFolderActivity;
import cn.garmevio.photo.ui.send.SendBlogActivity;
import cn.garmevio.photo.ui.send.history.UploadDao;
import cn.garmevio.photo.ui.template.ContainerFragment;
import cn.garmevio.photo.ui.user.fragment.MyUserCenterFragment;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.PermissionUtils;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.bubblelayout.BubbleTipPopup;

import com.cocosw.lifecycle.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentMainActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PermissionUtils.PermissionCallback
{

    private RadioButton focusRadioButton;
    private RadioButton discoverRadioButton;
    private RadioButton messageRadioButton;
    private RadioButton personRadioButton;

    private ImageButton sendBlogButton;

    private FragmentManager fragmentManager;

    private Fragment currentFragment;

    private FeedListFragment feedFragment;
    private ContainerFragment containerFragment;

    private MessageFragment messageFragment;
    private MyUserCenterFragment userCenterFragment;

    private String model;

    private String fragmentExtra;

    private int currentTab;

    /**
     * These are used as case labels, so they must stay compile-time constants. Their values 0 to 3
     * are also what currentTab holds.
     */
    private final int focusTab = 0;
    private final int discoverTab = 1;
    private final int messageTab = 2;
    private final int mineTab = 3;

    //信鸽推送红点
    private TextView focusBadge;

    private TextView messageBadge;

    private WeakHandler handler = new WeakHandler(this);

    private Intent launchIntent;

    private NewMsgReceiver newMsgReceiver;

    private int feedCount;

    private int noticeCount;

    private int messageCount;

    /**
     * 可刷新标识
     */
    private boolean canRefresh;

    private Dialog uploadDialog;//上传dialog

    private VisitorLoginReceiver visitorLoginReceiver;//游客登录接收器

    private ArrayList<TouchInterceptor> touchInterceptors = new ArrayList<>(8);

    private PushSettingsRequest badgeLoader;

    private PushNotifyGuide pushTipView;

    //app更新检查
    private AppUpdater updateChecker;

    private com.lurencun.android.system.c_2 doubleBackExiter = new com.lurencun.android.system.c_2
            (this);

    private BroadcastReceiver finishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast without the extra counts as finishAll. With it set to false, this
            // activity finishes only when activityName is exactly "FragmentMainActivity".
            if (intent.getBooleanExtra("finishAll", true))
            {
                finish();
            }
            else
            {
                //退出指定activity
                String oldClassName = intent.getStringExtra("activityName");
                if (oldClassName.equals("FragmentMainActivity"))
                {
                    finish();
                }
            }
        }
    };

    @SuppressWarnings("unused")
    public void selectTabFromIntent(Intent intent)
    {
        if (intent != null)
        {
            launchIntent = intent;
            // A send-blog intent switches tabs itself, so currentTab is left as it is. In onCreate
            // that is still 0, the focus tab.
            if (!handleSendBlogAction(intent))
            {
                // A logged-out user always starts on the discover tab, whatever the intent asks
                // for.
                if (!TokenStore.getInstance(this).isTokenValid())
                {//未登录
                    currentTab = discoverTab;
                }
                else
                {
                    model = launchIntent.getStringExtra("model");
                    if (model != null)
                    {
                        // Only the suffix of model is compared. A value matching none of the four
                        // suffixes leaves currentTab unchanged: the focus tab on first launch, or
                        // the tab in use when the intent arrives later.
                        if (model.endsWith("attention"))
                        {
                            currentTab = focusTab;
                        }
                        else if (model.endsWith("discover"))
                        {
                            currentTab = discoverTab;
                        }
                        else if (model.endsWith("message"))
                        {
                            currentTab = messageTab;
                            fragmentExtra = launchIntent.getStringExtra("frag");
                        }
                        else if (model.endsWith("mine"))
                        {
                            currentTab = mineTab;
                        }
                    }
                    else
                    {
                        currentTab = discoverTab;
                    }
                }
            }
        }
    }

    private void startUpdateCheck()
    {
        updateChecker = new AppUpdater(this, false);
        updateChecker.checkUpdate();
    }

    @SuppressWarnings("unused")
    private void startPushService()
    {
        Intent intent = new Intent("action_start_mqtt");
        intent.putExtra("intent_pocoid", TokenStore.getInstance().getUserId());
        intent.setClass(this, PushService.class);
        startService(intent);
    }

    private void checkUploadBeforeExit()
    {
        if (TokenStore.getInstance(this).isTokenValid())
        {
            // If the user has a blog recorded by UploadDao, the exit is confirmed through
            // uploadDialog first. Otherwise the app exits straight away.
            boolean hasFailedBlog = UploadDao.hasSubmittedBlog(this, TokenStore.getInstance(this)
                    .getUserId());
            if (hasFailedBlog)
            {
                uploadDialog.show();
            }
            else
            {
                exitApp();
            }
        }
        else
        {
            exitApp();
        }
    }

    private void exitApp()
    {
        // The 200 ms delay comes before finishing and killing the process. onDestroy removes all
        // callbacks from this handler, but it only runs after this runnable has already started.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 200);
    }

    @SuppressWarnings("unused")
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        selectTabFromIntent(intent);
        switchTab(currentTab);
    }

    /**
     * 判断显示主页发布作品的View
     *
     * @param event 是否是第一次进入界面
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void showFirstSendBlogPopup(SendFirstBlogEvent event)
    {
        if (event.isShow())
        {
            BubbleTipPopup bubbleTipPopup = new BubbleTipPopup(this);
            bubbleTipPopup.showAt(sendBlogButton);
        }
    }

    private boolean handleSendBlogAction(Intent intent)
    {
        boolean retValue = false;
        // Only the exact action "active_send_blog" counts. Any other action, or none, returns
        // false.
        if (!TextUtils.isEmpty(intent.getAction()) && "active_send_blog".equals
                (intent.getAction()))
        {
            switchTab(focusTab);
            if (feedFragment != null)
            {
                feedFragment.sendBlog();
            }
            // The feed is switched to and told to send before all existing fragments refresh.
            refreshAllFragments();
            retValue = true;
        }
        return retValue;
    }

    @SuppressWarnings("unused")
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registration is what delivers SendFirstBlogEvent to showFirstSendBlogPopup.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_fragment_main);

        initViews();

        doubleBackExiter.a(new com.lurencun.android.system.c_2.a_2()
        {
            @Override
            public void a(boolean showToast)
            {
                if (showToast)
                {
                    checkUploadBeforeExit();
                }
            }
        });

        // The fragment manager must be set before selectTabFromIntent, because a send-blog intent
        // switches tabs from inside that call. initViews must also run first, since switchTab uses
        // the buttons and badges.
        fragmentManager = getSupportFragmentManager();
        selectTabFromIntent(getIntent());

        switchTab(currentTab);
        newMsgReceiver = new NewMsgReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("android.intent.action.NEW_MSG_RECEIVER");
        registerReceiver(newMsgReceiver, filter);

        visitorLoginReceiver = new VisitorLoginReceiver();
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("android.intent.action.VisitorLogin");
        registerReceiver(visitorLoginReceiver, loginFilter);

        IntentFilter finishFilter = new IntentFilter("android.intent.action.FinishActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, finishFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, finishFilter);
        }
        startPushService();
        startUpdateCheck();

        // Both objects must exist before loadBadgeCount, because the reply reaches
        // handlePushSettings, which uses pushTipView.
        badgeLoader = new PushSettingsRequest(handler);
        pushTipView = new PushNotifyGuide(this);
        loadBadgeCount();
    }

    @Override
    protected void onDestroy()
    {
        // Each receiver registered in onCreate is unregistered here, and the EventBus registration
        // is removed. This keeps the pairing with onCreate's registration intact.
        super.onDestroy();
        unregisterReceiver(newMsgReceiver);
        unregisterReceiver(visitorLoginReceiver);
        unregisterReceiver(finishReceiver);
        // This clears the pending refresh-window runnable and any queued messages, so none reach
        // the activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void initViews()
    {
        focusRadioButton = (RadioButton) this.findViewById(R.id.focus_radio_btn);
        discoverRadioButton = (RadioButton) this.findViewById(R.id.discover_radio_btn);
        messageRadioButton = (RadioButton) this.findViewById(R.id.message_radio_btn);
        personRadioButton = (RadioButton) this.findViewById(R.id.person_radio_btn);
        sendBlogButton = (ImageButton) this.findViewById(R.id.send_blog_ib);

        focusRadioButton.setOnCheckedChangeListener(this);
        focusRadioButton.setOnClickListener(this);
        discoverRadioButton.setOnCheckedChangeListener(this);
        messageRadioButton.setOnCheckedChangeListener(this);
        personRadioButton.setOnCheckedChangeListener(this);
        sendBlogButton.setOnClickListener(this);

        //初始化信鸽推送红点
        focusBadge = (TextView) this.findViewById(R.id.tabbar_focus_badge);
        //初始化消息中心推送红点
        messageBadge = (TextView) findViewById(R.id.tabbar_message_badge);

        uploadDialog = DialogUtil.showConfirmDialog(this, "当前作品正在上传，是否退出当前程序?", "退出", "继续上传", new DialogUtil.DialogActionListener()
        {
            @Override
            public void onConfirm(Dialog dialog)
            {
                exitApp();
            }

            @Override
            public void onCancel(Dialog dialog)
            {

            }
        });
    }

    private void refreshAllFragments()
    {
        if (feedFragment != null)
        {
            feedFragment.refreshLayout();
        }
        if (messageFragment != null)
        {
            messageFragment.refresh();
        }
        if (userCenterFragment != null)
        {
            userCenterFragment.refresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        // Nothing happens here while the upload dialog is showing. The result of the call below is
        // not used, and false is always returned.
        if ((uploadDialog != null && uploadDialog.isShowing()))
        {

        }
        else
        {
            //双击退出
            if (doubleBackExiter.a(keyCode, R.string.exit_tips, 2000))
            {

            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    private void switchTab(int tab)
    {
        switch (tab)
        {
            case focusTab:
                // setChecked only calls listeners when the state actually changes. So this can
                // re-enter onCheckedChanged once, and that sets currentTab before calling
                // switchTab again. The nested call finds the button already checked, so the
                // recursion stops there.
                updateTabCheckedState(tab);
                // The focus tab opens a one-second window in which tapping its button does not
                // refresh the feed. Tapping the button delivers the checked change before the
                // click, so the tap that switches to this tab does not also trigger a reload.
                // Switching to any other tab clears the flag again.
                canRefresh = false;
                handler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        canRefresh = true;
                    }
                }, 1000);
                focusBadge.setVisibility(View.GONE);
                if (feedFragment == null)
                {
                    feedFragment = new FeedListFragment();
                }
                switchFragment(currentFragment, feedFragment);
                break;
            case discoverTab:
                updateTabCheckedState(tab);
                canRefresh = false;
                if (containerFragment == null)
                {
                    containerFragment = new ContainerFragment();
                }
                switchFragment(currentFragment, containerFragment);
                break;
            case messageTab:
                updateTabCheckedState(tab);
                canRefresh = false;
                messageBadge.setVisibility(View.GONE);
                if (messageFragment == null)
                {
                    messageFragment = new MessageFragment();
                    // Counts that arrived before the fragment existed are handed over when it is
                    // created.
                    messageFragment.setNoticeCount(noticeCount);
                    messageFragment.setMessageCount(messageCount);
                }

                // fragmentExtra is kept after it is read. Every later switch to this tab repeats
                // the page choice: "frag_letter" selects page 1 and any other non-empty value
                // selects page 0. While it is empty, the fragment keeps the page it is on.
                if (!TextUtils.isEmpty(fragmentExtra))
                {
                    if ("frag_letter".equals(fragmentExtra))
                    {
                        messageFragment.selectPage(1);
                    }
                    else
                    {
                        messageFragment.selectPage(0);
                    }
                }

                switchFragment(currentFragment, messageFragment);
                break;
            case mineTab:
                updateTabCheckedState(tab);
                canRefresh = false;
                if (userCenterFragment == null)
                {
                    userCenterFragment = new MyUserCenterFragment();
                }
                switchFragment(currentFragment, userCenterFragment);
                break;
            default:
                break;
        }
    }

    private void updateTabCheckedState(int tabIndex)
    {
        if (tabIndex == focusTab)
        {
            focusRadioButton.setChecked(true);
            discoverRadioButton.setChecked(false);
            messageRadioButton.setChecked(false);
            personRadioButton.setChecked(false);
        }
        else if (tabIndex == discoverTab)
        {
            focusRadioButton.setChecked(false);
            discoverRadioButton.setChecked(true);
            messageRadioButton.setChecked(false);
            personRadioButton.setChecked(false);
        }
        else if (tabIndex == messageTab)
        {
            focusRadioButton.setChecked(false);
            discoverRadioButton.setChecked(false);
            messageRadioButton.setChecked(true);
            personRadioButton.setChecked(false);
        }
        else if (tabIndex == mineTab)
        {
            focusRadioButton.setChecked(false);
            discoverRadioButton.setChecked(false);
            messageRadioButton.setChecked(false);
            personRadioButton.setChecked(true);
        }
    }

    /**
     * Each fragment is added only once and is hidden or shown after that, so its views and state
     * survive tab changes. Asking for the fragment that is already current commits nothing.
     */
    private void switchFragment(Fragment from, Fragment to)
    {
        if (currentFragment != to)
        {
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded())
            {
                if (from != null)
                {
                    transaction.hide(from);
                }
                transaction.add(R.id.id_content, to);
            }
            else
            {
                if (from != null)
                {
                    transaction.hide(from);
                }
                transaction.show(to);
            }
            transaction.commit();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        Log.i("FragmentMainActivity", "onCheckedChanged");
        if (isChecked)
        {
            switch (buttonView.getId())
            {
                case R.id.focus_radio_btn:
                    currentTab = focusTab;
                    break;
                case R.id.discover_radio_btn:
                    currentTab = discoverTab;
                    break;
                case R.id.message_radio_btn:
                    // Calling setChecked on the previous tab's button fires this listener again
                    // for that button. The nested call only re-selects the current tab, and
                    // switchFragment then does nothing because the fragment is unchanged. Buttons
                    // being unchecked arrive with isChecked false and are ignored.
                    if (!checkLoggedIn())
                    {
                        updateTabCheckedState(currentTab);
                        return;
                    }
                    currentTab = messageTab;
                    break;
                case R.id.person_radio_btn:
                    if (!checkLoggedIn())
                    {
                        updateTabCheckedState(currentTab);
                        return;
                    }
                    currentTab = mineTab;
                    break;
                default:
                    break;
            }
            switchTab(currentTab);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
            // 4169 is the request code used whenever SendBlogActivity is started. 4176 is used for
            // PickFolderActivity, whose result then starts SendBlogActivity under 4169.
            case 4169:
                onSendBlogResult(resultCode);
                break;
            case 4176:
                openSendBlogWithPhotos(intent, resultCode);
                break;
            case 3:
                onTemplateResult(resultCode);
                break;
        }
        // Every result is also passed to the current tab's fragment, including results already
        // handled above. The discover tab receives none.
        forwardActivityResult(requestCode, resultCode, intent);
    }

    private void forwardActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (currentTab)
        {
            case focusTab:
                if (feedFragment != null)
                {
                    feedFragment.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            case discoverTab:
                break;
            case messageTab:
                if (messageFragment != null)
                {
                    messageFragment.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            case mineTab:
                if (userCenterFragment != null)
                {
                    userCenterFragment.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            default:

        }
    }

    private void openSendBlogWithPhotos(Intent intent, int resultCode)
    {
        if (intent != null && resultCode == RESULT_OK)
        {
            ArrayList selectedPhotos = (ArrayList) intent.getSerializableExtra("selected_photos");
            Intent startIntent = new Intent(this, SendBlogActivity.class);
            startIntent.setAction("main_send_blog");
            // false here and true in showContinueEditDialog are the two values this activity
            // passes for "is get db". This path always comes with freshly selected photos.
            startIntent.putExtra("is get db", false);
            startIntent.putExtra("selected_photos", selectedPhotos);
            startActivityForResult(startIntent, 4169);
            overridePendingTransition(R.anim.pop_bottom_in, 0);
        }
    }

    private void onSendBlogResult(int resultCode)
    {
        if (resultCode == RESULT_OK)
        {
            this.switchTab(focusTab);
        }
    }

    /**
     * A successful result refreshes the fragments, moves to the discover tab and reloads the push
     * settings for the current user.
     */
    private void onTemplateResult(int resultCode)
    {
        if (resultCode == RESULT_OK)
        {
            this.refreshAllFragments();
            this.switchTab(discoverTab);
            loadBadgeCount();
        }
    }

    public interface TouchInterceptor
    {
        boolean handleTouchEvent(MotionEvent event);
    }

    private void loadBadgeCount()
    {
        badgeLoader.fetchSettings(TokenStore.getInstance(this).getUserId());
    }

    private void handlePushSettings(Message msg)
    {
        PushSet data = (PushSet) msg.obj;
        int value = data.getSettings().getPushSystem();
        // Any push-system setting other than 1 shows the guide.
        if (1 != value)
        {
            pushTipView.showGuideIfNeeded();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.send_blog_ib:
                onSendBlogClick(v);
                break;
            case R.id.focus_radio_btn:

                if (focusRadioButton.isChecked())
                {
                    Log.i("FragmentMainActivity", "checked");
                }
                else
                {
                    Log.i("FragmentMainActivity", "not checked");
                }
                // A refresh happens once the one-second window has passed, or at once when the
                // receiver has reported new feed items. The count is reset here so the next tap
                // follows the window again.
                if (canRefresh || feedCount > 0)
                {
                    feedCount = 0;
                    feedFragment.refreshFeedList();
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every interceptor sees every event, and their return values are ignored. The event
        // always continues to the normal dispatch.
        for (TouchInterceptor interceptor : touchInterceptors)
        {
            interceptor.handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * When no valid token is held, this shows a toast, starts visitor login and returns false. The
     * caller then keeps the current tab.
     */
    private boolean checkLoggedIn()
    {
        boolean logged;
        if (TokenStore.getInstance(this).isTokenValid())
        {
            logged = true;
        }
        else
        {
            logged = false;
            ToastUtil.getInstance().show("请先登录!");
            TokenStore.startVisitorLogin(this);
        }
        return logged;
    }

    private void onSendBlogClick(View view)
    {
        if (checkLoggedIn())
        {
            final int userId = TokenStore.getInstance(this).getUserId();
            // This is a short disable against repeated taps, which could otherwise start the
            // picker or the dialog twice.
            ViewClickUtil.disableBriefly(view);
            if (UploadDao.hasDraftBlog(FragmentMainActivity.this, userId))
            {
                showContinueEditDialog(userId);
            }
            else
            {
                startActivityForResult(new Intent(this,PickFolderActivity.class),4176);
                overridePendingTransition(R.anim.pop_bottom_in, 0);
            }
        }
    }

    private void showContinueEditDialog(final int userId)
    {
        final Dialog dialog = DialogUtil.showConfirmDialog(this, "是否继续编辑上次保存内容", "是", "否", new DialogUtil.DialogActionListener()
                {
                    @Override
                    public void onConfirm(Dialog dialog)
                    {
                        Intent intent = new Intent(FragmentMainActivity.this, SendBlogActivity.class);
                        intent.putExtra("is get db", true);

                        FragmentMainActivity.this.startActivityForResult(intent, 4169);
                        FragmentMainActivity.this.overridePendingTransition(R.anim.pop_bottom_in, 0);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(Dialog dialog)
                    {
                        // Declining removes all of the user's saved blogs before the photo picker
                        // opens.
                        UploadDao.deleteAllUserBlogs(FragmentMainActivity.this, userId);
                        Intent intent = new Intent(FragmentMainActivity.this, PickFolderActivity.class);
                        FragmentMainActivity.this.startActivityForResult(intent, 4176);
                        FragmentMainActivity.this.overridePendingTransition(R.anim.pop_bottom_in, 0);
                    }
                });
        dialog.show();
    }

    //============================================================
    //内部class
    //============================================================
    private static class WeakHandler extends Handler
    {

        private WeakReference<FragmentMainActivity> activityRef;

        public WeakHandler(FragmentMainActivity activity)
        {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            FragmentMainActivity activity = activityRef.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                    // This handler is given to badgeLoader, and a what of 404 is expected to carry
                    // a PushSet in obj.
                    case 404:
                        activity.handlePushSettings(msg);
                        break;
                }
            }
        }
    }

    private class VisitorLoginReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // After a visitor login, the fragments that exist are refreshed so they reload for the
            // new session.
            refreshAllFragments();
        }
    }

    /**
     * 广播接收器
     */
    private class NewMsgReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            EventLogger.logWarning("FragmentMainActivity", "NewMsgReceiver onReceive");
            if (context != null && intent != null)
            {
                int feedCnt = intent.getIntExtra("feed", 0);
                int noticeCnt = intent.getIntExtra("notice", 0);
                int messageCnt = intent.getIntExtra("message", 0);
                // A count of zero or below hides the badge and clears feedCount, so a focus tap
                // waits for the refresh window again.
                if (feedCnt > 0)
                {
                    feedCount = feedCnt;
                    focusBadge.setVisibility(View.VISIBLE);
                }
                else
                {
                    feedCount = 0;
                    focusBadge.setVisibility(View.GONE);
                }

                if (noticeCnt > 0 || messageCnt > 0)
                {
                    messageBadge.setVisibility(View.VISIBLE);
                    noticeCount = noticeCnt;
                    messageCount = messageCnt;
                    // When the message fragment exists, the counts go to it directly and the held
                    // copies are zeroed. When it does not exist yet, they are kept for switchTab
                    // to pass on at creation.
                    if (messageFragment != null)
                    {
                        messageFragment.setNoticeCount(noticeCount);
                        messageFragment.setMessageCount(messageCount);
                        messageFragment.updateBadges();
                        noticeCount = 0;
                        messageCount = 0;
                    }
                }
                else
                {
                    messageBadge.setVisibility(View.GONE);
                }
            }
            else
            {
                EventLogger.logWarning("FragmentMainActivity", "NewMsgReceiver--->NULL");
            }
        }
    }

    /**
     * APP应用权限授予处理回调函数
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        switch (requestCode)
        {
            //sd卡权限授予回调
            case 12:
                // 12 is the request code for storage permission. updateChecker is created in
                // onCreate, before any permission result can arrive.
                updateChecker.startDownload();
                break;
        }
    }

    /**
     * APP应用权限拒绝授予回调函数
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        switch (requestCode)
        {
            case 12:
                PermissionUtils.showSettingsDialog(this,getString(R.string.permissions_sd),R.string.setting,R.string.cancel,perms);
                break;
        }
    }

    /**
     * Android原生代码，调用该方法进行权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        PermissionUtils.handlePermissionsResult(requestCode, permissions, grantResults, this);
    }
}
