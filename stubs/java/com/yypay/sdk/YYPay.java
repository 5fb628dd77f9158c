package com.yypay.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the payment SDK. Billing can't be had here: every payment answers unpaid.
 */
public class YYPay {
	public static final int CODE_UNPAID = 0;

	public static void startPay(Activity activity, String payUrl, OnPayFinishListener listener) {
		if(listener != null) {
			listener.onPayFinish(CODE_UNPAID, "未支付", null);
		}
	}

	public static void parseResult(int requestCode, int resultCode, Intent data) {
	}

	public static void proxySetting(String host, String port, String applicationClassName) {
	}
}
