/*
 * Downloads one URL with HTTP GET into a file. Bytes go first to a temporary file, which is
 * renamed to the target only when the byte count checks out. download() blocks the calling thread
 * and reads in 1 KB chunks. Between chunks it waits while NetworkIdleStatusManager.isIdle()
 * returns false. It reports progress and the final result through the listener, then clears the
 * listener, so a later call on the same instance reports nothing. cancelReq() drops the current
 * connection, and download() calls it first to discard any earlier one.
 */
package com.gardenix.lib.utils;

import com.gardenix.lib.utils.dn.DnReq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IdleDownloader {
	/**
	 * Kept as a field so cancelReq() can disconnect the transfer that download() opened.
	 */
	private HttpURLConnection mConnection;
	
	private String url;
	private String savePath;
	private DnReq.OnDnListener listener;
	
	public IdleDownloader(String url, String savePath, DnReq.OnDnListener listener) {
		this.url = url;
		this.savePath = savePath;
		this.listener = listener;
	}
	
    public void cancelReq() {
    	if (mConnection != null) {
    		mConnection.disconnect();
    		mConnection = null;
    	}
    }

	
    public boolean download() {
    	boolean ret = false;
        try {
        	cancelReq();
            URL url = new URL(this.url);
            mConnection = (HttpURLConnection)url.openConnection();
            mConnection.setInstanceFollowRedirects(true);
            mConnection.setRequestMethod("GET");
            mConnection.setConnectTimeout(20000);
            mConnection.setReadTimeout(100000);
            mConnection.setDoInput(true);
            mConnection.setRequestProperty("Accept-Encoding",  "identity");// 不使用gzip解压缩 
            // Redirects are followed, but any final status other than 200 is treated as failure
            // and only its message is printed.
            int resCode = mConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == resCode) {
        		int totalLength = mConnection.getContentLength();
        		InputStream is = mConnection.getInputStream();
        		FileOutputStream fos = null;
        		String tmpPath = null;
        		try {

        		byte[] data = new byte[1024];
    			int readLength = -1;
    			// getContentLength() gives -1 when the size is unknown; a 0 is folded into -1 so
    			// both mean "unknown" for progress and for the completion test.
    			if (totalLength == 0) {
    				totalLength = -1;
    			}
    			// The temp file sits beside savePath: "/x.d/a.jpg" becomes "/x.d/a.jpg.tmp".
    			tmpPath = savePath + ".tmp";
    			fos = new FileOutputStream(tmpPath);
    			int receiveLength = 0;
    			while (true) {
    				readLength = is.read(data, 0, data.length);
    				if (readLength == -1) {
    					break;
    				}
    				receiveLength += readLength;
    				fos.write(data, 0, readLength);
    				// Thread.interrupted() also clears the flag; zeroing the count guarantees the
    				// completion test below fails, so the temp file is deleted.
    				if (Thread.interrupted()) {
    					receiveLength = 0;
    					break;
    				}
    				// Progress is only reported when the size is known, e.g. 3072 of 10240 bytes
    				// after three chunks.
    				if (totalLength > 0) {
    					if (listener != null) {
    						listener.onProgress(this.url, receiveLength, totalLength);
    					}
    				}
    				// Polls every 10 ms; an InterruptedException from sleep reaches the outer
    				// catch and the finally block removes the temp file.
    				while (!NetworkIdleStatusManager.isIdle()) {
    					Thread.sleep(10);
    				}
    			}
    			fos.close();
    			// With a known size the counts must match exactly (10240 == 10240); with an
    			// unknown size any non-empty body counts as complete.
    			if (receiveLength == totalLength || totalLength <= 0 && receiveLength > 0) {
    				File file1 = new File(tmpPath);
    				File file2 = new File(savePath);
    				file1.renameTo(file2);
    				ret = true;
    			} else {
    				ret = false;
    			}
        		is.close();
        		} finally {
        			Utils.closeQuietly(fos);
        			Utils.closeQuietly(is);
        			// Runs on every failure path inside this block, including exceptions, because
        			// ret is still false there.
        			if (!ret && tmpPath != null) {
        				new File(tmpPath).delete();
        			}
        		}
            } else {
        		System.out.println("" + mConnection.getResponseMessage());
            }
        } catch (Exception e) {
    		System.out.println("" + e.getMessage());
        }
        // Reached on every path, so onFinish is always sent: savePath on success, null otherwise.
        if (listener != null) {
            listener.onFinish(this.url, (ret ? savePath : null));
        }
        listener = null;
        return ret;
    }
}
