/*
 * Static helpers over one shared list of ImageInfo. The list is built by querying the media
 * store's image and video tables, dropping rows whose file is gone, and sorting everything by file
 * modification time. Folder filters and folder groupings return the same objects, so a selection
 * flag set through one is seen through all. Thumbnails are decoded at reduced size and kept as
 * JPEG files in the temp directory. The list is guarded by the class lock; clear and clearCache
 * drop it so the next call queries again.
 */
package com.gardenix.lib.common.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The device's photos and videos, read from the media store, newest first. The last full listing
 * is kept, so selection flags survive between the picker's pages until clear.
 */
public class ImageStore {

	public static class ImageInfo {
		/**
		 * The file path, which is also the key for thumbnails and folders.
		 */
		public String image;
		public String original;
		public String describe;
		public long fileSize;
		public boolean selected;
		public boolean isSelOriginal;
		public boolean isVideo;
		public boolean isEncrypted;
	}

	public static class FolderInfo {
		public String folder;
		public ArrayList<ImageInfo> imgs = new ArrayList<ImageInfo>();
	}

	private static final int THUMB_SIZE = 240;
	/**
	 * Null until the first successful query, and after clear(true) or clearCache.
	 */
	private static ArrayList<ImageInfo> sImages;
	private static boolean sQueryFailed;

	public static synchronized ArrayList<ImageInfo> getImages(Context context) {
		if (sImages == null) {
			ArrayList<ImageInfo> list = query(context);
			// A failed query's partial result is returned but not kept, so the next call queries
			// again.
			if (sQueryFailed) {
				return list;
			}
			sImages = list;
		}
		return sImages;
	}

	public static ArrayList<ImageInfo> getImages(Context context, String folder, boolean reload) {
		return getImages(context, folder, reload, Integer.MAX_VALUE);
	}

	/**
	 * Photos and videos in the folder (all folders for null), at most maxCount of them; reload
	 * reads the media store again first.
	 */
	public static ArrayList<ImageInfo> getImages(Context context, String folder, boolean reload, int maxCount) {
		return getImages(context, folder == null ? null : new String[]{folder}, reload, maxCount);
	}

	public static ArrayList<ImageInfo> getImages(Context context, String[] folders, boolean reload) {
		return getImages(context, folders, reload, Integer.MAX_VALUE);
	}

	private static ArrayList<ImageInfo> getImages(Context context, String[] folders, boolean reload, int maxCount) {
		if (reload) {
			clearCache();
		}
		ArrayList<ImageInfo> result = new ArrayList<ImageInfo>();
		for (ImageInfo info : getImages(context)) {
			// Checked before adding, so maxCount 0 gives an empty list.
			if (result.size() >= maxCount) {
				break;
			}
			// A folder matches a full parent path or only its last name: /sdcard/DCIM/Camera/a.jpg
			// matches "/sdcard/DCIM/Camera" and "Camera".
			if (folders == null || inFolders(info.image, folders)) {
				result.add(info);
			}
		}
		return result;
	}

	private static boolean inFolders(String path, String[] folders) {
		String parent = new File(path).getParent();
		for (String folder : folders) {
			if (folder != null && (folder.equals(parent) || folder.equals(new File(parent).getName()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One entry per folder holding photos or videos, in the order of their newest item.
	 */
	public static ArrayList<FolderInfo> getFolders(Context context) {
		// Insertion order is the order in which each folder is first met, and the list is newest
		// first.
		LinkedHashMap<String, FolderInfo> folders = new LinkedHashMap<String, FolderInfo>();
		for (ImageInfo info : getImages(context)) {
			String parent = new File(info.image).getParent();
			FolderInfo folder = folders.get(parent);
			if (folder == null) {
				folder = new FolderInfo();
				folder.folder = parent;
				folders.put(parent, folder);
			}
			folder.imgs.add(info);
		}
		return new ArrayList<FolderInfo>(folders.values());
	}

	private static ArrayList<ImageInfo> query(Context context) {
		ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
		// Reset so only this query's failures count.
		sQueryFailed = false;
		read(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, list);
		read(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, list);
		// Merges photos and videos, newest first by file modification time, not by the store's
		// date column.
		java.util.Collections.sort(list, new java.util.Comparator<ImageInfo>() {
			@Override
			public int compare(ImageInfo a, ImageInfo b) {
				return Long.compare(new File(b.image).lastModified(), new File(a.image).lastModified());
			}
		});
		return list;
	}

	private static void read(Context context, Uri uri, boolean video, ArrayList<ImageInfo> list) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE},
					null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// The store can list files that no longer exist; such rows are skipped.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				ImageInfo info = new ImageInfo();
				info.image = path;
				info.fileSize = cursor.getLong(1);
				info.isVideo = video;
				info.isEncrypted = path.toLowerCase().endsWith(".fet");
				list.add(info);
			}
		} catch (Exception e) {
			// Rows read before the failure stay in the list; the flag keeps the list out of the
			// cache.
			sQueryFailed = true;
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * A small bitmap of the image (a frame for a video), also kept as a file for getThumbFile.
	 */
	public static Bitmap getThumbnail(Context context, ImageInfo info) {
		if (info == null || info.image == null) {
			return null;
		}
		File thumb = new File(getThumbFile(info));
		// A cached file that fails to decode falls through to decoding the original again.
		if (thumb.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(thumb.getPath());
			if (bmp != null) {
				return bmp;
			}
		}
		Bitmap bmp;
		if (info.isVideo) {
			bmp = android.media.ThumbnailUtils.createVideoThumbnail(info.image, MediaStore.Images.Thumbnails.MINI_KIND);
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(info.image, opts);
			int sample = 1;
			// Doubles the sample while both sides would stay at least 240 px. 1000x800: at sample
			// 1, 500 and 400 pass, so it becomes 2; at 2, 250 passes but 200 fails, so it decodes
			// at 500x400.
			while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			bmp = BitmapFactory.decodeFile(info.image, opts);
		}
		if (bmp != null) {
			thumb.getParentFile().mkdirs();
			// A failed write is only logged; the bitmap is still returned.
			try {
				FileOutputStream out = new FileOutputStream(thumb);
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	public static String getThumbFile(ImageInfo info) {
		File dir = new File(System.getProperty("java.io.tmpdir"), "dw_thumbs");
		// The name joins the path's hash in hex with the file's current length, so a file whose
		// size changes gets a new thumbnail name.
		return new File(dir, Integer.toHexString(info.image.hashCode()) + "_" + new File(info.image).length() + ".jpg").getPath();
	}

	public static synchronized int getSelCount() {
		// Counts only within the cached list; 0 when none is held.
		int count = 0;
		if (sImages != null) {
			for (ImageInfo info : sImages) {
				if (info.selected) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Drops every selection; with clearList the listing is read again on the next call.
	 */
	public static synchronized void clear(boolean clearList) {
		if (sImages != null) {
			for (ImageInfo info : sImages) {
				info.selected = false;
				info.isSelOriginal = false;
			}
		}
		if (clearList) {
			sImages = null;
		}
	}

	public static synchronized void clearCache() {
		// Drops the list without clearing flags; the next query builds new objects with selected
		// false.
		sImages = null;
	}
}
