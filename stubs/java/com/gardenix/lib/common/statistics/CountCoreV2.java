package com.gardenix.lib.common.statistics;

import android.content.Context;

import com.gardenix.lib.utils.PLog;

/**
 * Stand-in for the statistics SDK's counter: counts are only written to the log.
 */
public class CountCoreV2 {
	public CountCoreV2(Context context) {
	}

	public void AddCount(String id, String value) {
		PLog.out("stat", id + " " + value);
	}

	public void AddCount(String id, String value, String extra) {
		PLog.out("stat", id + " " + value + " " + extra);
	}

	public void IAmLive() {
	}

	public void openUrl(String url) {
		PLog.out("stat", url);
	}
}
