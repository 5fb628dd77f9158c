/*
 * Login screen for a username and password that sends the credentials through
 * PartnerAccountManager with the platform "poco". Results come back on LoginHandler. On success,
 * the Bundle in the message becomes the extras of a RESULT_OK result and the activity finishes;
 * leaving by back gives RESULT_CANCELED. A NetWarnCodeEvent from EventBus stops the button's
 * loading state and shows a toast chosen by status code. Soft-keyboard visibility slides the
 * center layout in and out.
 */
package cn.garmevio.photo.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.NetWarnCodeEvent;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.account.PartnerAccountManager;
import cn.garmevio.photo.ui.login.helper.SlideAnimator;
import cn.garmevio.photo.util.KeyboardUtil;
import cn.garmevio.photo.util.NetworkHelper;
import cn.garmevio.photo.util.SoftKeyboardWatcher;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.edittext.BaseEditLayout;
import cn.garmevio.photo.view.edittext.PassEditLayout;
import cn.garmevio.photo.view.textview.TextLoadLayout;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PocoLoginActivity extends BaseActivity implements View.OnClickListener, SoftKeyboardWatcher.OnKeyboardChangeListener {
    private final String tag = this.getClass().getSimpleName();

    private ImageView backButton;
    private TextView linkView;
    private TextLoadLayout loginButton;
    private TextView forgetPassView;

    private BaseEditLayout userNameLayout;
    private PassEditLayout passwordLayout;

    private SlideAnimator centerLayoutAnimator;
    private View centerLayout;

    private PartnerAccountManager loginApi;

    /**
     * One watcher instance serves both fields, so an edit in either one re-checks the login
     * button.
     */
    private LoginTextWatcher textWatcher = new LoginTextWatcher();
    /**
     * Created as a field initializer so it exists before initViews passes it to
     * PartnerAccountManager. It holds the activity only weakly.
     */
    private LoginHandler handler = new LoginHandler(this);

    private Context context;
    private Bundle resultBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_poco_login);
        initViews();

        EventBus.getDefault().register(this);
    }

    /**
     * 统计页面
     */
    @Override
    public void onResume() {
        // The page name is set before super.onResume runs.
        super.setPageName("login.LoginDoublePageActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes queued login results so none runs against a destroyed page.
        handler.removeCallbacksAndMessages(null);
    }

    protected void initViews() {
        centerLayout = findViewById(R.id.poco_login_center_layout);

        forgetPassView = (TextView) findViewById(R.id.poco_login_forget_pass);
        forgetPassView.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        linkView = (TextView) findViewById(R.id.poco_login_linkpoco);
        linkView.setOnClickListener(this);

        loginButton = (TextLoadLayout) findViewById(R.id.poco_login_btn);
        loginButton.setTitle("\u767b\u5f55");
        // The button starts disabled; refreshLoginButton enables it once both fields have text.
        loginButton.setEnAbled(false);
        loginButton.setOnClickListener(this);

        userNameLayout = (BaseEditLayout) findViewById(R.id.poco_user_name);
        userNameLayout.setLines(1).setClearButtonEnabled(true).setHint(getResources().getString(R.string.poco_login_hit_username_text));
        userNameLayout.addTextWatcher(textWatcher);

        passwordLayout = (PassEditLayout) findViewById(R.id.poco_password);
        passwordLayout.setHint("\u5bc6\u7801");
        passwordLayout.addTextWatcher(textWatcher);

        loginApi = new PartnerAccountManager(handler);
        centerLayoutAnimator = new SlideAnimator(centerLayout);


        // The center layout's slide follows the soft keyboard: shown while it is visible, hidden
        // otherwise.
        SoftKeyboardWatcher.attach(this).setListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void keyboardVisibilityChanged(boolean visible) {
        if (visible) {
            centerLayoutAnimator.show();
        } else {
            centerLayoutAnimator.hide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                exitPage();
                break;
            case R.id.poco_login_linkpoco:
                startActivity(new Intent(this, LinkPocoActivity.class));
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.poco_login_btn:
                attemptLogin();
                break;
            case R.id.poco_login_forget_pass:
                startActivity(new Intent(this, GetbackPassWordActivity.class));
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
        }
    }

    private void attemptLogin() {
        // The button's loading state works as an in-flight guard. Taps during a pending request
        // are ignored until stopLoading runs on success, on error or in onEvent.
        boolean isPosting = loginButton.isLoading();
        if (!isPosting) {
            KeyboardUtil.hideKeyboard(userNameLayout);
            String name = userNameLayout.getText().toString().trim();
            String pwd = passwordLayout.getText().toString().trim();
            // The values are checked after trimming, so fields holding only spaces pass the
            // button's length check but stop here without a message.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                return;
            }

            // Without a network, a toast is shown and the button never enters its loading state.
            if (!NetworkHelper.isNetworkConnected(context)) {
                ToastUtil.getInstance().show("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
                return;
            }

            loginButton.startLoading();
            loginApi.login(MyApplication.getRequestQueue(), "poco", name, pwd);
        }
    }

    private void onLoginSuccess(Message msg) {
        // msg.obj must be a Bundle; finishWithResult copies it into the result intent.
        resultBundle = (Bundle) msg.obj;
        finishWithResult();
    }

    private void onLoginError() {
        loginButton.stopLoading();
    }

    private void finishWithResult() {
        loginButton.stopLoading();
        Intent data = new Intent();
        data.putExtras(resultBundle);
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.push_left_in ,R.anim.push_left_out);
    }

    private void exitPage() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.pop_right_out);
    }

    private void refreshLoginButton() {
        int nameLength = userNameLayout.getText().length();
        int passwordLength = passwordLayout.getText().length();
        // Uses raw lengths, so one character in each field is enough, even a space.
        if (nameLength >= 1 && passwordLength >= 1) {
            loginButton.setEnAbled(true);
        } else {
            loginButton.setEnAbled(false);
        }
    }

    private static class LoginHandler extends Handler {
        private WeakReference<PocoLoginActivity> activityRef;

        public LoginHandler(PocoLoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PocoLoginActivity activity = activityRef.get();
            if (activity != null) {
                // Code 8216 carries the result Bundle; code 8217 only stops the loading state.
                switch (msg.what) {
                    case 8216:
                        activity.onLoginSuccess(msg);
                        break;
                    case 8217:
                        activity.onLoginError();
                        break;
                }

            }
        }
    }

    @Subscribe
    public void onEvent(NetWarnCodeEvent event) {
        // Every NetWarnCodeEvent stops loading, even one that arrives with no request pending.
        // Codes 521 and 522 share one message and every other code gets the default message.
        loginButton.stopLoading();
        switch (event.getStatusCode()) {
            case 521:
            case 522:
                ToastUtil.getInstance().show("\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef");
                break;
            default:
                ToastUtil.getInstance().show("\u767b\u9646\u5931\u8d25");
                break;
        }
    }

    private class LoginTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged acts; it re-checks the button after every edit to either
            // field.
            refreshLoginButton();
        }
    }
}
