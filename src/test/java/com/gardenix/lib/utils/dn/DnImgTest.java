/*
 * Checks DnImg against StubServer: a synchronous download returns the decoded bitmap and marks the
 * URL cached. A missing image returns null and leaves nothing cached. On the listener path, a
 * missing image reaches onFinish with a null path and a null bitmap.
 */
package com.gardenix.lib.utils.dn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Bitmap;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DnImgTest {

	@Test
	public void downloadsCachesAndDecodes() {
		StubServer.start();
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dnimg");
		// Each test builds its own DnImg on the app's cache directory with a 10 MiB (10,485,760
		// bytes) limit.
		DnImg dn = new DnImg(cache.getAbsolutePath(), 10 * 1024 * 1024, 1);
		String url = "http://imgup.photo-app.example/img/seed-ff0000-20x10.png";

		Bitmap bitmap = dn.dnImg(url, 100);
		// The server sends a 20 by 10 image for this URL, so a wrong size means the decoding
		// changed it.
		assertEquals(20, bitmap.getWidth());
		assertEquals(10, bitmap.getHeight());
		assertTrue(dn.isCached(url));

		String missing = "http://imgup.photo-app.example/img/none.png";
		// A failed download gives no bitmap and must not leave a cache entry.
		assertNull(dn.dnImg(missing, 100));
		assertFalse(dn.isCached(missing));
	}

	@Test
	public void missingImageReportsFailureToListener() throws Exception {
		StubServer.start();
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dnimg");
		DnImg dn = new DnImg(cache.getAbsolutePath(), 10 * 1024 * 1024, 1);
		// A one-element array lets the anonymous listener store its result in a variable the test
		// can read.
		final String[] finished = new String[1];
		dn.dnImg("http://imgup.photo-app.example/img/none.png", 100, new DnImg.OnDnImgListener() {
			public void onProgress(String imgUrl, int progress, int total) {}
			public void onFinish(String imgUrl, String path, Bitmap bitmap) {
				// String concatenation prints null values as "null", so the assertion can check
				// all three arguments in one string.
				finished[0] = imgUrl + " " + path + " " + bitmap;
			}
		});
		// Polls for up to 50 rounds of 100 ms, about five seconds, idling the looper so a posted
		// callback can run.
		for(int i = 0; i < 50 && finished[0] == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("http://imgup.photo-app.example/img/none.png null null", finished[0]);
	}
}
