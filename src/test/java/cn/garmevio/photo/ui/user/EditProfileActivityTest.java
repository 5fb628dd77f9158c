package cn.garmevio.photo.ui.user;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.center.Avatars;
import cn.garmevio.photo.data.model.center.User;
import cn.garmevio.photo.data.model.center.UserInfoSet;
import cn.garmevio.photo.ui.login.RegisterDetailActivity;
import cn.garmevio.photo.ui.login.UserInfoStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import launcher.MediaStoreProvider;

/** Pictures from the album: the photo that the user picks in the gallery is uploaded and becomes the avatar or the cover. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Test
    public void avatarFromTheAlbumIsUploaded() throws Exception {
        pickFromAlbum(R.id.editprofile_rl_head, R.id.poco_photo_from_album);

        waitFor(() -> String.valueOf(UserInfoStore.getInstance().getAvatar()).contains("/img/up"));
        assertTrue(UserInfoStore.getInstance().getAvatar().contains("/img/up"));
    }

    /** The user handed back on Back carries the new cover where the 我的 header reads it. */
    @Test
    public void newCoverGoesBackWithTheUser() throws Exception {
        Activity activity = pickFromAlbum(R.id.editprofile_rl_cover, R.id.background_menu_album);
        waitFor(() -> "封面上传成功".equals(ShadowToast.getTextOfLatestToast()));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        User user = ((UserInfoSet) shadowOf(activity).getResultIntent().getSerializableExtra("main_base_info")).getUser();
        assertTrue(user.getSpaceImgUrl().contains("/img/up"));
        assertEquals(user.getSpaceImgUrl(), user.getCoverSpaceImgUrl().getSize750().getUrl());
    }

    /** A tap beside the cover menu, over the dimmed editor, closes the menu. */
    @Test
    public void tapBesideTheCoverMenuClosesIt() throws Exception {
        open().findViewById(R.id.editprofile_rl_cover).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            menu.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        assertFalse(menu.isShowing());
    }

    /** 取消 closes the photo menu, the editor's 头像 one and the new account's 完善个人资料 one. */
    @Test
    public void cancelClosesThePhotoMenus() throws Exception {
        Activity[] screens = {open(), Robolectric.setupActivity(RegisterDetailActivity.class)};
        int[] heads = {R.id.editprofile_rl_head, R.id.edit_info_head};
        for (int i = 0; i < screens.length; i++) {
            screens[i].findViewById(heads[i]).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.poco_menu_cancel).performClick();
            assertFalse(menu.isShowing());
        }
    }

    /** A user without a 简介 writes one: it comes back to the editor's row. */
    @Test
    public void firstSignatureComesBack() throws Exception {
        Activity activity = open();
        activity.findViewById(R.id.editprofile_rl_signature).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("edit_value", "爱拍照"));
        assertEquals("爱拍照", ((TextView) activity.findViewById(R.id.editprofile_tv_signature)).getText().toString());
    }

    /** Opens the editor as ann, taps the row, then the menu's album button, and hands the gallery's pick back. */
    private static Activity pickFromAlbum(int row, int button) throws Exception {
        MediaStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = open();
        activity.findViewById(row).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(button).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        try (Cursor photo = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, null, null, "date_added desc")) { // the gallery's newest photo, as the start picks it
            photo.moveToFirst();
            shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getLong(0))));
        }
        return activity;
    }

    /** The editor, opened as ann. */
    private static Activity open() throws Exception {
        login("ann");
        User user = new User();
        user.setAvatars(new Avatars());
        UserInfoSet info = new UserInfoSet();
        info.setUser(user);
        return Robolectric.buildActivity(EditProfileActivity.class,
                new Intent().putExtra("main_base_info", info)).setup().get();
    }
}
