package com.gardenix.lib.msgs;

import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.common.mqttchat.MQTTChatMsgDb;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.yun.AliYun;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the chat messages of one group in order on a worker thread: each is stored in the local
 * message store, then MQTTChat.sendMsg uploads the attached file and posts the message. While a
 * message is on its way its id is kept, so the list can show it as sending.
 */
public class MessageManager {

	public interface SendMsgListener {
		void finish(MQTTChatMsg msg, boolean success);
		void onWriteProgress(MQTTChatMsg msg, int percent);
	}

	private static final HashMap<String, MessageManager> sManagers = new HashMap<String, MessageManager>();
	private static final Set<String> sSending = ConcurrentHashMap.newKeySet();
	private static final CopyOnWriteArrayList<SendMsgListener> sListeners = new CopyOnWriteArrayList<SendMsgListener>();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized MessageManager getInstance(String groupId) {
		MessageManager manager = sManagers.get(groupId);
		if (manager == null) {
			manager = new MessageManager();
			sManagers.put(groupId, manager);
		}
		return manager;
	}

	public static boolean isOnSend(String msgId) {
		return msgId != null && sSending.contains(msgId);
	}

	public static void setOnSendMsgListener(SendMsgListener l) {
		if (l != null && !sListeners.contains(l)) {
			sListeners.add(l);
		}
	}

	public static void removeOnSendMsgListener(SendMsgListener l) {
		sListeners.remove(l);
	}

	public void send(final MQTTChatMsg msg) {
		if (msg.id == null || msg.id.length() == 0) {
			msg.id = MQTTChat.getInstance().buildMsgId();
		}
		sSending.add(msg.id);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// the local store holds the message from now on; MQTTChat updates its row once sent
				MQTTChatMsgDb.getInstance().add(msg, Utils.getDbDir(msg.msgDst, Configure.getLoginUid()));
				boolean success = false;
				try {
					success = MQTTChat.getInstance().sendMsg(msg, new AliYun.OnUploadListener() {
						@Override
						public void onProgress(String filePath, long currentSize, long totalSize) {
							if (totalSize > 0) {
								for (SendMsgListener l : sListeners) {
									l.onWriteProgress(msg, (int) (currentSize * 100 / totalSize));
								}
							}
						}

						@Override
						public void onComplete(String filePath, String url, boolean success) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.status = success ? 1 : 0;
				sSending.remove(msg.id);
				for (SendMsgListener l : sListeners) {
					l.finish(msg, success);
				}
			}
		});
	}
}
