/*
 * Process-wide store of playback positions by key, held in a static list, read lazily from the
 * "player_recorder" SharedPreferences as JSON and written back whole by saveRecorder. init sets
 * the context and preloads on a background thread, and any lookup loads first if needed. release
 * drops the context and the records, so the next lookup after a new init reloads. Every public
 * method and the background load lock on the class.
 */
package com.gardenix.lib.common.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerTimeRecoder {
	/**
	 * Oldest first; setTime evicts index 0 only when more than 100 entries exist, so the list tops
	 * out at 101.
	 */
	private static ArrayList<Pair<String, TimeInfo>> records = new ArrayList<Pair<String, TimeInfo>>();
	private static boolean loaded = false;
	private static Context appContext = null;
	
	private static synchronized TimeInfo findRecord(String key) {
		// The flag is set before loading. If no context is set yet, loading clears it again so a
		// later call loads.
		if (!loaded) {
			loaded = true;
			loadRecords();
		}
		
		for (Pair<String, TimeInfo> item:records) {
			if (item.first.equals(key)) {
				return item.second;
			}
		}
		
		return null;
	}
	
	/**
	 * Called with the class lock held. Expects {"data":[{"url","time","duration"}, ...]}; a parse
	 * error stops the load but keeps the entries read so far, and loaded stays true, so there is
	 * no retry until release.
	 */
	private static void loadRecords() {
		if (PlayerTimeRecoder.appContext == null) {
			loaded = false;
			return;
		}
		
		records.clear();
		
		try {
			SharedPreferences pref = PlayerTimeRecoder.appContext.getSharedPreferences("player_recorder", Context.MODE_PRIVATE);
			String oldData = pref.getString("data", null);
			if (oldData != null) {
				JSONObject json = new JSONObject(oldData);
				JSONArray jsonArray = json.getJSONArray("data");
				if (jsonArray != null) {
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						if (item != null) {
							String key = item.getString("url");
							long time = item.getLong("time");
							long duration = item.getLong("duration");
							TimeInfo info = new TimeInfo(time, duration);
							records.add(new Pair<String, TimeInfo>(key, info));
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	public static synchronized int getPercent(String key) {
		if (!loaded) {
			loaded = true;
			loadRecords();
		}
		
		int percent = 0;
		TimeInfo timeInfo = findRecord(key);
		if (timeInfo != null) {
			// Rounded up: 30 of 120 gives 25, and 1 of 300 gives 0.33, which becomes 1. Unknown
			// keys give 0.
			percent = (int)Math.ceil(timeInfo.time / (double)timeInfo.duration * 100);
		}
		
		return percent;
	}
	
	public static synchronized long getTime(String key) {
		if (!loaded) {
			loaded = true;
			loadRecords();
		}
		
		TimeInfo info = findRecord(key);
		return info != null ? info.time : 0;
	}
	
	public static synchronized void init(Context context) {
		PlayerTimeRecoder.appContext = context;
		if (!loaded) {
			// Loads off the calling thread; an earlier lookup loads first instead.
			new Thread(new Runnable() {
				public void run() {
					synchronized (PlayerTimeRecoder.class) {
						if (!loaded) {
							loaded = true;
							loadRecords();
						}
					}
				}
			}).start();
		}
	}
	
	public static synchronized void release() {
		PlayerTimeRecoder.appContext = null;
		loaded = false;
		records.clear();
	}
	
	public static synchronized void saveRecorder() {
		if (appContext == null) {
			return;
		}
		
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject item;
			for (Pair<String, TimeInfo> info:records) {
				item = new JSONObject();
				item.put("url", info.first);
				item.put("time", info.second.time);
				item.put("duration", info.second.duration);
				jsonArray.put(item);
			}
			
			JSONObject json = new JSONObject();
			json.put("data", jsonArray);
			
			String newData = json.toString();
			
			if (PlayerTimeRecoder.appContext != null) {
				SharedPreferences pref = PlayerTimeRecoder.appContext.getSharedPreferences("player_recorder", Context.MODE_PRIVATE);
				// commit writes synchronously before returning.
				pref.edit().putString("data", newData).commit();
			}
		} catch (Exception e) {}
	}
	
	public static synchronized void setTime(String key, long time, long duration) {
		// Positions only move forward, except a time equal to the duration, which always counts:
		// with 50 stored, 40 is ignored unless the duration is also 40. Changes stay in memory
		// until saveRecorder.
		if (time > getTime(key) || time == duration) {
			TimeInfo info = findRecord(key);
			if (info == null) {
				info = new TimeInfo(time, duration);
				if (records.size() > 100) {
					records.remove(0);
				}
				records.add(new Pair<String, TimeInfo>(key, info));
			}
			info.time = time;
			info.duration = duration;
		}
	}
	
	/**
	 * Mutable and shared through the list, so setTime updates a record in place.
	 */
	public static class TimeInfo {
		public long duration, time;
		public TimeInfo(long time, long duration) {
			this.time = time;
			this.duration = duration;
		}
	}
}
