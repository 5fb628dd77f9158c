/*
 * Keeps one size per cache type, indexed as in TYPES. computeSize measures the sizes off the main
 * thread and clearCache zeroes them. A counter per type lets computeSize discard a size measured
 * while that type was being cleared. Registered callbacks run on the main thread after each
 * measurement. getCacheSize and isWarning read the last stored sizes, which are all 0 until the
 * first measurement finishes.
 */
package com.gardenix.lib.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;

/**
 * Sizes and clears the caches under /DoWhatLib by type: 1 page images, 2 downloaded files,
 * 3 video, 4 chat files and voice, 100 other.
 */
public class StorageMgr {
	private static final int TYPE_PAGE = 1;
	private static final int TYPE_DOWNLOADED = 2;
	private static final int TYPE_VIDEO = 3;
	private static final int TYPE_CHAT = 4;
	private static final int TYPE_OTHER = 100;
	private static final int[] TYPES = {TYPE_PAGE, TYPE_DOWNLOADED, TYPE_VIDEO, TYPE_CHAT, TYPE_OTHER};
	/**
	 * Caches above this size are offered for clearing at the start.
	 */
	private static final long WARNING_SIZE = 300L * 1024 * 1024;

	private static StorageMgr instance;

	/**
	 * Replaced whole by computeSize and changed in place by clearCache, both while holding the
	 * StorageMgr lock.
	 */
	private long[] sizes = new long[TYPES.length];
	/**
	 * Incremented by clearCache for its type, so computeSize can tell whether a clear happened
	 * during its walk.
	 */
	private final int[] clearCounts = new int[TYPES.length];
	private ArrayList<Runnable> callbacks = new ArrayList<Runnable>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized StorageMgr getInstance() {
		if(instance == null) {
			instance = new StorageMgr();
		}
		return instance;
	}

	private String[] getFolders(int type) {
		String root = Utils.getSdcardPath() + "/DoWhatLib/";
		switch(type) {
		case TYPE_PAGE: return new String[]{root + "local/pageimgcache"};
		case TYPE_DOWNLOADED: return new String[]{root + "appdata/cache"};
		case TYPE_VIDEO: return new String[]{root + "appdata/videocache"};
		case TYPE_CHAT: return new String[]{root + "appdata/chatrec", root + "appdata/voice"};
		case TYPE_OTHER: return new String[]{root + "appdata/temp", root + "appdata/log", root + "camera"};
		}
		return new String[0];
	}

	/**
	 * Sizes the caches on a thread of its own, then runs the callbacks on the main thread.
	 */
	public void computeSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long[] result = new long[TYPES.length];
				int[] started;
				synchronized(StorageMgr.this) {
					// The counters are copied before any folder is walked, so a clear that starts
					// mid-walk is always detected.
					started = clearCounts.clone();
				}
				for(int i = 0; i < TYPES.length; i++) {
					for(String folder : getFolders(TYPES[i])) {
						result[i] += sizeOf(new File(folder));
					}
				}
				synchronized(StorageMgr.this) {
					for(int i = 0; i < TYPES.length; i++) {
						// Example: if clearCache(3) runs during the walk, clearCounts[2] no longer
						// matches started[2]. The freshly walked video size, which may still count
						// deleted files, is then dropped and the 0 stored by clearCache is kept.
						if(clearCounts[i] != started[i]) result[i] = sizes[i];
					}
					sizes = result;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<Runnable> list;
						synchronized(callbacks) {
							// Runs a copy of the list, so a callback may add or remove callbacks
							// without disturbing the loop.
							list = new ArrayList<Runnable>(callbacks);
						}
						for(Runnable r : list) r.run();
					}
				});
			}
		}).start();
	}

	private long sizeOf(File file) {
		File[] files = file.listFiles();
		// listFiles gives null for a plain file and for a missing or unreadable path, so a missing
		// folder counts as 0.
		if(files == null) return file.isFile() ? file.length() : 0;
		long size = 0;
		for(File f : files) size += sizeOf(f);
		return size;
	}

	public void addComputeCallback(Runnable callback) {
		synchronized(callbacks) {
			if(!callbacks.contains(callback)) callbacks.add(callback);
		}
	}

	public void removeComputeCallback(Runnable callback) {
		synchronized(callbacks) {
			callbacks.remove(callback);
		}
	}

	public boolean isWarning() {
		return getCacheSize() > WARNING_SIZE;
	}

	public long getCacheSize() {
		long size = 0;
		for(long s : sizes) size += s;
		return size;
	}

	public long getCacheSize(int type) {
		for(int i = 0; i < TYPES.length; i++) {
			if(TYPES[i] == type) return sizes[i];
		}
		// A type not in TYPES gives 0 rather than an error.
		return 0;
	}

	public void clearCache(int type) {
		// Deletion runs on the calling thread before the lock is taken, and the size is set to 0
		// without remeasuring.
		Utils.delFiles(getFolders(type));
		synchronized(this) {
			for(int i = 0; i < TYPES.length; i++) {
				if(TYPES[i] == type) {
					sizes[i] = 0;
					clearCounts[i]++;
				}
			}
		}
	}

	public String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		// Units step by 1024, with at most two decimals in the default locale's format: 1536 gives
		// "1.5K" and 5368709120 gives "5G".
		if(size < 1024) return size + "B";
		if(size < 1024 * 1024) return df.format(size / 1024.0) + "K";
		if(size < 1024L * 1024 * 1024) return df.format(size / (1024.0 * 1024)) + "M";
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}
}
