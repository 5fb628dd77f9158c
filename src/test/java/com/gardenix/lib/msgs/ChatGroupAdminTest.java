package com.gardenix.lib.msgs;

import static com.gardenix.lib.msgs.ChatGroupPageTest.chat;
import static com.gardenix.lib.msgs.ChatGroupPageTest.find;
import static com.gardenix.lib.msgs.ChatGroupPageTest.findText;
import static com.gardenix.lib.msgs.ChatGroupPageTest.hasText;
import static com.gardenix.lib.msgs.ChatGroupPageTest.idle;
import static com.gardenix.lib.msgs.ChatGroupPageTest.openGroup;
import static com.gardenix.lib.msgs.ChatGroupPageTest.tapMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenix.lib.framework.PluginBase;
import com.gardenix.lib.mine.ReportPage;
import com.gardenix.lib.xiake.DWActivityTest;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The group's managers: their jobs change the stand-in's group for good, so they run in a JVM of their own. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupAdminTest {

	/** Leaves the pages, as the user does; the IM link outlives a test. */
	@After
	public void closePages() {
		PluginBase.getInstance().closeAllPopupPage();
	}

	/**
	 * The barrage overlay shows the audience's barrage; its detail page lists it, reports a user
	 * and mutes them, which the whole group is told and the muted user keeps.
	 */
	@Test
	public void barrageDetailReportsAndMutesAMember() throws Exception {
		ChatGroupPage page = openGroup("13800000003", "501");
		BarrageChatLayout barrage = find(page, BarrageChatLayout.class).get(0);
		assertEquals(View.VISIBLE, barrage.getVisibility());
		assertTrue(hasText(barrage, "老师讲得真好"));
		// a new barrage arrives through the broker
		StubServer.publish("group/b501", "{\"from\":\"client\",\"msg_id\":\"b" + System.nanoTime() + "\",\"peer_seq\":\"90\",\"time\":"
				+ System.currentTimeMillis() / 1000 + ",\"to\":\"group\",\"peer\":\"b501\",\"sender\":\"10002\",\"type\":\"text\","
				+ "\"items\":{\"txt_content\":\"能再讲一遍吗\"}}");
		for (int i = 0; i < 50 && !hasText(barrage, "能再讲一遍吗"); i++) {
			idle();
		}
		assertTrue(hasText(barrage, "能再讲一遍吗"));

		View detail = barrage;
		for (View view : find(barrage, View.class)) {
			if (view.hasOnClickListeners()) {
				detail = view;
			}
		}
		detail.performClick();
		BarrageViewPage viewPage = (BarrageViewPage) DWActivityTest.topPage();
		for (int i = 0; i < 30 && findText(viewPage, "举报") == null; i++) {
			idle();
		}
		assertTrue(hasText(viewPage, "老师讲得真好"));
		assertTrue(hasText(viewPage, "陈同学"));

		findText(viewPage, "举报").performClick();
		assertTrue(DWActivityTest.topPage() instanceof ReportPage);
		DWActivityTest.topPage().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);

		findText(viewPage, "禁言").performClick();
		for (int i = 0; i < 50 && !"已禁言".equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
		}
		assertEquals("已禁言", ShadowToast.getTextOfLatestToast());
		ChatAdapter chat = chat(page);
		ListView list = find(page, ListView.class).get(0);
		for (int i = 0; i < 50 && !hasText(chat.getView(chat.getCount() - 1, null, list), "已被你禁言"); i++) {
			idle();
		}
		View tip = chat.getView(chat.getCount() - 1, null, list);
		assertTrue(hasText(tip, "陈同学") && hasText(tip, "已被你禁言"));

		// the muted member may not speak, also when coming back
		PluginBase.getInstance().closeAllPopupPage();
		ChatGroupPage muted = openGroup("13800000002", "501");
		assertEquals("你已被禁止发言", find(muted, GroupChatInputLayout.class).get(0).getCurrentVisEdittext().getHint().toString());
	}

	/** Where local midnight fell a second ago, the barrage sent before it shows as yesterday's, whatever UTC day it fell on. */
	@Test
	public void barrageDetailDatesByLocalDays() throws Exception {
		ChatGroupPage page = openGroup("13800000002", "501");
		BarrageChatLayout barrage = find(page, BarrageChatLayout.class).get(0);
		View detail = barrage;
		for (View view : find(barrage, View.class)) {
			if (view.hasOnClickListeners()) {
				detail = view;
			}
		}
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(new SimpleTimeZone((int) -((System.currentTimeMillis() - 1000) % 86400000), "local"));
		try {
			detail.performClick();
			View viewPage = DWActivityTest.topPage();
			for (int i = 0; i < 30 && !hasText(viewPage, "老师讲得真好"); i++) {
				idle();
			}
			assertTrue(hasText(viewPage, "老师讲得真好") && hasText(viewPage, "昨天"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The lecturer silences the audience, then ends the live: nobody may speak any more, nor record a voice. */
	@Test
	public void lecturerSilencesTheGroupThenEndsTheLive() throws Exception {
		ChatGroupPage page = openGroup("13800000001", "501");
		ChatAdapter chat = chat(page);
		ListView list = find(page, ListView.class).get(0);

		tapMore(page, "禁言");
		for (int i = 0; i < 50 && !hasText(chat.getView(chat.getCount() - 1, null, list), "已开启禁言模式"); i++) {
			idle();
		}
		assertTrue(hasText(chat.getView(chat.getCount() - 1, null, list), "已开启禁言模式"));

		// the lecturer is in voice input when the live ends
		TextView talk = findText(page, "按住 说话");
		ViewGroup bar = (ViewGroup) talk.getParent();
		bar.getChildAt(bar.indexOfChild(talk) - 1).performClick();
		tapMore(page, "结束直播");
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		GroupChatInputLayout input = find(page, GroupChatInputLayout.class).get(0);
		for (int i = 0; i < 50 && input.getCurrentVisEdittext().isEnabled(); i++) {
			idle();
		}
		assertEquals("直播互动已结束,禁止发言", input.getCurrentVisEdittext().getHint().toString());
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle();
		assertEquals(View.GONE, find(page, RecordVoiceTips.class).get(0).getVisibility());
	}
}

