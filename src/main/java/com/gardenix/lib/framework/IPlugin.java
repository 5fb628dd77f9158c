package com.gardenix.lib.framework;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * The plug-in that a PluginActivity shows. The activity forwards its lifecycle, Back, keys and
 * results to it.
 */
public interface IPlugin {
	public boolean onBack();
	public void onStart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onClose();
	public void onRelease();
	public void onNewIntent(Intent data);
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data);
	public boolean onActivityKeyDown(int keyCode, KeyEvent event);
	public boolean onActivityKeyUp(int keyCode, KeyEvent event);
}
