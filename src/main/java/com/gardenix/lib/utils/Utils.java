/*
 * Holds static helpers that share state set by init: the application context and the screen's
 * density and sides. Pixel scaling, the photo size limit, web cache clearing, the device id and
 * the Wi-Fi check all read this state. Until init runs, the sides default to 720 by 1280 and the
 * context is null, so the helpers that rely on the context do nothing or return empty results.
 * Image helpers decode with subsampling, EXIF rotation and a final scale. File helpers build and
 * delete paths under /DoWhatLib on external storage.
 */
package com.gardenix.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gardenix.lib.encrypt.Decrypter;
import com.gardenix.lib.framework.PluginBase;

/**
 * Screen sizes relative to a 720 px wide design, drawables, files and device helpers.
 */
public class Utils {
	public static final int sRelativeScreenW = 720;
	public static float sDensity = 2.0f;
	public static float sDensityDpi = 320;
	private static int sScreenW = 720;
	private static int sScreenH = 1280;
	/**
	 * Only the application context is kept, so the static field does not hold on to the activity
	 * passed to init.
	 */
	private static Context sContext;

	public static void init(Activity activity) {
		sContext = activity.getApplicationContext();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		sDensity = dm.density;
		sDensityDpi = dm.densityDpi;
		// Taking the shorter side as width makes the sizes the same whether init runs in portrait
		// or landscape.
		sScreenW = Math.min(dm.widthPixels, dm.heightPixels);
		sScreenH = Math.max(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Pixels on this screen for a size in pixels of the 720 px wide design.
	 */
	public static int getRealPixel2(int size) {
		// Example: on a 1080 px wide screen, 45 gives 45 * 1080 / 720 = 67.5, rounded to 68 by the
		// added 0.5.
		return (int)(size * sScreenW / (float)sRelativeScreenW + 0.5f);
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	public static int getScreenW() {
		return sScreenW;
	}

	public static int getScreenH() {
		return sScreenH;
	}

	public static long getPageAnimationDuration() {
		return PluginBase.PAGE_ANIMATION_DURATION;
	}

	public static StateListDrawable newSelector(Drawable normal, Drawable pressed) {
		return newSelector(null, normal, pressed, null, null);
	}

	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed) {
		return newSelector(context, normal, pressed, null, null);
	}

	/**
	 * Normal, pressed, focused and disabled states; the null ones are left out.
	 */
	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed, Drawable focused, Drawable disabled) {
		StateListDrawable sld = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the empty set for normal
		// must be added last or it would match every state.
		if(pressed != null) sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		if(focused != null) sld.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, focused);
		if(disabled != null) sld.addState(new int[]{-android.R.attr.state_enabled}, disabled);
		if(normal != null) sld.addState(new int[]{}, normal);
		return sld;
	}

	/**
	 * The two resources may be colours or drawables.
	 */
	public static StateListDrawable newSelector(Context context, int normal, int pressed) {
		return newSelector(context, getResDrawable(context, normal), getResDrawable(context, pressed));
	}

	private static Drawable getResDrawable(Context context, int res) {
		// The resource's type name decides between a flat colour and a real drawable.
		if("color".equals(context.getResources().getResourceTypeName(res))) {
			return new ColorDrawable(context.getResources().getColor(res));
		}
		return context.getResources().getDrawable(res);
	}

	public static ColorStateList createColorStateList(int normal, int pressed) {
		// Pressed and selected both take the pressed colour; the empty set comes last as the
		// fallback.
		return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
				new int[]{pressed, pressed, normal});
	}

	public static GradientDrawable getGradientDrawable(int color, int radius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		gd.setCornerRadius(radius);
		return gd;
	}

	public static int parserColor(String color, int def) {
		if(color == null || color.length() == 0) return def;
		try {
			// The colour may be given with or without '#', so "ff0000" becomes "#ff0000"; anything
			// parseColor rejects yields def.
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (Exception e) {
			return def;
		}
	}

	public static Bitmap decodeFile(String path, int maxSize) {
		return decodeFile(path, maxSize, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Decodes the image so that its longer side is at most about maxSize, turned as its EXIF says.
	 */
	public static Bitmap decodeFile(String path, int maxSize, Bitmap.Config config) {
		if(path == null) return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode reads the image size without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		int max = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Halves until one more halving would drop below maxSize. Example: 4000 px and maxSize
		// 1024 stop at sample 2 (2000 px), and scaleBitmap then brings it to 1024. A maxSize of 0
		// or less, or unknown bounds, keeps sample 1.
		while(maxSize > 0 && max / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inPreferredConfig = config;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if(bmp == null) return null;
		// Rotating by 90 or 270 swaps width and height but keeps the longer side, so scaling
		// afterwards still limits it.
		int rotation = getJpgRotation(path);
		if(rotation != 0) {
			Matrix m = new Matrix();
			m.postRotate(rotation);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		}
		return scaleBitmap(bmp, maxSize);
	}

	/**
	 * Scales the bitmap down so that its longer side is maxSize.
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int maxSize) {
		if(bmp == null || maxSize <= 0) return bmp;
		int max = Math.max(bmp.getWidth(), bmp.getHeight());
		if(max <= maxSize) return bmp;
		// Example: 2000 x 1500 with maxSize 1024 gives scale 0.512 and 1024 x 768; Math.max keeps
		// a very thin image at least 1 px wide.
		float scale = maxSize / (float)max;
		return Bitmap.createScaledBitmap(bmp, Math.max(1, (int)(bmp.getWidth() * scale)), Math.max(1, (int)(bmp.getHeight() * scale)), true);
	}

	public static String saveTempImage(Bitmap bmp) {
		if(bmp == null) return null;
		File dir = new File(getSdcardPath() + "/DoWhatLib/appdata/temp");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Saved as JPEG at quality 95, so any transparency in the bitmap is lost.
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			fos.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getJpgRotation(String path) {
		try {
			// Files without EXIF or that cannot be read fall through to 0, as do orientations
			// other than the three plain rotations.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: return 270;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	public static int getMaxOutputPhotoSize() {
		// At least 1024, or the longer screen side if larger.
		return Math.max(1024, sScreenH);
	}

	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static long getSdcardAvaiableSize() {
		try {
			StatFs fs = new StatFs(getSdcardPath());
			// Returns 0 when the storage cannot be queried.
			return fs.getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/**
	 * Deletes the files and folders with all they hold.
	 */
	public static void delFiles(String[] paths) {
		if(paths == null) return;
		for(String path : paths) {
			if(path != null) delete(new File(path));
		}
	}

	/**
	 * Children are deleted first because File.delete does not remove a non-empty folder; failures
	 * are ignored.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		if(files != null) {
			for(File f : files) delete(f);
		}
		file.delete();
	}

	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isExist(String path) {
		return fileIsExists(path);
	}

	public static byte[] getBytesFromInputStream(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads to the end of the stream without closing it, and returns null on an
			// IOException.
			while((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void clearWebCacheFolder() {
		// Before init this does nothing.
		if(sContext == null) return;
		delFiles(new String[]{new File(sContext.getCacheDir(), "webviewCache").getAbsolutePath(),
				new File(sContext.getCacheDir(), "WebView").getAbsolutePath()});
	}

	/**
	 * Writes the plain content of a FET file (encrypt/Decrypter) to out and returns out; a file
	 * that is not FET is returned as it is.
	 */
	public static String decodeFETFile(String file, String key, String out) {
		try {
			FileInputStream head = new FileInputStream(file);
			byte[] magic = new byte[4];
			int n = head.read(magic);
			head.close();
			// The file is treated as FET only when its first four bytes are 'F', 'E', 'T', '0'; a
			// shorter file or another header returns the input path, so callers can open whatever
			// path comes back.
			if(n < 4 || magic[0] != 'F' || magic[1] != 'E' || magic[2] != 'T' || magic[3] != '0') {
				return file;
			}
			FileInputStream in = new FileInputStream(file);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(out);
				// The key is turned into bytes with the platform's default charset.
				Decrypter decrypter = new Decrypter(in, key.getBytes());
				Decrypter.InputElement element;
				// Each element is read chunk by chunk until read gives null, and all chunks are
				// appended to out in order. Any exception returns null and may leave out partly
				// written.
				while((element = decrypter.nextElement()) != null) {
					byte[] data;
					while((data = element.read()) != null) {
						fos.write(data);
					}
				}
			} finally {
				if(fos != null) fos.close();
				in.close();
			}
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String buildDbDir(String uid) {
		return makeDir(getSdcardPath() + "/DoWhatLib/appdata/user/" + uid);
	}

	public static String buildGroupDbDir(String uid) {
		return makeDir(getSdcardPath() + "/DoWhatLib/appdata/user/" + uid + "/group");
	}

	public static String getDbDir(String type, String uid) {
		// Only the type "group" selects the group subfolder; any other type, null included, uses
		// the user folder. Either folder is created.
		return "group".equals(type) ? buildGroupDbDir(uid) : buildDbDir(uid);
	}

	private static String makeDir(String path) {
		new File(path).mkdirs();
		return path;
	}

	private static boolean hasExt(String name, String... exts) {
		if(name == null) return false;
		String lower = name.toLowerCase(Locale.US);
		// A query part is cut off before the extension test, so "A.MP3?x=1" counts as audio; the
		// comparison ignores case.
		int q = lower.indexOf('?');
		if(q >= 0) lower = lower.substring(0, q);
		for(String ext : exts) {
			if(lower.endsWith("." + ext)) return true;
		}
		return false;
	}

	public static boolean isAudio(String name) {
		return hasExt(name, "mp3", "wav", "aac", "amr", "m4a", "ogg", "spx", "flac");
	}

	public static boolean isDoc(String name) {
		return hasExt(name, "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");
	}

	public static boolean isPicture(String name) {
		return hasExt(name, "jpg", "jpeg", "png", "gif", "bmp", "webp");
	}

	public static boolean isVideo(String name) {
		return hasExt(name, "mp4", "3gp", "avi", "mkv", "mov", "flv", "wmv", "m3u8", "ts");
	}

	public static boolean isZip(String name) {
		return hasExt(name, "zip", "rar", "7z");
	}

	public static String getAppVersionNoSuffix(Context context) {
		try {
			String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if(ver == null) return "";
			int i = ver.indexOf('_');
			// Text after the first underscore is dropped, and a name with no underscore is
			// returned whole.
			return i >= 0 ? ver.substring(0, i) : ver;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImei() {
		if(sContext == null) return "";
		// Returns the Settings.Secure ANDROID_ID, or "" before init or when it is absent.
		String id = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	private static NetworkInfo getNetworkInfo(Context context) {
		if(context == null) return null;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean hasNetwork(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		NetworkInfo info = getNetworkInfo(sContext);
		// Unlike the other network checks, this one uses the context stored by init, so it is
		// false before init.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobile(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Called after a request failed: logs whether the device is online at all.
	 */
	public static void ping(Context context) {
		PLog.out("ping: network " + (hasNetwork(context) ? "connected" : "not connected"));
	}

	public static boolean checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void hideInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view, the decor view's window token still lets the keyboard be hidden.
		if(view == null) view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showInput(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void msgBox(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * A string holding more than blanks.
	 */
	public static boolean isValidString(String str) {
		// A null string or one of only blanks, such as "  ", gives false.
		return str != null && str.trim().length() > 0;
	}

	/** Closes a stream or file that may be null, printing a failure. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String md5sum(String str) {
		return MD5Utils.md5sum(str);
	}
}
