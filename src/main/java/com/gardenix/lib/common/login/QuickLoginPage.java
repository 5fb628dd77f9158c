/*
 * Builds a phone-number and SMS-code login page entirely in code, then drives two requests from
 * it. Tapping the code button checks that the phone field is not empty and asks for a code;
 * verifyCodeCallback toasts the result and then either starts a 60-second countdown or re-enables
 * the button. The canGetCode flag is shared by the click handler, that callback and the timer.
 * Submit sends phone and code; loginCallback shows a progress dialog while the request runs, and
 * on success stores the credentials through Configure, notifies the listener and closes the page.
 * The context is cast to Activity for back, close and keyboard handling, so it must be one.
 */
package com.gardenix.lib.common.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.ctrls.HighlightTextView;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.ProgressDialog;
import android.widget.Toast;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.request.DataResult;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.LoginData;
import com.gardenix.lib.theme.DynamicTheme;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

public class QuickLoginPage extends BasePage implements View.OnClickListener {
	
	private ImageButton backButton;
	private HighlightTextView agreementText;
	private TextView getCodeButton;
	private TextView submitButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	/**
	 * Created lazily when a login request starts, and set back to null when dismissed.
	 */
	private ProgressDialog progressDialog;
	private OnLoginListener loginListener;
	/**
	 * Phone number passed to the last login() call, saved by the success handler.
	 */
	private String phoneNum;
	
	
	public QuickLoginPage(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		
		// Each theme colour falls back to the same default value when the theme lacks that key.
		int generalColor = DynamicTheme.getTheme().getColor("generalColor", -82137);
		int generalPressColor = DynamicTheme.getTheme().getColor("generalPressColor", -82137);
		int generalTextColor = DynamicTheme.getTheme().getColor("generalTextColor", -82137);
		
		setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams topbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getResources().getInteger(R.integer.dw_topbar_height)));
		topbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		TopBar topBar = new TopBar(context);	
		// The generated id is needed for the BELOW rule that places the content layout under the
		// top bar.
		topBar.setId(Utils.generateViewId());
		addView(topBar, topbarParams);
		{
			
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backButton = new ImageButton(getContext());
			backButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
			backButton.setOnClickListener(this);
			topBar.addView(backButton, backParams);
			
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView title = new TextView(context);
			title.setText("快捷登录");
			title.setTextColor(0xff333333);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			topBar.addView(title, titleParams);
		}
		
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, topBar.getId());
		contentParams.topMargin = Utils.getRealPixel2(40);
		contentParams.leftMargin = Utils.getRealPixel2(80);
		contentParams.rightMargin = Utils.getRealPixel2(80);
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(contentLayout, contentParams);
		{
			LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(110));
			RelativeLayout inputLayout = new RelativeLayout(context);
			contentLayout.addView(inputLayout, inputLayoutParams);
			{
				
				RelativeLayout.LayoutParams getCodeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				getCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				getCodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
				getCodeButton = new TextView(context);
				getCodeButton.setText("获取验证码");
				getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				getCodeButton.setTextColor(generalTextColor);
				getCodeButton.setOnClickListener(this);
				// The id lets the phone field be laid out LEFT_OF this button.
				getCodeButton.setId(Utils.generateViewId());
				inputLayout.addView(getCodeButton, getCodeParams);
				
				RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(110));
				// MATCH_PARENT combined with LEFT_OF limits the phone field to the space left of
				// the code button.
				phoneParams.addRule(RelativeLayout.LEFT_OF, getCodeButton.getId());
				phoneEdit = new EditText(context);
				phoneEdit.setBackgroundDrawable(null);
				phoneEdit.setHint("手机号");
				phoneEdit.setGravity(Gravity.CENTER_VERTICAL);
				phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				phoneEdit.setTextSize(15);
				phoneEdit.setSingleLine();
				// Limits entry to 11 characters; the click handler only checks that the field is
				// not empty.
				phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
				phoneEdit.setPadding(0, 0, 0, 0);
				phoneEdit.setTextColor(0xff333333);
				phoneEdit.setHintTextColor(0xffaaaaaa);
				inputLayout.addView(phoneEdit, phoneParams);
			}
			
			LinearLayout.LayoutParams dividLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			{
				
				View dividView = new View(context);
				dividView.setBackgroundColor(0xffebebeb);
				contentLayout.addView(dividView, dividLayoutParams);
			}
			
			LinearLayout.LayoutParams verifyCodeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(110));
			codeEdit = new EditText(context);
			codeEdit.setHint("验证码");
			codeEdit.setPadding(0, 0, 0, 0);
			codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			codeEdit.setSingleLine();
			codeEdit.setHintTextColor(0xffaaaaaa);
			codeEdit.setTextColor(0xff333333);
			codeEdit.setBackgroundDrawable(null);
			contentLayout.addView(codeEdit, verifyCodeParams);
			
			LinearLayout.LayoutParams dividParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			View dividView = new View(context);
			dividView.setBackgroundColor(0xffebebeb);
			contentLayout.addView(dividView, dividParams);
			
			GradientDrawable normalShape = new GradientDrawable();
			normalShape.setColor(generalColor);
			normalShape.setCornerRadius(Utils.getRealPixel2(90));
			GradientDrawable pressShape = new GradientDrawable();
			pressShape.setColor(generalPressColor);
			pressShape.setCornerRadius(Utils.getRealPixel2(90));
			LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
			submitParams.topMargin = Utils.getRealPixel2(50);
			submitButton = new TextView(context);
			submitButton.setText("完成");
			submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			submitButton.setTextColor(0xffffffff);
			submitButton.setGravity(Gravity.CENTER);
			// The selector switches between the two rounded shapes for the normal and pressed
			// states.
			submitButton.setBackgroundDrawable(Utils.newSelector(context, normalShape, pressShape));
			submitButton.setOnClickListener(this);
			contentLayout.addView(submitButton, submitParams);
			
			LinearLayout.LayoutParams agreementParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			agreementParams.topMargin = Utils.getRealPixel2(28);
			agreementText = new HighlightTextView(context);
			agreementText.setText("注册即表示同意《示例用户协议》");
			agreementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			agreementText.setHighlightTextColor(generalTextColor);
			agreementText.setTextColor(0xff666666);
			agreementText.setHighlightText("《示例用户协议》");
			agreementText.setOnClickListener(this);
			contentLayout.addView(agreementText, agreementParams);
		}
	}
	
	private void requestVerifyCode(String phone) {
		RequestUtils.getQuickVerityCode(phone, verifyCodeCallback);
	}
	
	/**
	 * Field initialisers run before the constructor body, so this callback and the timer already
	 * exist when initView runs.
	 */
	private OnResponseListener<LoginData> verifyCodeCallback = new OnResponseListener<LoginData>() {
		
		@Override
		public void onResponse(LoginData result, String error, int id) {
			handleResponse(result, error, id);
		}
		
		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
			
			// Every state except FINISH shows the fetching label; the response handler later
			// replaces it with the countdown or retry text.
			if (state != RequestContoller.RequestState.FINISH) {
				
				getCodeButton.setText("正在获取...");
			}
		}
		
		@Override
		public void onCacheCallback(LoginData result) {
			
			handleCache(result);
		}
		
		// With no data it shows a network-error toast and re-enables the button. Otherwise it
		// toasts the server message if there is one, or a default; on success the countdown starts
		// and canGetCode stays false, and on failure the retry label returns and the button is
		// re-enabled.
		public void handleResponse(LoginData data, String error, int id) {
			
			if (data != null) {
				
				String defaultToast = "获取验证码失败";
				Toast toast = null;
				
				if (DataResult.isSuccess(data.result)) {
					String toastMsg = "验证码发送成功";
					if (!TextUtils.isEmpty(data.message))
						toastMsg = data.message;
					toast = Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT);
				} else {
					if (data.message != null && data.message.length() > 0)
						defaultToast = data.message;
					
					toast = Toast.makeText(getContext(), defaultToast, Toast.LENGTH_SHORT);
				}
				
				toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
				toast.show();
				
				if (DataResult.isSuccess(data.result)) {
					
					countDownTimer.start();
				} else {
					getCodeButton.setText("重新获取");
					canGetCode = true;
				}
				
			} else {
				Toast toast = Toast.makeText(getContext(), "获取验证码失败，网络异常", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
				toast.show();
				getCodeButton.setText("重新获取");
				canGetCode = true;
			}
		}
		
		public void handleCache(LoginData data) {
			
		}
	};
	
	private void login(String phone, String verifyCode) {
		this.phoneNum = phone;
		RequestUtils.quickLogin(phone, verifyCode, loginCallback);
	}
	
	private OnResponseListener<LoginData> loginCallback = new OnResponseListener<LoginData>() {
		
		@Override
		public void onResponse(LoginData result, String error, int id) {
			handleResponse(result, error, id);
		}
		
		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
			
			// The message is set each time the dialog is shown; FINISH dismisses it and drops the
			// reference, so the next request builds a new dialog.
			if (state != RequestContoller.RequestState.FINISH) {
				
				if (progressDialog == null) {
					
					progressDialog = new ProgressDialog(getContext());
				}
				progressDialog.setMessage("正在登录...");
				progressDialog.show();
			} else if (progressDialog != null) {
				
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
		@Override
		public void onCacheCallback(LoginData result) {
			
			handleCache(result);
		}
		
		public void handleResponse(LoginData data, String error, int id) {
			
			// Whichever of the FINISH state or the response arrives first dismisses the dialog,
			// and the null check makes the other do nothing.
			if (progressDialog != null) {
				
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			if (data != null) {
				
				// Login counts as successful only if the result succeeded and user id, access
				// token and refresh token are all non-empty; otherwise a toast is shown and the
				// page stays open.
				if (! DataResult.isSuccess(data.result) || TextUtils.isEmpty(data.user_id) || TextUtils.isEmpty(data.access_token) || TextUtils.isEmpty(data.refresh_token)) {
					String toastMsg = "登录失败";
					if (data.message != null && data.message.length() > 0)
						toastMsg = data.message;
					
					Toast toast = Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
					toast.show();
					
					return;
				}
				
				Configure.setLoginUid(data.user_id);
				Configure.setLoginToken(data.access_token);
				Configure.setRefreshToken(data.refresh_token);
				// Optional fields are replaced in the data object with empty strings, so Configure
				// never receives null for them.
				if (data.expire_time == null)
					data.expire_time = "";
				Configure.setLoginTokenExpireIn(data.expire_time);
				if (data.nickname == null)
					data.nickname = "";
				Configure.setNickname(data.nickname);
				if (data.user_icon == null)
					data.user_icon = "";
				Configure.setUserIcon(data.user_icon);
				Configure.setLoginPhoneNum(phoneNum);
				Configure.setLecturer(data.is_lecturer);
				// Persists only after every setter has run, then notifies the listener and closes
				// this popup page.
				Configure.saveConfig(getContext());
				
				if (loginListener != null)
					loginListener.onLogin();
				
				Main.getInstance().closePopupPage(QuickLoginPage.this);
				
			} else {
				
				Toast toast = Toast.makeText(getContext(), "登录失败，网络异常", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
				toast.show();
			}
		}
		
		public void handleCache(LoginData data) {
			
		}
	};

	/**
	 * True while a code request may be sent; cleared on tap and on every countdown tick, and
	 * restored on a failed request or when the countdown ends.
	 */
	private boolean canGetCode = true;
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			((Activity)getContext()).onBackPressed();
		} else if (v == agreementText) {
			
			Main.getInstance().openLink("http://share.example/pages/agree/");
			
		} else if (v == getCodeButton) {
			
			if (canGetCode) {
				
				// Trims the input and removes inner spaces; only emptiness is rejected here.
				String phone = phoneEdit.getText().toString().trim().replace(" ", "");
				if (phone.length() == 0) {
					
					Toast toast = Toast.makeText(getContext(), "请正确填写手机号码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
					toast.show();
					return;
				}
				
				canGetCode = false;
				requestVerifyCode(phone);
			}
		} else if (v == submitButton) {
			
			// Submit sends whatever was entered, without checking for empty fields or whether a
			// code was requested.
			String phone = phoneEdit.getText().toString().trim().replace(" ", "");
			String verifyCode = codeEdit.getText().toString().trim().replace(" ", "");
			login(phone, verifyCode);
			
		}
	}

	/**
	 * Runs 60 s and ticks every second; the label shows whole seconds by integer division, so
	 * 59980 ms left shows 59.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
			canGetCode = false;
			getCodeButton.setText((millisUntilFinished/1000) + "秒");
		}
		
		@Override
		public void onFinish() {
			
			canGetCode = true;
			getCodeButton.setText("重新获取");
		}
	};
	
	@Override
	public void onClose() {
		// Detaches both callbacks and cancels the countdown so that neither keeps updating this
		// page after it closes.
		RequestUtils.removeOnResponseListener(loginCallback);
		RequestUtils.removeOnResponseListener(verifyCodeCallback);
		countDownTimer.cancel();
		Utils.hideInput((Activity)getContext());
	}
	
	public void setOnLoginListener(OnLoginListener listener) {
		loginListener = listener;
	}
	public void setPhoneNum(String phoneNum) {
		// Ignores empty input and the literal string "null", leaving the field unchanged.
		if (!TextUtils.isEmpty(phoneNum) && !phoneNum.equals("null"))
			phoneEdit.setText(phoneNum);
	}
}
