/*
 * Holds static proxy-mode constants and global values; the proxy field starts at PROXY_NO and can
 * be reassigned at runtime.
 */
package com.gardenix.lib.xiake;

public class DWConfig {
	public static final int PROXY_NO = 0;
	public static final int PROXY_TEST = 1;
	public static final int PROXY_DEV = 2;
	public static final int PROXY_VPN = 3;
	public static String appId = "YOUR_APP_ID";
	public static int proxy = PROXY_NO;
	public static final String sdkVersion = "1.0.0";
	
	/*--------------------- 全局配置项 ---------------------*/
	public static String ipTest = "203.0.113.151";
	public static String ipDev = "203.0.113.149";

}
