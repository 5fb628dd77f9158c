/*
 * Lets a user who signed in through a partner platform bind an existing account by entering its
 * user name and password. onClick checks the input and the network, reads the partner credentials
 * passed in the launching Intent, starts the bind through PartnerAccountManager and shows a
 * loading dialog. The manager reports back through handler, which closes the dialog and either
 * finishes with RESULT_OK or shows a toast so the user can retry. The right button cancels with
 * RESULT_CANCELED, and the back key is blocked, so these are the only ways out.
 */
package cn.garmevio.photo.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.NetworkHelper;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.account.PartnerAccountManager;

public class BindOldPocoActivity extends BaseActivity implements View.OnClickListener {
	private final String tag = getClass().getSimpleName();

	private Context context;
	private ImageView backButton;
	private TextView rightButton;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private TextView loginButton;
	private Dialog loadingDialog;

	private PartnerAccountManager loginClient;

	/**
	 * Read once in onCreate; onClick expects "platform" and that platform's partner fields in
	 * here.
	 */
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_bind_old_poco);
		readExtras();
		initViews();
	}

	@Override
	public void onResume() {
		setPageName(BindOldPocoActivity.class.getSimpleName());
		super.onResume();
	}

	protected void readExtras() {
		extras = getIntent().getExtras();
	}

	protected void initViews() {
		TextView titleTextView = (TextView) findViewById(R.id.title_tv);
		titleTextView.setText(R.string.account_bind);

		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.INVISIBLE);

		rightButton = (TextView) findViewById(R.id.right_btn);
		rightButton.setText(R.string.poco_login_enter_not_bind);
		rightButton.setOnClickListener(this);

		loginButton = (TextView) findViewById(R.id.poco_login_btn);
		loginButton.setOnClickListener(this);

		userNameEdit = (EditText) findViewById(R.id.poco_user_name);
		userNameEdit.setText("");
		passwordEdit = (EditText) findViewById(R.id.poco_password);
		passwordEdit.setText("");

		// handler is a field initialised when the activity is constructed, so it is already
		// non-null when it is passed here.
		loginClient = new PartnerAccountManager(handler);
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			cancelAndFinish();
			break;
		case R.id.poco_login_btn:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);

			String userName = userNameEdit.getText().toString().trim();
			// Both fields are trimmed, so input made only of spaces counts as empty.
			String password = passwordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
				Toast.makeText(context, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			} else {
				if (!NetworkHelper.isNetworkConnected(context)) {
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					break;
				}

				String partner = extras.getString("platform");

				// Weibo and QQ use the plain bind call; weixin_open also sends unionid and a
				// refresh token through the unionid variant.
				if (partner.equals("sinaweibo") || partner.equals("qq_open")) {
					// Bundle.getInt returns 0 when "user_id" is missing.
					int user_id = extras.getInt("user_id");

					String access_token = extras.getString("access_token");
					String openid = extras.getString("openid");
					String partner_access_token = extras.getString("partner_access_token");
					loginClient.bindAnotherAccount(MyApplication.getRequestQueue(), user_id, access_token, userName, password, partner, openid, partner_access_token);
				} else if (partner.equals("weixin_open")) {
					int user_id = extras.getInt("user_id");
					String access_token = extras.getString("access_token");
					String openid = extras.getString("openid");
					String unionid = extras.getString("unionid");
					String partner_access_token = extras.getString("partner_access_token");
					String partner_refresh_token = extras.getString("partner_refresh_token");
					loginClient.bindAnotherAccountWithUnionId(MyApplication.getRequestQueue(), user_id, access_token, userName, password, partner, openid, unionid, partner_access_token,
							partner_refresh_token);
				}
				// The dialog is shown after the request has started; the handler dismisses it
				// whatever message comes back.
				showLoginDialog();
			}
			break;
		}
	}

	private void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, R.anim.pop_right_out);
	}

	private void showLoginDialog() {
		// Skips showing while the activity is finishing, so no dialog is attached to a closing
		// window.
		if (context != null && !isFinishing()) {
			loadingDialog = DialogUtil.createLoadingDialog(context, "正在登录");
			loadingDialog.show();
		}
	}

	/**
	 * Clears the reference after dismissing, so later calls, such as the repeated ones in handler,
	 * do nothing.
	 */
	private void dismissLoginDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Created at construction time on the main thread, so messages run on the main looper; every
	 * message first dismisses the loading dialog, whatever its what value.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissLoginDialog();
			switch (msg.what) {



			case 8214:
				// 账号绑定成功
				dismissLoginDialog();
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case 8215:
				// 账号绑定失败
				dismissLoginDialog();
				// An arg1 of 2 shows the wrong account or password toast; any other value shows
				// the generic failure toast.
				if(msg.arg1 == 2){
					Toast.makeText(context, "账号或密码有误，请重新绑定", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, "登录失败，请重新绑定", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
	};

}
