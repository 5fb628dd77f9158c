/*
 * Counts active network users across the app and tells registered listeners when the count leaves
 * zero (busy) and when it has stayed at zero (idle). All state is static, and callers pair
 * incNetworkUsingCount with decNetworkUsingCount.
 */
package com.gardenix.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class NetworkIdleStatusManager {

	private static int activeCount = 0;
	private static int idleNotifyCount = 0;
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static ArrayList<NetworkIdleListener> listeners = new ArrayList<NetworkIdleListener>();
	private static Runnable idleCheckRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(activeCount == 0) {
				for(NetworkIdleListener listener : listeners) {
					listener.onIdle(true, idleNotifyCount);
				}
				// This counts idle notifications; busy notifications pass the current value
				// without raising it.
				idleNotifyCount++;
			}
		}
	};
	
	public static interface NetworkIdleListener {
		public void onIdle(boolean idle, int idleNotifyCount);
	}
	
	public static void addNetworkIdleListener(NetworkIdleListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public static void decNetworkUsingCount() {
		activeCount--;
		if(activeCount < 0) {
			// Clamping keeps an extra decrement from stopping a later increment from reporting
			// busy.
			activeCount = 0;
		}
		if(activeCount == 0) {
			// report idle only after the network has stayed unused for a second
			handler.removeCallbacks(idleCheckRunnable);
			handler.postDelayed(idleCheckRunnable, 1000);
		}
	}
	
	public static void incNetworkUsingCount() {
		activeCount++;
		// Only the 0 to 1 transition notifies, so nested users do not repeat the busy call.
		if(activeCount == 1) {
			for(NetworkIdleListener listener : listeners) {
				listener.onIdle(false, idleNotifyCount);
			}
		}
	}
	
	public static boolean isIdle() {
		return activeCount == 0;
	}
	
	public static void removeNetworkIdleListener(NetworkIdleListener listener) {
		listeners.remove(listener);
	}
	
}
