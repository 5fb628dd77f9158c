/*
 * Fills the page image cache with a 400 MiB file, then starts the app and accepts the clean-up
 * offer from the dialog it shows. It opens the matching row in StorageMgrPage, confirms, and
 * expects the file to be gone. The storage work runs off the main thread, so each step is followed
 * by settle.
 */
package com.gardenix.lib.setting;

import static com.gardenix.lib.msgs.ChatGroupPageTest.findText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.os.Environment;
import android.view.View;

import com.gardenix.lib.xiake.DWActivityTest;

@RunWith(RobolectricTestRunner.class)
public class StorageMgrPageTest {

	/**
	 * Lets the storage threads finish and the main looper run what they posted.
	 */
	private static void settle() throws InterruptedException {
		// Ten rounds of sleeping 100 ms and idling the looper, about one second, with no early
		// exit.
		for(int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	private static void clickInLatestDialog(String text) {
		View button = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
	}

	@Test
	public void bigCacheIsOfferedAndCleared() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DoWhatLib/local/pageimgcache");
		dir.mkdirs();
		File big = new File(dir, "big.img");
		RandomAccessFile f = new RandomAccessFile(big, "rw");
		// 400 × 1024 × 1024 = 419,430,400 bytes. The length is set directly without writing data.
		f.setLength(400L * 1024 * 1024);
		f.close();

		DWActivityTest.start();
		// Advances the main looper's clock by two seconds so delayed start-up work runs.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		settle();
		clickInLatestDialog("去清理");
		settle();
		View page = DWActivityTest.topPage();
		assertTrue(page instanceof StorageMgrPage);

		((View)findText(page, "页面缓存").getParent()).performClick();
		clickInLatestDialog("确定");
		settle();
		assertFalse(big.exists());
	}
}
