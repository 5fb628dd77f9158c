/*
 * Client calls to event and report HTTP endpoints plus a multipart image upload helper. call signs
 * its URL by appending the parameters sorted case-insensitively by key and then a hash, runs a GET
 * that follows one 302 by hand while forwarding the cookie, and copies the data.value fields into
 * outData. getIncompleteOrder and report go through HttpExecutor and parse a JSON reply in which
 * code "0" means success, putting the server message into outData. uploadImages posts files under
 * generated names and returns the URLs the server lists.
 */
package com.gardenix.lib.xiake;

import android.util.Pair;

import com.gardenix.lib.utils.HttpExecutor;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Web {

	/**
	 * One entry of data.value from getIncompleteOrder, filled from its str, url and wifi_url
	 * fields.
	 */
	public static class IncompleteOrderInfo {
		public String desc;
		public String url;
		public String wifiUrl;
	}

	// 对传递给服务器的参数按key的字母先后顺序排序（不区分大小写）
	private static Comparator<Pair<String, String>> pairComparator = new Comparator<Pair<String, String>>() {
		// Compares keys character by character after folding a–z to upper case, so "abc" against
		// "ABD" compares ABC with ABD and gives -1. When one key is a prefix of the other, the
		// longer one sorts after; null pairs compare as 0.
		private int comparePairs(Pair<String, String> p1, Pair<String, String> p2) {
			boolean firstLonger = true;
			if (p1 == null || p2 == null) {
				return 0;
			}

			int len1 = p1.first.length();
			int len2 = p2.first.length();

			for (int i = 0; i < len1 && i < len2; i++) {
				char c1 = p1.first.charAt(i);
				char c2 = p2.first.charAt(i);

				if (c1 >= 'a' && c1 <= 'z') {
					// 0x20 is the distance between 'a' and 'A'; only ASCII lower case is folded.
					c1 = (char) (c1 - 0x20);
				}

				if (c2 >= 'a' && c2 <= 'z') {
					c2 = (char) (c2 - 0x20);
				}

				if (c1 > c2) {
					return 1;
				} else if (c1 < c2) {
					return -1;
				}
			}

			if (len1 <= len2) {
				firstLonger = false;
			}

			return firstLonger ? 1 : -1;
		}

		public int compare(Pair<String, String> p1, Pair<String, String> p2) {
			return comparePairs(p1, p2);
		}
	};

	private static String signUrl(String url, Pair<String, String>[] params) {
		if (params != null) {
			// Sorts the caller's array in place, so its order changes after the call.
			Arrays.sort(params, pairComparator);

			boolean hasParam = url.contains("?");

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.length; i++) {
				sb.append(i == 0 && !hasParam ? "?" : "&");
				sb.append(params[i].first).append("=").append(params[i].second);
			}

			url += sb.toString();
		}

		// Computed after the parameters are appended, so the hash covers them in sorted order; it
		// is always added as the last parameter, even when params is null.
		String md5sumStr = Utils.md5sum(url + "HASH_SALT_PLACEHOLDER");
		url += url.contains("?") ? "&hash=" + md5sumStr : "?hash=" + md5sumStr;

		return url;
	}

	private static boolean uploadImages(String baseURL, String[] imgFiles, HashMap<String, String> params, HashMap<String, Object> outData, HttpExecutor.HttpProgressListener progressListener) {

		// Returns false before any request when there is nothing to upload.
		if (imgFiles == null || imgFiles.length == 0) {
			return false;
		}

		ArrayList<Pair<String, String>> paramList = new ArrayList<Pair<String, String>>();

		if (params != null) {
			Set<Map.Entry<String, String>> entrySet = params.entrySet();

			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				String value = entry.getValue();

				paramList.add(new Pair<String, String>(key, value));
			}
		}

		boolean taskOK = false;

		// One timestamp and one random number 0–9999 are shared by all files in the call; the
		// 1-based index keeps names within a call distinct.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String datetime = df.format(new Date());

		String randomNumStr = String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));

		ArrayList<HttpExecutor.PostFile> createPostList = new ArrayList<HttpExecutor.PostFile>();

		if (imgFiles != null) {
			int i = 1;
			for (String imgFile : imgFiles) {
				String fileName;

				// Keeps the extension only when a dot follows the last slash, e.g. timestamp T,
				// random 42 and /a/x.png as the second file give T422.png, while /a.b/x gets .jpg.
				if (imgFile.lastIndexOf('.') > imgFile.lastIndexOf('/')) {
					fileName = datetime + randomNumStr + i + imgFile.substring(imgFile.lastIndexOf('.'));
				} else {
					fileName = datetime + randomNumStr + i + ".jpg";
				}

				createPostList.add(new HttpExecutor.PostFile("opus", imgFile, fileName));
				i++;
			}
		}

		HttpExecutor task = new HttpExecutor();
		String responseString = task.openUrl2(baseURL, "POST", paramList, createPostList, null, progressListener);

		// Success needs code "0" and at least one URL, given either as a string or as an array;
		// outData then gets urls as a String[]. Otherwise it gets code and message, which may be
		// null. Parse errors are swallowed and the method returns false.
		if (responseString != null) {
			PLog.out(responseString);
			try {
				JSONObject jsonObject = new JSONObject(responseString);

				String urls[] = null;

				if (jsonObject.has("url")) {
					Object object = jsonObject.get("url");

					if (object instanceof String) {
						urls = new String[] { jsonObject.getString("url") };
					} else if (object instanceof JSONArray) {
						ArrayList<String> objList = new ArrayList<String>();

						JSONArray jsonArray = (JSONArray) object;
						for (int i = 0; i < jsonArray.length(); i++) {
							objList.add(jsonArray.getString(i));
						}

						urls = objList.toArray(new String[objList.size()]);
					}
				}

				String code = null;
				String message = null;

				if (jsonObject.has("code"))
					code = jsonObject.getString("code");

				if (jsonObject.has("message"))
					message = jsonObject.getString("message");

				if (code != null && code.equals("0") && (urls != null && urls.length > 0)) {
					outData.put("urls", urls);
					taskOK = true;
				} else {
					outData.put("code", code);
					outData.put("message", message);
				}

			} catch ( Exception e ) {
			}
		}

		return taskOK;
	}

	/**
	 * Returns true only for HTTP 200 with code "0", even when data has no value; each data.value
	 * entry is copied into outData as a string, overwriting existing keys. Any other code returns
	 * false without touching outData, and network or JSON errors are printed and return false.
	 */
	public static boolean call(String url, Pair<String, String>[] params, HashMap<String, String> outData) {

		url = signUrl(url, params);
		try {
			URL u = new URL(url);
			System.out.println(url);
			HttpURLConnection huc = (HttpURLConnection) u.openConnection();
			// Redirects are handled by hand so the set-cookie header from the first reply can go
			// to the Location target; only one hop is taken, and the second connection keeps the
			// default redirect setting.
			huc.setInstanceFollowRedirects(false);
			huc.setRequestMethod("GET");
			huc.setConnectTimeout(20 * 1000);
			huc.setReadTimeout(30 * 1000);
			huc.setDoInput(true);

			int returnCode = huc.getResponseCode();

			// 服务器可能返回302，需手动跳转并带上cookie
			if (returnCode == HttpURLConnection.HTTP_MOVED_TEMP) {

				String location = huc.getHeaderField("Location");
				String cookie = huc.getHeaderField("set-cookie");

				if (location != null) {

					System.out.println("Location:" + location);

					huc.disconnect();

					u = new URL(location);
					huc = (HttpURLConnection) u.openConnection();
					huc.setRequestMethod("GET");
					huc.setConnectTimeout(20 * 1000);
					huc.setReadTimeout(30 * 1000);
					huc.setDoInput(true);

					if (cookie != null) {
						System.out.println("Cookie: <hidden>");
						huc.setRequestProperty("Cookie", cookie);
					}

					returnCode = huc.getResponseCode();
				}

			}

			// A 302 without Location keeps returnCode at 302 and lands in the else branch below.
			if (returnCode == HttpURLConnection.HTTP_OK) {

				InputStream is = huc.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();
				// The finally block closes the readers and disconnects even when reading fails.
				try {
					String s;
					while ((s = br.readLine()) != null) {
						sb.append(s).append("\n");
					}
				} finally {
					br.close();
					isr.close();
					huc.disconnect();
				}

				JSONObject jsonObject = new JSONObject(sb.toString());

				// getString throws when code is missing, which the outer catch turns into false.
				String code = jsonObject.getString("code");

				if (code != null && code.equals("0")) {
					
					JSONObject data = jsonObject.getJSONObject("data");
					if(data.has("value")){
						JSONObject valueObject = data.getJSONObject("value");
						if(valueObject != null){
							
							JSONArray nameArray = valueObject.names();
							if(nameArray != null)
							for(int i=0;i<nameArray.length();i++){
								outData.put(nameArray.getString(i), valueObject.getString(nameArray.getString(i)));
							}
						}
					}
					
					return true;
				} else {
					return false;
				}
			} else {
				System.out.println("" + huc.getResponseMessage());
			}

		} catch ( Exception e ) {
			System.out.println("" + e.getMessage());
		}

		return false;
	}

	/**
	 * Endpoint used by getIncompleteOrder; being public and non-final, callers can change it.
	 */
	public static String completeOrderUrl = "http://api.example/mobile_app/event/get_date_info.php";

	/**
	 * Returns null when there is no reply, code is not "0" or data has no value. Each entry needs
	 * str, url and wifi_url, and the array has the same length as data.value. outData receives
	 * message only when a reply arrived.
	 */
	public static IncompleteOrderInfo[] getIncompleteOrder(String fromSendId, String toSendId, HashMap<String, String> outData) {
		HttpExecutor task = new HttpExecutor();

		ArrayList<Pair<String, String>> paramList = new ArrayList<Pair<String, String>>();
		paramList.add(new Pair<String, String>("from_send_id", fromSendId));
		paramList.add(new Pair<String, String>("to_send_id", toSendId));

		String responseString = task.openUrl(completeOrderUrl, "GET", paramList, null, null);
		PLog.out("getIncompleteOrder:" + responseString);

		IncompleteOrderInfo[] incompleteOrderInfoList = null;
		String message = null;
		if (responseString != null) {
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				String code = jsonObject.getString("code");

				if (code != null && code.equals("0")) {
					JSONObject data = jsonObject.getJSONObject("data");
					if (data.has("value")) {
						JSONArray values = data.getJSONArray("value");
						if (values != null) {
							incompleteOrderInfoList = new IncompleteOrderInfo[values.length()];
							for (int i = 0; i < values.length(); i++) {
								JSONObject obj = values.getJSONObject(i);
								if (obj != null) {
									IncompleteOrderInfo info = new IncompleteOrderInfo();
									info.desc = obj.getString("str");
									info.url = obj.getString("url");
									info.wifiUrl = obj.getString("wifi_url");
									incompleteOrderInfoList[i] = info;

								}

							}
						}
					}
				}

				if (jsonObject.has("message"))
					message = jsonObject.getString("message");
			} catch ( JSONException e ) {
				// Any JSON failure, including one entry missing a field, discards the whole list.
				incompleteOrderInfoList = null;
			}

			if (outData != null) {
				outData.put("message", message);
			}
		}

		return incompleteOrderInfoList;
	}

	public static String reportUrl = "http://api.example/mobile_app/user/add_examine_report.php";

	/**
	 * Posts the five fields and returns true when code is "0". With a reply, outData gets success
	 * as "1" or "0" and message, which may be null; with no reply outData is left unchanged and
	 * the result is false.
	 */
	public static boolean report(String byInformer, String toInformer, String data, String cause, String remark, HashMap<String, String> outData) {
		HttpExecutor task = new HttpExecutor();

		ArrayList<Pair<String, String>> paramList = new ArrayList<Pair<String, String>>();
		paramList.add(new Pair<String, String>("to_informer", toInformer));
		paramList.add(new Pair<String, String>("by_informer", byInformer));
		paramList.add(new Pair<String, String>("data", data));
		paramList.add(new Pair<String, String>("cause", cause));
		paramList.add(new Pair<String, String>("remark", remark));

		String responseString = task.openUrl(reportUrl, "POST", paramList, null, null);
		PLog.out("report:" + responseString);

		boolean success = false;
		String message = null;
		if (responseString != null) {
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				String code = jsonObject.getString("code");

				if (code != null && code.equals("0")) {
					success = true;
				}

				if (jsonObject.has("message"))
					message = jsonObject.getString("message");
			} catch ( JSONException e ) {

			}
			if (outData != null) {
				outData.put("success", success ? "1" : "0");
				outData.put("message", message);
			}
		}

		return success;
	}
}
