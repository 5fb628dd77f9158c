/*
 * Downloads one URL into a local file on the calling thread, through a temporary file that
 * replaces the target only after every byte has arrived. dnFile does the whole job and records the
 * outcome in ok, which isOk reads afterwards. A listener set before the call gets progress during
 * the copy and one final report with the file path, or null on failure.
 */
package com.gardenix.lib.utils.dn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.gardenix.lib.utils.Utils;

/**
 * One download of a URL into a file, run on the caller's thread.
 */
public class DnReq {
	public interface OnDnListener {
		public void onProgress(String url, int progress, int total);
		public void onFinish(String url, String path);
	}

	private String url;
	private String file;
	private boolean ok;
	private OnDnListener listener;

	public DnReq(String url, String file) {
		this.url = url;
		this.file = file;
	}

	public void setDnListener(OnDnListener listener) {
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public String getFile() {
		return file;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	/**
	 * Downloads into a temporary file beside the target and renames it when complete; reports the
	 * progress and the end (the file, or null on failure) to the listener.
	 */
	public boolean dnFile() {
		// Reset first so that a repeated call reports only its own outcome.
		ok = false;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		// For example, "a.zip" is written as "a.zip.tmp", so the target never holds a partial
		// download.
		File tmp = new File(file + ".tmp");
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(100000);
			// Asking for no compression keeps the byte count comparable with Content-Length.
			conn.setRequestProperty("Accept-Encoding", "identity");
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + conn.getResponseCode());
			// This is -1 when the server sends no length; progress reports and the completeness
			// check are then skipped.
			int total = conn.getContentLength();
			File parent = tmp.getParentFile();
			if(parent != null) parent.mkdirs();
			is = conn.getInputStream();
			fos = new FileOutputStream(tmp);
			byte[] data = new byte[8192];
			int received = 0;
			int n;
			while((n = is.read(data)) != -1) {
				fos.write(data, 0, n);
				received += n;
				if(listener != null && total > 0) {
					listener.onProgress(url, received, total);
				}
			}
			fos.close();
			is.close();
			// A short body, such as 800 of 1000 bytes, fails here and leaves the old target
			// untouched.
			if(total > 0 && received != total) throw new IOException("Incomplete download");
			File target = new File(file);
			// The old target is removed so the rename has no existing file in its way.
			target.delete();
			ok = tmp.renameTo(target);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(fos);
			Utils.closeQuietly(is);
			if(conn != null) conn.disconnect();
			// This runs on success too, when the renamed temporary file no longer exists, so it
			// only clears leftovers.
			tmp.delete();
		}
		if(listener != null) {
			// onFinish is called after every attempt, including a failed one.
			listener.onFinish(url, ok ? file : null);
		}
		return ok;
	}
}
