package com.gardenix.lib.resource.upload;

/**
 * The user's actions on a running resource upload.
 */
public interface ResOperateActionListener {
	public void onPause();
	public void onDelete();
}
