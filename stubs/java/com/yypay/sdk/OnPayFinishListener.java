package com.yypay.sdk;

/**
 * Stand-in for the payment SDK's result callback; code 1 means paid.
 */
public interface OnPayFinishListener {
	public void onPayFinish(int code, String msg, String callbackData);
}
