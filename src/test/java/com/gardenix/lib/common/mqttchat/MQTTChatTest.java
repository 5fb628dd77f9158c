package com.gardenix.lib.common.mqttchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gardenix.lib.msgs.ChatGroupPageTest;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

/**
 * Tests the IM layer in three parts: MQTTConnection unpacking an offline history block, MQTTChat
 * parsing JSON messages and keeping them per group in MQTTChatMsgDb, and, through StubServer,
 * offline delivery, the GroupManager list cache and reconnecting after a user switch. The tests
 * that use StubServer start the app with DWActivityTest.start and log in through
 * ChatGroupPageTest.login. They then call ChatGroupPageTest.idle for up to a fixed number of
 * rounds until a condition holds, so each bound is a time limit, not an expected count. MQTTChat
 * and GroupManager come from getInstance, so the link and its listeners carry across calls within
 * a test.
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTChatTest {

	/**
	 * A text message from u2 in group 77 with peer_seq 5; the tests derive their other messages
	 * from it by replacing m1, 77, u2 and hello.
	 */
	private static final String GROUP_TEXT = "{\"from\":\"client\",\"msg_id\":\"m1\",\"peer_seq\":\"5\",\"time\":1700000000,"
			+ "\"to\":\"group\",\"peer\":\"77\",\"sender\":\"u2\",\"type\":\"text\",\"items\":{\"txt_content\":\"hello\"}}";

	/** Offline history comes in zlib blocks: [type][8 time][4 length][zlib([4 count]([4 length][message])*)]. */
	@Test
	public void historyBlockIsUnpackedIntoTheMessages() throws Exception {
		byte[] msg = GROUP_TEXT.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(inner);
		// The inner payload is a count of 2, then the same message twice, each preceded by its
		// 4-byte big-endian length as DataOutputStream writes it.
		d.writeInt(2);
		d.writeInt(msg.length);
		d.write(msg);
		d.writeInt(msg.length);
		d.write(msg);
		// Deflater with default settings writes the zlib format, header and checksum included,
		// which the block layout calls for.
		Deflater deflater = new Deflater();
		deflater.setInput(inner.toByteArray());
		deflater.finish();
		byte[] zip = new byte[4096];
		// The 4096-byte buffer is large enough for two messages of under 200 bytes each; deflate
		// returns how many bytes it wrote.
		int zipLength = deflater.deflate(zip);
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(block);
		// The outer block holds type byte 1, the 8-byte response time, the zipped length, then the
		// zipped bytes.
		b.writeByte(1);
		b.writeLong(1700000001L);
		b.writeInt(zipLength);
		b.write(zip, 0, zipLength);

		// Holders and a latch are used because the listener may be called on another thread; await
		// below waits up to five seconds.
		final byte[][][] got = new byte[1][][];
		final long[] time = new long[1];
		final CountDownLatch done = new CountDownLatch(1);
		Context context = RuntimeEnvironment.getApplication();
		MQTTConnection connection = new MQTTConnection(context, "ssl://im-on.chat-host.example:3883", "ssl://im-on.chat-host.example:3883");
		connection.setReceiveListener(new MQTTConnection.ReceiveListener() {
			@Override
			public void onReceiveMsg(byte[] data) {
			}

			@Override
			public void onReceiveHistoryMsg(byte[][] data, long responseTime) {
				got[0] = data;
				time[0] = responseTime;
				done.countDown();
			}
		});
		// No connect call is made; the block is passed to subscribeComplete directly, as if it had
		// arrived on subscribing to group/77.
		connection.subscribeComplete("group/77", block.toByteArray());

		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Two messages come back, the second equal to the original text, and the response time is
		// the 8-byte field of the block.
		assertEquals(2, got[0].length);
		assertEquals(GROUP_TEXT, new String(got[0][1], StandardCharsets.UTF_8));
		assertEquals(1700000001L, time[0]);
	}

	@Test
	public void groupMessageOfAnotherUserIsParsedAndKeptInTheGroupStore() throws Exception {
		DWActivityTest.start();
		// The current user is u1; the sender u2 differs, so msg is type 2, while own, sent by u1,
		// is type 1.
		MQTTChatMsg msg = MQTTChat.stringToMsg(GROUP_TEXT, "u1");
		assertNotNull(msg);
		assertEquals(2, msg.type);
		assertEquals("77", msg.groupId);
		assertEquals("hello", msg.content);
		// peer_seq arrives as the string 5 and is read as the number 5.
		assertEquals(5, msg.msgSeq);

		MQTTChatMsg own = MQTTChat.stringToMsg(GROUP_TEXT.replace("\"m1\"", "\"m2\"").replace("\"u2\"", "\"u1\""), "u1");
		assertEquals(1, own.type);

		// The group store is kept under a directory built for u1; reading group 77 returns both
		// added messages, and group 78, which has none, returns null rather than an empty list.
		String dir = Utils.buildGroupDbDir("u1");
		MQTTChatMsgDb.getInstance().add(new MQTTChatMsg[]{msg, own}, dir);
		List<MQTTChatMsg> stored = MQTTChat.getGroupMsgRecord(dir, "77");
		assertEquals(2, stored.size());
		assertEquals(null, MQTTChat.getGroupMsgRecord(dir, "78"));
	}

	/**
	 * A member who is away misses a group message; on the next connection its subscription brings
	 * the message as offline history into the group store and to the page's listener.
	 */
	@Test
	public void groupMessageSentWhileAwayArrivesAsHistoryOnTheNextConnection() throws Exception {
		DWActivityTest.start();
		ChatGroupPageTest.login("13800000002");
		MQTTChat chat = MQTTChat.getInstance();
		// Waits up to 100 rounds for the link that the login opened.
		for (int i = 0; i < 100 && !chat.isConnected(); i++) {
			ChatGroupPageTest.idle();
		}
		// Stopping the monitor drops the link, and the loop waits until it is closed so that the
		// publish happens while the user is away.
		Main.getInstance().stopChatMsgMonitor();
		for (int i = 0; i < 100 && chat.isConnected(); i++) {
			ChatGroupPageTest.idle();
		}
		// nanoTime makes the text unique, so a message left by an earlier run cannot satisfy the
		// checks.
		String text = "while away " + System.nanoTime();
		// Published through StubServer to topic group/501 as sender 10001, with msg id away.
		StubServer.publish("group/501", GROUP_TEXT.replace("\"m1\"", "\"away\"").replace("\"77\"", "\"501\"").replace("\"u2\"", "\"10001\"")
				.replace("hello", text));

		final List<MQTTChatMsg> got = new ArrayList<MQTTChatMsg>();
		// The listener is registered for group 501.
		chat.addReceiveListener(new MQTTChat.OnReceiveListener() {
			@Override
			public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {
				got.addAll(Arrays.asList(msgs));
			}

			@Override
			public void onReceivedMsg(MQTTChatMsg msg) {
			}
		}, "501");
		// Restarting the monitor reconnects, and the subscription then brings the missed message
		// as history.
		Main.getInstance().startChatMsgMonitor();
		for (int i = 0; i < 150 && got.isEmpty(); i++) {
			ChatGroupPageTest.idle();
		}

		// Exactly one message must arrive as history, and the last entry stored for 501 must carry
		// the same text.
		assertEquals(1, got.size());
		assertEquals(text, got.get(0).content);
		List<MQTTChatMsg> stored = MQTTChat.getGroupMsgRecord(chat.getGroupDBDir(), "501");
		assertEquals(text, stored.get(stored.size() - 1).content);
	}

	/** A group list asked for another user is kept for that user, and the next ask is answered from it. */
	@Test
	public void groupListOfAnotherUserIsCachedForThatUser() throws Exception {
		DWActivityTest.start();
		ChatGroupPageTest.login("13800000002");
		GroupManager manager = GroupManager.getInstance();
		// The first ask may return null while the list is fetched; later asks in the loop return
		// the list once it has been cached.
		manager.getGroupListData("20001");
		for (int i = 0; i < 50 && manager.getGroupListData("20001") == null; i++) {
			ChatGroupPageTest.idle();
		}
		assertNotNull(manager.getGroupListData("20001"));
	}

	/** Logging in as another user while connected moves the IM link to the new user's topics. */
	@Test
	public void loginAsAnotherUserReconnectsTheLinkForThatUser() throws Exception {
		DWActivityTest.start();
		ChatGroupPageTest.login("13800000002");
		MQTTChat chat = MQTTChat.getInstance();
		for (int i = 0; i < 100 && !chat.isConnected(); i++) {
			ChatGroupPageTest.idle();
		}
		assertTrue(chat.isConnected());

		// A second login, with another number, happens while the link is up.
		ChatGroupPageTest.login("13800000003");
		final List<MQTTChatMsg> got = new ArrayList<MQTTChatMsg>();
		chat.addReceiveListener(new MQTTChat.OnReceiveListener() {
			@Override
			public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {
			}

			@Override
			public void onReceivedMsg(MQTTChatMsg msg) {
				got.add(msg);
			}
		}, null);
		// A direct message from 10001 to a client.
		String direct = "{\"from\":\"client\",\"msg_id\":\"d1\",\"peer_seq\":\"1\",\"time\":1700000000,\"to\":\"client\","
				+ "\"peer\":\"10001\",\"sender\":\"10001\",\"type\":\"text\",\"items\":{\"txt_content\":\"to wang\"}}";
		// Publishing to dw_client/10003 every fifth round repeats the message, so that one copy is
		// sent after the new link has subscribed.
		for (int i = 0; i < 100 && got.isEmpty(); i++) {
			if (i % 5 == 0) {
				StubServer.publish("dw_client/10003", direct);
			}
			ChatGroupPageTest.idle();
		}

		// got.isEmpty yields null on a miss, so the failure shows as a failed comparison, not an
		// exception.
		assertEquals("10003", chat.getSender());
		assertTrue(chat.isConnected());
		assertEquals("to wang", got.isEmpty() ? null : got.get(0).content);
	}
}
