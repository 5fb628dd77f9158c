package com.gardenix.lib.utils;

import android.webkit.WebView;

/**
 * Points the app's HTTP traffic, the WebView's included, at a proxy (the test and dev modes).
 */
public class WebViewProxySetting {
	public static boolean setProxy(WebView webView, String host, int port, String applicationClassName) {
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", String.valueOf(port));
		return true;
	}
}
