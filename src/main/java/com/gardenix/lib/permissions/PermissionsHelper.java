/*
 * Checks and requests Android runtime permissions. requestPermissions starts the system request
 * with a fixed request code and registers an Event listener. On the first REQUEST_PERMISSIONS
 * event, that listener passes the event's boolean to the caller's callback.
 */
package com.gardenix.lib.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;

public class PermissionsHelper {
	public interface OnRequestPermissionListener{
		public void onComplete(boolean success);
	}
	public static boolean checkPermission(Context context, String permission) {
		// Any result other than PERMISSION_DENIED counts as granted.
		return ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_DENIED;
	}
 
	public static void requestPermissions(Activity activity, String[] permissions, final OnRequestPermissionListener listener) {
		ActivityCompat.requestPermissions(activity, permissions, 1);
		Event.addListener(new Event.OnEventListener() {
			@Override
			public void onEvent(EventId eventId, Object[] param) {
				// The listener detaches on the permission result, so onComplete fires at most once.
				if(EventId.REQUEST_PERMISSIONS == eventId){
					Event.removeListener(this);
					// param[0] is cast to Boolean, so the event must carry a Boolean as its first
					// parameter.
					if(listener != null) listener.onComplete((Boolean) param[0]);
				}
			}
		});
	}
}
