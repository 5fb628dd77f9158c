package com.gardenix.lib.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewPageTest {

	@Test
	public void pageScriptAsksTheAppThroughTheBridgeAndGetsItsAnswer() throws Exception {
		DWActivityTest.start();
		Main.getInstance().openLink("http://share.example/pages/agree/");
		View page = DWActivityTest.topPage();
		assertTrue(page instanceof WebViewPage);
		WebView webView = findWebView(page);
		ShadowWebView shadow = Shadows.shadowOf(webView);
		assertEquals("http://share.example/pages/agree/", shadow.getLastLoadedUrl());

		JavascriptWebViewBridge wst = (JavascriptWebViewBridge) shadow.getJavascriptInterface("wst");
		wst.callHandler(WebViewPage.HANDLERNAME_MACHINECODE, "{}", "cb1");
		ShadowLooper.idleMainLooper();
		String answer = shadow.getLastLoadedUrl();
		assertTrue(answer, answer.startsWith("javascript:window.wstCallback && window.wstCallback(\"cb1\",{\"code\":\"0000\""));
		assertTrue(answer, answer.contains("\"machinecode\""));

		wst.callHandler(WebViewPage.HANDLERNAME_CLOSE, "{}", "cb2");
		ShadowLooper.idleMainLooper();
		assertFalse(DWActivityTest.topPage() instanceof WebViewPage);
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
