package com.gardenix.lib.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupPageTest {

	@Test
	public void sentTextShowsAtOnceCanBeCopiedAndIsMarkedFailedWhenTheImServerRefusesIt() throws Exception {
		DWActivityTest.start();
		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330002&group_id=7");
		ChatGroupPage page = (ChatGroupPage) DWActivityTest.topPage();

		GroupChatInputLayout input = find(page, GroupChatInputLayout.class).get(0);
		input.getCurrentVisEdittext().setText("hello group");
		for (TextView view : find(input, TextView.class)) {
			if ("发送".equals(view.getText().toString())) {
				view.performClick();
			}
		}
		ShadowLooper.idleMainLooper();

		ListView list = find(page, ListView.class).get(0);
		ListAdapter adapter = list.getAdapter();
		ChatAdapter chat = (ChatAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
		assertEquals(1, chat.getCount());
		MQTTChatMsg msg = chat.getChatDataList().get(0);
		assertEquals("hello group", msg.content);
		assertEquals("7", msg.groupId);
		View row = chat.getView(0, null, list);
		assertTrue(hasText(row, "hello group"));

		// long press: the own text can be copied
		for (View view : find(row, View.class)) {
			if (view.isLongClickable()) {
				view.performLongClick();
				break;
			}
		}
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		for (TextView option : find(popup.getContentView(), TextView.class)) {
			if ("复制".equals(option.getText().toString())) {
				option.performClick();
			}
		}
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello group", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(popup.isShowing());

		for (int i = 0; i < 100 && MessageManager.isOnSend(msg.id); i++) {
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
		assertEquals(0, msg.status);
	}

	/**
	 * A member logs in with the SMS code, which connects the IM link; the group's history shows, a
	 * lecturer's message arrives through the broker, and the answer goes out through the IM server.
	 */
	@Test
	public void memberSeesHistoryReceivesThroughTheBrokerAndAnswers() throws Exception {
		StubServer.start();
		DWActivityTest.start();
		login("13800000002");
		for (int i = 0; i < 100 && !MQTTChat.getInstance().isConnected(); i++) {
			idle();
		}
		assertTrue(MQTTChat.getInstance().isConnected());

		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330002&group_id=501");
		ChatGroupPage page = (ChatGroupPage) DWActivityTest.topPage();
		ListView list = find(page, ListView.class).get(0);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < 100 && adapter.getCount() < 3; i++) {
			idle();
		}
		assertTrue(hasText(adapter.getView(0, null, list), "大家好，课程马上开始，请先看一下讲义。"));

		int before = adapter.getCount();
		String question = "提问 " + System.nanoTime();
		StubServer.publish("group/501", "{\"from\":\"client\",\"msg_id\":\"q" + System.nanoTime() + "\",\"peer_seq\":\"" + (1000 + before) + "\",\"time\":"
				+ System.currentTimeMillis() / 1000 + ",\"to\":\"group\",\"peer\":\"501\",\"sender\":\"10001\",\"type\":\"text\","
				+ "\"items\":{\"txt_content\":\"" + question + "\"}}");
		for (int i = 0; i < 100 && adapter.getCount() == before; i++) {
			idle();
		}
		assertEquals(before + 1, adapter.getCount());
		assertTrue(hasText(adapter.getView(before, null, list), question));

		GroupChatInputLayout input = find(page, GroupChatInputLayout.class).get(0);
		input.getCurrentVisEdittext().setText("收到");
		findText(input, "发送").performClick();
		idle();
		ChatAdapter chat = (ChatAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
		MQTTChatMsg answer = chat.getChatDataList().get(chat.getCount() - 1);
		for (int i = 0; i < 100 && MessageManager.isOnSend(answer.id); i++) {
			idle();
		}
		assertEquals(1, answer.status);
		assertTrue(answer.serMsgId != null);
	}

	/** Logs in through the SMS-code page, as the plug-in does. */
	public static void login(String phone) throws Exception {
		Main.getInstance().openLoginPage();
		View page = DWActivityTest.topPage();
		List<EditText> edits = find(page, EditText.class);
		edits.get(0).setText(phone);
		findText(page, "获取验证码").performClick();
		for (int i = 0; i < 100 && StubServer.smsCode(phone) == null; i++) {
			idle();
		}
		edits.get(1).setText(StubServer.smsCode(phone));
		findText(page, "完成").performClick();
		for (int i = 0; i < 100 && !(Configure.isLogin() && phone.equals(Configure.getLoginPhoneNum())); i++) {
			idle();
		}
	}

	/** Lets the network threads work and the page's clock move on (it registers for new messages 100 ms late). */
	public static void idle() throws InterruptedException {
		Thread.sleep(100);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static TextView findText(View view, String text) {
		for (TextView t : find(view, TextView.class)) {
			if (text.equals(t.getText().toString())) {
				return t;
			}
		}
		return null;
	}

	private static boolean hasText(View view, String text) {
		for (TextView t : find(view, TextView.class)) {
			if (t.getText().toString().contains(text)) {
				return true;
			}
		}
		return false;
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
