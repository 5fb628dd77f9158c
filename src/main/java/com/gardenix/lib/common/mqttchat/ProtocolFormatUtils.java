/*
 * Builds request signatures as lowercase hex SHA-1 digests of one string made from an API path,
 * the request body text, a timestamp and the suffix "bodyauth". The short signers concatenate
 * these parts directly. getSenderSHA1Str instead rebuilds the send body text by hand, so the
 * signed text depends on its exact key order, quoting and escaping. getSHA1 is the hashing step
 * they all share.
 */
package com.gardenix.lib.common.mqttchat;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolFormatUtils {

	/**
	 * The body text comes from jsonBody.toString(), so the key order JSONObject produces becomes
	 * part of the signed text.
	 */
	public static String getLogoutSHA1Str(JSONObject jsonBody, long time) {
		return getSHA1("imcore/client/logout" + jsonBody.toString() + time + "bodyauth");
	}
	public static String getSetBaseInfoSHA1Str(JSONObject jsonBody, long time) {
		return getSHA1("imcore/client/setUserInfo" + jsonBody.toString() + time + "bodyauth");
	}
	public static String getPocoUploadSHA1Str(long time, String token) {
		return getSHA1("object_store/poco/upload" + token + time + "bodyauth");
	}
	public static String getGetUploadTokenSHA1Str(long time) {
		// The body text in this signature is the literal empty object {}.
		return getSHA1("object_store/alioss/getUploadToken{}" + time + "bodyauth");
	}
	/**
	 * Builds the signed body with keys in the order from, items, peer, sender, to, type. peer is
	 * groupId when msgDst is "group" and uid otherwise, and share and reply messages are signed
	 * with type "custom". Only text, image, sound, video, share and reply fill items; any other
	 * msgType signs "items":{}.
	 */
	public static String getSenderSHA1Str(MQTTChatMsg msg, String pekey) {
		String itemStr = "";
		if(msg.msgType.equals("text")) {
			JSONObject itemJson = new JSONObject();
			try {
				itemJson.put("txt_content", msg.content);
				itemStr += itemJson.toString();
				// org.json writes "/" as "\/", and this turns it back so slashes in the text are
				// signed as plain "/". The text branch returns at once with the JSON object as
				// items. Only when put throws does itemStr hold bare key-value text, which the
				// final return wraps in braces.
				itemStr = itemStr.replace("\\/", "/");
				return getSHA1("imcore/imcore/sender{\"from\":\"" + msg.msgSrc + "\",\"items\":" + itemStr + ",\"peer\":\"" + ("group".equals(msg.msgDst) ? msg.groupId : msg.uid) + "\",\"sender\":\"" + pekey + "\",\"to\":\"" + msg.msgDst
						+ "\",\"type\":\"" + msg.msgType + "\"}" + msg.time + "bodyauth");
			}catch (JSONException e) {
				itemStr += "\"txt_content\":\"" + msg.content + "\"";
			}
		}
		if(msg.msgType.equals("image")) {
			// Image items are built by hand, thumb first and url second. img_original_url is
			// appended only when orgImageUrl is non-empty.
			itemStr += "\"img_thumb\":\"" + msg.thumbUrl + "\"," ;
			itemStr +=  "\"img_url\":\"" + msg.imageUrl + "\"";
			if (!TextUtils.isEmpty(msg.orgImageUrl))
				itemStr += ",\"img_original_url\":\"" + msg.orgImageUrl + "\"";
		}
		if(msg.msgType.equals("sound")) {
			itemStr +=  "\"sound_url\":\"" + msg.soundUrl + "\"";
		}
		if(msg.msgType.equals("video")) {
			itemStr +=  "\"video_url\":\"" + msg.videoUrl + "\"";
		}
		if ("share".equals(msg.msgType)) {
			try {
				// JSONObject.put with a null value removes the key, so the has() checks leave out
				// a null thumb or title. get() on a missing share_content or share_url throws, and
				// the catch keeps only what was appended before.
				JSONObject jsonBody = new JSONObject();
				jsonBody.put("share_content", msg.content);
				jsonBody.put("share_thumb", msg.thumbUrl);
				jsonBody.put("share_title", msg.cardTitle);
				jsonBody.put("share_url", msg.url);
				jsonBody.put("type", "share");

				itemStr +=  "\"share_content\":\"" + jsonBody.get("share_content") + "\",";
				if (jsonBody.has("share_thumb"))
					itemStr +=  "\"share_thumb\":\"" + jsonBody.get("share_thumb") + "\",";
				if (jsonBody.has("share_title"))
					itemStr +=  "\"share_title\":\"" + jsonBody.get("share_title") + "\",";
				itemStr +=  "\"share_url\":\"" + jsonBody.get("share_url") + "\",";
				itemStr +=  "\"type\":\"" + jsonBody.get("type") + "\"";
			} catch (Exception e) {
			}
		}
		if (msg.msgType.equals("reply")) {
			try {
				// ask_user_id is taken from cardTitle and ask_time from cardText2. As with share,
				// a null value read with get() throws and stops the item string at that point.
				JSONObject jsonBody = new JSONObject();
				jsonBody.put("ask_user", msg.cardText1);
				jsonBody.put("ask_user_id", msg.cardTitle); // uid
				jsonBody.put("reply_title", msg.cardText3);
				jsonBody.put("reply_content", msg.content);
				jsonBody.put("ask_time", msg.cardText2);
				jsonBody.put("sound_url", msg.soundUrl);
				jsonBody.put("type", "reply");

				itemStr +=  "\"ask_user\":\"" + jsonBody.get("ask_user") + "\",";
				itemStr +=  "\"ask_user_id\":\"" + jsonBody.get("ask_user_id") + "\",";
				itemStr +=  "\"reply_title\":\"" + jsonBody.get("reply_title") + "\",";
				itemStr +=  "\"reply_content\":\"" + jsonBody.get("reply_content") + "\",";
				itemStr +=  "\"ask_time\":\"" + jsonBody.get("ask_time") + "\",";
				if (jsonBody.has("sound_url")) // a text reply has none, and the body leaves it out
					itemStr +=  "\"sound_url\":\"" + jsonBody.get("sound_url") + "\",";
				itemStr +=  "\"type\":\"" + jsonBody.get("type") + "\"";

			} catch (Exception e) {
			}
		}
		String msgType = null;
		if ("share".equals(msg.msgType) || "reply".equals(msg.msgType)) 
			msgType = "custom";
		else 
			msgType = msg.msgType;
			
		
		return getSHA1("imcore/imcore/sender{\"from\":\"" + msg.msgSrc + "\",\"items\":{" + itemStr + "},\"peer\":\"" + ("group".equals(msg.msgDst) ? msg.groupId : msg.uid) + "\",\"sender\":\"" + pekey + "\",\"to\":\"" + msg.msgDst
				+ "\",\"type\":\"" + msgType + "\"}" + msg.time + "bodyauth");
	}
	/**
	 * Hashes info.getBytes() in the platform default encoding and returns 40 lowercase hex
	 * characters. Each byte is padded to two digits, so byte 0x0a gives "0a" rather than "a". If
	 * SHA-1 is unavailable, the stack trace is printed and "" is returned.
	 */
	public static String getSHA1(String info) {
		
		String encrypt = "";
		try {
			MessageDigest digest = MessageDigest
					.getInstance("SHA-1");
			digest.update(info
					.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String shaHex = Integer
						.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			encrypt = hexString
					.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return encrypt;
	}
}
