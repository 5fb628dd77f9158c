/*
 * Keeps one shared record of whether the device has a connected active network. The record is read
 * when monitoring starts and again on each connectivity broadcast, until monitoring stops.
 */
package com.gardenix.lib.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the device's connectivity while the plug-in runs.
 */
public class NetworkMonitor {
	private static NetworkMonitor instance;

	private boolean started;
	/**
	 * Stays true until the first update.
	 */
	private boolean connected = true;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update(context);
		}
	};

	public static synchronized NetworkMonitor getInstance() {
		if(instance == null) {
			instance = new NetworkMonitor();
		}
		return instance;
	}

	public void startMonitor(Context context) {
		// The started flag makes repeated starts and stops do nothing, so the receiver is never
		// registered twice.
		if(started) return;
		started = true;
		update(context);
		// Registering on the application context lets stopMonitor unregister with any context of
		// the same application.
		context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stopMonitor(Context context) {
		if(!started) return;
		started = false;
		context.getApplicationContext().unregisterReceiver(receiver);
	}

	private void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing connectivity service or no active network counts as not connected.
		connected = info != null && info.isConnected();
	}
}
