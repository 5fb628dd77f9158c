/*
 * Maps chat messages to and from rows of a per-user SQLite message table. openDatabase prepares
 * the directory, copies the bundled asset over when the database file is missing, and hands a
 * fixed column list to DatabaseHelper. toContentValues turns one MQTTChatMsg into a row for
 * writing, and cursorToMessages turns query rows back into messages. All three use the FIELD_
 * constants as column names, so a new column must be added to the schema list, the write mapping
 * and the read mapping together. Subclasses decide through isAalidMsg which rows read back are
 * kept.
 */
package com.gardenix.lib.common.mqttchat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.gardenix.lib.utils.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class MessageDB {

	/**
	 * Filter supplied by subclasses. cursorToMessages calls it once per row, after every column
	 * has been copied, and drops any message for which it returns false.
	 */
	public abstract boolean isAalidMsg(MQTTChatMsg msg);
	
	/**
	 * Column names. Each string serves as the schema column in openDatabase, the ContentValues key
	 * in toContentValues and the match key in cursorToMessages, so changing one string changes it
	 * in all three places.
	 */
	public static final String FIELD_MSGID = "msgid";
	public static final String FIELD_SER_MSGID = "server_msgid";
	public static final String FIELD_ASSID = "assistid";
	public static final String FIELD_TYPE = "type";
	/**
	 * Stored as integer; cursorToMessages turns any negative value into -1 when reading.
	 */
	public static final String FIELD_MSGSEQ = "msgseq";	
	public static final String FIELD_MSGDST = "msgdst";
	public static final String FIELD_MSGSRC = "msgsrc";
	public static final String FIELD_MSGTYPE = "msgtype";
	public static final String FIELD_UID = "uid";
	public static final String FIELD_GROUPID = "groupid";
	public static final String FIELD_CONTENT = "content";
	public static final String FIELD_THUMB = "thumb";
	public static final String FIELD_THUMBURL = "thumburl";
	public static final String FIELD_IMAGE = "image";
	public static final String FIELD_IMAGEURL = "imageurl";
	public static final String FIELD_ORIGI_IMG = "original_image";
	public static final String FIELD_ORIGI_IMGURL = "original_imageurl";
	public static final String FIELD_SOUND = "sound";
	public static final String FIELD_SOUNDURL = "soundurl";
	public static final String FIELD_VIDEO = "video";
	public static final String FIELD_VIDEOURL = "videourl";
	public static final String FIELD_URL = "url";
	public static final String FIELD_WIFIURL = "wifiurl";
	public static final String FIELD_LON = "lon";
	public static final String FIELD_LAT = "lat";
	public static final String FIELD_SOUNDLEN = "soundlen";
	/**
	 * Holds msg.time and is read back with getLong, so values beyond the int range are kept.
	 */
	public static final String FIELD_DATE = "date";
	public static final String FIELD_STATUS = "status";  
	/**
	 * A stored 0 here is read back as STATUS_READED; see cursorToMessages.
	 */
	public static final String FIELD_SOUNDSTATUS = "soundstatus";
	public static final String FIELD_SNAPSHOTID = "snapshotid";
	
	// Add special fields for card
	public static final String FIELD_CARDSTYLE = "cardstyle";
	public static final String FIELD_CARDTITLE = "cardtitle";
	public static final String FIELD_CARDTEXT1 = "cardtext1";
	public static final String FIELD_CARDTEXT2 = "cardtext2";
	public static final String FIELD_CARDTEXT3 = "cardtext3";

	// Add special fields for resource card
	public static final String FIELD_RESID = "resid";
	public static final String FIELD_RESMSGID = "resmsgid";
	public static final String FIELD_PRICE = "price";
	
	// Add special fields for message card
    public static final String FIELD_TYPE_ID = "type_id";
    public static final String FIELD_TYPE_DES = "type_des";
    public static final String FIELD_TYPE_FROM = "type_from";
    public static final String FIELD_TYPE_TO = "type_to";
    public static final String FIELD_SYSTEM_MSG_DETAIL = "system_msg_detail";
    public static final String FIELD_DES = "des";
    
    public static final String FIELD_TYPE_STATE = "type_state";
    public static final String FIELD_RESTYPE = "restype";
    public static final String FIELD_RESKEY = "reskey";
    
	/**
	 * Returns null when dbDirPath is null or the directory cannot be created. Otherwise it returns
	 * what DatabaseHelper.openOrCreateDatabase yields, or null if anything in the block throws;
	 * the exception message is printed to stdout. userId and the column list are passed through
	 * unchanged.
	 */
	protected static SQLiteDatabase openDatabase(String dbDirPath, String msgFileName, String userId, Context context) {
		if (dbDirPath == null)
			return null;
		File dbDir = new File(dbDirPath);
		if (!dbDir.exists()) {
			if(!dbDir.mkdirs()) {
				return null;
			}
		}
		SQLiteDatabase db = null;
        try {
        	File file = new File(dbDirPath + "/" + msgFileName);
        	// Seed a missing database file from the bundled asset
        	if (!file.exists() && context != null) {
        		// The copy happens only when the file is absent and a Context is given. With a
        		// null Context the path is passed on without a seeded file.
        		InputStream is = null;
        		FileOutputStream fos = null;
        		try {
        			is = context.getAssets().open("msgs.db");
        			fos = new FileOutputStream(file);
        			// Copies in 10240-byte chunks until read returns 0 or -1. Any exception while
        			// opening or copying is swallowed, and the method still goes on to open the
        			// path.
        			byte[] buffer = new byte[10240];
        			int count = 0;
        			while ((count = is.read(buffer)) > 0) {
        				fos.write(buffer, 0, count);
        			}
        		} catch (Exception e) {
        		} finally {
        			// Each stream is closed in its own try, so a failure while closing the input
        			// still lets the output be closed.
        			try {
        				if (is != null)
        					is.close();
        			} catch (Exception e) {
        			}
        			try {
        				if (fos != null)
        					fos.close();
        			} catch (Exception e) {
        			}
        		}
        	}
			// Column name and SQL type pairs, in the order they are passed to DatabaseHelper. Only
			// type, msgseq, soundlen, date, status and soundstatus are integer. Every other column
			// is varchar, including lon and lat, which are kept as text.
			ArrayList<Pair<String, String>> fields = new ArrayList<Pair<String, String>>();
			fields.add(new Pair<String, String>(FIELD_MSGID, "varchar"));
			fields.add(new Pair<String, String>(FIELD_SER_MSGID, "varchar"));
			fields.add(new Pair<String, String>(FIELD_ASSID, "varchar"));
			fields.add(new Pair<String, String>(FIELD_TYPE, "integer"));
			fields.add(new Pair<String, String>(FIELD_MSGSEQ, "integer"));
			fields.add(new Pair<String, String>(FIELD_MSGDST, "varchar"));
			fields.add(new Pair<String, String>(FIELD_MSGSRC, "varchar"));
			fields.add(new Pair<String, String>(FIELD_MSGTYPE, "varchar"));
			fields.add(new Pair<String, String>(FIELD_UID, "varchar"));
			fields.add(new Pair<String, String>(FIELD_GROUPID, "varchar"));
			fields.add(new Pair<String, String>(FIELD_CONTENT, "varchar"));
			fields.add(new Pair<String, String>(FIELD_THUMB, "varchar"));
			fields.add(new Pair<String, String>(FIELD_THUMBURL, "varchar"));
			fields.add(new Pair<String, String>(FIELD_IMAGE, "varchar"));
			fields.add(new Pair<String, String>(FIELD_IMAGEURL, "varchar"));
			fields.add(new Pair<String, String>(FIELD_ORIGI_IMG, "varchar"));
			fields.add(new Pair<String, String>(FIELD_ORIGI_IMGURL, "varchar"));
			fields.add(new Pair<String, String>(FIELD_SOUND, "varchar"));
			fields.add(new Pair<String, String>(FIELD_SOUNDURL, "varchar"));
			fields.add(new Pair<String, String>(FIELD_SOUNDLEN, "integer"));
			fields.add(new Pair<String, String>(FIELD_VIDEO, "varchar"));
			fields.add(new Pair<String, String>(FIELD_VIDEOURL, "varchar"));
			fields.add(new Pair<String, String>(FIELD_URL, "varchar"));
			fields.add(new Pair<String, String>(FIELD_WIFIURL, "varchar"));
			fields.add(new Pair<String, String>(FIELD_LON, "varchar"));
			fields.add(new Pair<String, String>(FIELD_LAT, "varchar"));
			
			fields.add(new Pair<String, String>(FIELD_CARDSTYLE, "varchar"));
			fields.add(new Pair<String, String>(FIELD_CARDTITLE, "varchar"));
			fields.add(new Pair<String, String>(FIELD_CARDTEXT1, "varchar"));
			fields.add(new Pair<String, String>(FIELD_CARDTEXT2, "varchar"));
			fields.add(new Pair<String, String>(FIELD_CARDTEXT3, "varchar"));
			
			fields.add(new Pair<String, String>(FIELD_RESID, "varchar"));
			fields.add(new Pair<String, String>(FIELD_RESMSGID, "varchar"));
			fields.add(new Pair<String, String>(FIELD_PRICE, "varchar"));
			
			fields.add(new Pair<String, String>(FIELD_TYPE_ID, "varchar"));
			fields.add(new Pair<String, String>(FIELD_TYPE_DES, "varchar"));
			fields.add(new Pair<String, String>(FIELD_TYPE_FROM, "varchar"));
			fields.add(new Pair<String, String>(FIELD_TYPE_TO, "varchar"));
			fields.add(new Pair<String, String>(FIELD_SYSTEM_MSG_DETAIL, "varchar"));
			fields.add(new Pair<String, String>(FIELD_DES, "varchar"));
			
			fields.add(new Pair<String, String>(FIELD_TYPE_STATE, "varchar"));
			fields.add(new Pair<String, String>(FIELD_RESTYPE, "varchar"));
			fields.add(new Pair<String, String>(FIELD_RESKEY, "varchar"));
			
			fields.add(new Pair<String, String>(FIELD_DATE, "integer"));
			fields.add(new Pair<String, String>(FIELD_STATUS, "integer"));
			fields.add(new Pair<String, String>(FIELD_SOUNDSTATUS, "integer"));
			fields.add(new Pair<String, String>(FIELD_SNAPSHOTID, "varchar"));
			// Uses the same dbDirPath + "/" + msgFileName path as the seeding step, so the copied
			// asset is the file that gets opened.
			db = DatabaseHelper.openOrCreateDatabase(dbDirPath + "/" + msgFileName, userId, fields);
		} catch(Exception e){
			System.out.println("" + e.getMessage());
		}
		return db;
	}

	/**
	 * Returns null when msg is null, or when uid and groupId are both empty (&& binds tighter than
	 * ||). For example, uid "" with groupId "g1" still produces a row. Every FIELD_ key is put,
	 * and object fields that are null are stored as null rather than skipped.
	 */
	protected ContentValues toContentValues(MQTTChatMsg msg) {
		if (msg == null || TextUtils.isEmpty(msg.uid) && TextUtils.isEmpty(msg.groupId))
			return null;
		ContentValues content = new ContentValues();
		content.put(FIELD_MSGID, msg.id);
		content.put(FIELD_SER_MSGID, msg.serMsgId);
		content.put(FIELD_ASSID, msg.assistId);
		content.put(FIELD_TYPE, msg.type);
		content.put(FIELD_MSGSEQ, msg.msgSeq);
		content.put(FIELD_MSGDST, msg.msgDst);
		content.put(FIELD_MSGSRC, msg.msgSrc);
		content.put(FIELD_MSGTYPE, msg.msgType);
		content.put(FIELD_UID, msg.uid);
		content.put(FIELD_GROUPID, msg.groupId);
		content.put(FIELD_CONTENT, msg.content);
		content.put(FIELD_THUMB, msg.thumb);
		content.put(FIELD_THUMBURL, msg.thumbUrl);
		content.put(FIELD_IMAGE, msg.image);
		content.put(FIELD_IMAGEURL, msg.imageUrl);
		content.put(FIELD_ORIGI_IMG, msg.orgImage);
		content.put(FIELD_ORIGI_IMGURL, msg.orgImageUrl);
		content.put(FIELD_SOUND, msg.sound);
		content.put(FIELD_SOUNDURL, msg.soundUrl);
		content.put(FIELD_SOUNDLEN, msg.soundLength);
		content.put(FIELD_VIDEO, msg.video);
		content.put(FIELD_VIDEOURL, msg.videoUrl);
		content.put(FIELD_URL, msg.url);
		content.put(FIELD_WIFIURL, msg.wifiUrl);
		content.put(FIELD_LON, msg.lon);
		content.put(FIELD_LAT, msg.lat);
		
		content.put(FIELD_CARDSTYLE, msg.cardStyle);
		content.put(FIELD_CARDTITLE, msg.cardTitle);
		content.put(FIELD_CARDTEXT1, msg.cardText1);
		content.put(FIELD_CARDTEXT2, msg.cardText2);
		content.put(FIELD_CARDTEXT3, msg.cardText3);
		
		content.put(FIELD_RESID, msg.resId);
		content.put(FIELD_RESMSGID, msg.resMsgId);
		content.put(FIELD_PRICE, msg.price);
		
		content.put(FIELD_TYPE_ID, msg.typeId);
		content.put(FIELD_TYPE_DES, msg.typeDes);
		content.put(FIELD_TYPE_FROM, msg.typeFrom);
		content.put(FIELD_TYPE_TO, msg.typeTo);
		content.put(FIELD_SYSTEM_MSG_DETAIL, msg.systemMsgDetail);
		content.put(FIELD_DES, msg.des);
		
		content.put(FIELD_TYPE_STATE, msg.typeState);
		content.put(FIELD_RESTYPE, msg.resType);
		content.put(FIELD_RESKEY, msg.resKey);
		
		content.put(FIELD_DATE, msg.time);
		content.put(FIELD_STATUS, msg.status);
		content.put(FIELD_SOUNDSTATUS, msg.soundStatus);
		content.put(FIELD_SNAPSHOTID, msg.snapshotId);
		return content;
	}

	/**
	 * Walks every row from the first, matching each column by name against the FIELD_ constants.
	 * Query column order therefore does not matter, and unknown columns are ignored. An empty
	 * cursor yields an empty list. The cursor is left after the last row and is not closed here,
	 * so the caller owns closing it.
	 */
	protected ArrayList<MQTTChatMsg> cursorToMessages(Cursor cursor) {

		ArrayList<MQTTChatMsg> msgs = new ArrayList<MQTTChatMsg>();
		cursor.moveToFirst();
		int count = cursor.getColumnCount();

		while (!cursor.isAfterLast()) {
			MQTTChatMsg msg = new MQTTChatMsg();
			// Default for queries that do not select soundstatus, so such messages count as
			// already read.
			msg.soundStatus = MQTTChatMsg.STATUS_READED;
			for (int i = 0; i < count; i++) {
				String field = cursor.getColumnName(i);
				if (field.equals(FIELD_MSGID))
					msg.id = cursor.getString(i);
				else if (field.equals(FIELD_SER_MSGID)) {
					msg.serMsgId = cursor.getString(i);
				} else if (field.equals(FIELD_ASSID)) {
					msg.assistId = cursor.getString(i);
				} else if (field.equals(FIELD_TYPE))
					msg.type = cursor.getInt(i);
				else if (field.equals(FIELD_MSGSEQ)) {
					// A negative stored sequence becomes -1 (for example, -7 gives -1); 0 and
					// positive values pass through unchanged.
					int seq = cursor.getInt(i);
					msg.msgSeq = seq < 0 ? -1 : seq;
				} else if (field.equals(FIELD_MSGDST)) {
					msg.msgDst = cursor.getString(i);
				} else if (field.equals(FIELD_MSGSRC))
					msg.msgSrc = cursor.getString(i);
				else if (field.equals(FIELD_MSGTYPE))
					msg.msgType = cursor.getString(i);
				else if (field.equals(FIELD_UID))
					msg.uid = cursor.getString(i);
				else if (field.equals(FIELD_GROUPID))
					msg.groupId = cursor.getString(i);
				else if (field.equals(FIELD_CONTENT))
					msg.content = cursor.getString(i);
				else if (field.equals(FIELD_THUMB))
					msg.thumb = cursor.getString(i);
				else if (field.equals(FIELD_THUMBURL))
					msg.thumbUrl = cursor.getString(i);
				else if (field.equals(FIELD_IMAGE))
					msg.image = cursor.getString(i);
				else if (field.equals(FIELD_IMAGEURL))
					msg.imageUrl = cursor.getString(i);
				else if (field.equals(FIELD_ORIGI_IMG))
					msg.orgImage = cursor.getString(i);
				else if (field.equals(FIELD_ORIGI_IMGURL))
					msg.orgImageUrl = cursor.getString(i);
				else if (field.equals(FIELD_SOUND))
					msg.sound = cursor.getString(i);
				else if (field.equals(FIELD_SOUNDURL))
					msg.soundUrl = cursor.getString(i);
				else if (field.equals(FIELD_SOUNDLEN))
					msg.soundLength = cursor.getInt(i);
				else if (field.equals(FIELD_VIDEO))
					msg.video = cursor.getString(i);
				else if (field.equals(FIELD_VIDEOURL))
					msg.videoUrl = cursor.getString(i);
				else if (field.equals(FIELD_URL))
					msg.url = cursor.getString(i);
				else if (field.equals(FIELD_WIFIURL))
					msg.wifiUrl = cursor.getString(i);
				else if (field.equals(FIELD_LON))
					msg.lon = cursor.getString(i);
				else if (field.equals(FIELD_LAT))
					msg.lat = cursor.getString(i);
				
				else if (field.equals(FIELD_CARDSTYLE))
					msg.cardStyle = cursor.getInt(i);
				else if (field.equals(FIELD_CARDTITLE))
					msg.cardTitle = cursor.getString(i);
				else if (field.equals(FIELD_CARDTEXT1))
					msg.cardText1 = cursor.getString(i);
				else if (field.equals(FIELD_CARDTEXT2))
					msg.cardText2 = cursor.getString(i);
				else if (field.equals(FIELD_CARDTEXT3))
					msg.cardText3 = cursor.getString(i);
				else if (field.equals(FIELD_RESID))
					msg.resId = cursor.getString(i);
				else if (field.equals(FIELD_RESMSGID))
					msg.resMsgId = cursor.getString(i);
				else if (field.equals(FIELD_PRICE))
					msg.price = cursor.getString(i);
				
				else if (field.equals(FIELD_TYPE_ID))
					msg.typeId = cursor.getString(i);
				else if (field.equals(FIELD_TYPE_DES))
					msg.typeDes = cursor.getString(i);
				else if (field.equals(FIELD_TYPE_FROM))
					msg.typeFrom = cursor.getString(i);
				else if (field.equals(FIELD_TYPE_TO))
					msg.typeTo = cursor.getString(i);
				else if (field.equals(FIELD_SYSTEM_MSG_DETAIL))
					msg.systemMsgDetail = cursor.getString(i);
				else if (field.equals(FIELD_DES))
					msg.des = cursor.getString(i);
				
				else if (field.equals(FIELD_TYPE_STATE))
					msg.typeState = cursor.getString(i);
				else if (field.equals(FIELD_RESTYPE))
					msg.resType = cursor.getString(i);
				else if (field.equals(FIELD_RESKEY))
					msg.resKey = cursor.getString(i);
				
				else if (field.equals(FIELD_DATE))
					msg.time = cursor.getLong(i);
				else if (field.equals(FIELD_STATUS))
					msg.status = cursor.getInt(i);
				else if (field.equals(FIELD_SOUNDSTATUS)) {
					// A stored 0 is mapped to STATUS_READED. getInt also returns 0 for a NULL
					// column, so NULL is mapped the same way.
					msg.soundStatus = cursor.getInt(i);
					if (msg.soundStatus == 0)
						msg.soundStatus = MQTTChatMsg.STATUS_READED;
				} else if (field.equals(FIELD_SNAPSHOTID)) {
					msg.snapshotId = cursor.getString(i);
				}

			}
			// Runs after the column loop, so isAalidMsg sees the fully filled message.
			if (isAalidMsg(msg) && msg != null)
				msgs.add(msg);
			cursor.moveToNext();
		}
		return msgs;
	}
	

}
