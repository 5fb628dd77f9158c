/*
 * Uploads a batch of local images through AliYun.uploadFile and returns their remote URLs in input
 * order. When a size limit is given, images that are too large, unreadable or GIF are first
 * re-encoded as JPEG temp files. A static map shared by all instances stores each successful
 * upload under its path plus file length, so repeat calls reuse the earlier URL. Progress from
 * each upload is scaled into that file's slice of the batch and forwarded as a 0–100 percentage.
 * The first compression or upload failure stops the batch and sets a message.
 */
package com.gardenix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardenix.lib.yun.AliYun;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ImageUploader {
	private Context context;
	
	/**
	 * Per-file state: a non-null remoteUrl means the file is done; compressedPath names a temp
	 * JPEG until its upload succeeds.
	 */
	private static class UploadItem {
		public String sourcePath;
		public String compressedPath;
		public String remoteUrl;
		public String cacheKey;
	}
	
	public static class UploadResponseInfo {
		public boolean success;
		public ArrayList urls;
		public String message;
	}
	

	public interface OnUploadProgressListener {
		void onUpload(String sourcePath, String uploadedUrl);
		void onProgress(int progress);
	}
	
	private boolean cacheEnabled = true;
	
	public ImageUploader(Context context) {
		this.context = context;
	}
	
	public void useCache(boolean enabled) {
	}
	
	/**
	 * 上传多个图片
	 * */
	public UploadResponseInfo uploadImages(String[] paths, int maxWidth, OnUploadProgressListener listener) {
		UploadResponseInfo ret = new UploadResponseInfo();
		
		final UploadItem[] items = new UploadItem[paths.length];
		for (int i = 0; i < paths.length; i++) {
			String path = paths[i];
			// Key joins the path with the byte length, e.g. "/a.jpg" of 2048 bytes gives
			// "/a.jpg2048"; a file whose length changed misses the cache.
			String key = path + new File(path).length();
			
			// Only successfully uploaded items are put in the cache, so a hit always carries a
			// remoteUrl.
			UploadItem item = cache.get(key);
			if (item == null) {
				item = new UploadItem();
				item.sourcePath = path;
				item.cacheKey = key;
			}
			
			items[i] = item;
		}
		
		// 压缩图片
		if (maxWidth > 0) {
			// The requested limit is clamped to Utils.getMaxOutputPhotoSize().
			int maxPhotoSize = Utils.getMaxOutputPhotoSize();
			if (maxWidth > maxPhotoSize) {
				maxWidth = maxPhotoSize;
			}
			
			try {
				Bitmap bmp;
				for (int i = 0; i < items.length; i++) {
					UploadItem item = items[i];
					
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(item.sourcePath, opts);
					// Re-encoding is skipped when the bounds decode, the longer side fits and the
					// type is not GIF; e.g. 800x600 under a 1024 limit is uploaded as is.
					if (opts.outHeight > 0 && opts.outWidth > 0 &&
							(opts.outHeight > opts.outWidth ? opts.outHeight : opts.outWidth) <= maxWidth &&
							opts.outMimeType != null && !opts.outMimeType.equals("image/gif")) {
						continue;
					}
					
					// Timestamp, a random 0–9999 and the index i form the name, keeping temp files
					// of one batch apart.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
					String time = sdf.format(new Date());
					time += String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));
					time += i;
					String fileName = time + ".jpg";
					
					String fileDir = Utils.getSdcardPath() + "/DoWhatLib/appdata/cache";
					File _dir = new File(fileDir);
					if (!_dir.exists()) {
						_dir.mkdirs();
					}
					String fileDesc = fileDir + "/" + fileName;
					
					// 缩放到合理大小
					bmp = Utils.decodeFile(item.sourcePath, maxWidth);
					// Scales again only when the decoded bitmap still exceeds the limit on either
					// side.
					if (bmp != null && (bmp.getWidth() > maxWidth || bmp.getHeight() > maxWidth)) {
						Bitmap scaledBmp = Utils.scaleBitmap(bmp, maxWidth);
						if (scaledBmp != null){
							bmp = scaledBmp;
						}
					}
					
					if (bmp != null) {
						FileOutputStream fos = new FileOutputStream(fileDesc);
						
						bmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
						
						fos.close();
					} else {
						// A failed decode lands in the catch below and fails the whole batch
						// before anything is uploaded.
						throw new Exception();
					}
					
					item.compressedPath = fileDesc;
				}
			} catch (Exception e) {
				ret.message = "上传失败，图片压缩失败";
				return ret;
			}
		}
		
		try {
			// Each file gets 100000/n units; with 4 files that is 25000 each.
			float progressUnit = 100000f / paths.length;
			AliYun aliYun = new AliYun(context);
			ret.success = true;
			ret.urls = new ArrayList();
			float currentProgress = 0;
			
			for (int i = 0; i < items.length; i++) {
				UploadItem item = items[i];
				// Cached items report their URL immediately and do not advance currentProgress.
				if (item.remoteUrl != null) {
					ret.urls.add(item.remoteUrl);
					if (listener != null) {
						listener.onUpload(item.sourcePath, item.remoteUrl);
					}
					continue;
				}
				
				String path;
				if (item.compressedPath != null) {
					path = item.compressedPath;
				} else {
					path = item.sourcePath;
				}
				
				// Captured per iteration so the listener sees this file's starting offset, since
				// the anonymous class can only read effectively final locals.
				float startProgress = currentProgress;
				item.remoteUrl = aliYun.uploadFile(path, new AliYun.OnUploadListener() {

					@Override
					public void onProgress(String filePath, long progress, long total) {
						// E.g. the 2nd of 4 files half sent: (12500 + 25000) * 100 / 100000 = 37
						// percent.
						float currProgress = (progressUnit * progress) / total;
						if (listener != null) {
							listener.onProgress((int)((currProgress + startProgress)* 100 / 100000));
						}
					}

					@Override
					public void onComplete(String localPath, String remotePath, boolean success) {}
				
				});
				// On a null URL the method returns at once; urls then holds only the files
				// uploaded before this one.
				if (item.remoteUrl == null) {
					ret.message = "上传图片失败";
					ret.success = false;
					return ret;
				} else {
					if (listener != null) {
						listener.onUpload(item.sourcePath, item.remoteUrl);
					}
					ret.urls.add(item.remoteUrl);
					// Cached only after success; the temp JPEG is then deleted and its path
					// cleared.
					cache.put(item.cacheKey, item);
					currentProgress += progressUnit;
					
					// 上传成功，删除重新生成的图片缓存
					if (item.compressedPath != null) {
						File file = new File(item.compressedPath);
						file.delete();
						
						item.compressedPath = null;
					}
				}
			}
		} catch (Exception e) {
			ret.message = "上传图片失败";
			ret.success = false;
		}
		
		return ret;
	}
	
	private static HashMap<String, UploadItem> cache = new HashMap<String, UploadItem>();
}
