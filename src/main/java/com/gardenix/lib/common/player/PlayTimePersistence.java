/*
 * Forwards one item's playback progress to PlayerTimeRecoder under a fixed key; onComplete stores
 * the last reported total as the time, marking the item fully played, and saves.
 */
package com.gardenix.lib.common.player;

public class PlayTimePersistence {
	private String key = null;
	private long duration = 0;
	
	public PlayTimePersistence(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	public void onComplete() {
		PlayerTimeRecoder.setTime(key, duration, duration);
		PlayerTimeRecoder.saveRecorder();
	}
	
	public void onProgress(long time, long total) {
		duration = total;
		PlayerTimeRecoder.setTime(key, time, total);
	}
	
	public void save() {
		PlayerTimeRecoder.saveRecorder();
	}
}
