/*
 * Caches backend responses in two tiers: an in-memory LruCache and one file per request under an
 * SD-card folder, with a subfolder per logged-in user. The key is the MD5 of the URL path plus the
 * request parameters without limit, user_id, location_id and access_token, so requests differing
 * only in those share an entry. getCache tries memory first, then the file, and copies a fresh
 * file into memory. saveCache writes the file and the memory entry together. Entries older than
 * two weeks are skipped in memory and deleted on disk.
 */
package com.gardenix.lib.request;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.gardenix.lib.utils.MD5Utils;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCache {
	public static class CacheEntry {
		public String json;
		public long lastModifiedTime;
		public String cacheFile;
	}

	//缓存过期时间 = 2个星期
	public static final int CACHE_EXPIRE_TIME = (int) (86400 * 1000 * 14);
	//内存缓存
	private LruCache<String, CacheEntry> memoryCache;
	//MAX_MEMORY_CACHE_BYTES = 2^23
	private static final int MAX_MEMORY_CACHE_BYTES = 8388608;
	private static final int ONE_HOUR_MILLIS = 3600 * 1000;
	private static final int ONE_DAY_MILLIS = 86400 * 1000;
	private static final int ONE_WEEK_MILLIS = 604800 * 1000;
	
	public RequestCache() {
		//maxMemory : 虚拟机能够使用的最大内存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 10);
		final int memCacheSize = maxMemory > MAX_MEMORY_CACHE_BYTES ? MAX_MEMORY_CACHE_BYTES : maxMemory;
		memoryCache= new LruCache<String, RequestCache.CacheEntry>(memCacheSize) {
			@Override
			protected int sizeOf(String key, CacheEntry value) {
				// Weights an entry by roughly its UTF-16 byte size, plus one so null JSON still
				// counts; a 1,000-char response weighs 2,001.
				return value.json == null ? 1 : value.json.length() * 2 + 1;
			}
		};
	}
	
	/**剥离易变参数
	 * 这些参数不会影响到缓存读取,所以请求后端接口后,想读取缓存的时候,得把这些参数剥离
	 * 不然因为这些参数不一样而读取不到缓存*/
	private JSONObject stripVolatileParams(JSONObject params) {
		if (params == null)
			return null;
		JSONObject newParam = null;
		try {
			// Round-tripping through toString gives a separate copy, so removing keys leaves the
			// caller's object untouched.
			newParam = new JSONObject(params.toString());
			if (newParam.has("limit")) {
				newParam.remove("limit");
			}
			if (newParam.has("user_id")) {
				newParam.remove("user_id");
			}
			if (newParam.has("location_id")) {
				newParam.remove("location_id");
			}
			if (newParam.has("access_token")) {
				newParam.remove("access_token");
			}	
		} catch (JSONException e) {
			// If parsing fails, newParam stays null and the key is built from the URL path alone.
			e.printStackTrace();
		}
		return newParam;
	}
	
	private static RequestCache sInstance;
	public static RequestCache getInstance() {
		if (sInstance == null) {
			synchronized (RequestCache.class) {
				// The second check under the lock keeps two threads from each building an
				// instance.
				if (sInstance == null)
					sInstance = new RequestCache();
			}
		}
		return sInstance;
	}
	
	public void clearCache() {
		if(memoryCache != null) {
			memoryCache.evictAll();
			// Dropping the singleton makes the next getInstance build a new memory cache with
			// fresh sizing; files on disk are kept.
			sInstance = null;
		}
	}


	public void deleteCache(CacheEntry cacheEntry) {
		if (cacheEntry != null && !TextUtils.isEmpty(cacheEntry.cacheFile)) {
			File file = new File(cacheEntry.cacheFile);
			// The memory key is the bare MD5, which is also the file name, so the name finds the
			// matching memory entry.
			memoryCache.remove(file.getName());
			if (file.exists())
				file.delete();
		}
	}

	public CacheEntry getCache(String urlPath, JSONObject postData) {
		JSONObject newParam = stripVolatileParams(postData);
		// For example, path p with params {"page":1,"access_token":"x"} is keyed on p +
		// {"page":1}.
		String signCacheKey = MD5Utils.md5sum(urlPath + (newParam == null ? "" : newParam.toString()));
		if (memoryCache.get(signCacheKey) != null) {
			CacheEntry cacheEntry = memoryCache.get(signCacheKey);
			// An expired memory entry is ignored and the lookup falls through to disk.
			if (System.currentTimeMillis() - cacheEntry.lastModifiedTime < CACHE_EXPIRE_TIME)
				return cacheEntry;
		}
		String cacheFloder = Utils.getSdcardPath() + "/DoWhatLib/appdata/cache";
		boolean isLogin = Configure.isLogin();
		// Logged-in users get a subfolder named by uid; saveCache builds the same path, so both
		// sides must stay in step.
		if(isLogin){
			String uId = Configure.getLoginUid();
			cacheFloder = cacheFloder + File.separator + uId;
		}
		File floderFile = new File(cacheFloder);
		// A missing folder means nothing was saved there yet, so it is created and the lookup ends
		// with null.
		if (!floderFile.exists()) {
			floderFile.mkdirs();
			return null;
		}
		File file = new File(cacheFloder+File.separator+signCacheKey);
		CacheEntry entry = null;
		if (file.exists()) {
			long lastModifyTime = file.lastModified();
			// Disk expiry uses the file's modification time, which saveCache refreshes on each
			// write.
			if (System.currentTimeMillis() - lastModifyTime > CACHE_EXPIRE_TIME) {
				file.delete();
			} else {
				entry = new CacheEntry();
				entry.lastModifiedTime = lastModifyTime;
				entry.cacheFile = file.getAbsolutePath();

				StringBuffer sb = new StringBuffer();
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					String line;
					// readLine drops line breaks, so multi-line content comes back joined without
					// them.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					reader.close();
					entry.json = sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 保存到内存缓存
				memoryCache.put(signCacheKey, entry);
			}
		}
		return entry;
	}

	public void saveCache(String urlPath, String jsonString, JSONObject postData) {
		// Empty responses and empty paths are never cached.
		if (TextUtils.isEmpty(jsonString))
			return;
		if (TextUtils.isEmpty(urlPath))
			return;
		JSONObject newParam = stripVolatileParams(postData);
		// This must match the key built in getCache, or saved entries are never found.
		String signCacheKey = MD5Utils.md5sum(urlPath + (newParam == null ? "" : newParam
				.toString()));
		
		String cacheFloder = Utils.getSdcardPath() + "/DoWhatLib/appdata/cache";
		boolean isLogin = Configure.isLogin();
		if(isLogin){
			String uId = Configure.getLoginUid();
			cacheFloder = cacheFloder + File.separator + uId;
		}
		File floder = new File(cacheFloder);
		// 不存在就创建
		if (!floder.exists()) {
			floder.mkdirs();
		}
		// 保存到本地文件

		String cacheFile = cacheFloder +File.separator+ signCacheKey;
		File file = new File(cacheFile);
		if (file.exists()) {
			file.delete();
		}

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					cacheFile)));
			writer.write(jsonString);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(writer);
		}

		CacheEntry entry = new CacheEntry();
		entry.json = jsonString;
		entry.cacheFile = cacheFile;
		// The save time stands in for the file's modification time, which getCache uses once
		// memory is cleared.
		entry.lastModifiedTime = System.currentTimeMillis();

		// 保存到内存缓存
		memoryCache.put(signCacheKey, entry);
	}
}
