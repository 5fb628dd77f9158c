/*
 * Lets a newly registered user set a nickname and an avatar. The user id and access token come
 * from the starting intent and go with every UserInfoUpdater call. Choosing an avatar runs through
 * a popup menu, permission checks and PhotoPicker; the picked path comes back as a numbered
 * handler message and is uploaded. A loading dialog stays up until the upload reply arrives.
 * Saving a nickname, skipping, the back button and the back key all finish with RESULT_OK, which
 * RegisterActivity treats as the end of registration.
 */
package cn.garmevio.photo.ui.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.user.center.UserInfoUpdater;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.PermissionUtils;
import cn.garmevio.photo.util.PhotoPicker;
import cn.garmevio.photo.util.StorageState;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.OverlayPopup;
import cn.garmevio.photo.view.edittext.BaseEditLayout;
import cn.garmevio.photo.view.textview.TextLoadLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 登录信息完善界面
 */
public class RegisterDetailActivity extends BaseActivity implements TextWatcher, View.OnClickListener, PermissionUtils.PermissionCallback {

    private Context context;

    private SimpleDraweeView headImage;
    private BaseEditLayout nameLayout;
    private TextLoadLayout sendButton;
    private TextView ignoreButton;

    /**
     * Both are set in readIntentExtras; they are 0 and null when the caller supplied no extras.
     */
    private int userId;
    private String accessToken;

    private OverlayPopup photoMenu;
    private PhotoPicker photoPicker;

    private UserInfoUpdater userInfoPresenter;
    private Dialog loadingDialog;

    /**
     * Given to PhotoPicker and UserInfoUpdater in initViews; their replies come back here by
     * message code.
     */
    private RegisterDetailHandler handler = new RegisterDetailHandler(this);

    /**
     * Holds the activity weakly, so pending replies do not keep a finished screen alive. 4130
     * means the avatar was uploaded (obj is the image path, empty on failure). 4131 only hides the
     * loading dialog. 4132 means the nickname was saved and 4133 that it failed. 65537 and 65538
     * both carry a picked image path; only the second is checked by extension before upload.
     */
    private static class RegisterDetailHandler extends Handler {
        private WeakReference<RegisterDetailActivity> activityRef;

        public RegisterDetailHandler(RegisterDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RegisterDetailActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 4130:
                        activity.onUploadHeadResult(msg);
                        break;
                    case 4131:
                        activity.onLoadingDismissed();
                        break;
                    case 4132:
                        activity.onNameSaved();
                        break;
                    case 4133:
                        ToastUtil.getInstance().show("设置失败");
                        activity.sendButton.stopLoading();
                        break;
                    case 65537:
                        activity.onImageSelected(msg);
                        break;
                    case 65538:
                        activity.onImageFormatChecked(msg);
                        break;
                }
            }
        }
    }

    /**
     * The loading dialog closes first whatever the outcome; a non-empty path is shown in headImage
     * as the new avatar.
     */
    private void onUploadHeadResult(Message msg) {
        hideLoading();
        String headPath = (String) msg.obj;
        if (TextUtils.isEmpty(headPath)) {
            ToastUtil.getInstance().show("上传头像失败");
        } else {
            ToastUtil.getInstance().show("上传头像成功");
            headImage.setImageURI(headPath);
        }
    }

    private void onLoadingDismissed() {
        hideLoading();
    }

    /**
     * Saving the nickname ends the screen with RESULT_OK.
     */
    private void onNameSaved() {
        ToastUtil.getInstance().show("设置成功");
        sendButton.stopLoading();
        finishWithResult();
    }

    /**
     * An empty path means nothing usable was picked; otherwise the upload starts straight away,
     * without the extension check used for 65538.
     */
    private void onImageSelected(Message msg) {
        String photoPath = (String) msg.obj;
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtil.getInstance().show("获取不到图片");
        } else {
            showLoading("正在上传头像");
            userInfoPresenter.uploadAvatar(photoPath, userId, accessToken);
        }
    }

    private void onImageFormatChecked(Message msg) {
        String photoPath = (String) msg.obj;
        // Takes the text after the last dot and upper-cases it. "IMG_01.jpeg" gives "JPEG", which
        // is allowed; "a.webp" gives "WEBP", which is refused. With no dot, lastIndexOf returns
        // -1, so the whole path is compared.
        String ext = photoPath.substring(photoPath.lastIndexOf(".") + 1).toUpperCase();
        List allowedFormats = new ArrayList();
        Collections.addAll(allowedFormats, new String[]{"JPG", "JPEG", "GIF", "PNG", "BMP", "WBMP",});
        if (allowedFormats.contains(ext)) {
            showLoading("正在上传头像");
            userInfoPresenter.uploadAvatar(photoPath, userId, accessToken);
        } else {
            ToastUtil.getInstance().show("图片格式不正确");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_register_detail);
        // Extras are read before any view exists that could trigger a call needing userId or
        // accessToken.
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending picker and upload replies so none reach the screen after destruction.
        // Clearing photoPicker makes onActivityResult skip forwarding.
        handler.removeCallbacksAndMessages(null);
        photoPicker = null;
    }

    /**
     * Same key string RegisterActivity writes the user id under, so the value passes between the
     * two screens.
     */
    private static final String EXTRA_IN_REG_DETAIL_USERID =
            "extra_out_reg_detail_userid";
    private static final String EXTRA_IN_REG_DETAIL_TOKEN =
            "extra_out_reg_detail_token";

    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getIntExtra(EXTRA_IN_REG_DETAIL_USERID, 0);
        accessToken = intent.getStringExtra(EXTRA_IN_REG_DETAIL_TOKEN);
    }

    private void initViews() {
        TextView titleBar = (TextView) findViewById(R.id.title_tv);
        titleBar.setText("完善个人资料");
        findViewById(R.id.back_btn).setOnClickListener(this);

        headImage = (SimpleDraweeView) findViewById(R.id.edit_info_head);
        headImage.setOnClickListener(this);

        nameLayout = (BaseEditLayout) findViewById(R.id.edit_info_name);
        nameLayout.setHint("请输入你的昵称");
        nameLayout.setClearButtonEnabled(false);
        nameLayout.getEditText().addTextChangedListener(this);
        // The field is limited to one line and 16 characters; afterTextChanged warns once that
        // length is reached.
        nameLayout.setLines(1);
        nameLayout.setMaxLength(16);

        sendButton = (TextLoadLayout) findViewById(R.id.edit_info_send);
        sendButton.setTitle("完成");
        // Enabled by afterTextChanged once the nickname has at least one character.
        sendButton.setEnAbled(false);
        sendButton.setOnClickListener(this);

        ignoreButton = (TextView) findViewById(R.id.edit_info_ignore);
        ignoreButton.setOnClickListener(this);

        photoPicker = new PhotoPicker(this, handler);

        userInfoPresenter = new UserInfoUpdater(this, handler, MyApplication.getRequestQueue());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finishWithResult();
                break;
            case R.id.edit_info_head:
                showPhotoMenu();
                break;
            case R.id.edit_info_send:
                onSubmitName();
                break;
            case R.id.edit_info_ignore:
                finishWithResult();
                break;
            // The three popup buttons from createPhotoMenuView also use this listener, so their
            // ids are handled here beside the screen's own.
            case R.id.poco_photo_from_camera:
                onPickFromCamera();
                break;
            case R.id.poco_photo_from_album:
                onPickFromAlbum();
                break;
            case R.id.poco_menu_cancel:
                photoMenu.dismiss();
                break;
        }
    }

    /**
     * Distinct codes let onPermissionsGranted and onPermissionsDenied resume the right action.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int STORAGE_REQUEST = 2;


    /**
     * Closes the menu first. With storage permission the gallery opens directly; otherwise the
     * request uses STORAGE_REQUEST, so onPermissionsGranted opens the gallery afterwards.
     */
    private void onPickFromAlbum() {
        photoMenu.dismiss();
        if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            photoPicker.pickFromGallery();
        } else {
            PermissionUtils.requestPermission(this, getString(R.string.permissions_sd), STORAGE_REQUEST, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    private void onPickFromCamera() {
        photoMenu.dismiss();
        // 2: 存储空间不足, -1: 无存储卡, 3: 存储可用
        switch (StorageState.getStorageState()) {
            case 2:
                ToastUtil.getInstance().show("存储空间不足");
                break;
            case -1:
                ToastUtil.getInstance().show("无存储卡");
                break;
            // Taking a photo needs both camera and storage permission. If either is missing, both
            // are requested and the photo is taken in onPermissionsGranted. Storage states other
            // than 2, -1 and 3 do nothing.
            case 3:

                if (PermissionUtils.hasPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    photoPicker.takePhoto();
                } else {
                    PermissionUtils.requestPermission(this, getString(R.string.permissions_camera),
                            CAMERA_REQUEST, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
                break;
        }
    }

    private void onSubmitName() {
        // The isLoading guard blocks a second update while one is pending; loading stops on
        // message 4132 or 4133.
        if (!sendButton.isLoading()) {
            String name = nameLayout.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.getInstance().show("昵称不能为空");
            } else {
                sendButton.startLoading();
                // Only the nickname is set here; the other values go as two empty strings and 0L.
                userInfoPresenter.updateUserInfo(userId, name, "", "", 0L, accessToken);
            }
        }
    }

    private void showPhotoMenu() {
        // The popup is built once and reused, and it is not shown again while already visible.
        if (photoMenu == null)
            photoMenu = new OverlayPopup(createPhotoMenuView(), this);
        if (!photoMenu.isShowing())
            photoMenu.showAtLocation(headImage, Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            // The back key ends the screen the same way as the back and skip buttons, so
            // RegisterActivity closes as well.
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        this.finish();
        overridePendingTransition(0, R.anim.pop_right_out);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: typing the 16th character gives length 16, so the button stays enabled and the
        // maximum-length toast shows. Clearing the field disables the button.
        if (s.length() > 0) {
            sendButton.setEnAbled(true);
        } else {
            sendButton.setEnAbled(false);
        }
        if (s.length() >= 16) {
            ToastUtil.getInstance().show("已达最大输入");
        }
    }

    private View createPhotoMenuView() {
        View photoMenuView = LayoutInflater.from(this).inflate(R.layout.poco_takephoto_menu_layout, null);
        Button cameraBtn = (Button) photoMenuView.findViewById(R.id.poco_photo_from_camera);
        Button albumBtn = (Button) photoMenuView.findViewById(R.id.poco_photo_from_album);
        Button cancelBtn = (Button) photoMenuView.findViewById(R.id.poco_menu_cancel);
        cameraBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        return photoMenuView;
    }

    /**
     * The dialog is created once with the first message and reused, so later calls show that first
     * text. Any exception from show is printed and swallowed, so the caller still goes on to start
     * the upload.
     */
    private void showLoading(String loadingMsg) {
        hideLoading();
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.createLoadingDialog(this, loadingMsg);
        }
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results are forwarded to the picker. After onDestroy photoPicker is
        // null and the results are ignored.
        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode){
            case CAMERA_REQUEST:
                photoPicker.takePhoto();
                break;
            case STORAGE_REQUEST:
                photoPicker.pickFromGallery();
                break;

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode){
            case CAMERA_REQUEST:
                PermissionUtils.showSettingsDialog(this,
                        getString(R.string.permissions_camera),
                        R.string.setting, R.string.cancel,  perms);
                break;
            case STORAGE_REQUEST:
                PermissionUtils.showSettingsDialog(this,
                        getString(R.string.permissions_sd),
                        R.string.setting, R.string.cancel,  perms);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this as the callback, for onPermissionsGranted or onPermissionsDenied.
        PermissionUtils.handlePermissionResult(requestCode,permissions,grantResults,this);
    }
}
