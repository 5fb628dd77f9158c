/*
 * Acts as the root plugin of an Android app: the constructor waits for storage write permission,
 * then initApp reads configuration, starts the token receiver, MQTT chat monitoring and network
 * monitoring, applies the proxy mode, loads the theme UI and schedules SD card and cache checks.
 * Pages are loaded by numeric id through PageLoader and shown with popupPage or setActivePage, and
 * openLink turns a Link into an in-app web page, a browser intent or an in-app page. Login state
 * lives in Configure, and onLogin, logout and notifyForceOffline keep the chat listeners, stored
 * login info and group data in step with it. Background work runs on plain threads and posts its
 * results back through mainHandler.
 */
package com.gardenix.lib.xiake;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.login.OnLoginListener;
import com.gardenix.lib.common.mqttchat.GroupManager;
import com.gardenix.lib.common.mqttchat.IMTokenHelper;
import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.common.mqttchat.MQTTConnection;
import com.gardenix.lib.common.player.PlayerTimeRecoder;
import com.gardenix.lib.common.statistics.ThirdPartyStat;
import com.gardenix.lib.ctrls.AlertDialog;
import com.gardenix.lib.ctrls.ProgressDialog;
import android.widget.Toast;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;
import com.gardenix.lib.framework.IPage;
import com.gardenix.lib.framework.NetworkMonitor;
import com.gardenix.lib.framework.PluginBase;
import com.gardenix.lib.framework.module.PageLoader;
import com.gardenix.lib.permissions.PermissionsHelper;
import com.gardenix.lib.request.PageDataInfo;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.ServiceUtils;
import com.gardenix.lib.setting.StorageMgrPage;
import com.gardenix.lib.theme.DynamicTheme;
import com.gardenix.lib.theme.ThemeLoadPage;
import com.gardenix.lib.theme.ThemeLoader;
import com.gardenix.lib.utils.AudioFocusUtils;
import com.gardenix.lib.utils.LogWriter;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.StorageMgr;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.WebViewProxySetting;
import com.gardenix.lib.utils.dn.DnFile;
import com.gardenix.lib.yun.AliYun;
import com.yypay.sdk.YYPay;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import android.text.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends PluginBase {
	public static final String ACTION_MSGLIST = "poco.yuepai.msglist";
	public static final String ACTION_START_PUSH = "poco.yuepai.push";

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs Main. Worker
	 * threads post every UI update through it.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Shared by logout and parseQRCode. Each of them dismisses and drops any existing dialog
	 * before creating a new one, so these two never stack dialogs.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created hidden in initApp. proxySetting dereferences it, so proxySetting must not run before
	 * initApp has built it.
	 */
	private TextView modeLabel;
	/**
	 * Built lazily on the first addGuide call and reused after that.
	 */
	private RelativeLayout guideLayout;
	private ImageView guideImage;
	
	private volatile boolean proxyChecking;
	/**
	 * When true, autoExitTask exits the app when it runs. onStart clears the flag and removes the
	 * task. The flag also suppresses the toast for a failed chat login.
	 */
	protected boolean autoExitPending = false;
	private ThemeLoader themeLoader = null;
	/**
	 * Rereads the stored configuration whenever the token update broadcast arrives, so login
	 * fields read later come from the refreshed config. The field is set to null after
	 * unregistering.
	 */
	private BroadcastReceiver tokenUpdateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Configure.readConfig(getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			PLog.out("update token");
		}
	};
	
	private Runnable autoExitTask = new Runnable() {
		
		@Override
		public void run() {
			if (autoExitPending) {
				PLog.out("app auto close");
				exit();
			}
		}
	};
	
	/**
	 * Group messages are ignored here. For history, only the first message's destination is
	 * checked, so one batch is accepted or skipped as a whole.
	 */
	private MQTTChat.OnReceiveListener chatMsgListener = new MQTTChat.OnReceiveListener() {
		
		@Override
		public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {
			if (msgs != null && msgs.length > 0 && !"group".equals(msgs[0].msgDst))
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			
		}
		
		@Override
		public void onReceivedMsg(MQTTChatMsg msg) {
			if (msg == null || "group".equals(msg.msgDst))
				return;
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
	};
	
	/**
	 * disconnected == true means the server dropped this login, which goes to the forced-offline
	 * dialog. Any other loss restarts monitoring, which re-registers listeners and reconnects with
	 * the current uid.
	 */
	private MQTTConnection.ConnectListener connectListener = new MQTTConnection.ConnectListener() {
		
		@Override
		public void onConnectLost(boolean disconnected) {
			if(disconnected){
				notifyForceOffline();
			}else{
				startChatMsgMonitor();
				Toast.makeText(getContext(), "已掉线，重连中...", 0).show();
			}
		
		}
		
		@Override
		public void onConnecting() {
		}
		
		@Override
		public void onConnected(boolean success) {
			// After a failed connect, a retry is scheduled in 30000 ms. The retry starts
			// monitoring again only if the connection is still down by then.
			if(!success) {
				if(!autoExitPending)
					Toast.makeText(getContext(), "登陆失败，30秒后重试", 0).show();
				
				mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(MQTTChat.getInstance().isConnected() == false) {
							startChatMsgMonitor();
						}
					}
				}, 30000);
			}
		}

		@Override
		public void onAutoReconnecting() {
	
		}

		@Override
		public void onAutoReconnected(boolean success) {
			// A successful automatic reconnect re-initialises group data for whichever uid is
			// logged in at that moment.
			if(success)
				GroupManager.getInstance().initGroupManager(Configure.getLoginUid());
			
		}
	};
	/**
	 * Holds pending statistics URLs for sendTj. This list and tjSending are only touched while
	 * holding the lock on this list.
	 */
	private ArrayList<String> tjUrlQueue = new ArrayList<String>();
	private boolean tjSending = false;
	private Runnable proxyCheckResetTask = new Runnable() {
		
		@Override
		public void run() {
			proxyChecking = false;
		}
	};

	/**
	 * Permission requests need an Activity, so the context must be one. A denial finishes the
	 * activity. A grant, or an existing grant, leads into initApp.
	 */
	public Main(Context context) {
		super(context);
		
		if(!PermissionsHelper.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			
			PermissionsHelper.requestPermissions((Activity)context, 
					new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 
					new PermissionsHelper.OnRequestPermissionListener() {
				
					@Override
					public void onComplete(boolean isGranted) {
						if(isGranted) {
							initApp(getContext());
						}else {
							((Activity)getContext()).finish();
						}
					}
			});
		}else {
			initApp(context);
		}
	}
	
    /**
     * Turns a string like "{a=1, b=2}" into {a="1", b="2"}: the outer braces are removed, the rest
     * is split on commas, and each part is split at its first '='. A part such as "=x" (index 0)
     * or "k=" (the '=' is the last character) is skipped. A value containing a comma is cut at
     * that comma, and an empty or null input gives an empty map.
     */
    private Map<String, String> parseParams(String str) {
    	Map<String, String> result = new HashMap<String, String>();
    	if(TextUtils.isEmpty(str)) return result;
    	if(str.charAt(0) == '{') {
    		str = str.substring(1);
    	}
    	if(str.length() > 1 && str.charAt(str.length() - 1) == '}') {
    		str = str.substring(0, str.length() - 1);
    	}
    	String[] paramsStrs = str.split(",");
    	for (String paramsStr : paramsStrs) {
			if(TextUtils.isEmpty(paramsStr)) continue;
			int index = paramsStr.indexOf("=");
			if(index <= 0 || index + 1 >= paramsStr.length()) continue;
			String key = paramsStr.substring(0, index).trim();
			String value = paramsStr.substring(index + 1, paramsStr.length()).trim();
			result.put(key, value);
		}
    	
    	return result;
    }
    
	/**
	 * The order matters here. Configuration is read before the chat monitor reads the login uid.
	 * modeLabel exists before proxySetting uses it. The theme UI is loaded before the launch
	 * intent can pop pages over the home page.
	 */
	private void initApp(Context context) {
		final Activity activity = (Activity)context;
		try {
			// The hardware acceleration flag is looked up by reflection. Any failure is swallowed
			// so that startup continues.
			Field f = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
			if(f != null) {
				int value = f.getInt(null);
				Method m = Window.class.getMethod("setFlags", int.class, int.class);
				if(m != null) {
					m.invoke(activity.getWindow(), value, value);
				}
			}
		} catch (Exception e) {
		}
		
		try {
			// WebView remote debugging is enabled only when the app is built debuggable and the
			// method exists.
			Method m = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
			if(m != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				PLog.out("web debug mode");
				m.invoke(null, true);
			}
		} catch (Exception e) {
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		modeLabel = new TextView(getContext());
		modeLabel.setTextColor(Color.RED);
		modeLabel.setText("开发者模式");
		addView(modeLabel, lp);
		modeLabel.setVisibility(View.GONE);
		
		
		// A failed read is only logged. Later steps then see whatever Configure held before the
		// read.
		try {
			Configure.readConfig(getContext());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		PlayerTimeRecoder.init(getContext());

		startTokenUpdateReceiver();
		AliYun.getInstance(getContext());
		AppInfo.checkAPPStatus();
		AudioFocusUtils.initAudioFocus(getContext());
		
		ThirdPartyStat.initStat(getContext());
		
		// The default image cache is capped at 1024*1024*1024 = 1073741824 bytes and served by 3
		// threads.
		DnFile.setDefaultCachePath(Utils.getSdcardPath() + "/DoWhatLib/local/pageimgcache");
		DnFile.setDefaultCacheSize(1024 * 1024 * 1024);
        DnFile.setDefaultThreadPool(3);
        Utils.init((Activity)context);
		// A null WebView means only the process-wide proxy settings and the payment SDK proxy are
		// changed.
		proxySetting(null);
        startChatMsgMonitor();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        NetworkMonitor.getInstance().startMonitor(context);
        
        loadUI();

        Activity context_ = (Activity)context;
        
        // The cache check runs 2000 ms after init and the SD card check runs after 1000 ms, so any
        // SD card warning appears before the cache cleanup prompt.
        mainHandler.postDelayed(new Runnable() {
        	@Override
			public void run() {
        		checkCacheSize();
			}
        }, 2000);

		mainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!isSdcardReady())
					Utils.msgBox(getContext(), "SD卡不可用或未放置SD卡,部分功能可能无法正常使用");
				else {
					// 50 * 1024 * 1024 = 52428800 bytes is the free-space threshold for the
					// low-storage warning.
					if(Utils.getSdcardAvaiableSize() < 50 * 1024 * 1024)
						Utils.msgBox(getContext(), "SD卡存储空间小于50M,部分功能可能无法正常使用");
				}
			}
		}, 1000);
		
		// Handles the intent that started the activity. Later intents arrive through onNewIntent.
		handleLaunchIntent(((Activity)context).getIntent());
	}
	
	private void handleLaunchIntent(Intent intent) {
		if(intent != null) {
			
			// The popup opens only for the two push/message-list actions, and only while a user is
			// logged in. Otherwise the intent is ignored.
			if((ACTION_MSGLIST.equals(intent.getAction()) || ACTION_START_PUSH.equals(intent.getAction())) && Configure.isLogin()) {
				IPage popupPage = PageLoader.loadPage(1330002, getContext());
				if(popupPage != null)
					popupPage(popupPage);
			}
		}
	}
	
	/**
	 * The same web page id is used with different top bar modes: openLink passes 0 for a link with
	 * no type and 2 for inner_web.
	 */
	private void openUrlPage(String url, int loadMode) {
		IPage page = PageLoader.loadPage(17, getContext());
		page.callMethod("loadUrl", url);
		page.callMethod("setPopupPage", true);
		page.callMethod("showTopBar", loadMode);
		popupPage(page);
	}
	
	/**
	 * Ready means that external storage is mounted and that the configured save path exists as a
	 * non-null string and is writable.
	 */
	private boolean isSdcardReady() {
		boolean ready = false;
		String status = Environment.getExternalStorageState();
    	if(Environment.MEDIA_MOUNTED.equals(status)) {
    		String path = Configure.getSavePath();
    		if(path != null) {
    			if(new File(path).canWrite()) {
    				ready = true;
    			}
    		}
    	}
    	
    	return ready;
	}
	
    /**
     * computeSize runs on a worker thread. The callback removes itself on its first run so the
     * prompt shows at most once per check, and it appears only when StorageMgr reports a warning.
     */
    private void checkCacheSize() {
        new Thread(new Runnable() {
        	
			@Override
			public void run() {
	        	StorageMgr.getInstance().computeSize();
	        	StorageMgr.getInstance().addComputeCallback(new Runnable() {
					@Override
					public void run() {
						StorageMgr.getInstance().removeComputeCallback(this);
		        		if(StorageMgr.getInstance().isWarning()) {
		        			String title = "缓存清理";
		        			String text = "您的缓存文件大小已有"
		        					+ StorageMgr.getInstance().formatFileSize(StorageMgr.getInstance().getCacheSize()) 
		        					+ "，是否需要清理？";
		        	
		        			AlertDialog alertDialog = new AlertDialog(getContext());
		        			alertDialog.setText(title, text);
		        			alertDialog.setPositiveButton("去清理", new View.OnClickListener() {

		        				@Override
		        				public void onClick(View v) {
		        					StorageMgrPage page = new StorageMgrPage(getContext());
		        					popupPage(page);
		        				}
		        	        });
		        	
		        			alertDialog.setNegativeButton("取消", null);
		        			alertDialog.show();
		        		}
					}
				});
			}
		}).start();
    }
    
	/**
	 * Casts the base class singleton, so it is valid only while Main is the registered plugin
	 * instance.
	 */
	public static Main getInstance() {
        return (Main)PluginBase.getInstance();
    }

    @Override
    protected IPage createPage(int pageid, Object[] params) {
        // Created pages become the active page directly instead of being popped up.
        return setActivePage(pageid, params);
    }
    
    /**
     * The first call builds a full-screen overlay with background 0xaa000000, which is black at
     * alpha 0xaa (170 of 255). The image inside is screen width by screen height minus
     * getRealPixel2(20), and tapping it hides the overlay.
     */
    public void addGuide(int resId) {
    	if(guideLayout == null) {
	    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    	guideLayout = new RelativeLayout(getContext());
	    	guideLayout.setBackgroundColor(0xaa000000);
	    	addView(guideLayout, lp);
	    	
			lp = new FrameLayout.LayoutParams(Utils.getScreenW(), Utils.getScreenH() - Utils.getRealPixel2(20));
			guideImage = new ImageView(getContext());
			guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
	    	guideLayout.addView(guideImage, lp);
	    	
	    	guideImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					guideLayout.setVisibility(View.GONE);
				}
			});
    		guideLayout.setVisibility(View.GONE);
    	}
    	// Every call, including the first, shows the overlay and swaps in the new image resource.
    	guideLayout.setVisibility(View.VISIBLE);
		guideImage.setImageResource(resId);
    }

	@Override
	protected IPage loadPage(int pageid) {
		return PageLoader.loadPage(pageid, getContext());
	}

	public void clearMsgNotification() {
		NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the notification with id 1001.
		notificationManager.cancel(1001);
	}

	/**
	 * Network monitoring, chat and pending requests are stopped before the activity finishes, so
	 * no callbacks reach a closing activity.
	 */
	public void exit() {
		NetworkMonitor.getInstance().stopMonitor(getContext());
		stopChatMsgMonitor();
		RequestContoller.getInstance().stopAll();

		((Activity)getContext()).finish();
	}
	
	/**
	 * The theme comes from memory, then from local storage for DWConfig.appId, and otherwise from
	 * the network through ThemeLoadPage. Each path ends in onUILoadComplete, which on the network
	 * path runs only when the page's load callback fires.
	 */
	public void loadUI() {
		if(DynamicTheme.isThemeReady()) {
			onUILoadComplete();
			PLog.out("theme", "from memory");
			return;
		}
		
		DynamicTheme theme = new DynamicTheme();
		if(theme.loadTheme(DWConfig.appId)) {
			DynamicTheme.setTheme(theme);
			onUILoadComplete();
			PLog.out("theme", "from local");
		}else {
			PLog.out("theme", "from net");
			ThemeLoadPage page = new ThemeLoadPage(getContext());
			page.loadTheme(new Runnable() {
				
				@Override
				public void run() {
					onUILoadComplete();
				}
			});
			
			popupPage(page);
		}
	}

	public void logout(final String userId, final String accessToken) {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(
					getContext());
		}
		progressDialog.setMessage("正在退出...");
		progressDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject params = new JSONObject();
				try {
					// The token and user id are added only when config info exists. Otherwise an
					// empty JSON object is sent.
					if (Configure.getConfigInfo(false) != null) {
						params.put("access_token", accessToken);
						params.put("user_id", userId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// ServiceUtils.logout runs on the worker thread. Its boolean result is then handed
				// to the main thread.
				final boolean logout = ServiceUtils.logout(params);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						// On success, popups close and chat stops before login info is cleared and
						// saved. Then the home page opens, the group data for the passed userId is
						// cleared, the logout event is sent and the IM token is updated.
						if (logout) {
							closeAllPopupPage();
							//退出登陆时停止看mqtt建立
							stopChatMsgMonitor();
							
							Configure.clearLoginInfo();
							Configure.saveConfig(getContext());
							openHomePage();
							//清除群数据
							GroupManager.getInstance().clear(userId);
							
							//退出发出通知
							Event.sendEvent(EventId.LONGOUT_ACTION, "");
							
			    			IMTokenHelper.updateToken();
							//退出登陆提示
							Toast.makeText(getContext(), "退出成功", 1).show();

						} else {
							Toast.makeText(getContext(), "退出登录失败，请检查网络并重试",
									1).show();
						}
						// The progress dialog is dismissed whether the logout succeeded or failed.
						if(progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * The uid and token are captured before clearLoginInfo wipes them, so that the later logout
	 * call can still send them.
	 */
	public void notifyForceOffline() {
		final String tmpUid = Configure.getLoginUid();
		final String tmpToken = Configure.getLoginToken();
		//掉线时停止看mqtt建立
		stopChatMsgMonitor();
		Configure.clearLoginInfo();
		Configure.saveConfig(getContext());
		AlertDialog alertDialog = new AlertDialog(
				getContext());

		String title = "提示";
		String text = "另一个用户正在登录此账号，你已被强制下线";

		alertDialog.setText(title, text);
		// "Re-login" closes popups and opens the login page. The negative button and cancelling
		// both go home and log out with the captured credentials.
		alertDialog.setPositiveButton("重新登录",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeAllPopupPage();
						openLoginPage();
					}
				});

		alertDialog.setNegativeButton("确定",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openHomePage();
						logout(tmpUid, tmpToken);
					}
				});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				openHomePage();
				logout(tmpUid, tmpToken);
			}
		});
		// A touch outside the dialog does not dismiss it, so the user has to pick one of the two
		// outcomes.
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.show();
	
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		// The payment SDK sees every activity result before the base class does.
		YYPay.parseResult(requestCode, resultCode, data);
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onBack() {
        boolean result = false;
        if(activePage != null) {
        	result = activePage.onBack();
        }
        if(!result) 
        	result = handleBack();
        return result;
    }

    /**
     * Config is saved after super.onClose, and the token receiver is unregistered last.
     */
    @Override
    public void onClose() {
        super.onClose();
		PLog.out("supe onDestroy");
		LogWriter.getInstance().close();
		Configure.saveConfig(getContext());
		this.stopTokenUpdateReceiver();
    }
    
    /**
     * Called after a successful login: it starts chat monitoring with the new uid, refreshes app
     * info, requests group lists and broadcasts the login event.
     */
    public void onLogin() {
    	//登录成功启动消息监听
		startChatMsgMonitor();
		//登录成功更新APP信息
		AppInfo.updateFromServer();
		//登录成功请求群数据
		GroupManager.getInstance().getGroupListData(Configure.getLoginUid());
		
		//登录成功通知
		Event.sendEvent(EventId.LONGIN_ACTION, "");
    }

    @Override
    public void onNewIntent(Intent data) {
        super.onNewIntent(data);
        
        handleLaunchIntent(data);
    }

    @Override
    public void onRelease() {
        // Popups close before the active page so each page receives its close before the views are
        // removed.
        closeAllPopupPage();
        if(activePage != null) {
            activePage.onClose();
        }
        removeAllViews();
		stopChatMsgMonitor();
		PlayerTimeRecoder.release();
        
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onStart() {
		// Returning to the foreground cancels any pending automatic exit.
		if(autoExitPending) {
			autoExitPending = false;
			mainHandler.removeCallbacks(autoExitTask);
		}
		
		super.onStart();
	}
	
	/**
	 * The home page opens first. Then a "goto" extra on the activity's intent is opened as a link
	 * on top of it.
	 */
	public void onUILoadComplete() {
		openHomePage();
		
		Intent intent = ((Activity)getContext()).getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				String url = bundle.getString("goto");
				if(url != null)
					openLink(url);
			}
		}
	}
	
	/**
	 * Does nothing unless a non-empty login uid exists.
	 */
	public void openChatPage(String toUserId, String nick) {
		String fromUserId = Configure.getLoginUid();
		String myNick = Configure.getNickname();
		if(fromUserId != null && fromUserId.length() > 0) {
			openChatPage(fromUserId, toUserId, myNick, nick);
		}
	}
	
    public void openChatPage(String fromUserId, String toUserId, String myNick, String nick) {
    	IPage page = PageLoader.loadPage(1330003, getContext());
    	// The argument order is target uid, own uid, target nick, own nick.
    	page.callMethod("setUserId", toUserId, fromUserId, nick, myNick);
    	popupPage(page, true);
    }
	
	/**
	 * Replaces whatever page is active with the home page after closing all popups.
	 */
	public void openHomePage() {
		closeAllPopupPage();
		setActivePage(1330045, null);
	}
	
    public void openLink(Link link) {
    	if(link == null) return;
    	String url = link.url;
    	PLog.out("openLink:" + url);
    	if(!TextUtils.isEmpty(link.urlWifi)){
    		if(Utils.isWifi() || TextUtils.isEmpty(url)){
    			url = link.urlWifi;
    		}
    	}
    	if(url != null) {
    		if(link.valuesForUrl != null){
    			for (Map.Entry<String, String> entry : link.valuesForUrl.entrySet()) {
					if(entry.getValue() != null){
						if(url.contains("?")){
							url = url + "&" + entry.getKey()+"="+URLEncoder.encode(entry.getValue());
						}else{
							url = url + "?" + entry.getKey()+"="+URLEncoder.encode(entry.getValue());
						}
					}
				}
    		}
    		if(link.type == null || link.type.length() == 0) {
    			openUrlPage(url, 0);
    		} else {
    			if(link.values != null) {
    				// A tjurl value is sent to the statistics queue before the link is dispatched.
    				String tjurl = link.values.get("tjurl");
    				if(tjurl != null && tjurl.length() > 0)
    					sendTj(tjurl);
    			}
				
				if(link.type.equals("inner_web") || link.type.equals("outside_web")) {
					// Only URLs whose host ends with the vendor domain get login_info, which is
					// the URL-encoded JSON of the token, uid, expiry, versions and channel.
					if(isAppVendorHost(url)) {
						JSONObject json = new JSONObject();
						try {
							json.put("token", Configure.getLoginToken());
							json.put("user_id", Configure.getLoginUid());
							json.put("token_expirein", Configure.getLoginTokenExpireIn());
							json.put("app_ver", Utils.getAppVersionNoSuffix(getContext()));
							json.put("sdk_ver", "1.0.0");
							json.put("app_channel", DWConfig.appId);
						} catch (JSONException e) {
						}
						String hashTag = null;
						int hashIndex = url.indexOf('#');
						if(hashIndex != -1) {
							hashTag = url.substring(hashIndex);
							url = url.substring(0, hashIndex);
						}
						
						String loginInfo = URLEncoder.encode(json.toString());
						if(url.contains("?")) 
							url += "&login_info=" + loginInfo;
						else
							url += "?login_info=" + loginInfo;
	
						if(hashTag != null) {
							url += hashTag;
						}
					}
					
					if(link.type.equals("inner_web")) {
						if(link.values != null) {
							String compurl = link.values.get("comp_url");
							String compver = link.values.get("comp_ver");
							// When both comp_url and comp_ver are set and the app version is at
							// least comp_ver (for example, 2.1 against 2.0.5 compares as 1),
							// comp_url is opened instead. A version that fails to parse falls back
							// to the normal page.
							if(compurl != null && compurl.length() > 0 && compver != null && compver.length() > 0) {
								
								try {
									if(compareVersion(Utils.getAppVersionNoSuffix(getContext()), compver) >= 0) {
										openLink(compurl);
										return;
									}
								} catch (Exception e) {
								}
							}	
						}
						
						openUrlPage(url, 2);
					} else if(link.type.equals("outside_web")) {
						// Hands the URL to whatever activity handles ACTION_VIEW. If none is
						// found, the exception is swallowed and nothing opens.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							getContext().startActivity(intent);
						} catch (Exception e) {
						}
					} 
				} else if(link.type.equals("inner_app")) {
					if(link.values != null) {
						// A non-numeric pid throws inside the try and is ignored. Ids 1330001 and
						// 1330045 both go to the home page, and any other id is popped up with all
						// link values passed as params.
						String pid = link.values.get("pid");
						if(pid != null && pid.length() > 0) {
							try {
								int ipid = Integer.parseInt(pid);
								if(ipid == 1330001) {
									openHomePage();
								}else if (ipid == 1330045) {
									openHomePage();
								}else if (ipid == 1330002) {
									IPage page = PageLoader.loadPage(ipid, getContext());
									if(page != null) {
										page.callMethod("setParams", link.values);
										popupPage(page, false);
									}
								}else {
									IPage page = PageLoader.loadPage(ipid, getContext());
									if(page != null) {
										page.callMethod("setParams", link.values);
										popupPage(page, false);
									}
								}
							} catch (Exception e) {
							}
						}
					}
				} else if(link.type.equals("outside_app")) {
				}
    		}
    	}
    }
    
    /**
     * Builds a Link from the template string and dispatches it through openLink(Link).
     */
    public void openLink(String templateUrl) {
    	openLink(new Link(templateUrl));
    }
    
    /**
     * Compares dot-separated numeric versions segment by segment, and a missing segment counts as
     * 0. For example, "1.10" against "1.9" gives 1 because 10 > 9, and "1.0" against "1" gives 0.
     * A non-numeric segment throws NumberFormatException to the caller.
     */
    private int compareVersion(String a, String b) {
    	String[] pa = a.split("\\.");
    	String[] pb = b.split("\\.");
    	for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
    		int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
    		int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
    		if(va != vb) return va < vb ? -1 : 1;
    	}
    	return 0;
    }
    
    /**
     * The host is lower-cased before the suffix test. A URL with no host, such as a relative path,
     * returns false.
     */
    public static boolean isAppVendorHost(String url) {
    	String host = Uri.parse(url).getHost();
    	return host != null && host.toLowerCase().endsWith(".appvendor.example");
    }
    
    public void openLoginPage() {
    	final IPage page = PageLoader.loadPage(1330044, getContext());
    	page.callMethod("setPhoneNum",Configure.getLoginPhoneNum());
    	popupPage(page);
    	// The listener is attached after the page is shown. A successful login runs Main.onLogin
    	// and then closes this login page.
    	page.callMethod("setOnLoginListener", new OnLoginListener() {
			
			@Override
			public void onLogin() {
				Main.this.onLogin();
				closePopupPage(page);
			}

			@Override
			public void onCancel() {
				
			}
		});
    	
    }
    
    /**
     * The progress dialog shows while the worker thread queries the server. A result with code 1
     * opens its link. Otherwise the server's message is shown, or a generic failure toast if there
     * is no message.
     */
    public void parseQRCode(final String codeData) {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(
					getContext());
		}
		progressDialog.setMessage("正在读取二维码信息...");
		progressDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject params = new JSONObject();
				try {
					params.put("code_data", codeData);
					params.put("user_id", Configure.getLoginUid());
					params.put("access_token", Configure.getLoginToken());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final PageDataInfo.ResultMessage qRcodeParser = ServiceUtils.getQRcodeParser(params);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {

						if(progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						if(qRcodeParser != null && qRcodeParser.code == 1){
							openLink(qRcodeParser.mLink);
						}else if(qRcodeParser != null && qRcodeParser.msg != null && qRcodeParser.msg.length() > 0){
							Toast.makeText(getContext(),qRcodeParser.msg, 1).show();
						}else{
							Toast.makeText(getContext(), "解析二维码失败", 1).show();
						}


					}
				});
			}
		}).start();
	
    
    }
    
	/**
	 * VPN mode only labels the environment: it resolves the vendor host on a worker thread and
	 * compares the IP with ipDev and ipTest. Test and dev modes route traffic through a proxy, and
	 * any other mode removes the proxy properties.
	 */
	public void proxySetting(final WebView webView) {
		if(DWConfig.proxy == DWConfig.PROXY_VPN) {
			modeLabel.setVisibility(View.VISIBLE);
			modeLabel.setText("VPN模式");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						InetAddress address = InetAddress.getByName("www.appvendor.example");
						final String ip = address.getHostAddress();
						mainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(ip != null) {
									if(ip.equals(DWConfig.ipDev)) {
										modeLabel.setText("VPN模式-开发机");
									} else if(ip.equals(DWConfig.ipTest)) {
										modeLabel.setText("VPN模式-测试机");
									} else {
										modeLabel.setText("VPN模式-正式环境");
									}
								}
							}
						});
					} catch (UnknownHostException e) {
					}
				}
			}).start();
			
		}else {
			// These are process-wide JVM properties plus a default Authenticator, so they affect
			// every later HttpURLConnection in the app, including those made by sendTj.
			Properties systemProperties=System.getProperties();
	        if(DWConfig.proxy == DWConfig.PROXY_TEST) {
	            systemProperties.setProperty("http.proxyHost",DWConfig.ipTest);
	            systemProperties.setProperty("http.proxyPort","31281");
	            systemProperties.setProperty("https.proxyHost",DWConfig.ipTest);
	            systemProperties.setProperty("https.proxyPort","31281");
	            systemProperties.setProperty("socksProxyHost", DWConfig.ipTest);
	            systemProperties.setProperty("socksProxyPort", "31281");
	            
	            systemProperties.setProperty("http.proxyUser","<PROXY_USER>");
	            systemProperties.setProperty("http.proxyPassword","<PROXY_PASSWORD>");
	            java.net.Authenticator.setDefault(new java.net.Authenticator() {
	                @Override
	                protected java.net.PasswordAuthentication getPasswordAuthentication() {
	                    return new java.net.PasswordAuthentication("<PROXY_USER>", "<PROXY_PASSWORD>".toCharArray());
	                }
	            });
	            
	            
	            // The WebView proxy is set only when a WebView is passed. initApp passes null.
	            if(webView != null)
	            	WebViewProxySetting.setProxy(webView, DWConfig.ipTest, 31281, ((Activity)getContext()).getApplication().getClass().getName());
	            YYPay.proxySetting(DWConfig.ipTest, "31281", ((Activity)getContext()).getApplication().getClass().getName());
	            
	            modeLabel.setVisibility(View.VISIBLE);
	            modeLabel.setText("内测版");
	            
	        } else if(DWConfig.proxy == DWConfig.PROXY_DEV) {
	            
	            systemProperties.setProperty("http.proxyHost",DWConfig.ipDev);
	            systemProperties.setProperty("http.proxyPort","31281");
	            systemProperties.setProperty("https.proxyHost",DWConfig.ipDev);
	            systemProperties.setProperty("https.proxyPort","31281");
	            systemProperties.setProperty("socksProxyHost", DWConfig.ipDev);
	            systemProperties.setProperty("socksProxyPort", "31281");

	            systemProperties.setProperty("http.proxyUser", "<PROXY_USER>");
	            systemProperties.setProperty("http.proxyPassword", "<PROXY_PASSWORD>");
	           	java.net.Authenticator.setDefault(new java.net.Authenticator() {
	 
	                  @Override
	                  protected java.net.PasswordAuthentication getPasswordAuthentication() {
	 
	                    return new java.net.PasswordAuthentication("<PROXY_USER>", "<PROXY_PASSWORD>".toCharArray());
	 
	                  }
	 
	              });
	            if(webView != null)
	            	WebViewProxySetting.setProxy(webView, DWConfig.ipDev, 31281, ((Activity)getContext()).getApplication().getClass().getName());
	           
	            YYPay.proxySetting(DWConfig.ipDev, "31281", ((Activity)getContext()).getApplication().getClass().getName());
	            modeLabel.setVisibility(View.VISIBLE);
	            modeLabel.setText("开发版");
	        }else {
	        	systemProperties.remove("http.proxyHost");
				systemProperties.remove("http.proxyPort");
				systemProperties.remove("https.proxyHost");	
				systemProperties.remove("https.proxyPort");	
				
				systemProperties.remove("socksProxyHost");
				systemProperties.remove("socksProxyPort");
				
				systemProperties.remove("http.proxyUser");
				systemProperties.remove("http.proxyPassword");
	        }
		}
    }

    /**
     * Callers only enqueue. At most one worker thread drains the queue, because the worker checks
     * for an empty queue and clears tjSending under the same lock. A URL added after that check
     * sees tjSending as false and starts a new worker.
     */
    public void sendTj(String tjurl) {
		if(tjurl == null || tjurl.length() == 0) {
			return;
		}
		
		synchronized (tjUrlQueue) {
			tjUrlQueue.add(tjurl);
		}
		
		synchronized (tjUrlQueue) {
			if(tjSending)
				return;
		
			tjSending = true;
		}
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(true) {
					String url = null;
					synchronized (tjUrlQueue) {
						if(tjUrlQueue.size() == 0) {
							tjSending = false;
							break;
						}
						url = tjUrlQueue.remove(0);	
					}
					
					try {
						PLog.out("sendTj:" + url);
						HttpURLConnection conn = (HttpURLConnection) new URL(url)
								.openConnection();
						
						conn.setDoInput(true);
						// Each request has 5000 ms connect and read timeouts. Any failure is only
						// logged, and the loop moves on to the next URL.
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						conn.setRequestMethod("GET");
						try {
							conn.connect();
							InputStream inputStream = conn.getInputStream();
							try {
								byte[] buf = new byte[1024];
								// The response body is read and discarded, because only the
								// request reaching the server matters.
								while (inputStream.read(buf) != -1) {
								}
							} finally {
								inputStream.close();
							}
						} finally {
							conn.disconnect();
						}
					} catch (Exception e) {
						PLog.out("sendTj exception:" + e.getMessage());
					}
					try {
						// Waits 10 ms between requests. An interrupt clears tjSending and stops
						// the worker, and any URLs left in the queue are sent by the worker that
						// the next sendTj starts.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						synchronized (tjUrlQueue) {
							tjSending = false;
						}
						break;
					}
				}
			}
		}).start(); 
    }
    
    public void startChatMsgMonitor() {
    	final MQTTChat chat = MQTTChat.getInstance();
    	// The message listener is removed before it is added, so calling this repeatedly does not
    	// register it twice.
    	chat.removeBackgroundMsgReceiveListener(chatMsgListener);
    	chat.addBackgroundMsgReceiveListener(chatMsgListener);
    	chat.addConnectListener(connectListener);
    	
    	final String uid = Configure.getLoginUid();
    	// Connects on a worker thread, and only when a non-empty login uid exists. Otherwise only
    	// the listeners are registered.
    	if(uid != null && uid.length() > 0) {
    		new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				chat.connectServer(getContext(), uid, false);
    				
    			}
			}).start(); 
    	}
    }

    /**
     * Registers the receiver for the "supe.tokenupdate" action on the plugin's context.
     */
    public void startTokenUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("supe.tokenupdate");
		getContext().registerReceiver(tokenUpdateReceiver, filter);
	}

	/**
	 * Detaches both listeners before closing the connection, so closing it does not trigger
	 * connectListener's reconnect path.
	 */
	public void stopChatMsgMonitor() {
		MQTTChat instance = MQTTChat.getInstance();
		if(instance != null) {
			instance.removeConnectListener(connectListener);
			instance.removeBackgroundMsgReceiveListener(chatMsgListener);
			instance.close();
		}
    }

	/**
	 * Unregister errors are ignored. Nulling the field makes later calls do nothing.
	 */
	public void stopTokenUpdateReceiver() {
		if(tokenUpdateReceiver != null) {
			try {
				getContext().unregisterReceiver(tokenUpdateReceiver);
			} catch (Exception e) {
			}
			tokenUpdateReceiver = null;
		}
	}
}
