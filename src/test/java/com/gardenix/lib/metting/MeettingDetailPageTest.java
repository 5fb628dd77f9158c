package com.gardenix.lib.metting;

import static com.gardenix.lib.msgs.ChatGroupPageTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.gardenix.lib.common.webview.WebViewPage;
import com.gardenix.lib.framework.PluginBase;
import com.gardenix.lib.msgs.ChatGroupPage;
import com.gardenix.lib.msgs.ChatGroupPageTest;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.PluginApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeettingDetailPageTest {

	@After
	public void closePages() {
		PluginBase.getInstance().closeAllPopupPage();
	}

	/** A new user signs up for the free live meeting and enters its group chat from the same button. */
	@Test
	public void signupForAFreeMeetingLeadsIntoItsGroup() throws Exception {
		openAsNewUser("1");
		View page = DWActivityTest.topPage();
		waitForText(page, "免费报名").performClick();
		waitForText(page, "进入群聊").performClick();
		View group = DWActivityTest.topPage();
		assertTrue(group instanceof ChatGroupPage);
		waitForText(group, "大家好，课程马上开始，请先看一下讲义。");
	}

	/** A paid meeting opens the payment page; the order stays unpaid. */
	@Test
	public void signupForAPaidMeetingOpensThePaymentAndStaysUnpaid() throws Exception {
		openAsNewUser("2");
		View page = DWActivityTest.topPage();
		waitForText(page, "￥19.9 立即报名").performClick();
		waitForPage(WebViewPage.class);
		assertEquals(1, PluginApi.unpaidOrders(Configure.getLoginUid()).size());
	}

	/** The host of a paid meeting is offered its group chat, not a signup and payment. */
	@Test
	public void theHostIsOfferedTheGroupOfHisOwnMeeting() throws Exception {
		open("13800000001", "2");
		waitForText(DWActivityTest.topPage(), "进入群聊");
	}

	/** The host of a series enters the group of one of its meetings from the sheet of joined meetings. */
	@Test
	public void theHostEntersAGroupOfHisSeriesFromTheSheet() throws Exception {
		open("13800000001", "10");
		View page = DWActivityTest.topPage();
		waitForText(page, "进入群聊").performClick();
		TextView item = null; // the sheet's row, after the page's own list of the series
		for (TextView t : ChatGroupPageTest.find(page, TextView.class)) {
			if ("修图（一）：调色基础".equals(t.getText().toString())) item = t;
		}
		((View) item.getParent()).performClick();
		waitForPage(ChatGroupPage.class);
	}

	/** Lets the app work until a page of the class is on top. */
	private static void waitForPage(Class<?> cls) throws Exception {
		for (int i = 0; i < 300 && !cls.isInstance(DWActivityTest.topPage()); i++) {
			ChatGroupPageTest.idle();
		}
		assertTrue(cls.getSimpleName(), cls.isInstance(DWActivityTest.topPage()));
	}

	private static void openAsNewUser(String shareId) throws Exception {
		open("139" + String.format("%08d", System.nanoTime() % 100000000L), shareId);
	}

	private static void open(String phone, String shareId) throws Exception {
		StubServer.start();
		DWActivityTest.start();
		ChatGroupPageTest.login(phone);
		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330004&share_id=" + shareId);
		assertTrue(DWActivityTest.topPage() instanceof MeettingDetailPage);
	}
}
