/*
 * Appends timestamped lines to log.txt in DoWhatLib/appdata under Utils.getSdcardPath, through one
 * lazily created shared instance. getInstance opens the writer only when DEBUG is true on the
 * first call; otherwise the instance has no writer and both print methods do nothing. Each print
 * flushes at once. close ends writing for every caller because the writer is static.
 */
package com.gardenix.lib.utils;

import android.annotation.SuppressLint;

import com.gardenix.lib.xiake.Configure;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {

	private static volatile LogWriter instance;
	private static Writer writer;
	private static SimpleDateFormat dateFormat;

	public static boolean DEBUG = true;
	/**
	 * The limit is 2408 * 1024 = 2,465,792 bytes; a larger existing file is truncated when the
	 * writer opens.
	 */
	private static int logMaxSize = 2408 * 1024;
	
	private LogWriter() {
	
	}

	@SuppressLint("SimpleDateFormat")
	public static LogWriter getInstance() {
		if ((instance == null) && DEBUG) {
			synchronized (LogWriter.class) {
				// Rechecking under the lock makes two threads racing on first use open the file
				// only once.
				if (instance != null) {
					return instance;
				}
				File file = new File(Utils.getSdcardPath()+"/DoWhatLib/appdata");
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(Utils.getSdcardPath()	+"/DoWhatLib/appdata/log.txt");
				try {
					// start a new log file once the old one grows too large
					if (file.exists() && file.length() > logMaxSize) {
						writer = new BufferedWriter(new FileWriter(file), 1024);
					} else {
						writer = new BufferedWriter(new FileWriter(file, true),1024);
					}
					dateFormat = new SimpleDateFormat("[yy-MM-dd hh:mm:ss]: ");
				} catch (IOException e) {
				}
				instance = new LogWriter();
			}
		} else if(instance == null) {
			instance = new LogWriter();
		}
		return instance;
	}
	

	public void close() {
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This version lets write errors reach the caller, whereas print(String) catches and prints
	 * them.
	 */
	public void print(Class<?> clz, String str) throws IOException {
		if (DEBUG && writer != null) {
			writer.append(dateFormat.format(new Date()));
			writer.append(clz.getSimpleName() + " ");
			writer.append(str);
			writer.append("\n");
			writer.flush();
		}
	}
	
	
public void print(String str) {
		
		if (DEBUG && writer != null) {
			try {
				writer.append(dateFormat.format(new Date()));
				writer.append("id = "+Configure.getLoginUid());
				writer.append(" : ");
				writer.append(new String(str.getBytes(),"UTF-8"));
				writer.append("\n");
				writer.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
