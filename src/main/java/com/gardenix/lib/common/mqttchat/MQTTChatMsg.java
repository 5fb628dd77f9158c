/*
 * Holds one chat message as public mutable fields: ids, type, text, media paths and URLs, card
 * text, group data, status and sequence number. String constants list the values compared with
 * msgType and the destination kinds, and int constants give the direction codes for type and the
 * send and read codes for status and soundStatus. A new message starts as text, sent OK, with its
 * sound unread, and with type and msgSeq at -1. As a Comparator it orders messages by msgSeq,
 * ascending.
 */
package com.gardenix.lib.common.mqttchat;

import java.util.Comparator;

public class MQTTChatMsg implements Comparator<Object> {

	/**
	 * Values for msgType; each new instance defaults to MSGTYPE_TEXT.
	 */
	public final static String MSGTYPE_OFFLINEMSG = "android_notify";
	public final static String MSGTYPE_TEXT = "text";
	public final static String MSGTYPE_SOUND = "sound";
	public final static String MSGTYPE_VIDEO = "video";
	public final static String MSGTYPE_IMAGE = "image";
	public final static String MSGTYPE_RESOURCE = "resource";
	public final static String MSGTYPE_LOCATION = "location";
	public final static String MSGTYPE_TIPS = "tips";
	public final static String MSGTYPE_CUSTOM = "custom";
	public final static String MSGTYPE_CUSTOMIZE = "customize";
	public final static String MSGTYPE_REWARD = "reward";
	public final static String MSGTYPE_SYSTEM = "sysmsg";
	public final static String MSGTYPE_CARD = "card";
	public final static String MSGTYPE_REPLY = "reply";
	public final static String MSGTYPE_NOTIFY = "notify";
	public final static String MSGTYPE_SYSTEMNOTIFY = "system_notify"; // 包含外链消息
	public final static String MSGTYPE_WITHDRAW = "withdraw";
	public final static String MSGTYPE_SYSTEM_MSG = "system_msg";  // 系统消息
	public final static String MSGTYPE_GROUP_STATE = "group_state";  // 群组状态改变
	public final static String MSGTYPE_SHARE = "share";  // 分享的消息
	public final static String MSGTYPE_CONSULT = "consult";
	
	/**
	 * 禁言状态的消息
	 */
	public final static String MSGTYPE_SYSTEM_TIPS = "system_tips";
	
	/** 强制下线的消息类型 **/
	public final static String MSGTYPE_FORCEOFFLINE = "force_offline";

	/**
	 * The two destination kinds, client and group.
	 */
	public final static String MSG_TO_CLIENT = "client";
	public final static String MSG_TO_GROUP = "group";

	/**
	 * Same string as MSGTYPE_WITHDRAW.
	 */
	public final static String MSG_STATUS_WITHDRAW = "withdraw"; // 消息撤回状态

	/**
	 * Values for type; a new message has -1, meaning neither has been set.
	 */
	public final static int TYPE_SEND = 1;
	public final static int TYPE_RECEIVE = 2;

	/**
	 * Codes used by both status and soundStatus.
	 */
	public final static int STATUS_SENDFAIL = 0;
	public final static int STATUS_SENDOK = 1;
	public final static int STATUS_READED = 2;
	public final static int STATUS_UNREADED = 3;

	public String id; // local database key
	public String msgSrc;
	public String msgDst;
	public String assistId;
	public String content;
	public String msgType = MSGTYPE_TEXT;
	public String thumb;
	public String image;
	public String orgImage;
	public String sound;
	public String lat;
	public String lon;
	public int type = -1;
	public String url;
	public String thumbUrl;
	public String wifiUrl;
	public String imageUrl;
	public String orgImageUrl;
	public String soundUrl;
	public String videoUrl;
	public int soundLength;
	public String snapshotId;
	public String resKey;
	public String resType;
	public String resId;
	public String serMsgId; // server db key
	public String resMsgId;
	public String des;
	public String typeState;
	public String typeDes;
	public String typeFrom;
	public String typeTo;
	public String typeId;
	public String price;
	/**
	 * Sort key for compare; -1 until assigned.
	 */
	public int msgSeq = -1;
	public int cardStyle;
	public String cardTitle;
	public String cardText1;
	public String cardText2;
	public String cardText3;
	public String smallImage;
	public int status = STATUS_SENDOK;
	public String groupState;
	public int soundStatus = STATUS_UNREADED;
	public String systemMsgDetail;
	public String groupId;
	public long time;
	public String video;
	public String uid;
	
	@Override
	public int compare(Object lhs, Object rhs) {
		if (lhs instanceof MQTTChatMsg && rhs instanceof MQTTChatMsg) {
			return ((MQTTChatMsg) lhs).msgSeq - ((MQTTChatMsg) rhs).msgSeq;
		}

		return 0;
	}
}
