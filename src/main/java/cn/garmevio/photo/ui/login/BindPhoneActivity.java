/*
 * Lets the user bind a phone number to the account: the user picks a zone, asks for an SMS code,
 * and then submits the phone, the code and, when not logged in, a password. BindSmsSender and
 * SmsBindModel are both given BindPhoneHandler, and its message codes drive the screen: they start
 * the countdown, clear the loading state, or post a BindPhoneEvent and close the page. Server
 * error codes arrive separately as NetWarnCodeEvent through EventBus and become toasts. One shared
 * text watcher reruns updateSubmitEnabled after every edit. The loading flag of submitLayout both
 * blocks double submits and freezes the button state.
 */
package cn.garmevio.photo.ui.login;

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
import cn.garmevio.photo.ui.login.account.BindSmsSender;
import cn.garmevio.photo.ui.login.account.SmsBindModel;
import cn.garmevio.photo.util.FormValidator;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.data.event.BindPhoneEvent;
import cn.garmevio.photo.data.event.NetWarnCodeEvent;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.view.edittext.PassEditLayout;
import cn.garmevio.photo.view.edittext.VerifyEditLayout;
import cn.garmevio.photo.view.textview.TextLoadLayout;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 绑定手机号页面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code for the zone picker; onActivityResult uses it to send that result to
	 * onZoneResult.
	 */
	private static final int REQUEST_COUNTRY = 1;

	private PassEditLayout passwordLayout;
	private VerifyEditLayout verifyLayout;
	private TextLoadLayout submitLayout;
	private TextView zoneCodeView;
	private EditText phoneEdit;

	private BindPhoneInputWatcher textWatcher;

	/**
	 * Read from the extra_in_change_pwd intent extra, and used here only to choose the title text.
	 */
	private boolean changePwd;
	/**
	 * True when LoginStatusStore reports a logged-in user. The password field is then hidden and
	 * never checked, and the scene sent is "change_bind" instead of "bind".
	 */
	private boolean changeMode;
	private BindSmsSender sendCodeRequest;
	private SmsBindModel bindRequest;

	/**
	 * Zone code sent with each SMS code request. It starts at 86 and changes only when the zone
	 * picker returns RESULT_OK.
	 */
	private int zoneNum = 86;
	/**
	 * Created during field initialization, so it uses the looper of the thread that builds the
	 * activity.
	 */
	private BindPhoneHandler handler = new BindPhoneHandler(this);

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity reachable. Messages that arrive after it is collected are dropped.
	 */
	private static class BindPhoneHandler extends Handler{

		private WeakReference<BindPhoneActivity> activityRef;

		public BindPhoneHandler(BindPhoneActivity activity){

			activityRef = new WeakReference<BindPhoneActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg){

			super.handleMessage(msg);

			BindPhoneActivity activity = activityRef.get();
			if(null == activity){
				return;
			}

			// Codes that match no case are ignored.
			switch(msg.what){
				case 300: // 绑定成功
					activity.onBindSuccess(msg);
					break;

				case 302: // 验证码发送成功
					activity.onSendCodeSuccess(msg);
					break;

				case 301: // 请求失败
					activity.onRequestError();
					break;

				case 303: // 空数据
					activity.onEmptyEvent();
					break;
			}
		}
	}

	private void onSendCodeSuccess(Message msg){

		// Once the countdown runs, requestVerifyCode refuses to resend until it ends.
		verifyLayout.startCountdown();
		ToastUtil.getInstance().show("获取验证码成功");
	}

	private void onEmptyEvent(){
	}

	private void onRequestError(){

		resetLoadingState();
	}

	private void onBindSuccess(Message msg){

		ToastUtil.getInstance().show("绑定成功");
		// The number is read from the field when success arrives, so the BindPhoneEvent carries
		// whatever the field holds at that moment.
		String phone = phoneEdit.getText().toString();
		resetLoadingState();
		BindPhoneEvent event = new BindPhoneEvent();
		event.setPhone(phone);

		EventBus.getDefault().post(event);
		closeActivity();
	}

	/** 根据错误码提示 */
	@Subscribe
	public void eventFailToast(NetWarnCodeEvent event){

		// The loading state is cleared first, so every failure code, listed or not, gives the form
		// back to the user; the switch only picks the toast text.
		resetLoadingState();
		int status = event.getStatusCode();
		switch(status){
			case 550: // 手机号码错误
				ToastUtil.getInstance().show("手机号码错误");
				break;

			case 557: // 验证码错误
				ToastUtil.getInstance().show("验证码错误");
				break;

			case 554:
			case 555:
			case 556:
				ToastUtil.getInstance().show("验证码获取失败");
				break;

			case 552:
			case 553: // 已超出当天次数
				ToastUtil.getInstance().show("验证码获取，已超出当天次数");
				break;

			case 551: // 手机号已被绑定
				ToastUtil.getInstance().show("该手机号码已被绑定");
				break;
			case 561:
			case 523:
			case 558:
			case 559:
			case 563:
				ToastUtil.getInstance().show("绑定失败");
				break;
			default:
				ToastUtil.getInstance().show("数据错误");
		}
	}

	/**
	 * Order matters here: updateSubmitEnabled does nothing while submitLayout is loading, so
	 * loading must stop first or the button keeps its old state.
	 */
	private void resetLoadingState(){

		submitLayout.stopLoading();
		updateSubmitEnabled();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		// Registered before the views exist and unregistered in onDestroy.
		EventBus.getDefault().register(this);
		// Must run before initViews, which reads changePwd and changeMode.
		readIntentData();
		initViews();
	}

	/** 读取传递数据 */
	private void readIntentData(){

		Intent intent = getIntent();
		changeMode = new LoginStatusStore(this).isLoggedIn();
		changePwd = intent.getBooleanExtra("extra_in_change_pwd", false);
	}

	protected void initViews(){

		super.setContentView(R.layout.activity_bind_phone);

		String titleStr = changePwd ? "更换手机绑定" : "绑定手机";
		((TextView) findViewById(R.id.title_tv)).setText(titleStr);

		findViewById(R.id.back_btn).setOnClickListener(this);

		textWatcher = new BindPhoneInputWatcher();

		zoneCodeView = (TextView) findViewById(R.id.bind_phone_code);
		zoneCodeView.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.bind_phone_edit_phone);
		phoneEdit.addTextChangedListener(textWatcher);

		verifyLayout = (VerifyEditLayout) findViewById(R.id.bind_phone_verify);
		verifyLayout.addTextWatcher(textWatcher);
		verifyLayout.setSendOnclickListen(this);
		verifyLayout.setEnableRuleEt(phoneEdit);

		passwordLayout = (PassEditLayout) findViewById(R.id.bind_phone_password);
		passwordLayout.setHint("设置登录密码(6-32位数字和字母)");
		passwordLayout.addTextWatcher(textWatcher);
		passwordLayout.setVisibility(changeMode ? View.GONE : View.VISIBLE);

		submitLayout = (TextLoadLayout) findViewById(R.id.bind_phone_btn);
		submitLayout.setTitle("完成");
		// The button starts disabled; the text watcher enables it once the required fields are
		// non-empty.
		submitLayout.setEnAbled(false);
		submitLayout.setOnClickListener(this);

		// Both request objects share one handler, so all their results flow through
		// BindPhoneHandler.
		bindRequest = new SmsBindModel(handler);
		sendCodeRequest = new BindSmsSender(handler);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		EventBus.getDefault().unregister(this);

		// Drops messages still queued for this handler, so none is handled after destruction.
		handler.removeCallbacksAndMessages(null);    // 關閉Handler message
		verifyLayout.cancelCountdown();
	}

	@Override
	public void onClick(View v){

		switch(v.getId()){
			case R.id.back_btn:
				closeActivity();
				break;

			case R.id.bind_phone_code:
				openZoneSelector();
				break;

			case R.id.bind_phone_btn:
				submitBind();
				break;

			case R.id.verify_edit_send:
				requestVerifyCode();
				break;
		}
	}

	/** 发送验证码请求 */
	private void requestVerifyCode(){

		// Taps on the send control do nothing while a countdown runs, so at most one code is
		// requested per countdown.
		if(verifyLayout.isCounting()){
			return;
		}

		String phone = phoneEdit.getText().toString();
		// Only a non-empty number that passes FormValidator.isPhoneNumber is sent; otherwise
		// validatePhone has already shown a toast.
		if(validatePhone(phone)){
			String accessToken = TokenStore.getInstance()
										   .getAccessToken();
			sendCodeRequest.sendBindMessage(phone, zoneNum, accessToken);
		}
	}

	/** 提交绑定数据请求 */
	private void submitBind(){

		// Ignores taps while a bind request is in flight.
		if(submitLayout.isLoading()){
			return;
		}

		String phone = phoneEdit.getText().toString();
		String vCode = verifyLayout.getText().toString();
		String password = passwordLayout.getText().toString();

		// && stops at the first failed check, so only one toast shows; an empty code shows
		// "验证码不能为空" even if the password is also invalid.
		if(validatePhone(phone) && validateVerifyCode(vCode) && validatePassword(password)){
			submitLayout.startLoading();

			int userId = TokenStore.getInstance()
								   .getUserId();
			String token = TokenStore.getInstance()
									 .getAccessToken();
			String scene = changeMode ? "change_bind" : "bind";
			bindRequest.bindMobile(userId, vCode, password, scene, phone, token);
		}
	}

	/** 校验手机号码 */
	private boolean validatePhone(String phone){

		boolean result = false;
		if(TextUtils.isEmpty(phone)){
			ToastUtil.getInstance().show("手机号不能为空");
		}else if(!FormValidator.isPhoneNumber(phone)){
			ToastUtil.getInstance().show("手机号格式不正确");
		}else{
			result = true;
		}
		return result;
	}

	/** 校验验证码 */
	private boolean validateVerifyCode(String vCode){

		boolean result = false;
		if(TextUtils.isEmpty(vCode)){
			ToastUtil.getInstance().show("验证码不能为空");
		}else if(!FormValidator.isVerifyCode(vCode)){
			ToastUtil.getInstance().show("验证码格式不正确");
		}else{
			result = true;
		}
		return result;
	}

	/** 校验密码 */
	private boolean validatePassword(String password){

		// Starts as true, so in changeMode any password, even an empty one, passes. Otherwise the
		// checks run in order: non-empty, then digits plus letters, then
		// FormValidator.isValidPassword.
		boolean result = true;
		if(!changeMode){
			if(TextUtils.isEmpty(password)){
				ToastUtil.getInstance().show("密码不能为空");
				result = false;
			}else if(!FormValidator.containsDigitAndLetter(password)){
				ToastUtil.getInstance().show("密码需同时包含数字和字母");
				result = false;
			}else if(!FormValidator.isValidPassword(password)){
				ToastUtil.getInstance().show("密码格式不正确");
				result = false;
			}
		}
		return result;
	}

	/** 打开地区选择页面 */
	private void openZoneSelector(){

		Intent intent = new Intent();
		intent.putExtra("extra_in_zone_num", zoneNum);
		intent.setClass(this, ZoneNumActivity.class);
		startActivityForResult(intent, REQUEST_COUNTRY);
		overridePendingTransition(R.anim.pop_bottom_in, 0);
	}

	/** 关闭页面 */
	private void closeActivity(){

		finish();
		overridePendingTransition(0, R.anim.pop_right_out);
	}

	/** 重置按钮状态 */
	private void resetVerifyLayout(){

		// Runs after every edit. It leaves a running countdown alone and otherwise calls
		// onCountdownFinished to return the verify control to its idle state.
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
			// In changeMode the password length counts as 1, so a non-empty phone and code are
			// enough even though the hidden password is empty.
			int passLength = changeMode ? 1 : passwordLayout.getText()
															.length();

			// Only lengths are checked here; format checks wait for submitBind.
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
	private class BindPhoneInputWatcher implements TextWatcher{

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
