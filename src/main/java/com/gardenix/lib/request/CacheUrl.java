/*
 * Keeps a fixed set of backend endpoint URLs in a static map and answers whether a URL is one of
 * them by exact string match. The map is filled only when the instance is first built, so lookups
 * go through getInstance.
 */
package com.gardenix.lib.request;

import android.text.TextUtils;

import java.util.HashMap;

public class CacheUrl {

	/**
	 * Keys and values are identical, and only the keys are ever consulted.
	 */
	private static HashMap<String, String> urlMap = new HashMap<String, String>();
	
	private CacheUrl(){
		urlMap.put("https://backend.example/common/homepage_interest.php","https://backend.example/common/homepage_interest.php");
		urlMap.put("https://backend.example/common/homepage_user.php","https://backend.example/common/homepage_user.php");
		urlMap.put("https://backend.example/common/homepage_trends.php","https://backend.example/common/homepage_trends.php");
		urlMap.put("https://backend.example/user/user_index.php","https://backend.example/user/user_index.php");
		urlMap.put("https://backend.example/service/meeting_group_members.php","https://backend.example/service/meeting_group_members.php");
		urlMap.put("https://backend.example/albums/showcase_index.php","https://backend.example/albums/showcase_index.php");
		urlMap.put("https://backend.example/common/homepage_index.php","https://backend.example/common/homepage_index.php");
		urlMap.put("https://backend.example/service/search_hotspot.php", "https://backend.example/service/search_hotspot.php");
		urlMap.put("https://backend.example/user/meeting_join_list.php", "https://backend.example/user/meeting_join_list.php");
	}
	
	private static CacheUrl sInstance = null;
	public static CacheUrl getInstance(){
		if (sInstance == null){
			synchronized (CacheUrl.class) {
				sInstance = new CacheUrl();
			}
		}
		return sInstance;
	}
	
	public boolean isCacheUrl(String url){
		// Null and empty URLs never count as cached endpoints.
		if(TextUtils.isEmpty(url)){
			return false;
		}
		// The match is exact, so an added query string or trailing slash makes the URL miss.
		return urlMap.containsKey(url);
	}
}
