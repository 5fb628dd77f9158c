/*
 * Opens three kinds of xkpro links through Main.openLink. An inner_app link pushes a page and back
 * removes it. An inner_web link opens WebViewPage. An outside_web link starts an ACTION_VIEW
 * intent with the decoded URL.
 */
package com.gardenix.lib.xiake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.Intent;

import com.gardenix.lib.common.webview.WebViewPage;
import com.gardenix.lib.mine.MeetingListPage;

@RunWith(RobolectricTestRunner.class)
public class MainLinkTest {

	@Test
	public void linksOpenPagesWebAndBrowserAndBackCloses() throws Exception {
		DWActivity activity = DWActivityTest.start();

		Main.getInstance().openLink("xkpro://link?type=inner_app&pid=1330013");
		assertTrue(DWActivityTest.topPage() instanceof MeetingListPage);
		// Back must take the pushed page off PluginBase.
		activity.onBackPressed();
		assertFalse(DWActivityTest.topPage() instanceof MeetingListPage);

		// The url parameter is percent-encoded; inner_web shows it inside the app.
		Main.getInstance().openLink("xkpro://link?type=inner_web&url=https%3A%2F%2Fpages.example%2Fa.html");
		assertTrue(DWActivityTest.topPage() instanceof WebViewPage);

		Main.getInstance().openLink("xkpro://link?type=outside_web&url=https%3A%2F%2Fpages.example%2Fb.html");
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The intent carries the decoded form, with "%3A%2F%2F" turned back into "://".
		assertEquals("https://pages.example/b.html", intent.getDataString());
	}
}
