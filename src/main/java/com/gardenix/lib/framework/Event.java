package com.gardenix.lib.framework;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events of the plug-in. Listeners run on the sender's thread, and a listener may remove itself
 * (or add others) while it handles an event.
 */
public class Event {
	public interface OnEventListener {
		public void onEvent(EventId id, Object[] params);
	}

	private static CopyOnWriteArrayList<OnEventListener> listeners = new CopyOnWriteArrayList<OnEventListener>();

	public static void addListener(OnEventListener listener) {
		if(listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(OnEventListener listener) {
		listeners.remove(listener);
	}

	public static void sendEvent(EventId id, Object... params) {
		for(OnEventListener listener : listeners) {
			listener.onEvent(id, params);
		}
	}
}
