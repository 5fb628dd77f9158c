/*
 * Displays one image from a list of ImageInfo entries, scaled to fit and centred on a black
 * background, and moves between entries on horizontal flings. setSel or refresh starts a
 * background thread that resolves the entry's path, decodes a Bitmap and posts it back to the main
 * thread. Resolving means downloading web paths into a cache file and, when key is set, decoding a
 * copy with it. Each refresh and each clear bump loadSerial, and a finished load or progress
 * report whose serial no longer matches is dropped, so only the newest request reaches curBitmap
 * and the listeners. onProgress and onEnd run on the main thread.
 */
package com.gardenix.lib.common.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gardenix.lib.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows one image of a list at a time, fitted to the view; a fling switches to the next or
 * previous one, a tap is a click. Web images are downloaded into the cache folder first,
 * encrypted ones are decoded with the key.
 */
public class ImageViewer extends View {

	public interface OnLoadListener {
		void onStart(ImageStore.ImageInfo info);
		void onProgress(int read, int total);
		void onEnd(ImageStore.ImageInfo info, boolean success);
	}

	public interface OnSwitchListener {
		void onSwitch(ImageStore.ImageInfo info, int sel);
	}

	/**
	 * The live list: getImages hands out this same object, and the setters refill it in place
	 * rather than replacing it.
	 */
	private ArrayList<ImageStore.ImageInfo> images = new ArrayList<ImageStore.ImageInfo>();
	private int sel;
	private Bitmap curBitmap;
	private boolean showNoMoreTips;
	private String key;
	private String cachePath;
	private OnLoadListener loadListener;
	private OnSwitchListener switchListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	/**
	 * Generation counter for loads: each refresh takes the next value and clear bumps it, so work
	 * started earlier finds a mismatch and is discarded.
	 */
	private int loadSerial;
	private GestureDetector detector;

	public ImageViewer(Context context) {
		super(context);
		setBackgroundColor(0xff000000);
		paint.setColor(0xffaaaaaa);
		paint.setTextSize(Utils.getRealPixel2(28));
		paint.setTextAlign(Paint.Align.CENTER);
		cachePath = context.getCacheDir() + "/dw_image_viewer";
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector receive the rest of the gesture, so
				// taps and flings reach the methods below.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a mainly horizontal fling switches: a leftward one (negative velocityX)
				// goes to sel + 1, a rightward one to sel - 1. With 3 images and sel 2, a left
				// fling gives next 3, which is out of range, so at most the optional toast
				// appears.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					int next = sel + (velocityX < 0 ? 1 : -1);
					if (next >= 0 && next < images.size()) {
						setSel(next);
					} else if (showNoMoreTips) {
						android.widget.Toast.makeText(getContext(), next < 0 ? "已经是第一张" : "已经是最后一张", android.widget.Toast.LENGTH_SHORT).show();
					}
					// A horizontal fling is consumed even when no switch happened.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Neither setter resets sel or loads anything, so call setSel or refresh afterwards. A null
	 * array just leaves the list empty.
	 */
	public void setImages(ImageStore.ImageInfo[] infos) {
		images.clear();
		if (infos != null) {
			images.addAll(Arrays.asList(infos));
		}
	}

	public void setImages(String[] files) {
		images.clear();
		if (files != null) {
			for (String file : files) {
				ImageStore.ImageInfo info = new ImageStore.ImageInfo();
				info.image = file;
				images.add(info);
			}
		}
	}

	public ArrayList<ImageStore.ImageInfo> getImages() {
		return images;
	}

	/**
	 * Out-of-range indexes are ignored. An in-range one, even the current one, notifies the switch
	 * listener first and then reloads.
	 */
	public void setSel(int index) {
		if (index < 0 || index >= images.size()) {
			return;
		}
		sel = index;
		if (switchListener != null) {
			switchListener.onSwitch(images.get(sel), sel);
		}
		refresh();
	}

	public int getCurSel() {
		return sel;
	}

	public Bitmap getCurBitmap() {
		return curBitmap;
	}

	public void setCurBitmap(Bitmap bmp) {
		curBitmap = bmp;
		invalidate();
	}

	public void showNoMoreTips(boolean show) {
		showNoMoreTips = show;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUrlImageCachePath(String path) {
		cachePath = path;
	}

	/**
	 * True once a finished download has been renamed into place under the url's md5 name. The .tmp
	 * file used while downloading does not count.
	 */
	public boolean isCached(String url) {
		return new File(getCacheFile(url)).exists();
	}

	public void setLoadListener(OnLoadListener l) {
		loadListener = l;
	}

	public void setSwitchListener(OnSwitchListener l) {
		switchListener = l;
	}

	public void clear() {
		// Bumping the serial first makes any running load drop its result instead of drawing into
		// the emptied viewer.
		loadSerial++;
		images.clear();
		curBitmap = null;
		invalidate();
	}

	/**
	 * Loads the current image again, e.g. after its path changed to the original.
	 */
	public void refresh() {
		// sel may point past a shortened list. Nothing is loaded then and the current bitmap is
		// kept.
		if (sel >= images.size()) {
			return;
		}
		final ImageStore.ImageInfo info = images.get(sel);
		final int serial = ++loadSerial;
		// Clearing first makes onDraw show only the background until the new bitmap arrives.
		curBitmap = null;
		invalidate();
		if (loadListener != null) {
			loadListener.onStart(info);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = load(info, serial);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A newer refresh or a clear has happened since this load began, so its
						// bitmap is thrown away and onEnd is not called.
						if (serial != loadSerial) {
							return;
						}
						curBitmap = bmp;
						invalidate();
						if (loadListener != null) {
							loadListener.onEnd(info, bmp != null);
						}
					}
				});
			}
		}).start();
	}

	private String getCacheFile(String url) {
		return cachePath + "/" + Utils.md5sum(url);
	}

	private Bitmap load(ImageStore.ImageInfo info, final int serial) {
		if (info == null || TextUtils.isEmpty(info.image)) {
			return null;
		}
		String path = info.image;
		// Any path starting with http, https included, is read through the cache. An existing
		// cache file is used as is; otherwise it is downloaded first, and a failed download ends
		// the load with null.
		if (path.startsWith("http")) {
			String file = getCacheFile(path);
			if (!new File(file).exists() && !download(path, file, serial)) {
				return null;
			}
			path = file;
		}
		File dec = null;
		// With a key set, a decoded copy is written into the cache dir under the md5 of the path
		// plus .dec. When decodeFETFile returns null, the undecoded path is used.
		if (!TextUtils.isEmpty(key)) {
			dec = new File(getContext().getCacheDir(), Utils.md5sum(path) + ".dec");
			String out = Utils.decodeFETFile(path, key, dec.getPath());
			if (out != null) {
				path = out;
			}
		}
		// The larger screen side, or 1280 when that is not positive, is passed as the size
		// argument of Utils.decodeFile.
		int max = Math.max(Utils.getScreenW(), Utils.getScreenH());
		Bitmap bmp = Utils.decodeFile(path, max > 0 ? max : 1280);
		// The decoded copy is removed once the bitmap is made, so it only exists during the load.
		if (dec != null) {
			dec.delete();
		}
		return bmp;
	}

	private boolean download(String url, String file, final int serial) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// getContentLength is -1 when the server sends no length, and that value is passed on
			// unchanged as total.
			final int total = conn.getContentLength();
			if (conn.getResponseCode() != 200) {
				return false;
			}
			new File(cachePath).mkdirs();
			// Writing to a .tmp name and renaming at the end keeps a partial download from looking
			// cached.
			File tmp = new File(file + ".tmp");
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int read = 0;
			int n;
			// Each chunk posts a progress report, which is skipped on the main thread if the load
			// has been superseded. done is the running byte count, e.g. 8192, then 16384.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				read += n;
				final int done = read;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (serial == loadSerial && loadListener != null) {
							loadListener.onProgress(done, total);
						}
					}
				});
			}
			out.close();
			in.close();
			// The rename's result is the download's result. Any exception above returns false, and
			// the finally block still closes both streams and the connection.
			return tmp.renameTo(new File(file));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			Utils.closeQuietly(out);
			Utils.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (curBitmap == null || curBitmap.isRecycled()) {
			return;
		}
		// Fit-inside scaling: a 2000x1000 bitmap in a 1080x1920 view gives scale min(0.54, 1.92) =
		// 0.54, so it is drawn 1080x540 with its top at (1920 - 540) / 2 = 690.
		float scale = Math.min((float) getWidth() / curBitmap.getWidth(), (float) getHeight() / curBitmap.getHeight());
		float w = curBitmap.getWidth() * scale;
		float h = curBitmap.getHeight() * scale;
		RectF dst = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		canvas.drawBitmap(curBitmap, null, dst, paint);
	}
}
