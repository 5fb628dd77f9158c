/*
 * Lets a signed-in user edit their profile (nickname, city, signature, gender, avatar and cover
 * image), starting from a UserInfoSet passed in the launching intent. Text fields are edited in
 * child activities started for result, and gender in a popup. Each such edit updates a working
 * field and sets infoChanged, which reveals the save button, and saving sends all text fields at
 * once through UserInfoUpdater. Avatar and cover images use two separate PhotoPicker instances:
 * the avatar picker reports to uiHandler and the cover picker reports to messageHandler. Image
 * results are saved at once, written into userInfo, persisted through UserInfoHelper, and handed
 * back to the caller when the activity finishes.
 */
package cn.garmevio.photo.ui.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.PermissionUtils;
import cn.garmevio.photo.util.PhotoPicker;
import cn.garmevio.photo.util.StorageState;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.data.model.CityBean;
import cn.garmevio.photo.data.model.EditorModel;
import cn.garmevio.photo.data.model.TokenBean;
import cn.garmevio.photo.data.model.blog.Size750;
import cn.garmevio.photo.data.model.center.CoverSpaceImgUrl;
import cn.garmevio.photo.data.model.center.User;
import cn.garmevio.photo.data.model.center.UserInfoSet;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.login.UserInfoStore;
import cn.garmevio.photo.ui.main.FragmentMainActivity;
import cn.garmevio.photo.ui.user.helper.UserInfoHelper;
import cn.garmevio.photo.ui.user.center.SpaceImgSaver;
import cn.garmevio.photo.ui.user.center.UserHeadPreloader;
import cn.garmevio.photo.ui.user.center.UserInfoUpdater;
import cn.garmevio.photo.view.OverlayPopup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener,
		PermissionUtils.PermissionCallback {
	// 昵称
	private RelativeLayout nickRow;
	private TextView nickText;
	/**
	 * Working copy of the nickname. It is compared against the editor's result and sent on save.
	 */
	private String nickname;
	// 头像
	private RelativeLayout headRow;
	private SimpleDraweeView avatarView;
	// 封面
	private RelativeLayout coverRow;
	private SimpleDraweeView coverView;
	// 性别
	private RelativeLayout genderRow;
	private TextView genderText;
	/**
	 * Holds "male" or "female" once setGender runs; fillViews shows any other value, including
	 * null, as female.
	 */
	private String gender;
	// 城市
	private RelativeLayout cityRow;
	private TextView cityText;
	private String cityName;
	/**
	 * City id sent on save. It is replaced only when the city editor reports is_change.
	 */
	private long cityId;
	// p网id
	private TextView pocoIdText;
	// 签名
	private RelativeLayout signatureRow;
	private TextView signatureText;
	private String signature;

	/**
	 * URL reported after an avatar upload, copied into every avatar size in userInfo.
	 */
	private String avatarUrl;
	private String avatarPath;
	/**
	 * URL reported by the cover upload step, then stored on the profile through saveSpaceImgUrl.
	 */
	private String coverUrl;
	private String coverPath;

	/**
	 * Created lazily by confirmSave and reused on later back presses.
	 */
	private Dialog saveDialog;

	private ImageView backButton;
	private TextView saveButton;
	private TextView titleText;

	/**
	 * Stays 0 when the token was not valid in onCreate, because it is only assigned there.
	 */
	private int userId;
	private String accessToken;
	private TokenBean token;
	/**
	 * Set by any text or gender edit. It shows the save button, makes back ask for confirmation,
	 * and is cleared only in applyUserInfoResult.
	 */
	private boolean infoChanged;
	/**
	 * Images are saved as soon as they upload, so this flag and avatarChanged only make back
	 * return RESULT_OK with the updated info, without any prompt.
	 */
	private boolean coverChanged;
	private boolean avatarChanged;

	/**
	 * 用户信息
	 */
	private UserInfoSet userInfo;
	/**
	 * Window decor view, used as the anchor for every popup menu.
	 */
	private View root;

	/**
	 * 上传封面
	 */
	private SpaceImgSaver coverUploader;

	/**
	 * 上传个人信息
	 */
	private UserInfoUpdater infoUploader;

	/**
	 * 选择照片
	 */
	private PhotoPicker photoPicker;
	/**
	 * At most one loading dialog exists at a time, because showLoading dismisses the previous one
	 * first.
	 */
	private Dialog loadingDialog;
	/**
	 * Passed as the request tag when the cover URL is stored.
	 */
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Built during field initialisation so it already exists when initViews hands it to the
	 * uploader.
	 */
	private EditProfileActivity.UiHandler uiHandler = new EditProfileActivity.UiHandler(this);

	/**
	 * Must run after setContentView and readIntent, because fillViews reads userInfo. The save
	 * button starts hidden until an edit is made.
	 */
	private void initViews() {
		nickRow = (RelativeLayout) findViewById(R.id.editprofile_rl_nick);
		headRow = (RelativeLayout) findViewById(R.id.editprofile_rl_head);
		coverRow = (RelativeLayout) findViewById(R.id.editprofile_rl_cover);
		genderRow = (RelativeLayout) findViewById(R.id.editprofile_rl_gender);
		cityRow = (RelativeLayout) findViewById(R.id.editprofile_rl_city);
		signatureRow = (RelativeLayout) findViewById(R.id.editprofile_rl_signature);

		saveButton = (TextView) findViewById(R.id.editprofile_right_btn);
		backButton = (ImageView) findViewById(R.id.editprofile_back_btn);
		titleText = (TextView) findViewById(R.id.editprofile_title_tv);

		cityText = (TextView) findViewById(R.id.editprofile_tv_city);
		genderText = (TextView) findViewById(R.id.editprofile_tv_gender);
		pocoIdText = (TextView) findViewById(R.id.editprofile_tv_pocoid);
		nickText = (TextView) findViewById(R.id.editprofile_tv_nick);
		signatureText = (TextView) findViewById(R.id.editprofile_tv_signature);
		avatarView = (SimpleDraweeView) findViewById(R.id.editprofile_iv_head);
		coverView = (SimpleDraweeView) findViewById(R.id.editprofile_iv_cover);

		nickRow.setOnClickListener(this);
		headRow.setOnClickListener(this);
		coverRow.setOnClickListener(this);
		genderRow.setOnClickListener(this);
		cityRow.setOnClickListener(this);
		signatureRow.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		saveButton.setText(R.string.save);
		saveButton.setVisibility(View.GONE);
		titleText.setText("编辑个人资料");
		backButton.setImageResource(R.drawable.view_photo_back_selector);

		// The cover uploader replies to messageHandler, while infoUploader replies to uiHandler.
		// Both handlers use some of the same codes (65537, 65538, 65540), so the handler that
		// receives a message decides what it means.
		coverUploader = new SpaceImgSaver(this, messageHandler);

		infoUploader = new UserInfoUpdater(this, uiHandler, MyApplication.getRequestQueue());

		fillViews();
	}

	/**
	 * Copies the user's fields into the working fields and views. With no info it returns early,
	 * leaving every view, including the id text, unset.
	 */
	private void fillViews() {
		if (userInfo == null || userInfo.getUser() == null) {
			return;
		}

		User user = userInfo.getUser();
		this.gender = user.getGender();
		this.nickname = user.getNickname();
		this.cityName = user.getLocation();
		this.cityId = user.getLocationId();
		this.signature = user.getSignature();

		if ("male".equals(user.getGender())) {
			genderText.setText("男");
		} else {
			genderText.setText("女");
		}

		nickText.setText(nickname);
		cityText.setText(cityName);
		pocoIdText.setText(String.valueOf(userId));
		signatureText.setText(signature);
		// Prefers the 165 size avatar and falls back to the 468 size when the first is null or
		// empty.
		String headUrl = user.getAvatars().getSize165();
		if(TextUtils.isEmpty(headUrl)){//没有165尺寸
			headUrl = user.getAvatars().getSize468();
		}
		avatarView.setImageURI(headUrl);


		// A null cover URL becomes "", so Uri.parse always gets a non-null string.
		String spaceImgUrl = user.getSpaceImgUrl();
		if (spaceImgUrl == null || spaceImgUrl.equals("")) {
			spaceImgUrl = "";
		}
		coverView.setImageURI(Uri.parse(spaceImgUrl));
	}

	/**
	 * Assigned in onCreate and used for toasts, pickers and the persistence helpers.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editprofile);
		context = this;
		root = getWindow().getDecorView();
		// Token data is read only when valid; otherwise userId stays 0 and accessToken stays null,
		// and later uploads receive those values.
		if (TokenStore.getInstance(this).isTokenValid()) {
			token = TokenStore.getInstance(this).toTokenBean();
			userId = token.getUser_id();
			accessToken = token.getAccess_token();
		}

		// readIntent must come first, because initViews calls fillViews, which needs userInfo.
		readIntent();
		initViews();
	}

	@Override
	public void onResume() {
		setPageName("homepage.activity.EditPersonMessageActivity");
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result is passed to both pickers when they exist, including the editor request
		// codes. Editor results are handled below only when data came back.
		super.onActivityResult(requestCode, resultCode, intent);

		if (photoPicker != null) {
			photoPicker.onActivityResult(requestCode, resultCode, intent);
		}
		if (coverPhotoPicker != null) {
			coverPhotoPicker.onActivityResult(requestCode, resultCode, intent);
		}
		if (intent != null) {
			switch (requestCode) {
				case CITY_REQUEST_CODE:
					if (resultCode == RESULT_OK) {
						// The "city_name" extra holds a CityBean, not a string. The working city
						// changes only when is_change is true, but cityText is refreshed either
						// way.
						CityBean city = (CityBean) intent.getSerializableExtra("city_name");
						String cName = city.getName();
						boolean isChange = intent.getBooleanExtra("is_change", false);
						if(isChange){
							infoChanged = true;
							cityId = city.getId();
							cityName = cName;
						}

						// Once shown, the save button is never hidden again on this screen.
						if (infoChanged && (saveButton.getVisibility() == View.GONE)) {
							saveButton.setVisibility(View.VISIBLE);
						}

						cityText.setText(cityName);
					}
					break;
				case NICK_REQUEST_CODE:
					if (resultCode == Activity.RESULT_OK) {
						String nName = intent.getStringExtra("edit_value");
						// Null values are normalised to "" so that equals can compare them. For
						// example, an old null and a returned "" count as unchanged.
						if (TextUtils.isEmpty(nickname)) {
							nickname = "";
						}
						if (TextUtils.isEmpty(nName)) {
							nName = "";
						}
						if (!nickname.equals(nName)) {
							infoChanged = true;
							nickname = nName;
						}
						if (infoChanged && (saveButton.getVisibility() == View.GONE)) {
							saveButton.setVisibility(View.VISIBLE);
						}
						nickText.setText(nickname);
					}
					break;
				case SIGN_REQUEST_CODE:
					if (resultCode == Activity.RESULT_OK) {
						String signNew = intent.getStringExtra("edit_value");
						// TextUtils.equals tolerates nulls but treats null and "" as different, so
						// a null signature edited to "" marks the profile as changed.
						if (!TextUtils.equals(signature, signNew)) {
							infoChanged = true;
							signature = signNew;
						}
						if (infoChanged && (saveButton.getVisibility() == View.GONE)) {
							saveButton.setVisibility(View.VISIBLE);
						}
						signatureText.setText(signature);
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The gender popup buttons also use this listener (see createGenderMenuView), so their ids
		// are handled here too.
		switch (v.getId()) {
			case R.id.editprofile_rl_head:
				showAvatarMenu();
				break;
			case R.id.editprofile_rl_cover:
				showCoverMenu();
				break;
			case R.id.editprofile_rl_nick:
				openEditor(NICK_REQUEST_CODE);
				break;
			case R.id.editprofile_rl_gender:
				showGenderMenu();
				break;
			case R.id.editprofile_rl_city:
				openEditor(CITY_REQUEST_CODE);
				break;
			case R.id.editprofile_rl_signature:
				openEditor(SIGN_REQUEST_CODE);
				break;
			case R.id.editprofile_back_btn:
				handleBack();
				break;
			case R.id.editprofile_right_btn:
				saveProfile();
				break;
			case R.id.poco_boy:
				setGender("male");
				break;
			case R.id.poco_gile:
				setGender("female");
				break;
		}
	}

	/**
	 * Unsaved text edits trigger the save prompt. Otherwise back returns the info if an image
	 * changed, or cancels if nothing changed.
	 */
	private void handleBack() {
		if (infoChanged) {
			confirmSave();
		} else {
			if (avatarChanged || coverChanged) {
				finishWithResult(true);
			} else {
				finishWithResult(false);
			}
		}
	}

	private void saveProfile() {
		// Without edits, nothing is sent and only a toast is shown.
		if (!infoChanged) {
			ToastUtil.getInstance().show("没有信息更改");
			return;
		}

		// Token validity is checked again at save time, but the request uses the userId and
		// accessToken captured in onCreate.
		if (TokenStore.getInstance(this).isTokenValid()) {
			infoUploader.updateUserInfo(userId, nickname, signature, gender, cityId, accessToken);
			// uiHandler dismisses this dialog when any reply arrives.
			showLoading("正在修改用户信息");
		} else {
			ToastUtil.getInstance().show("登录信息已过期，重新登录");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed and sent to handleBack, so the default finish does not run; all other
		// keys keep their default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	private void readIntent() {
		// Any failure reading the extra leaves userInfo null, and fillViews then leaves the views
		// empty.
		Intent intent = getIntent();
		try {
			userInfo = (UserInfoSet) intent.getSerializableExtra("main_base_info");
		} catch (Exception e) {
			userInfo = null;
		}
	}

	private void showCoverMenu() {
		// A new popup is built on every tap; dismissCoverMenu drops the reference again.
		coverMenu = new OverlayPopup(createCoverMenuView(), this);
		coverMenu.showAtLocation(root, Gravity.CENTER, 0, 0);
	}

	private void dismissCoverMenu() {
		if (coverMenu != null && coverMenu.isShowing()) {
			coverMenu.dismiss();
			coverMenu = null;
		}
	}

	private OverlayPopup coverMenu;

	private View createCoverMenuView() {
		// Both buttons get a BackgroundMenuListener, which switches on the view id.
		View menu = LayoutInflater.from(this).inflate(R.layout.background_menu, null);
		Button cameraButton = (Button) menu.findViewById(R.id.background_menu_camera);
		cameraButton.setOnClickListener(new BackgroundMenuListener());

		Button galleryButton = (Button) menu.findViewById(R.id.background_menu_album);
		galleryButton.setOnClickListener(new BackgroundMenuListener());
		return menu;
	}

	/**
	 * 去拍照或选照片
	 */
	private PhotoPicker coverPhotoPicker;
	/**
	 * Drives the cover flow. 65537 (camera) and 65538 (gallery) carry a local path and start the
	 * image upload. 10002 carries the uploaded URL and triggers saveSpaceImgUrl. 13000 means that
	 * step succeeded. 10001 reports failure, and 65540 reports that no image was found.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10001:
					dismissLoading();
					ToastUtil.getInstance().show("封面上传失败");
					coverPhotoPicker = null;
					break;

				case 10002:
					coverUrl = (String) msg.obj;
					// The loading dialog stays up through this second request; only 13000 or 10001
					// dismiss it.
					coverUploader.saveSpaceImgUrl(MyApplication.getRequestQueue(), TAG, coverUrl, userId, accessToken);
					// Dropping the picker means the next cover tap creates a fresh one.
					coverPhotoPicker = null;
					break;

				case 13000: //封面上传成功(提交成功)
					dismissLoading();
					ToastUtil.getInstance().show("封面上传成功");
					if (coverUrl != null) {
						coverView.setImageURI(Uri.parse(coverUrl));
					}
					userInfo.getUser().setSpaceImgUrl(coverUrl);
					// The 我的 header reads the cover from cover_space_img_url's size750.
					Size750 cover750 = new Size750();
					cover750.setUrl(coverUrl);
					// A fresh CoverSpaceImgUrl replaces any earlier one, so only its size750 entry
					// is set after this.
					userInfo.getUser().setCoverSpaceImgUrl(new CoverSpaceImgUrl());
					userInfo.getUser().getCoverSpaceImgUrl().setSize750(cover750);
					coverChanged = true;
					coverPhotoPicker = null;
					// Persisted at once; coverChanged makes back return the updated info without a
					// prompt.
					UserInfoHelper.saveUserInfo(context, userId, userId, userInfo);
					break;

				case 65537:
					dismissLoading();
					coverPath = (String) msg.obj;
					// A null path from the camera step means no image is available, so nothing is
					// uploaded.
					if (coverPath == null) {
						ToastUtil.getInstance().show("获取不到图片信息");
					} else {
						coverUploader.uploadImage(coverPath, userId, accessToken);
						showLoading("正在上传封面");
					}
					break;

				//从相册选取照片
				case 65538:
					dismissLoading();
					coverPath = (String) msg.obj;
					// The extension is the text after the last dot, upper-cased. For example,
					// "/d/pic.jpeg" gives "JPEG" and is accepted. A path with no dot gives index
					// -1, so substring(0) yields the whole path, which matches only if the path
					// itself equals a listed format.
					int point = coverPath.lastIndexOf(".");
					String format = coverPath.substring(point + 1).toUpperCase();
					List<String> imageFormat = new ArrayList<>();
					Collections.addAll(imageFormat, "JPG", "JPEG", "GIF", "PNG", "BMP", "WBMP");
					if (imageFormat.contains(format)) {
						coverUploader.uploadImage(coverPath, userId, accessToken);
						showLoading("正在上传封面");
					} else {
						ToastUtil.getInstance().show("您选择文件不是图片");
					}
					break;
				case 65540:
					dismissLoading();
					ToastUtil.getInstance().show("获取不到图片信息");
					break;
			}
		}
	};

	private void showGenderMenu() {
		// Unlike the avatar and cover menus, the gender popup is built once and reused.
		if (genderMenu == null) {
			genderMenu = new OverlayPopup(createGenderMenuView(), this);
		}
		genderMenu.showAtLocation(root, Gravity.CENTER, 0, 0);
	}

	private void setGender(String gen) {
		// Acts only while the popup is showing. Picking the current gender again still sets
		// infoChanged.
		if (genderMenu != null && genderMenu.isShowing()) {
			infoChanged = true;
			gender = gen;
			if (infoChanged && (saveButton.getVisibility() == View.GONE)) {
				saveButton.setVisibility(View.VISIBLE);
			}

			genderMenu.dismiss();

			if (gen.equals("male")) {
				genderText.setText("男");
			} else {
				genderText.setText("女");
			}
		}
	}

	private OverlayPopup genderMenu;
	/**
	 * These three codes tell the editor activities apart in onActivityResult.
	 */
	private static final int NICK_REQUEST_CODE = 0x20003;
	private static final int CITY_REQUEST_CODE = 0x20002;
	private static final int SIGN_REQUEST_CODE = 0x20004;

	private void openEditor(int request) {
		// Called only with the three request codes from onClick; each branch sets the target
		// activity and passes the current value to the editor.
		Intent intent = new Intent();
		EditorModel model = new EditorModel();

		if (request == CITY_REQUEST_CODE) {
			model.setKey("地区");
			model.setValue(cityName);
			intent.setClass(this, EditProvinceActivity.class);
		}

		if (request == NICK_REQUEST_CODE) {
			model.setKey("昵称");
			model.setValue(nickname);
			intent.setClass(this, EditNickNameActivity.class);
		}

		if (request == SIGN_REQUEST_CODE) {
			model.setKey("简介");
			model.setValue(signature);
			intent.setClass(this, EditSignatureActivity.class);
		}

		intent.putExtra("editor_modle", model);
		startActivityForResult(intent, request);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private View createGenderMenuView() {
		// Both buttons are wired to the activity's own onClick, which calls setGender.
		View result = LayoutInflater.from(this).inflate(R.layout.poco_gender_selector_menu_layout,
				null);
		Button boyButton = (Button) result.findViewById(R.id.poco_boy);
		boyButton.setOnClickListener(this);
		Button gileButton = (Button) result.findViewById(R.id.poco_gile);
		gileButton.setOnClickListener(this);
		return result;
	}

	private OverlayPopup avatarMenu;

	private void showAvatarMenu() {
		// Rebuilt on every tap; dismissAvatarMenu clears the reference.
		avatarMenu = new OverlayPopup(createAvatarMenuView(), this);
		avatarMenu.showAtLocation(root, Gravity.CENTER, 0, 0);
	}

	private void dismissAvatarMenu() {
		if (avatarMenu != null && avatarMenu.isShowing()) {
			avatarMenu.dismiss();
			avatarMenu = null;
		}
	}

	private View createAvatarMenuView() {
		View view = LayoutInflater.from(this).inflate(R.layout.poco_takephoto_menu_layout, null);
		Button cameraButton = (Button) view.findViewById(R.id.poco_photo_from_camera);
		Button galleryButton = (Button) view.findViewById(R.id.poco_photo_from_album);
		Button cancelButton = (Button) view.findViewById(R.id.poco_menu_cancel);
		cameraButton.setOnClickListener(new TakePhotoMenuListener());
		galleryButton.setOnClickListener(new TakePhotoMenuListener());
		cancelButton.setOnClickListener(new TakePhotoMenuListener());
		return view;
	}

	private void showLoading(String text) {
		// Replaces any visible dialog. If show throws, the exception is printed and no dialog is
		// visible.
		dismissLoading();
		loadingDialog = DialogUtil.createLoadingDialog(this, text);
		try {
			loadingDialog.show();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void finishWithResult(boolean change) {
		// false returns RESULT_CANCELED with no data. true returns userInfo under "main_base_info"
		// plus isChange, in the same extras the screen was launched with.
		if (!change) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
		} else {
			Intent intent = new Intent(this, FragmentMainActivity.class);
			intent.putExtra("main_base_info", userInfo);
			intent.putExtra("isChange", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
		}
	}

	private void confirmSave() {
		// Confirm sends the update without a loading dialog, and the 4132 reply then finishes
		// through applyUserInfoResult. Cancel finishes with true, returning userInfo without the
		// unsaved text edits, since those live only in the working fields.
		if (saveDialog == null) {
			saveDialog = DialogUtil.showConfirmDialog(this, R.string.save_info_confirm,
					R.string.confirm, R.string.cancel, new DialogUtil.DialogActionListener() {
						@Override
						public void onConfirm(Dialog dialog) {
							infoUploader.updateUserInfo(userId, nickname, signature, gender, cityId, accessToken);
							dialog.dismiss();
						}

						@Override
						public void onCancel(Dialog dialog) {
							finishWithResult(true);
							dialog.dismiss();
						}
					});
		}
		saveDialog.show();
	}

	/**
	 * Avatar menu. Camera capture needs storage state 3 and the CAMERA and WRITE_EXTERNAL_STORAGE
	 * permissions; the gallery needs only the storage permission. Request codes 123 and 125 are
	 * matched in onPermissionsGranted.
	 */
	private class TakePhotoMenuListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.poco_photo_from_camera:
					dismissAvatarMenu();
					// Only the states listed below get a response; any other state just closes the
					// menu.
					switch (StorageState.getState()) {
						case -1:
							Toast.makeText(context, "没有找到sd卡", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(context, "SD已满", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							//检查权限
							if (photoPicker == null) {
								// The picker is created before the permission check so that
								// onPermissionsGranted can use it once the grant arrives.
								photoPicker = new PhotoPicker(context, uiHandler);
							}

							if(PermissionUtils.hasPermissions(EditProfileActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})){
								photoPicker.takePhoto();
							}else {
								PermissionUtils.requestPermissions(EditProfileActivity.this, getString(R.string.permissions_camera), 123, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
							}
							break;
					}
					break;
				case R.id.poco_photo_from_album:
					dismissAvatarMenu();
					if (photoPicker == null) {
						photoPicker = new PhotoPicker(context, uiHandler);
					}

					if(PermissionUtils.hasPermissions(EditProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						photoPicker.pickFromGallery();
					}else {
						PermissionUtils.requestPermissions(EditProfileActivity.this, getString(R.string.permissions_sd), 125, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
					}

					break;
				case R.id.poco_menu_cancel:
					dismissAvatarMenu();
					break;
			}
		}
	}

	/**
	 * 个人资料保存成功
	 *
	 * @param msg
	 */
	private void applyUserInfoResult(android.os.Message msg) {
		// msg.obj is the UserInfoSet returned by the update. Only the five text and location
		// fields are copied, so the avatar and cover already in userInfo are kept. If userInfo is
		// null, the returned set is adopted instead.
		UserInfoSet info = (UserInfoSet) msg.obj;
		if (userInfo == null) {
			userInfo = info;
		}
		userInfo.getUser().setSignature(info.getUser().getSignature());
		userInfo.getUser().setNickname(info.getUser().getNickname());
		userInfo.getUser().setGender(info.getUser().getGender());
		userInfo.getUser().setLocation(info.getUser().getLocation());
		userInfo.getUser().setLocationId(info.getUser().getLocationId());

		// Cleared before finishing. finish() only schedules teardown, so the save below still
		// runs.
		infoChanged = false;
		finishWithResult(true);
		UserInfoHelper.saveUserInfo(context, userId, userId, userInfo);
	}

	/**
	 * 选择头像
	 *
	 * @param msg
	 */
	private void onPhotoPicked(android.os.Message msg) {
		avatarPath = (String) msg.obj;
		// Uses the same extension rule as the cover gallery path. For example, "IMG_1.png" gives
		// "PNG" and is uploaded.
		int point = avatarPath.lastIndexOf(".");
		String format = avatarPath.substring(point + 1).toUpperCase();
		List<String> imageFormat = new ArrayList<String>();
		Collections.addAll(imageFormat, "JPG", "JPEG", "GIF", "PNG", "BMP", "WBMP");
		if (imageFormat.contains(format)) {
			infoUploader.uploadAvatar(avatarPath, userId, accessToken);
			showLoading("正在上传头像");
		} else {
			ToastUtil.getInstance().show("您选择文件不是图片");
		}
	}

	/**
	 * 拍头像
	 *
	 * @param msg
	 */
	private void onPhotoTaken(android.os.Message msg) {
		avatarPath = (String) msg.obj;
		// A null path means the capture produced no image, so no upload starts.
		if (avatarPath == null) {
			ToastUtil.getInstance().show("拍照过程出现异常,拿不到图片信息");
		} else {
			infoUploader.uploadAvatar(avatarPath, userId, accessToken);
			showLoading("正在上传头像");
		}
	}

	/**
	 * 上传头像
	 *
	 * @param msg
	 */
	private void onAvatarUploaded(android.os.Message msg) {
		avatarUrl = (String) msg.obj;
		// An empty URL is ignored: no toast, no flags and no views change.
		if (TextUtils.isEmpty(avatarUrl)) {
			return;
		}

		ToastUtil.getInstance().show("头像上传成功");

		// All four sizes get the same URL, so every reader of any size sees the new avatar.
		userInfo.getUser().getAvatars().setSize64(avatarUrl);
		userInfo.getUser().getAvatars().setSize100(avatarUrl);
		userInfo.getUser().getAvatars().setSize165(avatarUrl);
		userInfo.getUser().getAvatars().setSize468(avatarUrl);
		UserHeadPreloader.preloadHeadImage(context, avatarUrl, userId);
		// The 64 size, which now equals avatarUrl, is stored separately in UserInfoStore.
		UserInfoStore.getInstance().saveAvatar(userInfo.getUser().getAvatars().getSize64());
		avatarChanged = true;

		// Cleared so the next avatar tap creates a new picker.
		photoPicker = null;

		UserInfoHelper.saveUserInfo(context, userId, userId, userInfo);
		String headUrl = userInfo.getUser().getAvatars().getSize165();
		if(TextUtils.isEmpty(headUrl)){//没有165尺寸
			headUrl = userInfo.getUser().getAvatars().getSize468();
		}
		avatarView.setImageURI(headUrl);

		// The cover view is refreshed from userInfo as well, using the same empty-string handling
		// as fillViews.
		String spaceImgUrl = userInfo.getUser().getSpaceImgUrl();
		if (spaceImgUrl == null || spaceImgUrl.equals("")) {
			spaceImgUrl = "";
		}
		coverView.setImageURI(Uri.parse(spaceImgUrl));
	}

	/**
	 * 头像上传失败
	 */
	private void onAvatarUploadFailed() {
		// Clearing the picker lets the next attempt start from a fresh instance.
		ToastUtil.getInstance().show("头像上传失败");
		photoPicker = null;
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Codes 123 and 125 belong to the avatar picker and 122 and 124 to the cover picker. Each
		// picker is created before its permission request.
		switch (requestCode) {
			case 123:
				photoPicker.takePhoto();
				break;
			case 122:
				coverPhotoPicker.takePhoto();
				break;
			case 125:
				photoPicker.pickFromGallery();
				break;
			case 124:
				coverPhotoPicker.pickFromGallery();
				break;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Camera codes show the camera rationale and storage codes the storage one, each with a
		// link to settings.
		switch (requestCode) {
			case 122:
			case 123:
				PermissionUtils.showSettingsDialog(EditProfileActivity.this, getString(R.string.permissions_camera), R.string.setting, R.string
						.cancel, perms);
				break;
			case 124:
			case 125:
				PermissionUtils.showSettingsDialog(EditProfileActivity.this, getString(R.string.permissions_sd), R.string.setting, R.string.cancel, perms);
				break;
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the system result to PermissionUtils, which calls back onPermissionsGranted or
		// onPermissionsDenied on this activity.
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Cover menu, mirroring TakePhotoMenuListener but using coverPhotoPicker, messageHandler and
	 * request codes 122 and 124.
	 */
	private class BackgroundMenuListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.background_menu_camera:
					dismissCoverMenu();
					switch (StorageState.getState()) {
						case -1:
							ToastUtil.getInstance().show("没有找到存储卡");
							break;
						case 2:
							ToastUtil.getInstance().show("存储卡已满");
							break;
						case 3:
							// 照相
							if (coverPhotoPicker == null) {
								coverPhotoPicker = new PhotoPicker(EditProfileActivity.this, messageHandler);
							}

							if(PermissionUtils.hasPermissions(EditProfileActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})){
								coverPhotoPicker.takePhoto();
							}else {
								PermissionUtils.requestPermissions(EditProfileActivity.this, getString(R.string.permissions_camera), 122, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
							}
							break;
					}
					break;
				case R.id.background_menu_album:
					dismissCoverMenu();
					//从相册选取照片
					if (coverPhotoPicker == null) {
						coverPhotoPicker = new PhotoPicker(EditProfileActivity.this, messageHandler);
					}

					if(PermissionUtils.hasPermissions(EditProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						coverPhotoPicker.pickFromGallery();
					}else {
						PermissionUtils.requestPermissions(EditProfileActivity.this, getString(R.string.permissions_sd), 124, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
					}

					break;
			}
		}
	}
	/**
	 * Holds the activity weakly; once it has been collected, incoming messages are dropped.
	 */
	private static class UiHandler extends Handler {
		private WeakReference<EditProfileActivity> activityRef;

		public UiHandler(EditProfileActivity activity) {
			super();
			this.activityRef = new WeakReference<EditProfileActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			EditProfileActivity activity = activityRef.get();
			if (activity != null) {
				// The loading dialog is dismissed for every message before it is dispatched.
				activity.dismissLoading();
				// Picker codes 65537 and 65538 and the update codes 4130 to 4132 are each routed
				// to a method; 65540 and 4133 only show a toast.
				switch (msg.what) {
					case 65537:
						activity.onPhotoTaken(msg);
						break;
					case 65538:
						activity.onPhotoPicked(msg);
						break;
					case 4130:
						activity.onAvatarUploaded(msg);
						break;
					case 65540:
						ToastUtil.getInstance().show("找不到图片");
						break;
					case 4131:
						activity.onAvatarUploadFailed();
						break;
					case 4133:
						ToastUtil.getInstance().show("提交失败");
						break;
					case 4132:
						activity.applyUserInfoResult(msg);
						break;
				}
			}
		}

	}
}
