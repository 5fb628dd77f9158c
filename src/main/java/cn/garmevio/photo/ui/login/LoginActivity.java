/*
 * Runs the login screen: it shows a rotating set of background images, offers third-party
 * authorization through ShareSDK, and opens separate account-login and registration screens.
 * Clicks start authorization or child activities. A successful ShareSDK authorization passes the
 * platform's user id and token to PartnerAccountManager, which was built with the shared
 * LoginHandler. Handler messages and onActivityResult results lead into prepareLogin or
 * completeLogin. Those methods record the login state, close the progress dialog and finish the
 * activity. The background model and a local broadcast receiver feed the same handler and the
 * background refresh logic.
 */
package cn.garmevio.photo.ui.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ShareHelper;
import cn.garmevio.photo.ui.ViewClickUtil;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.data.model.login.LoginBackBean;
import cn.garmevio.photo.service.LocalCacheManageService;
import cn.garmevio.photo.service.RecordAppInfoService;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.account.LoginBackgroundModel;
import cn.garmevio.photo.ui.login.account.PartnerAccountManager;
import cn.garmevio.photo.ui.login.helper.BackgroundSwitcher;
import cn.garmevio.photo.ui.login.helper.LoginBackManager;
import cn.garmevio.photo.ui.main.FragmentMainActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own click listener and as the ShareSDK PlatformActionListener, so authorization
 * results arrive in onComplete, onError and onCancel below.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    /**
     * Assigned in onCreate before initViews; showProgress checks it for null because it is unset
     * until then.
     */
    private Context context;
    //  ---------- 第三方登录 ---------
    private Dialog progressDialog;
    private PartnerAccountManager loginRequest;
    private ShareHelper shareHelper;
    /**
     * Read from the "isVisitorLogin" extra. It decides whether the scan or the cancel button is
     * shown, whether the back key cancels, and how completeLogin ends the screen.
     */
    private boolean visitorLogin;          // 游客登录
    //  ---------- 背景图 ---------
    private ImageSwitcher imageSwitcher;
    private TextView authorNameView;        // 背景作者名称
    private TextView authorUrlView;         // 作者个人主页
    private BackgroundSwitcher loginBackground;
    private LoginBackgroundModel loginTask;

    /**
     * Set from the login message bundle, defaulting to "poco". It stays null until an 8216 message
     * arrives, so a 600 or 601 message before that makes startLogin write false.
     */
    private String loginPlatform;
    private Platform platform;
    private Button scanButton;
    private ImageView cancelButton;

    /**
     * Created during field initialization, so it already exists when initViews passes it to
     * PartnerAccountManager and LoginBackgroundModel.
     */
    private LoginHandler handler = new LoginHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * reachable; once the activity is collected, incoming messages are dropped.
     */
    private static class LoginHandler extends Handler {
        private WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = activityRef.get();
            if (activity != null) {
                // Routes 8216 to handleLoginMessage and 8217 to handleLoginError. Both 600 and 601
                // go to prepareLogin with whatever loginPlatform currently holds. 8232 goes to the
                // background cache step, and every other code is ignored.
                switch (msg.what) {
                    case 8216: {                         // 自己登录
                        activity.handleLoginMessage(msg);
                        break;
                    }
                    case 8217: {                          // 登录失败
                        activity.handleLoginError(msg);
                        break;
                    }
                    case 600:
                    case 601:{
                        activity.prepareLogin();
                        break;
                    }
                    case 8232:{
                        activity.handleCacheMessage(msg);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Expects msg.obj to be the background URL as a String and hands it to a service that caches
     * it.
     */
    private void handleCacheMessage(Message msg) {
        String backUrl = (String) msg.obj;
        LocalCacheManageService.startLoginBackground(context, backUrl);
    }

    private void handleLoginMessage(Message msg) {
        // Expects msg.obj to be a Bundle; if the "login_platform" key is absent, the platform
        // falls back to "poco".
        Bundle b = (Bundle) msg.obj;
        loginPlatform = b.getString("login_platform", "poco");
        prepareLogin();
        // The token-saving service is started after prepareLogin has already called finish, which
        // is fine because the service runs independently of this activity's lifetime.
        RecordAppInfoService.startSaveToken(this);
    }

    /**
     * Order matters: the login state is stored first, then the dialog is closed, and only then
     * does completeLogin finish the activity.
     */
    private void prepareLogin() {
        startLogin(loginPlatform);
        dismissProgress();
        completeLogin();
    }

    private void startLogin(String loginPlatform) {
        // Only the exact value "poco" marks the store as logged in; any other value, including
        // null, stores false.
        if ("poco".equals(loginPlatform)) {
            EventLogger.logInfo("LoginActivity", "POCO login");
            new LoginStatusStore(context).setLoggedIn(true);
        } else {
            EventLogger.logInfo("LoginActivity", "other login");
            new LoginStatusStore(context).setLoggedIn(false);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives only the background-download success action and refreshes with a fade, so
            // new images animate in instead of replacing the current ones abruptly.
            if (intent != null && intent.getAction().equals("action.login.background.refresh.success")) {
                refreshBackground(true);
            }
        }
    };

    /**
     * 注册 下载背景信息成功接收器
     */
    private void registerRefreshReceiver() {
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app process reach the
        // receiver; it is paired with the unregister call in onDestroy.
        IntentFilter filter = new IntentFilter("action.login.background.refresh.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    /**
     * 取消注册 下载背景信息成功接收器
     */
    private void unregisterRefreshReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            // 忽略注销失败
        }
    }

    /**
     * 从Intent中取出参数
     */
    protected void readVisitorFlag() {
        Intent intent = getIntent();
        // Defaults to false when the extra is missing, which selects the normal, non-visitor flow.
        visitorLogin = intent.getBooleanExtra("isVisitorLogin", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_login);
        // Registered before initViews starts the background load, so a success broadcast sent once
        // loading begins already finds the receiver in place.
        registerRefreshReceiver();
        // Must run before initViews, because initViews chooses the visible button from
        // visitorLogin.
        readVisitorFlag();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so queued login results do not
        // run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        loginTask.cancel();
        loginBackground.release();
        unregisterRefreshReceiver();
    }

    @Override
    protected void onResume() {
        setPageName("login.LoginActivity");
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the background list without a fade when the screen returns; this path also
        // starts the cleanup of old cached backgrounds.
        refreshBackground(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls restart on the background switcher and cancels any running background load while
        // the screen is hidden; onRestart fills the backgrounds in again.
        stopBackground();
        if (loginTask != null) {
            loginTask.cancel();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_sina).setOnClickListener(this);
        findViewById(R.id.login_poco).setOnClickListener(this);
        findViewById(R.id.login_poco_register).setOnClickListener(this);

        imageSwitcher = (ImageSwitcher) findViewById(R.id.login_back_layout);

        authorNameView = (TextView) findViewById(R.id.login_itemlayout_author_name);
        authorUrlView = (TextView) findViewById(R.id.login_itemlayout_author_url);

        scanButton = (Button) findViewById(R.id.poco_scan_btn);
        scanButton.setOnClickListener(this);
        cancelButton = (ImageView) findViewById(R.id.poco_login_cancel_btn);
        cancelButton.setOnClickListener(this);
        // Visitor mode swaps the scan button for the cancel button; each mode shows exactly one of
        // the two.
        if (visitorLogin) {
            scanButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            scanButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }

        // The switcher must exist before refreshBackground, which hands the background list to it.
        loginBackground = new BackgroundSwitcher(this, imageSwitcher, authorNameView, authorUrlView);
        refreshBackground(false);

        // Both the partner login manager and the background model get the same handler, so their
        // results come back through LoginHandler on the main thread.
        loginRequest = new PartnerAccountManager(handler);

        loginTask = new LoginBackgroundModel(handler);
        loginTask.load();
    }

    /**
     * Both paths read the current list from the LoginBackManager singleton. A fade animates a
     * switch to the new list; without a fade, the list is set directly and the old-background
     * cleanup service is started.
     */
    private void refreshBackground(boolean fade) {
        List<LoginBackBean> backList = LoginBackManager.getInstance().getBackList(this);
        if (fade) {
            loginBackground.fadeTransition(backList);
        } else {
            loginBackground.setBackgrounds(backList);
            LocalCacheManageService.startClearOldLoginBackground(context);
        }
    }

    private void stopBackground() {
    	if (loginBackground != null) {
    		loginBackground.restart();
		}
    }

    /**
     * 监听按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poco_scan_btn:
                openDiscover();             // 转到 FragmentMainActivity 的发现页
                break;
            case R.id.poco_login_cancel_btn:    // 取消按钮
                cancelLogin();
                break;
            case R.id.login_poco_register:  // 转到 注册界面
                openRegister();
                break;
            case R.id.login_poco:           // 转到 POCO登录
                openPocoLogin();
                break;
            case R.id.login_weixin:         // 微信登录
                loginWithWeixin(v);
                break;
            case R.id.login_qq:             // QQ登录
                loginWithQq(v);
                break;
            case R.id.login_sina:           // 新浪登录
                loginWithSina(v);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the main activity with the "model" extra set to "discover" and finishes this screen,
     * so pressing back from there does not come back to login.
     */
    private void openDiscover() {
        Intent intent = new Intent(context, FragmentMainActivity.class);
        intent.putExtra("model", "discover");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Shows progress and briefly disables the tapped button to prevent repeated taps. The
     * ShareHelper is created on first use with this activity as listener. Unlike QQ and WeChat, no
     * install check is made first.
     */
    private void loginWithSina(View v) {
        showProgress("请稍等");
        ViewClickUtil.disableBriefly(v);
        if (shareHelper == null) {
            shareHelper = new ShareHelper(context, this);
        }
        shareHelper.login(SinaWeibo.NAME);
    }

    private void loginWithQq(View v) {
        showProgress("请稍等");
        ViewClickUtil.disableBriefly(v);
        if (shareHelper == null) {
            shareHelper = new ShareHelper(context, this);
        }
        // When the app is missing, the dialog just shown is dismissed again and a toast explains
        // why.
        if (!shareHelper.isQqInstalled()) {
            dismissProgress();
            ToastUtil.getInstance().show("没有安装QQ");
        } else {
            shareHelper.login(QQ.NAME);
        }
    }

    private void loginWithWeixin(View v) {
        showProgress("请稍等");
        ViewClickUtil.disableBriefly(v);
        if (shareHelper == null) {
            shareHelper = new ShareHelper(context, this);
        }
        if (!shareHelper.isWechatInstalled()) {
            dismissProgress();
            ToastUtil.getInstance().show("没有安装微信");
        } else {
            shareHelper.login(Wechat.NAME);
        }
    }

    private void openPocoLogin() {
        Intent intent = new Intent(context, PocoLoginActivity.class);
        // Request code 100 is matched in onActivityResult and handled by handlePocoLoginResult.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 打开注册界面
     */
    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // Request code 5 is matched in onActivityResult and handled by handleRegisterResult.
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 监听 返回 按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In visitor mode, back behaves like the cancel button and returns RESULT_CANCELED;
        // otherwise the default key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && visitorLogin) {
            cancelLogin();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancelLogin() {
        setResult(RESULT_CANCELED);
        finish();
        // The zero enter animation means nothing animates in, while this screen slides out to the
        // bottom.
        overridePendingTransition(0, R.anim.pop_bottom_out);
    }

    private void completeLogin() {
        // A visitor login announces success with a system-wide broadcast and returns to the
        // caller. A normal login starts the main activity and broadcasts a FinishActivity action
        // for any listening activities. Both paths then set RESULT_OK and finish.
        if (visitorLogin) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VisitorLogin");
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(this, FragmentMainActivity.class);
            startActivity(intent);
            intent = new Intent();
            intent.setAction("android.intent.action.FinishActivity");
            sendBroadcast(intent);
        }
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 5 and 100 match the requests started here and check resultCode. Codes 101 and 102
        // call completeLogin whatever the resultCode is.
        switch (requestCode) {
            case 5:
                handleRegisterResult(resultCode);
                break;
            case 100:
                handlePocoLoginResult(resultCode, data);
                break;
            case 101:
                completeLogin();
                break;
            case 102:
                completeLogin();
                break;
            default:
                break;
        }
    }

    private void handlePocoLoginResult(int resultCode, Intent data) {
        // Only RESULT_OK continues, and data must then carry extras. The bundle is tagged "poco"
        // and posted as message 8216, so it takes the same path as a partner login.
        if (resultCode == RESULT_OK) {      // 登录成功
            Bundle b = data.getExtras();
            b.putString("login_platform", "poco");
            Message msg = handler.obtainMessage(8216);
            msg.obj = b;
            handler.sendMessage(msg);
        }
    }

    /**
     * 处理注册结果
     * @param resultCode
     */
    private void handleRegisterResult(int resultCode){
        // A cancelled or failed registration leaves the user on this screen.
        if (resultCode == RESULT_OK) {
            completeLogin();
        }
    }

    private void showProgress(String msg) {
        // Skips creating a dialog once the activity is finishing, since its window is about to go
        // away.
        if (context != null && !isFinishing()) {
            progressDialog = DialogUtil.createLoadingDialog(context, msg);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Can be called repeatedly: after the first dismissal the field is null, so later calls do
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void handleLoginError(Message msg) {
        dismissProgress();
        // With arg1 equal to 2, arg2 picks the message: -1 or -4 show an authorization failure, -2
        // or -3 ask for the account details again, and any other value shows a generic failure.
        // Every other arg1 shows the retry toast; for example, arg1 4 and arg1 0 produce the same
        // text.
        if (msg.arg1 == 2) {
            if (msg.arg2 == -1 || msg.arg2 == -4) {
                ToastUtil.getInstance().show("授权失败");
            } else if (msg.arg2 == -2 || msg.arg2 == -3) {
                ToastUtil.getInstance().show("账号或密码有误，请重新登录");
            } else {
                ToastUtil.getInstance().show("登录失败");
            }
        } else if (msg.arg1 == 4) {
            ToastUtil.getInstance().show("请求失败，请重试");
        } else {
            ToastUtil.getInstance().show("请求失败，请重试");
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        // Detaching the listener first stops later callbacks from this platform object from
        // reaching the activity.
        platform.setPlatformActionListener(null);
        dismissProgress();
        // Only the authorization action leads to the server login; for any other action the dialog
        // is simply closed.
        if (action == Platform.ACTION_AUTHORIZING) {
            this.platform = platform;           // 授权成功
            String platformName = platform.getName();
            if (platformName.equals(QQ.NAME)) {
                // QQ and Weibo send the user id and access token. WeChat also sends the "unionid"
                // and "refresh_token" values stored in the platform database.
                loginRequest.loginWithToken(MyApplication.getRequestQueue(),
                        "qq_open", platform.getDb().getUserId(), platform.getDb().getToken());
            } else if (platformName.equals(SinaWeibo.NAME)) {
                loginRequest.loginWithToken(MyApplication.getRequestQueue(),
                        "sinaweibo", platform.getDb().getUserId(), platform.getDb().getToken());
            } else if (platformName.equals(Wechat.NAME)) {
                loginRequest.loginWithUnionId(MyApplication.getRequestQueue(),
                        "weixin_open", platform.getDb().getUserId(), platform.getDb().get("unionid"),
                        platform.getDb().getToken(), platform.getDb().get("refresh_token"));
            }
            // Shows progress again while the server login runs; handleLoginError or prepareLogin
            // closes it when LoginHandler receives the result.
            showProgress("正在登录");
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        dismissProgress();
        // Only authorization failures show a toast; errors from other actions just close the
        // dialog.
        if (action == Platform.ACTION_AUTHORIZING) {
            ToastUtil.getInstance().show("授权失败");
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        dismissProgress();
        // A cancelled authorization is reported to the user; a cancel on any other action only
        // closes the dialog.
        if (action == Platform.ACTION_AUTHORIZING) {
            ToastUtil.getInstance().show("授权取消");
        }
    }

}
