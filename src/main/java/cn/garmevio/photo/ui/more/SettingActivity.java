/*
 * Hosts the settings list, where each row opens a sub-page, a popup or a confirm dialog, and keeps
 * the cache-size label, the quality label and the account-bind warning up to date. Background
 * threads and LogoutRequest report through SettingHandler, which passes each message code to one
 * UI method on the main thread. The cache size is computed once at creation. Clearing the cache
 * and logging out both show a loading dialog that the matching handler reply dismisses. onResume
 * reads the quality and binding state again, so changes made in SetImgQualityActivity or
 * LoginBindAccountActivity show up on return.
 */
package cn.garmevio.photo.ui.more;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ShareHelper;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.common.storage.prefs.AccountBindHelper;
import cn.garmevio.photo.common.storage.prefs.DisplayModeChecker;
import cn.garmevio.photo.push.PushService;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.LoginActivity;
import cn.garmevio.photo.ui.login.LoginBindAccountActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.more.support.LogoutRequest;
import cn.garmevio.photo.ui.more.support.RecommendPopup;
import cn.garmevio.photo.ui.more.view.SetItemLayout;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.DialogUtil.DialogActionListener;
import cn.garmevio.photo.util.FileUtils;
import cn.garmevio.photo.util.UserDataCleaner;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.io.File;
import java.lang.ref.WeakReference;

/**

 应用设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent by the size thread in onCreate, with the total as a Double in msg.obj.
     */
    private final static int CACHE_SIZE_LOADED = 0x1001;

    /**
     * Sent 200 ms after the clearing thread finishes.
     */
    private final static int CACHE_CLEARED = 0x1003;

    private SetItemLayout pushItem;
    private SetItemLayout accountBindItem;
    private SetItemLayout qualityItem;
    private SetItemLayout cacheItem;
    private SetItemLayout suggestionItem;
    private SetItemLayout recommendItem;
    private SetItemLayout aboutItem;
    private TextView exitView;

    private Dialog cacheDialog;
    private Dialog loadingDialog;
    private Dialog logoutDialog;
    private RecommendPopup recommendHelper;
    private AccountBindHelper accountHelper;
    private DisplayModeChecker qualityConfig;
    private LogoutRequest logoutRequest;

    private Context context;

    /**
     * Holds the last computed total, from which handleCacheSize builds the KB or M label.
     */
    private double cacheSize;

    private SettingHandler handler = new SettingHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_setting);
        context = this;
        initViews();

        // The size is computed off the main thread because it walks the ACache directory under the
        // app cache dir and adds ImageLoader's cache. The double is boxed into msg.obj as a
        // Double, which handleCacheSize casts back.
        new Thread(new Runnable() {

            @Override
            public void run() {
                double cacheSize = FileUtils.getTotalSize(new File(context.getCacheDir(), "ACache"));
                cacheSize += ImageLoader.getCacheSize();

                Message msg = handler.obtainMessage();
                msg.obj = cacheSize;
                msg.what = CACHE_SIZE_LOADED;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onResume() {
        refreshQuality();
        refreshAccountBind();
        setPageName("homepage.activity.PocoSettingActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending size, clear or logout message, so none of them reaches a destroyed
        // page.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        // title
        ((TextView) findViewById(R.id.title_tv)).setText("设置");
        findViewById(R.id.back_btn).setOnClickListener(this);

        // 推送通知
        pushItem = (SetItemLayout) findViewById(R.id.poco_setting_push_notification);
        pushItem.setTitle("推送通知").setOnClickListener(this);

        // 缓存大小
        cacheItem = (SetItemLayout) findViewById(R.id.cache_size);
        cacheItem.setTitle("清除缓存").setOnClickListener(this);

        // 建议反馈
        suggestionItem = (SetItemLayout) findViewById(R.id.poco_setting_sugess);
        suggestionItem.setTitle("意见反馈").setOnClickListener(this);

        // 推荐应用
        recommendItem = (SetItemLayout) findViewById(R.id.poco_setting_recommend);
        recommendItem.setTitle("推荐应用给朋友").setOnClickListener(this);

        // 关于
        aboutItem = (SetItemLayout) findViewById(R.id.poco_setting_about);
        aboutItem.setTitle("关于POCO摄影").setOnClickListener(this);

        // 退出登录
        exitView = (TextView) findViewById(R.id.poco_setting_exit);
        exitView.setOnClickListener(this);

        // Its replies come back on handler as code 8230 or 8231.
        logoutRequest = new LogoutRequest(handler);
        recommendHelper = new RecommendPopup(this,recommendItem);

        initAccountBind();
        initQuality();
    }

    private void initAccountBind(){
        accountBindItem = (SetItemLayout)findViewById(R.id.poco_account_bind);
        accountBindItem.setTitle("账号设置").setOnClickListener(this);
        accountHelper = new AccountBindHelper(this);
        refreshAccountBind();
    }

    private void refreshAccountBind(){
        if(accountHelper!=null){
            // The warning icon is shown while the account is not bound.
            accountBindItem.setWarnIconVisible(!accountHelper.isBound());
        }
    }

    private void initQuality(){
        qualityItem = (SetItemLayout)findViewById(R.id.poco_img_quality_item);
        qualityItem.setTitle("图片质量").setRightTextVisible(true).setOnClickListener(this);
        qualityConfig = new DisplayModeChecker(this);
        refreshQuality();
    }

    private void refreshQuality(){
        if(qualityConfig!=null){
            // SetImgQualityActivity clears this flag, so after a visit there the icon disappears
            // when this page resumes.
            qualityItem.setWarnIconVisible(qualityConfig.isShowBadge());
            // A stored 1 is shown as high definition and any other value as standard, the same
            // split SetImgQualityActivity uses.
            if (1 == qualityConfig.getQuality()) {
                qualityItem.setRightText("高清");
            } else {
                qualityItem.setRightText("标准");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closePage();
                break;
            case R.id.poco_setting_push_notification:
                startActivity(new Intent(this, PushNotificationActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.cache_size:
                confirmClearCache();
                break;
            case R.id.poco_account_bind:
                startActivity(new Intent(this, LoginBindAccountActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.poco_img_quality_item:
                startActivity(new Intent(this, SetImgQualityActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.poco_setting_sugess:
                startActivity(new Intent(context, SuggestionActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.poco_setting_recommend:
                recommendHelper.show();
                break;
            case R.id.poco_setting_about:
                startActivity(new Intent(context, AboutActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.poco_setting_exit:
                confirmLogout();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume;
        // The back key is consumed so that closePage's exit animation is used.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            consume = true;
        } else {
            consume = super.onKeyDown(keyCode, event);
        }

        return consume;
    }

    private void closePage() {
        this.finish();
        overridePendingTransition(0, R.anim.pop_right_out);
    }

    private void confirmClearCache() {
        // The dialog and its listener are built once and reused on later taps.
        if(cacheDialog==null){
            cacheDialog = DialogUtil.showConfirmDialog(context, "您确定要清除缓存数据吗？", "确定", "取消", new DialogActionListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    // The loading dialog stays up until CACHE_CLEARED arrives and onCacheCleared
                    // dismisses it. Because that message is sent 200 ms late, the dialog shows for
                    // at least that long even when clearing is quick.
                    showLoading();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            DataCache.getInstance(context).clearCache();
                            ImageLoader.clearCache();
                            handler.sendEmptyMessageDelayed(CACHE_CLEARED, 200);
                        }
                    }).start();
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });
        }
        cacheDialog.show();
    }

    private void showLoading(){
        // Each call creates a new dialog and overwrites the field, so dismissLoading can only
        // dismiss the latest one.
        loadingDialog = DialogUtil.createLoadingDialog(context, "请稍后...");
        loadingDialog.show();
    }

    private void dismissLoading(){
        // The field is cleared only when a showing dialog is dismissed.
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void onCacheCleared(){
        // Resets the title to the bare label without a size, since cacheSize is not computed again
        // here.
        cacheItem.setTitle("清除缓存");
        dismissLoading();
    }

    private void onLogoutFinished(){
        dismissLoading();
        navigateToLogin();
    }

    private void confirmLogout(){
        if(logoutDialog==null){
            logoutDialog = DialogUtil.showConfirmDialog(context, R.string.logout_confirm, R.string.confirm, R.string.cancel, new DialogActionListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    logout();
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        logoutDialog.show();
    }

    private void logout(){
        // The SinaWeibo share login is cleared before the server request. The loading dialog stays
        // until onLogoutFinished runs.
        ShareHelper.logout(SinaWeibo.NAME);
        showLoading();
        logoutRequest.logout(TokenStore.getInstance().getUserId(),TokenStore.getInstance().getAccessToken());
    }

    private void handleCacheSize(Message msg){
        cacheSize = (Double)msg.obj;
        // Zero or a negative value shows only the label. A value above 1048576 is divided by
        // 1024*1024 and shown with two decimals, so 3145728 gives 清除缓存(3.00M). Any other value is
        // divided by 1024 and shown with no decimals, so exactly 1048576 gives 清除缓存(1024KB) and
        // 512000 gives 清除缓存(500KB).
        if(cacheSize<=0){
            cacheItem.setTitle("清除缓存");
        }else if(cacheSize>1024*1024){
            cacheItem.setTitle("清除缓存(" + new String() + String.format("%.2f",cacheSize/(1024*1024)) + "M)");
        }else{
            cacheItem.setTitle("清除缓存(" + new String() +String.format("%.0f",cacheSize/1024) + "KB)");
        }
    }

    private void stopPushService(){
        // The close action reaches PushService inside a start command, so the service's own start
        // handling receives it.
        Intent intent = new Intent("action_close_mqtt");
        intent.setClass(SettingActivity.this, PushService.class);
        startService(intent);
    }

    /**
     * Stops push, drops the token and user data, opens LoginActivity, broadcasts finishAll so
     * pages listening for that action can close, and finally finishes this page.
     */
    private void navigateToLogin(){
        stopPushService();
        TokenStore.getInstance(context).clearToken();
        UserDataCleaner.clean(context);
        Intent intentLogin = new Intent(this, LoginActivity.class);
        intentLogin.putExtra("keepLive", true);
        startActivity(intentLogin);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.FinishActivity");
        intent.putExtra("finishAll", true);
        sendBroadcast(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private static class SettingHandler extends Handler {
        private WeakReference<SettingActivity> activityRef;

        private SettingHandler(SettingActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SettingActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected are dropped.
            if(activity!=null){
                switch (msg.what){
                    case CACHE_SIZE_LOADED:
                        activity.handleCacheSize(msg);
                        break;
                    case CACHE_CLEARED:
                        activity.onCacheCleared();
                        break;
                    // 退出登录请求返回
                    case 8230:
                    // Both logout reply codes are handled the same way, so the user goes to the
                    // login page whatever the server answers.
                    case 8231:
                        activity.onLogoutFinished();
                        break;
                    default:

                        break;
                }
            }
        }
    }

}
