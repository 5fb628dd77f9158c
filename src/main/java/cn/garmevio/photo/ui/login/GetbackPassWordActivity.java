/*
 * Resets a forgotten password by SMS: the user picks a zone, asks for a code for the phone, then
 * submits the phone, the code and a new password. FindSmsSender and SmsResetModel are both given
 * GetbackHandler, and its message codes start the code countdown, stop the loading state, or show
 * a success dialog whose confirm button closes the page. Server error codes arrive separately as
 * NetWarnCodeEvent through EventBus and become toasts. A shared text watcher keeps the finish
 * button enabled only while all three fields are non-empty and no request is loading.
 */
package cn.garmevio.photo.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.login.account.FindSmsSender;
import cn.garmevio.photo.ui.login.account.SmsResetModel;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.FormValidator;
import cn.garmevio.photo.util.NetworkHelper;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.data.event.NetWarnCodeEvent;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.view.edittext.PassEditLayout;
import cn.garmevio.photo.view.edittext.VerifyEditLayout;
import cn.garmevio.photo.view.textview.TextLoadLayout;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 忘记密码页面
 */
public class GetbackPassWordActivity extends BaseActivity implements android.view.View.OnClickListener{

	/**
	 * Request code for the zone picker, checked in onActivityResult.
	 */
	private static final int REQUEST_COUNTRY = 1;

	private TextView zoneCodeView;
	private EditText phoneEdit;
	private VerifyEditLayout verifyLayout;
	private PassEditLayout newPassLayout;
	private TextLoadLayout submitLayout;
	private GetbackInputWatcher textWatcher;

	/**
	 * Created the first time a reset succeeds and reused after that.
	 */
	private Dialog tipDialog;

	private FindSmsSender sendCodeRequest;
	private SmsResetModel resetRequest;

	/**
	 * Sent only with the code request; resetPassword gets the phone without a zone.
	 */
	private int zoneNum = 86;
	/**
	 * Created during field initialization, so it uses the looper of the thread that builds the
	 * activity.
	 */
	private GetbackHandler handler = new GetbackHandler(this);

	/**
	 * Holds the activity only weakly, so a late message for a collected activity is dropped.
	 */
	private static class GetbackHandler extends Handler{

		private WeakReference<GetbackPassWordActivity> activityRef;

		public GetbackHandler(GetbackPassWordActivity activity){

			activityRef = new WeakReference<GetbackPassWordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg){

			super.handleMessage(msg);

			GetbackPassWordActivity activity = activityRef.get();
			if(null == activity){
				return;
			}

			// Codes that match no case are ignored.
			switch(msg.what){
				case 8242: // 验证码发送成功
					activity.onSendCodeSuccess();
					break;

				case 8240: // 密码重置成功
					activity.showResetSuccessDialog();
					break;

				case 8243: // 空数据
					activity.onEmptyEvent();
					break;

				case 8241: // 请求失败
					activity.stopSubmitLoading();
					break;
			}
		}
	}

	private void onSendCodeSuccess(){

		verifyLayout.startCountdown();
		ToastUtil.getInstance().show("验证码获取成功");
	}

	private void onEmptyEvent(){

	}

	/**
	 * Only stops loading; the button keeps the enabled state it had before.
	 */
	private void stopSubmitLoading(){

		submitLayout.stopLoading();
	}

	/**
	 * 显示重置密码提示框
	 */
	private void showResetSuccessDialog(){

		submitLayout.stopLoading();
		// The dialog is built once; later successes show the same instance.
		if(tipDialog == null){
			tipDialog = DialogUtil.showEditDialog(this, "密码重置成功，请用新密码重新登录", "确认", new DialogUtil.DialogActionListener(){

				@Override
				public void onConfirm(Dialog dialog){

					// Confirming leaves through closeActivity, so the caller gets RESULT_CANCELED.
					closeActivity();
				}

				@Override
				public void onCancel(Dialog dialog){

				}
			});
		}
		tipDialog.show();
	}

	/** 根据错误码提示 */
	@Subscribe
	public void onEvent(NetWarnCodeEvent event){
		// Any code not listed shows "新密码设置失败". This method does not touch the loading state.
		int status = event.getStatusCode();
		switch(status){
			case 552:
			case 553: // 已超出当天次数
				ToastUtil.getInstance().show("验证码获取，已超出当天次数");
				break;

			case 554:
			case 555:
			case 556:
				ToastUtil.getInstance().show("验证码获取失败");
				break;

			case 557: // 验证码错误
				ToastUtil.getInstance().show("验证码错误");
				break;

			case 562: // 手机号未注册
				ToastUtil.getInstance().show("手机未注册");
				break;

			default:
				ToastUtil.getInstance().show("新密码设置失败");
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		// The content view must be set before initViews looks up its views; EventBus registration
		// follows and is undone in onDestroy.
		super.setContentView(R.layout.activity_getback_pass_word);
		initViews();
		EventBus.getDefault().register(this);
	}

	private void initViews(){

		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText("重置密码");

		textWatcher = new GetbackInputWatcher();

		zoneCodeView = (TextView) findViewById(R.id.activity_getback_code);
		zoneCodeView.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.activity_getback_edit_phone);
		phoneEdit.addTextChangedListener(textWatcher);

		verifyLayout = (VerifyEditLayout) findViewById(R.id.activity_getback_verify);
		verifyLayout.setSendOnclickListen(this);
		verifyLayout.addTextWatcher(textWatcher);
		verifyLayout.setEnableRuleEt(phoneEdit);

		newPassLayout = (PassEditLayout) findViewById(R.id.activity_getback_new_pass);
		newPassLayout.addTextWatcher(textWatcher);
		newPassLayout.setHint("设置新密码(6-32位数字和字母)");

		submitLayout = (TextLoadLayout) findViewById(R.id.activity_getback_finish);
		submitLayout.setTitle("重置密码");
		submitLayout.setEnAbled(false);
		submitLayout.setOnClickListener(this);

		resetRequest = new SmsResetModel(handler);
		sendCodeRequest = new FindSmsSender(handler);

		// Shows "+86" at start so the label matches zoneNum.
		setZoneNum(86);
	}

	@Override
	protected void onDestroy(){

		super.onDestroy();
		// Drops messages still queued for this handler, so none is handled after destruction.
		handler.removeCallbacksAndMessages(null);    // 關閉Handler message
		verifyLayout.cancelCountdown();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v){

		switch(v.getId()){
			case R.id.back_btn:
				closeActivity();
				break;

			case R.id.activity_getback_code:
				openZoneSelector();
				break;

			case R.id.activity_getback_finish:
				submitReset();
				break;

			case R.id.verify_edit_send:
				requestVerifyCode();
				break;
		}
	}

	/** 打开地区选择页面 */
	private void openZoneSelector(){

		Intent intent = new Intent();
		intent.putExtra("extra_in_zone_num", zoneNum);
		intent.setClass(this, ZoneNumActivity.class);
		startActivityForResult(intent, REQUEST_COUNTRY);
		overridePendingTransition(R.anim.pop_bottom_in, 0);
	}

	/** 请求获取验证码 */
	private void requestVerifyCode(){

		// Taps do nothing while a countdown runs.
		if(verifyLayout.isCounting()){
			return;
		}

		String phone = phoneEdit.getText()
								.toString();
		// Connectivity is checked before the number, so with no network only "网络连接失败" shows, even
		// for a badly formed number.
		if(!NetworkHelper.isNetworkConnected(this)){
			ToastUtil.getInstance()
					 .show("网络连接失败");
		}else if(validatePhone(phone)){
			// Long.parseLong runs only after validatePhone accepts the number.
			sendCodeRequest.sendFindMessage(Long.parseLong(phone), zoneNum);
		}
	}

	/** 提交密码重置 */
	private void submitReset(){

		// Ignores taps while a reset request is in flight.
		if(submitLayout.isLoading()){
			return;
		}

		String phone = phoneEdit.getText()
								.toString();
		String verifyCode = verifyLayout.getText()
										.toString();
		String password = newPassLayout.getText()
									   .toString();
		if(validatePhone(phone) && validateVerifyCode(verifyCode) && validatePassword(password)){
			submitLayout.startLoading();
			// The phone is parsed only after its validator passes. && stops at the first failing
			// check. The code stays text, so a leading zero is kept.
			resetRequest.resetPassword(Long.parseLong(phone), verifyCode, password);
		}
	}

	/** 校验手机号码 */
	private boolean validatePhone(String phone){

		boolean result = false;
		// An empty number returns false with no toast; only a non-empty number in the wrong format
		// shows one.
		if(!TextUtils.isEmpty(phone)){
			if(!FormValidator.isPhoneNumber(phone)){
				ToastUtil.getInstance()
						 .show("手机号格式不正确");
			}else{
				result = true;
			}
		}
		return result;
	}

	/** 校验验证码 */
	private boolean validateVerifyCode(String vCode){

		boolean result = false;
		// Same rule as the phone: an empty code returns false with no toast.
		if(!TextUtils.isEmpty(vCode)){
			if(!FormValidator.isVerifyCode(vCode)){
				ToastUtil.getInstance()
						 .show("验证码格式不正确");
			}else{
				result = true;
			}
		}
		return result;
	}

	/** 校验密码 */
	private boolean validatePassword(String password){

		boolean result = false;
		// An empty password returns false with no toast. Otherwise the digit-and-letter check runs
		// before isValidPassword; "abcdef" fails the first check with "密码需同时包含数字和字母".
		if(!TextUtils.isEmpty(password)){
			if(!FormValidator.containsDigitAndLetter(password)){
				ToastUtil.getInstance()
						 .show("密码需同时包含数字和字母");
			}else if(!FormValidator.isValidPassword(password)){
				ToastUtil.getInstance().show("密码格式不正确");
			}else{
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		boolean result;
		// The back key goes through closeActivity, so it sets the same result and uses the same
		// exit animation as the back button. Returning true stops the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){

			closeActivity();
			result = true;
		}else{

			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** 关闭界面 */
	private void closeActivity(){

		// The result is set before finish, so the caller gets RESULT_CANCELED when this page
		// closes.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, R.anim.pop_right_out);
	}

	/** 重置按钮状态 */
	private void resetVerifyLayout(){

		if((!verifyLayout.isCounting())){
			verifyLayout.onCountdownFinished();
		}
	}

	/** 根据输入状态更新按钮状态 */
	private void updateSubmitEnabled(){

		// Skipped while loading, so typing during a request cannot re-enable the button.
		if(!submitLayout.isLoading()){
			int phoneLength = phoneEdit.getText()
									   .length();
			int verifyLength = verifyLayout.getText()
										   .length();
			int passLength = newPassLayout.getText()
										  .length();

			// Only lengths are checked here; format checks wait for submitReset.
			if(phoneLength >= 1 && verifyLength >= 1 && passLength >= 1){
				submitLayout.setEnAbled(true);
			}else{

				submitLayout.setEnAbled(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or other results leave the zone unchanged.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case REQUEST_COUNTRY:
					onZoneResult(data);
					break;
			}
		}
	}

	/** 选择地区返回 */
	private void onZoneResult(Intent data){

		if(data != null){

			// Falls back to 86 when the picker returns no zone extra.
			int zoneNum = data.getIntExtra("extra_out_zone_num", 86);
			setZoneNum(zoneNum);
		}
	}

	/**
	 * 设置地区
	 */
	private void setZoneNum(int zoneNum){

		this.zoneNum = zoneNum;
		// Shows the zone with a plus sign; 852 becomes "+852".
		zoneCodeView.setText("+" + zoneNum);
	}

	/**
	 * 输入框监听器
	 */
	private class GetbackInputWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){
		}

		@Override
		public void afterTextChanged(Editable s){

			resetVerifyLayout();
			updateSubmitEnabled();
		}
	}
}
