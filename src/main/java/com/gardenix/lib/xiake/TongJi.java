/*
 * Records usage statistics through a CountCoreV2 counter and ThirdPartyStat, and builds visit and
 * reply reports as query URLs. init_TongJi must run first: it stores the context, creates the
 * counter and fills the label-to-id map. Each reporting method returns silently while the context
 * or counter is null; openMSGPage and replyMessage still build their URL before that check. The
 * static rmid and did carry state between calls: setRMID and setDMID fill them, and addTongjiMode
 * sends them with each record and then updates them from that record.
 */
package com.gardenix.lib.xiake;

import android.content.Context;

import com.gardenix.lib.common.statistics.CountCoreV2;
import com.gardenix.lib.common.statistics.ThirdPartyStat;
import com.gardenix.lib.common.statistics.TongjiModeInfo;
import com.gardenix.lib.utils.PLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TongJi {

	/**
	 * Base address for openMSGPage and replyMessage; the built parameters follow a '?' appended to
	 * it.
	 */
	private static final String serverUrl = "http://tongji.example/sendserver.css";

	/**
	 * Maps labels to event ids for add_using_count; null until init_TongJi runs, and each
	 * init_TongJi call replaces it with a fresh map.
	 */
	public static Map<String, String> map;

	private static Context context = null;

	private static CountCoreV2 countCore = null;

	/**
	 * Sent as rmid by addTongjiMode; set by setRMID and replaced by the previous record's mid
	 * after each addTongjiMode call.
	 */
	private static String rmid = "";
	/**
	 * Fallback did for records that carry none; updated by setDMID and by addTongjiMode.
	 */
	private static String did = "";

	public static void init_TongJi(Context cxt) {
		context = cxt;
		// With a null context no counter is created, and since context is then null every counting
		// method returns early; the map is still filled.
		if (context != null)
			countCore = new CountCoreV2(context);
		map = new HashMap<String, String>();

		map.put("外拍", "1220001");
		map.put("约拍", "1220002");

		map.put("----热门", "1220005");
		map.put("----发现", "1220006");

		map.put("--------复古", "1220008");
		map.put("--------韩系", "1220009");
		map.put("--------情绪", "1220010");
		map.put("--------性感", "1220011");
		map.put("--------商业", "1220012");
		map.put("--------日系", "1220013");
		map.put("--------街拍", "1220014");
		map.put("--------胶片", "1220015");
		map.put("--------清新", "1220016");
		map.put("--------中央四格-左上", "1220017");
		map.put("--------中央四格-左下", "1220018");
		map.put("--------中央四格-右上", "1220019");
		map.put("--------中央四格-右下", "1220020");

		map.put("消息", "1220003");
		map.put("我的", "1220004");
		
		map.put("分享到微信好友", "1220055");
		map.put("分享到微信朋友圈", "1220056");
		map.put("分享到qq好友", "1220057");
		map.put("分享到qq空间", "1220058");
		map.put("分享到新浪微博", "1220059");

		map.put("我的---分享到微信好友", "1220066");
		map.put("我的---分享到微信朋友圈", "1220067");
		map.put("我的---分享到qq好友", "1220068");
		map.put("我的---分享到qq空间", "1220069");
		map.put("我的---分享到新浪微博", "1220070");
		
		//TT模式
		map.put("TT模式---需求发布成功", "1220081");
		map.put("TT模式---发消息", "1220085");
		map.put("TT模式---打电话", "1220086");
		map.put("TT模式---雇佣", "1220087");
		map.put("TT模式---支付定金", "1220088");
	}

	public static void iamlive() {
		if (context != null && countCore != null)
			countCore.IAmLive();
	}

	public static void add_using_count(String key) {
		if (context == null)
			return;
		if (countCore == null)
			return;
		if (key == null)
			return;
		if (map == null)
			return;
		// Only labels present in the map are counted; unknown or empty-id labels are dropped
		// without a log line.
		String id = map.get(key);
		if (id == null || id.equals(""))
			return;

		// The second argument is the current Unix time in seconds, e.g. 1700000000999 ms gives
		// "1700000000".
		countCore.AddCount(id, "" + (System.currentTimeMillis() / 1000));
		ThirdPartyStat.onEvent(context, id, "");
		PLog.out("corwin", "点击统计:" + id);
	}

	// 数据统计自定义
	public static void add_using_dt(String id,String key) {
		// Counts a caller-given id without a map lookup and appends the key as a str parameter,
		// e.g. time 1700000000 and key abc give "1700000000&str=abc"; a null key becomes the text
		// null.
		if (context == null)
			return;
		if (countCore == null)
			return;
		if (id == null ||id.equals(""))
			return;

		countCore.AddCount(id, (System.currentTimeMillis()/1000)+"&str="+key);
		ThirdPartyStat.onEvent(context, id, key);
	}
	// 直接使用id，不需要检索map表
	public static void add_using_id_count(String key){
		// Takes key as the event id itself, so labels from the map are not accepted here; null or
		// empty keys are ignored.
		if (context == null)
			return;
		if (countCore == null)
			return;
		if (key == null || key== null ||key.equals(""))
			return;
		
		PLog.out("corwin", "点击直接统计:" + key);
		countCore.AddCount(key, "" + (System.currentTimeMillis() / 1000));
		ThirdPartyStat.onEvent(context, key, "");
	}
	
	/**
	 * 添加统计模板
	 * 
	 * @param info
	 */
	public static void addTongjiMode(TongjiModeInfo info) {
		if (context == null) {
			return;
		}
		if (countCore == null) {
			return;
		}
		if (info == null) {
			return;
		}

		if (info == null) {
			return;
		}
		PLog.out("corwin", "添加统计:" + info.pid + "--" + info.mid + "--" + info.vid + "--" + info.uid);
		// Null fields are defaulted on infoCopy, not on info, and every field is sent even when
		// empty, e.g. "pid=&mid=m1&rmid=&did=d1&uid=&vid=&jid=&rm=&add_time=".
		TongjiModeInfo infoCopy = new TongjiModeInfo(info);
		StringBuffer countString = new StringBuffer();
		if (infoCopy.pid == null) {
			infoCopy.pid = "";
		} 

		countString.append("pid=").append(infoCopy.pid);

		if (infoCopy.mid == null) {
			infoCopy.mid = "";
		}

		countString.append("&mid=").append(infoCopy.mid);

		if (rmid == null) {
			rmid = "";
		}

		countString.append("&rmid=").append(rmid);

		// A null or empty did falls back to the stored one, e.g. after setDMID("d1") a record with
		// did "" is sent with did=d1.
		if (infoCopy.did == null || infoCopy.did.length() <= 0) {
			infoCopy.did = did;
		}

		countString.append("&did=").append(infoCopy.did);

		if (infoCopy.uid == null) {
			infoCopy.uid = "";
		}

		countString.append("&uid=").append(infoCopy.uid);

		if (infoCopy.vid == null) {
			infoCopy.vid = "";
		}

		countString.append("&vid=").append(infoCopy.vid);

		if (infoCopy.jid == null) {
			infoCopy.jid = "";
		}

		countString.append("&jid=").append(infoCopy.jid);

		if (infoCopy.rm == null) {
			infoCopy.rm = "";
		}

		countString.append("&rm=").append(infoCopy.rm);

		if (infoCopy.add_time == null) {
			infoCopy.add_time = "";
		}

		countString.append("&add_time=").append(infoCopy.add_time);

		countCore.AddCount("", countString.toString(), "");

		// rmid takes the raw info.mid, which may be null; the next call then sends it as an empty
		// rmid through the null check above. After a record with mid m1, the following record is
		// sent with rmid=m1.
		rmid = info.mid;
		// The stored did changes only when the record supplied a non-empty one.
		did = (infoCopy.did == null || infoCopy.did.length() <= 0) ? did : infoCopy.did;
	}

	// 第三方客户端相关页面的访问次数统计
	public static void openMSGPage(String vid) {

		// Builds type=open with URL-encoded uid and vid, the time in seconds and a fixed app_type,
		// then passes the full URL to countCore.openUrl; vid must not be null because
		// URLEncoder.encode is given it directly.
		String uid = Configure.getLoginUid();

		StringBuffer paramBuffer = new StringBuffer(512);
		paramBuffer.append("type=").append("open");

		paramBuffer.append("&uid=");
		paramBuffer.append(URLEncoder.encode(uid));

		paramBuffer.append("&vid=");
		paramBuffer.append(URLEncoder.encode(vid));

		paramBuffer.append("&add_time=").append(System.currentTimeMillis() / 1000);

		paramBuffer.append("&app_type=").append("dw_client");

		String url = new StringBuffer(serverUrl).append("?").append(paramBuffer.toString()).toString();

		if (context != null && countCore != null)
			countCore.openUrl(url);
	}

	// 回复指定vid的用户所花的时间
	public static void replyMessage(String vid, String replyTime) {

		// Same request as openMSGPage but with type=reply and replyTime appended as interval_time
		// without encoding.
		String uid = Configure.getLoginUid();

		StringBuffer paramBuffer = new StringBuffer(512);
		paramBuffer.append("type=").append("reply");

		paramBuffer.append("&uid=");
		paramBuffer.append(URLEncoder.encode(uid));

		paramBuffer.append("&vid=");
		paramBuffer.append(URLEncoder.encode(vid));

		paramBuffer.append("&add_time=").append(System.currentTimeMillis() / 1000);

		paramBuffer.append("&interval_time=").append(replyTime);

		paramBuffer.append("&app_type=").append("dw_client");

		String url = new StringBuffer(serverUrl).append("?").append(paramBuffer.toString()).toString();

		if (context != null && countCore != null)
			countCore.openUrl(url);
	}

	/**
	 * Only non-blank values replace rmid; null or whitespace-only input is logged and ignored.
	 */
	public static void setRMID(String s) {

		PLog.out("corwin", "添加统计 RMID:" + s);
		if (s != null && s.trim().length() > 0)
			rmid = s;
	}
	
	/**
	 * Same rule as setRMID, but for the fallback did used by addTongjiMode.
	 */
	public static void setDMID(String s) {

		PLog.out("corwin", "添加统计 DMID:" + s);
		if (s != null && s.trim().length() > 0)
			did = s;
	}

}
