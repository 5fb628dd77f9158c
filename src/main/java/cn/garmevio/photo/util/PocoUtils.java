/*
 * Static helpers that read EXIF rotation, read the app version name, compare dotted version
 * strings, and classify low-end devices. isLowEndDevice uses screen size together with
 * getTotalRamSize, which reads /proc/meminfo.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PocoUtils {

	public static int getExifRotation(String imageFilePath) {  
	    int rotation = 0;  
	    // A null path, or a name not ending in .jpg, .JPG or .dat, returns 0 without opening the
	    // file.
	    if (imageFilePath == null) return rotation;  
	    if (!imageFilePath.endsWith(".jpg") && !imageFilePath.endsWith(".JPG") && !imageFilePath.endsWith(".dat") && !imageFilePath.endsWith(".dat")) return rotation;  
	    try {  
	        ExifInterface exif = new ExifInterface(  
	                imageFilePath);     
	        int iOrientation = exif  
	                .getAttributeInt(  
	                        ExifInterface.TAG_ORIENTATION,  
	                        ExifInterface.ORIENTATION_NORMAL);  

	        // Only the three pure rotations map to degrees; any other orientation value, a missing
	        // tag or an exception gives 0.
	        switch (iOrientation) {  
	        case ExifInterface.ORIENTATION_ROTATE_90:  
	            rotation = 90;  
	            break;  
	        case ExifInterface.ORIENTATION_ROTATE_180:  
	            rotation = 180;  
	            break;  
	        case ExifInterface.ORIENTATION_ROTATE_270:  
	            rotation = 270;  
	            break;  
	        }  
	    } catch (Exception e) {  
	    }  
	    return rotation;  
	}
	
	
	public static String getAppVersionName(Context context) {
		// Stays an empty string when the package lookup throws.
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();

			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 比较两个版本号
	 * 
	 * @param source
	 * @param comp
	 */
	public static int compareVersions(String source, String comp) {
		// Equal strings return 0 at once, before any number parsing.
		if (!source.equals(comp)) {
			// 删除后面的渠道信息
			if (source.indexOf("_") >= 0) {
				source = source.substring(0, source.indexOf("_"));
			}
			if (comp.indexOf("_") >= 0) {
				comp = comp.substring(0, comp.indexOf("_"));
			}

			// Example: "1.10_a" against "1.9" becomes parts 1, 10 and 1, 9, and 10 > 9 gives 1.
			// Parts compare as integers, so "1.02" equals "1.2".
			String[] sourceItem = source.split("\\.");
			String[] compItem = comp.split("\\.");
			// 取最小长度
			int len = sourceItem.length <= compItem.length ? sourceItem.length : compItem.length;
			for (int i = 0; i < len; i++) {

				if (!sourceItem[i].equals(compItem[i])) {
					// A part that is not a decimal integer throws NumberFormatException out of
					// this method.
					if (Integer.valueOf(sourceItem[i]).intValue() > Integer.valueOf(compItem[i]).intValue()) {
						return 1;
					} else if (Integer.valueOf(sourceItem[i]).intValue() < Integer.valueOf(compItem[i]).intValue()) {
						return -1;
					}
				}
			}

			// When the shared parts are equal, the longer list wins, so "1.2.0" compares above
			// "1.2".
			return sourceItem.length > compItem.length ? 1 : (sourceItem.length < compItem.length ? -1 : 0);
		} else {
			return 0;
		}
	}
	
	/**
	 * 判断是否是相机低端机型
	 * @param mContext
	 * @return
	 */
	public static boolean isLowEndDevice(Context mContext) {
		ScreenUtils screen = new ScreenUtils(mContext);
		boolean flag = true;
		int pixel = Math.min(screen.getScreenWidth(), screen.getScreenHeight());
		// A device is low-end unless the smaller ScreenUtils value is at least 480 and RAM exceeds
		// 400 MB; a failed RAM read gives 0, so low-end.
		if (pixel >= 480) {
			// Bytes are divided by 1024 twice, so 2,048,000,000 bytes becomes 1953.
			final int RAMSize = (int) (PocoUtils.getTotalRamSize() / 1024 / 1024);
			Log.i("PocoUtils", "totalRAMSize:"+RAMSize);
			if (RAMSize > 400) {
				flag = false;
			}
		}
		return flag;
	}
	/**
	 * 判断手机内存总容量，用于分辨手机低、中、高档次
	 * @return bytes
	 */
	public static long getTotalRamSize() {
		long totalRAMSize = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			// Takes the second whitespace-separated token of the first line as kB. "MemTotal:
			// 3947060 kB" gives 3947060 * 1024L, and the long factor keeps the product from
			// overflowing int.
			totalRAMSize = Integer.valueOf(br.readLine().split("\\s+")[1]).intValue() * 1024L;
			br.close();
		} catch (IOException e) {
		}
		return totalRAMSize;
	}
}
