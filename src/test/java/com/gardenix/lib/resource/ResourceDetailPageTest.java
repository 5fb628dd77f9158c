package com.gardenix.lib.resource;

import static com.gardenix.lib.msgs.ChatGroupPageTest.findText;
import static com.gardenix.lib.msgs.ChatGroupPageTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gardenix.lib.common.webview.WebViewPage;
import com.gardenix.lib.msgs.ChatGroupPageTest;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.PluginApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceDetailPageTest {

	/** Buying a paid resource opens the payment page; the order stays unpaid and the resource locked. */
	@Test
	public void buyingOpensThePaymentAndTheOrderStaysUnpaid() throws Exception {
		StubServer.start();
		DWActivityTest.start();
		ChatGroupPageTest.login("13800000003");
		int unpaid = PluginApi.unpaidOrders("10003").size();

		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330012&resource_id=802");
		View page = DWActivityTest.topPage();
		assertTrue(page instanceof ResourceDetailPage);
		waitForText(page, "购买￥6").performClick();
		for (int i = 0; i < 100 && !(DWActivityTest.topPage() instanceof WebViewPage); i++) {
			ChatGroupPageTest.idle();
		}
		assertTrue(DWActivityTest.topPage() instanceof WebViewPage);
		assertEquals(unpaid + 1, PluginApi.unpaidOrders("10003").size());
		assertTrue(findText(page, "购买￥6") != null);
	}
}
