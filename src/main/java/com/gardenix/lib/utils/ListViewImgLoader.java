/*
 * Queues image requests for list rows and loads them on background threads, posting each bitmap to
 * the caller's listener on the main thread. loadImage keeps one ImageEntry per URL and one
 * LoadRequest per requestId, then starts workers that share pendingRequests and currentIndex. The
 * main worker takes whatever request sits at currentIndex. A second worker takes only URLs that
 * DnImg reports as cached, and a third takes only entries whose bytes are already in memory.
 * loadBitmap either decodes those bytes or gets the bitmap from DnImg, keeping a JPEG copy in a
 * byte-limited, oldest-first memory cache.
 */
package com.gardenix.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.gardenix.lib.utils.dn.DnImg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ListViewImgLoader {

	/**
	 * Every finished bitmap is posted back to the main looper, so listeners run on the UI thread
	 * while loading stays on worker threads.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean loaderRunning = false;
	private boolean stopped = false;
	/**
	 * This is the position in pendingRequests that the workers start from; loadImage sets it near
	 * the tail, and each worker clamps it when the list has shrunk.
	 */
	private int currentIndex = 0;
	/**
	 * This is the byte limit for the in-memory JPEG cache, 1024 * 1024 = 1,048,576 by default;
	 * zero or less turns caching off in loadBitmap.
	 */
	private int memoryCacheSize = 1024 * 1024;
	private int cachedBytes = 0;
	/**
	 * The main and cache-hit workers set this to whether their current request had no cached
	 * bytes; loadImage reads it to decide whether to start the in-memory worker.
	 */
	private boolean fetchingFromNetwork = false;
	private int visibleItemCount = 10;
	private DnImg imageLoader = new DnImg();
	private ArrayList<LoadRequest> pendingRequests = new ArrayList<LoadRequest>();
	/**
	 * One shared entry per distinct URL lets every request for that URL see the same cached bytes.
	 */
	private ArrayList<ImageEntry> urlEntries = new ArrayList<ImageEntry>();
	/**
	 * Entries holding cached bytes are kept oldest first, which is the eviction order.
	 */
	private ArrayList<ImageEntry> cachedEntries = new ArrayList<ImageEntry>();
	public void setMemoryCacheSize(int maxSize) {
		memoryCacheSize = maxSize;
	}
	
	public void setVisibleItemCount(int count) {
		visibleItemCount = count;
	}
	
	private Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			// This worker takes the request at currentIndex whatever its state, so it is the one
			// that loads URLs with nothing cached.
			do {
				final LoadRequest request;
				synchronized (pendingRequests) {
					if(pendingRequests.size() == 0) {
						loaderRunning = false;
						return;
					}
					if(currentIndex >= pendingRequests.size()) {
						// For example, currentIndex 15 with 12 requests left becomes 11, the last
						// one.
						currentIndex = pendingRequests.size() - 1;
					}
					request = pendingRequests.remove(currentIndex);
				}
				ImageEntry entry = request.entry;
				fetchingFromNetwork = entry.data == null;
				final Bitmap bitmap = loadBitmap(request.entry, request.size);
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(request.listener != null) {
							request.listener.onFinish(request.entry.url, null, bitmap);
						}
					}
				});
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} while(!stopped);
			loaderRunning = false;
		}
	};
	
	private boolean prefetchRunning = false;
	private Runnable prefetchRunnable = new Runnable() {

		@Override
		public void run() {
			LoadRequest request = null;
			do {
				synchronized (pendingRequests) {
					if(pendingRequests.size() == 0) {
						break;
					}
					if(currentIndex >= pendingRequests.size()) {
						currentIndex = pendingRequests.size() - 1;
					}
					request = null;
					int index = currentIndex;
					// take the next request whose image data is already held in memory
					for(int i = 0; i < pendingRequests.size(); i++) {
						// Scanning begins one past currentIndex and wraps, so with 5 requests and
						// currentIndex 3 the order is 4, 0, 1, 2, 3.
						index = (index + 1) % pendingRequests.size();
						LoadRequest req = pendingRequests.get(index);
						if(req.entry.data != null) {
							request = pendingRequests.remove(index);
							break;
						}
					}
					// This worker stops as soon as no pending request has bytes in memory.
					if(request == null) {
						break;
					}
				}
				//copy to local var
				final LoadRequest finished = request;
				final Bitmap bitmap = loadBitmap(finished.entry, finished.size);
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(finished.listener != null) {
							finished.listener.onFinish(finished.entry.url, null, bitmap);
						}
					}
				});
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} while(!stopped);
			prefetchRunning = false;
		}
	};
	
	private boolean visibleRunning = false;
	private Runnable visibleRunnable = new Runnable() {
		
		@Override
		public void run() {
			LoadRequest request = null;
			do {
				synchronized (pendingRequests) {
					if(pendingRequests.size() == 0) {
						break;
					}
					if(currentIndex >= pendingRequests.size()) {
						currentIndex = pendingRequests.size() - 1;
					}
					request = null;
					int index = currentIndex;
					// take the next request whose image is already cached by the downloader
					for(int i = 0; i < pendingRequests.size(); i++) {
						index = (index + 1) % pendingRequests.size();
						LoadRequest req = pendingRequests.get(index);
						// Requests whose URL DnImg reports as cached are served here, so they do
						// not wait behind the main worker's current load.
						if(imageLoader.isCached(req.entry.url)) {
							request = pendingRequests.remove(index);
							break;
						}
					}
					if(request == null) {
						break;
					}
				}
				ImageEntry entry = request.entry;
				fetchingFromNetwork = entry.data == null;
				final Bitmap bitmap = loadBitmap(request.entry, request.size);
				//copy to local var
				final LoadRequest finished = request;
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(finished.listener != null) {
							finished.listener.onFinish(finished.entry.url, null, bitmap);
						}
					}
				});
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} while(!stopped);
			visibleRunning = false;
		}
	};
	
	/**
	 * The bitmap is decoded from the entry's cached bytes when present. Otherwise it comes from
	 * DnImg and, if caching is on, a quality-90 JPEG copy is stored on the entry for later
	 * requests of the same URL.
	 */
	private Bitmap loadBitmap(ImageEntry entry, int size) {
		Bitmap bitmap = null;
		byte[] data = entry.data;
		if(data != null) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} else {
			bitmap = imageLoader.dnImg(entry.url, size);
			if(bitmap != null && memoryCacheSize > 0) {
				byte[] bytes = null;
				try {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
					bytes = outputStream.toByteArray();
					outputStream.close();
				} catch (IOException e) {
				}
				synchronized (cachedEntries) {
					// An image larger than the whole cache is never stored, and an entry that
					// another worker filled meanwhile is not stored twice.
					if(bytes != null && bytes.length <= memoryCacheSize && entry.data == null) {
						// evict the oldest entries until the memory cache fits its limit
						while(cachedBytes + bytes.length > memoryCacheSize && cachedEntries.size() > 0) {
							// With a 1,048,576-byte limit, 900,000 bytes cached and a 200,000-byte
							// image, front entries are dropped until the total plus 200,000 fits.
							ImageEntry imgEntry = cachedEntries.remove(0);
							if(imgEntry != null && imgEntry.data != null) {
								cachedBytes -= imgEntry.data.length;
								// Clearing data sends later requests for that URL back through
								// DnImg.
								imgEntry.data = null;
							}
						}
						entry.data = bytes;
						cachedBytes += bytes.length;
						cachedEntries.add(entry);
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Each worker is started only while its running flag is clear; the flag is reset when its loop
	 * exits.
	 */
	private void startLoading() {
		if(!loaderRunning) {
			loaderRunning = true;
			new Thread(loadRunnable).start();
		}
		startVisibleLoading();
	}
	
	private void startVisibleLoading() {
		if(!visibleRunning) {
			visibleRunning = true;
			new Thread(visibleRunnable).start();
		}
	}
	
	private void startPrefetchLoading() {
		if(!prefetchRunning) {
			prefetchRunning = true;
			new Thread(prefetchRunnable).start();
		}
	}
	
	public void clearCache() {
		synchronized(cachedEntries) {
			for(int i = 0; i < cachedEntries.size(); i++) {
				// Dropping the bytes on every entry, not just emptying the list, keeps loadBitmap
				// from decoding evicted data.
				cachedEntries.get(i).data = null;
			}
			cachedEntries.clear();
			cachedBytes = 0;
		}
	}
	
	public void close() {
		clearCache();
		synchronized (pendingRequests) {
			pendingRequests.clear();
		}
		// Workers check stopped only at the end of an iteration, so one load already under way may
		// still post its result.
		stopped = true;
	}
	
	public void loadImage(int requestId, String url, int size, DnImg.OnDnImgListener listener) {
		if(url == null) {
			return;
		}
		ImageEntry entry = null;
		synchronized (urlEntries) {
			int count = urlEntries.size();
			for(int i = 0; i < count; i++) {
				// This is a linear search; the URL list only grows, holding one entry per URL for
				// the loader's lifetime.
				if((entry = urlEntries.get(i)).url.equals(url)) {
					break;
				}
				entry = null;
			}
			if(entry == null) {
				entry = new ImageEntry();
				entry.url = url;
				urlEntries.add(entry);
			}
		}
		
		synchronized (pendingRequests) {
			int count = pendingRequests.size();
			LoadRequest request = null;
			for(int i = 0; i < count; i++) {
				request = pendingRequests.get(i);
				if(request.requestId == requestId) {
					break;
				}
				request = null;
			}
			// A pending request with this requestId is re-pointed at the new URL, size and
			// listener instead of being queued again, so a reused row gets only its latest image.
			if(request != null) {
				request.size = size;
				request.entry = entry;
				request.listener = listener;
				startLoading();
				return;
			}
			request = new LoadRequest();
			request.entry = entry;
			request.size = size;
			request.requestId = requestId;
			request.listener = listener;
			pendingRequests.add(request);
			// This aims the main worker at the last visibleItemCount requests: 25 pending with 10
			// visible gives 15, while 4 pending gives -6, clamped to 0.
			currentIndex = pendingRequests.size() - visibleItemCount;
			if(currentIndex < 0) {
				currentIndex = 0;
			}
			startLoading();

			// When the new URL is already in memory but a worker is busy with an uncached one, the
			// in-memory worker serves such hits meanwhile.
			if(entry.data != null && fetchingFromNetwork) {
				startPrefetchLoading();
			}
		}
	}
	
	/**
	 * Unlike close, pause keeps pending requests, so resume continues them.
	 */
	public void pause() {
		stopped = true;
		clearCache();
	}
	
	public void resume() {
		stopped = false;
		startLoading();
	}
	
	/**
	 * A queued load holds the entry, the size passed to DnImg, the caller's id used to replace a
	 * pending request, and the listener told on completion.
	 */
	private class LoadRequest {

		public ImageEntry entry;
		public int size;
		public int requestId;
		public DnImg.OnDnImgListener listener;
	}
	
	private class ImageEntry {

		public String url;
		public byte[] data;
	}
}
