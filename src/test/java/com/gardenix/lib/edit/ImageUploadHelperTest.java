/*
 * Drives ImageUploadHelper through two camera paths. In the first, the helper's dialog starts the
 * capture intent. The test then writes a 40x40 JPEG to the cache path, hands RESULT_OK back to the
 * activity, waits for the ClipPage to enable its confirm button, and polls until the listener gets
 * an upload URL. In the second, Robolectric is made to refuse activities that nothing resolves, so
 * starting the camera fails; the test expects a toast and the helper page no longer on top.
 */
package com.gardenix.lib.edit;

import static com.gardenix.lib.msgs.ChatGroupPageTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.gardenix.lib.common.clip.ClipPage;
import com.gardenix.lib.request.RequestContollerTest;
import com.gardenix.lib.xiake.DWActivity;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import launcher.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadHelperTest {

	@Test
	public void cameraPhotoIsClippedAndUploaded() throws Exception {
		// The activity, the media store provider and the login are all set up before the helper is
		// built and shown.
		DWActivity activity = DWActivityTest.start();
		MediaStoreProvider.install();
		RequestContollerTest.login();
		// A one-element array lets the anonymous listener hand its result back; it stays null
		// until onReturn runs, which the last loop polls for.
		final String[] uploaded = new String[1];
		ImageUploadHelper helper = new ImageUploadHelper(activity);
		helper.setOnBitmapReturnListener(new ImageUploadHelper.OnBitmapReturnListener() {
			@Override
			public void onReturn(ArrayList<Bitmap> bitmaps, String[] urls, String[] paths) {
				// Only the first URL is kept, since the test uploads a single photo.
				uploaded[0] = urls[0];
			}
		});
		Main.getInstance().popupPage(helper);
		// After this call, the latest dialog is the one that holds the "拍照上传" option clicked next.
		helper.modifyHeader(160, 160, null, null);

		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照上传").performClick();
		// The click must have started an activity for a result, and the next one recorded is
		// expected to be the camera capture intent.
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		// The photo is written at this cache path, as the camera would write it, before the result
		// comes back.
		File photo = new File(Environment.getExternalStorageDirectory(), "DoWhatLib/appdata/cache/webtemp.img");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Delivers RESULT_OK for the same intent with no data, so the helper has to find the photo
		// on disk.
		Shadows.shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();

		View clip = DWActivityTest.topPage();
		assertTrue(clip instanceof ClipPage);

		// Polls at most 50 times, 100 ms apart (about 5 s), until "确定" is enabled, because the
		// clip page loads the photo asynchronously.
		for(int i = 0; i < 50 && !findText(clip, "确定").isEnabled(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		findText(clip, "确定").performClick();
		// The same 5 s budget, this time for the upload to reach the listener.
		for(int i = 0; i < 50 && uploaded[0] == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(uploaded[0]);
	}

	/** A device whose camera can't be started: the user is told, and the transparent page no longer covers the screen. */
	@Test
	public void cameraThatCannotStartClosesThePage() throws Exception {
		DWActivity activity = DWActivityTest.start();
		ImageUploadHelper helper = new ImageUploadHelper(activity);
		Main.getInstance().popupPage(helper);
		helper.modifyHeader(160, 160, null, null);
		// With this set, Robolectric refuses to start an activity that no component resolves, so
		// the camera intent fails.
		Shadows.shadowOf(activity.getApplication()).checkActivities(true);

		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照上传").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("无法打开相机！", ShadowToast.getTextOfLatestToast());
		assertNotSame(helper, DWActivityTest.topPage());
	}
}
