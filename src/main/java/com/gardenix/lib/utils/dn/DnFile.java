/*
 * Downloads URLs into files under a cache directory and keeps that directory within a byte limit
 * by deleting the oldest files first. Each URL maps to a fixed file path through getCacheFile. The
 * synchronous methods download on the caller's thread. The listener variants queue a DownloadTask
 * on one of two lazily created executors: a single-thread one for URLs already on disk, and a
 * fixed pool for the rest. The size index (cacheEntries, cacheSize) is read from the directory on
 * first use and extended after each download into a cache path, and stopAll discards both
 * executors so that later calls build new ones.
 */
package com.gardenix.lib.utils.dn;

import android.util.Log;

import com.gardenix.lib.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DnFile {
	/**
	 * Must be set through setDefaultCachePath before the no-argument constructor runs, which
	 * throws otherwise; getCacheFile joins it directly to the name taken from the URL.
	 */
	private static String defaultCachePath = null;
	/**
	 * Limit in bytes, copied into cacheLimit by the no-argument constructor.
	 */
	private static int defaultCacheSize = 10444800;
	private static int defaultThreadCount = 3;
	
	private boolean loaded = false;
	private String cachePath;
	private long cacheLimit;
	/**
	 * Sum of the lengths of all indexed entries; addToCache changes it while holding the
	 * cacheEntries lock.
	 */
	private long cacheSize = 0;
	private int threadCount = 3;
	private ExecutorService threadPool = null;
	private ExecutorService singleThreadPool = null;
	/**
	 * Oldest first after loadCacheFiles, and addToCache appends at the end, so index 0 is always
	 * the next file to evict.
	 */
	private ArrayList<CacheEntry> cacheEntries = new ArrayList<CacheEntry>();
	/**
	 * Requests whose tasks are in run(), used to spot a second task for the same URL.
	 */
	private ArrayList<DnReq> runningRequests = new ArrayList<DnReq>();
	
	private class CacheEntry {
		public String path;
		public long lastModified;
		public long length;
	}
	
	public DnFile() {
		cachePath = defaultCachePath;
		cacheLimit = defaultCacheSize;
		threadCount = defaultThreadCount;
		
		if(cachePath == null) throw new IllegalArgumentException("the default cache path can't be null");
	}
	
	public DnFile(String cachePath, long cacheLimit, int threadCount) {
		this.cachePath = cachePath;
		this.cacheLimit = cacheLimit;
		this.threadCount = threadCount;
	}
	
	/**
	 * Scans the directory once per load cycle; loaded is set before listing, so a missing or empty
	 * directory also counts as loaded until clearCacheFile resets it.
	 */
	private void loadCacheFiles() {
		if(loaded) return;
		
		loaded = true;
		cacheSize = 0;
		File cacheDir = new File(cachePath);
		File[] files = cacheDir.listFiles();
		// listFiles gives null when the directory does not exist or is not a directory.
		if(files == null || files.length <= 0) return;
		
		ArrayList<CacheEntry> localCacheEntries = new ArrayList<CacheEntry>();
		CacheEntry entry = null;
	
		for(int i=0; i<files.length; i++) {
			entry = new CacheEntry();
			entry.path = files[i].getAbsolutePath();
			entry.lastModified = files[i].lastModified();
			entry.length = files[i].length();
			localCacheEntries.add(entry);
			cacheSize += entry.length;
		}
		
		CacheEntry[] entries = localCacheEntries.toArray(new CacheEntry[localCacheEntries.size()]);
		
		// 按时间排序
		Arrays.sort(entries, new Comparator() {
			public int compareByTime(CacheEntry lhs, CacheEntry rhs) {
				return (lhs.lastModified == rhs.lastModified ? 0 : 
					(lhs.lastModified > rhs.lastModified ? 1 : -1));
			}

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByTime((CacheEntry)lhs, (CacheEntry)rhs);
			}
		});
		
		synchronized (cacheEntries) {
			for(int i=0; i<entries.length; i++) {
				cacheEntries.add(entries[i]);
			}
		}		
	}
	
	/**
	 * Replaces any entry with the same absolute path so its old length is not counted twice, then
	 * evicts from the front until the total fits. For example, with a limit of 100 and entries of
	 * 40 and 50, adding 30 gives 120, and removing the 40 leaves 80 and stops. Files are deleted
	 * outside the lock.
	 */
	private void addToCache(String filePath) {
		File cacheFile = new File(filePath);
		if(!cacheFile.exists()) return;
		
		CacheEntry entry = new CacheEntry();
		entry.path = cacheFile.getAbsolutePath();
		entry.lastModified = cacheFile.lastModified();
		entry.length = cacheFile.length();
		
		synchronized (cacheEntries) {
			loadCacheFiles();
			for(int i=0; i<cacheEntries.size(); i++) {
				if(cacheEntries.get(i).path.equals(entry.path)) {
					cacheSize -= cacheEntries.remove(i).length;
					break;
				}
			}
			cacheEntries.add(entry);
			cacheSize += entry.length;
		}
		
		while(cacheSize > cacheLimit) {
			CacheEntry delEntry = null;
			synchronized (cacheEntries) {
				// Keeps the last remaining entry, the newest, even if it alone is larger than the
				// limit.
				if(cacheEntries.size() <= 1) return;
				
				delEntry = cacheEntries.remove(0);
				cacheSize -= delEntry.length;
			}
			
			if(delEntry != null && delEntry.path != null) {
				new File(delEntry.path).delete();
			}
		}
	}
	
	/**
	 * The three setters affect only instances created afterwards with the no-argument constructor.
	 */
	public static void setDefaultCachePath(String path) {
		DnFile.defaultCachePath = path;
	}
	public static void setDefaultCacheSize(int size) {
		DnFile.defaultCacheSize = size;
	}
	public static void setDefaultThreadPool(int size) {
		DnFile.defaultThreadCount = size;
	}
	
	// 清除本地缓存
	public void clearCacheFile() {
		// The pools are stopped before any files are deleted, so queued tasks are dropped first.
		stopAll();
		if(cachePath != null) {
			File cacheDir = new File(cachePath);
			File[] files = cacheDir.listFiles();
			
			if(files != null && files.length > 0) {
				for(int i=0; i<files.length; i++) {
					files[i].delete();
				}
			}
		}
		synchronized (cacheEntries) {
			cacheEntries.clear();
			cacheSize = 0;
			// Clearing loaded makes the next addToCache scan the directory again.
			loaded = false;		
		}
	}
	
	// 直接下载图片   
	public String dnFile(String url) {
		// Returns the cache path on a disk hit or a successful download, otherwise null; the file
		// is not passed to addToCache, so it counts toward cacheSize only when a directory scan
		// picks it up.
		if(url == null) return null;
		String cacheFile = getCacheFile(url);
		if(isCached(url)) {
			return cacheFile;
		} else {
			DnReq request = new DnReq(url, cacheFile);
			if(request.dnFile()) {
				return cacheFile;
			}
		}
		
		return null;
	}
	
	// 默认使用缓存
	public void dnFile(String url, DnReq.OnDnListener listener) {
		dnFile(url, listener, true);
	}
	// 多线程下载图片，并有回调返回
	// url : 需要下载的图片的地址
	// listener : 回调监听器
	// useCache : 是否使用缓存，如果为false每次都重新下载，默认为true
	public void dnFile(String url, DnReq.OnDnListener listener, boolean useCache) {
		// The listener is called on the caller's thread here and must not be null.
		if(url == null) {
			listener.onFinish(url, null);
			return;
		}
		
		if(threadPool == null) {
			threadPool = Executors.newFixedThreadPool(threadCount);
		}
		
		if(singleThreadPool == null) {
			singleThreadPool = Executors.newFixedThreadPool(1);
		}
		
		String cacheFile = getCacheFile(url);
		DnReq request = new DnReq(url, cacheFile);
		request.setDnListener(listener);
		// 添加下载任务
		if(isCached(url) && useCache) {
			singleThreadPool.submit(new DownloadTask(request, listener, useCache));
		} else {
			threadPool.submit(new DownloadTask(request, listener, useCache));
		}
	}
	
	// 使用指定路径及文件名，下载完成后回调返回
	public void dnFile(String url, String path, String fileName, DnReq.OnDnListener listener) {
		Utils.isExist(path);
		
		if(url == null) {
			listener.onFinish(url, null);
			return;
		}
		
		if(threadPool == null) {
			threadPool = Executors.newFixedThreadPool(threadCount);
		}
		
		if(singleThreadPool == null) {
			singleThreadPool = Executors.newFixedThreadPool(1);
		}
		

		// path and fileName are concatenated as they are, so path must end with a separator.
		DnReq request = new DnReq(url, path + fileName);
		request.setDnListener(listener);
		// An existing target is deleted and downloaded again; useCache is false on both branches,
		// and because this path differs from getCacheFile, DownloadTask never indexes it.
		if(Utils.fileIsExists(path + fileName)){
			Log.e("delete", Utils.deleteFile(path + fileName)+"---"+path + fileName);
			// 添加下载任务
			singleThreadPool.submit(new DownloadTask(request, listener, false));
		}else{
			// 添加下载任务
			threadPool.submit(new DownloadTask(request, listener, false));
		}
	}
	// 在当前线程进行下载，可实现归队列下载
	// url : 需要下载的图片地址
	// listener : 回调
	// 返回 ： 图片本地的地址，如果下载失败将返回空
	public String dnFileNoThread(String url, DnReq.OnDnListener listener) {
		String cacheFile = getCacheFile(url);
		// On a disk hit the listener is not called; only a download uses it.
		if(isCached(url)) {
		} else {
			DnReq request = new DnReq(url, cacheFile);
			request.setDnListener(listener);
			if(!request.dnFile()) cacheFile = null;
		}
		
		return cacheFile;
	}
	
	// 取得缓存的路径
	// url : 图片的地址
	// 返回 ： 图片本地的位置/路径
	public String getCacheFile(String url) {
		if(url == null) return null;
		String dir = cachePath;
		
		File dirFile = new File(dir);
		if(!dirFile.exists()) dirFile.mkdirs();
		
		int delim = url.lastIndexOf('/');
		String imagePath = (delim == -1 ? url : url.substring(delim));
		imagePath = imagePath.replace("?", "").replace("&", "").replace("=", "").replace(".", "").replace(":", "");
		imagePath += url.hashCode();
		imagePath = dir + imagePath + ".img";		
		return imagePath;
	}
	
	// 判断当前图片是否已经被下载了
	// url : 图片地址
	// 返回 ： true / false
	public boolean isCached(String url) {
		String path = getCacheFile(url);
		File cacheFile = new File(path);
		// Only existence is checked, not length or content.
		if(cacheFile.exists()) {
			return true;
		}
		
		return false;
	}
	
	// 取消全部任务
	public void stopAll() {
		// shutdownNow drops queued tasks and tries to interrupt running ones; nulling the field
		// lets the next dnFile call create a fresh pool.
		if(threadPool != null) {
			threadPool.shutdown();
			threadPool.shutdownNow();
			threadPool = null;
		}
		if(singleThreadPool != null) {
			singleThreadPool.shutdown();
			singleThreadPool.shutdownNow();
			singleThreadPool = null;
		}
	}
	
	private class DownloadTask implements Runnable {
		private DnReq request;
		private DnReq.OnDnListener listener;
		private boolean useCache = true;
		
		public DownloadTask(DnReq dnReq, DnReq.OnDnListener listener, boolean UseCache) {
			request = dnReq;
			this.listener = listener; 
			this.useCache = UseCache;
		}
		
		@Override
		public void run() {
			// This request is added to runningRequests whether or not another request for the URL
			// is found, and it is removed at the end.
			boolean hasRequest = false;
			DnReq request = null;
			synchronized (this.request) {
				synchronized (runningRequests) {
					for(int i=0; i<runningRequests.size(); i++) {
						request = runningRequests.get(i);
						if(request.getUrl().equals(this.request.getUrl())) {
							hasRequest = true;
							break;
						}
					}
					runningRequests.add(this.request);
				}
				
				// For the first request for a URL, the listener is called directly only on a disk
				// hit; only a download whose file is the URL's cache path is indexed.
				if(!hasRequest) {
					synchronized (this.request) {
						if(useCache && isCached(this.request.getUrl())) {
							this.request.setOk(true);
							
							if(listener != null) 
								listener.onFinish(this.request.getUrl(), this.request.getFile());
						} else {
							if(this.request != null && this.request.dnFile()
									&& this.request.getFile().equals(getCacheFile(this.request.getUrl()))) {
								addToCache(this.request.getFile());
							}
						}
					}
				} else {
					// For a duplicate, the task copies the ok flag from the matching request,
					// under that request's lock, and reports its own file or null.
					synchronized (this.request) {
						synchronized (request) {
							this.request.setOk(request.isOk());
						}			
					}
					
					if(listener != null) 
						listener.onFinish(this.request.getUrl(), 
								(this.request.isOk() ? this.request.getFile() : null));
				}
			}
			
			synchronized (runningRequests) {
				runningRequests.remove(this.request);
			}
		}
	}
}
