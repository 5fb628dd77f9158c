/*
 * Manages one app-wide MQTT chat session: it registers the user over HTTP, opens the MQTT
 * connection, turns incoming JSON payloads into MQTTChatMsg objects, stores them and hands them to
 * listeners on the main thread. Outgoing messages go the other way: sendMsg uploads any media,
 * then executeSendMsg posts signed JSON over HTTP and records the server's answer in the message
 * database. Read positions go back to the server by subscribing to "$READPOINT" topics, which a
 * background ReadPointRunnable queues and retries. The volatile closing flag is shared by the
 * connectivity receiver, the read-point thread and the base-info retry loop, so close() stops all
 * three; connectServer must run first, because it sets the context, senderId and database
 * directories that every later path reads.
 */
package com.gardenix.lib.common.mqttchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.gardenix.lib.common.mqttchat.MQTTConnection.ConnectListener;
import com.gardenix.lib.common.mqttchat.MQTTConnection.ReceiveListener;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.utils.HttpExecutor;
import com.gardenix.lib.utils.LogWriter;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.yun.AliYun;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTChat {
	/**
	 * Compared case-insensitively with the "code" field of the sender response in executeSendMsg;
	 * only CODE_SEND_SUCCESS makes a send count as successful.
	 */
	public static final String CODE_SEND_SUCCESS = "0";
	public static final String CODE_SEND_SILENCE = "33";
	public static final String CODE_SEND_ALL_SILENCE = "34";
	public static final String CODE_SEND_USER_SILENCE = "35";

	/**
	 * Offline-mode MQTT hosts, used by connectServer only when the offline flag is set; the second
	 * one is chosen by MQTTConnection, which is given both.
	 */
	public static final String OFFLINE_HOST = "ssl://im-off.chat-host.example:4883";
	public static final String OFFLINE_HOST_WIFI = "ssl://im-off-wifi.chat-host.example:4883";

	/**
	 * Each HTTP endpoint has a pair, and the second of the pair is picked whenever
	 * MQTTConnection.getNetworkType(context) returns 1.
	 */
	static private final String SET_USER_INFO_URL = "http://im-api.chat-host.example/client/setUserInfo";
	static private final String SET_USER_INFO_WIFI_URL = "http://im-api-wifi.chat-host.example/client/setUserInfo";
	static private final String LOGOUT_URL = "http://im-api.chat-host.example/client/logout";
	static private final String LOGOUT_WIFI_URL = "http://im-api-wifi.chat-host.example/client/logout";
	static private final String MQTT_ON_HOST = "ssl://im-on.chat-host.example:3883";
	static private final String MQTT_ON_WIFI_HOST = "ssl://im-on-wifi.chat-host.example:3883";
	static private final String SENDER_URL = "http://im-send.chat-host.example/imcore/sender";
	static private final String SENDER_WIFI_URL = "http://im-send-wifi.chat-host.example/imcore/sender";


	/**
	 * Holds the values for the registration request; setBaseInfoPostHttp sends only userId,
	 * appType and deviceType.
	 */
	private class SetBaseInfoParams{
		public String appType;
		public String appVersion;
		public String deviceType;
		public String deviceModel;
		public String osVersion;
		public String userId;
	}
	
	private String senderId;
	private String dbDir;
	private String groupDbDir;
	/**
	 * Foreground receivers; a null filterId gets every message, otherwise only messages whose uid
	 * or groupId equals it. Read and changed only through the methods below and the main-thread
	 * delivery runnables.
	 */
	private ArrayList<ReceiverEntry> receiverEntries = new ArrayList<ReceiverEntry>();
	/**
	 * True once registration has succeeded; it makes setBaseInfoWithRetry return at once, and a
	 * successful logout clears it so the next connectServer registers again.
	 */
	private boolean baseInfoSet; 
	private ArrayList<ConnectListener> connectListeners = new ArrayList<MQTTConnection.ConnectListener>();
	/**
	 * Fallback receivers, called only when no foreground entry took the message.
	 */
	private ArrayList<OnReceiveListener> backgroundListeners = new ArrayList<MQTTChat.OnReceiveListener>();
	/**
	 * Set by each connectServer call; in offline mode registration is skipped, received messages
	 * are not written to the database, and close() also sends a logout.
	 */
	private boolean offlineMode; 
	private ConnectivityReceiver connectivityReceiver;
	
	/**
	 * Reconnects when the device gets a usable network while no connection object exists yet.
	 * Registered once, by the first connectServer call, and unregistered by close().
	 */
	private class ConnectivityReceiver extends BroadcastReceiver{

		private Context context;
		
		/**
		 * Exceptions from unregistering are swallowed, and the context is cleared, so a second
		 * call does nothing.
		 */
		public void unregister(){
			if(context != null){
				try {
					context.unregisterReceiver(this);	
				} catch (Exception e) {}
				context = null;
			}
		}
		
		public void register(Context context, IntentFilter filter){
			this.context = context;
			this.context.registerReceiver(this, filter);	
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored while closing, so a network change during shutdown cannot start a new
			// connection.
			if(closing || intent == null)
				return;
			String action = intent.getAction();  
			if(action == null)
				return;
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = connMgr.getActiveNetworkInfo();
				int netType;
				// -1 marks "no usable network"; any available active network gives its type and
				// allows the reconnect below.
				if(network != null && network.isAvailable()){
					netType = network.getType();
				}else{
					netType = -1;
				}
				
				// The reconnect runs only when mMQTTConnection is still null, because an existing
				// connection has auto-reconnect turned on. connectServer blocks (it can retry
				// registration for about 40 seconds), so it runs on a new thread rather than the
				// broadcast thread.
				if(netType != -1 && !isConnected() && mMQTTConnection == null && !closing){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							connectServer(ConnectivityReceiver.this.context, senderId, offlineMode);
						}
					}).start();
				}
			}
		}
	}
	
	private ReadPointRunnable readPointRunnable;
	
	/**
	 * Background loop that reports read positions by subscribing to "$READPOINT/<dst>/<id>:<seq>"
	 * topics. It holds at most one pending topic per conversation, so a newer sequence replaces an
	 * older one that has not been sent yet.
	 */
	private class ReadPointRunnable implements Runnable{

		private volatile boolean stopped = false;
		/**
		 * Key is the topic without its ":seq" suffix and value is the full topic, e.g. "client/u1"
		 * -> "client/u1:42".
		 */
		private ConcurrentHashMap<String, String> pendingTopics = new ConcurrentHashMap<String, String>();
		
		/**
		 * Cuts at the last colon, so "group/g7:15" becomes "group/g7"; empty strings and topics
		 * without a colon come back unchanged.
		 */
		private String stripSeqSuffix(String topic){
			if(!TextUtils.isEmpty(topic) && topic.contains(":")){
				return topic.substring(0, topic.lastIndexOf(":"));
			}
			return topic;
		}
		
		public void addTopics(String[] topics){
			PLog.out("SetMsgSeqRunnable addTopic " + (topics != null ? Arrays.toString(topics) : "null"));
			for(String topic : topics){
				pendingTopics.put(stripSeqSuffix(topic), topic);
			}
		}
		
		public boolean isStopped() {
			return stopped;
		}

		@Override
		public void run() {
			String[] msgSeqs;
			String topic, baseTopic;
			// Runs until close() sets closing. While the map is empty it polls every 3 seconds.
			while (closing == false) {
				if(pendingTopics.isEmpty()){
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					List<String> list = new ArrayList<String>();
					Iterator<Entry<String, String>> iter = pendingTopics.entrySet().iterator();
					// Takes a single entry on each pass, so several pending conversations are
					// reported one per loop iteration.
					if(iter.hasNext()){
						Entry<String, String> entry = iter.next();
						topic = entry.getValue();
						list.add(topic);
					}
					msgSeqs = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						topic = list.get(i);
						// Example: the topic "client/u1:42" is subscribed as
						// "$READPOINT/client/u1:42".
						msgSeqs[i] = MQTTChat.READPOINT_PREFIX + "/" + topic;
						//休眠期间可能新添加了SeqTopic,所以移除前需要判断一下相关的信息
						baseTopic = stripSeqSuffix(topic);
						// The entry is removed only if it still maps to the same full topic; if
						// addTopics stored "client/u1:43" meanwhile, that newer entry stays
						// queued.
						if (pendingTopics.containsKey(baseTopic)
								&& pendingTopics.get(baseTopic).equals(topic)) {
							pendingTopics.remove(baseTopic);
						}
					}
					// When the subscribe fails (for example there is no connection yet), the
					// topics go back with putIfAbsent so they do not overwrite a newer sequence,
					// and the loop waits 3 seconds before trying again.
					if(!sendCodeToSer(msgSeqs)){
						for (String t : list) {
							pendingTopics.putIfAbsent(stripSeqSuffix(t), t);
						}
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Lets queueReadPointTopics see that this thread has ended and start a new one after a
			// reconnect.
			stopped = true;
		}
	}
	
	/**
	 * One registration made by addReceiveListener; the same listener can appear several times with
	 * different filters.
	 */
	private class ReceiverEntry{
		public OnReceiveListener listener;
		public String filterId;
	}
	
	static private MQTTChat instance;
	
	public interface OnReceiveListener{
		public void onReceivedHistoryMsg(MQTTChatMsg[] msg);
		public void onReceivedMsg(MQTTChatMsg msg);
	}
	
	public interface OnDownloadListener {
		public void onProgress(String url, int progress, int size);
		public void onFinish(String url);
	}
	
	/**
	 * Last 100 private-chat sequence numbers that were reported, used by recordSeq to decide
	 * whether a new one continues the run.
	 */
	private Queue<Long> recentSeqs = new ArrayBlockingQueue<Long>(100);
	
	// 仅在序号与最近记录的序号连续时上报已读位置
	private void recordSeq(String dst, String id, long msgSeq){
		// Reports msgSeq only when the queue is empty or already holds msgSeq - 1. Example: with
		// 10 recorded, 11 is reported and recorded; if 13 then arrives while 12 is missing,
		// nothing is reported and 13 is not recorded. Zero and negative sequences are ignored.
		if (msgSeq > 0) {
			boolean needSubscribe = false;
			if (recentSeqs.size() == 0) {
				needSubscribe = true;
			} else {
				for (Long seq : recentSeqs) {
					if (msgSeq - 1 == seq) {
						needSubscribe = true;
						break;
					}
				}
			}
			if (needSubscribe) {
				sendSeqTopic(dst, id, msgSeq + "");
				// offer fails only when all 100 slots are taken; the oldest sequence is then
				// dropped to make room. The contains check keeps one copy of each sequence.
				if (!(recentSeqs.contains(msgSeq)) && !(recentSeqs.offer(msgSeq))) {
					recentSeqs.poll();
					recentSeqs.offer(msgSeq);
				}
			}
		}
	}
	

	/**
	 * Skips empty ids, since a topic without an id cannot be reported.
	 */
	private void sendSeqTopic(String msgDst, String id, String seq) {
		if (!TextUtils.isEmpty(id)) {
			queueReadPointTopics(new String[]{ getSeqTopic(msgDst, id, seq) });
		}
	}
	
	/**
	 * Starts the read-point thread on first use and again after it has stopped because of closing,
	 * then adds the topics to its map.
	 */
	private void queueReadPointTopics(String[] topics){
		if (topics != null) {
			if (readPointRunnable == null || readPointRunnable.isStopped()) {
				readPointRunnable = new ReadPointRunnable();
				new Thread(readPointRunnable).start();
			}
			readPointRunnable.addTopics(topics);
		}
	}
	
	/**
	 * Reads to end of stream in 1 KB chunks and returns all bytes; an empty stream gives an empty
	 * array.
	 */
	private byte[] readStream(InputStream inStream) throws IOException{
	      ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
	      byte[] buffer = new byte[1024];
	      int len = 0;
	      while((len = inStream.read(buffer)) != -1){
	         outSteam.write(buffer, 0, len);
	      }
	      byte[] data = outSteam.toByteArray();
	      outSteam.close();
	      return data;
	}
	
	/**
	 * Posts the JSON with 5-second connect and read timeouts and returns the body decoded with the
	 * platform charset. Any failure gives "", which makes callers' JSON parsing throw and so count
	 * as failure.
	 */
	private String postJson(String url, String json){
		HttpURLConnection conn = null;
		String result = "";
	  	try {
	  		conn = (HttpURLConnection) new URL(url).openConnection();
  			conn.setRequestMethod("POST"); 
  			conn.setRequestProperty("Content-Type", "application/json"); 
  			conn.setReadTimeout(5 * 1000); 
  			conn.setConnectTimeout(5 * 1000);
  			conn.setDoInput(true); 
  			conn.setDoOutput(true); 
  			DataOutputStream dos = new DataOutputStream(conn.getOutputStream()); 
  			try {
  				dos.write(json.getBytes());
  				dos.flush();
  			} finally {
  				dos.close();
  			}
	  		InputStream is = conn.getInputStream(); 
	  		try {
	  			result = new String(readStream(is));
	  		} finally {
	  			is.close();
	  		}
	  	} catch (Exception e) {
	  		e.printStackTrace();
	  		result = "";
	  	} finally {
	  		if (conn != null) {
	  			conn.disconnect();
	  		}
	  	}
  		return result;
	}
	
	/**
	 * Builds {time, sign, params} with time in epoch seconds and sign computed by
	 * ProtocolFormatUtils over params and time. Success requires a "code" of exactly "0"; a parse
	 * error or an empty reply returns false.
	 */
	private boolean setBaseInfoPostHttp(SetBaseInfoParams params){
		try {
			String urlStr = SET_USER_INFO_URL;
			
			if (1 == MQTTConnection.getNetworkType(context)) {
	            urlStr = SET_USER_INFO_WIFI_URL;
            }
				
			JSONObject jsonSend = new JSONObject();
			if (!TextUtils.isEmpty(params.userId)) {
				jsonSend.put("user_id", params.userId);
			}
			if (!TextUtils.isEmpty(params.appType)) {
				jsonSend.put("app_type", params.appType);
			}

			JSONObject jsonDevice = new JSONObject();
			if (!TextUtils.isEmpty(params.deviceType)) {
				jsonDevice.put("type", params.deviceType);
			}
			jsonSend.put("device", jsonDevice);

			// The same time value goes into the signature and into the request, so both must come
			// from this one read of the clock.
			long time = System.currentTimeMillis() / 1000;
			JSONObject jsonRoot = new JSONObject();
			jsonRoot.put("time", time);
			String str = ProtocolFormatUtils.getSetBaseInfoSHA1Str(jsonSend, time);
			jsonRoot.put("sign", str);
			jsonRoot.put("params", jsonSend);
			String json = jsonRoot.toString();
	  		
	  		String resultJson = postJson(urlStr, json);  		  		
	  		// An empty reply from postJson throws JSONException here, which ends in the failure
	  		// return below.
	  		JSONObject ret = new JSONObject(resultJson);  		
	  		boolean success = ret.has("code") && ret.getString("code").equals("0"); 				
	  		if (success)
	  			PLog.out("setBaseInfo Success");	  		
	  		else
	  			PLog.out("setBaseInfo Fail");
	  		return success;	  		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PLog.out("setBaseInfo Fail");
		return false;
	}
	
	/**
	 * Synchronized so that concurrent connectServer calls register only once. Example with
	 * retryTimes 20: up to 20 attempts with 19 two-second pauses between them, about 38 seconds
	 * plus request time in the worst case.
	 */
	private synchronized boolean setBaseInfoWithRetry(int retryTimes){
		if(!baseInfoSet){
			SetBaseInfoParams params = new SetBaseInfoParams();
			int i = 0;
			
			params.appType = "client";
			params.appVersion = Utils.getAppVersionNoSuffix(context);
			params.deviceModel = android.os.Build.MODEL;
			params.deviceType = "android";
			params.osVersion = android.os.Build.VERSION.RELEASE;
			params.userId = senderId;
			
			boolean ret = false;
			
			// The counter is checked before sleeping, so no pause follows the last attempt.
			// closing or an interrupt ends the retries early and leaves the result false.
			while(ret == false){
				ret = setBaseInfoPostHttp(params);
				i++;
				if(i >= retryTimes){
					break;
				}
				if(ret == false){
					if(closing){
						break;
					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						break;
					} 
				}
			};
	
			// A failure is not cached, so the next connectServer call tries again.
			baseInfoSet = ret;
			return ret;
		}
		return true;
	}
		
	/**
	 * Lazy singleton with double-checked locking on the class object; every caller shares the
	 * single connection and listener lists.
	 */
	static public MQTTChat getInstance(){
		if(instance == null){
			synchronized (MQTTChat.class) {
				if(instance == null){
					instance = new MQTTChat();
				}
			}
		}
		return instance;
	}
	
	public String getSender(){
		return this.senderId;
	}
	
	public String getDBDir(){
		return this.dbDir;
	}

	public String getGroupDBDir(){
		return this.groupDbDir;
	}
	
	private MQTTChat(){
		
	}
	
	public boolean isConnected(){
		if(mMQTTConnection != null){
			return mMQTTConnection.isConnected();
		}
		return false;
	}
	
	public boolean isConnecting(){
		if(mMQTTConnection != null){
			return mMQTTConnection.isConnecting();
		}
		return false;
	}

	/**
	 * Drops only the MQTT link; listeners, the connectivity receiver and the read-point thread
	 * stay in place.
	 */
	public void disconnect(){
	
		if(isConnected()){
			mMQTTConnection.disconnect();
		}
	}
	

	/**
	 * Example: ("client", "u1", "42") gives "client/u1:42", the format that ReadPointRunnable
	 * splits at the last colon.
	 */
	static public String getSeqTopic(String dst, String id, String seq){
		return dst + "/" + id + ":" + seq;
	}

	public void removeConnectListener(ConnectListener l){
		if(l != null){
			synchronized (connectListeners) {
				connectListeners.remove(l);
			}
		}
	}

	/**
	 * Copies under the lock so callbacks run without holding it and may add or remove listeners
	 * themselves.
	 */
	private ConnectListener[] getConnectListenersSnapshot(){
		synchronized (connectListeners) {
			return connectListeners.toArray(new ConnectListener[connectListeners.size()]);
		}
	}

	/**
	 * Duplicates are ignored; this list is not synchronized, so it is meant to be used from the
	 * main thread, where delivery iterates it.
	 */
	public void addBackgroundMsgReceiveListener(OnReceiveListener l){
		if(!backgroundListeners.contains(l)){
			backgroundListeners.add(l);
		}
	}

	public void removeBackgroundMsgReceiveListener(OnReceiveListener l){
		if(backgroundListeners.contains(l)){
			backgroundListeners.remove(l);
		}
	}

	/**
	 * An entry with the same listener and the same filter (including both null) is replaced, so
	 * re-registering moves it to the end instead of doubling deliveries. The same listener with a
	 * different filter is added as a separate entry.
	 */
	public void addReceiveListener(OnReceiveListener l, String sender){
		if(l != null){
			for(int i = 0; i < receiverEntries.size(); i++){
				ReceiverEntry entry = receiverEntries.get(i);
				if(entry.listener == l && (entry.filterId == sender || (entry.filterId != null && sender != null && entry.filterId.equals(sender)))){
					receiverEntries.remove(i);
					i--;
				}
			}
			ReceiverEntry entry = new ReceiverEntry();
			entry.listener = l;
			entry.filterId = sender;
			receiverEntries.add(entry);
		}
	}
	

	/**
	 * Removes every entry for this listener, whatever its filter; i and length are decremented so
	 * the element shifted into slot i is not skipped.
	 */
	public void removeReceiveListener(OnReceiveListener l){
		if(l != null){
			int length = receiverEntries.size();
			if(length > 0){
				for(int i = 0; i < length; i++){
					ReceiverEntry entry = receiverEntries.get(i);
					if(entry != null && entry.listener == l){
						receiverEntries.remove(i);
						i--;
						length--;
					}
				}	
			}
		}
	}
	
	/**
	 * Remove-then-add keeps the listener unique and moves it to the end of the notification order.
	 */
	public void addConnectListener(ConnectListener l){
		
		if(l != null){
			synchronized (connectListeners) {
				connectListeners.remove(l);
				connectListeners.add(l);
			}
		}
	}

	/**
	 * Volatile because the worker threads, the broadcast receiver and the main thread all read it;
	 * close() sets it and connectServer clears it.
	 */
	private volatile boolean closing = false; 
	
	/**
	 * Acts only while connected. The flag is set on the calling thread right away, while
	 * disconnecting, unregistering, the offline logout and the token update run on a new thread.
	 */
	public void close(){
	
		if (mMQTTConnection != null && mMQTTConnection.isConnected()){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(mMQTTConnection != null){
						mMQTTConnection.disconnect();
						mMQTTConnection.unregisterReceiver();	
						if(connectivityReceiver != null){
							connectivityReceiver.unregister();
						}
					}
					if(offlineMode){
						notifyServerToLogout();
					}
					IMTokenHelper.updateToken();
				}
			}).start();
			// Setting the flag also ends the read-point loop and any registration retries still
			// running.
			closing = true;
			LogWriter.getInstance().print("Mqttchat close()");
		}
	}
	
	/**
	 * A random number from 0 to 99999 followed by epoch milliseconds, e.g. 4217 and 1000 give
	 * "42171000"; the ids are not zero-padded and uniqueness depends on the clock plus chance.
	 */
	public String buildMsgId(){
		return (int)(Math.random() * 100000) + "" + (new Date()).getTime();
	}
	
	/**
	 * Set by each connectServer call and read by every method that picks an endpoint, requests a
	 * token or reads the app version.
	 */
	private Context context = null;
	
	/**
	 * Only the fields for msg.msgType go into "items". If JSON building throws, an empty string is
	 * returned and the send goes out with empty data.
	 */
	private String buildMsgJson(MQTTChatMsg msg, String sign){
		
		JSONObject items = new JSONObject();
		JSONObject params = new JSONObject();;
		JSONObject jsonData = new JSONObject();
		String json = "";
		try {
			if(msg.msgType.equals("text")){
				items.put("txt_content", msg.content);
			}
				
			if(msg.msgType.equals("image")){
				items.put("img_thumb", msg.thumbUrl);
				items.put("img_url", msg.imageUrl);
				if (!TextUtils.isEmpty(msg.orgImageUrl)) {
					items.put("img_original_url", msg.orgImageUrl);
				}
			}
			if(msg.msgType.equals("sound")){
				items.put("sound_url", msg.soundUrl);
			}
			if(msg.msgType.equals("video")){
				items.put("video_url", msg.videoUrl);
			}		
			if(msg.msgType.equals("share")){
				items.put("share_content", msg.content);
				items.put("share_thumb", msg.thumbUrl);
				items.put("share_title", msg.cardTitle);
				items.put("share_url", msg.url);
				items.put("type", "share");
			}
			if(msg.msgType.equals("reply")){
				items.put("ask_user", msg.cardText1);
				items.put("ask_user_id", msg.cardTitle);
				items.put("reply_title", msg.cardText3);
				items.put("reply_content", msg.content);
				items.put("ask_time", msg.cardText2);
				items.put("sound_url", msg.soundUrl);
				items.put("type", "reply");
			}
			
			params.put("from", msg.msgSrc);
			params.put("items", items);
			// The peer is the group id for group messages and the chat partner's uid otherwise,
			// matching how stringToMsg reads "peer" back.
			params.put("peer", "group".equals(msg.msgDst) ? msg.groupId : msg.uid);
			params.put("sender", senderId);
			params.put("to", msg.msgDst);
			params.put("type", msg.msgType);
			// share and reply are sent with outer type "custom", and their real kind is in
			// items.type, which stringToMsg uses to restore msgType.
			if (msg.msgType.equals("share") || msg.msgType.equals("reply")) {
				params.put("type", "custom");
			}
			jsonData.put("time", msg.time);
			jsonData.put("sign", sign);
			jsonData.put("params", params);
			json =  jsonData.toString();
		} catch (JSONException e) {
		}
		return json;
	}
	
	/**
	 * Adds the token fields as a query string: ?identify=…&expire=…&access_key=…&access_token=…. A
	 * null token leaves the URL as it is; a token lacking any of these keys throws JSONException
	 * to the caller.
	 */
	private String appendAuthParams(String url) throws JSONException{
		String identify, accessKey, accessToken;
		Object expire;
		String imToken = IMTokenHelper.getToken(context, senderId);
		if (imToken != null) {
			JSONObject jsonData = new JSONObject(imToken);
			identify = String.format("?identify=%s", jsonData.getString("identify"));
			expire = jsonData.get("expire");
			accessKey = String.format("&access_key=%s", jsonData.getString("access_key"));
			accessToken = String.format("&access_token=%s", jsonData.getString("access_token"));
			url += identify + "&expire=" + expire + accessKey + accessToken;
		}
		return url;
	}
	
	/**
	 * Returns false when there is no connection, the topics are null, or the subscribe throws.
	 */
	public boolean subscribeToTopic(String[] topic){
		try {
			if(mMQTTConnection != null && topic != null){
				return mMQTTConnection.subscribeToTopic(topic);
			}
		} catch (MqttException e) {
			PLog.out("MQTTChat subscribeToTopic Exception ..." + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Read positions are sent by subscribing to the given $READPOINT topics. A false result makes
	 * ReadPointRunnable queue them again.
	 */
	private boolean sendCodeToSer(String[] topic){
		
		if(mMQTTConnection != null){
			try {
				PLog.out("im2.0 sendCodeToSer:" + (topic != null ? Arrays.toString(topic) : "null"));
				return mMQTTConnection.subscribeToTopic(topic);
			} catch (MqttException e) {
				PLog.out("sendCodeToSer : " + e.getMessage());
				e.printStackTrace();
				return false;
			}
		}else{
			PLog.out("sendCodeToSer : mMQTTConnection is null");
			return false;
		}
	}
	
	/**
	 * Prefix of read-point topics; CLIENT_DST is both the source of every outgoing message and the
	 * default destination for private chats.
	 */
	static private final String READPOINT_PREFIX = "$READPOINT";
	static private final String CLIENT_DST = "client";
	
	/**
	 * Turns one JSON payload into an MQTTChatMsg, or returns null when it cannot be shown. When
	 * "sender" is present, uid must be non-null, because it decides between sent and received.
	 * group_state messages skip the id and type checks; custom payloads take their real type from
	 * items.type.
	 */
	static public MQTTChatMsg stringToMsg(String msg, String uid){
		try {
			JSONObject jsonObject = new JSONObject(msg);

			MQTTChatMsg chatMsg = new MQTTChatMsg();
			chatMsg.type = MQTTChatMsg.TYPE_RECEIVE;
			if(jsonObject.has("from")){
				chatMsg.msgSrc = jsonObject.getString("from");
			}
			if(jsonObject.has("msg_id")){
				chatMsg.id = jsonObject.getString("msg_id");
				chatMsg.serMsgId = chatMsg.id;
			}if(jsonObject.has("peer_seq")){
				chatMsg.msgSeq = Integer.parseInt(jsonObject.getString("peer_seq"));
			}if(jsonObject.has("time")){
				chatMsg.time = jsonObject.getLong("time");
			}if(jsonObject.has("to")){
				chatMsg.msgDst = jsonObject.getString("to");
				if ("group".equals(chatMsg.msgDst) && jsonObject.has("peer")) {
					chatMsg.groupId = jsonObject.getString("peer");
				}
			}
			
			// A message from uid is marked sent and delivered; anything else starts as unread.
			if(jsonObject.has("sender")){
				chatMsg.uid = jsonObject.getString("sender");
				if(uid.equals(chatMsg.uid)){
					chatMsg.type = MQTTChatMsg.TYPE_SEND;
					chatMsg.status = MQTTChatMsg.STATUS_SENDOK;
				}else{
					chatMsg.status = MQTTChatMsg.STATUS_UNREADED;
				}
				// For our own private messages the conversation key becomes the peer, so echoes
				// file under the partner. Example: sender "u1", peer "u2", uid "u1" gives
				// chatMsg.uid "u2".
				if (jsonObject.has("peer") && uid.equals(chatMsg.uid) && !"group".equals(chatMsg.msgDst)) {
					chatMsg.uid = jsonObject.getString("peer");
				}
			}
			if(jsonObject.has("type")){
				chatMsg.msgType = jsonObject.getString("type");
			}
			// group_state messages are stored as read and may have no sender; any other message
			// without a sender is rejected here.
			if("group_state".equals(chatMsg.msgType)){
				chatMsg.status = MQTTChatMsg.STATUS_READED;
			}
			else if (chatMsg.uid == null) {
				return null;
			}
			
			JSONObject items = null;
			if(jsonObject.has("items")){
				items = jsonObject.getJSONObject("items");
			}if(items != null){
				if(items.has("img_thumb")){
					chatMsg.thumbUrl = items.getString("img_thumb");
					chatMsg.thumb = chatMsg.thumbUrl;
				}
				if(items.has("img_url")){
					chatMsg.imageUrl = items.getString("img_url");
					chatMsg.image = chatMsg.imageUrl;
				}
				if(items.has("img_original_url")){
					chatMsg.orgImageUrl = items.getString("img_original_url");
				}
				if(items.has("sound_url")){
					chatMsg.soundUrl = items.getString("sound_url");
					chatMsg.sound = chatMsg.soundUrl;
				}
				if(items.has("video_url")){
					chatMsg.videoUrl = items.getString("video_url");
					chatMsg.video = chatMsg.videoUrl;
				}
				if(items.has("loc_lon")){
					chatMsg.lon = items.getString("loc_lon");
				}if(items.has("loc_lat")){
					chatMsg.lat = items.getString("loc_lat");
				}
				if(chatMsg.msgType.equals("system_notify")){
					if(items.has("sysnot_content")){
						chatMsg.content = items.getString("sysnot_content");	
					}
				}else if(chatMsg.msgType.equals("text")){
					if(items.has("txt_content")){
						chatMsg.content = items.getString("txt_content");	
					}
				}else if(chatMsg.msgType.equals("sysmsg")){
					if (items.has("sys_content")) {
						chatMsg.content = items.getString("sys_content");
					}
				}else if(chatMsg.msgType.equals("android_notify")){
					if (items.has("andr_content")) {
						chatMsg.content = items.getString("andr_content");
					}
				}else if (chatMsg.msgType.equals("group_state")) {
					if (items.has("group_state")) {
						chatMsg.groupState = items.getString("group_state");
					}
					if (items.has("action")) {
						chatMsg.typeDes = items.getString("action");
					}
					if (items.has("operator_id")) {
						chatMsg.uid = items.getString("operator_id");
					}
					if (items.has("id_list")) {
						JSONArray json_id_list = items.getJSONArray("id_list");
						if (json_id_list != null && json_id_list.length() > 0) {
							JSONObject item = null;
							for (int i = 0; i < json_id_list.length(); i++) {
								item = json_id_list.getJSONObject(i);
								if (item.has("user_id")) {
									chatMsg.typeId = item.getString("user_id");
									break;
								}
							}
						}
					}
					if (jsonObject.has("stat_from")) {
						chatMsg.msgDst = jsonObject.getString("stat_from");
					}
					if (jsonObject.has("stat_id")) {
						chatMsg.groupId = jsonObject.getString("stat_id");
					}
				}else if(chatMsg.msgType.equals("withdraw")){
					if (items.has("withdraw_msg_id")) {
						chatMsg.typeId = items.getString("withdraw_msg_id");
					}
				}
			}
			
			// A withdraw flag of "1" turns any message into a "tips" entry whose text depends on
			// whether the sender is the logged-in user.
			JSONObject property = null;
			if(jsonObject.has("property")){
				property = jsonObject.getJSONObject("property");
			}
			if(property != null){
				if(property.has("withdraw")){
					if ("1".equals(property.getString("withdraw"))) {
						chatMsg.msgType = "tips";
						chatMsg.typeState = "withdraw";
						if(jsonObject.has("sender")){
							String sender = jsonObject.getString("sender");
							if (!TextUtils.isEmpty(sender) && sender.equals(Configure.getLoginUid())) {
								chatMsg.content = "你撤回了一条消息";
							}else{
								chatMsg.content = sender + " 撤回了一条消息";
							}
						}
					}
				}
				// For our own messages, feedback.sender_seq replaces peer_seq as msgSeq.
				if(property.has("feedback") && null != jsonObject && jsonObject.has("sender")){
					String sender = jsonObject.getString("sender");
					if (null != uid && uid.equals(sender)) {
						JSONObject nextproperty = property.getJSONObject("feedback");
						if (null != nextproperty && nextproperty.has("sender_seq")) {
							chatMsg.msgSeq = Integer.parseInt(nextproperty.getString("sender_seq"));
						}
					}
				}
			}
			// Returned before validation, so group_state needs neither an id nor a uid.
			if("group_state".equals(chatMsg.msgType))
			{
				return chatMsg;
			}
			// Needs a non-empty uid and id, a supported type (force_offline is also allowed so
			// onReceiveMsg can act on it), and for cards a style from 1 to 3.
			if(chatMsg.uid == null || chatMsg.uid.length() == 0
					|| chatMsg.id == null || chatMsg.id.length() == 0
					|| (!isSupportedMsgType(chatMsg.msgType) && !"force_offline".equals(chatMsg.msgType))
					|| (chatMsg.msgType.equals("card") && !isSupportedCardStyle(chatMsg.cardStyle)))
			{
				return null;
			}	
			
			// An unknown or missing items.type drops the message. Otherwise msgType becomes that
			// subtype, and the branches below fill its fields.
			if (chatMsg.msgType.equals("custom")) {
				String strMsgType = "";
				if (items != null && items.has("type")) {
					strMsgType = items.getString("type");
				}
				if (!isSupportedCustomType(strMsgType)) {
					return null;
				}
				chatMsg.msgType = strMsgType;
				if (strMsgType.equals("resource")) {
					if (items.has("resource_lib_id")) {
						chatMsg.resId = items.getString("resource_lib_id");
					}
					if (items.has("resource_id")) {
						chatMsg.resMsgId = items.getString("resource_id");
					}
					if (items.has("snapshot_id")) {
						chatMsg.snapshotId = items.getString("snapshot_id");
					}
					if (items.has("price")) {
						chatMsg.price = items.getString("price");
					}
					if (items.has("restype")) {
						chatMsg.resType = items.getString("restype");
					}
					if (items.has("title")) {
						chatMsg.cardTitle = items.getString("title");
					}
					if (items.has("description")) {
						chatMsg.content = items.getString("description");
					}
				}else if(chatMsg.msgType.equals("share")){
					if (items.has("share_content")) {
						chatMsg.content = items.getString("share_content");
					}
					if (items.has("share_thumb")) {
						chatMsg.thumbUrl = items.getString("share_thumb");
						chatMsg.thumb = items.getString("share_thumb");
					}
					if (items.has("share_title")) {
						chatMsg.cardTitle = items.getString("share_title");
					}
					if (items.has("share_url")) {
						chatMsg.url = items.getString("share_url");
					}
				}else if(strMsgType.equals("customize")){
					if (items.has("price")) {
						chatMsg.price = items.getString("price");
					}
					if (items.has("customize_id")) {
						chatMsg.typeId = items.getString("customize_id");
					}
					if (items.has("image")) {
						chatMsg.thumbUrl = items.getString("image");
						chatMsg.thumb = items.getString("image");
					}
					if (items.has("title")) {
						chatMsg.cardTitle = items.getString("title");
					}
					if (items.has("content")) {
						chatMsg.content = items.getString("content");
					}
					if (items.has("des")) {
						chatMsg.typeDes = items.getString("des");
					}
					if (items.has("state")) {
						chatMsg.typeState = items.getString("state");
					}
				}else if(strMsgType.equals("consult")){
					if (items.has("price")) {
						chatMsg.price = items.getString("price");
					}
					if (items.has("consult_id")) {
						chatMsg.typeId = items.getString("consult_id");
					}
					if (items.has("title")) {
						chatMsg.cardTitle = items.getString("title");
					}
					if (items.has("content")) {
						chatMsg.content = items.getString("content");
					}
					if (items.has("des")) {
						chatMsg.typeDes = items.getString("des");
					}
					if (items.has("state")) {
						chatMsg.typeState = items.getString("state");
					}
				}else if(strMsgType.equals("system_msg") || strMsgType.equals("system_tips")){
					if (items.has("title")) {
						chatMsg.cardTitle = items.getString("title");
					}
					if (items.has("content")) {
						chatMsg.content = items.getString("content");
					}
					if (items.has("des")) {
						chatMsg.des = items.getString("des");
					}
					if (items.has("detail")) {
						try {
							chatMsg.systemMsgDetail = items.getJSONArray("detail").toString();
						} catch (Exception e) {
							chatMsg.systemMsgDetail = "";
						}
 					}
					if (items.has("link")) {
						chatMsg.url = items.getString("link");
					}
				}else if(strMsgType.equals("reply")){
					if (items.has("ask_user")) {
						chatMsg.cardText1 = items.getString("ask_user");
					}
					if (items.has("ask_user_id")) {
						chatMsg.cardTitle = items.getString("ask_user_id");
					}
					if (items.has("ask_time")) {
						chatMsg.cardText2 = items.getString("ask_time");
					}
					if (items.has("reply_title")) {
						chatMsg.cardText3 = items.getString("reply_title");
					}
					if (items.has("reply_content")) {
						chatMsg.content = items.getString("reply_content");
					}
					if (items.has("sound_url")) {
						chatMsg.soundUrl = items.getString("sound_url");
						chatMsg.sound = items.getString("sound_url");
					}
				} else if (strMsgType.equals("reward")) {
					// 打赏的类型

					if (items.has("from_user_id")) {
						chatMsg.typeFrom = items.getString("from_user_id");
					}
					if (items.has("price")) {
						chatMsg.price = items.getString("price");
					}
					if (items.has("to_user_id")) {
						chatMsg.typeTo = items.getString("to_user_id");
					}

				}
				// A resource message without a resource id, price or resource type is dropped.
				if (chatMsg.msgType.equals("resource")
						&& (chatMsg.resMsgId == null || chatMsg.price == null || chatMsg.resType == null)) {
					return null;
				}
			}
			return chatMsg;
			
		} catch (JSONException e) {
			e.printStackTrace();
			PLog.out("--" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Uses the current senderId, so it needs connectServer to have set it.
	 */
	public MQTTChatMsg stringToMsg(String msg){
		return  stringToMsg(msg, senderId);
	}
	
	/**
	 * Only card styles 1, 2 and 3 pass the check in stringToMsg.
	 */
	static public boolean isSupportedCardStyle(int styleId){
		return styleId == 1 || styleId == 2 || styleId == 3;
	}
	
	static public boolean isSupportedCustomType(String msgtype){
		if (msgtype != null && (msgtype.equals("resource") || msgtype.equals("system_msg") || msgtype.equals("reply")
				|| msgtype.equals("system_tips")
				|| msgtype.equals("share") || msgtype.equals("customize") || msgtype.equals("consult") || msgtype.equals("reward"))) {
			return true;
		}
		return false;
	}
	
	static public boolean isSupportedMsgType(String msgtype){
		if(msgtype != null &&
			(msgtype.equals("image") ||
			msgtype.equals("text") ||
			msgtype.equals("sound") ||
			msgtype.equals("card") ||
			msgtype.equals("video") ||
			msgtype.equals("notify") ||
			msgtype.equals("location") ||
			msgtype.equals("tips") ||
			msgtype.equals("android_notify") ||
			msgtype.equals("custom") ||
			msgtype.equals("resource") ||
			msgtype.equals("system_notify") ||
			msgtype.equals("sysmsg") ||
			msgtype.equals("share") ||
			msgtype.equals("system_tips") ||
			msgtype.equals("system_msg") ||
			msgtype.equals("group_state") ||
			msgtype.equals("reply") ||
			msgtype.equals("customize") || 
			msgtype.equals("withdraw") ||
			msgtype.equals("consult") ||
			msgtype.equals("reward")
			)){
			return true;
		}else{
			return false;
		}
	}

	private MQTTConnection mMQTTConnection;
	/**
	 * Reads every stored private message for the database directory that Utils.buildDbDir derives
	 * from dir.
	 */
	static public List<MQTTChatMsg> getMsgRecord(String dir){
		String userDir = Utils.buildDbDir(dir);
		return MQTTChatMsgDb.getInstance().getMsgs(userDir);
	}

	/**
	 * Keeps only messages with the given uid and returns null rather than an empty list when
	 * nothing matches or nothing is stored.
	 */
	static public List<MQTTChatMsg> getMsgRecord(String path,String uid){
		String mPath = Utils.getSdcardPath() + "/DoWhatLib/appdata/user/" + path;

		List<MQTTChatMsg> msgList = MQTTChatMsgDb.getInstance().getMsgs(mPath);
		ArrayList<MQTTChatMsg> list = null;
		if (msgList != null) {
			list = new ArrayList<MQTTChatMsg>();
			for (int i = 0; i < msgList.size(); i++) {
				if (msgList.get(i).uid.equals(uid)) {
					list.add(msgList.get(i));
				}
			}
			msgList = list.size() > 0 ? list : null;
		}
		return msgList;
	}

	/**
	 * Same filter by group id for group storage; an empty result also comes back as null.
	 */
	static public List<MQTTChatMsg> getGroupMsgRecord(String path, String groupId){
		List<MQTTChatMsg> msgList = MQTTChatMsgDb.getInstance().getGroupMsgs(path);
		ArrayList<MQTTChatMsg> list = null;
		if (msgList != null) {
			list = new ArrayList<MQTTChatMsg>();
			for (int i = 0; i < msgList.size(); i++) {
				if (msgList.get(i).groupId.equals(groupId)) {
					list.add(msgList.get(i));
				}
			}
			msgList = list.size() > 0 ? list : null;
		}
		return msgList;
	}
	
	/**
	 * Counts STATUS_UNREADED messages in the uid's private store; a null or empty uid gives 0.
	 */
	static public int getUnreadMsgCount(String uid){
		int count = 0;
		if(uid != null && uid.length() != 0){
			List<MQTTChatMsg> list = getMsgRecord(uid);
			if(list != null){
				int length = list.size();
				for(int i = 0; i < length; i++){
					count = list.get(i).status == MQTTChatMsg.STATUS_UNREADED ? count + 1 : count;
				}
			}
		}
		return count;
	}

	/**
	 * Posts the signed message as the form field "data". On code "0", time, peer_seq and msg_id
	 * from the response overwrite the local values, and the message is saved as sent in the group
	 * or private store. Every other outcome returns false.
	 */
	public boolean executeSendMsg(MQTTChatMsg msg){
		msg.msgSrc = CLIENT_DST;
		msg.msgDst = TextUtils.isEmpty(msg.msgDst) ? CLIENT_DST : msg.msgDst;
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
		String base64Str = buildMsgJson(msg, ProtocolFormatUtils.getSenderSHA1Str(msg, senderId));
		Pair <String, String> pair = new Pair<String, String>("data", base64Str);
		params.add(pair);
		
		HttpExecutor exec = new HttpExecutor();
		String resultJson;
		JSONObject obj;
		String url;
		
		// The auth query is added to whichever sender URL the network type selects; an unreadable
		// token throws and ends in the false return.
		try {
			if (1 == MQTTConnection.getNetworkType(context)) {
				url = appendAuthParams(SENDER_WIFI_URL);
			}else{
				url = appendAuthParams(SENDER_URL);
			}
			PLog.out("发送请求：" + base64Str);
			resultJson = exec.openUrl2(url, "POST", params, null, null, null);
			PLog.out("发送返回：" + resultJson);
			if(resultJson != null){
				obj = new JSONObject(resultJson);
				if(obj.has("code")){
					String code = obj.getString("code");
					// Codes are compared as strings. Both silence codes send events without saving
					// the message, and CODE_SEND_ALL_SILENCE only returns false.
					if(MQTTChat.CODE_SEND_SUCCESS.equalsIgnoreCase(code)){
						if(obj.has("time")){
							msg.time = Long.parseLong(obj.getString("time"));
						}
						if(obj.has("peer_seq")){
							msg.msgSeq = Integer.parseInt(obj.getString("peer_seq"));
						}
						if(obj.has("msg_id")){
							msg.serMsgId = obj.getString("msg_id");
						}
						msg.status = MQTTChatMsg.STATUS_SENDOK;
						MQTTChatMsgDb.getInstance().update(new MQTTChatMsg[]{msg}, "group".equals(msg.msgDst) ? groupDbDir : dbDir);
						return true;
					}else if(MQTTChat.CODE_SEND_SILENCE.equalsIgnoreCase(code)){
						msg.groupState = GroupListData.GroupData.SILENCE_STATUS_ON;
						Event.sendEvent(EventId.SILENCE_NOTIF, msg);
					}else if(MQTTChat.CODE_SEND_USER_SILENCE.equalsIgnoreCase(code)){
						Event.sendEvent(EventId.SILENCE_USER_NOTIF, msg);
					}else if(MQTTChat.CODE_SEND_ALL_SILENCE.equalsIgnoreCase(code)){
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Signed the same way as registration, but sends only user_id and a fixed app_type. Called
	 * from close() in offline mode; a failed or empty reply returns false.
	 */
	public boolean notifyServerToLogout(){  	
		try {
			String urlStr = LOGOUT_URL;	
            
			if (1 == MQTTConnection.getNetworkType(context)) {
	            urlStr = LOGOUT_WIFI_URL;
            }

			JSONObject jsonSend = new JSONObject();
			jsonSend.put("user_id", senderId);
			jsonSend.put("app_type", "dw_client");

			long time = System.currentTimeMillis() / 1000;
			JSONObject jsonRoot = new JSONObject();
			jsonRoot.put("time", time);
			String str = ProtocolFormatUtils.getLogoutSHA1Str(jsonSend, time);
			jsonRoot.put("sign", str);
			jsonRoot.put("params", jsonSend);	
			String json = jsonRoot.toString();
  		
	  		String resultJson = postJson(urlStr, json);
	  		
	  		JSONObject ret = new JSONObject(resultJson);  		
	  		boolean ok = ret.has("code") && ret.getString("code").equals("0");  		
	  		if (ok) {
	  			PLog.out("logout Success");
	  			// Forces a new registration on the next connectServer.
	  			baseInfoSet = false;
	  		} else {
	  			PLog.out("logout Fail" + "   " + ret);
	  		}
	  		return ok;
	  		
		} catch (JSONException e) {
		}
		
		PLog.out("logout Fail");
		return false;
	}

	/**
	 * Given to MQTTConnection, it forwards every connection event to the registered listeners in
	 * the order they were added.
	 */
	private ConnectListener connectListener = new ConnectListener() {
		
		@Override
		public void onConnecting() {
			ConnectListener[] listeners = getConnectListenersSnapshot();
			if(listeners.length > 0){
				for(int i = 0; i < listeners.length; i++){
					listeners[i].onConnecting();
				}
			}
		}
		
		@Override
		public void onConnected(boolean isReconnect){
			ConnectListener[] listeners = getConnectListenersSnapshot();
			if(listeners.length > 0){
				for(int i = 0; i < listeners.length; i++){
					listeners[i].onConnected(isReconnect);
				}
			}
		}
		
		@Override
		public void onAutoReconnected(boolean isReconnect) {
			ConnectListener[] listeners = getConnectListenersSnapshot();
			if(listeners.length > 0){
				for(int i = 0; i < listeners.length; i++){
					listeners[i].onAutoReconnected(isReconnect);
				}
			}
		}
		
		@Override
		public void onAutoReconnecting() {
			ConnectListener[] listeners = getConnectListenersSnapshot();
			if(listeners.length > 0){
				for(int i = 0; i < listeners.length; i++){
					listeners[i].onAutoReconnecting();
				}
			}
		}
		
		@Override
		public void onConnectLost(final boolean manual){
			ConnectListener[] listeners = getConnectListenersSnapshot();
			if(listeners.length > 0){
				for(int i = 0; i < listeners.length; i++){
					listeners[i].onConnectLost(manual);
				}
			}
		}
	};

	/**
	 * Receives raw payloads from MQTTConnection, decodes them, reports read positions, updates
	 * storage and delivers on the main thread.
	 */
	private ReceiveListener receiveListener = new ReceiveListener() {

		@Override
		public void onReceiveHistoryMsg(byte[][] historyMsgs, long maxSeq) {
			// With no payloads, only the server's maxSeq for our private topic is reported,
			// through the same continuity check as live messages.
			if (historyMsgs == null) {
				recordSeq(CLIENT_DST, senderId, maxSeq);
			} else {
				PLog.out("onReceiveHistoryMsg ...");
				long maxMobileMsgSeq = 0;
				// Tracks the highest sequence per group and the highest private sequence, so only
				// one read-point topic per conversation is sent.
				Map<String, Integer> maxGroupMsgSeq = new HashMap<String, Integer>();
				final ArrayList<MQTTChatMsg> msgList = new ArrayList<MQTTChatMsg>();
				final ArrayList<MQTTChatMsg> grouplist = new ArrayList<MQTTChatMsg>();
				for (int i = 0; i < historyMsgs.length; i++) {
					byte[] msg = historyMsgs[i];
					MQTTChatMsg chatMsg = stringToMsg(new String(msg));
					if (chatMsg != null) {
						if ("group".equals(chatMsg.msgDst)) {
							if (!TextUtils.isEmpty(chatMsg.groupId)) {
								if (maxGroupMsgSeq.containsKey(chatMsg.groupId)) {
									if (chatMsg.msgSeq > maxGroupMsgSeq.get(chatMsg.groupId)) {
										maxGroupMsgSeq.put(chatMsg.groupId, chatMsg.msgSeq);
									}
								} else {
									maxGroupMsgSeq.put(chatMsg.groupId, chatMsg.msgSeq);
								}
							}
						} else {
							if (chatMsg.msgSeq > maxMobileMsgSeq) {
								maxMobileMsgSeq = chatMsg.msgSeq;
							}
						}
						
						// A withdraw payload rewrites the stored target message (found by typeId)
						// into a read "tips" entry; the withdraw itself is never added to either
						// list.
						if ("withdraw".equals(chatMsg.msgType)) {
							// 撤销消息，先查询要撤销的消息
							PLog.out("history  MSGTYPE_WITHDRAW .......");
							if ("group".equals(chatMsg.msgDst)) {
								// 查询到该消息，将该消息变为撤销消息
								final MQTTChatMsg matchMsg = MQTTChatMsgDb.getInstance().getGroupMsgByMsgID(chatMsg.typeId, groupDbDir);
								if (null != matchMsg) {
									matchMsg.msgType = "tips";
									matchMsg.status = MQTTChatMsg.STATUS_READED;
									matchMsg.typeState = "withdraw";
									// 更新该消息
									MQTTChatMsgDb.getInstance().update(new MQTTChatMsg[] { matchMsg }, groupDbDir);
								}
							} else {
								// 查询到该消息，将该消息变为撤销消息
								MQTTChatMsg matchMsg = MQTTChatMsgDb.getInstance().getMsgByMsgID(chatMsg.typeId, dbDir);
								if (null != matchMsg) {
									matchMsg.msgType = "tips";
									matchMsg.status = MQTTChatMsg.STATUS_READED;
									matchMsg.typeState = "withdraw";
									// 更新该消息
									MQTTChatMsgDb.getInstance().update(new MQTTChatMsg[] { matchMsg }, dbDir);
								}
							}
						}
						
						// Duplicates are looked for only in the private list, by message id, so a
						// repeated private message is kept once.
						boolean isExist = false;
						Iterator<MQTTChatMsg> msgEntryIterator = msgList.iterator();
						while(msgEntryIterator.hasNext()){
							//解决同一条消息多次接收问题
							MQTTChatMsg entry = msgEntryIterator.next();
							if(entry.id.equals(chatMsg.id)){
								isExist = true;
								break;
							}
						}
						// Group messages go to their own list; private withdraw payloads are
						// dropped after the rewrite above.
						if(!isExist){
							if ("group".equals(chatMsg.msgDst)) {
								grouplist.add(chatMsg);
							}else if(!"withdraw".equals(chatMsg.msgType)){
								msgList.add(chatMsg);
							}
						}
					}
				}
				// Example: group g7 up to 15 and private messages up to 57 give "group/g7:15" and
				// "client/<senderId>:57".
				List<String> topics = new ArrayList<String>();
				if (!maxGroupMsgSeq.isEmpty()) {
					Iterator it = maxGroupMsgSeq.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						topics.add(getSeqTopic("group", (String) entry.getKey(), entry.getValue() + ""));
					}
				}
				// The recent-sequence queue is cleared so the next live private message, with the
				// queue empty, is reported whatever its number.
				if (maxMobileMsgSeq != 0) {
					recentSeqs.clear();
					topics.add(getSeqTopic(CLIENT_DST, senderId, maxMobileMsgSeq + ""));
				}
				String[] arrtopics = new String[topics.size()];
				arrtopics = topics.toArray(arrtopics);
				queueReadPointTopics(arrtopics);
				PLog.out("historyMsgCount:" + historyMsgs.length + ",maxSeq:" + maxMobileMsgSeq);
				if(msgList.size() != 0){
					MQTTChatMsg[] msgEntryArray = new MQTTChatMsg[msgList.size()];
					msgEntryArray = msgList.toArray(msgEntryArray);
					// Offline mode skips storage, but delivery below still happens.
					if(!offlineMode){
						MQTTChatMsgDb.getInstance().add(msgEntryArray, dbDir, true);
					}
				}
				if(grouplist.size() != 0){
					MQTTChatMsg[] msgEntryArray = new MQTTChatMsg[grouplist.size()];
					// toArray fills the array passed in when it is large enough, so this reference
					// sees the same group messages. Group messages sent by the logged-in user are
					// then left out of storage.
					MQTTChatMsg[] itemfinalprms = msgEntryArray;
					msgEntryArray = grouplist.toArray(msgEntryArray);
					if(!offlineMode){
						List<MQTTChatMsg> list = new ArrayList<MQTTChatMsg>();
						for(MQTTChatMsg item : itemfinalprms){
							if(!Configure.getLoginUid().equals(item.uid)){
								list.add(item);
							}
						}
						msgEntryArray = list.toArray(new MQTTChatMsg[list.size()]);
						MQTTChatMsgDb.getInstance().add(msgEntryArray, groupDbDir, true);
					}
				}
				final ArrayList<MQTTChatMsg> chatMsgList = new ArrayList<MQTTChatMsg>();
				if (!msgList.isEmpty()) {
					chatMsgList.addAll(msgList);
				}
				if (!grouplist.isEmpty()) {
					chatMsgList.addAll(grouplist);
				}
				PLog.out("historyMsgList size = "+chatMsgList.size());
				final MQTTChatMsg[] historyMsgList = chatMsgList.toArray(new MQTTChatMsg[chatMsgList.size()]);
				// Listeners run on the main thread; the lists are final so the runnable can read
				// them.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						boolean needNotifyRecipient = false;
						if(receiverEntries.size() > 0){
							for (int i = 0; i < receiverEntries.size(); i++) {
								ReceiverEntry entry = receiverEntries.get(i);
								// A null-filter listener gets the whole batch and marks it
								// handled, which turns off background delivery.
								if(entry.filterId == null){
									entry.listener.onReceivedHistoryMsg(historyMsgList);
									needNotifyRecipient = true;
								}else{
									ArrayList<MQTTChatMsg> chatEntries = new ArrayList<MQTTChatMsg>();
									for(int j = 0; j < historyMsgList.length; j++){
										MQTTChatMsg msg = historyMsgList[j];
										// A filtered listener gets the messages for its user or
										// group; these are removed from msgList so background
										// listeners do not get them again.
										if(entry.filterId.equals(msg.uid) || ("group".equals(msg.msgDst) && entry.filterId.equals(msg.groupId))){
											chatEntries.add(msg);
											msgList.remove(msg);
										}else{
											continue;
										}
									}
									if(chatEntries.size() > 0){
										MQTTChatMsg[] msgEntryArray = new MQTTChatMsg[chatEntries.size()];
										entry.listener.onReceivedHistoryMsg(chatEntries.toArray(msgEntryArray));
									}
								}
							}
						}
						
						// Background listeners get the private messages left over, and only when
						// no null-filter listener took the batch. If nothing was removed, the
						// combined array is passed on, which also includes the group messages.
						if(!needNotifyRecipient && msgList.size() > 0 && backgroundListeners.size() > 0){
							MQTTChatMsg[] newList;
							if(msgList.size() != historyMsgList.length){
								newList = new MQTTChatMsg[msgList.size()];
								newList = msgList.toArray(newList);
							}else{
								newList = historyMsgList;
							}
							Iterator<OnReceiveListener> iterator = backgroundListeners.iterator();
							while(iterator.hasNext()){
								OnReceiveListener listener = iterator.next();
								listener.onReceivedHistoryMsg(newList);
							}
						}
					}
				});
			}
		}

		@Override
		public void onReceiveMsg(byte[] msg) {
			String strMsg = new String(msg);
			PLog.out("onReceiveMsg = "+strMsg);
			try {
				final MQTTChatMsg chatMsg = stringToMsg(strMsg);
				if (null != chatMsg) {
					if ("group".equals(chatMsg.msgDst)) {
						// Every group message reports its read position straight away; private
						// ones go through recordSeq, which reports only consecutive sequences.
						sendSeqTopic(chatMsg.msgDst, "group".equals(chatMsg.msgDst) ? chatMsg.groupId : senderId, chatMsg.msgSeq + "");
					}else{
						recordSeq(chatMsg.msgDst, "group".equals(chatMsg.msgDst) ? chatMsg.groupId : senderId, chatMsg.msgSeq);
					}
					// A force_offline message closes the whole session and is not delivered.
					if(chatMsg.msgType.equals("force_offline")){
						close();
					}else{
						// The stored group silence state is updated only for silence states, but
						// every group_state message raises SILENCE_NOTIF.
						if ("group_state".equals( chatMsg.msgType)) {
							if (GroupListData.GroupData.isSlienceStatus(chatMsg.groupState)) {
								GroupManager.getInstance().updateSilenceState(Configure.getLoginUid(), chatMsg);
							}
							Event.sendEvent(EventId.SILENCE_NOTIF, chatMsg);
							LogWriter.getInstance().print(" - id : "+chatMsg.groupId+" state: "+chatMsg.groupState);
						}
						boolean isUserSendMsg = Configure.getLoginUid().equals(chatMsg.uid);		
						// && binds tighter than ||: this stores received messages that are not
						// group_state when online, or our own reward messages in any mode. A
						// withdraw is stored only in the group store, marked read.
						if(((!offlineMode) && (!isUserSendMsg) && (!"group_state".equals( chatMsg.msgType))) || (isUserSendMsg) 
								&& ("reward".equals( chatMsg.msgType))){
							if("withdraw".equals(chatMsg.msgType)){
								//撤销消息直接更改状态为撤销状态
								chatMsg.status = MQTTChatMsg.STATUS_READED;	
								if("group".equals(chatMsg.msgDst)){
									MQTTChatMsgDb.getInstance().add(chatMsg, groupDbDir);
								}
							}else{
								MQTTChatMsgDb.getInstance().add(chatMsg, "group".equals(chatMsg.msgDst) ? groupDbDir : dbDir);
							}
						}
						// Our own group messages are not redelivered, except group_state and
						// reward; every other message goes through to the withdraw handling and
						// the listeners.
						if(!isUserSendMsg || !"group".equals(chatMsg.msgDst) || "group_state".equals( chatMsg.msgType) || "reward".equals( chatMsg.msgType))
						{
							if("withdraw".equals(chatMsg.msgType)){
								PLog.out("MSGTYPE_WITHDRAW .......");
								if("group".equals(chatMsg.msgDst)){
									// 查询到该消息，将该消息变为撤销消息
									MQTTChatMsg matchMsg = MQTTChatMsgDb.getInstance().getGroupMsgByMsgID(chatMsg.typeId, groupDbDir);
									if(null != matchMsg){
										matchMsg.msgType = "tips";
										matchMsg.status = MQTTChatMsg.STATUS_READED;
										matchMsg.typeState = "withdraw";
										// 更新该消息
										MQTTChatMsgDb.getInstance().update(new MQTTChatMsg[]{matchMsg}, groupDbDir);
									}
								}else{
									// 查询到该消息，将该消息变为撤销消息
									MQTTChatMsg matchMsg = MQTTChatMsgDb.getInstance().getMsgByMsgID(chatMsg.typeId, dbDir);
									if(null != matchMsg){
										matchMsg.msgType = "tips";
										matchMsg.typeState = "withdraw";
										matchMsg.status = MQTTChatMsg.STATUS_READED;
										// 更新该消息
										MQTTChatMsgDb.getInstance().update(new MQTTChatMsg[]{matchMsg}, dbDir);
									}
								}
							}

							// Entries match by uid for private messages and by groupId for group
							// messages. Background listeners run only if no entry matched.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
									boolean needNotifyRecipient = false;
									if(receiverEntries.size() > 0 && (chatMsg.uid != null || chatMsg.groupId != null || "group_state".equals( chatMsg.msgType))){
										for (int i = 0; i < receiverEntries.size(); i++) {
											ReceiverEntry entry = receiverEntries.get(i);
											if(entry.filterId == null || ((entry.filterId.equals(chatMsg.uid) && !"group".equals(chatMsg.msgDst)) || (entry.filterId.equals(chatMsg.groupId) && "group".equals(chatMsg.msgDst)))){
												entry.listener.onReceivedMsg(chatMsg);
												needNotifyRecipient = true;
											}
										}
									}
									
									if(needNotifyRecipient == false && backgroundListeners.size() > 0){
										Iterator<OnReceiveListener> iterator = backgroundListeners.iterator();
										while(iterator.hasNext()){
											OnReceiveListener l = iterator.next();
											l.onReceivedMsg(chatMsg);
										}
									}
								}
							});
						}
					}
				}
			} catch (Exception e) {
				PLog.out("**** onReceivedMsg Exception info *****"+e.getMessage());
				e.printStackTrace();
			}
		}
	};

	/**
	 * 连接到sever端
	 * 先setBaseInfo，后连接mqtt，如果setBaseInfo重试多次失败，仍然失败
	 * @param context context
	 * @param sender 用户Uid
	 * @param offline 是否在离线模式下
	 * @return 是否连接成功,如果已经连接上返回true
	 */
	public synchronized boolean connectServer(Context context, String sender, boolean offline){
		// The registration wait is given as a number of tries, about 2 seconds apart.
		int retryTime = 20;
		boolean ret = false;
		
		this.context = context;
		
		if(sender == null || sender.length() == 0)
			return false;
		
		this.offlineMode = offline;

		// Registered once for the life of the singleton with the first context given; close()
		// unregisters it.
		if(connectivityReceiver == null){
			connectivityReceiver = new ConnectivityReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			connectivityReceiver.register(context, intentFilter);
		}
		
		// A second call for the same user while connected changes only context and offlineMode,
		// then returns without doing anything else.
		if(mMQTTConnection != null && mMQTTConnection.isConnected() && sender.equals(senderId)){
			return true;
		}
		this.senderId = sender;
		
		IMTokenHelper.checkIMTokenAvailable(this.context, sender);
		
		// Online mode will not connect unless registration succeeds; offline mode skips it.
		if(!this.offlineMode){
			ret = setBaseInfoWithRetry(retryTime);
			if(!ret){
				return false;
			}
		}

		// Cleared only after registration, so a close() during the retries still stops them.
		closing = false;

		dbDir = Utils.buildDbDir(senderId);
		groupDbDir = Utils.buildGroupDbDir(senderId);
		File groupDir = new File(groupDbDir);

		if(!groupDir.exists()){
			groupDir.mkdirs();
		}

		try {
			// The connection is built only once, with hosts chosen by the offline flag at that
			// time; later calls reuse it even if the flag changes.
			if(mMQTTConnection == null){
				String host = this.offlineMode ? OFFLINE_HOST : MQTT_ON_HOST;
				String wifiHost = this.offlineMode ? OFFLINE_HOST_WIFI : MQTT_ON_WIFI_HOST;
				if(this.offlineMode){
					mMQTTConnection = new MQTTConnection(context, host, wifiHost, MQTTConnection.MQTT_KEEP_ALIVE_OFFLINE);
				}else{
					mMQTTConnection = new MQTTConnection(context, host, wifiHost);
				}
				mMQTTConnection.setAutoReconnect(true);
				mMQTTConnection.setReceiveListener(receiveListener);
				mMQTTConnection.setConnectListener(connectListener);
			}
			// Each call still runs a connect with the current senderId, through the existing
			// connection object.
			ret = mMQTTConnection.connectToSever(senderId);
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Blocks on upload and HTTP, so it must not run on the main thread. It fills in id, source,
	 * destination, type and media URLs, then hands the message to executeSendMsg.
	 */
	public boolean sendMsg(MQTTChatMsg chatMsg, AliYun.OnUploadListener l){
		
		if(chatMsg.id == null || chatMsg.id.length() == 0){
			chatMsg.id = buildMsgId();
		}
		chatMsg.msgSrc = CLIENT_DST;
		chatMsg.msgDst = TextUtils.isEmpty(chatMsg.msgDst) ? CLIENT_DST : chatMsg.msgDst;
		
		String url = null;
		String suffix = null;
		String sound = chatMsg.sound;
		String image = chatMsg.image;
		String video = chatMsg.video;
		String lon = chatMsg.lon;
		String lat = chatMsg.lat;


		// 优先上传原图，其次低分辨率图
		String file;
		// The file sent is the original image if there is one, then the small image, then image.
		if (chatMsg.orgImage != null) {
			file =  chatMsg.orgImage;
		}else if (chatMsg.smallImage != null) {
			file = chatMsg.smallImage;
		}else {
			file = image;
		}
		
		// inJustDecodeBounds reads only the header to get the MIME type; unknown or unreadable
		// files get ".jpg".
		if(file != null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, options);
			String minType = options.outMimeType;
			if(minType != null){
				if(minType.equals("image/jpeg")){
					suffix = ".jpg";
				}else if(minType.equals("image/png")){
					suffix = ".png";
				}else if(minType.equals("image/gif")){
					suffix = ".gif";
				}else{
					// default is jpeg 
					suffix = ".jpg";
				}
			}else{
				// default is jpeg
				suffix = ".jpg";
			}
		}
		
		// Sound overrides any image suffix.
		if(sound != null){
			suffix = ".ogg";
		}
		// Type precedence: location (lon and lat both set), then image, then sound unless the type
		// is already reply, then video; anything still empty becomes text.
		if(!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)){
			chatMsg.msgType = "location";
		}else if(!TextUtils.isEmpty(file)){
			chatMsg.msgType = "image";
		}else if(!TextUtils.isEmpty(sound) && !"reply".equals( chatMsg.msgType)){
			chatMsg.msgType = "sound";
		}else if(!TextUtils.isEmpty(video)){
			chatMsg.msgType = "video";
		}
		if(TextUtils.isEmpty(chatMsg.msgType)){
			chatMsg.msgType = "text";
		}
		
		if(chatMsg.msgType.equals("image")){
			url = file;
		}else if(chatMsg.msgType.equals("sound") || "reply".equals( chatMsg.msgType)){	
			url = sound;
		}else if(chatMsg.msgType.equals("video")){	
			url = video;
		}
		
		String resultUrl = null;
		// Nothing is uploaded for text or location, so resultUrl stays null.
		if(!TextUtils.isEmpty(url)){
			resultUrl = AliYun.getInstance().uploadFile(url, suffix, l);
		}
		
		// Example: upload result "R" gives thumbUrl "R_s260" and imageUrl "R"; with an original
		// image, orgImageUrl is "R" and imageUrl becomes "R_l1280".
		if(chatMsg.msgType.equals("image")){	
			chatMsg.thumbUrl = resultUrl + "_s260";
			chatMsg.imageUrl = resultUrl;
			if(chatMsg.orgImage != null){
				chatMsg.orgImageUrl = resultUrl;
				chatMsg.imageUrl = resultUrl + "_l1280";
			}
		
		}else if(chatMsg.msgType.equals("sound") || "reply".equals( chatMsg.msgType)){
			chatMsg.soundUrl = resultUrl;
		}else if(chatMsg.msgType.equals("video")){	
			chatMsg.videoUrl = resultUrl;
		}
		
		return executeSendMsg(chatMsg);
	}
}
