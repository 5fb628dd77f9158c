package cn.garmevio.photo.ui.user;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.center.Avatars;
import cn.garmevio.photo.data.model.center.User;
import cn.garmevio.photo.data.model.center.UserInfoSet;
import cn.garmevio.photo.ui.login.UserInfoStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import launcher.MediaStoreProvider;

/** The avatar from the album: the photo that the user picks in the gallery is uploaded and becomes the avatar. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Test
    public void avatarFromTheAlbumIsUploaded() throws Exception {
        login("ann");
        MediaStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        User user = new User();
        user.setAvatars(new Avatars());
        UserInfoSet info = new UserInfoSet();
        info.setUser(user);
        Activity activity = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent().putExtra("main_base_info", info)).setup().get();

        activity.findViewById(R.id.editprofile_rl_head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.poco_photo_from_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));

        waitFor(() -> String.valueOf(UserInfoStore.getInstance().getAvatar()).contains("/img/up"));
        assertTrue(UserInfoStore.getInstance().getAvatar().contains("/img/up"));
    }
}
