/*
 * Extends the downloader to return Bitmaps whose longer side is at most a requested size. It
 * decodes with subsampling and then redraws with filtering to the exact dimensions. The listener
 * variants wrap the caller's listener in DecodeListener, which decodes on the worker thread and
 * posts each result to the main looper. The cache variant first decodes any file already on disk
 * on its own single-thread executor and reports it through onCache, then always downloads again.
 * stopAll also shuts down that executor.
 */
package com.gardenix.lib.utils.dn;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DnImg extends DnFile {
	/**
	 * Bound to the main looper, so every callback reaches the caller's listener on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created on the first cache-listener call and used only for CacheImageTask.
	 */
	private ExecutorService executor = null;
	public interface OnDnImgListener {
		public void onProgress(String imgUrl, int progress, int total);
		public void onFinish(String imgUrl, String path, Bitmap bitmap);
	}
	
	public interface OnDnImgCacheListener extends OnDnImgListener {
		public void onCache(String imgUrl, String path, Bitmap bitmap);
	}
	
	/**
	 * Adapts a download callback into a Bitmap callback; sizes below 10 are raised to 10.
	 */
	private class DecodeListener implements DnReq.OnDnListener {
		private OnDnImgListener listener = null;
		private int size = 1024;
		private Config config = null;
		
		public DecodeListener(OnDnImgListener listener, int size, Config config) {
			if(size < 10)
				size = 10;
			this.listener = listener;
			this.size = size;
			this.config = config;
		}
		@Override
		public void onProgress(final String imgUrl, final int progress,final int total) {
			if(listener != null)
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if(listener != null)
							listener.onProgress(imgUrl, progress, total);
					}
				});
		}
		@Override
		public void onFinish(final String imgUrl, final String path) {
			Bitmap bitmap = null;
			if(path != null) {
				try {
					bitmap = decodeSampled(path, size, config);
				} catch(Exception e) {
					if(e != null) e.printStackTrace();
				}
			}
			
			final Bitmap result = bitmap;
			if(result != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if(listener != null)
							listener.onFinish(imgUrl, path, result);
					}
				});
				
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if(listener != null)
							listener.onFinish(imgUrl, path, null);
					}
				});
			}
		}
	};
	
	/**
	 * Calls onCache only when a cached file exists and decodes; it then downloads with useCache
	 * false, and the final image arrives through onFinish.
	 */
	private class CacheImageTask implements Runnable {
		private String url;
		private int size;
		private OnDnImgCacheListener listener;
		private Config config = null;
		
		public CacheImageTask(String url, int size, Config config, OnDnImgCacheListener listener) {
			this.config = config;
			this.url = url;
			this.size = size;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			if(url != null && size > 0 && listener != null) {
				final String path = getCacheFile(url);
				if(path != null && new File(path).exists()) {
					try {
						final Bitmap bitmap = decodeSampled(path, size, config);
						if(bitmap != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if(listener != null)
										listener.onCache(url, path, bitmap);
								}
							});
						}
					} catch(Exception e) {
						if(e != null) e.printStackTrace();
					}
				}
			}
			
			// Skips the download if the executor was shut down with an interrupt while the cache
			// file was being decoded.
			if(!Thread.interrupted())
				dnFile(url, new DecodeListener(listener, size, config), false);
		}
	};
	
	/**
	 * The implicit super() throws IllegalArgumentException unless setDefaultCachePath was called
	 * first.
	 */
	public DnImg() {
		
	}
	
	public DnImg(String cachePath, long cacheLimit, int threadCount) {
		super(cachePath, cacheLimit, threadCount);
	}
	
	private Bitmap drawScaled(Bitmap source, int width, int height, Bitmap.Config config) {
		// createBitmap rejects non-positive dimensions, so both are raised to at least 1.
		if(width < 1) width = 1;
		if(height < 1) height = 1;
		
		Bitmap newBitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(newBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(source, null, new Rect(0, 0, width, height), null);
		return newBitmap;
	}
	
	/**
	 * ap is width/height. 800x600 at size 400 gives 400x300, and 600x800 gives 300x400. A sampled
	 * source smaller than size on both sides is returned unchanged.
	 */
	private Bitmap scaleKeepAspect(Bitmap source, int size, Bitmap.Config config, boolean _sampled) {
		Bitmap newBitmap = null;
		int width = source.getWidth();
		int height = source.getHeight();
		
		if(!_sampled || width >= size || height >= size) {
			float ap = ((float)width) / ((float)height);
			if(ap < 1) {
				width = (int)(ap * size);
				height = size;
			} else {
				width = size;
				height = (int)(width / ap);
			}
		
			newBitmap = drawScaled(source, width, height, config);
		} else {
			newBitmap = source;
		}
		
		return newBitmap;
	}
	
	private Bitmap decodeSampled(String path, int size, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and MIME type, without pixels.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Config.ARGB_8888;
		BitmapFactory.decodeFile(path, options);
		
		int srcSize = (options.outWidth > options.outHeight ? 
				options.outWidth : options.outHeight);
		
		// Integer division: a 3000x2000 file at size 1024 gets inSampleSize 2, giving about
		// 1500x1000, which scaleKeepAspect turns into 1024x682.
		if(srcSize > size) {
			options.inSampleSize = srcSize / size;
		}
			
		options.inJustDecodeBounds = false;
		Bitmap sampled = BitmapFactory.decodeFile(path, options);
		if(sampled != null) {
			// With no config given, PNG output keeps alpha with ARGB_8888, and everything else
			// uses RGB_565 for the scaled copy.
			if(config == null) {
				if(options.outMimeType != null && options.outMimeType.equals("image/png")) {
					config = Config.ARGB_8888;
				} else {
					config = Config.RGB_565;
				}
			}
			return scaleKeepAspect(sampled, size, config, true);
		} else {
			return null;
		}
	}
	// 直接取得图片  如果存有缓存则从本地取出，如果无则先下载，然后读取
	public Bitmap dnImg(String url, int size) {
		return dnImg(url, size, (Bitmap.Config)null);
	}
	// 直接取得图片并设置显示图片的大小，如果存有缓存则从本地取出，如果无则先下载，然后读取
		// url : 图片地址
		// size ：缓存图片的最大大小 越大越清晰但占用更大的内存
		// bitmapConfig ：Bitmap的格式， 如果有透明部分则使用ARGB_8888，否则可使用更省内存的RGB_565
	// 该方法是在当前运行发现没有缓存文件的时候可能会卡
	public Bitmap dnImg(String url, int size, Bitmap.Config config) {
		// Blocks on a download when there is no cached file; it returns null for a null URL, a
		// non-positive size, a failed download or a failed decode.
		Bitmap bitmap = null;
		if(url == null || size <= 0) return bitmap;
		
		String cacheFile = getCacheFile(url);
		if(isCached(url)) {
			bitmap = decodeSampled(cacheFile, size, config);
		} else {
			DnReq req = new DnReq(url, cacheFile);
			if(req.dnFile()) {
				bitmap = decodeSampled(cacheFile, size, config);
			}
		}
		
		return bitmap;
	}
	// 直接取得图片并设置显示图片的大小，如果存有缓存则从本地取出，如果无则先下载，然后读取
	// url ：图片地址
	// size ：缓存图片的最大大小 越大越清晰但占用更大的内存
	// bitmapConfig :  ARGB_8888  RGB_565
	// listener : 回调监听器
	// 回调会返回两次，如果有缓存则返回缓存的图片，下载之后会再次返回一次图片
	public void dnImg(String url, int size, Bitmap.Config bitmapConfig, OnDnImgCacheListener listener) {
		// The listener is called synchronously with nulls here and must not be null.
		if(url == null || size <= 0) {			
			listener.onFinish(url, null, null);
			return;
		}
		
		// 读取本地缓存的线程
		if(executor == null)
			executor = Executors.newFixedThreadPool(1);
		
		executor.submit(new CacheImageTask(url, size, bitmapConfig, listener));
	}
	// 直接取得图片并设置显示图片的大小，如果存有缓存则从本地取出，如果无则先下载，然后读取
	// url ：图片地址
	// size ：缓存图片的最大大小 越大越清晰但占用更大的内存
	// bitmapConfig :  ARGB_8888  RGB_565
	// listener : 回调监听器
	// 该方法会从本地读取或从网络上下载图片，返回一次
	public void dnImg(String url, int size, Bitmap.Config bitmapConfig, OnDnImgListener listener) {
		if(url == null || size <= 0) {
			listener.onFinish(url, null, null);
			return;
		}
			
		// Uses dnFile with its default useCache, so a disk hit gives one onFinish without
		// downloading.
		dnFile(url, new DecodeListener(listener, size, bitmapConfig));
	}
	// 直接取得图片并设置显示图片的大小，如果存有缓存则从本地取出，如果无则先下载，然后读取
	// url : 图片地址
	// size ：缓存图片的最大大小 越大越清晰但占用更大的内存
	// listener : 回调监听器，该方法会从本地缓存取出后或从网络上下载图片，返回两次，一次从本地取出返回一次从网络上下载回来后返回
	public void dnImg(String url, int size, OnDnImgCacheListener listener) {
		dnImg(url, size, null, listener);
	}
	// 直接取得图片并设置显示图片的大小，如果存有缓存则从本地取出，如果无则先下载，然后读取
	// url : 图片地址
	// size : 缓存图片的最大大小 越大越清晰但占用更大的内存
	// listener : 回调监听器，该方法会从本地读取或从网络上下载图片，返回一次
	public void dnImg(String url, int size, OnDnImgListener listener) {
		dnImg(url, size, null, listener);
	}
	
	@Override
	public void stopAll() {
		super.stopAll();
		// Also stops the cache executor, so CacheImageTask sees the interrupt before it starts its
		// download.
		if(executor != null) {
			executor.shutdown();
			executor.shutdownNow();
			executor = null;
		}
	}
}
