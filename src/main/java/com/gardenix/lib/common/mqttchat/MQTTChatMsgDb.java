package com.gardenix.lib.common.mqttchat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;


import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MQTTChatMsgDb extends MessageDB {
	public static MQTTChatMsgDb sMQTTChatMsgDb;
	public static final String DBNAME = "msgs.db";
	public static final String MSGSTABLE = "msgs";

	private Object lock = new Object();
	private ConcurrentHashMap<String, MsgCache> msgCaches = new ConcurrentHashMap<String, MsgCache>();
	private ConcurrentHashMap<String, SQLiteDatabase> databases = new ConcurrentHashMap<String, SQLiteDatabase>();
	private MQTTChatMsgDb() {

	}

	/**
	 * Orders newest lastMsg.time first; a pair with a null side compares as equal.
	 */
	public static class ChatListInfo implements Comparator<ChatListInfo> {
		public UserInfo user;
		public MQTTChatMsg lastMsg;
		public int unreadMsgCount = 0;
		@Override
		public int compare(ChatListInfo lhs, ChatListInfo rhs) {
			if (rhs != null && lhs != null && lhs.lastMsg != null && rhs.lastMsg != null) {
				if (lhs.lastMsg.time == rhs.lastMsg.time)
					return 0;
				else
					return lhs.lastMsg.time > rhs.lastMsg.time ? -1 : 1;
			}
			return 0;
		}
	};

	/**
	 * Double-checked lock, so only one instance is built even when first called from several
	 * threads.
	 */
	public static MQTTChatMsgDb getInstance() {
		if (sMQTTChatMsgDb == null) {
			synchronized (MQTTChatMsgDb.class) {
				if (sMQTTChatMsgDb == null)
					sMQTTChatMsgDb = new MQTTChatMsgDb();
			}
		}
		return sMQTTChatMsgDb;
	}

	/**
	 * Returns null both when no cache exists for the folder and when the cache is empty, so either
	 * case makes callers go back to the database.
	 */
	private List<MQTTChatMsg> getCachedMsgs(String folder) {
		if (msgCaches.containsKey(folder)) {
			MsgCache msgCache = msgCaches.get(folder);
			return msgCache != null ? msgCache.getMsgs() : null;
		}
		return null;
	}

	private List<MQTTChatMsg> loadMsgs(String folder, int count) {
		List<MQTTChatMsg> ret = null;
		if (folder == null)
			return ret;

		File f = new File(folder);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				return ret;
			}
		}

		// loadMsgs, getGroupMsgs and getMsgs share one cache per folder, so only the call that
		// fills it first applies its row limit. Later calls get that same list whatever count they
		// ask for.
		ret = getCachedMsgs(folder);
		if (ret == null) {
			synchronized (lock) {
				ret = getMsgs(folder, null, 0, count);
				if (ret != null) {
					putCache(folder, ret);
				}
			}
		}
		return ret;
	}

	private void removeUidFromCache(String folder, String uid) {
		if (msgCaches.containsKey(folder)) {
			MsgCache cache = msgCaches.get(folder);
			if (cache != null) {
				cache.removeUidMsgs(uid);
			}
		}
	}

	/**
	 * Replaces any cache for the folder. A null list gives an empty cache.
	 */
	private void putCache(String folder, List<MQTTChatMsg> msgs) {
		if (msgCaches.containsKey(folder)) {
			msgCaches.remove(folder);
		}
		msgCaches.put(folder, new MsgCache(msgs));
	}

	/**
	 * Keeps one open database per folder and reuses it. Synchronized so two threads can't open the
	 * same folder twice.
	 */
	private synchronized SQLiteDatabase getDatabase(String folder) {
		if (folder == null)
			return null;

		File f = new File(folder);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				return null;
			}
		}

		if (databases.containsKey(folder) && databases.get(folder) != null)
			return databases.get(folder);

		try {
			SQLiteDatabase database = databases.get(folder);

			if (database != null && database.isOpen()) {
				database.close();
			}

			database = openDatabase(folder, DBNAME, MSGSTABLE, Main.getInstance().getContext());
			if (database != null) {
				databases.put(folder, database);
				return database;
			}

		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}

		return null;
	}

	private void removeGroupFromCache(String folder, String groupId) {
		if (msgCaches.containsKey(folder)) {
			MsgCache cache = msgCaches.get(folder);
			if (cache != null) {
				cache.removeGroupMsgs(groupId);
			}
		}
	}

	public boolean add(MQTTChatMsg msg, String folder) {
		if (folder == null || msg == null || (TextUtils.isEmpty(msg.uid) && TextUtils.isEmpty(msg.groupId)))
			return false;

		File f = new File(folder);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				return false;
			}
		}

		SQLiteDatabase database = getDatabase(folder);
		if (database == null)
			return false;

		try {
			ContentValues v = toContentValues(msg);
			if (v == null)
				return false;

			boolean exist;
			// Group messages count as existing when their (groupId, msgSeq) matches; others match
			// by id. Either way the row update is keyed by msgid.
			if (("group".equals(msg.msgDst))) {
				exist = existGroupBySeq(folder, msg);
			} else {
				exist = exist(folder, msg.id);
			}
			if (exist)
				database.update(MSGSTABLE, v, "msgid=?", new String[] { msg.id });
			else
				database.insert(MSGSTABLE, null, v);

			if (msgCaches.containsKey(folder))
				msgCaches.get(folder).addMsg(msg);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public boolean add(MQTTChatMsg[] msgs, String folder) {
		return add(msgs, folder, false);
	}

	public boolean add(MQTTChatMsg[] msgs, String folder, boolean clear) {
		if (msgs == null || msgs.length == 0)
			return false;

		boolean ret = false;
		SQLiteDatabase database = getDatabase(folder);
		if (database != null) {
			// Inserts run in a single transaction under lock. Rows whose values can't be built are
			// skipped, not reported.
			synchronized (lock) {
				database.beginTransaction();
				for (int i = 0; i < msgs.length; i++) {
					ContentValues v = toContentValues(msgs[i]);
					if (v == null)
						continue;
					database.insert(MSGSTABLE, null, v);
				}
				if (msgCaches.containsKey(folder))
					msgCaches.get(folder).addMsgs(msgs);

				database.setTransactionSuccessful();
				database.endTransaction();
				ret = true;
				if (clear)
					putCache(folder, null);
			}
		}

		return ret;
	}

	public boolean clear(String folder) {
		if (folder == null)
			return false;

		File dir = new File(folder);
		if (!dir.exists() || !dir.isDirectory())
			return false;

		SQLiteDatabase db = getDatabase(folder);
		if (db == null) {
			return false;
		}
		try {
			db.delete(MSGSTABLE, null, null);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public void clearUnRead(String uid, int offset) {
		// The uid is passed as the folder. Every loaded message gets status 2 and is written back
		// by msgid.
		List<MQTTChatMsg> msgs = loadMsgs(uid, 100000 + offset);// 消息过多的话要优化
		if (msgs == null)
			return;
		for (MQTTChatMsg msg : msgs) {
			msg.status = MQTTChatMsg.STATUS_READED;
		}
		update(msgs, uid);
	}

	public boolean delete(MQTTChatMsg msg, String folder) {
		if (folder == null)
			return false;

		File dir = new File(folder);
		if (msg == null || msg.id == null || !dir.exists() || !dir.isDirectory())
			return false;

		SQLiteDatabase db = getDatabase(folder);
		if (db == null) {
			return false;
		}
		try {
			db.delete(MSGSTABLE, "msgid=?", new String[] { msg.id });
			if (msgCaches.containsKey(folder)) {
				msgCaches.get(folder).removeMsg(msg);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public boolean delete(String msgid, String folder) {
		if (folder == null || msgid == null)
			return false;

		File dir = new File(folder);
		if (msgid == null || !dir.exists() || !dir.isDirectory())
			return false;

		SQLiteDatabase db = getDatabase(folder);
		if (db == null) {
			return false;
		}
		try {
			db.delete(MSGSTABLE, "msgid=?", new String[] { msgid });
			if (msgCaches.containsKey(folder)) {
				msgCaches.get(folder).removeMsgById(msgid);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The database rows go first, then matching cache entries, so a failed delete leaves the cache
	 * as it was.
	 */
	public boolean deleteByGroupId(String groupid, String folder) {
		if (folder == null || groupid == null)
			return false;

		File dir = new File(folder);
		if (groupid == null || !dir.exists() || !dir.isDirectory())
			return false;

		SQLiteDatabase db = getDatabase(folder);
		if (db == null) {
			return false;
		}
		try {
			db.delete(MSGSTABLE, "groupid=?", new String[] { groupid });
			removeGroupFromCache(folder, groupid);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public boolean deleteByUserId(String uid, String folder) {
		if (folder == null || uid == null)
			return false;

		File dir = new File(folder);
		if (uid == null || !dir.exists() || !dir.isDirectory())
			return false;

		SQLiteDatabase db = getDatabase(folder);
		if (db == null) {
			return false;
		}
		try {
			db.delete(MSGSTABLE, "uid=?", new String[] { uid });
			removeUidFromCache(folder, uid);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Scans the cached list, or the first 5000 rows if nothing is cached, so matches beyond that
	 * window are not seen.
	 */
	public boolean exist(String folder, String id) {
		if (id == null)
			return false;

		List<MQTTChatMsg> ret = null;
		ret = getCachedMsgs(folder);
		if (ret == null)
			ret = getMsgs(folder);

		if (ret != null) {
			for (int i = 0; i < ret.size(); i++)
				if (ret.get(i).id != null && ret.get(i).id.equals(id))
					return true;
		}

		return false;
	}

	public boolean existGroupBySeq(String folder, MQTTChatMsg msg) {
		if (msg == null || msg.groupId == null)
			return false;

		// A msgSeq of -1 means no sequence, so the check falls back to matching by id.
		if (msg.msgSeq == -1) {
			return exist(folder, msg.id);
		}

		List<MQTTChatMsg> ret = null;
		ret = getCachedMsgs(folder);
		if (ret == null)
			ret = getMsgs(folder);

		if (ret != null) {
			for (int i = 0; i < ret.size(); i++)
				if (ret.get(i).groupId != null && ret.get(i).groupId.equals(msg.groupId) && ret.get(i).msgSeq == msg.msgSeq)
					return true;
		}

		return false;
	}

	public MQTTChatMsg[] getCards(String folder, String uid) {
		MQTTChatMsg[] ret = null;
		if (folder == null)
			return ret;

		File f = new File(folder);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				return ret;
			}
		}

		SQLiteDatabase database = getDatabase(folder);

		if (database == null)
			return ret;

		try {
			Cursor cursor = null;
			String[] selectArgs = null;
			String where = null;
			// With a null uid there is no filter, so every row comes back regardless of message
			// type.
			if (uid != null) {
				where = "uid=? AND msgtype=?";
				selectArgs = new String[] { uid, "card" };
			}
			cursor = database.query(MSGSTABLE, null, where, selectArgs, null, null, null, null);
			if (cursor != null) {
				ArrayList<MQTTChatMsg> list = cursorToMessages(cursor);
				cursor.close();
				if (list.size() > 0) {
					ret = new MQTTChatMsg[list.size()];
					return list.toArray(ret);
				}
			}
		} catch (Exception e) {
			return ret;
		}
		return ret;
	}

	/**
	 * One entry per distinct uid, excluding the logged-in user and empty ids. unreadMsgCount
	 * counts messages with status 3, and lastMsg is the final message in list order.
	 */
	public List<ChatListInfo> getChatList(String folder) {
		SQLiteDatabase database = getDatabase(folder);
		try {
			if (database != null) {
				List<ChatListInfo> chatList = new ArrayList<ChatListInfo>();
				// 得到聊天过的人的uid
				String sql = "select distinct uid from " + MSGSTABLE;
				Cursor cursor = database.rawQuery(sql, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String uid = cursor.getString(0);
						ChatListInfo chat = new ChatListInfo();
						chat.user = new UserInfo();
						chat.user.id = uid;
						User.getUserInfo(chat.user, false);
						if (chat.user != null && !TextUtils.isEmpty(chat.user.id) && (!chat.user.id.equals(Configure.getLoginUid())))
							chatList.add(chat);
						cursor.moveToNext();
					}
					cursor.close();
				}
				// 得到聊天人的最新一条消息和该聊天的未读消息数
				for (int i = 0; i < chatList.size(); i++) {
					ChatListInfo chat = chatList.get(i);
					List<MQTTChatMsg> msgs = getMsgs(folder, chat.user.id);
					if (msgs != null) {
						for (int j = 0; j < msgs.size(); j++) {
							MQTTChatMsg msg = msgs.get(j);
							if (msg.status == MQTTChatMsg.STATUS_UNREADED) {
								chat.unreadMsgCount++;
							}
							if (j == (msgs.size() - 1)) {
								chat.lastMsg = msg;
							}
						}
					} else {
						chatList.remove(i);
						i--;
					}
				}

				// Entries without a lastMsg sort to the end; otherwise newer time comes first.
				Collections.sort(chatList, new Comparator<ChatListInfo>() {
					int sortByLastTime(ChatListInfo o1, ChatListInfo o2) {
						if (o1.lastMsg == null)
							return 1;
						if (o2.lastMsg == null)
							return -1;
						if (o1.lastMsg.time == o2.lastMsg.time)
							return 0;

						return (o1.lastMsg.time >= o2.lastMsg.time ? -1 : 1);
					}

					@Override
					public int compare(ChatListInfo o1, ChatListInfo o2) {
						return sortByLastTime(o1, o2);
					}

				});

				return chatList;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Only groups with at least one message are listed. user is left as an empty UserInfo, and the
	 * group is known through lastMsg.groupId.
	 */
	public List<ChatListInfo> getGroupChatList(String folder) {
		SQLiteDatabase database = getDatabase(folder);
		try {
			if (database != null) {
				List<ChatListInfo> chatList = new ArrayList<ChatListInfo>();
				List<String> groupIDList = new ArrayList<String>();
				String sql = "select distinct groupid from " + MSGSTABLE;
				Cursor cursor = database.rawQuery(sql, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String groupId = cursor.getString(0);

						if (!TextUtils.isEmpty(groupId))// 如果groupid不为空，说明是群聊
							groupIDList.add(groupId);
						cursor.moveToNext();
					}
					cursor.close();
				}
				// 得到聊天人的最新一条消息和该聊天的未读消息数
				for (int i = 0; i < groupIDList.size(); i++) {
					List<MQTTChatMsg> msgs = getGroupMsgs(folder, groupIDList.get(i));
					if (msgs != null) {
						ChatListInfo chat = new ChatListInfo();
						chat.user = new UserInfo();
						for (int j = 0; j < msgs.size(); j++) {
							MQTTChatMsg msg = msgs.get(j);
							if (msg.status == MQTTChatMsg.STATUS_UNREADED) {
								chat.unreadMsgCount++;
							}
							if (j == (msgs.size() - 1)) {
								chat.lastMsg = msg;
							}
						}
						if (chat.lastMsg != null)
							chatList.add(chat);
					} else {
						chatList.remove(i);
						i--;
					}
				}

				Collections.sort(chatList, new Comparator<ChatListInfo>() {
					int sortByLastTime(ChatListInfo o1, ChatListInfo o2) {
						if (o1.lastMsg == null)
							return 1;
						if (o2.lastMsg == null)
							return -1;
						if (o1.lastMsg.time == o2.lastMsg.time)
							return 0;

						return (o1.lastMsg.time >= o2.lastMsg.time ? -1 : 1);
					}

					@Override
					public int compare(ChatListInfo o1, ChatListInfo o2) {
						return sortByLastTime(o1, o2);
					}

				});

				return chatList;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Matches on serMsgId, not id. msgID must not be null.
	 */
	public MQTTChatMsg getGroupMsgByMsgID(String msgID, String folder) {
		MQTTChatMsg msg = null;
		List<MQTTChatMsg> msgs = getGroupMsgs(folder);
		if (msgs != null && msgs.size() > 0) {
			for (MQTTChatMsg mqttChatMsg : msgs) {
				if (mqttChatMsg != null) {
					if (msgID.equals(mqttChatMsg.serMsgId)) {
						msg = mqttChatMsg;
						break;
					}
				}
			}
		}
		return msg;
	}

	/**
	 * Loads up to 50000 rows when the cache is empty. See the shared-cache note on loadMsgs.
	 */
	public List<MQTTChatMsg> getGroupMsgs(String folder) {
		List<MQTTChatMsg> ret = null;
		if (folder == null)
			return ret;

		File f = new File(folder);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				return ret;
			}
		}

		ret = getCachedMsgs(folder);
		if (ret == null) {
			synchronized (lock) {
				ret = getMsgs(folder, null, 0, 50000);
				if (ret != null) {
					putCache(folder, ret);
				}
			}
		}
		return ret;
	}

	public List<MQTTChatMsg> getGroupMsgs(String folder, String groupid) {
		List<MQTTChatMsg> msgs = getGroupMsgs(folder);
		List<MQTTChatMsg> ret = new ArrayList<MQTTChatMsg>();
		if (msgs != null && msgs.size() > 0) {
			for (MQTTChatMsg mqttChatMsg : msgs) {
				if (mqttChatMsg.groupId.equals(groupid))
					ret.add(mqttChatMsg);
			}
		}

		return ret;
	}

	public List<MQTTChatMsg> getGroupMsgs(String folder, String groupid, int offset, int count) {
		return getMsgs(folder, "groupid", groupid, offset, count);
	}

	public MQTTChatMsg getMsgByMsgID(String msgID, String folder) {
		MQTTChatMsg msg = null;
		List<MQTTChatMsg> msgs = getMsgs(folder);
		if (msgs != null && msgs.size() > 0) {
			for (MQTTChatMsg mqttChatMsg : msgs) {
				if (mqttChatMsg != null) {
					if (msgID.equals(mqttChatMsg.serMsgId)) {
						msg = mqttChatMsg;
						break;
					}
				}
			}
		}
		return msg;
	}

	public int getMsgCount(String folder) {
		return getMsgCount(folder, null);
	}

	/**
	 * A non-null id filters by uid, never by groupid.
	 */
	public int getMsgCount(String folder, String id) {
		SQLiteDatabase database = getDatabase(folder);
		try {
			if (database != null) {
				Cursor cursor = null;
				if (id != null)
					cursor = database.rawQuery("select count(*) from " + MSGSTABLE + " where uid=?", new String[] { id });
				else
					cursor = database.rawQuery("select count(*) from " + MSGSTABLE, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int count = cursor.getInt(0);
					cursor.close();
					return count;
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Loads up to 5000 rows when the cache is empty.
	 */
	public List<MQTTChatMsg> getMsgs(String folder) {
		List<MQTTChatMsg> msgs = null;
		if (folder == null)
			return msgs;

		File f = new File(folder);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				return msgs;
			}
		}

		msgs = getCachedMsgs(folder);
		if (msgs == null) {
			synchronized (lock) {
				msgs = getMsgs(folder, null, 0, 5000);
				if (msgs != null) {
					putCache(folder, msgs);
				}
			}
		}

		return msgs;
	}

	public List<MQTTChatMsg> getMsgs(String folder, String uid) {
		List<MQTTChatMsg> msgs = getMsgs(folder);
		List<MQTTChatMsg> ret = new ArrayList<MQTTChatMsg>();
		if (msgs != null && msgs.size() > 0) {
			for (MQTTChatMsg mqttChatMsg : msgs) {
				if (mqttChatMsg.uid.equals(uid))
					ret.add(mqttChatMsg);
			}
		}

		return ret;
	}

	public List<MQTTChatMsg> getMsgs(String folder, String id, int offset, int count) {
		return getMsgs(folder, "uid", id, offset, count);
	}

	public List<MQTTChatMsg> getMsgs(String folder, String idField, String id, int offset, int count) {
		if (folder == null)
			return null;

		File f = new File(folder);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				return null;
			}
		}

		SQLiteDatabase database = getDatabase(folder);

		if (database == null)
			return null;

		try {
			Cursor cursor = null;
			String[] selectArgs = null;
			String where = null;
			// Only the value is bound. idField is pasted into the SQL text, and the wrappers here
			// pass "uid" and "groupid".
			if (id != null) {
				where = idField + "=?";
				selectArgs = new String[] { id };
			}

			if (where != null)
				cursor = database.rawQuery("select count(*) from " + MSGSTABLE + " where " + where, selectArgs);
			else
				cursor = database.rawQuery("select count(*) from " + MSGSTABLE, null);

			int totalCount = 0;

			if (cursor != null) {
				cursor.moveToFirst();
				totalCount = cursor.getInt(0);
				cursor.close();
			}

			// No matching rows gives null rather than an empty list, and callers treat null as
			// nothing to show.
			if (totalCount == 0)
				return null;

			// take the newest `count` rows, skipping the last `offset` ones
			String limit;
			if (offset != -1 && count > 0 && totalCount > 0) {
				int from = totalCount - count - offset;
				if (from < 0) {
					count += from;
					if (count < 0)
						count = 0;
					from = 0;
				}

				limit = from + "," + count;
			} else {
				limit = "1000";
			}

			if (count == 0)
				return null;

			cursor = database.query(MSGSTABLE, null, where, selectArgs, null, null, null, limit);
			if (cursor != null) {
				ArrayList<MQTTChatMsg> list = cursorToMessages(cursor);
				cursor.close();
				if (list.size() > 0)
					return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	@Override
	public boolean isAalidMsg(MQTTChatMsg msg) {
		if ((!("group".equals(msg.msgDst)) || TextUtils.isEmpty(msg.groupId)) && TextUtils.isEmpty(msg.uid))
			return false;

		if (msg.time <= 0)
			return false;

		return (MQTTChat.isSupportedMsgType(msg.msgType)) && (msg == null || (TextUtils.isEmpty(msg.msgType) || !msg.msgType.equals("card") || MQTTChat.isSupportedCardStyle(msg.cardStyle)));
	}

	/**
	 * Rows are matched by msgid; messages whose values can't be built are skipped. The cache is
	 * updated only after the transaction commits.
	 */
	public boolean update(List<MQTTChatMsg> msgs, String folder) {
		if (folder == null || msgs == null || msgs.size() == 0)
			return false;

		File f = new File(folder);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				return false;
			}
		}

		SQLiteDatabase database = getDatabase(folder);

		boolean ret = false;
		if (database != null) {
			database.beginTransaction();
			for (int i = 0; i < msgs.size(); i++) {
				MQTTChatMsg msg = msgs.get(i);
				ContentValues v = toContentValues(msg);
				if (v == null)
					continue;

				database.update(MSGSTABLE, v, "msgid=?", new String[] { msg.id });
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			ret = true;
			if (msgCaches.containsKey(folder))
				msgCaches.get(folder).updateMsgs(msgs);
		}

		return ret;
	}

	public boolean update(MQTTChatMsg[] msgs, String folder) {
		if (msgs == null)
			return false;

		return update(new ArrayList<MQTTChatMsg>(Arrays.asList(msgs)), folder);
	}

	/**
	 * Existing group rows are matched on (msgseq, groupid), and others are inserted. Existence is
	 * checked against the cached list or the first 5000 rows.
	 */
	public boolean updateGroupMsgBySeq(List<MQTTChatMsg> msgs, String folder) {
		if (folder == null || msgs == null || msgs.size() == 0)
			return false;

		File f = new File(folder);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				return false;
			}
		}

		SQLiteDatabase database = getDatabase(folder);

		boolean ret = false;
		if (database != null) {
			database.beginTransaction();
			for (int i = 0; i < msgs.size(); i++) {
				MQTTChatMsg msg = msgs.get(i);
				ContentValues v = toContentValues(msg);
				if (existGroupBySeq(folder, msg)) {
					if (v == null)
						continue;
					database.update(MSGSTABLE, v, "msgseq=? AND groupid=?", new String[] { String.valueOf(msg.msgSeq), msg.groupId });
				} else {
					database.insert(MSGSTABLE, null, v);
				}
			}

			database.setTransactionSuccessful();
			database.endTransaction();
			ret = true;
			if (msgCaches.containsKey(folder))
				msgCaches.get(folder).updateGroupMsgs(msgs);
		}

		return ret;
	}

	/**
	 * In-memory copy of one folder's messages, keyed by message id. Each entry carries an
	 * increasing seq, so getMsgs returns them in load order, then in the order added.
	 */
	private static class MsgCache {
		private static class SeqMsg implements Comparator<Object> {
			private int seq;
			private MQTTChatMsg msg;

			public SeqMsg() {

			}

			public SeqMsg(MQTTChatMsg msg, int seq) {
				this.seq = seq;
				this.msg = msg;
			}

			@Override
			public int compare(Object lhs, Object rhs) {
				if (lhs instanceof SeqMsg && rhs instanceof SeqMsg) {
					return ((SeqMsg) lhs).seq - ((SeqMsg) rhs).seq;
				}
				return 0;
			}

		}
		public volatile int seq = 0;
		public ConcurrentHashMap<String, SeqMsg> entries = new ConcurrentHashMap<String, SeqMsg>();

		/**
		 * If the list holds the same id twice, the later message replaces the earlier and takes
		 * the later seq.
		 */
		public MsgCache(List<MQTTChatMsg> msgs) {
			entries.clear();
			if (msgs != null)
				for (MQTTChatMsg msg : msgs)
					entries.put(msg.id, new SeqMsg(msg, nextSeq()));
		}

		private synchronized int nextSeq() {
			seq++;
			return seq;
		}

		/**
		 * Updating a message keeps its old seq, so it keeps its place in this list.
		 */
		public List<MQTTChatMsg> getMsgs() {
			if (entries.isEmpty())
				return null;
			List<SeqMsg> msgs = new ArrayList<SeqMsg>();
			for (Map.Entry<String, SeqMsg> entry : entries.entrySet()) {
				msgs.add(entry.getValue());
			}
			if (msgs.size() > 0) {
				Collections.sort(msgs, new SeqMsg());
				List<MQTTChatMsg> ms = new ArrayList<MQTTChatMsg>();
				for (SeqMsg msg : msgs)
					ms.add(msg.msg);
				return ms;
			}
			return null;
		}

		public void addMsg(MQTTChatMsg msg) {
			if (TextUtils.isEmpty(msg.id))
				return;
			if (entries.containsKey(msg.id)) {
				updateMsg(msg);
			} else {
				entries.put(msg.id, new SeqMsg(msg, nextSeq()));
			}
		}

		public void removeMsgById(String msgid) {
			if (entries.containsKey(msgid))
				entries.remove(msgid);
		}

		public void updateMsgs(List<MQTTChatMsg> msgs) {
			if (msgs == null || msgs.size() == 0)
				return;

			for (MQTTChatMsg msg : msgs) {
				updateMsg(msg);
			}
		}

		public void addMsgs(MQTTChatMsg[] msgs) {
			if (msgs == null || msgs.length == 0)
				return;

			for (MQTTChatMsg msg : msgs) {
				addMsg(msg);
			}
		}

		public void removeMsg(MQTTChatMsg msg) {
			if (entries.containsKey(msg.id))
				entries.remove(msg.id);
		}

		public void removeUidMsgs(String uid) {
			if (TextUtils.isEmpty(uid))
				return;

			// ConcurrentHashMap iterators allow it.remove() while other threads write to the map.
			for (Iterator<Map.Entry<String, SeqMsg>> it = entries.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, SeqMsg> entry = it.next();
				SeqMsg seqMsg = entry.getValue();
				if (seqMsg != null) {
					if (seqMsg.msg != null) {
						if (!TextUtils.isEmpty(seqMsg.msg.uid)) {
							if (seqMsg.msg.uid.equals(uid))
								it.remove();
						}
					}
				}
			}
		}

		public void updateGroupMsgs(List<MQTTChatMsg> msgs) {
			if (msgs == null || msgs.size() == 0)
				return;

			for (MQTTChatMsg msg : msgs) {
				upsertGroupMsg(msg);
			}
		}

		/**
		 * A matching (groupId, msgSeq) entry gets the new message but stays under its old map key
		 * and seq, so the key may no longer equal msg.id.
		 */
		public void upsertGroupMsg(MQTTChatMsg msg) {
			boolean updated = false;
			for (Iterator<Map.Entry<String, SeqMsg>> it = entries.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, SeqMsg> entry = it.next();
				SeqMsg seqMsg = entry.getValue();
				if (seqMsg != null) {
					if (!TextUtils.isEmpty(seqMsg.msg.groupId)) {
						if (seqMsg.msg.groupId.equals(msg.groupId) && seqMsg.msg.msgSeq == msg.msgSeq) {
							seqMsg.msg = msg;
							updated = true;
							break;
						}
					}
				}
			}

			if (!updated)
				entries.put(msg.id, new SeqMsg(msg, nextSeq()));
		}

		public void removeGroupMsgs(String groupId) {
			if (TextUtils.isEmpty(groupId))
				return;

			for (Iterator<Map.Entry<String, SeqMsg>> it = entries.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, SeqMsg> entry = it.next();
				SeqMsg seqMsg = entry.getValue();
				if (seqMsg != null) {
					if (seqMsg.msg != null) {
						if (!TextUtils.isEmpty(seqMsg.msg.groupId)) {
							if (seqMsg.msg.groupId.equals(groupId))
								it.remove();
						}
					}
				}
			}
		}

		/**
		 * Only ids already cached are touched. Unknown ids are ignored, not added.
		 */
		public void updateMsg(MQTTChatMsg msg) {
			if (TextUtils.isEmpty(msg.id))
				return;

			if (entries.containsKey(msg.id)) {
				entries.get(msg.id).msg = msg;
			}
		}

	}
}
