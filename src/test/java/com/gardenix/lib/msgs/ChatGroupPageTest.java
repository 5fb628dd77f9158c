/*
 * Exercises the group chat page end to end against StubServer. It covers sending and copying text,
 * receiving through the broker, recording and playing voices, rewards, tasks, the countdown,
 * withdrawing, replies and stored history. Most tests enter through openGroup, which logs in on
 * the SMS page, waits for MQTTChat to connect and opens the group link. After that, each test acts
 * on views found by a tree search and polls with idle, which sleeps 100 ms and advances the main
 * looper by 100 ms, for a bounded number of rounds. The static helpers find, findText, hasText,
 * waitForText, login and idle are shared with the other page tests.
 */
package com.gardenix.lib.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.webview.WebViewPage;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.framework.PluginBase;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stub.server.PluginApi;
import stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupPageTest {

	/** Leaves the pages, as the user does; the IM link outlives a test. */
	@After
	public void closePages() {
		PluginBase.getInstance().closeAllPopupPage();
	}

	/**
	 * Opens group 7 without starting StubServer or logging in. The sent text must show at once,
	 * and once sending is over its status must be 0.
	 */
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
		// The ListView wraps its adapter in a HeaderViewListAdapter when it has headers, so the
		// wrapper is unwrapped to reach ChatAdapter.
		ChatAdapter chat = (ChatAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
		// Group 7 shows nothing else here, so the sent text is the only row.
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
		// Choosing "复制" must also dismiss the popup.
		assertFalse(popup.isShowing());

		// Waits about 10 s at most for MessageManager to stop sending this id before the final
		// status is read.
		for (int i = 0; i < 100 && MessageManager.isOnSend(msg.id); i++) {
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
		// Status 0 is read as a failed send; the other tests expect 1 after a send that went
		// through.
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
		// Login connects the IM link asynchronously; this allows up to 100 idle rounds, about 10 s
		// of sleep.
		for (int i = 0; i < 100 && !MQTTChat.getInstance().isConnected(); i++) {
			idle();
		}
		assertTrue(MQTTChat.getInstance().isConnected());

		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330002&group_id=501");
		ChatGroupPage page = (ChatGroupPage) DWActivityTest.topPage();
		ListView list = find(page, ListView.class).get(0);
		ListAdapter adapter = list.getAdapter();
		// History arrives asynchronously; the test waits for at least three rows, the first of
		// which is the lecturer's greeting.
		for (int i = 0; i < 100 && adapter.getCount() < 3; i++) {
			idle();
		}
		assertTrue(hasText(adapter.getView(0, null, list), "大家好，课程马上开始，请先看一下讲义。"));

		int before = adapter.getCount();
		// nanoTime makes the text unique, so a row from an earlier publish cannot match it.
		String question = "提问 " + System.nanoTime();
		// Publishes on topic group/501 as sender 10001; peer_seq is 1000 plus the current count,
		// so with three rows it is 1003.
		StubServer.publish("group/501", "{\"from\":\"client\",\"msg_id\":\"q" + System.nanoTime() + "\",\"peer_seq\":\"" + (1000 + before) + "\",\"time\":"
				+ System.currentTimeMillis() / 1000 + ",\"to\":\"group\",\"peer\":\"501\",\"sender\":\"10001\",\"type\":\"text\","
				+ "\"items\":{\"txt_content\":\"" + question + "\"}}");
		for (int i = 0; i < 100 && adapter.getCount() == before; i++) {
			idle();
		}
		// Exactly one row is added, and it sits at index before.
		assertEquals(before + 1, adapter.getCount());
		assertTrue(hasText(adapter.getView(before, null, list), question));

		GroupChatInputLayout input = find(page, GroupChatInputLayout.class).get(0);
		input.getCurrentVisEdittext().setText("收到");
		findText(input, "发送").performClick();
		idle();
		// The same unwrapping as above is needed to reach the message objects.
		ChatAdapter chat = (ChatAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
		MQTTChatMsg answer = chat.getChatDataList().get(chat.getCount() - 1);
		for (int i = 0; i < 100 && MessageManager.isOnSend(answer.id); i++) {
			idle();
		}
		// Status 1 is read as sent, and the message must also carry a server message id.
		assertEquals(1, answer.status);
		assertTrue(answer.serMsgId != null);
	}

	/**
	 * Holding the talk button records the microphone; on release the voice goes to the group
	 * through the IM server. A finger slid off the button drops the recording.
	 */
	@Test
	public void heldTalkButtonRecordsAVoiceAndSendsIt() throws Exception {
		ChatGroupPage page = openGroup("13800000002", "501");
		// Recording requires RECORD_AUDIO to be granted first.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		// the device's microphone: a tone, in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				try {
					// Sleeps size/8 ms per read, so 1000 samples take 125 ms; reads are paced at
					// 8000 samples per second.
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++) {
					// A sine of amplitude 8000 with a period of 6π samples, so the recording is
					// not silent.
					buffer[offset + i] = (short) (8000 * Math.sin(i / 3.0));
				}
				return size;
			}
		});
		TextView talk = findText(page, "按住 说话");
		ViewGroup bar = (ViewGroup) talk.getParent();
		// The child just before the talk button switches to voice input; after the tap the talk
		// button must be visible.
		bar.getChildAt(bar.indexOfChild(talk) - 1).performClick();
		assertEquals(View.VISIBLE, talk.getVisibility());
		ChatAdapter chat = chat(page);
		int before = chat.getCount();
		RecordVoiceTips tips = find(page, RecordVoiceTips.class).get(0);
		// Releasing at y 400, 390 away from the press at 10, is the slide-off case, so no row may
		// be added.
		hold(talk, 400);
		for (int i = 0; i < 10; i++) {
			idle();
		}
		assertEquals(before, chat.getCount());

		// Releasing where the finger pressed keeps the recording and sends it.
		hold(talk, 10);
		for (int i = 0; i < 50 && chat.getCount() == before; i++) {
			idle();
		}
		assertEquals(View.GONE, tips.getVisibility());
		MQTTChatMsg voice = chat.getChatDataList().get(chat.getCount() - 1);
		assertEquals("sound", voice.msgType);
		for (int i = 0; i < 100 && MessageManager.isOnSend(voice.id); i++) {
			idle();
		}
		assertEquals(1, voice.status);
		assertTrue(voice.soundUrl.startsWith("http://upload.example/"));
		// The row shows the length in seconds followed by a double quote, for example 1".
		assertTrue(hasText(chat.getView(chat.getCount() - 1, null, find(page, ListView.class).get(0)), voice.soundLength + "\""));
		// A 1.5 s hold must give a voice of at least one second.
		assertTrue(voice.soundLength >= 1);
	}

	/** Holds the talk button for 1.5 s, releasing it at height y (10 is where it was pressed). */
	private static void hold(View talk, float y) throws Exception {
		// Presses at (10, 10); the 15 idle rounds (about 1.5 s of sleep and looper time) must
		// bring up the recording tips.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 0; i < 15; i++) {
			idle();
		}
		assertEquals(View.VISIBLE, find((View) talk.getRootView(), RecordVoiceTips.class).get(0).getVisibility());
		// Both the move and the release carry event time 1500, so by their clock the press lasted
		// 1.5 s and ended at height y.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_MOVE, 10, y, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** After the user has played the newest voice, a voice that arrives later plays by itself. */
	@Test
	public void receivedVoicePlaysByItselfAfterThePlayedOne() throws Exception {
		// the device's player: every voice lasts one second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ChatGroupPage page = openGroup("13800000002", "501");
		ChatAdapter chat = chat(page);
		// Seed 802 picks the file published by receiveVoice.
		MQTTChatMsg first = receiveVoice(chat, 802);
		ListView list = find(page, ListView.class).get(0);
		// sound starts out as the http URL; the test waits up to 200 rounds until it holds
		// something else before tapping.
		for (int i = 0; i < 200 && first.sound.startsWith("http"); i++) {
			idle();
		}
		tapVoice(chat, list, first);
		// A soundStatus of 2 is read as playing, both here and in the check further down.
		assertEquals(2, first.soundStatus);
		// About 1.5 s of idling, so the one-second voice is over before the next one arrives.
		for (int i = 0; i < 15; i++) {
			idle();
		}
		// The same seed again; only the message id differs.
		MQTTChatMsg next = receiveVoice(chat, 802);
		for (int i = 0; i < 50 && next.soundStatus != 2; i++) {
			idle();
		}
		assertEquals(2, next.soundStatus);
	}

	/** Tapping a voice after another of the same byte length plays the tapped one. */
	@Test
	public void tappedVoicePlaysAfterAnotherOfTheSameLength() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ChatGroupPage page = openGroup("13800000002", "501");
		ChatAdapter chat = chat(page);
		MQTTChatMsg first = receiveVoice(chat, 802);
		MQTTChatMsg second = receiveVoice(chat, 803);
		for (int i = 0; i < 200 && (first.sound.startsWith("http") || second.sound.startsWith("http")); i++) {
			idle();
		}
		ListView list = find(page, ListView.class).get(0);
		tapVoice(chat, list, first);
		tapVoice(chat, list, second);
		// The second tap must switch playback to the tapped message.
		assertTrue(chat.isPlayingSound(second));
	}

	private static void tapVoice(ChatAdapter chat, ListView list, MQTTChatMsg msg) {
		// The row is built from the message's position in the data list.
		View row = chat.getView(chat.getChatDataList().indexOf(msg), null, list);
		for (View view : find(row, View.class)) {
			// The voice bubble is taken to be the first view that takes both clicks and long
			// presses.
			if (view.hasOnClickListeners() && view.isLongClickable()) {
				view.performClick();
				break;
			}
		}
	}

	/** The lecturer's voice (the seed file SEED.wav) arrives through the broker. */
	private static MQTTChatMsg receiveVoice(ChatAdapter chat, int seed) throws Exception {
		int before = chat.getCount();
		String id = "v" + System.nanoTime();
		// peer_seq is 2000 plus the row count, so with five rows it is 2005; sender 10001 sends a
		// sound item with the seed's URL.
		StubServer.publish("group/501", "{\"from\":\"client\",\"msg_id\":\"" + id + "\",\"peer_seq\":\"" + (2000 + before) + "\",\"time\":"
				+ System.currentTimeMillis() / 1000 + ",\"to\":\"group\",\"peer\":\"501\",\"sender\":\"10001\",\"type\":\"sound\","
				+ "\"items\":{\"sound_url\":\"http://upload.example/dw/seed/" + seed + ".wav\"}}");
		for (int i = 0; i < 100 && chat.getCount() == before; i++) {
			idle();
		}
		MQTTChatMsg msg = chat.getChatDataList().get(chat.getCount() - 1);
		// The newest row must be this message: its server id equals the msg_id that was published.
		assertEquals(id, msg.serMsgId);
		return msg;
	}

	/** A member rewards the lecturer: the server makes an order to pay, and payment here stays unpaid. */
	@Test
	public void rewardMakesAnOrderThatStaysUnpaid() throws Exception {
		ChatGroupPage page = openGroup("13800000002", "501");
		// The unpaid orders of user 10002 before the reward, kept so the counts can be compared.
		List<String> before = PluginApi.unpaidOrders("10002");
		tapMore(page, "打赏");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(hasText(dialog.getWindow().getDecorView(), "林老师"));
		((View) findText(dialog.getWindow().getDecorView(), "5.20").getParent()).performClick();
		// The toast comes after the order round trip, so the test polls for it.
		for (int i = 0; i < 50 && !"未支付".equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
		}
		assertEquals(before.size() + 1, PluginApi.unpaidOrders("10002").size());
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
	}

	/** 任务 in the input's more panel opens the group's task page. */
	@Test
	public void taskOpensTheGroupsTaskPage() throws Exception {
		ChatGroupPage page = openGroup("13800000002", "501");
		tapMore(page, "任务");
		View web = DWActivityTest.topPage();
		assertTrue(web instanceof WebViewPage);
		// The task page must load the group's task URL with group_id 501.
		assertEquals("http://share.example/pages/task/?group_id=501", Shadows.shadowOf(find(web, WebView.class).get(0)).getLastLoadedUrl());
	}

	/** A meeting a week ahead counts down in days, hours (0 to 23) and minutes. */
	@Test
	public void countdownToALiveAWeekAheadShowsNoTwentyFourthHour() throws Exception {
		// Group 511 is the meeting used for the week-ahead countdown; user 13800000001 logs in.
		ChatGroupPage page = openGroup("13800000001", "511");
		waitForText(page, "距离直播还剩");
		// "时" must show, and no view may hold exactly "24", since the hours run from 0 to 23.
		assertTrue(findText(page, "时") != null && findText(page, "24") == null);
	}

	/** A member withdraws an own message by long press: it turns into a tip for everyone. */
	@Test
	public void longPressWithdrawTurnsTheMessageIntoATip() throws Exception {
		ChatGroupPage page = openGroup("13800000002", "501");
		GroupChatInputLayout input = find(page, GroupChatInputLayout.class).get(0);
		input.getCurrentVisEdittext().setText("说错了");
		findText(input, "发送").performClick();
		idle();
		ChatAdapter chat = chat(page);
		MQTTChatMsg msg = chat.getChatDataList().get(chat.getCount() - 1);
		// The message has to be sent before it can be withdrawn.
		for (int i = 0; i < 100 && MessageManager.isOnSend(msg.id); i++) {
			idle();
		}
		ListView list = find(page, ListView.class).get(0);
		View row = chat.getView(chat.getCount() - 1, null, list);
		for (View view : find(row, View.class)) {
			if (view.isLongClickable()) {
				view.performLongClick();
				break;
			}
		}
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's "撤回" opens a confirm dialog, and the dialog's own "撤回" button confirms.
		findText(popup.getContentView(), "撤回").performClick();
		// the first withdraw warns about the two minutes
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "撤回").performClick();
		// Withdrawing turns the same message object's type into "tips".
		for (int i = 0; i < 50 && !"tips".equals(msg.msgType); i++) {
			idle();
		}
		assertTrue(hasText(chat.getView(chat.getChatDataList().indexOf(msg), null, list), "你撤回了一条消息"));
	}

	/** A manager answers a member's question with 回复: the reply card reaches the group. */
	@Test
	public void managerRepliesToAQuestion() throws Exception {
		// User 13800000003 is used here as the group's manager.
		ChatGroupPage page = openGroup("13800000003", "501");
		ChatAdapter chat = chat(page);
		String question = "怎么用光？" + System.nanoTime();
		StubServer.publish("group/501", "{\"from\":\"client\",\"msg_id\":\"q" + System.nanoTime() + "\",\"peer_seq\":\"" + (3000 + chat.getCount())
				+ "\",\"time\":" + System.currentTimeMillis() / 1000 + ",\"to\":\"group\",\"peer\":\"501\",\"sender\":\"10002\",\"type\":\"text\","
				+ "\"items\":{\"txt_content\":\"" + question + "\"}}");
		// Waits until the newest row holds the question; the count-0 check keeps get from being
		// called with -1.
		for (int i = 0; i < 100 && (chat.getCount() == 0 || !question.equals(chat.getChatDataList().get(chat.getCount() - 1).content)); i++) {
			idle();
		}
		int asked = chat.getCount() - 1;
		for (View view : find(chat.getView(asked, null, find(page, ListView.class).get(0)), View.class)) {
			if (view.isLongClickable()) {
				view.performLongClick();
				break;
			}
		}
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		for (TextView option : find(popup.getContentView(), TextView.class)) {
			if ("回复".equals(option.getText().toString())) {
				option.performClick();
			}
		}
		// After "回复" is chosen, the next send goes out as a reply card carrying the question as
		// cardText3.
		MQTTChatMsg reply = send(page, "欢迎");
		assertEquals("reply", reply.msgType);
		assertEquals(question, reply.cardText3);
		assertEquals(1, reply.status);
	}

	/**
	 * Own messages stay in the chat: leaving it and entering it again shows them, the newest
	 * first, and a pull down brings back the oldest stored ones.
	 */
	@Test
	public void ownMessageIsThereAfterReturning() throws Exception {
		ChatGroupPage page = openGroup("13800000002", "501");
		String text = "还在吗 " + System.nanoTime();
		// The own message must be sent (status 1) before the chat is left.
		assertEquals(1, send(page, text).status);
		PluginBase.getInstance().closeAllPopupPage();

		// Reopening adds barrage_group_id, just as openGroup does.
		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330002&group_id=501&barrage_group_id=b501");
		page = (ChatGroupPage) DWActivityTest.topPage();
		ChatAdapter chat = chat(page);
		List<String> shown = new ArrayList<String>();
		// Rebuilds the list of shown contents each round, for at most 50 rounds, until the own
		// text appears.
		for (int i = 0; i < 50 && !shown.contains(text); i++) {
			idle();
			shown.clear();
			for (MQTTChatMsg msg : chat.getChatDataList()) {
				shown.add(msg.content);
			}
		}
		assertTrue(shown.contains(text));
		// On reentry the greeting must not be among the rows shown first.
		assertFalse(shown.contains("大家好，课程马上开始，请先看一下讲义。"));

		PullToRefreshLayout pull = find(page, PullToRefreshLayout.class).get(0);
		// A drag from y 10 to y 1000 over 300 ms, which the test expects to trigger loading of
		// older messages.
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 1000, 0));
		idle();
		// After the refresh, the oldest stored message, the greeting, heads the list.
		assertEquals("大家好，课程马上开始，请先看一下讲义。", chat.getChatDataList().get(0).content);
	}

	/** Types the text, taps 发送 and waits until the message is sent or has failed. */
	private static MQTTChatMsg send(ChatGroupPage page, String text) throws Exception {
		GroupChatInputLayout input = find(page, GroupChatInputLayout.class).get(0);
		input.getCurrentVisEdittext().setText(text);
		for (TextView view : find(input, TextView.class)) {
			if ("发送".equals(view.getText().toString())) {
				view.performClick();
			}
		}
		// One idle round lets the new row be added before the last one is read.
		idle();
		ChatAdapter chat = chat(page);
		// The message just sent is taken to be the last row.
		MQTTChatMsg msg = chat.getChatDataList().get(chat.getCount() - 1);
		// Returns as soon as MessageManager stops sending the id, or after 100 rounds, so callers
		// must check status themselves.
		for (int i = 0; i < 100 && MessageManager.isOnSend(msg.id); i++) {
			idle();
		}
		return msg;
	}

	/** Logs in, waits for the IM link and opens the group's chat as a meeting's link does. */
	static ChatGroupPage openGroup(String phone, String groupId) throws Exception {
		// StubServer and the activity are started before login, since login fetches its SMS code
		// from StubServer.
		StubServer.start();
		DWActivityTest.start();
		login(phone);
		for (int i = 0; i < 100 && !MQTTChat.getInstance().isConnected(); i++) {
			idle();
		}
		// The barrage group id is the group id with a "b" prefix, so 501 gives b501.
		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330002&group_id=" + groupId + "&barrage_group_id=b" + groupId);
		ChatGroupPage page = (ChatGroupPage) DWActivityTest.topPage();
		// 30 rounds, about 3 s, let the page load and register for new messages before the caller
		// acts.
		for (int i = 0; i < 30; i++) {
			idle();
		}
		return page;
	}

	/** An item of the input's more panel. */
	static void tapMore(ChatGroupPage page, String item) {
		((View) findText(find(page, GroupChooseMoreList.class).get(0), item).getParent().getParent()).performClick();
	}

	/**
	 * Unwraps a HeaderViewListAdapter, if present, to return the page's ChatAdapter.
	 */
	static ChatAdapter chat(ChatGroupPage page) {
		ListAdapter adapter = find(page, ListView.class).get(0).getAdapter();
		return (ChatAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	/** Logs in through the SMS-code page, as the plug-in does. */
	public static void login(String phone) throws Exception {
		// The first EditText takes the phone number and the second the code.
		Main.getInstance().openLoginPage();
		View page = DWActivityTest.topPage();
		List<EditText> edits = find(page, EditText.class);
		edits.get(0).setText(phone);
		findText(page, "获取验证码").performClick();
		// Polls StubServer until it has recorded a code for this phone.
		for (int i = 0; i < 100 && StubServer.smsCode(phone) == null; i++) {
			idle();
		}
		edits.get(1).setText(StubServer.smsCode(phone));
		findText(page, "完成").performClick();
		// Waits until the login is for this very phone; a login left over under another phone
		// keeps the loop going.
		for (int i = 0; i < 100 && !(Configure.isLogin() && phone.equals(Configure.getLoginPhoneNum())); i++) {
			idle();
		}
	}

	/** Lets the network threads work and the page's clock move on (it registers for new messages 100 ms late). */
	public static void idle() throws InterruptedException {
		// The sleep gives network threads real time; the looper then runs the tasks due within the
		// next 100 ms of its clock.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Lets the page work until it shows the text (the whole text of a view), and returns that view. */
	public static TextView waitForText(View page, String text) throws Exception {
		TextView found = null;
		// At most 100 rounds, about 10 s; the assertion message names the missing text.
		for (int i = 0; i < 100 && found == null; i++) {
			idle();
			found = findText(page, text);
		}
		assertTrue(text, found != null);
		return found;
	}

	/**
	 * Matches the whole text exactly and returns the first match in depth-first order, or null if
	 * none matches.
	 */
	public static TextView findText(View view, String text) {
		for (TextView t : find(view, TextView.class)) {
			if (text.equals(t.getText().toString())) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Matches a substring, unlike findText, anywhere in the tree.
	 */
	public static boolean hasText(View view, String text) {
		for (TextView t : find(view, TextView.class)) {
			if (t.getText().toString().contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first, with the parent before its children; includes the view itself if it matches,
	 * and returns an empty list, never null, when nothing matches.
	 */
	public static <T> List<T> find(View view, Class<T> type) {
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
