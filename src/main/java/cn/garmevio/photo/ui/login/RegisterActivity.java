/*
 * Registers a new account by phone number, SMS verification code and password. initViews wires the
 * three input fields to one text watcher, which keeps the register button enabled only while all
 * three hold text. It also gives a weak-reference Handler to the SMS sender and the register
 * loader, whose replies come back as numbered messages. Server warning codes arrive separately
 * through EventBus as NetWarnCodeEvent and are shown as toasts. A successful registration marks
 * the user logged in and opens RegisterDetailActivity with the new user id and token; when that
 * screen returns RESULT_OK, this one closes too. The dialling zone starts at 86 and can be changed
 * through ZoneNumActivity.
 */
package cn.garmevio.photo.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.NetWarnCodeEvent;
import cn.garmevio.photo.data.model.login.Info;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.account.RegSmsSender;
import cn.garmevio.photo.ui.login.account.SmsRegisterLoader;
import cn.garmevio.photo.ui.login.helper.SlideAnimator;
import cn.garmevio.photo.util.FormValidator;
import cn.garmevio.photo.util.SoftKeyboardWatcher;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.edittext.PassEditLayout;
import cn.garmevio.photo.view.edittext.VerifyEditLayout;
import cn.garmevio.photo.view.textview.TextLoadLayout;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, SoftKeyboardWatcher.OnKeyboardChangeListener {
    /**
     * View that SlideAnimator shows while the keyboard is visible and hides when it goes; see keyboardVisibilityChanged.
     */
    private View centerLayout;
    private SlideAnimator centerLayoutHelper;

    private TextView zoneCodeView, userProtocolView;
    private EditText phoneEdit;
    private VerifyEditLayout verifyLayout;
    private PassEditLayout passwordLayout;
    private TextLoadLayout registerButton;

    /**
     * One watcher instance is shared by the phone, code and password fields, so an edit in any of
     * them re-evaluates the register button through afterTextChanged.
     */
    private RegisterTextWatcher textWatcher;

    /**
     * Dialling zone sent with the SMS request. It stays 86 until the zone picker returns another
     * value, which setZoneNum stores and shows, e.g. 852 as "+852".
     */
    private int zoneNum = 86;

    /**
     * Built at field initialisation, so it already exists when initViews passes it to both
     * loaders.
     */
    private RegisterHandler handler = new RegisterHandler(this);
    private SmsRegisterLoader registerPresenter;
    private RegSmsSender verifyCodePresenter;

    /**
     * Routes loader replies back to the activity while holding it only weakly, so a late reply
     * does not keep a finished screen in memory. Code 100 carries the Info result, 101 stops the
     * button's loading state, 200 starts the code countdown and 201 goes to onRegisterTimeout.
     */
    private static class RegisterHandler extends Handler {
        private WeakReference<RegisterActivity> activityRef;

        public RegisterHandler(RegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped silently.
            RegisterActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                        activity.onRegisterSuccess(msg);
                        break;
                    case 101:
                        activity.resetRegisterButton();
                        break;
                    case 200:
                        activity.onVerifyCodeSent();
                        break;
                    case 201:
                        activity.onRegisterTimeout();
                        break;
                }
            }
        }
    }

    private void onRegisterTimeout() {

    }

    /**
     * The countdown starts only once a sent code is reported, not when the send button is pressed.
     */
    private void onVerifyCodeSent() {
        verifyLayout.startCountdown();
        ToastUtil.getInstance().show("验证码获取成功");
    }

    private void resetRegisterButton() {
        registerButton.stopLoading();
    }

    /**
     * Marks the login state and clears loading, then reads msg.obj as Info. The user id and access
     * token are forwarded under the same key strings RegisterDetailActivity reads back. Request
     * code 4 lets onActivityResult close this screen when that one returns RESULT_OK.
     */
    private void onRegisterSuccess(Message msg) {
        LoginStatusStore statusStore = new LoginStatusStore(this);
        statusStore.setLoggedIn(true);
        resetLoadingState();
        ToastUtil.getInstance().show("注册成功");
        // 登陆成功
        Info loginInfo = (Info) msg.obj;
        // 进入完善资料界面
        Intent intent = new Intent();
        intent.putExtra("extra_out_reg_detail_userid",
                loginInfo.getUser().getUserId());
        intent.putExtra("extra_out_reg_detail_token",
                loginInfo.getAccessInfo().getAccessToken());
        intent.setClass(this, RegisterDetailActivity.class);
        startActivityForResult(intent, 4);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Subscribe
    public void onEvent(NetWarnCodeEvent event) {
        // Loading is cleared first, so the button becomes usable again whichever code arrived.
        resetLoadingState();
        switch (event.getStatusCode()) {
            // Besides the toast, this code also ends the verification countdown.
            case 551:
                // 手机号已注册
                verifyLayout.onCountdownFinished();
                ToastUtil.getInstance().show("该手机号码已注册");
                break;
            case 552:
            case 553:
                ToastUtil.getInstance().show("验证码获取，已超出当天次数");
                break;
            case 554:
            case 555:
            case 556:
                ToastUtil.getInstance().show("验证码获取失败");
                break;
            case 557:
                ToastUtil.getInstance().show("验证码错误");
                break;
            default:
                ToastUtil.getInstance().show("注册失败");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Registered after initViews, so onEvent only runs once the views it touches are assigned.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_register);

        findViewById(R.id.back_btn).setOnClickListener(this);
        centerLayout = findViewById(R.id.poco_register_center_layout);

        textWatcher = new RegisterTextWatcher();
        userProtocolView = (TextView) findViewById(R.id.register_user_pro);
        userProtocolView.setOnClickListener(this);
        zoneCodeView = (TextView) findViewById(R.id.register_code);
        zoneCodeView.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.register_edit_phone);
        phoneEdit.addTextChangedListener(textWatcher);

        verifyLayout = (VerifyEditLayout) findViewById(R.id.register_verify);
        verifyLayout.addTextWatcher(textWatcher);
        verifyLayout.setSendOnclickListen(this);
        verifyLayout.setEnableRuleEt(phoneEdit);

        passwordLayout = (PassEditLayout) findViewById(R.id.register_password);
        passwordLayout.setHint("设置登录密码(6-32位数字和字母)");
        passwordLayout.addTextWatcher(textWatcher);

        registerButton = (TextLoadLayout) findViewById(R.id.register_btn);
        registerButton.setTitle("注册");
        // Starts disabled; updateRegisterButton enables it once all three fields hold text.
        registerButton.setEnAbled(false);
        registerButton.setOnClickListener(this);

        centerLayoutHelper = new SlideAnimator(centerLayout);

        // Both loaders post their results to handler, which dispatches them by message code.
        registerPresenter = new SmsRegisterLoader(handler);
        verifyCodePresenter = new RegSmsSender(handler);

        // Keyboard show and hide events are reported to keyboardVisibilityChanged.
        SoftKeyboardWatcher.attach(this).setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued loader replies and stops the countdown, so neither fires after the screen
        // is gone. The EventBus unregistration pairs with the registration in onCreate.
        handler.removeCallbacksAndMessages(null);
        verifyLayout.cancelCountdown();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finishWithAnimation();
                break;
            case R.id.register_code:
                openZoneNumPicker();
                break;
            case R.id.register_btn:
                submitRegister();
                break;
            case R.id.register_user_pro:
                openUserProtocol();
                break;
            case R.id.verify_edit_send:
                sendVerifyCode();
                break;
        }
    }

    @Override
    public void keyboardVisibilityChanged(boolean visible) {
        if (centerLayoutHelper != null) {
            if (visible) {
                centerLayoutHelper.show();
            } else {
                centerLayoutHelper.hide();
            }
        }
    }

    /**
     * Does nothing while a countdown runs, which blocks repeat requests until it ends. An empty
     * phone number returns silently; a malformed one shows a toast.
     */
    private void sendVerifyCode() {
        if (!verifyLayout.isCounting()) {
            String phone = phoneEdit.getText().toString();
            if (isPhoneValid(phone)) {
                verifyCodePresenter.sendRegMessage(phone, zoneNum);
            }
        }
    }

    /**
     * The isLoading guard stops a second request while one is pending. The && chain stops at the
     * first invalid field, so only one toast appears; e.g. a bad phone number hides any password
     * error. Loading is cleared by message 101, onRegisterSuccess or onEvent.
     */
    private void submitRegister() {
        if (!registerButton.isLoading()) {
            String phone = phoneEdit.getText().toString();
            String verifyCode = verifyLayout.getText().toString();
            String password = passwordLayout.getText().toString();
            if (isPhoneValid(phone) && isVerifyCodeValid(verifyCode) && isPasswordValid(password)) {
                registerButton.startLoading();
                registerPresenter.requestSmsRegister(phone, verifyCode, password);
            }
        }
    }

    /**
     * 判断手机号是否合法
     */
    private boolean isPhoneValid(String phone) {
        // Empty input fails without a toast; only a non-empty but malformed number produces one.
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else if (!FormValidator.isValidPhone(phone)) {
            ToastUtil.getInstance().show("手机号格式不正确");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断验证码是否合法
     */
    private boolean isVerifyCodeValid(String verifyCode) {
        if (TextUtils.isEmpty(verifyCode)) {
            return false;
        } else if (!FormValidator.isValidVerifyCode(verifyCode)) {
            ToastUtil.getInstance().show("验证码格式不正确");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断密码是否合法
     */
    private boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        } else if (!FormValidator.hasLetterAndDigit(password)) {
            ToastUtil.getInstance().show("密码需同时包含数字和字母");
            return false;
        } else if (!FormValidator.isValidPassword(password)) {
            ToastUtil.getInstance().show("密码格式不正确");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 打开用户许可协议界面
     */
    private void openUserProtocol() {
        Intent intent = new Intent(this, UserLicenseAgreementActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 打开地区区号选择器
     */
    private void openZoneNumPicker() {
        Intent intent = new Intent();
        intent.putExtra("extra_in_zone_num", zoneNum);
        intent.setClass(this, ZoneNumActivity.class);
        // Request code 1 routes the picked zone to handleZoneNumResult; the current zone goes in
        // as extra_in_zone_num.
        startActivityForResult(intent, 1);

        overridePendingTransition(R.anim.pop_bottom_in, 0);
    }

    /**
     * 关闭界面
     */
    private void finishWithAnimation() {
        this.finish();
        overridePendingTransition(0, R.anim.pop_right_out);
    }

    /**
     * Called after every reply that ends a request. The order matters because updateRegisterButton
     * does nothing while the button is still loading.
     */
    private void resetLoadingState() {
        registerButton.stopLoading();
        updateRegisterButton();
    }

    /**
     * Runs from the shared text watcher after every edit of any of the three fields.
     */
    private void stopVerifyCountdown() {
        if (!verifyLayout.isCounting()) {
            verifyLayout.onCountdownFinished();
        }
    }

    private void updateRegisterButton() {
        // Skipped while loading, so a pending request's button state is not overwritten. Example:
        // phone "13800000000", empty code and password "abc123" give counts 11, 0 and 6, so the
        // button stays disabled.
        if (!registerButton.isLoading()) {
            int phoneCount = phoneEdit.getText().length();
            int verifyCount = verifyLayout.getText().length();
            int passwordCount = passwordLayout.getText().length();
            if (phoneCount >= 1 && verifyCount >= 1 && passwordCount >= 1) {
                registerButton.setEnAbled(true);
            } else {
                registerButton.setEnAbled(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of the zone picker keeps the current zone.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    handleZoneNumResult(data);
                    break;
                case 4:
                    handleRegisterDone(data);
                    break;
            }
        }
    }

    /**
     * RegisterDetailActivity sets RESULT_OK on every way out, so this screen always closes after
     * it and passes RESULT_OK on to whoever started registration.
     */
    private void handleRegisterDone(Intent data) {
        setResult(Activity.RESULT_OK);
        finishWithAnimation();
    }

    private void handleZoneNumResult(Intent data) {
        if (data != null) {
            // A result without the extra falls back to 86.
            int selectedZoneNum = data.getIntExtra("extra_out_zone_num", 86);
            setZoneNum(selectedZoneNum);
        }
    }

    private void setZoneNum(int zoneNum) {
        this.zoneNum = zoneNum;
        zoneCodeView.setText("+" + zoneNum);
    }

    private class RegisterTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            stopVerifyCountdown();
            updateRegisterButton();
        }
    }

}
