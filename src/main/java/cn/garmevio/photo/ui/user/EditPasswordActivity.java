/*
 * Changes the signed-in user's password. The three password fields share one TextWatcher, which
 * enables the submit button only while all three hold text. On submit, onClick checks the inputs
 * locally in a fixed order. If they pass and the network is up, it asks PasswordModifier to send
 * the change with the user id and access token read from TokenStore in onCreate. PasswordModifier
 * reports back through the handler field: on success a dialog asks the user to log in again, and
 * confirming it clears the session and opens LoginActivity, while failures show a toast chosen
 * from msg.arg1.
 */
package cn.garmevio.photo.ui.user;

import android.app.Dialog;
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
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.LoginActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.user.center.PasswordModifier;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.NetworkHelper;
import cn.garmevio.photo.util.UserDataCleaner;
import cn.garmevio.photo.view.edittext.PassEditLayout;
import cn.garmevio.photo.view.textview.TextLoadLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑密码
 */
public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {
    public final String tag = getClass().getSimpleName();
    /**
     * 统一查找
     */
    private Context context;
    /**
     * titlebar
     */
    private ImageView backButton;
    private TextView titleView;
    /**
     * 输入原密码
     */
    private PassEditLayout oldPasswordLayout;
    /**
     * 输入新密码
     */
    private PassEditLayout newPasswordLayout;
    /**
     * 确认新密码
     */
    private PassEditLayout confirmPasswordLayout;
    /**
     * button
     */
    private TextLoadLayout submitButton;
    /**
     * 重置密码成功对话框
     */
    private Dialog resetDialog;

    /**
     * 用户id
     */
    private int userId;
    /**
     * 获取token值
     */
    private String token;

    private Dialog loadingDialog;

    private PasswordModifier passwordRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        context = EditPasswordActivity.this;
        // The id and token are read only once, here. If the id is 0 or less, or the token is null,
        // a later submit stops after validation without sending anything or showing a message.
        userId = TokenStore.getInstance().getUserId();
        token = TokenStore.getInstance().getAccessToken();
        initViews();
        // handler is a field initializer, which runs during construction, so it is already set
        // here even though it is declared further down.
        passwordRequest = new PasswordModifier(handler);
    }

    @Override
    public void onResume() {
        setPageName("homepage.activity.EditPasswordActivity");
        super.onResume();
    }

    private void showResetSuccessDialog() {
        // The dialog is built once and reused on later successes. Only its confirm action does
        // anything; onCancel is empty.
        if (resetDialog == null) {
            resetDialog = DialogUtil.showEditDialog(this, "密码重置成功，请用新密码重新登录", "确认", new DialogUtil.DialogActionListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    logoutAndGoToLogin();
                }

                @Override
                public void onCancel(Dialog dialog) {
                }
            });
        }
        resetDialog.show();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("修改密码");
        oldPasswordLayout = (PassEditLayout) findViewById(R.id.edit_password_old);
        newPasswordLayout = (PassEditLayout) findViewById(R.id.edit_password_new);
        confirmPasswordLayout = (PassEditLayout) findViewById(R.id.edit_password_new_sure);
        oldPasswordLayout.setHint("原密码");
        newPasswordLayout.setHint("新密码（6-32为数字和字母）");
        confirmPasswordLayout.setHint("确认新密码");
        // textWatcher is also a field initializer, so it exists before initViews runs. All three
        // fields share the one instance.
        oldPasswordLayout.addTextWatcher(textWatcher);
        newPasswordLayout.addTextWatcher(textWatcher);
        confirmPasswordLayout.addTextWatcher(textWatcher);
        submitButton = (TextLoadLayout) findViewById(R.id.edit_password_send);
        submitButton.setTitle("完成");
        // The button stays disabled until updateSubmitState sees text in all three fields.
        submitButton.setEnAbled(false);
        submitButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeActivity();
                break;
            case R.id.edit_password_send:
                // All three values are trimmed before checking, so leading and trailing spaces are
                // neither counted nor sent.
                String oldPasswordText = oldPasswordLayout.getText().toString().trim();
                String newPasswordText = newPasswordLayout.getText().toString().trim();
                String confirmPasswordText = confirmPasswordLayout.getText().toString().trim();
                // This pattern matches any single character that is not a letter, digit or
                // underscore. find() below reports whether one appears anywhere in the new
                // password; for example, "abc 123" is rejected because of the inner space.
                String patternString = "[^_a-zA-Z0-9]";
                Pattern pattern = Pattern.compile(patternString);
                Matcher matcher = pattern.matcher(newPasswordText);
                // The checks run in this order, and each failure shows a toast and stops: an empty
                // field, new password equal to the old one, a confirmation mismatch (which also
                // clears the confirm field), length, disallowed characters, the letter-and-digit
                // mix, then the network.
                if (TextUtils.isEmpty(oldPasswordText)) {
                    Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(newPasswordText)) {
                    Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(confirmPasswordText)) {
                    Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((newPasswordText.equals(oldPasswordText))) {
                    Toast.makeText(this, "新密码与原密码一致，无需修改", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!(newPasswordText.equals(confirmPasswordText))) {
                    Toast.makeText(this, "确认密码与新密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    confirmPasswordLayout.getEditText().setText("");
                    return;
                }
                // Length is counted after trimming, and both 6 and 32 characters are accepted.
                if (newPasswordText.length() < 6 || newPasswordText.length() > 32) {
                    Toast.makeText(this, "密码长度在6~32个字符之间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (matcher.find()) {
                    Toast.makeText(this, "密码不能为特殊字符或中文", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The whole password must be letters and digits only, holding at least one of
                // each, e.g. "abc123", "12ab3" and "a1b2" pass. "abc_123" fails, because
                // underscore passes the character check but not this one.
                if (newPasswordText.matches("(?=.*[0-9])(?=.*[a-zA-Z])[a-zA-Z0-9]+")) {
                } else {
                    Toast.makeText(this, "密码不能纯数字或英文", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Connectivity is tested only after every local check passes, so a bad input still
                // gets its own message when offline.
                if (!NetworkHelper.isNetworkAvailable(context)) {
                    Toast.makeText(this, "当前网络不可用，请检查网络连接情况", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (userId > 0 && token != null) {
                    showLoading();
                    // The confirmation is sent along with the new password. The loading dialog
                    // stays up until the handler receives 8220 or 8221.
                    passwordRequest.modifyPwd(MyApplication.getRequestQueue(), userId, oldPasswordText, newPasswordText, confirmPasswordText, token);
                }
        }
    }

    /**
     * Receives PasswordModifier's replies on the main thread. For 8220, arg1 of 0 means success;
     * -1, -2, -3 and -4 each pick a specific message, and any other value shows the generic
     * failure text. 8221 always shows the generic failure toast. Both cases first stop the
     * button's loading state and dismiss the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8220:
                    submitButton.stopLoading();
                    dismissLoading();
                    if (msg.arg1 == 0) {
                        showResetSuccessDialog();
                    } else {
                        String tips = "密码修改失败";
                        if (msg.arg1 == -1) {
                            tips = "参数错误";
                        } else if (msg.arg1 == -2) {
                            tips = "两次输入的新密码不一致";
                        } else if (msg.arg1 == -4) {
                            tips = "密码修改失败，请稍后再试";
                        } else if (msg.arg1 == -3) {
                            tips = "原密码错误";
                        }
                        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 8221:
                    submitButton.stopLoading();
                    dismissLoading();
                    Toast.makeText(context, "修改密码失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void closeActivity() {
        finish();
        overridePendingTransition(0, R.anim.pop_right_out);
    }

    private void showLoading() {
        loadingDialog = DialogUtil.createLoadingDialog(context, "正在提交");
        loadingDialog.show();
    }

    private void dismissLoading() {
        // The field is nulled after dismissal, so a second reply, or a call when no dialog is
        // showing, does nothing. showLoading builds a fresh dialog on every submit.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void logoutAndGoToLogin() {
        // The stored token, the push_shared preferences and other user data are all cleared before
        // LoginActivity is started.
        TokenStore.getInstance(context).clearToken();
        // commit() writes synchronously, so the cleared preferences are saved before the login
        // screen is opened.
        context.getApplicationContext().getSharedPreferences("push_shared", Context.MODE_PRIVATE).edit().clear().commit();
        UserDataCleaner.clearUserData(context);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("keepLive", true);
        startActivity(intent);
        Intent finishIntent = new Intent();
        // The broadcast carries finishAll true for any receiver registered on this action. This
        // screen then finishes itself explicitly with its own transition.
        finishIntent.setAction("android.intent.action.FinishActivity");
        finishIntent.putExtra("finishAll", true);
        sendBroadcast(finishIntent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private PasswordTextWatcher textWatcher = new PasswordTextWatcher();

    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    }

    /**
     * This counts raw, untrimmed length, so a field holding only spaces still enables the button.
     * The trimmed checks in onClick then reject it.
     */
    private void updateSubmitState() {
        if (oldPasswordLayout.getText().length() > 0
                && newPasswordLayout.getText().length() > 0
                && confirmPasswordLayout.getText().length() > 0) {
            submitButton.setEnAbled(true);
        } else {
            submitButton.setEnAbled(false);
        }
    }
}
