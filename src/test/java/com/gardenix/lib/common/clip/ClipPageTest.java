package com.gardenix.lib.common.clip;

import static com.gardenix.lib.msgs.ChatGroupPageTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClipPageTest {

	@Test
	public void roundClipOfTheLoadedAvatarComesBackAtTheAskedSize() throws Exception {
		Activity activity = DWActivityTest.start();
		Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		File file = new File(activity.getCacheDir(), "avatar.png");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// as the avatar upload opens it
		ClipPage page = new ClipPage(activity);
		page.setRoundImage(file.getPath(), 200);
		final Bitmap[] clipped = new Bitmap[1];
		page.addOnClipListener(new ClipPage.OnClipListener() {
			@Override
			public void onClipComplete(Bitmap bitmap) {
				clipped[0] = bitmap;
			}

			@Override
			public void onCancel() {
			}
		});
		Main.getInstance().popupPage(page);
		TextView confirm = null;
		for (int i = 0; i < 50 && (confirm == null || !confirm.isEnabled()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			confirm = findText(page, "确定");
		}
		assertTrue(confirm.isEnabled());
		confirm.performClick();

		assertEquals(200, clipped[0].getWidth());
		assertEquals(200, clipped[0].getHeight());
	}
}
