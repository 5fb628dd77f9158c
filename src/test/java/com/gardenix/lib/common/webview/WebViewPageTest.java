package com.gardenix.lib.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Opens links with Main.openLink and checks the WebViewPage that ends up on top: what it loads,
 * how the JavascriptWebViewBridge named wst answers calls, and whether the login token reaches the
 * page. Replies to the page are read as the last URL the WebView shadow saw, since the bridge
 * answers by loading a javascript: URL.
 */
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

		// callHandler takes a handler name, JSON data and a callback id.
		JavascriptWebViewBridge wst = (JavascriptWebViewBridge) shadow.getJavascriptInterface("wst");
		wst.callHandler(WebViewPage.HANDLERNAME_MACHINECODE, "{}", "cb1");
		ShadowLooper.idleMainLooper();
		String answer = shadow.getLastLoadedUrl();
		// The reply calls window.wstCallback with cb1 and an object whose code is 0000 and which
		// holds machinecode.
		assertTrue(answer, answer.startsWith("javascript:window.wstCallback && window.wstCallback(\"cb1\",{\"code\":\"0000\""));
		assertTrue(answer, answer.contains("\"machinecode\""));

		wst.callHandler(WebViewPage.HANDLERNAME_CLOSE, "{}", "cb2");
		ShadowLooper.idleMainLooper();
		// After the close handler runs, the top page is no longer a WebViewPage.
		assertFalse(DWActivityTest.topPage() instanceof WebViewPage);
	}

	@Test
	public void loginInfoGoesToThePlugInsOwnPageButNotToAnotherSite() throws Exception {
		DWActivityTest.start();
		// The uid and token are set before the link opens, so the wallet page's load can carry
		// them; the token shows up in the last loaded URL.
		Configure.setLoginUid("100001");
		Configure.setLoginToken("token-100001");
		Main.getInstance().openLink("http://share.example/pages/dw_mine_wallet/");
		WebView webView = findWebView(DWActivityTest.topPage());
		ShadowWebView shadow = Shadows.shadowOf(webView);
		ShadowLooper.idleMainLooper();
		assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().contains("\"token\":\"token-100001\""));

		// A link on the page leads to another site.
		webView.loadUrl("https://www.example.org/");
		ShadowLooper.idleMainLooper();
		// For the other site, the last URL is the plain address, with no token script loaded after
		// it.
		assertEquals("https://www.example.org/", shadow.getLastLoadedUrl());
	}

	/**
	 * Depth-first search that returns the first WebView in the view tree, or null if there is
	 * none.
	 */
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
