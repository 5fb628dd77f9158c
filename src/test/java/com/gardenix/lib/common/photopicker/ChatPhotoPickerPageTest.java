package com.gardenix.lib.common.photopicker;

import static com.gardenix.lib.msgs.ChatGroupPageTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.gardenix.lib.ctrls.LineEdgingButton;
import com.gardenix.lib.xiake.DWActivityTest;

import launcher.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Writes two JPEGs to the shadowed external storage and registers a MediaStore provider over them.
 * It then opens ChatPhotoPickerPage in the multi-photo, photos-only mode with a limit of 9 and
 * shows it as the activity content. The test selects the first grid cell, presses the last
 * LineEdgingButton, and checks that the choose listener receives just that photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPhotoPickerPageTest {

	@Test
	public void chosenPhotosOfTheMediaStoreAreHandedToTheChat() throws Exception {
		Activity activity = DWActivityTest.start();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		for (int i = 0; i < 2; i++) {
			File f = new File(dir, "p" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Modification times one second apart make p1 the newer file.
			f.setLastModified(1700000000000L + i * 1000);
		}
		// MediaStoreProvider answers the picker's MediaStore queries, so the picker finds the two
		// files.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Clearing the ImageStore cache keeps images from earlier queries out of the grid.
		ImageStore.clearCache();

		// as the group chat opens it: several photos at once, photos only, at most 9
		ChatPhotoPickerPage picker = new ChatPhotoPickerPage(activity);
		picker.setMode(1);
		picker.setDataType(1);
		picker.setChooseMaxNumber(9);
		final ImageStore.ImageInfo[][] chosen = new ImageStore.ImageInfo[1][];
		picker.setOnChooseListener(new ChatPhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onChoose(ImageStore.ImageInfo[] infos) {
				chosen[0] = infos;
			}
		});
		activity.setContentView(picker);

		GridView grid = find(picker, GridView.class).get(0);
		assertEquals(2, grid.getAdapter().getCount());
		// The grid lists the newest photo first, so position 0 is p1.
		ImageStore.ImageInfo newest = (ImageStore.ImageInfo) grid.getAdapter().getItem(0);
		assertTrue(newest.image.endsWith("p1.jpg"));

		ViewGroup cell = (ViewGroup) grid.getAdapter().getView(0, null, grid);
		// The cell's second child is the selection control, and a click on it marks the item
		// selected.
		cell.getChildAt(1).performClick();
		assertTrue(newest.selected);

		List<LineEdgingButton> buttons = find(picker, LineEdgingButton.class);
		// The test presses the last LineEdgingButton found as the confirm button.
		buttons.get(buttons.size() - 1).performClick();
		assertEquals(1, chosen[0].length);
		assertEquals(newest.image, chosen[0][0].image);
	}
}
