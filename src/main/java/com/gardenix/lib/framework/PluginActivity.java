/*
 * Creates the plug-in once in onCreate, shows it as the whole content, and forwards each lifecycle
 * step, new intent, result, Back and key press to it. The activity's own handling runs only when
 * the plug-in returns false.
 */
package com.gardenix.lib.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * Activity that shows the plug-in returned by getMain() and forwards its lifecycle, Back, keys
 * and results to it.
 */
public abstract class PluginActivity extends Activity {
	private IPlugin plugin;

	public abstract IPlugin getMain();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		plugin = getMain();
		// getMain must return an IPlugin that is also a View, or this cast throws.
		setContentView((View)plugin);
	}

	@Override
	protected void onStart() {
		super.onStart();
		plugin.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		plugin.onResume();
	}

	@Override
	protected void onPause() {
		// Steps that stop or end the activity reach the plug-in before super, and steps that start
		// it reach the plug-in after super, so the plug-in always runs while the activity is
		// active.
		plugin.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		plugin.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		plugin.onClose();
		plugin.onRelease();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this new intent.
		setIntent(intent);
		plugin.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(!plugin.onActivityResult_2(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if(!plugin.onBack()) {
			// Unhandled Back finishes the activity directly.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(plugin.onActivityKeyDown(keyCode, event)) return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(plugin.onActivityKeyUp(keyCode, event)) return true;
		return super.onKeyUp(keyCode, event);
	}
}
