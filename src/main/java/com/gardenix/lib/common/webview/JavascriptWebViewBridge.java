/*
 * Installs a WebViewClient on the given web view and serves as the object behind the script's
 * calls. Script calls arrive in callHandler, are moved to the main thread and are passed with
 * parsed JSON to the registered CallHandler. That handler answers later through callback with the
 * same id. getJsValue reads a value out of the page. close sets a flag that the page listeners,
 * callHandler, callback and getJsValue all check.
 */
package com.gardenix.lib.common.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.xiake.Main;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;

/**
 * The link between the page's script and the app, added to the web view as "wst". The script
 * asks with wst.callHandler(name, jsonData, callbackId); the app answers by calling the script's
 * window.wstCallback(callbackId, {"code": code, "data": {...}}). Links that are not http(s) go to
 * Main.openLink.
 */
public class JavascriptWebViewBridge {

	public interface CallHandler {
		void callHandler(String handlerName, JSONObject data, String callbackId);
	}

	public interface GetJsValueListener {
		void onGetJsValue(String value);
	}

	public interface OnPageLoadListener {
		void onPageStarted(String url);
		void onPageFinish(String url);
	}

	private WebView webView;
	private CallHandler callHandler;
	private OnPageLoadListener pageLoadListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean closed;

	public JavascriptWebViewBridge(Context context, WebView webView) {
		this.webView = webView;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the web view load http and https itself. Any other scheme
				// is handed to Main.openLink, and the web view does not load it.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				Main.getInstance().openLink(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (pageLoadListener != null && !closed) {
					pageLoadListener.onPageStarted(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (pageLoadListener != null && !closed) {
					pageLoadListener.onPageFinish(url);
				}
			}
		});
	}

	public void setCallHandler(CallHandler handler) {
		callHandler = handler;
	}

	public void setPageLoadListener(OnPageLoadListener l) {
		pageLoadListener = l;
	}

	/**
	 * Called by the script on its own thread; the handler runs on the main thread.
	 */
	@JavascriptInterface
	public void callHandler(final String handlerName, final String jsonData, final String callbackId) {
		// closed and callHandler are read on the main thread when the post runs, not when the
		// script called.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (closed || callHandler == null) {
					return;
				}
				JSONObject data;
				try {
					// Null, empty or malformed JSON all become an empty object, so the handler
					// never gets null data.
					data = jsonData == null || jsonData.length() == 0 ? new JSONObject() : new JSONObject(jsonData);
				} catch (Exception e) {
					data = new JSONObject();
				}
				callHandler.callHandler(handlerName, data, callbackId);
			}
		});
	}

	public void callback(String callbackId, String code, HashMap<String, Object> data) {
		if (callbackId == null || closed) {
			return;
		}
		try {
			JSONObject result = new JSONObject();
			result.put("code", code);
			result.put("data", data == null ? new JSONObject() : new JSONObject(data));
			// JSONObject.quote turns the id into a quoted script string literal, and the guard
			// skips the call when the page has not defined wstCallback. For example, id 7, code
			// "0" and no data call window.wstCallback("7",{"code":"0","data":{}}).
			final String js = "javascript:window.wstCallback && window.wstCallback(" + JSONObject.quote(callbackId) + "," + result.toString() + ");";
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, since close may happen between posting and
					// running.
					if (!closed) {
						webView.loadUrl(js);
					}
				}
			});
		} catch (Exception e) {
			PLog.out("bridge callback: " + e.getMessage());
		}
	}

	/**
	 * Evaluates the expression in the page and hands its value as text ("null" when undefined).
	 */
	public void getJsValue(String expression, final GetJsValueListener listener) {
		if (closed) {
			return;
		}
		// Wrapping in String(...) makes the result a string, which evaluateJavascript hands back
		// as a JSON string literal. The quotes and escapes are undone below.
		webView.evaluateJavascript("(function(){return String(" + expression + ");})()", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					try {
						// JSONTokener decodes the escapes. If that fails, only the outer quotes
						// are cut off.
						value = (String) new JSONTokener(value).nextValue();
					} catch (Exception e) {
						value = value.substring(1, value.length() - 1);
					}
				}
				if (listener != null) {
					listener.onGetJsValue(value);
				}
			}
		});
	}

	public void close() {
		closed = true;
		callHandler = null;
		pageLoadListener = null;
	}
}
