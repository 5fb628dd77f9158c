/*
 * Shows the signed-in user's phone binding, a password-change entry and three third-party account
 * bindings, and lets the user bind or unbind each one. On creation it asks AccountSettingsLoader
 * for the binding settings behind a loading dialog. The reply comes as a Message to BindHandler,
 * which stores it in accountSettings and redraws every row. Binding first runs third-party
 * authorization through ShareHelper; onComplete then sends the bind request through
 * PartnerAccountManager, and its result also returns through BindHandler. A phone bound on another
 * screen is reported by an EventBus BindPhoneEvent. Phone and partner clicks do nothing until the
 * settings have loaded.
 */
package cn.garmevio.photo.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ShareHelper;
import cn.garmevio.photo.common.storage.prefs.AccountBindHelper;
import cn.garmevio.photo.data.event.BindPhoneEvent;
import cn.garmevio.photo.data.model.EditorModel;
import cn.garmevio.photo.data.model.login.setting.AccountSettingSet;
import cn.garmevio.photo.data.model.login.setting.PartnerItem;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.account.AccountSettingsLoader;
import cn.garmevio.photo.ui.login.account.PartnerAccountManager;
import cn.garmevio.photo.ui.more.view.SetItemLayout;
import cn.garmevio.photo.ui.user.EditPasswordActivity;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 账号设置
 */
public class LoginBindAccountActivity extends BaseActivity  implements View.OnClickListener, PlatformActionListener {

    private ImageView backButton;
    private TextView titleView;
    private SetItemLayout pwdItem;
    private SetItemLayout phoneItem;
    private SetItemLayout wechatItem,sinaItem,qqItem;

    private AccountSettingsLoader accountInfoApi;
    private PartnerAccountManager loginApi;
    /**
     * Its isLoggedIn() result decides whether the password row shows, whether the last bound
     * partner may be unbound, and whether BindPhoneActivity gets an action.
     */
    private LoginStatusStore pwdStateChecker;
    private AccountBindHelper loginStateHelper;
    private ShareHelper shareLoginHelper;

    /**
     * Null until the first load succeeds. Later bind and unbind results change this object in
     * place instead of reloading it, so canUnbind and findPartner always read the latest state.
     */
    private AccountSettingSet accountSettings;
    private Dialog loadingDialog;
    private Dialog confirmDialog;

    /**
     * These keys are the platform values in the server data, matched against
     * PartnerItem.getPlatform(). They differ from ShareSDK platform NAMEs, which authorizePlatform
     * and onComplete map to and from these keys.
     */
    private final String sinaPlatform = "sinaweibo";
    private final String qqPlatform = "qq_open";
    private final String wechatPlatform = "weixin_open";

    private BindHandler handler;

    /**
     * The handler is created here so it already exists when initViews passes it to both request
     * helpers. A Handler built without a Looper binds to the looper of the thread that constructs
     * the activity.
     */
    public LoginBindAccountActivity() {
        handler = new BindHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind_account);
        initViews();


        // Receives BindPhoneEvent in onEvent. It is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }
    /**
     * 统计页面
     */
    @Override
    public void onResume() {
        super.setPageName("LoginBindAccountActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending result messages and posted runnables, so none of them reaches views after
        // the page is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {


        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("\u8d26\u53f7\u8bbe\u7f6e");

        phoneItem = (SetItemLayout)findViewById(R.id.bind_account_phone);
        phoneItem.setTitle("\u624b\u673a\u53f7").setRightText("\u672a\u7ed1\u5b9a").setRightTextVisible(true).setOnClickListener(this);
        pwdItem = (SetItemLayout)findViewById(R.id.bind_account_pwd);
        // The password row starts hidden. updatePwdVisibility shows it once settings load, if the
        // user is logged in or a phone is bound.
        pwdItem.setVisibility(View.GONE);
        pwdItem.setTitle("\u4fee\u6539\u5bc6\u7801").setOnClickListener(this);
        wechatItem = (SetItemLayout)findViewById(R.id.bind_account_wechat);
        wechatItem.setTitle("\u5fae\u4fe1").setRightText("\u672a\u7ed1\u5b9a").setRightTextVisible(true).setOnClickListener(this);
        sinaItem = (SetItemLayout)findViewById(R.id.bind_account_sina);
        sinaItem.setTitle("\u65b0\u6d6a\u5fae\u535a").setRightText("\u672a\u7ed1\u5b9a").setRightTextVisible(true).setOnClickListener(this);
        qqItem = (SetItemLayout)findViewById(R.id.bind_account_qq);
        qqItem.setTitle("QQ").setRightText("\u672a\u7ed1\u5b9a").setRightTextVisible(true).setOnClickListener(this);

        // Bind and unbind results from PartnerAccountManager come back as messages on this
        // handler.
        loginApi = new PartnerAccountManager(handler);
        pwdStateChecker = new LoginStatusStore(this);
        loginStateHelper = new AccountBindHelper(this);
        loginStateHelper.setEnabled(true);

        int userId = TokenStore.getInstance().getUserId();
        accountInfoApi = new AccountSettingsLoader(handler);
        // The loading dialog stays up until BindHandler delivers code 100 (loaded) or 101
        // (failed); both paths call dismissLoading.
        accountInfoApi.requestAccountSettings(userId);  // 绑定信息
        showLoading("\u83b7\u53d6\u7ed1\u5b9a\u4fe1\u606f");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key goes through exitPage, so leaving uses the same exit animation as the back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                exitPage();
                break;
            case R.id.bind_account_phone:
                onPhoneClick();
                break;
            case R.id.bind_account_pwd:
                openEditPassword();
                break;
            case R.id.bind_account_wechat: // 微信账号 绑定/解绑
                // findPartner returns null before the settings load or when the list has no entry
                // for this key; onPartnerClick then returns without acting.
                PartnerItem wechatPartner = findPartner(wechatPlatform);
                onPartnerClick(wechatPartner);
                break;
            case R.id.bind_account_sina: // 新浪微博账号 绑定/解绑
                PartnerItem sinaPartner = findPartner(sinaPlatform);
                onPartnerClick(sinaPartner);
                break;
            case R.id.bind_account_qq: // QQ账号 绑定/解绑
                PartnerItem qqPartner = findPartner(qqPlatform);
                onPartnerClick(qqPartner);
                break;
        }
    }

    /**
     * 打开修改账号密码
     */
    private void openEditPassword() {
        Intent intent = new Intent(this, EditPasswordActivity.class);
        EditorModel model = new EditorModel();
        model.setKey("\u5bc6\u7801");
        intent.putExtra("editor_modle",model);
        int userId = TokenStore.getInstance().getUserId();
        intent.putExtra("user_id",userId);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

    }

    private void onPhoneClick() {
        // Bound phone goes to the reset screen and unbound phone to the bind screen. Before the
        // settings load, both checks fail and the click is ignored.
        if (accountSettings != null && accountSettings.getMobile().isIsBind()) {
            openResetPhone();
        } else if (accountSettings != null) {
            openBindPhone();
        }
    }

    /**
     * 修改手机号
     */
    private void openResetPhone() {
        Intent intent = new Intent();
        intent.setClass(this, ResetBindPhoneActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    /**
     * 绑定手机号
     */
    private void openBindPhone() {
        Intent intent = new Intent();
        // BindPhoneActivity receives this action only when LoginStatusStore reports a login;
        // otherwise the intent carries no action.
        if (pwdStateChecker.isLoggedIn()) {
            intent.setAction("action_dismiss_pwd_edit");
        }
        intent.setClass(this, BindPhoneActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in ,R.anim.push_left_out);
    }

    @Subscribe
    public void onEvent(BindPhoneEvent event) {
        String phone = event.getPhone();
        // An empty phone leaves everything unchanged. Otherwise the masked number is shown, the
        // loaded settings are marked bound without a reload, and the password row is checked
        // again.
        if (!TextUtils.isEmpty(phone)) {
            phoneItem.setRightText(maskPhone(phone));
            accountSettings.getMobile().setIsBind(true); // 直接变更绑定信息
            updatePwdVisibility();
        }
    }

    // ================================================================================
    // panel view
    // ================================================================================

    private void refreshAccountView() {
        if (accountSettings.getMobile().isIsBind()) {
            // Concatenating with "" turns the stored phone value into a String before masking.
            phoneItem.setRightText( maskPhone("" + accountSettings.getMobile().getPhone()));
        } else {
            phoneItem.setRightText("\u672a\u7ed1\u5b9a");
        }

        updatePwdVisibility();
        // Each partner row is updated from the list; entries whose platform matches none of the
        // three keys are skipped inside updatePartnerView.
        List<PartnerItem> partners = accountSettings.getPartner();
        for (int i = 0; i < partners.size(); i++) {
            updatePartnerView(partners.get(i));
        }
    }

    private void updatePwdVisibility() {
        // The row shows if either condition holds and is hidden only when the user is not logged
        // in and has no bound phone.
        if (pwdStateChecker.isLoggedIn()) {
            pwdItem.setVisibility(View.VISIBLE);
        } else if (accountSettings.getMobile().isIsBind()) {
            pwdItem.setVisibility(View.VISIBLE);
        } else {
            pwdItem.setVisibility(View.GONE);
        }
    }

    private String maskPhone(String phone) {
        String trim = phone.trim();
        // Keeps the first three characters and everything from index 7, putting four asterisks in
        // place of indices 3 to 6. For example, "12345678901" becomes "123****8901". Input shorter
        // than nine characters after trimming comes back trimmed but unmasked.
        if (trim.length() >= 9) {
            return trim.substring(0, 3) + "****" + trim.substring(7, trim.length());
        }
        return trim;
    }

    private void updatePartnerView(PartnerItem partner) {
        // The same two labels are used for all three rows; only the row chosen by the platform key
        // differs.
        boolean isBind = partner.isIsBind();
        if (sinaPlatform.equals(partner.getPlatform())) {
            sinaItem.setRightText( isBind ? "\u5df2\u7ed1\u5b9a" : "\u672a\u7ed1\u5b9a");
        } else if (qqPlatform.equals(partner.getPlatform())) {
            qqItem.setRightText( isBind ? "\u5df2\u7ed1\u5b9a" : "\u672a\u7ed1\u5b9a");
        } else if (wechatPlatform.equals(partner.getPlatform())) {
            wechatItem.setRightText( isBind ? "\u5df2\u7ed1\u5b9a" : "\u672a\u7ed1\u5b9a");
        }
    }

    private void onPartnerClick(PartnerItem partner) {
        // ShareHelper is created on the first partner click, with this activity as the
        // PlatformActionListener, so authorization results come back to onComplete, onError and
        // onCancel.
        if(shareLoginHelper== null){shareLoginHelper = new ShareHelper(this, this);}
        if (partner == null) {
            return;
        }
        // Unbinding needs an id the request can use: WeChat sends unionid, Sina and QQ send
        // openid. Without that id the click does nothing.
        if (partner.isIsBind()) {
            // 解绑
            if (wechatPlatform.equals(partner.getPlatform()) ? !TextUtils.isEmpty(partner.getUnionid()) : !TextUtils.isEmpty(partner.getOpenid())) {
                showUnbindDialog(partner);
            }
        } else {
            // 授权&绑定
            authorizePlatform(partner);
        }
    }

    /**
     * 授权&绑定
     *
     * @param partner
     */
    private void authorizePlatform(PartnerItem partner) {
        // 绑定新浪微博
        if (partner.getPlatform().equals(sinaPlatform)) {
            // Maps the server key to the ShareSDK platform NAME for authorization. A key matching
            // none of the three starts nothing.
            shareLoginHelper.login(SinaWeibo.NAME);
        } else if (partner.getPlatform().equals(wechatPlatform)) { // 绑定微信
            shareLoginHelper.login(Wechat.NAME);
        } else if (partner.getPlatform().equals(qqPlatform)) { // 绑定腾讯qq
            shareLoginHelper.login(QQ.NAME);
        }

    }

    private void unbindPlatform(PartnerItem partner) {
        // Unbinding is refused when fewer than two partners are bound and the user is not logged
        // in. The check runs again here at confirm time, after the dialog's own check.
        if (!canUnbind() && !pwdStateChecker.isLoggedIn()) {
            ToastUtil.getInstance().showDelayed("\u81f3\u5c11\u9700\u8981\u4e00\u4e2a\u8d26\u53f7\u7528\u4e8e\u767b\u5f55", 1000L);
        } else {
            int userId = TokenStore.getInstance().getUserId();
            String token = TokenStore.getInstance().getAccessToken();

            // WeChat is unbound by unionid through cancelBindPartnerWithUnionId; Weibo and QQ are
            // unbound by openid. Results arrive as 8212 or 8213.
            if(partner.getPlatform().equals(sinaPlatform)){// 解绑新浪微博
                String openid = partner.getOpenid();
                loginApi.cancelBindPartner(MyApplication.getRequestQueue(),userId,sinaPlatform,openid,token);
            }else if(partner.getPlatform().equals(wechatPlatform)){ // 解绑微信
                String unionid = partner.getUnionid();
                loginApi.cancelBindPartnerWithUnionId(MyApplication.getRequestQueue(),userId,wechatPlatform,unionid,token);
            }else if(partner.getPlatform().equals(qqPlatform)){ // 解绑腾讯qq
                String openid = partner.getOpenid();
                loginApi.cancelBindPartner(MyApplication.getRequestQueue(),userId,qqPlatform,openid,token);
            }

        }
    }

    /**
     * 显示解绑dialog
     *
     * @param partner
     */
    private void showUnbindDialog(final PartnerItem partner) {


        // Same login guard as unbindPlatform. The dialog opens only once settings have loaded.
        if (!canUnbind() && !pwdStateChecker.isLoggedIn()) {
            ToastUtil.getInstance().showDelayed("\u81f3\u5c11\u9700\u8981\u4e00\u4e2a\u8d26\u53f7\u7528\u4e8e\u767b\u5f55", 1000L);
        } else if (accountSettings != null) {
            String message = "";
            if(sinaPlatform.equals(partner.getPlatform())){
                message = "\u89e3\u7ed1\u5fae\u535a";
            }else if(qqPlatform.equals(partner.getPlatform())){
                message = "\u89e3\u7ed1QQ";
            }else if(wechatPlatform.equals(partner.getPlatform())){
                message = "\u89e3\u7ed1\u5fae\u4fe1";
            }

            String ok = "\u786e\u8ba4";
            String cancle = "\u53d6\u6d88";

            // Dismisses any confirm dialog still showing before the field is replaced, so at most
            // one is on screen.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }

            confirmDialog = DialogUtil.showConfirmDialog(this, message, ok, cancle, new DialogUtil.DialogActionListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // Confirming runs the unbind request; cancelling only closes the dialog.
                    unbindPlatform(partner);
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });
            confirmDialog.show();
        }
    }


    /**
     * 检测是否可以解绑
     * @return
     */
    public boolean canUnbind() {
        // Counts only bound partners, not the phone, and returns true only when more than one is
        // bound. With WeChat and QQ bound, count is 2 and the result is true; with only QQ bound,
        // count is 1 and the result is false. Needs accountSettings to be loaded.
        boolean canUnbind = false;
        int count = 0;
        for (int i = 0; i < accountSettings.getPartner().size(); i++) {
            if (accountSettings.getPartner().get(i).isIsBind()) {
                count++;
            }
        }
        if (count > 1) {
            canUnbind = true;
        }
        return canUnbind;
    }


    /**
     * Linear search that returns the first item whose platform equals the key. Returns null when
     * settings are not loaded or no item matches.
     */
    private PartnerItem findPartner(String platform) {
        PartnerItem item = null;
        if (accountSettings == null) {
            return item;
        }
        List<PartnerItem> partners = accountSettings.getPartner();
        for (int i = 0; i < partners.size(); i++) {
            if (platform.equals(partners.get(i).getPlatform())) {
                item = partners.get(i);
                break;
            }
        }
        return item;
    }

    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * finished page alive; messages that arrive after it is collected are dropped. Code 100
     * carries the AccountSettingSet in msg.obj. Codes 8210 to 8213 carry a platform key string,
     * used by the bind and unbind result methods.
     */
    private static class BindHandler extends Handler {
        private WeakReference<LoginBindAccountActivity> activityRef;

        public BindHandler(LoginBindAccountActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginBindAccountActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                        activity.onBindInfoLoaded(msg);
                        break;
                    case 101:
                        activity.onBindInfoFailed();
                        break;
                    case 8210:
                        activity.onBindSuccess(msg);
                        break;
                    case 8211:
                        activity.onBindFailed(msg);
                        break;
                    case 8212:
                        activity.onUnbindSuccess(msg);
                        break;
                    case 8213:
                        activity.onUnbindFailed(msg);
                        break;
                }
            }
        }
    }


    // ================================================================================
    // handle result
    // ================================================================================

    private void onBindInfoLoaded(Message msg) {
        dismissLoading();
        // The whole settings object is replaced, and refreshAccountView redraws every row from it.
        accountSettings = (AccountSettingSet) msg.obj;
        refreshAccountView();
    }

    private void onBindInfoFailed() {
        dismissLoading();
        ToastUtil.getInstance().show("\u83b7\u53d6\u7ed1\u5b9a\u4fe1\u606f\u5931\u8d25");
    }

    private void onBindSuccess(Message msg) {
        dismissLoading();
        String platform = (String) msg.obj;
        ToastUtil.getInstance().show("\u7ed1\u5b9a\u6210\u529f");
        // msg.obj is looked up as a server platform key. The found item is changed in place, so
        // canUnbind and later clicks see it as bound without a reload.
        PartnerItem partner = findPartner(platform);
        partner.setIsBind(true);
        updatePartnerView(partner);
    }

    private void onBindFailed(Message msg) {
        dismissLoading();
        String platform = (String) msg.obj;
        ToastUtil.getInstance().show("\u7ed1\u5b9a\u5931\u8d25");


    }

    private void onUnbindSuccess(Message msg) {
        dismissLoading();
        String platform = (String) msg.obj;
        PartnerItem partner = findPartner(platform);
        // Marking the item unbound in place lowers the count canUnbind sees for the next unbind
        // attempt.
        partner.setIsBind(false);
        updatePartnerView(partner);
        // Only the Weibo key also calls ShareHelper.logout for its ShareSDK platform; WeChat and
        // QQ are not logged out here.
        if(sinaPlatform.equals(platform)){
            ShareHelper.logout(SinaWeibo.NAME);
        }
        ToastUtil.getInstance().show("\u89e3\u7ed1\u6210\u529f");
    }

    private void onUnbindFailed(Message msg) {
        dismissLoading();
        String platform = (String) msg.obj;
        ToastUtil.getInstance().show("\u89e3\u7ed1\u5931\u8d25");
    }


    private void exitPage() {

        finish();
        // No enter animation; only the pop_right_out exit animation plays.
        overridePendingTransition(0, R.anim.pop_right_out);
    }

    private void showLoading(String text) {
        // Any earlier loading dialog is closed first so only one shows. Nothing is created while
        // the activity is finishing, for example when a posted runnable runs late.
        dismissLoading();
        if (!isFinishing()) {
            loadingDialog = DialogUtil.createLoadingDialog(this, text);
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        // The field is cleared only when a showing dialog is dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private String platformDisplayName(String platformName) {
        // Maps ShareSDK platform NAMEs to labels for toasts. An unknown name is returned
        // unchanged.
        String name = platformName;
        if (name.equals(SinaWeibo.NAME)) {
            name = "\u65b0\u6d6a\u5fae\u535a";
        } else if (name.equals(Wechat.NAME)) {
            name = "\u5fae\u4fe1";
        } else if (name.equals(QQ.NAME)) {
            name = "QQ";
        }
        return name;
    }


    /** 三方平台授权 start */
    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
        // Only authorization results are handled. The third-party user id and token come from
        // platform.getDb(), and WeChat also sends its unionid and refresh_token. The bind result
        // returns as 8210 or 8211.
        if (action == Platform.ACTION_AUTHORIZING) {

            int userId = TokenStore.getInstance().getUserId();
            String token = TokenStore.getInstance().getAccessToken();
            String plaform = platform.getName();

            if( plaform.equals(QQ.NAME)){
                loginApi.bindPartner(MyApplication.getRequestQueue(),userId,token,qqPlatform,platform.getDb().getUserId(),platform.getDb().getToken());
            }else if(plaform.equals(SinaWeibo.NAME)){
                loginApi.bindPartner(MyApplication.getRequestQueue(),userId,token,sinaPlatform,platform.getDb().getUserId(),platform.getDb().getToken());
            }else if(plaform.equals(Wechat.NAME)){

                loginApi.bindPartnerWithUnionId(MyApplication.getRequestQueue(),userId,token,wechatPlatform,
                        platform.getDb().getUserId(),platform.getDb().get("unionid"),
                        platform.getDb().getToken(),platform.getDb().get("refresh_token"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // The loading dialog is shown by posting to the handler after the request is sent.
            // onBindSuccess or onBindFailed closes it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showLoading("\u6b63\u5728\u767b\u5f55");
                }
            });

        }
    }

    @Override
    public void onError(Platform platform, int action,final Throwable throwable) {
        if (action == Platform.ACTION_AUTHORIZING) {
            // The toast is posted to the handler and names the platform through
            // platformDisplayName.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginBindAccountActivity.this,platformDisplayName(platform.getName()) + "\u6388\u6743\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_AUTHORIZING) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
    /** 三方平台授权 end */
}
