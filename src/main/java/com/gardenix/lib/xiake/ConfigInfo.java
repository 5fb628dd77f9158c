/*
 * Holds the login, token, profile, location, storage, Tumblr and flag values, plus the menu web
 * pages in a nested WebUrls. The copy constructor copies each field and fills the copy's own
 * WebUrls value by value, so editing one object's URLs never changes the other's. AppInfo reads
 * the WebUrls, replaces only the URLs the server sends non-empty, and writes them back, so earlier
 * values survive a partial reply.
 */
package com.gardenix.lib.xiake;

/**
 * The login, session and settings values that Configure keeps in dw_config.xml.
 */
public class ConfigInfo {
	public static class WebUrls {
		public String recharge;
		public String accountManage;
		public String applyLecturer;
		public String inviteUser;
		public String customerService;
	}

	public String strUid;
	public String strToken;
	public String strTokenExpireIn;
	public String strRefreshToken;
	public String strNickname;
	public String strUserIcon;
	public String strRole;
	public String strLoginPhoneNum;
	public String strPwd;
	public String strLocationId;
	public String strLocationName;
	public String strDontUpdateVer;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String strHelpFlags = "";
	public String strSavePath;
	public String strMainFolder;
	public String strTumblrAccessToken;
	public String strTumblrAccessTokenSecret;
	public String strTumblrUserName;
	public String strTumblrHostHome;
	/**
	 * Only this flag defaults to true; the other booleans start false.
	 */
	public boolean boolFirstRun = true;
	public boolean boolDebugMode;
	public boolean boolDebugAppVer;
	public boolean boolDebugCacheOnOff;
	public boolean boolMsgSound;
	public boolean boolMsgVibrate;
	public boolean boolThirdPartyStatOn;
	public boolean boolLecturer;
	/**
	 * Each instance creates its own WebUrls, so it is non-null for a new object, and the copy
	 * constructor relies on that.
	 */
	public WebUrls webUrls = new WebUrls();

	public ConfigInfo() {
	}

	/**
	 * c and c.webUrls must be non-null. Any new field has to be added here as well, or a copy
	 * silently loses it.
	 */
	public ConfigInfo(ConfigInfo c) {
		strUid = c.strUid;
		strToken = c.strToken;
		strTokenExpireIn = c.strTokenExpireIn;
		strRefreshToken = c.strRefreshToken;
		strNickname = c.strNickname;
		strUserIcon = c.strUserIcon;
		strRole = c.strRole;
		strLoginPhoneNum = c.strLoginPhoneNum;
		strPwd = c.strPwd;
		strLocationId = c.strLocationId;
		strLocationName = c.strLocationName;
		strDontUpdateVer = c.strDontUpdateVer;
		strHelpFlags = c.strHelpFlags;
		strSavePath = c.strSavePath;
		strMainFolder = c.strMainFolder;
		strTumblrAccessToken = c.strTumblrAccessToken;
		strTumblrAccessTokenSecret = c.strTumblrAccessTokenSecret;
		strTumblrUserName = c.strTumblrUserName;
		strTumblrHostHome = c.strTumblrHostHome;
		boolFirstRun = c.boolFirstRun;
		boolDebugMode = c.boolDebugMode;
		boolDebugAppVer = c.boolDebugAppVer;
		boolDebugCacheOnOff = c.boolDebugCacheOnOff;
		boolMsgSound = c.boolMsgSound;
		boolMsgVibrate = c.boolMsgVibrate;
		boolThirdPartyStatOn = c.boolThirdPartyStatOn;
		boolLecturer = c.boolLecturer;
		// The values are copied one by one instead of sharing c.webUrls, which keeps the two
		// objects independent.
		webUrls.recharge = c.webUrls.recharge;
		webUrls.accountManage = c.webUrls.accountManage;
		webUrls.applyLecturer = c.webUrls.applyLecturer;
		webUrls.inviteUser = c.webUrls.inviteUser;
		webUrls.customerService = c.webUrls.customerService;
	}
}
