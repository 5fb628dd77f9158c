package com.gardenix.lib.common.statistics;

import android.content.Context;

import com.gardenix.lib.utils.PLog;

/**
 * Stand-in for the third-party statistics SDK wrapper: events are only written to the log.
 */
public class ThirdPartyStat {
	public static void initStat(Context context) {
	}

	public static void onEvent(Context context, String id, String label) {
		PLog.out("stat", id + " " + label);
	}
}
