/*
 * Gets chat access credentials from the server, flattens them into a JSON string and caches that
 * in a static field. getToken first checks the cache and refetches when it is missing, within 10
 * minutes of expiry, unreadable, or issued for another identify. updateToken clears the cache so
 * the next getToken fetches again.
 */
package com.gardenix.lib.common.mqttchat;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Result;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class IMTokenHelper {

	/**
	 * JSON text with access_token, expire, identify and access_key; null means nothing is cached.
	 */
	private static String cachedToken = null;

	public static class IMToken {
		public IMTokenInfo access;
	}

	public static class IMTokenInfo {
		public String access_token;
		public long expire_in;
		public String identify;
		public String access_key;
	}

	/**
	 * Returns null when the request yields nothing or has no access object. expire_in is stored
	 * under the key "expire".
	 */
	private static String fetchToken(Context context) {
		IMToken tokenInfo = RequestUtils.request("https://api.example/common/get_chat_access.php", new JSONObject(),
				new TypeToken<Result<IMToken>>() {
				}, context);

		if (tokenInfo != null && tokenInfo.access != null) {
			IMTokenInfo info = tokenInfo.access;
			try {
				JSONObject obj = new JSONObject();
				obj.put("access_token", info.access_token);
				obj.put("expire", info.expire_in);
				obj.put("identify", info.identify);
				obj.put("access_key", info.access_key);
				return obj.toString();
			} catch (Exception e) {
			}
		}

		return null;
	}
	
	/**
	 * The cache is kept only when its token is still usable and its identify equals usrId.
	 */
	public static void checkIMTokenAvailable(Context context, String usrId) {
		boolean isTokenUsable = false;
		boolean isIdentifySame = false;
		if (cachedToken != null) {
			try {
				JSONObject obj = new JSONObject(cachedToken);
				if(obj.has("expire")){
					long expireTime = obj.getLong("expire");
					Calendar calendar = Calendar.getInstance();
					// Example: expire 1000000 is usable until the current second reaches 999400.
					long currentTime = calendar.getTimeInMillis() / 1000;
					// 提前10分钟，时间为时间戳，单位为秒
					if(currentTime < (expireTime - 10 * 60)){
						isTokenUsable = true;
					}
				}
				if(isTokenUsable && obj.has("identify")){
					isIdentifySame = usrId.equals(obj.getString("identify"));
				}
			} catch (JSONException e) {
				// If parsing fails, the token's usability decides whether identify counts as
				// matching.
				isIdentifySame = isTokenUsable;
				e.printStackTrace();
			}
		}
		if(!isTokenUsable || !isIdentifySame){
			// A failed fetch sets the cache to null, so the next call tries again.
			cachedToken = fetchToken(context);
		}
	}

	public static String getToken(Context context, String usrId) {
		checkIMTokenAvailable(context, usrId);
		return cachedToken;
	}

	public static void updateToken() {
		cachedToken = null;
	}
}
