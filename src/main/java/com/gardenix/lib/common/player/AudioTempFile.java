/*
 * Alternates between two temp file paths in a cache directory under the SD card path, creating the
 * directory if missing; successive calls return index 1, then 0, then 1.
 */
package com.gardenix.lib.common.player;

import com.gardenix.lib.utils.Utils;

import java.io.File;

public class AudioTempFile {

	private static int tempFileIndex = 0;
	
	
	public static String getTempFile(){
		tempFileIndex = (tempFileIndex+1) % 2;
		
		String path = Utils.getSdcardPath()+"/DoWhatLib/appdata/cache";
		
		File file = new File(path);
		if(!file.exists())
			file.mkdirs();
		
		return path + "/audiotempfile" + tempFileIndex + ".tmp";
	}
}
