/*
 * Sends signed JSON POST requests to fixed endpoints and turns the replies into LoginInfo,
 * ResultMessage or TokenInfo objects. Each request goes through postSignedRequest, which adds
 * user, location and token defaults, signs the parameters, posts them and passes the reply to
 * handleResponse. On code 216 or 217, handleResponse clears the stored login. On code 205 it calls
 * refreshTokenAndRetry, which gets a new token through refreshToken, saves it and resends the
 * request. The static refreshingToken flag and retryCount counter are shared by all threads and
 * limit how often an expired-token reply is retried.
 */
package com.gardenix.lib.request;

import android.text.TextUtils;
import android.util.Pair;

import com.gardenix.lib.request.PageDataInfo.LoginInfo;
import com.gardenix.lib.request.PageDataInfo.ResultMessage;
import com.gardenix.lib.request.PageDataInfo.TokenInfo;
import com.gardenix.lib.utils.HttpExecutor;
import com.gardenix.lib.utils.JSONQuery;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.ConfigInfo;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Link;
import com.gardenix.lib.xiake.Main;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceUtils {
	private final static String LOGOUT_URL = "http://share-api.example/common/logout.php";
	private final static String RESET_URL = "http://share-api.example/common/reset.php";
	private final static String TOKEN_URL = "http://share-api.example/common/token.php";
	private final static String CODE_PROCESSING_URL = "http://share-api.example/common/code_processing.php";
	
	/** 
	 * @field MAX_RETRY_COUNT  重试次数的上限
	 */
	private final static int MAX_RETRY_COUNT = 3;
	/**
	 * Set true by refreshToken when a new access token arrives and cleared by handleResponse once
	 * retries run out; while it is true, a 205 reply is retried with the stored token instead of
	 * starting another refresh.
	 */
	private static volatile boolean refreshingToken = false; // 记录是否正在刷新 token
	/**
	 * Only read and changed while holding the lock on ServiceUtils.class.
	 */
	private static volatile int retryCount = 0; // 记录重试次数
	
	/**
	 * @description: 解析操作通用消息
	 * @param result
	 * @return ResultMessage
	*/
	private static ResultMessage parseResultMessage(String result) {
		// An empty reply yields null, while a reply whose code is not 200 yields a ResultMessage
		// with default fields.
		if (TextUtils.isEmpty(result)) {
			return null;
		}

		ResultMessage resultMessage = new ResultMessage();
		JSONQuery jq = new JSONQuery(result);
		int code = jq.getInt("code");
		// For example, {"code":200,"data":{"result":"1"}} gives code 1, and a missing data.result
		// gives code 0.
		if (code == 200) {
			String resultStr = jq.getString("data.result");
			int flag = resultStr != null ? Integer.parseInt(resultStr) : 0;
			resultMessage.code = flag;
			resultMessage.msg = jq.getString("data.message");
			resultMessage.mLink = Link.parseUrl(jq.getString("data.url"));
		}
		return resultMessage;
	}
	
	/**
	 * Returns null for an empty reply, a reply without a code field, code 216 or 217, or any parse
	 * or interrupt exception. For 205 it returns the reply of the resent request, or the 205 reply
	 * itself once retries are used up. Any other code returns the reply unchanged.
	 */
	private static String handleResponse(String result, String url, JSONObject postParams) {
		String resultStr = null;
		boolean emptyResponse = TextUtils.isEmpty(result);
		if (!emptyResponse) {
			try {
				JSONObject response = new JSONObject(result);
				boolean hasCode = response.has("code");
				if (hasCode) {
					int code = response.getInt("code");
					switch (code) {
					case 216:
					case 217:
						// Stops the chat monitor, clears and saves the login, then makes the
						// caller receive null.
						Main.getInstance().stopChatMsgMonitor();
						Configure.clearLoginInfo();
						Configure.saveConfig(Main.getInstance().getContext());
						result = null;
						break;
					case 205: // Token过期
						PLog.out("devlog", "token 过期");
						if (!refreshingToken) { // 如果还未开始刷新token, 则先刷新token再重新请求数据
							PLog.out("devlog", "更新token");
							// refreshTokenAndRetry is synchronized, so several threads that reach
							// this point refresh one at a time.
							result = refreshTokenAndRetry(url, postParams);
						} else {
							boolean retry = false;
							synchronized (ServiceUtils.class) {
								// With MAX_RETRY_COUNT 3, the first three 205 replies after a
								// refresh each wait and resend (retryCount 1, 2, 3). The fourth
								// resets both fields and returns the 205 reply, so the next 205
								// starts a new refresh.
								if (retryCount < MAX_RETRY_COUNT) { // 重试次数未用完的话, 则等待数秒再重试
									++retryCount;
									retry = true;
								} else { // 重试次数用完: 返回过期结果, 下次过期时重新刷新 token
									refreshingToken = false;
									retryCount = 0;
									PLog.out("devlog", "重置refreshingToken");
								}
							}
							// The sleep runs outside the lock so other threads are not held for 3
							// seconds. access_token is overwritten because postSignedRequest keeps
							// any token already present in params.
							if (retry) {
								PLog.out("devlog", "等待重试");
								Thread.sleep(3000);
								postParams.put("access_token", Configure.getLoginToken());
								result = postSignedRequest(url, postParams);
							}
						}
						break;
					}
				} else {
					result = null;
				}
				
				resultStr = result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultStr;
	}
	
	/**
	 * Adds the defaults to the caller's params object itself, so a params object reused later
	 * still carries them.
	 */
	private static String postSignedRequest(String url, JSONObject params) {
		JSONObject requestData = new JSONObject();
		
		try {
			if (params == null) {
				params = new JSONObject();
			}
			
			// Defaults are added only when a key is absent, so values the caller sets, such as a
			// token written before a retry, are sent as given.
			if (!params.has("user_id")) {
				params.put("user_id", Configure.getLoginUid());
			}
			
			if (!params.has("location_id")) {
				params.put("location_id", Configure.getLocationId());
			}
			
			if (!params.has("access_token")) {
				params.put("access_token", Configure.getLoginToken());
			}
			
			// The signature covers params.toString() after the defaults are added, wrapped in
			// fixed prefix and suffix strings. If the digest is a 32-character hex string, the
			// substring keeps characters 5 to 23, 19 in all.
			String sign = Utils.md5sum("<SIGN_PREFIX>" + params.toString() + "<SIGN_SUFFIX>");
			sign = sign.substring(5, sign.length() - 8);
			
			requestData.put("version", Utils.getAppVersionNoSuffix(Main.getInstance().getContext()));
			requestData.put("os_type", "android");
			// ctime is in milliseconds, while the token expiry check uses seconds.
			requestData.put("ctime", System.currentTimeMillis());
			requestData.put("app_name", "yue_share_android");
			requestData.put("is_enc", 0);
			requestData.put("sign_code", sign);
			requestData.put("param", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String rawPostData = requestData.toString();
		ArrayList<Pair<String, String>> postValues = new ArrayList<Pair<String, String>>();
		postValues.add(new Pair<String, String>("req", rawPostData));
		
		PLog.out("devlog", "发送参数    url--" + url + ":" + rawPostData);
		
		HttpExecutor httpExecutor = new HttpExecutor();
		String result = httpExecutor.openUrl2(url, "POST", postValues, null, null, null);
		PLog.out("devlog", "返回--url " + url + ":" + result);
		// For a reply longer than 3409 characters, the part from index 3409 on is logged a second
		// time.
		if (result != null && result.length() > 3409) {
			PLog.out("devlog", result.substring(3409));
		}
		
		String resultStr = result;
		// A null HTTP result skips handleResponse and is returned as null.
		if (result != null) {
			resultStr = handleResponse(result, url, params);
		}

		return resultStr;
	}
	
	/**
	 * @description: 解析用户登录信息返回结果
	 * @param result
	 * @return LoginInfo
	*/
	public static  LoginInfo decodeLoginResult(String result) {
		// Returns null for an empty reply or for a code-200 reply without data. The token and user
		// fields are filled only when data.code is 1. A non-200 code, or a parse error partway
		// through, returns the LoginInfo with only the fields set so far.
		if (TextUtils.isEmpty(result)) {
			return null;
		} 
		
		LoginInfo loginInfo = new LoginInfo();
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.has("code") && jo.getInt("code") == 200) {
				if (!jo.has("data")) {
					return null;
				}
				String data = jo.getString("data");
				if (!TextUtils.isEmpty(data)) {
					JSONObject data_json = new JSONObject(data);
					if (data_json.has("msg")) {
						loginInfo.msg = data_json.getString("msg");
					}
					
					if (data_json.has("code")) {
						loginInfo.code = data_json.getInt("code");
					}
					
					if (loginInfo.code == 1) { // 登录成功
						if(data_json.has("app_access_token")) {
							loginInfo.token = data_json.getString("app_access_token");
						}
						if(data_json.has("app_expire_time")) {
							loginInfo.tokenExp = data_json.getString("app_expire_time");
						}
						if(data_json.has("refresh_token")) {
							loginInfo.refreshToken = data_json.getString("refresh_token");
						}
						if(data_json.has("user_id")) {
							loginInfo.userId = data_json.getString("user_id");
						}
						if(data_json.has("nickname")) {
							loginInfo.nickname = data_json.getString("nickname");
						}
						if(data_json.has("location_id")) {
							loginInfo.locationId = data_json.getString("location_id");
						}
						if(data_json.has("role")) {
							loginInfo.role = data_json.getString("role");
						}
						if (data_json.has("user_icon")) {
							loginInfo.icon = data_json.getString("user_icon");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return loginInfo;
	}
	
	/**
	 * @description: 解析操作通用消息
	 * @param result
	 * @return ResultMessage
	*/
	public static ResultMessage decodeResultMessage(String result) {
		// Returns null for an empty reply or a code-200 reply without data; any other code gives a
		// ResultMessage with default fields.
		if (TextUtils.isEmpty(result)) {
			return null;
		} 
		
		ResultMessage msg = new ResultMessage();
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.has("code") && jo.getInt("code") == 200) {
				if (!jo.has("data")) {
					return null;
				}
				String data = jo.getString("data");
				if (!TextUtils.isEmpty(data)) {
					JSONObject data_json = new JSONObject(data);

					// Accepts either naming, msg or message for the text and code or result for
					// the number; msg and code win when both are present.
					if (data_json.has("msg")) {
						msg.msg = data_json.getString("msg");
					} else if (data_json.has("message")) {
						msg.msg = data_json.getString("message");
					}

					if (data_json.has("code")) {
						msg.code = data_json.getInt("code");
					} else if (data_json.has("result")) {
						msg.code = data_json.getInt("result");
					}
					
					if (data_json.has("url")) {
						msg.mLink = Link.parseUrl(data_json.getString("url"));
					}
				} 
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return msg;
	}
	
	/**
	 * @description: 二维码解析
	 * @param params 二维码解析参数(JSON格式)
	 * @return ResultMessage
	*/
	public static ResultMessage getQRcodeParser(JSONObject params) {
		String result = postSignedRequest(CODE_PROCESSING_URL, params);
		return parseResultMessage(result);
	}
	
	/**
	 * @description: 退出登录
	 * @param params
	 * @return boolean
	*/
	public static boolean logout(JSONObject params) {
		// True whenever postSignedRequest returns non-null, so a non-200 reply still counts; codes
		// 216 and 217, a missing code field or no HTTP reply give false.
		return postSignedRequest(LOGOUT_URL, params) != null;
	}
	
	/**
	 * @description: 刷新Token
	 * @return TokenInfo
	*/
	public static TokenInfo refreshToken(JSONObject params) {
		// Posts through postSignedRequest like any other request, so a 205 reply here also enters
		// the refresh path. Returns null unless the reply has code 200 and data holding
		// access_token; refreshingToken is set only on that success.
		String result = postSignedRequest(TOKEN_URL, params);
		TokenInfo tokenInfo = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.has("code")) {
					if (jo.getInt("code") == 200) {
						if (jo.has("data")) {
							tokenInfo = new TokenInfo();
							String data = jo.getString("data");
							if (TextUtils.isEmpty(data))
								return null;

							JSONObject data_jo = new JSONObject(data);
							if (!data_jo.has("access_token"))
								return null;
							refreshingToken = true;
							tokenInfo.token = data_jo.getString("access_token");
							if (data_jo.has("expire_time")) {
								tokenInfo.tokenExpireIn = data_jo.getString("expire_time");
							}
							if (data_jo.has("refresh_token")) {
								tokenInfo.refreshToken = data_jo.getString("refresh_token");
							}
						}
					} 
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} 
		
		return tokenInfo;
	}
	
	/**
	 * @description: 更新token并重新请求请求
	 * @param url 需要重新请求的url
	 * @param params 请求参数(JSON格式)
	 * @return String
	*/
	public static synchronized String refreshTokenAndRetry(String url, JSONObject params) {
		// The stored expiry is read as epoch seconds. With expiry 1000 and current time 999 the
		// token counts as live. An empty expiry counts as expired, and an unparseable one returns
		// null.
		ConfigInfo configInfo = Configure.getConfigInfo(false);
		if (configInfo == null) {
			return null;
		}
		
		String strToken = configInfo.strToken;
		String strRefreshToken = configInfo.strRefreshToken;
		String mTokenExpirein = configInfo.strTokenExpireIn;
		Long curTime = System.currentTimeMillis() / 1000;
		PLog.out("devlog", "更新mTokenExpirein:" + mTokenExpirein + "--curTime:" + curTime);
		boolean isExpire = true;
		if (mTokenExpirein != null && mTokenExpirein.length() > 0) {
			Long tTokenExpireIn = Long.valueOf(0);
			try {
				tTokenExpireIn = Long.valueOf(mTokenExpirein);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return null;
			}
			
			if (tTokenExpireIn >= curTime) {
				isExpire = false;
			}
		}

		// This skips a second refresh when several requests got 205 at about the same time.
		if (!isExpire && refreshingToken) { // token没过期，说明已经刷新了token, 可以重新发送请求了
			if (params != null) {
				try {
					params.put("access_token", Configure.getConfigInfo(false).strToken);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return postSignedRequest(url, params);
		} else {
			// No refresh is tried without a stored token and a login uid.
			if (strToken == null || strToken.length() <= 0
					|| Configure.getLoginUid() == null || Configure.getLoginUid().length() <= 0)
				return null;

			PLog.out("devlog", "更新Token");
			// postSignedRequest adds only location_id here; user_id and access_token are already
			// set, so the old token is the one sent.
			JSONObject token_params = new JSONObject();
			
			try {
				token_params.put("app_name", "yue_share_android");
				token_params.put("access_token", strToken);
				token_params.put("refresh_token", strRefreshToken);
				token_params.put("user_id", Configure.getLoginUid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// On success, the new token, expiry and refresh token overwrite the cached ConfigInfo
			// and are saved, then the request is resent with the new token; a failed refresh
			// returns null.
			TokenInfo tokenInfo = refreshToken(token_params);
			if (tokenInfo != null) {
				ConfigInfo info = Configure.getConfigInfo(false);
				info.strToken = tokenInfo.token;
				info.strTokenExpireIn = tokenInfo.tokenExpireIn;
				info.strRefreshToken = tokenInfo.refreshToken;
				Configure.saveConfig(Main.getInstance().getContext());
				if (params != null) {
					try {
						params.put("access_token", tokenInfo.token);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return postSignedRequest(url, params);
			}
		}
		
		return null;
	}
	
	/**
	 * @description: 找回密码|重置密码
	 * @param params
	 * @return LoginInfo
	*/
	public static LoginInfo resetPWD(JSONObject params) {
		String result = postSignedRequest(RESET_URL, params);
		return decodeLoginResult(result);
	}

}
