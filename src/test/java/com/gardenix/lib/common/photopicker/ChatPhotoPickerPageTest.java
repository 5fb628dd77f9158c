package com.gardenix.lib.common.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.gardenix.lib.ctrls.LineEdgingButton;
import com.gardenix.lib.xiake.DWActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatPhotoPickerPageTest {

	/** The device's media store, holding the photos the test wrote. */
	public static class MediaProvider extends ContentProvider {
		static final List<File> photos = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (File f : photos) {
					cursor.addRow(new Object[]{f.getPath(), f.length()});
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void chosenPhotosOfTheMediaStoreAreHandedToTheChat() throws Exception {
		Activity activity = DWActivityTest.start();
		File dir = new File(activity.getCacheDir(), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < 2; i++) {
			File f = new File(dir, "p" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			f.setLastModified(1700000000000L + i * 1000);
			MediaProvider.photos.add(f);
		}
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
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
		ImageStore.ImageInfo newest = (ImageStore.ImageInfo) grid.getAdapter().getItem(0);
		assertTrue(newest.image.endsWith("p1.jpg"));

		ViewGroup cell = (ViewGroup) grid.getAdapter().getView(0, null, grid);
		cell.getChildAt(1).performClick();
		assertTrue(newest.selected);

		List<LineEdgingButton> buttons = find(picker, LineEdgingButton.class);
		buttons.get(buttons.size() - 1).performClick();
		assertEquals(1, chosen[0].length);
		assertEquals(newest.image, chosen[0][0].image);
	}

	private static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
