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

import android.graphics.Bitmap;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DnImgTest {

	@Test
	public void downloadsCachesAndDecodes() {
		StubServer.start();
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dnimg");
		DnImg dn = new DnImg(cache.getAbsolutePath(), 10 * 1024 * 1024, 1);
		String url = "http://imgup.photo-app.example/img/seed-ff0000-20x10.png";

		Bitmap bitmap = dn.dnImg(url, 100);
		assertEquals(20, bitmap.getWidth());
		assertEquals(10, bitmap.getHeight());
		assertTrue(dn.isCached(url));

		String missing = "http://imgup.photo-app.example/img/none.png";
		assertNull(dn.dnImg(missing, 100));
		assertFalse(dn.isCached(missing));
	}
}
