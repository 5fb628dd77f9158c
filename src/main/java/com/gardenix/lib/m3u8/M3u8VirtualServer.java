/*
 * Serves a rewritten HLS playlist to local clients over HTTP on the loopback address. getVUrl(url,
 * token) records the source playlist and token, builds a local URL that keeps the source path and
 * query, and starts a listener thread that hands each accepted connection to its own thread. Each
 * request re-reads the source (a file or an HTTP URL) and rewrites segment lines, either to
 * absolute URLs or, when a token is set, to URLs from FETVirtualServer. Each request also
 * refreshes the duration, segment count and end-list fields that callers read. checkChange
 * re-fetches the source to detect growth, and closeServer stops the listener.
 */
package com.gardenix.lib.m3u8;

import android.net.Uri;

import com.gardenix.lib.utils.FETVirtualServer;
import com.gardenix.lib.utils.PLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class M3u8VirtualServer {
	public static final int PORT = 8011;
	
	private ServerSocket serverSocket;
	private boolean	running = false;
	private boolean stopRequested = false;
	private String sourceUrl;
	private String token;
	private String vUrl;
	private boolean endList = false;
	private int tsCount = 0;
	private double duration = 0;
	private int startIndex = 0;
	
	public static class TSInfo {
		public String url;
		public String dur;
	}
	/**
	 * Set false after the first live (no ENDLIST) request, so later requests list every segment;
	 * it is never set back to true.
	 */
	private boolean firstFetch = true;
	
	private FETVirtualServer fetServer = FETVirtualServer.getInstance();
	
	private Runnable serverThread = new Runnable() {
		
		@Override
		public void run() {
			ServerSocket ss = null;
			try {
				ss = new ServerSocket();
				serverSocket = ss;
				InetSocketAddress endp = new InetSocketAddress(getHost(), PORT);
				ss.bind(endp);
				
				while(!stopRequested) {
					final Socket s = ss.accept();
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							handleClient(s);
						}
					});
					t.start();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// Only clears running if this thread's socket is still current, so a listener ending
			// after a restart does not mark the new one as stopped.
			if(serverSocket == ss)
				running = false;
		}
	};
	
	/**
	 * Returns the offset just past the first CRLFCRLF, or 0 if there is none; for "GET /
	 * HTTP/1.1\r\n\r\n" (18 bytes) it returns 18.
	 */
	private int findHeaderEnd(byte[] buf, int rlen) {
		int splitbyte = 0;
		while (splitbyte + 3 < rlen) {
			if (buf[splitbyte] == '\r' && buf[splitbyte + 1] == '\n' && buf[splitbyte + 2] == '\r' && buf[splitbyte + 3] == '\n') {
				return splitbyte + 4;
			}
			splitbyte++;
		}
		return 0;
	}
	
	/**
	 * endList and stopRequested are reset on every call, but a thread is spawned only when no
	 * listener is marked running.
	 */
	private void startServer() {
		endList = false;
		stopRequested = false;
		if(!running) {
			running = true;
			new Thread(serverThread).start();
		}
	}
	
	// Answers a local request with the source playlist rewritten to point at the segment URLs.
	private void handleClient(Socket s) {
		try {
			HttpURLConnection urlConn = null;
			OutputStream os = s.getOutputStream();
			PrintStream ps = new PrintStream(os);
			InputStream is = s.getInputStream();
			InputStream ip = null;
			int rlen = 0;
			byte[] buffer = new byte[8192];
			
			// The request is read only until its header ends, the 8192-byte buffer fills (a
			// zero-length read returns 0) or the stream ends. Its content is ignored, so every
			// request gets the same playlist.
			while(true) {
				int read = is.read(buffer, rlen, buffer.length-rlen);
				if(read <= 0) {
					break;
				}
				rlen += read;
				if(findHeaderEnd(buffer, rlen) > 0) {
					break;
				}
			}

			try {
				if (sourceUrl.startsWith("file://")) {
					String path = sourceUrl.replace("file://", "");
					ip = new FileInputStream(path);
				} else {
					URL url = new URL(sourceUrl);

					urlConn = (HttpURLConnection)url.openConnection();
					urlConn.setRequestMethod("GET");
					urlConn.setDoInput(true);

					ip = urlConn.getInputStream();
				}
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				
				while(true) {
					int len = ip.read(buffer);
					
					if(len == -1) {
						break;
					} else if(len > 0) {
						bao.write(buffer, 0, len);
					} else {
						Thread.sleep(1);
					}
				}
				byte[] bs = bao.toByteArray();
				bao.close();
				
				String strBuf = new String(bs);
				
				// Everything before the first #EXTINF is copied unchanged as the output header. An
				// indexOf start of -1 searches from 0, and the prefix stays empty if there is no
				// #EXTINF.
				String strPretsList = "";
				int i = strBuf.indexOf("#EXTINF:", -1);
				if(i != -1) {
					strPretsList = strBuf.substring(0, i);
				}
				endList = strBuf.contains("#EXT-X-ENDLIST");
				
				double d = 0;
				i = 0;
				int count = 0;
				String baseUrl = sourceUrl.substring(0, sourceUrl.lastIndexOf('/'));
				ArrayList<TSInfo> tsInfos = new ArrayList<TSInfo>();
				TSInfo info = null;

				// Each pass takes the duration between "#EXTINF:" and the comma ("#EXTINF:4.5,t"
				// gives "4.5"), then takes the following line as the segment URI.
				while(true) {
					info = new TSInfo();

					i = strBuf.indexOf("#EXTINF:", i);

					if(i != -1) {
						int pos = strBuf.indexOf(',', i);

						if(pos != -1) {
							String sDur = strBuf.substring(i+8, pos);

							if(sDur != null && !sDur.isEmpty()) {
								info.dur = sDur;
								// A non-numeric duration throws NumberFormatException. The outer
								// catch then skips the response, and the socket is still closed.
								double dur = Double.parseDouble(sDur);
								d += dur;
							}
						}
						
						i = strBuf.indexOf("\n", i);
					}

					if(i != -1) {
						// i moves from the newline after the EXTINF tag to the start of the URI
						// line, and a trailing '\r' is trimmed from that line.
						i++;
						int end = strBuf.indexOf("\n", i);
						if(end == -1) {
							end = strBuf.length();
						}

						if(end > 0 && strBuf.charAt(end-1) == '\r') {
							end--;
						}
						String line = strBuf.substring(i, end);
						
						if(!line.startsWith("http") && token != null && token.length() > 0) {
							line = "file://"+line;
						}
						if(token != null && token.length() > 0) {
							info.url = fetServer.getVUrl(line, token);
						} else {
							if(!line.startsWith("http")) {
								info.url = baseUrl +"/"+line;
							} else {
								info.url = line;
							}
						}
						
						count++;
					}
					// Only entries with both a URL and a duration are served, while count includes
					// every URI line reached.
					if(info.url != null && info.dur != null) {
						tsInfos.add(info);

						// A live playlist's first fetch only serves its first segment
						if(!endList && firstFetch) {
							firstFetch = false;

							break;
						}
					}
					if(i == -1) {
						break;
					}
				}
				ArrayList<TSInfo> list = tsInfos;

				// startIndex outside 1..size-1 keeps the whole list; with 5 segments and
				// startIndex 2, segments 2 to 4 are served.
				if(startIndex > 0 && startIndex < tsInfos.size()) {
					list = new ArrayList<TSInfo>();

					for(i=startIndex; i<tsInfos.size(); i++) {
						list.add(tsInfos.get(i));
					}
				}

				for(int j=0; j<list.size(); j++) {
					TSInfo ti = list.get(j);
					// Segment titles and any tags between segments are dropped, and lines end in
					// CRLF.
					strPretsList += "#EXTINF:"+ti.dur+",\r\n";
					strPretsList += ti.url+"\r\n";
				}
				if(endList)
					strPretsList += "#EXT-X-ENDLIST";

				
				bs = strPretsList.getBytes();
				// Duration and count cover every parsed segment before the startIndex trim, or
				// only the first segment after a live first-fetch break.
				duration = d;
				tsCount = count;
				
				PLog.out("system:"+strPretsList);
				
				SimpleDateFormat df = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				df.setTimeZone(TimeZone.getTimeZone("GMT"));
				String date = df.format(new Date());
				
				ps.print("HTTP/1.1 200 OK\r\n");
				ps.print("Date: " + date + "\r\n");
				ps.print("Content-Type: application/octet-stream\r\n");
				ps.print("Content-Length: " + bs.length + "\r\n");
				ps.print("Connection: close\r\n");
				ps.print("\r\n");
				ps.write(bs);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			
			// Cleanup also runs after the inner catch, so the client connection is closed even
			// when no response was written.
			if(urlConn != null)
				urlConn.disconnect();
			if(ip != null)
				ip.close();
			s.shutdownInput();
			s.shutdownOutput();
			s.close();
		} catch (Exception e) {
			System.out.println(""+e.getMessage());
			try {
				s.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Re-downloads the source playlist and returns true only when its summed EXTINF duration
	 * exceeds the stored one. Duration, count and endList are updated either way, and false is
	 * returned on any exception.
	 */
	public boolean checkChange() {
		HttpURLConnection urlConn = null;
		InputStream ip = null;
		byte[] buffer = new byte[1024];
		boolean bChanged = false;

		try {
			URL url = new URL(sourceUrl);

			urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setDoInput(true);

			ip = urlConn.getInputStream();

			ByteArrayOutputStream bao = new ByteArrayOutputStream();

			while(true) {
				int len = ip.read(buffer);

				if(len == -1) {
					break;
				} else if(len > 0) {
					bao.write(buffer, 0, len);
				} else {
					Thread.sleep(1);
				}
			}
			byte[] bs = bao.toByteArray();
			bao.close();

			String strBuf = new String(bs);

			double d = 0;
			int i = -1;
			int count = 0;

			while(true) {
				i = strBuf.indexOf("#EXTINF:", i);

				if(i != -1) {
					int pos = strBuf.indexOf(',', i);

					if(pos != -1) {
						String sDur = strBuf.substring(i+8, pos);

						if(sDur != null && !sDur.isEmpty()) {
							double dur = Double.parseDouble(sDur);
							d += dur;
						}
					}

					i = strBuf.indexOf("\n", i);
				}

				if(i != -1) {
					i++;
					int end = strBuf.indexOf("\n", i);
					if(end == -1) {
						end = strBuf.length();
					}

					if(end > 0 && strBuf.charAt(end-1) == '\r') {
						end--;
					}
					String line = strBuf.substring(i, end);

					// Unlike handleClient, only non-empty URI lines are counted here.
					if(line != null && line.length() > 0) {
						count++;
					}
				}

				if(i == -1) {
					break;
				}
			}
			PLog.out("check:"+strBuf);

			endList = strBuf.contains("#EXT-X-ENDLIST");
			tsCount = count;
			// For example, a stored 20.0 s and a fetched 24.0 s return true, and 24.0 becomes the
			// new baseline.
			if(d > duration) {
				bChanged = true;
			}
			duration = d;
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(urlConn != null)
			urlConn.disconnect();
		if(ip != null) {
			try {
				ip.close();
			} catch (IOException e) {
			}
		}

		return bChanged;
	}
	
	private String getHost() {
		return "127.0.0.1";
	}
	
	public void closeServer() {
		// Closing the socket makes the blocked accept() throw, which ends the listener thread.
		// running is cleared here so a new listener can be started at once.
		stopRequested = true;
		running = false;
		if(serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			serverSocket = null;
		}
	}
	
	public double getDuration() {
		return duration;
	}
	
	public int getTsCount() {
		return tsCount;
	}
	
	public String getVUrl() {
		return vUrl;
	}
	
	public String getVUrl(String url, String token) {
		sourceUrl = url;
		this.token = token;
		Uri uri = Uri.parse(url);
		vUrl = "http://" + getHost() + ":" + PORT + uri.getPath() + "?" + uri.getQuery();
		startServer();
		return vUrl;
	}
	
	public boolean isEndList() {
		return endList;
	}

	/**
	 * Read on each request, so it applies to the next playlist served; zero means the whole list.
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
}
