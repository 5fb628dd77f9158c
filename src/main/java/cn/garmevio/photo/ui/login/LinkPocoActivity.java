/*
 * Shows a support phone number and calls it on request. Tapping the number opens LinkPopup, and
 * its yes button starts the call. Placing the call needs the CALL_PHONE permission, so it either
 * dials at once or asks through PermissionUtils. The answer comes back through
 * onPermissionsGranted, which dials, or onPermissionsDenied, which opens a settings dialog
 * instead.
 */
package cn.garmevio.photo.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.util.PermissionUtils;
import cn.garmevio.photo.view.popup.LinkPopup;

import java.util.List;

/**
 * 联系客服
 */
public class LinkPocoActivity extends BaseFragmentActivity implements
		View.OnClickListener, PermissionUtils.PermissionCallback {
	/**
	 * Ties the CALL_PHONE request to its branch in the permission callbacks.
	 */
	private static final int REQUEST_PERMISSION_CALL = 1;

	/** 标题文本 */
	private TextView titleView;
	/** 电话号码文本 */
	private TextView phoneView;
	/** 显示popup */
	private LinkPopup callPopup;
	/** 返回按钮 */
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_poco);
		initViews();
	}

	@Override
	public void onResume() {
		// The page name is set before super.onResume(), so it is already in place when the base
		// class resumes.
		setPageName("call_poco");
		super.onResume();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title_tv);
		phoneView = (TextView) findViewById(R.id.linkpoco_phone);
		// The popup gets this activity as its second argument; its yes and no button ids are
		// handled in onClick below.
		callPopup = new LinkPopup(this, this);

		backButton.setOnClickListener(this);
		titleView.setText("联系客服");
		phoneView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			this.overridePendingTransition(R.anim.pop_right_in,
					R.anim.pop_right_out);
			break;
		case R.id.linkpoco_phone:
			// Shows the popup centred in the window of the tapped view.
			callPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.popup_link_yes:
			// The popup closes before the permission check, so a permission prompt does not appear
			// over it.
			callPopup.dismissAndRestore();
			callPhoneWithPermission();
			break;
		case R.id.popup_link_no:
			callPopup.dismissAndRestore();
			break;
		default:
			break;
		}

	}

	/**
	 * 拨打电话权限检查请求
	 */
	private void callPhoneWithPermission() {
		// ACTION_CALL needs CALL_PHONE. If it is granted, dial now; otherwise request it, and
		// onPermissionsGranted dials later.
		if (PermissionUtils.hasPermission(this, "android.permission.CALL_PHONE")) {
			dialPhone();
		} else {
			PermissionUtils.requestPermission(this,
					getString(R.string.permissions_call_phone),
					REQUEST_PERMISSION_CALL, new String[] { "android.permission.CALL_PHONE" });
		}
	}

	/**
	 * 拨打电话，此前需检查权限
	 */
	private void dialPhone() {
		String phoneStr = phoneView.getText().toString();
		// Uses the text shown in phoneView as the tel: number; ACTION_CALL places the call
		// directly instead of opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + phoneStr));
		startActivity(intent);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		switch (requestCode) {
		case REQUEST_PERMISSION_CALL:
			dialPhone();
			break;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		switch (requestCode) {
		case REQUEST_PERMISSION_CALL:
			// After a denial, a dialog explains the reason and offers the setting and cancel
			// buttons instead of dialing.
			PermissionUtils.showSettingsDialog(this,
					getString(R.string.permissions_call_phone), R.string.setting,
					R.string.cancel, perms);
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the system result to PermissionUtils, which calls back onPermissionsGranted or
		// onPermissionsDenied on this activity.
		PermissionUtils.handlePermissionResult(requestCode, permissions,
				grantResults, this);
	}
}
