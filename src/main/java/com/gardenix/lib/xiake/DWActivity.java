/*
 * Hosts the plugin built by getMain and turns the result of the permission request with code
 * PERMISSION_REQUEST_CODE into a REQUEST_PERMISSIONS event that carries a single granted flag.
 */
package com.gardenix.lib.xiake;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;
import com.gardenix.lib.framework.IPlugin;
import com.gardenix.lib.framework.PluginActivity;

public class DWActivity extends PluginActivity {
	public static final int PERMISSION_REQUEST_CODE = 1;
	@Override
	public IPlugin getMain() {
		return new Main(this);
	}

	/**
	 * An empty result array counts as not granted.
	 */
	private boolean allPermissionsGranted(int[] grantResults) {
		// A null array also counts as not granted, and one denied entry makes the whole result
		// false.
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int r : grantResults) {
			if (r == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for other request codes are handled only by the superclass.
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				Event.sendEvent(EventId.REQUEST_PERMISSIONS, allPermissionsGranted(grantResults));
				break;
		}
	}
}
