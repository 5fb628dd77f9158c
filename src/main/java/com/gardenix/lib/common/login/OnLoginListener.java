package com.gardenix.lib.common.login;

/**
 * Told by the login page when the user has logged in or left without logging in.
 */
public interface OnLoginListener {
	public void onLogin();
	public void onCancel();
}
