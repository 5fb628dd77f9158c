/*
 * Asks a logged-in user for their login password before they can change the bound phone number.
 * The typed password is sent with the user id from TokenStore to PasswordCheckLoader, whose reply
 * arrives on a weak-reference Handler. Code 100 opens BindPhoneActivity and closes this screen;
 * code 101 reports a wrong password. The next button is enabled only while the password field
 * holds text, and it shows a loading state until a reply comes back.
 */
package cn.garmevio.photo.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.account.PasswordCheckLoader;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.edittext.PassEditLayout;
import cn.garmevio.photo.view.textview.TextLoadLayout;

import java.lang.ref.WeakReference;

/**
 * 验证原绑定手机界面
 */
public class ResetBindPhoneActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private PassEditLayout passwordLayout;
    private TextLoadLayout nextButton;
    private PasswordCheckLoader phoneBindPresenter;

    private ResetBindPhoneHandler handler = new ResetBindPhoneHandler(this);

    /**
     * Holds the activity weakly, so a late reply does not keep a closed screen alive and is
     * dropped once it has been collected.
     */
    private static class ResetBindPhoneHandler extends Handler {
        private WeakReference<ResetBindPhoneActivity> activityRef;

        public ResetBindPhoneHandler(ResetBindPhoneActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResetBindPhoneActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                        activity.goToBindPhone();
                        break;
                    case 101:
                        activity.onPasswordWrong();
                        break;
                }
            }
        }
    }

    private void onPasswordWrong() {
        ToastUtil.getInstance().show("密码错误");
        nextButton.stopLoading();
    }

    /**
     * Loading stops before leaving. BindPhoneActivity is started with the action
     * "action_dismiss_pwd_edit" and extra_in_change_pwd set to true. This screen is then finished,
     * so going back skips the password step.
     */
    private void goToBindPhone() {
        nextButton.stopLoading();
        Intent intent = new Intent();
        intent.setAction("action_dismiss_pwd_edit");
        intent.putExtra("extra_in_change_pwd", true);
        intent.setClass(this, BindPhoneActivity.class);
        startActivity(intent);
        finish();

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_bind_phone);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued replies so none arrive after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        TextView titleBar = (TextView) findViewById(R.id.title_tv);
        titleBar.setText("更换手机绑定");

        findViewById(R.id.back_btn).setOnClickListener(this);

        passwordLayout = (PassEditLayout) findViewById(R.id.reset_phone_pwd);
        passwordLayout.setHint("请输入登陆密码");
        passwordLayout.addTextWatcher(this);
        nextButton = (TextLoadLayout) findViewById(R.id.reset_phone_send);
        nextButton.setTitle("下一步")
                .setOnClickListener(this);
        // Starts disabled; afterTextChanged enables it for any non-empty password.
        nextButton.setEnAbled(false);

        phoneBindPresenter = new PasswordCheckLoader(handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeActivity();
                break;
            case R.id.reset_phone_send:
                submitPassword();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(0, R.anim.pop_right_out);
    }

    /**
     * Loading starts before the request and ends in onPasswordWrong or goToBindPhone. The user id
     * is taken from TokenStore rather than from this screen.
     */
    private void submitPassword() {
        nextButton.startLoading();
        phoneBindPresenter.checkPassword(TokenStore.getInstance().getUserId(), passwordLayout.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            nextButton.setEnAbled(true);
        } else {
            nextButton.setEnAbled(false);
        }
    }

}
