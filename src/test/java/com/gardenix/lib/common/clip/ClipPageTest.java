package com.gardenix.lib.common.clip;

import static com.gardenix.lib.msgs.ChatGroupPageTest.find;
import static com.gardenix.lib.msgs.ChatGroupPageTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opens ClipPage over the activity that DWActivityTest.start returns, loads a photo saved to the
 * cache as a round clip of a given size, and shows the page with Main.popupPage. Each test then
 * polls up to fifty times, sleeping 100 ms and idling the main looper, until the 确定 button is
 * enabled, which marks the photo as ready. The sleep gives background work time to run, which
 * idling alone would not do. The first test clicks 确定 and reads the bitmap handed to the listener.
 * The second drives ClipRoundView with two-finger touch events and renders its output directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipPageTest {

	@Test
	public void roundClipOfTheLoadedAvatarComesBackAtTheAskedSize() throws Exception {
		Activity activity = DWActivityTest.start();
		Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);

		// as the avatar upload opens it
		ClipPage page = new ClipPage(activity);
		// 200 is the clip size, so the bitmap handed on must be 200 by 200 even though the photo
		// is 400x200.
		page.setRoundImage(saved(activity, photo), 200);
		// The array slot lets the anonymous listener pass the bitmap back to the test.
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
		// The button is looked up again on each pass, and the loop stops once it is enabled or
		// after 50 passes, about five seconds.
		for (int i = 0; i < 50 && (confirm == null || !confirm.isEnabled()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			confirm = findText(page, "确定");
		}
		// If the loop ran out, confirm is null or disabled, and the test fails here.
		assertTrue(confirm.isEnabled());
		confirm.performClick();

		assertEquals(200, clipped[0].getWidth());
		assertEquals(200, clipped[0].getHeight());
	}

	/** Pinched to twice its size and pushed far up, the photo still fills the circle's bottom. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarPinchedAndPushedUpStillFillsTheCircle() throws Exception {
		Activity activity = DWActivityTest.start();
		Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// With one solid colour, any pixel that the photo covers has this value, and any uncovered
		// pixel has a different one.
		photo.eraseColor(0xff3366cc);
		ClipPage page = new ClipPage(activity);
		page.setRoundImage(saved(activity, photo), 200);
		Main.getInstance().popupPage(page);
		for (int i = 0; i < 50 && !findText(page, "确定").isEnabled(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}

		ClipRoundView view = find(page, ClipRoundView.class).get(0);
		// Shifting 1 by ACTION_POINTER_INDEX_SHIFT places pointer index 1 in the action, so
		// POINTER_DOWN and POINTER_UP refer to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 160, 200));
		// The two fingers are 100 apart at x 110 and 210; the move spreads them 200 apart at x 60
		// and 260, doubling the scale, and drags both to y -2000.
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, 110, 200, 210, 200));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 60, -2000, 260, -2000));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, 60, -2000, 260, -2000));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 60, -2000));

		// what 确定 hands on
		assertEquals(0xff3366cc, view.createImage(200).getPixel(100, 195));
	}

	/** The photo saved as a file in the cache, as the album hands it on; its path. */
	private static String saved(Activity activity, Bitmap photo) throws Exception {
		// Each call writes avatar.png in the cache and overwrites any earlier file of that name.
		File file = new File(activity.getCacheDir(), "avatar.png");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** A touch event with a finger at each (x, y). */
	private static MotionEvent fingers(int action, float... xy) {
		// xy holds an x then a y for each finger, so half its length is the finger count; each
		// pointer id equals its finger index.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[i * 2];
			at[i].y = xy[i * 2 + 1];
		}
		// Down and event times are 0, x and y precision are 1, and the meta state and all other
		// fields are 0.
		return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
