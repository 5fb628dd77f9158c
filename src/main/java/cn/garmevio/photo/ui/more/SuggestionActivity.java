/*
 * Collects free-text feedback, appends a device summary and sends both as a chat message through
 * AddChatPresenter. Tapping the submit view runs submitFeedback, which checks the text, shows a
 * loading dialog and starts the request with feedbackHandler as the reply target. The handler
 * closes the dialog and, on its success code, finishes the screen. The back button and the
 * hardware back key both leave through closeWithAnimation, so the exit animation is the same
 * either way. progressDialog is shared between the show path, the dismiss path and the handler.
 */
package cn.garmevio.photo.ui.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.presenter.AddChatPresenter;
import cn.garmevio.photo.util.AppInfo;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.HttpUrlUtils;
import cn.garmevio.photo.util.NetworkHelper;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private EditText feedbackEdit;
    private TextView suggestButton;
    /**
     * Holds the loading dialog only while it is showing; dismissProgress clears it, so a later
     * showProgress creates a fresh one.
     */
    private Dialog progressDialog;
    private Context context;

    private AddChatPresenter feedbackRequest;
    /**
     * Passed unchanged as the app id argument of every sendChat call.
     */
    private int appId = 175162620;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initViews();
    }

    @Override
    public void onResume() {
        setPageName("homepage.activity.PocoCommandSuggessActivity");
        super.onResume();
    }

    /**
     * Every reply dismisses the loading dialog first. Code 8222 shows a success toast and closes
     * the screen with the same exit animation as back. Code 8223 only shows a failure toast and
     * keeps the typed text for another try. Any other code just dismisses the dialog.
     */
    private Handler feedbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();

            switch (msg.what) {
                case 8222:
                    Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(0, R.anim.pop_right_out);
                    break;
                case 8223:
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 该次反馈相关联几个参数
     *
     * @return 返回应用版本、手机型号、系统版本、网络类型等信息
     */
    private String buildDeviceInfo() {
        // Produces "版本" and the version name, then the device model, then "Android" with the
        // release number joined to it without a space, then the network type name, each part
        // separated by a comma and a space.
        StringBuffer buffer = new StringBuffer();
        buffer.append("版本")
                .append(AppInfo.getVersionName(context, HttpUrlUtils.useAppVersion))
                .append(", ")
                .append(Build.MODEL)
                .append(", ")
		        .append("Android")
		        .append(Build.VERSION.RELEASE)
		        .append(", ")
                .append(NetworkHelper.getNetworkTypeName(context));   // 网络类型
        return buffer.toString();
    }

    /**
     * 显示进度条
     */
    private void showProgress(String text) {
        progressDialog = DialogUtil.createLoadingDialog(context, text);
        progressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void dismissProgress() {
        // A dialog that is no longer showing is left alone, so calling this twice, or after the
        // dialog closed by itself, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void initViews() {
        setContentView(R.layout.activity_suggestion);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.poco_setting_ideal);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        suggestButton = (TextView) findViewById(R.id.poco_command_suggess);
        suggestButton.setOnClickListener(this);
        feedbackEdit = (EditText) findViewById(R.id.poco_suggess_text_edit);
    }

    /**
     * Returning true consumes the back key, so the default back handling does not finish the
     * activity a second time without the custom animation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeWithAnimation();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeWithAnimation();
                break;
            case R.id.poco_command_suggess:
                submitFeedback();
                break;
        }
    }

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.pop_right_out);
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        String suggestText = this.feedbackEdit.getText().toString();
        // Empty input is rejected, and so is input identical to the device summary, which is
        // treated as empty too.
        if (TextUtils.isEmpty(suggestText) || suggestText.equals(buildDeviceInfo())) {
            Toast.makeText(context, "建议不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // For the input "crash on save" this yields "crash on save (" followed by the device
        // summary and ")".
        String message = String.format("%s (%s)", suggestText, buildDeviceInfo());

        showProgress("正在提交反馈...");

        if (NetworkHelper.isNetworkConnected(context)) {
            int id = TokenStore.getInstance().getUserId();
            String token = TokenStore.getInstance().getAccessToken();
            // The presenter is created on the first submit and reused afterwards, always posting
            // its replies to feedbackHandler.
            if (feedbackRequest == null) {
                feedbackRequest = new AddChatPresenter(feedbackHandler);
            }
            int from = 0;
            feedbackRequest.sendChat(MyApplication.getRequestQueue(), message, appId, id, token, from);
        } else {
            // Without a connection, the dialog shown just above is closed at once and no request
            // is sent.
            dismissProgress();
            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
        }
    }
}
