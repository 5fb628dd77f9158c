package com.gardenix.lib.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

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
