/*
 * Keeps the app's settings in one shared static ConfigInfo that every getter and setter reads or
 * writes, and moves it to and from an XML file in the app-private "dw_config" directory.
 * readConfig caches the application context, fills the shared object from the file and may clear
 * the web cache; saveConfig writes the whole object back as XML and then calls readConfig. Setters
 * change memory only, so a change lasts only after the next saveConfig. getMainFolder and
 * getSavePath choose and remember folders on external storage.
 */
package com.gardenix.lib.xiake;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.gardenix.lib.common.photopicker.ImageStore;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Configure {
	/**
	 * Name of the settings file; readConfig and saveConfig both place it in the directory returned
	 * by context.getDir("dw_config").
	 */
	protected static final String configFileName = "dw_config.xml";
	protected static String defaultPath;
	/**
	 * Set by readConfig to the stored app_ver text, or to an empty string when there is no file or
	 * no app_ver tag.
	 */
	protected static String appVersion;
	/**
	 * Soft reference, so the context can be cleared under memory pressure and
	 * getApplicationContext then returns null.
	 */
	protected static SoftReference<Context> appContext;
	/**
	 * The single shared settings object; setConfigInfo replaces it with a new instance instead of
	 * changing it in place.
	 */
	protected static ConfigInfo configInfo = new ConfigInfo();
	
	/**
	 * Empties uid, token, expiry, nickname and refresh token, and sets the lecturer flag to false
	 * because "" is not "1"; phone, role, icon and location are kept, and isLogin turns false at
	 * once.
	 */
	public static void clearLoginInfo() {
		setLoginUid("");
		setLoginToken("");
		setLoginTokenExpireIn("");
		setNickname("");
		setRefreshToken("");
		setLecturer("");
	}
	
	/* 第三方登录、绑定 */
	public static void setTumblrToken(String token) {
		// The four third-party account fields are neither written by saveConfig nor read by
		// readConfig, so they last only as long as the process.
		configInfo.strTumblrAccessToken = token;
	}
	
	public static void setTumblrTokenSecret(String tokenSecret) {
		configInfo.strTumblrAccessTokenSecret = tokenSecret;
	}
	
	public static void setTumblrUserName(String userName) {
		configInfo.strTumblrUserName = userName;
	}
	
	public static void setTumblrHostHome(String hostName) {
		configInfo.strTumblrHostHome = hostName;
	}
	
	public static String getTumblrToken() {
		return configInfo.strTumblrAccessToken;
	}

	public static String getTumblrTokenSecret() {
		return configInfo.strTumblrAccessTokenSecret;
	}

	public static String getTumblrUserName() {
		return configInfo.strTumblrUserName;
	}
	
	public static String getTumblrHostHome() {
		return configInfo.strTumblrHostHome;
	}
	
	/* no-op */
	public static void delaySaveConfig(int delay) {
		
	}

	public static void setLoginUid(String uid) {
		configInfo.strUid = uid;
	}
	
	public static void setLocationId(String id) {
		configInfo.strLocationId = id;
	}

	public static void setLocationName(String name) {
		configInfo.strLocationName = name;
	}
	
	public static void setNickname(String nickname) {
		configInfo.strNickname = nickname;
	}

	public static void setUserIcon(String url) {
		configInfo.strUserIcon = url;
	}
	
	public static void setLoginToken(String token) {
		configInfo.strToken = token;
	}

	public static void setLoginTokenExpireIn(String exp) {
		configInfo.strTokenExpireIn = exp;
	}

	public static void setRefreshToken(String token) {
		configInfo.strRefreshToken = token;
	}

	public static void setLoginPhoneNum(String num) {
		configInfo.strLoginPhoneNum = num;
	}

	public static void setLecturer(String v) {
		// Only the exact string "1" gives true; null, "0" or "true" all give false.
		configInfo.boolLecturer = "1".equals(v);
	}

	public static void setLoginRole(String role) {
		configInfo.strRole = role;
	}
	
	/**
	 * Returns null until readConfig has run with a non-null context, and again after the soft
	 * reference has been cleared.
	 */
	public static final Context getApplicationContext() {
		Context context = null;
		
		if(appContext != null) {
			context = appContext.get();
		}
		
		return context;
	}
	
	public static final boolean isFirstRun() {
		return configInfo.boolFirstRun;
	}
	
	public static final boolean isLecturer() {
		return configInfo.boolLecturer;
	}
	
	public static boolean isLogin() {
		final String uid =  Configure.getLoginUid();
		final ConfigInfo configInfo = Configure.getConfigInfo();
		
		// A session counts as logged in only when both uid and token are non-empty; the token
		// comes from a new copy made by getConfigInfo() on each call.
		return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(configInfo.strToken);
	}
	
	public static final String getLoginUid() {
		return configInfo.strUid;
	}
	
	public static String getLocationId() {
		return configInfo.strLocationId;
	}

	public static String getLocationName() {
		return configInfo.strLocationName;
	}
	
	public static String getNickname() {
		return configInfo.strNickname;
	}
	
	public static String getUserIcon() {
		return configInfo.strUserIcon;
	}
	
	public static String get_machine_mode() {
		PLog.out(Build.MODEL);
		return Build.MODEL;
	}

	public static String getLoginToken() {
		return configInfo.strToken;
	}
	
	public static String getLoginTokenExpireIn() {
		return configInfo.strTokenExpireIn;
	}

	public static String getLoginPhoneNum() {
		return configInfo.strLoginPhoneNum;
	}
	
	public static String getLoginRole() {
		return configInfo.strRole;
	}
	
	public static String getRefreshToken() {
		return configInfo.strRefreshToken;
	}
	
	public static final ConfigInfo.WebUrls getWebUrls() {
		return configInfo.webUrls;
	}

	/* user assistant info */
	public static boolean queryHelpFlag(String name) {
		// Help flags are kept as one string of colon-ended names, and true means the name is not
		// recorded yet; with "home:edit:", queryHelpFlag("edit") is false and "shop" is true.
		// Matching is by substring, so a recorded "myedit:" also counts for "edit".
		return !(configInfo.strHelpFlags.indexOf(name + ":") > -1);
	}
	
	public static void clearHelpFlag(String name) {
		// Appends "name:" only when it is not already present, so repeat calls add nothing.
		if(configInfo.strHelpFlags.indexOf(name + ":") == -1) {
			configInfo.strHelpFlags += name + ":";
		}
	}
	
	/* other info */
	public static final void setDontUpdateVer(String ver) {
		configInfo.strDontUpdateVer = ver;
	}

	public static String getDontUpdateVer() {
		return configInfo.strDontUpdateVer;
	}

	/* for debug */
	public static boolean isPreviewMode() {
		// True only when both the debug-mode flag and the debug-cache flag are on.
		return configInfo.boolDebugMode && configInfo.boolDebugCacheOnOff;
	}
	
	/* for main folder: the DCIM subfolder holding the most files */
	public static String getMainFolder() {
		String folder = "Camera";
		File camera_path;
		
		// A remembered folder is kept only while ImageStore still finds images in it; an empty or
		// missing folder falls through to a new DCIM scan.
		if(configInfo.strMainFolder != null && configInfo.strMainFolder.length() > 0) {
			ArrayList<ImageStore.ImageInfo> picList = ImageStore.getImages(Main.getInstance().getContext(), configInfo.strMainFolder, false);
			
			if(picList != null && picList.size() > 0) {
				return configInfo.strMainFolder;
			}
		}
		
		camera_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if(camera_path != null) {
			// When the DCIM directory is itself named "Camera", the scan is skipped and "Camera"
			// is returned without being stored.
			if(!camera_path.getName().equals("Camera")) {
				File max_count_camera_path = null;
				int max_count = 0;
				File [] subPath = camera_path.listFiles();
				
				if(subPath != null) {
					if(subPath.length > 1) {
						// Picks the subfolder with the most plain files and skips names that start
						// with a dot; with Camera holding 120 files and Screenshots 30, Camera
						// wins.
						for(int i = 0; i < subPath.length; ++i) {
							File path = subPath[i];
							
							String name = path.getName();
							if(name == null || name.startsWith(".")) {
								continue;
							}
							
							File [] subs = path.listFiles();
							if(subs != null) {
								int count = 0;
								
								// A folder whose total entry count is not above the current best
								// cannot win, so its files are not counted.
								if(max_count < subs.length) {
									for(int j = 0; j < subs.length; ++j) {
										File f = subs[j];
										if(f.isFile()) {
											count++;
										}
									}
									if(count > max_count) {
										max_count_camera_path = path;
										max_count = count;
									}
								}
							}
						}
					}else if(subPath.length == 1) {
						// A single entry is taken as is, without the hidden-name check or a file
						// count.
						max_count_camera_path = subPath[0];
					}
				}
				
				if(max_count_camera_path != null) {
					folder = max_count_camera_path.getName();
				}
				// The result is stored in memory only; saveConfig writes it under mainfolder.
				configInfo.strMainFolder = folder;
			}
		}
		
		return folder;
	}
	
	/**
	 * Builds the whole file by string concatenation, with free-text fields in CDATA sections.
	 * first_run is always written as 0 and app_ver as the current version, so the readConfig call
	 * that follows neither marks a first run nor clears the web cache. Returns false on any
	 * exception, including one thrown while re-reading.
	 */
	public static boolean saveConfig(Context context) {
		String buff = "";
		buff += "<config>\n";

		/* login info*/
		buff += "\t<login_info>\n";
		buff += "\t\t<nick><![CDATA[" + configInfo.strNickname + "]]></nick>\n";
		buff += "\t\t<icon><![CDATA[" + configInfo.strUserIcon + "]]></icon>\n";
		buff += "\t\t<role><![CDATA[" + configInfo.strRole+ "]]></role>\n";
		buff += "\t\t<login_phone><![CDATA[" + configInfo.strLoginPhoneNum + "]]></login_phone>\n";
		buff += "\t\t<token><![CDATA[" + configInfo.strToken + "]]></token>\n";
		buff += "\t\t<token_expirein><![CDATA[" + configInfo.strTokenExpireIn + "]]></token_expirein>\n";
		buff += "\t\t<refresh_token><![CDATA[" + configInfo.strRefreshToken + "]]></refresh_token>\n";
		buff += "\t\t<location_id><![CDATA[" + configInfo.strLocationId + "]]></location_id>\n";
		buff += "\t\t<location_name><![CDATA[" + configInfo.strLocationName + "]]></location_name>\n";
		buff += "\t\t<uid><![CDATA[" + configInfo.strUid + "]]></uid>\n";
		buff += "\t\t<psw>" + configInfo.strPwd + "</psw>\n";
		buff += "\t</login_info>\n";

		buff += "\t<app_info>\n";
		buff += "\t\t<first_run>0</first_run>\n";
		buff += "\t\t<app_ver>" + Utils.getAppVersionNoSuffix(context) + "</app_ver>\n";
		buff += "\t\t<debug_mode>" + (configInfo.boolDebugMode ? 1 : 0) + "</debug_mode>\n";
		buff += "\t\t<debug_appver>" + (configInfo.boolDebugAppVer ? 1 : 0) + "</debug_appver>\n";
		buff += "\t\t<msgsound>" + (configInfo.boolMsgSound ? 1 : 0) + "</msgsound>\n";
		buff += "\t\t<msgvibrate>" + (configInfo.boolMsgVibrate ? 1 : 0) + "</msgvibrate>\n";
		buff += "\t\t<debug_cacheonoff>" + (configInfo.boolDebugCacheOnOff ? 1 : 0) + "</debug_cacheonoff>\n";
		buff += "\t\t<dontupdatever>" + configInfo.strDontUpdateVer + "</dontupdatever>\n";
		buff += "\t\t<helpflags>" + configInfo.strHelpFlags + "</helpflags>\n";
		buff += "\t\t<savepath>" + configInfo.strSavePath+ "</savepath>\n";
		buff += "\t\t<mainfolder><![CDATA[" + configInfo.strMainFolder+ "]]></mainfolder>\n";
		buff += "\t\t<thirdparty_stat>" + (configInfo.boolThirdPartyStatOn ? 1 : 0) + "</thirdparty_stat>\n";
		
		// The web URLs are written inside app_info, and readConfig reads them back only from that
		// section.
		buff += "\t\t<recharge><![CDATA[" + configInfo.webUrls.recharge + "]]></recharge>\n";
		buff += "\t\t<account_manage><![CDATA[" + configInfo.webUrls.accountManage + "]]></account_manage>\n";
		buff += "\t\t<apply_lecturer><![CDATA[" + configInfo.webUrls.applyLecturer + "]]></apply_lecturer>\n";
		buff += "\t\t<invite_user><![CDATA[" + configInfo.webUrls.inviteUser + "]]></invite_user>\n";
		buff += "\t\t<customer_service><![CDATA[" + configInfo.webUrls.customerService + "]]></customer_service>\n";
		buff += "\t\t<lecturer>" + (configInfo.boolLecturer ? 1 : 0) + "</lecturer>\n";
		
		buff += "\t</app_info>\n";
		buff += "</config>";
		// getBytes uses the platform default charset, the same one the InputStreamReader in
		// readConfig decodes with.
		byte [] data = buff.getBytes();

		File config_folder = context.getDir("dw_config", Context.MODE_PRIVATE);
		String config_path = config_folder.getAbsolutePath();
		String  full_file_name = config_path + "/" + configFileName;  
		FileOutputStream fos = null;
		boolean result = true;

		try {  
			fos = new FileOutputStream(full_file_name);  
			fos.write(data);  
			fos.flush();
			fos.close();
			// Re-reading after the write keeps appVersion and the parsed fields in step with what
			// is now on disk.
			readConfig(context);
		}catch (Exception e) {  
			result = false;
			Utils.closeQuietly(fos);
		}

		return result;
	}

	/**
	 * context must be non-null because getDir is called on it. With no file, the fields keep their
	 * current values and ver stays empty. Parse and I/O errors go to the caller, and the streams
	 * are closed in finally.
	 */
	public static void readConfig(Context context) throws IOException, XmlPullParserException {
		String ver = "";
		
		// Only the first context seen while no live context is cached is kept, and its application
		// context is stored instead of the caller's.
		if((appContext == null || appContext.get() == null) && context != null) {
			appContext = new SoftReference<Context>(context.getApplicationContext());
		}
		
		String config_folder;
		File config_dir = context.getDir("dw_config", Context.MODE_PRIVATE);
		config_folder = config_dir.getAbsolutePath();
		File  config_file = new File(config_folder, configFileName);
		
		if(config_file.exists()) {
			FileInputStream input_stream = new FileInputStream(config_file);
			InputStreamReader xml_input_stream = new InputStreamReader(input_stream);
			try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(xml_input_stream);
			String tag_name = "";
			String tag = "";
			int event = parser.getEventType();
			String text;
			
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					// A section tag sets tag_name, and nested tags are read under the last section
					// seen. effect_infos, weibo_info and weburl_info change the section, but no
					// branch handles their children.
					if(tag.equals("login_info")) {
						tag_name = tag;
					}else if(tag.equals("app_info")) {
						tag_name = tag;
					}else if (tag.equals("effect_infos")) {
						tag_name = tag;
					}else if (tag.equals("weibo_info")) {
						tag_name = tag;
					}else if (tag.equals("weburl_info")) {
						tag_name = tag;
					}
					if(tag_name.equals("login_info")) {
						if(tag.equals("uid")) {
							text = parser.nextText();
							configInfo.strUid = text;
						}else if(tag.equals("psw")) {
							text = parser.nextText();
							configInfo.strPwd = text;
						}else if(tag.equals("role")) {
							text = parser.nextText();
							configInfo.strRole = text;
						}else if(tag.equals("login_phone")) {
							text = parser.nextText();
							configInfo.strLoginPhoneNum = text;
						}else if(tag.equals("nick")) {
							text = parser.nextText();
							configInfo.strNickname = text;
						}else if(tag.equals("icon")) {
							text = parser.nextText();
							configInfo.strUserIcon = text;
						}else if(tag.equals("token")) {
							text = parser.nextText();
							configInfo.strToken = text;
						}else if(tag.equals("token_expirein")) {
							text = parser.nextText();
							configInfo.strTokenExpireIn = text;
						}else if(tag.equals("refresh_token")) {
							text = parser.nextText();
							configInfo.strRefreshToken = text;
						}else if(tag.equals("location_id")) {
							text = parser.nextText();
							configInfo.strLocationId = text;
						}else if(tag.equals("location_name")) {
							text = parser.nextText();
							configInfo.strLocationName = text;
						}
					}
					// Excluding the app_info element itself keeps nextText from being called on an
					// element that has child elements.
					if(tag_name.equals("app_info") && !tag.equals(tag_name)) {
						// nextText runs for every child of app_info, unknown tags included, and
						// moves the parser to that child's end tag.
						text = parser.nextText();
						if(tag.equals("first_run")) {
							// Any text other than "0", including an empty string, counts as a
							// first run.
							configInfo.boolFirstRun  = !text.equals("0");
						}else if(tag.equals("debug_mode")) {
							configInfo.boolDebugMode = text.equals("1");
						}else if(tag.equals("thirdparty_stat")) {
							configInfo.boolThirdPartyStatOn = text.equals("1");
						}else if(tag.equals("debug_cacheonoff")) {
							configInfo.boolDebugCacheOnOff = text.equals("1");
						}else if(tag.equals("debug_appver")) {
							configInfo.boolDebugAppVer = text.equals("1");
						}else if(tag.equals("msgsound")) {
							configInfo.boolMsgSound = text.equals("1");
						}else if(tag.equals("msgvibrate")) {
							configInfo.boolMsgVibrate = text.equals("1");
						}else if(tag.equals("dontupdatever")) {
							configInfo.strDontUpdateVer = text;
						}else if(tag.equals("helpflags")) {
							configInfo.strHelpFlags = text;
						}else if(tag.equals("savepath")) {
							configInfo.strSavePath = text;
						}else if(tag.equals("mainfolder")) {
							configInfo.strMainFolder = text;
						}else if(tag.equals("app_ver")) {
							ver = text;
						}else if(tag.equals("lecturer")) {
							configInfo.boolLecturer = text.equals("1");
						}else if(tag.equals("account_manage")) {
							configInfo.webUrls.accountManage = text;
						}else if(tag.equals("recharge")) {
							configInfo.webUrls.recharge = text;
						}else if(tag.equals("apply_lecturer")) {
							configInfo.webUrls.applyLecturer = text;
						}else if(tag.equals("customer_service")) {
							configInfo.webUrls.customerService = text;
						}else if(tag.equals("invite_user")) {
							configInfo.webUrls.inviteUser = text;
						}
					}
					break;

				case XmlPullParser.END_TAG:
					break;

				case XmlPullParser.END_DOCUMENT:
					break;
				}
				event = parser.next();
			}
			} finally {
			xml_input_stream.close();
			input_stream.close();
			}
		}
		
		appVersion = ver;
		
		// With a stored "2.3.0" and a current "2.4.0", the web cache is cleared; with an empty
		// ver, only the first-run flag can clear it.
		if(isFirstRun() || (ver.length() > 0 && !ver.equals(Utils.getAppVersionNoSuffix(context)))) {
			Utils.clearWebCacheFolder();
		}
	}
	
	public static ConfigInfo getConfigInfo() {
		// Returns a new ConfigInfo built by the copy constructor, so assigning to its fields
		// leaves the shared instance unchanged.
		return new ConfigInfo(configInfo);
	}
	
	public static ConfigInfo getConfigInfo(boolean isDeepCopy) {
		if(isDeepCopy) {
			return new ConfigInfo(configInfo);
		}
		
		// false returns the live shared instance, and writes to it take effect at once.
		return configInfo;
	}

	public static void setConfigInfo(ConfigInfo cfg) {
		configInfo = new ConfigInfo(cfg);
	}
	
	public static final void setWebUrls(ConfigInfo.WebUrls webUrls) {
		if(webUrls != null) {
			// A null argument is ignored. Otherwise the caller's object is stored as is, so later
			// changes to it show up here.
			configInfo.webUrls = webUrls;
		}
	}
	
	/**
	 * Returns DCIM/Camera under external storage, creating it if it is missing. Devices from the
	 * manufacturer checked below first try a top-level Camera folder. Returns null when storage is
	 * not mounted or the folder cannot be created.
	 */
	public static String getDefaultSavePath() {
		String path = null;
        File SDCardRoot = Environment.getExternalStorageDirectory();

		if(SDCardRoot != null) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				path = SDCardRoot.getAbsolutePath() + "/DCIM/Camera"; 
				File camera_path;

				if(Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu")){
					path = SDCardRoot.getAbsolutePath() + "/Camera"; 
					
					camera_path = new File(path);
					if(!camera_path.exists()) {
						path = SDCardRoot.getAbsolutePath() + "/DCIM/Camera"; 
						
						camera_path = new File(path);
					}
				}else {
					camera_path = new File(path);
				}
				
				if(!camera_path.exists()) {
					if(true != camera_path.mkdirs()) {
						path = null;
					}
				}
			}
		}
		
		return path;
	}
	
	public static String getSavePath() {
		String path = null;
		
		// A configured path is used when it exists or can be created; otherwise the default is
		// used and remembered in memory, and null is returned when both fail.
		if(configInfo.strSavePath != null && configInfo.strSavePath.length() > 0) {
			File dir = new File(configInfo.strSavePath);
			if(!dir.exists()) {
				if(true == dir.mkdirs()) {
					path = configInfo.strSavePath;
				}
			}else {
				path = configInfo.strSavePath;
			}
		}
		
		if(path == null) {
			path = getDefaultSavePath();
			
			if(path != null) {
				configInfo.strSavePath = path;
			}
		}
		
		return path;
	}

}
