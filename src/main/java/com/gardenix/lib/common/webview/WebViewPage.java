/*
 * Hosts a WebView page that talks to the native app through a JavaScript bridge registered as
 * "wst". Page calls arrive in callHandler by handler name, which saves each call's callback id and
 * parameters under that name and replies through bridge.callback: "0000" on success, "1000" on
 * failure, and "1001" when the user cancels login or picture selection. Native-to-page calls go
 * through callJs, which builds a javascript: URL that invokes _AppCallJSFunc. Flows that leave the
 * page (file chooser, camera, QR scan) come back through onActivityResult_2, which looks up the
 * saved ids to answer. A configurable top bar, screen brightness saved at construction and
 * restored on close, and background image upload make up the rest.
 */
package com.gardenix.lib.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.common.login.OnLoginListener;
import com.gardenix.lib.common.login.QuickLoginPage;
import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.photopicker.ImageStore;
import com.gardenix.lib.common.photopicker.PhotoPickerPage;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.edit.ImageBrowserNoTitle;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;
import com.gardenix.lib.utils.ImageUploader;
import com.gardenix.lib.utils.JSONQuery;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.AppInfo;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.DWConfig;
import com.gardenix.lib.xiake.DeviceIdentify;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;
import com.yypay.sdk.OnPayFinishListener;
import com.yypay.sdk.YYPay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewPage extends BasePage {
	/**
	 * Handler names that page script sends through the bridge. callHandler compares each incoming
	 * name to these with equals, so a name must match the page's string exactly.
	 */
	public static final String HANDLERNAME_CHOOSECITY = "poco.yuepai.function.selectcity";
	public static final String HANDLERNAME_GETGPS = "poco.yuepai.function.getgps";
	public static final String HANDLERNAME_OPENCHATLIST ="poco.yuepai.function.openchatlist";
	public static final String HANDLERNAME_PAYFINISH = "poco.yuepai.function.payfinish";
	public static final String HANDLERNAME_ORDERCREATED = "poco.yuepai.function.ordercreated";
	public static final String HANDLERNAME_TTPAYFINISH = "poco.yuepai.function.ttpayfinish";
	public static final String HANDLERNAME_SETBRIGHTNESS = "poco.yuepai.function.setscreenbrightness";
	public static final String HANDLERNAME_RESETBRIGHTNESS = "poco.yuepai.function.resetscreenbrightness";
	public static final String HANDLERNAME_BACK = "poco.yuepai.function.back";
	public static final String HANDLERNAME_BINDACCOUNT = "poco.yuepai.function.bind_account";
	public static final String HANDLERNAME_QRCODESHOW = "poco.yuepai.function.qrcodeshow";
	
	/**
	 * Built in initViews, which wires page calls from it into callHandler. It is also used to
	 * reply to the page and to read JS values. Only onClose closes it, and only for popup pages.
	 */
	private JavascriptWebViewBridge bridge;

	private WebView webView;
	
	private StatusTips statusTips;
	
	private TopBar topBar;
	private ImageButton backButton;
	private View closeButton;
	private TextView titleView;
	private ImageButton moreButton;
	
	private OnNavigateListener navigateListener;
	
	private DnImg dnImage = new DnImg();
	
	/**
	 * When true, onClose closes the bridge and destroys the WebView. Otherwise the WebView
	 * outlives onClose.
	 */
	private boolean popupPage = false;
	
	/**
	 * Field initializers such as clickListener, callHandler, handler and callbackIds run after
	 * super(...) and before initViews, so they are already set when initViews wires them to views
	 * and the bridge. Each constructor builds the full view tree.
	 */
	public WebViewPage(Context context) {
		super(context);
		initViews(context);
	}

	public WebViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public WebViewPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * Only arms the one-shot flag that onPageFinish reads. History is cleared after the next page
	 * finishes loading, not at once.
	 */
	public void setClearWebHistory(boolean clear) {
		this.clearHistoryPending = clear;
	}

	@SuppressLint("JavascriptInterface") 
	private void initViews(Context context) {
		LinearLayout containerView = new LinearLayout(context);
		containerView.setOrientation(LinearLayout.VERTICAL);
		containerView.setBackgroundColor(0xffffffff);
		addView(containerView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topBar = new TopBar(context);
			topBar.setId(Utils.generateViewId());
			containerView.addView(topBar, lp);
			// The bar starts hidden, but the showTopBar(2) call at the end of initViews makes it
			// visible again.
			topBar.setVisibility(View.GONE);
		}

		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
			backButton = new ImageButton(getContext());
			backButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
			backButton.setOnClickListener(clickListener);
			topBar.addView(backButton, lp);
			// showTopBar(2) uses this generated id in its RIGHT_OF rule to place the close button
			// next to the back button.
			backButton.setId(Utils.generateViewId());
		}

	
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
			// This first close button is removed by the showTopBar(2) call at the end of
			// initViews, which creates a new one. clickListener matches clicks by identity with
			// the closeButton field, so every replacement must be stored back into this field.
			closeButton = new ImageButton(getContext());
			((ImageButton)closeButton).setButtonImage(R.drawable.dw_webview_closebtn1_normal, R.drawable.dw_webview_closebtn1_press);
			closeButton.setOnClickListener(clickListener);
			topBar.addView(closeButton, lp);
		}

		{
			// Starts at 500 scaled pixels wide. showTopBar narrows it to 300 when buttons sit on
			// both sides, or to 400 otherwise.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(500), LayoutParams.WRAP_CONTENT);
	    	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleView = new TextView(context);
			titleView.setSingleLine();
			titleView.setTextColor(0xff000000);
			titleView.setTextSize(18.0f);
			titleView.setText("");
			titleView.setGravity(Gravity.CENTER);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			topBar.addView(titleView, lp);
			
		}
		
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			statusTips = new StatusTips(context);
			statusTips.setId(Utils.generateViewId());
			// Added to the page itself rather than to the vertical containerView, so it is not
			// stacked below the WebView but centered over it.
			addView(statusTips, lp);
			statusTips.setVisibility(View.GONE);
		}

		{
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			webView = new WebView(context);
			containerView.addView(webView, rp);
	        Main.getInstance().proxySetting(webView);
			// The app cache lives in the app's private "webcache" directory. The cap of 1024 *
			// 1024 * 20 is 20,971,520 bytes.
			String appCachePath = context.getDir("webcache", 0).getPath();
			webView.getSettings().setAppCachePath(appCachePath);
			webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAppCacheEnabled(true);
		    webView.getSettings().setJavaScriptEnabled(true);
		    webView.getSettings().setDomStorageEnabled(true);
		    webView.getSettings().setGeolocationEnabled(true);
		    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT );
		    String dbPath = context.getDir("webdatabase", 0).getPath();
		    webView.getSettings().setDatabasePath(dbPath);
		    webView.getSettings().setDatabaseEnabled(true);
		    webView.getSettings().setSaveFormData(true);
		    webView.getSettings().setSavePassword(true);
		    // Appends app version, device IMEI and channel id tokens to the default User-Agent, so
		    // page servers can read them from every request.
		    webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " xkpro/" + Utils.getAppVersionNoSuffix(getContext()) + " IMEI/" + Utils.getImei() + " channel/" + DWConfig.appId);
		    
		    
			webView.requestFocus();
			bridge = new JavascriptWebViewBridge(context, webView);
	        bridge.setCallHandler(callHandler);
	        bridge.setPageLoadListener(new JavascriptWebViewBridge.OnPageLoadListener() {
				
				// Hides the loading tips, runs a pending history clear once, refreshes the title,
				// and injects login info again, because each loaded document starts with a fresh
				// window object.
				@Override
				public void onPageFinish(String url) {
					statusTips.setVisibility(View.GONE);
					// Clearing only after the new page has finished makes it the first history
					// entry. A later back press from it then leaves the page instead of returning
					// to pages visited before navigateTo.
					if(clearHistoryPending) {
						clearHistory();
						clearHistoryPending = false;
					}
					// 更新标题
					if(titleView != null) {
						titleView.setText(webView.getTitle());
					}
					updateJsLoginInfo();
				}
				
				@Override
				public void onPageStarted(String url) {
					showLoading();
					updateJsLoginInfo();
				}
			});
			// Page script reaches the bridge as window.wst.
			webView.addJavascriptInterface(bridge, "wst");
			webView.setVerticalScrollBarEnabled(false);
			
			webView.setWebChromeClient(new FileChooserChromeClient());
			
			// Downloads are not handled inside the WebView. Each download URL is handed to the
			// system as an ACTION_VIEW intent.
			webView.setDownloadListener(new DownloadListener() {
				
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
			        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        getContext().startActivity(intent);
				}
			});
		}
		
		// Must run before any setBrightness or restoreScreenBrightness call, because both only act
		// when the saved value is non-zero.
		saveScreenBrightness();
		
		showTopBar(2);
	}

    // 处理网页的文件选择以及 js 的 alert、confirm 等对话框
    private class FileChooserChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        	PLog.out("openFileChooser");
            mUploadMessage = uploadMsg;  
            // With no accept type from the page, this variant limits the chooser to images.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
            i.addCategory(Intent.CATEGORY_OPENABLE);  
            i.setType("image/*");  
            ((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    	}

        /**
         * The page's accept attribute is passed straight to setType.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        	PLog.out("openFileChooser:" + acceptType);
            mUploadMessage = uploadMsg;  
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
            i.addCategory(Intent.CATEGORY_OPENABLE);  
            i.setType(acceptType);  
            ((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }  

		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			PLog.out("onShowFileChooser");
			if(mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;
			// The intent is built from the file input's own parameters, such as accept types.
			Intent i = fileChooserParams.createIntent();
			((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			return true;
		}

    	/**
    	 * The capture argument is ignored. The intent is the same as in the two-argument variant.
    	 */
    	public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType, String capture) {
    		PLog.out("openFileChooser:" + acceptType);
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType);
            ((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage(message);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
			new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
			});
			// Covers dismissal by the back key, which does not pass through the button listener.
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			alertDialog.show();
			return true;
		}
		@Override
	    public boolean onJsBeforeUnload(WebView view, String url,  
	            String message, JsResult result) {
			PLog.out("onJsBeforeUnload:" + message);
			return super.onJsBeforeUnload(view, url, message, result);
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			PLog.out("onJsConfirm:" + message);
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage(message);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
			new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
			new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
			});
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			alertDialog.show();
			return true;
		}
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,  
				String defaultValue, JsPromptResult result) {
			PLog.out("onJsPrompt:" + message);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		@Override
		public boolean onJsTimeout() {
			PLog.out("onJsTimeout");
			return super.onJsTimeout();
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			super.onProgressChanged(view, newProgress);
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// 更新标题
			if(titleView != null) {
				titleView.setText(title);
			}
	        super.onReceivedTitle(view, title);
	    }
		
	}
	
	/**
	 * Fired at most once per navigateTo, either when the page reports ready or when the 2-second
	 * fallback runs, whichever comes first.
	 */
	public interface OnNavigateListener {
		public void onNavigateComplete(String url);
	}
	
	/**
	 * Set by navigateTo and setClearWebHistory, and consumed and reset by onPageFinish.
	 */
	private boolean clearHistoryPending = false;

	public void clearHistory() {
		if(webView != null) {
			webView.clearHistory();
		}
	}
	
	/**
	 * Clears the listener after calling it, so the page-ready handler and the 2000 ms timer
	 * together fire it at most once. The first caller decides the url passed: the timer passes the
	 * requested url, and the page-ready branch passes the page's "page" value, which may be null.
	 */
	private void notifyNavigateComplete(String url) {
		if(navigateListener != null) {
			navigateListener.onNavigateComplete(url);
			navigateListener = null;
		}
	}
	
	/**
	 * Does not load the url into the WebView. It asks the already loaded page script to navigate
	 * through web_nav_page with type inner_page. A null url does nothing and keeps any earlier
	 * listener. Otherwise the listener is replaced, and the delayed runnable completes the
	 * navigation if the page never reports ready.
	 */
	public void navigateTo(final String url, OnNavigateListener listener) {
		if(url != null) {
			clearHistoryPending = true;
			this.navigateListener = listener;
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("url", url);
			dataMap.put("type", "inner_page");
			callJs("web_nav_page", dataMap);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					notifyNavigateComplete(url);
				}
			}, 2000);
		}
	}
	
	/**
	 * Same as the two-argument form, but also sends app_page_name when one is given.
	 */
	public void navigateTo(final String url, String appPageName, OnNavigateListener listener) {
		if(url != null) {
			clearHistoryPending = true;
			this.navigateListener = listener;
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("url", url);
			dataMap.put("type", "inner_page");
			if(appPageName != null) {
				dataMap.put("app_page_name", appPageName);
			}
			callJs("web_nav_page", dataMap);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					notifyNavigateComplete(url);
				}
			}, 2000);
		}
	}	
	
	/**
	 * Also used with javascript: URLs, for example by updateJsLoginInfo, to run script in the
	 * current page.
	 */
	public void loadUrl(String url) {
		PLog.out("loadUrl:" + url);
		if(webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Only tells the page script to log out. No native state is changed here.
	 */
	public void logOut() {
		callJs("web_logout", null);
	}
	
	public boolean canWebGoBack() {
		if(webView != null && webView.canGoBack()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Set only by the openFileChooser variants and nulled once onActivityResult_2 has delivered a
	 * value.
	 */
	public ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Request codes passed to startActivityForResult, on which onActivityResult_2 dispatches.
	 * CAMERA_RESULTCODE and UPLOAD_RESULTCODE both write to cameraImagePath.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int QRCODESCAN_RESULTCODE = 2;
	public static final int CAMERA_RESULTCODE = 3;
	// 有两次cameraForResult，有一次是上传图片的选择的拍照，另一次是直接调拍照，为了区分这两个，所以定义一个UPLOAD_RESULTCODE
	public static final int UPLOAD_RESULTCODE = 4;
	public static final int UPPAY_RESULTCODE = 10;
	
	/**
	 * Shared by camera base64 encoding and upload. A new dialog is only shown after any existing
	 * one is dismissed, and the worker thread dismisses it when finished.
	 */
	public ProgressDialog mProgressDialog;

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if(requestCode == FILECHOOSER_RESULTCODE) {
			// The newer multi-URI callback is answered first. parseResult returns null when the
			// chooser was cancelled.
			if(mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				mFilePathCallback = null;
				return true;
			}
			if (null == mUploadMessage) {
				return false;
			}
            // For the older callback, a cancelled chooser or missing data delivers null, which
            // still settles the request.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            mUploadMessage.onReceiveValue(result);  
            mUploadMessage = null;
            return true;
		} else if(requestCode == QRCODESCAN_RESULTCODE) {
			// callHandler records every incoming call's id before it dispatches, so the latest
			// scan request's id is available here. Without one, the result is consumed silently.
			String callbackId = callbackIds.get(HANDLERNAME_QRCODESCAN);
			if(callbackId == null) {
				return true;
			}
			if(data == null || resultCode != Activity.RESULT_OK) {
				bridge.callback(callbackId, "1000", null);
				return true;
			}
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The scan text comes from the "result" extra and goes back to the page as
				// scanresult.
				String result = extras.getString("result");
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("scanresult", result);
				bridge.callback(callbackId, "0000", dataMap);
				return true;
			} else {
				bridge.callback(callbackId, "1000", null);
				return true;
			}
		} else if(requestCode == CAMERA_RESULTCODE) {
			// The photo is written to cameraImagePath through EXTRA_OUTPUT, so the file's
			// existence is the success test, not data. The camera handler deletes any old file
			// first, so a leftover file cannot pass.
			File imgFile = new File(cameraImagePath);
			if(resultCode == Activity.RESULT_OK && imgFile.exists()) {
				// Only a camera call made with format "base64" gets image data back. For example,
				// {format:"jpg"}, a missing format, a cancelled capture or a missing file all fall
				// through to the "1000" reply below.
				JSONObject json = callbackParams.get(HANDLERNAME_CAMERA);
				String format = null;
				if(json != null) {
					try {
						format = json.getString("format");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(format != null && format.equals("base64")) {
					if(mProgressDialog != null) {
            			mProgressDialog.dismiss();
            			mProgressDialog = null;
            		}
            		mProgressDialog = ProgressDialog.show(getContext(), "", "正在处理图片...");
            		// Decoding and encoding run off the UI thread. sendImageAsBase64 sends its own
            		// reply, so nothing is sent here.
            		new Thread(new Runnable() {
						
						@Override
						public void run() {
							sendImageAsBase64(cameraImagePath);
							
							if(mProgressDialog != null) {
				    			mProgressDialog.dismiss();
				    			mProgressDialog = null;
				    		}
						}
					}).start();
					return true;
				}
			}
			String callbackId = callbackIds.get(HANDLERNAME_CAMERA);
			bridge.callback(callbackId, "1000", null);
			return true;
		} else if(requestCode == UPLOAD_RESULTCODE) {
			// This is the photo taken from the upload dialog's camera option. On success it enters
			// the same startUpload path as a one-image album pick.
			File imgFile = new File(cameraImagePath);
			if(resultCode == Activity.RESULT_OK && imgFile.exists()) {
				startUpload(new String[] { cameraImagePath });
			} else {
				String callbackId = callbackIds.get(HANDLERNAME_UPLOADPIC);
				bridge.callback(callbackId, "1000", null);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public void onClose() {
		super.onClose();
		if(webView != null && popupPage) {
			bridge.close();
			webView.stopLoading();
			webView.destroyDrawingCache();
			webView.destroy();
			webView = null;
		}
		restoreScreenBrightness();
	}
	
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Must be set before onClose runs to take effect there.
	 */
	public void setPopupPage(boolean isPopup) {
		this.popupPage = isPopup;
	}
	/**
	 * Two-pass back flag. false means the next onBack must first ask the page; true means leaving
	 * was already approved, for example by the page's back handler or by the first pass below.
	 */
	private boolean backConfirmed = false;
	
	@Override
	public boolean onBack() {
		if(!backConfirmed) {
			bridge.getJsValue("window.AppCanPageBack", new JavascriptWebViewBridge.GetJsValueListener() {
				
				@Override
				public void onGetJsValue(String value) {
					if(value != null && value.equals("false")) {
					} else {
						if(webView != null && webView.canGoBack()) {
							webView.goBack(); //goBack()表示返回webView的上一页面
						}else{
							backConfirmed = true;
							((Activity) getContext()).onBackPressed();
						}
					}
				}
			});
			return true;
		} else {
			if(webView != null && webView.canGoBack()) {
				webView.goBack(); //goBack()表示返回webView的上一页面
				return true;
			}
			backConfirmed = false;
			return false;
		}
	}

	/**
	 * Turns the map into a JS object literal passed as the second argument. For example,
	 * callJs("web_nav_page", {url:"a'b", type:"inner_page"}) loads
	 * javascript:_AppCallJSFunc('web_nav_page',{url:'a\'b',type:'inner_page'}); with the pair
	 * order following HashMap iteration. Keys are written unquoted. A null or empty map calls the
	 * function with the name only.
	 */
	public void callJs(String callFuncName, Map<String, Object> resultMap) {
		String result = "";
		if(resultMap != null) {
			Iterator<Entry<String, Object>> iterator = resultMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();
				if(result.length() > 0) {
					result += ",";
				}
				Object value = entry.getValue();
				// Values that are not strings go in as their toString text without quotes. For
				// example, 3 becomes 3 and null becomes null.
				String valueStr = entry.getValue() + "";
				if(value instanceof String) {
					// 转义引号和反斜杠，避免字符串值破坏 js 语句
					valueStr = "'" + valueStr.replace("\\", "\\\\").replace("'", "\\'") + "'";
				}
				result += entry.getKey() + ":" + valueStr;
			}
		}
		String command = "";
		if(result.length() > 0) {
			command = "javascript:_AppCallJSFunc('" + callFuncName + "',{" + result + "});";
		} else {
			command = "javascript:_AppCallJSFunc('" + callFuncName + "');";
		}
		PLog.out("callJs:" + command);
		webView.loadUrl(command);
	}
	
	/**
	 * Sets window.__YUE_APP_USER_INFO__ to a JSON object with token, user_id and token_expirein.
	 * The JSON text is used directly as an object literal in the script. A null token or uid
	 * leaves that key out, because JSONObject.put with a null value removes the name.
	 */
	public void updateJsLoginInfo() {
		// 登录信息只给插件自己的页面
		if(webView == null || !isOwnPage(webView.getUrl())) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("token", Configure.getLoginToken());
			json.put("user_id", Configure.getLoginUid());
			json.put("token_expirein", Configure.getLoginTokenExpireIn());
		} catch (JSONException e) {
		}
		loadUrl("javascript:window.__YUE_APP_USER_INFO__ = " + json.toString() + ";");
	}
	
	/**
	 * Compares only the url's host, lowercased, so a host written in uppercase still matches one
	 * of the two fixed names. A null url, or a url without a host such as a relative path, is
	 * never treated as own. Main.isAppVendorHost is given the full url.
	 */
	private boolean isOwnPage(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		if(host == null) {
			return false;
		}
		host = host.toLowerCase();
		return host.equals("share.example") || host.equals("pages.example") || Main.isAppVendorHost(url);
	}
	
	/**
	 * Holds the latest callback id per handler name. A second call with the same name overwrites
	 * the first, so the asynchronous flows (login, camera, upload, scan) can only answer the most
	 * recent request. callbackParams keeps that call's data for the same later readers.
	 */
	private HashMap<String, String> callbackIds = new HashMap<String, String>();
	private HashMap<String, JSONObject> callbackParams = new HashMap<String, JSONObject>();
	
	public static final String HANDLERNAME_MACHINECODE = "poco.yuepai.info.machinecode";
	public static final String HANDLERNAME_APPINFO = "poco.yuepai.info.app";
	public static final String HANDLERNAME_DEVICEINFO = "poco.yuepai.info.device";
	public static final String HANDLERNAME_CHAT = "poco.yuepai.function.chat";
	public static final String HANDLERNAME_LOGIN = "poco.yuepai.function.openloginpage";
	public static final String HANDLERNAME_LOGOUT = "poco.yuepai.function.logout";
	public static final String HANDLERNAME_NETSTATUS = "poco.yuepai.info.netstatus";
	public static final String HANDLERNAME_PAY = "poco.yuepai.function.pay";
	public static final String HANDLERNAME_PAYBY = "poco.yuepai.function.payby";
	public static final String HANDLERNAME_CAMERA = "poco.yuepai.function.camera";
	public static final String HANDLERNAME_WORKPUBLISH = "poco.yuepai.function.workpublish";
	public static final String HANDLERNAME_LOGININFO = "poco.yuepai.info.login";
	public static final String HANDLERNAME_CHATINFO = "poco.yuepai.info.chat";
	public static final String HANDLERNAME_CLOSE = "poco.yuepai.function.close";
	public static final String HANDLERNAME_UPLOADPIC = "poco.yuepai.function.uploadpic";
	public static final String HANDLERNAME_IMAGEBROWSER = "poco.yuepai.function.show_album_imgs";
	public static final String HANDLERNAME_QRCODESCAN = "poco.yuepai.function.qrcodescan";
	public static final String HANDLERNAME_CALLPHONE = "poco.yuepai.function.callphone";
	public static final String HANDLERNAME_OPENLINK = "poco.yuepai.function.openlink";
	public static final String HANDLERNAME_PAGEREADY = "poco.yuepai.function.notifypageready";
    public static final String HANDLERNAME_MODULETJ = "poco.yuepai.function.moduletongji";
    public static final String HANDLERNAME_EVENTTJ = "poco.yuepai.function.eventtongji";
    public static final String HANDLERNAME_SWITCHTOPAGE = "poco.yuepai.function.switchtopage";
    public static final String HANDLERNAME_DEBUG = "poco.yuepai.function.debug";
    public static final String HANDLERNAME_SHOWTOPBAR = "poco.yuepai.function.showtopbar";
    public static final String HANDLERNAME_SHARECARD = "poco.yuepai.function.sharecard";
    public static final String HANDLERNAME_SHOWBOTTOMBAR = "poco.yuepai.function.showbottombar";
    public static final String HANDLERNAME_SHAREURL = "poco.yuepai.function.shareurl";
    public static final String HANDLERNAME_SETSETTING = "poco.yuepai.function.setting";
    public static final String HANDLERNAME_GETSETTING = "poco.yuepai.info.setting";
    public static final String HANDLERNAME_CLEARCACHE = "poco.yuepai.function.clearcache";
    public static final String HANDLERNAME_CLOSELOADING = "poco.yuepai.function.closeloading";
	private JavascriptWebViewBridge.CallHandler callHandler = new JavascriptWebViewBridge.CallHandler() {
		@Override
		public void callHandler(final String handlerName, final JSONObject data, String callbackId) {
			PLog.out(handlerName);
			callbackIds.put(handlerName, callbackId);
			callbackParams.put(handlerName, data);
			if(handlerName.equals(HANDLERNAME_MACHINECODE)) {
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				String id = DeviceIdentify.IMEI(getContext());
				dataMap.put("machinecode", id);
				bridge.callback(callbackId, "0000", dataMap);
			} else if(handlerName.equals(HANDLERNAME_APPINFO)) {
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				// Sent as the string "1" or "0", not as a boolean.
				dataMap.put("appupdate", AppInfo.hasAppUpdate ? "1" : "0");
				bridge.callback(callbackId, "0000", dataMap);
			} else if(handlerName.equals(HANDLERNAME_DEVICEINFO)) {
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("os", "android");
				dataMap.put("osver", Build.VERSION.RELEASE);
				dataMap.put("appver", Utils.getAppVersionNoSuffix(getContext()));
				dataMap.put("machinecode", DeviceIdentify.IMEI(getContext()));
				dataMap.put("model", Build.MODEL);
				bridge.callback(callbackId, "0000", dataMap);
			} else if(handlerName.equals(HANDLERNAME_CHAT)) {
				// Each key is optional and read only when present. Without senderid, the logged-in
				// user's uid and nickname are used instead. For example, {receiverid:"42"} from
				// user "42" shows a toast and replies "1000", and an empty id on either side also
				// replies "1000".
				String senderId = null;
				String receiverId = null;
				String senderName = null;
				String receiverName = null;
				try {
					if(data.has("senderid")) {
						senderId = data.getString("senderid");
					}
					if(data.has("receiverid")) {
						receiverId = data.getString("receiverid");
					}
					if(data.has("sendername")) {
						senderName = data.getString("sendername");
					}
					if(data.has("receivername")) {
						receiverName = data.getString("receivername");
					}
				} catch (JSONException e) {
				}
				
				if(senderId == null) {
					senderId = Configure.getLoginUid();
					senderName = Configure.getNickname();
				}
				if(senderId != null && receiverId != null && senderId.length() > 0 && receiverId.length() > 0) {
					if(!senderId.equals(receiverId)) {
						Main.getInstance().openChatPage(senderId, receiverId, senderName, receiverName);
						bridge.callback(callbackId, "0000", null);
					} else {
						Toast.makeText(getContext(), "不能和自己聊天！", Toast.LENGTH_LONG).show();
						bridge.callback(callbackId, "1000", null);
					}
				} else {
					bridge.callback(callbackId, "1000", null);
				}
			} else if(handlerName.equals(HANDLERNAME_LOGIN)) {
				// The reply is deferred until the login popup ends. Both listeners look up the id
				// at that time, so a newer login call's id is the one answered. On success, login
				// info is injected into the page before replying with token, userid and
				// token_expirein.
				final QuickLoginPage loginPage = new QuickLoginPage(getContext());
				loginPage.setOnLoginListener(new OnLoginListener() {
					
					@Override
					public void onLogin() {
						// 关闭登陆页
						Main.getInstance().closePopupPage(loginPage);
						Main.getInstance().onLogin();
						
						String callbackId = callbackIds.get(HANDLERNAME_LOGIN);
						if(callbackId != null) {
							updateJsLoginInfo();
							HashMap<String, Object> loginInfo = new HashMap<String, Object>();
							loginInfo.put("token", Configure.getLoginToken());
							loginInfo.put("userid", Configure.getLoginUid());
							loginInfo.put("token_expirein", Configure.getLoginTokenExpireIn());
							bridge.callback(callbackId, "0000", loginInfo);
						}
					}

					@Override
					public void onCancel() {
						String callbackId = callbackIds.get(HANDLERNAME_LOGIN);
						if(callbackId != null) {
							bridge.callback(callbackId, "1001", null);
						}
					}
				});
				// 打开登入页
				Main.getInstance().popupPage(loginPage);
			} else if(handlerName.equals(HANDLERNAME_LOGOUT)) {
				bridge.callback(callbackId, "0000", null);
			} else if(handlerName.equals(HANDLERNAME_NETSTATUS)) {
				// Reports "off" when there is no active network or it is not available. Every type
				// other than Wi-Fi falls through to "mobile", because the mobile case shares the
				// default branch.
				String status = "off";
				ConnectivityManager connectivityManager  = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
				if(activeNetInfo != null && activeNetInfo.isAvailable()) {
					switch (activeNetInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:  
                    	status = "wifi";
						break;
                    case ConnectivityManager.TYPE_MOBILE:
                    default:
                    	status = "mobile";
                    	break;
                    }
				}
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("type", status);
				bridge.callback(callbackId, "0000", dataMap);
			} else if(handlerName.equals(HANDLERNAME_PAY)) {
				// A missing pay_url makes getString throw, which leaves payUrl null, so the reply
				// is "1000". Once payment finishes, the reply is always "0000", and the outcome
				// travels in code, msg and callback_data. Only code 1 broadcasts PAY_FINISH with
				// the order_return_url read from callback_data.
				String payUrl = null;
				try {
					payUrl = data.getString("pay_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(payUrl != null) {
					YYPay.startPay((Activity) getContext(), payUrl, new OnPayFinishListener() {
						
						@Override
						public void onPayFinish(int code, String msg, final String callbackData) {
							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("code", code);
							dataMap.put("msg", msg);
							dataMap.put("callback_data", callbackData);
							bridge.callback(callbackId, "0000", dataMap);
							JSONQuery query = new JSONQuery(callbackData);
							if(code == 1) {
								Event.sendEvent(EventId.PAY_FINISH, query.getString("order_return_url"));
							}
							
							if(msg != null && msg.length() > 0) {
								Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
							}
						}
					});
				} else {
					bridge.callback(callbackId, "1000", null);
				}
			} else if(handlerName.equals(HANDLERNAME_CAMERA)) {
				// Makes sure the cache directory exists and deletes any old photo, so the
				// existence check in onActivityResult_2 only passes for a new capture. The reply
				// comes from onActivityResult_2, or "1000" here if no camera activity can be
				// started.
				File tmpFilePathFile = new File(Utils.getSdcardPath() + "/DoWhatLib/appdata/cache");
				if(!tmpFilePathFile.exists()) {
					tmpFilePathFile.mkdirs();
				}
				File cameraImage = new File(cameraImagePath);
				if(cameraImage.exists()) {
					cameraImage.delete();
				}
				Uri uri = Uri.fromFile(cameraImage);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	        	try {
					((Activity)getContext()).startActivityForResult(intent, CAMERA_RESULTCODE);
				} catch (Exception e) {
					bridge.callback(callbackId, "1000", null);
				}
			} else if(handlerName.equals(HANDLERNAME_LOGININFO)) {
				// Returns the login uid under the key pocoid, together with the location id.
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("pocoid", Configure.getLoginUid());
				dataMap.put("locationid", Configure.getLocationId());
				bridge.callback(callbackId, "0000", dataMap);
			} else if(handlerName.equals(HANDLERNAME_CHATINFO)) {
				HashMap<String, Object> ins;
				// The unread count is looked up for the current login uid and sent back as a
				// string.
				int totalUnreadMsgCount = MQTTChat.getUnreadMsgCount(Configure.getLoginUid());
				ins = new HashMap<>();
				PLog.out("unread_msgcount:" + totalUnreadMsgCount);
				ins.put("unread_msgcount", "" + totalUnreadMsgCount);
				bridge.callback(callbackId, "0000", ins);
			} else if(handlerName.equals(HANDLERNAME_CLOSE)) {
				// The reply is sent after the page has been asked to close itself.
				Main.getInstance().closePopupPage(WebViewPage.this);
				bridge.callback(callbackId, "0000", null);
			} else if(handlerName.equals(HANDLERNAME_UPLOADPIC)) {
				// A missing max_selection (the -1 sentinel) defaults to 1 image. src_opts
				// "camera_album" first asks the user to pick album or camera, and cancelling that
				// dialog replies "1001". Any other value goes straight to the album picker. The
				// actual reply comes later from the picker, camera or upload flow.
				int maxNumber = -1;
				String srcOpts = null;
		    	try {
		    		if(data.has("max_selection")) {
		    			maxNumber = data.getInt("max_selection");
		    		}
		    		if(data.has("src_opts")) {
		    			srcOpts = data.getString("src_opts");
		    		}
				} catch (JSONException e) {
				}
		    	if(maxNumber == -1) {
		    		maxNumber = 1;
		    	}
		    	if(srcOpts != null && srcOpts.equals("camera_album")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					final int maxNumberTmp = maxNumber;
					builder.setItems (new String[]{"从相册选", "拍一张"}, new DialogInterface.OnClickListener()
					{
		                @Override
		                public void onClick(DialogInterface dialog, int which)
		                {
		                    switch (which)
		                    {
		                       // 选择相册
		                        case 0:
		                        	showPhotoPicker(maxNumberTmp);
		                        break;
		                        // 打开相机
		                        case 1:
		                        	openCamera();
		                        break;
		                    }
		                }
		    		});
					builder.setTitle("选择图片来源");
					AlertDialog m_dialog = builder.create();
					m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							String callbackId = callbackIds.get(HANDLERNAME_UPLOADPIC);
							if(callbackId != null) {
								HashMap<String, Object> dataMap = new HashMap<String, Object>();
								dataMap.put("message", "user cancel upload");
								bridge.callback(callbackId, "1001", null);
							}
						}
					});
					m_dialog.show();
		    	} else {
	            	showPhotoPicker(maxNumber);
		    	}
			} else if(handlerName.equals(HANDLERNAME_IMAGEBROWSER)) {
				// Only array items that have a url are kept, and text defaults to "" through
				// optString. The index is clamped into range: with 3 images, 7 becomes 2 and -1
				// becomes 0. Nothing opens when no images are collected, and this branch sends no
				// reply.
				List<ImageStore.ImageInfo> images = new ArrayList<ImageStore.ImageInfo>();
				int index = 0;
				try {
		    		if(data.has("index")) {
		    			index = data.getInt("index");
		    		}
		    		if(data.has("img_arr")) {
		    			JSONArray imgsArr = data.getJSONArray("img_arr");
		    			for (int i = 0; i < imgsArr.length(); i++) {
		    				JSONObject imgItemData = (JSONObject) imgsArr.get(i);
		    				if(imgItemData.has("url")) {
		    					ImageStore.ImageInfo imgInfo = new ImageStore.ImageInfo();
				    			imgInfo.image = imgItemData.getString("url");
				    			imgInfo.describe = imgItemData.optString("text");
				    			images.add(imgInfo);
		    				}
		    			}
		    		}
				} catch (JSONException e) {
				}
				if(images.size() > 0) {
					if(index < 0) {
						index = 0;
					}
					if(index >= images.size()) {
						index = images.size() - 1;
					}
					ImageStore.ImageInfo[] imageInfos = images.toArray(new ImageStore.ImageInfo[images.size()]);
					ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
					imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/DoWhatLib/local/pageimgcache");
					imageBrowser.setImages(imageInfos, index);
					Main.getInstance().popupPage(imageBrowser);
				}
			} else if(handlerName.equals(HANDLERNAME_CALLPHONE)) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call. The reply is "0000" even when the number is missing or no dialer exists.
				String phoneNumber = "";
				try {
					phoneNumber = data.getString("number");
				} catch (JSONException e) {
				}
				if(phoneNumber != null && phoneNumber.length() > 0) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
						getContext().startActivity(intent);
					} catch (Exception e) {
					}
				}
				bridge.callback(callbackId, "0000", null);
			} else if(handlerName.equals(HANDLERNAME_OPENLINK)) {
				// An empty or missing url is skipped, but the reply is still "0000".
				String url = "";
				try {
					url = data.getString("url");
				} catch (JSONException e) {
				}
				if(url != null && url.length() > 0) {
					Main.getInstance().openLink(url);
				}
				bridge.callback(callbackId, "0000", null);
			} else if(handlerName.equals(HANDLERNAME_PAGEREADY)) {
				// Ends a pending navigateTo early, before its 2-second fallback. A missing "page"
				// key passes null to the listener.
				String url = null;
				try {
					url = data.getString("page");
				} catch (JSONException e) {
				}
				notifyNavigateComplete(url);
				bridge.callback(callbackId, "0000", null);
			} else if(handlerName.equals(HANDLERNAME_SHOWTOPBAR)) {
                // The type is parsed from a string, so "2" selects layout 2. A missing or
                // non-numeric type leaves the bar unchanged, and the reply is still "0000".
                int type = -1;
                try {
                	String typeStr = data.getString("type");
                	if(typeStr != null) {
                   	 type = Integer.parseInt(typeStr);
                    } else {
                   	 type = -1;
                    }
                } catch (Exception e) {
                	type = -1;
                }
                if(type != -1) {
                	showTopBar(type);
                }
				
				bridge.callback(callbackId, "0000", null);
			} else if(handlerName.equals(HANDLERNAME_PAYFINISH)) {
				// Broadcast without the return url that the pay branch attaches.
				Event.sendEvent(EventId.PAY_FINISH);
				bridge.callback(callbackId, "0000", null);
			} else if(handlerName.equals(HANDLERNAME_ORDERCREATED)) {
				Event.sendEvent(EventId.ORDER_CREATED);
				bridge.callback(callbackId, "0000", null);
			} else if(handlerName.equals(HANDLERNAME_SETBRIGHTNESS)) {
				// The value is a string in steps of 255. For example, "128" gives 128 / 255 ≈
				// 0.502 window brightness. Parse failures are ignored but still answered with
				// "0000".
				int brightness = -1;
				try {
                	String typeStr = data.getString("value");
                	if(typeStr != null) {
                		brightness = Integer.parseInt(typeStr);
                    } else {
                    	brightness = -1;
                    }
                } catch (Exception e) {
                	brightness = -1;
                }
				if(brightness != -1) {
					setBrightness(brightness);
				}
				bridge.callback(callbackId, "0000", null);
			} else if(handlerName.equals(HANDLERNAME_RESETBRIGHTNESS)) {
				restoreScreenBrightness();
				bridge.callback(callbackId, "0000", null);
			} else if(handlerName.equals(HANDLERNAME_BACK)) {
				// Sets the approval flag first, so the onBack pass triggered by this press skips
				// the window.AppCanPageBack query.
				if(webView != null) {
					backConfirmed = true;
					((Activity) getContext()).onBackPressed();
					bridge.callback(callbackId, "0000", null);
				}
			} else if(handlerName.equals(HANDLERNAME_CLOSELOADING)) {
				if(statusTips != null) {
					statusTips.setVisibility(View.GONE);
				}
				bridge.callback(callbackId, "0000", null);
			}
		}
	};
	
	/**
	 * The close button closes this page as a popup. The back button goes through the activity's
	 * back press and so through onBack's page query.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			if(v == closeButton) {
				Main.getInstance().closePopupPage(WebViewPage.this);
			} else if(v == backButton) {
				((Activity) getContext()).onBackPressed();
			}
		}
	};
	
	// type: 0 隐藏标题栏, 1 右侧关闭按钮, 2 返回键旁关闭按钮加更多按钮, 3 只有标题
	public void showTopBar(int type) {
		if(type == 0) {
			topBar.setVisibility(View.GONE);
		} else {
			topBar.setVisibility(View.VISIBLE);
			if(type == 2) {
				topBar.removeView(closeButton);
				if(moreButton != null) {
					topBar.removeView(moreButton);
					moreButton = null;
				}
				titleView.getLayoutParams().width = Utils.getRealPixel2(300);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		    	lp.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
		        lp.addRule(RelativeLayout.CENTER_VERTICAL);
		        // The negative margin pulls the close button 30 scaled pixels toward the back
		        // button's right edge.
		        lp.leftMargin = -Utils.getRealPixel2(30);
		        ImageButton btn = new ImageButton(getContext());
		        
		        btn.setButtonImage(R.drawable.dw_webview_closebtn1_normal, R.drawable.dw_webview_closebtn1_press);
		        topBar.addView(btn, lp);
		        btn.setOnClickListener(clickListener);
		        closeButton = btn;
		        
		        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
		    	moreButton = new ImageButton(getContext());
		    	moreButton.setButtonImage(R.drawable.dw_webview_morebtn_normal, R.drawable.dw_webview_morebtn_press);
		    	moreButton.setOnClickListener(clickListener);
				topBar.addView(moreButton, lp);
			} else if(type == 1) {
				topBar.removeView(closeButton);
				if(moreButton != null) {
					topBar.removeView(moreButton);
					moreButton = null;
				}
				titleView.getLayoutParams().width = Utils.getRealPixel2(400);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
		    	closeButton = new ImageButton(getContext());
				((ImageButton)closeButton).setButtonImage(R.drawable.dw_framework_closebtn_normal, R.drawable.dw_framework_closebtn_hover);
		    	closeButton.setOnClickListener(clickListener);
				topBar.addView(closeButton, lp);
			} else if(type == 3) {
				titleView.getLayoutParams().width = Utils.getRealPixel2(400);
				topBar.removeView(closeButton);
				if(moreButton != null) {
					topBar.removeView(moreButton);
					moreButton = null;
				}
			}
		}
	}
	
	// 生成通知网页分享结果的 js 语句
	private String getShareResultJsExpression(boolean success, String message, String shareType) {
		return "(function(){if(window.__YUEYUE__APP__.SHARE_INFO && window.__YUEYUE__APP__.SHARE_INFO &&  typeof window.__YUEYUE__APP__.SHARE_INFO.success == 'function') { var obj = new Object();obj.code = \""
				+ (success ? 1 : 0) + "\";obj.message = \"" + message + "\";obj.share_type = \"" + shareType
				+ "\"; window.__YUEYUE__APP__.SHARE_INFO.success(obj);}})()";
	}
	
	/**
	 * Builds a script that returns SHARE_INFO as a JSON string when the page defines it. Otherwise
	 * it builds a JSON string from the first img element's src and the content of the first
	 * element named description, using "" when either is missing.
	 */
	private String getShareJsExpression() {
		return "(function(){if(window.__YUEYUE__APP__ && window.__YUEYUE__APP__.SHARE_INFO) {return JSON.stringify(window.__YUEYUE__APP__.SHARE_INFO);}"
		+ "else{var result=\"\";var imgSrc =\"\";var contentStr =\"\";var arr = document.getElementsByTagName('img');"
		+ "if(arr.length > 0){imgSrc = arr[0].src; if(imgSrc == null){ imgSrc = \"\";}}"
		+ "var contentArr = document.getElementsByName('description');"
		+ "if(contentArr.length > 0){contentStr = contentStr + contentArr[0].content;"
		+ "if(contentStr == null){contentStr = \"\";}}var result = \"{\\\"content\\\": \\\"\"+contentStr+\"\\\",\\\"img\\\": \\\"\"+imgSrc+\"\\\"}\";return result;}})()";
	}
	
	/**
	 * Bound to the looper of the thread that constructs the page. Upload worker threads post
	 * toasts and progress text through it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Requires a non-zero photosize in the upload call's data. When it is missing or 0, a toast is
	 * shown and "1000" is replied without uploading. Otherwise the chosen paths go to uploadAsync.
	 */
	private void startUpload(final String[] images) {
		final String callbackId = callbackIds.get(HANDLERNAME_UPLOADPIC);
		JSONObject data = callbackParams.get(HANDLERNAME_UPLOADPIC);
		int maxSize = 0;
		try {
			String operation = null;
			if(data != null && data.has("operation")){
				operation = data.getString("operation");
			}
			if(data != null && data.has("photosize")){
				maxSize = data.getInt("photosize");
			}
		} catch (JSONException e) {
		}
		if(maxSize == 0) {
			Toast.makeText(getContext(), "参数错误！", Toast.LENGTH_LONG).show();
			bridge.callback(callbackId, "1000", null);
		} else {
			uploadAsync(images);
		}
	}
	
	/**
	 * Called from the upload thread, so dialog updates are posted to handler. The displayed
	 * percentage is capped at 99, so 100 shows as 99% until the worker dismisses the dialog.
	 */
	private ImageUploader.OnUploadProgressListener uploadProgressListener = new ImageUploader.OnUploadProgressListener() {
		
		@Override
		public void onProgress(final int progress) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(mProgressDialog != null) {
						mProgressDialog.setMessage("图片上传中..." + (progress < 100 ? progress : 99) +"%");
					}
				}
			});
		}
		
		@Override
		public void onUpload(final String path, final String url) {
		}
	};
	
	/**
	 * Runs on the worker thread started by uploadAsync, because uploadImages returns its result
	 * synchronously. With no saved callback id it returns without uploading. On success it replies
	 * with imgs, an array of {url} objects, and echoes back the call's content. On failure it
	 * replies "1000" with the message, and posts the toast because this is not the UI thread.
	 */
	private void doUpload(String[] images, ImageUploader.OnUploadProgressListener uploadProgressListener) {
		JSONObject dataObj = callbackParams.get(HANDLERNAME_UPLOADPIC);
		String callbackId = callbackIds.get(HANDLERNAME_UPLOADPIC);
		
		// callbackId 为空时不继续执行
		if(callbackId == null || callbackId.length() == 0) {
			return;
		}
		String content = null;
		int maxSize = 0;
		try {
			if(dataObj.has("content")){
				content = dataObj.getString("content");
			}
			if(dataObj.has("photosize")){
				maxSize = dataObj.getInt("photosize");
			}
		} catch (JSONException e1) {
		}
		ImageUploader uploader = new ImageUploader(getContext());
		final ImageUploader.UploadResponseInfo info = uploader.uploadImages(images, maxSize, uploadProgressListener);
		if(info.success) {
			JSONArray urlsArr = new JSONArray();
			for (int i = 0; i < info.urls.size(); i++) {
				JSONObject urlItem = new JSONObject();
				try {
					urlItem.put("url", info.urls.get(i));
					urlsArr.put(urlItem);
				} catch (JSONException e) {
				}
			}
			
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("imgs", urlsArr);
			dataMap.put("content", content);
			bridge.callback(callbackId, "0000", dataMap);
		} else {
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("message", info.message);
			bridge.callback(callbackId, "1000", dataMap);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(getContext(), info.message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
    /**
     * One fixed temp file shared by both camera flows. Each capture deletes the previous file
     * before starting.
     */
    private String cameraImagePath = Utils.getSdcardPath() + "/DoWhatLib/appdata/cache/webtemp.img";
    
	/**
	 * Same capture setup as the camera handler, but uses UPLOAD_RESULTCODE, so the photo is
	 * uploaded instead of returned. If no camera activity can be started, the upload call is
	 * answered with "1000".
	 */
	private void openCamera() {
		File tmpDir = new File(Utils.getSdcardPath() + "/DoWhatLib/appdata/cache");
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		File tmpFile = new File(cameraImagePath);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		Uri uri = Uri.fromFile(tmpFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		try {
			((Activity) getContext()).startActivityForResult(intent, UPLOAD_RESULTCODE);
		} catch (Exception e) {
			String callbackId = callbackIds.get(HANDLERNAME_UPLOADPIC);
			bridge.callback(callbackId, "1000", null);
		}
	}
    
    /**
     * A limit above 1 selects picker mode 1; otherwise mode 0. Cancelling replies "1001". On
     * choose, the picker is closed and only the first image is checked for existence and non-zero
     * size before all paths go to startUpload.
     */
    private void showPhotoPicker(int chooseMaxNumber) {
    	final PhotoPickerPage pickerPage = new PhotoPickerPage(getContext());
    	pickerPage.setChooseMaxNumber(chooseMaxNumber);
    	pickerPage.setDataType(1);
		pickerPage.setOkBtnText("开始上传");
		if(chooseMaxNumber > 1) {
			pickerPage.setMode(1);
		} else {
			pickerPage.setMode(0);
		}
		pickerPage.setOnCancelListener(new PhotoPickerPage.OnCancelListener() {
			
			@Override
			public void onCancel(View btn) {
				String callbackId = callbackIds.get(HANDLERNAME_UPLOADPIC);
				if(callbackId != null) {
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("message", "user cancel upload");
					bridge.callback(callbackId, "1001", null);
				}
			}
		});
		pickerPage.setOnChooseListener(new PhotoPickerPage.OnChooseImageListener() {
			
			@Override
			public void onChoose(ImageStore.ImageInfo[] images) {
				Main.getInstance().closePopupPage(pickerPage);
				String callbackId = callbackIds.get(HANDLERNAME_UPLOADPIC);
				if(images == null || images.length == 0) {
					Toast.makeText(getContext(), "选图异常！", Toast.LENGTH_LONG).show();
					bridge.callback(callbackId, "1000", null);
					return;
				}
				File file = new File(images[0].image);
				if(!file.exists() || file.length() == 0) {
					Toast.makeText(getContext(), "无法加载此图！", Toast.LENGTH_LONG).show();
					bridge.callback(callbackId, "1000", null);
					return;
				}
				final String[] imgPaths = new String[images.length];
				for (int i = 0; i < images.length; i++) {
					imgPaths[i] = images[i].image;
				}
				startUpload(imgPaths);
			}
		});
		Main.getInstance().popupPage(pickerPage);
    }
    
    private void showLoading(){
    	statusTips.showLoading();
	}
    
    /**
     * is_async_upload "1" or "true" skips the modal progress dialog. Any other value, or no value,
     * shows it, replacing any open one. Either way, the upload runs on a new thread that dismisses
     * the dialog when doUpload returns.
     */
    private void uploadAsync(final String[] images) {
    	boolean isAsync = false;
    	JSONObject data = callbackParams.get(HANDLERNAME_UPLOADPIC);
    	if(data != null) {
			try {
				if(data.has("is_async_upload")) {
					String isAsyncStr = data.getString("is_async_upload");
					if(isAsyncStr.equals("1") || isAsyncStr.equals("true")) {
						isAsync = true;
					}
				}
			} catch (JSONException e) {
			}
		}
    	if(!isAsync) {
    		if(mProgressDialog != null) {
    			mProgressDialog.dismiss();
    			mProgressDialog = null;
    		}
    		mProgressDialog = ProgressDialog.show(getContext(), "", "图片上传中...");
			mProgressDialog.show();
    	}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				doUpload(images, uploadProgressListener);
				if(mProgressDialog != null) {
	    			mProgressDialog.dismiss();
	    			mProgressDialog = null;
	    		}
			}
		}).start();
    }
    
	/**
	 * Holds the window brightness captured at construction. The window default is -1 (use the
	 * system setting), which passes the non-zero test. Only an exact 0 disables both setBrightness
	 * and restoreScreenBrightness.
	 */
	private float originalBrightness = 0.0f;
    private void saveScreenBrightness() {
    	originalBrightness = ((Activity)getContext()).getWindow().getAttributes().screenBrightness;
    }
    
    /**
     * Maps 0..255 onto the window's 0..1 scale. For example, 255 gives 1.0 and 51 gives 0.2.
     */
    private void setBrightness(int brightness) {
    	if(Math.abs(originalBrightness) > 0) {
    		WindowManager.LayoutParams lp = ((Activity)getContext()).getWindow().getAttributes();
        	lp.screenBrightness = brightness / 255.0f;
        	((Activity)getContext()).getWindow().setAttributes(lp);
     	}
    }
    
    /**
     * Writes back the saved value. If that was -1, the window returns to following the system
     * brightness.
     */
    private void restoreScreenBrightness() {
    	if(Math.abs(originalBrightness) > 0) {
    		WindowManager.LayoutParams lp = ((Activity)getContext()).getWindow().getAttributes();
        	lp.screenBrightness = originalBrightness;
        	((Activity)getContext()).getWindow().setAttributes(lp);
    	}
    }
    
    /**
     * Runs on the worker thread started for the camera base64 flow. The image is decoded and
     * scaled through Utils with a limit argument of 800, then compressed to JPEG at quality 100.
     * It is encoded with Base64.DEFAULT, which wraps lines, and sent as imgbase64. Any failed step
     * replies "1000", and nothing is sent when no camera callback id is saved.
     */
    private void sendImageAsBase64(final String imagePath) {
    	String callbackId = callbackIds.get(HANDLERNAME_CAMERA);
    	if(callbackId != null) {
    		Bitmap thumb = Utils.decodeFile(imagePath, 800);
    		if(thumb != null) {
    			System.gc();
    			thumb = Utils.scaleBitmap(thumb, 800);
    			if(thumb != null) {
    				System.gc();
    				try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
						String base64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
						out.close();
						HashMap<String, Object> ret = new HashMap<String, Object>();
						ret.put("imgbase64", base64);
						bridge.callback(callbackId, "0000", ret);
						return;
					} catch (Exception e) {
					}
    			}
    		}
    		bridge.callback(callbackId, "1000", null);
    	}
    }
}
