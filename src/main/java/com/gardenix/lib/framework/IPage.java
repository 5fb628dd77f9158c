package com.gardenix.lib.framework;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * A page of the plug-in. Pages are views; the plug-in shows one active page and a stack of popup
 * pages above it.
 */
public interface IPage {
	public Object callMethod(String method, Object... params);
	public boolean onActivityKeyDown(int keyCode, KeyEvent event);
	public boolean onActivityKeyUp(int keyCode, KeyEvent event);
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data);
	/**
	 * Returns true when the page handled Back itself; false lets the plug-in close it.
	 */
	public boolean onBack();
	public void onClose();
	public void onPause();
	/**
	 * The popup page above this one was closed.
	 */
	public void onRestore();
	public void onResume();
	public void onStart();
	public void onStop();
}
