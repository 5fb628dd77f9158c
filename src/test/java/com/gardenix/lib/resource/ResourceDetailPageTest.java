package com.gardenix.lib.resource;

import static com.gardenix.lib.msgs.ChatGroupPageTest.findText;
import static com.gardenix.lib.msgs.ChatGroupPageTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenix.lib.common.player.AudioPlayerView;
import com.gardenix.lib.common.player.VideoPlayerView;
import com.gardenix.lib.common.webview.WebViewPage;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.msgs.ChatGroupPageTest;
import com.gardenix.lib.request.bean.CommentListData;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.server.PluginApi;
import stub.server.StubServer;

import java.util.List;

import launcher.WifiNetwork;

@RunWith(RobolectricTestRunner.class)
public class ResourceDetailPageTest {

	/** Buying a paid resource opens the payment page; the order stays unpaid and the resource locked. */
	@Test
	public void buyingOpensThePaymentAndTheOrderStaysUnpaid() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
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

	/**
	 * A member opens the paid voice from its card in the group chat: it plays its ten free seconds,
	 * then the player offers the purchase.
	 */
	@Test
	public void paidVoiceFromTheGroupChatPlaysOnlyItsPreview() throws Exception {
		// the device's player: the voice lasts twenty seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		StubServer.start();
		DWActivityTest.start();
		ChatGroupPageTest.login("13800000002");
		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330002&group_id=501&barrage_group_id=b501");
		View chat = DWActivityTest.topPage();
		View card = null;
		for (int i = 0; i < 100 && card == null; i++) {
			// the user scrolls to the newest messages
			ListView list = ChatGroupPageTest.find(chat, ListView.class).get(0);
			list.setSelection(list.getCount() - 1);
			ChatGroupPageTest.idle();
			card = findText(chat, "人像布光讲解");
		}
		while (!card.hasOnClickListeners()) {
			card = (View) card.getParent();
		}
		card.performClick();
		View page = DWActivityTest.topPage();
		assertTrue(page instanceof ResourceDetailPage);
		List<AudioPlayerView> player = ChatGroupPageTest.find(page, AudioPlayerView.class);
		for (int i = 0; i < 100 && player.isEmpty(); i++) {
			ChatGroupPageTest.idle();
			player = ChatGroupPageTest.find(page, AudioPlayerView.class);
		}
		assertTrue(findText(page, "免费试听10s") != null);
		assertTrue(findText(page, "购买￥6") != null);

		ChatGroupPageTest.find(player.get(0), ImageButton.class).get(0).performClick();
		waitShown(page, "重新试听");
	}

	/** The paid video plays its ten free seconds, then the player offers to watch them again or to buy it. */
	@Test
	public void paidVideoPlaysOnlyItsPreview() throws Exception {
		// the device's player: the video lasts twenty seconds; on Wi-Fi it plays without the mobile-data prompt
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		WifiNetwork.install();
		StubServer.start();
		DWActivityTest.start();
		ChatGroupPageTest.login("13800000002");
		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330012&resource_id=803");
		View page = DWActivityTest.topPage();
		waitForText(page, "免费试看10s");
		for (ImageButton play : ChatGroupPageTest.find(ChatGroupPageTest.find(page, VideoPlayerView.class).get(0), ImageButton.class)) {
			if (play.isShown()) {
				play.performClick();
				break;
			}
		}
		waitShown(page, "重新试看");
	}

	/** Lets the player play until the view with the text (its preview end, laid out hidden) shows. */
	private static void waitShown(View page, String text) throws Exception {
		TextView shown = findText(page, text);
		for (int i = 0; i < 150 && !shown.isShown(); i++) {
			ChatGroupPageTest.idle();
		}
		assertTrue(text, shown.isShown());
	}

	/**
	 * A visitor reads the paid video's comment and logs in: the page loads its detail again for the
	 * login, and the comment that came before it stays.
	 */
	@Test
	public void commentStaysWhenTheDetailComesAfterIt() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		WifiNetwork.install();
		DWActivityTest.start();
		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330012&resource_id=803&show_comment=1");
		ResourceDetailPage page = (ResourceDetailPage) DWActivityTest.topPage();
		ListAdapter comments = ((HeaderViewListAdapter) ChatGroupPageTest.find(page, ListView.class).get(0).getAdapter()).getWrappedAdapter();
		for (int i = 0; i < 100 && comments.getCount() == 0; i++) {
			ChatGroupPageTest.idle();
		}
		ChatGroupPageTest.login("13800000002");
		page.onStart();
		for (int i = 0; i < 20; i++) {
			ChatGroupPageTest.idle();
		}
		assertEquals(1, comments.getCount());
		assertEquals("跟着拍了一遍，收获很大", ((CommentListData.Comment) comments.getItem(0)).content);
	}
}
