package com.gardenix.lib.common.mqttchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.DWActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class MQTTChatTest {

	private static final String GROUP_TEXT = "{\"from\":\"client\",\"msg_id\":\"m1\",\"peer_seq\":\"5\",\"time\":1700000000,"
			+ "\"to\":\"group\",\"peer\":\"77\",\"sender\":\"u2\",\"type\":\"text\",\"items\":{\"txt_content\":\"hello\"}}";

	/** Offline history comes in zlib blocks: [type][8 time][4 length][zlib([4 count]([4 length][message])*)]. */
	@Test
	public void historyBlockIsUnpackedIntoTheMessages() throws Exception {
		byte[] msg = GROUP_TEXT.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(inner);
		d.writeInt(2);
		d.writeInt(msg.length);
		d.write(msg);
		d.writeInt(msg.length);
		d.write(msg);
		Deflater deflater = new Deflater();
		deflater.setInput(inner.toByteArray());
		deflater.finish();
		byte[] zip = new byte[4096];
		int zipLength = deflater.deflate(zip);
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(block);
		b.writeByte(1);
		b.writeLong(1700000001L);
		b.writeInt(zipLength);
		b.write(zip, 0, zipLength);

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
		connection.subscribeComplete("group/77", block.toByteArray());

		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(2, got[0].length);
		assertEquals(GROUP_TEXT, new String(got[0][1], StandardCharsets.UTF_8));
		assertEquals(1700000001L, time[0]);
	}

	@Test
	public void groupMessageOfAnotherUserIsParsedAndKeptInTheGroupStore() throws Exception {
		DWActivityTest.start();
		MQTTChatMsg msg = MQTTChat.stringToMsg(GROUP_TEXT, "u1");
		assertNotNull(msg);
		assertEquals(2, msg.type);
		assertEquals("77", msg.groupId);
		assertEquals("hello", msg.content);
		assertEquals(5, msg.msgSeq);

		MQTTChatMsg own = MQTTChat.stringToMsg(GROUP_TEXT.replace("\"m1\"", "\"m2\"").replace("\"u2\"", "\"u1\""), "u1");
		assertEquals(1, own.type);

		String dir = Utils.buildGroupDbDir("u1");
		MQTTChatMsgDb.getInstance().add(new MQTTChatMsg[]{msg, own}, dir);
		List<MQTTChatMsg> stored = MQTTChat.getGroupMsgRecord(dir, "77");
		assertEquals(2, stored.size());
		assertEquals(null, MQTTChat.getGroupMsgRecord(dir, "78"));
	}
}
