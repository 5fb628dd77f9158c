package com.gardenix.lib.utils;

import android.net.Uri;

import com.gardenix.lib.encrypt.Decrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class FETVirtualServer { 
    public static final int PORT = 8010;
    private static FETVirtualServer instance = new FETVirtualServer();
    public static FETVirtualServer getInstance() {
        if(instance == null) {
            instance = new FETVirtualServer();
        }
        return instance;
    }
    /**
     * running stops startServer from launching a second accept thread while one is alive.
     * stopRequested, when true, stops a new server from starting and ends the accept loop once its
     * current accept returns.
     */
    private boolean running = false;
    private boolean stopRequested = false;
    private ServerSocket serverSocket;

    // 构造函数
    private FETVirtualServer() { 
    }
    public String getCacheFile(String url) {
    	if(url == null) {
    		return null;
    	}
    	String bp = Utils.getSdcardPath() + "/DoWhatLib/appdata/videocache";
    	File tmp = new File(bp);
    	if(!tmp.exists()) {
    		tmp.mkdirs();
    	}
    	
    	int lastdiv = url.lastIndexOf('/');
    	String fileName = lastdiv == -1 ? url : url.substring(lastdiv);
    	fileName = fileName.replace("?", "");
    	fileName = fileName.replace("&", "");
    	fileName = fileName.replace("=", "");
    	fileName = fileName.replace(".", "");
    	fileName = fileName.replace(":", "");
    	fileName += url.hashCode();
    	return bp + fileName + ".img";
    }
    /**
     * url holds the cacheUrl passed to getVUrl, and its bytes become the Decrypter key. decrypter
     * and element are created by the first request for the URL and then reused as a template by
     * later requests.
     */
    private class CacheEntry {
    	public String url;
    	public Decrypter decrypter;
    	public Decrypter.InputElement element;
    }
    private HashMap<String, CacheEntry> entries = new HashMap<String, CacheEntry>();
    /**
     * Get-or-create under the map lock, so concurrent callers for the same URL share one entry.
     */
    private CacheEntry getEntry(String url) {
    	synchronized (entries) {
    		CacheEntry entry = entries.get(url);
    		if(entry == null) {
    			entry = new CacheEntry();
    			entries.put(url, entry);
    		}
    		return entry;
    	}
    }
    /**
     * Returns the index just past the first CRLFCRLF, or 0 if it is not found yet. A match always
     * ends at index 4 or later, so 0 cannot be a real result. For "GET / HTTP/1.1\r\n\r\n" (18
     * bytes) the sequence starts at 14 and the result is 18.
     */
    private int findHeaderEnd(final byte[] buf, int rlen) {
    	  int splitbyte = 0;
    	  while (splitbyte + 3 < rlen) {
    	      if (buf[splitbyte] == '\r' && buf[splitbyte + 1] == '\n' && buf[splitbyte + 2] == '\r' && buf[splitbyte + 3] == '\n')
    	          return splitbyte + 4;
    	      splitbyte++;
    	  }
    	  return 0;

    }
    /**
     * Matches "Key: " case-sensitively and returns the text up to the next CRLF. Returns null when
     * the key is absent or has no CRLF after it. The last header line still has one, because the
     * header block ends in CRLFCRLF.
     */
    private String getHeaderValue(String header, String key) {
    	String headerPrefix = key + ": ";
    	int n = header.indexOf(headerPrefix);
    	if(n != -1) {
    		int nf = n + headerPrefix.length();
    		int ne = header.indexOf("\r\n", nf);
    		if(ne != -1) {
    			return header.substring(nf, ne);
    		}
    	}
    	return null;
    }
    // 开始服务
    private void startServer() {
		if(stopRequested) {
			return ;
		}
		if(running) {
			return ;
		}
		running = true;
		new Thread(serverTask).start();
    }
    private void handleRequest(Socket socket) {
    	try {
			OutputStream out = socket.getOutputStream();
			PrintStream os = new PrintStream(out);
			InputStream is = socket.getInputStream();
			
	        // Reads until the header terminator is seen, the stream ends or the 8192-byte buffer
	        // is full. When the buffer is full, a zero-length read returns 0 and ends the loop.
	        // Any body bytes read past the headers are kept in header but never used.
	        byte buf[] = new byte[8192];
	        int rlen = 0;
	        do {
		        int read = is.read(buf, rlen, buf.length - rlen);
		        if (read <= 0) {
		            break;
		        }
		        rlen += read;
		        int hl = findHeaderEnd(buf, rlen);
		        if(hl > 0) {
		        	break;
		        }
	        }while(true);
	        
	        ArrayList<Integer> arr = new ArrayList<Integer>();
	        
	        // get request
	        String header = new String(buf, 0, rlen);
	        // The accessurl value runs from the parameter to the space before the HTTP version in
	        // the request line. Without the parameter, n and e both stay -1 and substring throws,
	        // so the outer catch closes the socket.
	        String key = "?accessurl=";
	        int n = header.indexOf(key);
	        int e = -1;
	        if(n != -1) {
	        	n += key.length();
	        	e = header.indexOf(" ", n);
	        }
	        String accessurl = header.substring(n, e);
	        accessurl = URLDecoder.decode(accessurl, "UTF-8");
	        boolean isFile = false;
	        if(accessurl.startsWith("file://")) {
	        	isFile = true;
	        }
	        // get range
	        String rangestr = getHeaderValue(header, "Range");
	        if(rangestr != null) {
	        	String[] rangeArr = rangestr.split("=");
	        	if(rangeArr != null && rangeArr.length > 1) {
	        		rangestr = rangeArr[1];
	        	}
	        	// Only the first range is used for rangeStart and rangeEnd. "bytes=0-357" yields [0, 357], and
	        	// "bytes=100-" yields [100, -1]. A non-numeric bound throws and ends the handler
	        	// in the outer catch.
	        	rangeArr = rangestr.split(",");
	        	for(String range:rangeArr) {
	        		String[] ranges = range.split("-");
	        		arr.add(Integer.parseInt(ranges[0]));
	        		if(ranges.length > 1) {
		        		arr.add(Integer.parseInt(ranges[1]));
	        		} else {
		        		arr.add(-1);
	        		}
	        	}
	        	//bytes=0-357 
	        }
	        
	        
	        // With no usable Range, rangeStart 0 and rangeEnd -1 mean the whole stream.
	        int rangeStart = 0;
	        int rangeEnd = -1;
	        if(arr.size() > 1) {
	        	rangeStart = arr.get(0);
	        	rangeEnd = arr.get(1);
	        }
	        
	        // 处理被cache的视频流
	        InputStream cis = null;
	        HttpURLConnection con = null;
	        try {
		        CacheEntry entry;
		        synchronized (entries) {
		        	entry = entries.get(accessurl);
		        }
		        if(entry == null || entry.url == null) {
		        	throw new Exception("stream error");
		        }
		        PLog.out("hwq", "download start");
		        PLog.out("hwq", accessurl);
		        // range fetched from the source, aligned to the decrypter's block size
		        int fetchStart = rangeStart;
		        int fetchEnd = rangeEnd;
		        if(entry.element != null) {
		        	int blockSize = entry.element.getBlockSize();
		        	// Rounds rangeStart down to a block boundary and adds 20. For example, blockSize 16
		        	// and rangeStart 37 give 16 * 2 + 20 = 52.
		        	fetchStart = blockSize * (int)Math.floor((float)rangeStart / (float)blockSize) + 20;
		        	if(rangeEnd != -1) {
			        	// Widens the requested span to whole blocks from fetchStart. For example,
			        	// rangeStart 37, rangeEnd 100 (inclusive) and blockSize 16 give ceil(69 / 16) = 5 blocks, so
			        	// 80 + 52 = 132.
			        	fetchEnd = blockSize * (int)Math.ceil((float)(rangeEnd + 1 - (fetchStart - 20)) / (float)blockSize) + fetchStart;
		        	}
		        }
		        PLog.out("hwq", "s1:" + fetchStart + ",e1:" + fetchEnd);
		        // Skips to fetchStart in the file. fetchEnd is not applied here, so reading goes
		        // on until the element's reads return null.
		        if(isFile) {
		        	String filePath = isFile ? accessurl.replace("file://", "") : accessurl;
		        	FileInputStream fis = new FileInputStream(filePath);
		        	fis.skip(fetchStart < 0 ? 0 : fetchStart);
		        	cis = fis;
		        } else {
			        // Forwards the aligned span to the source as a Range header. It is open-ended
			        // when no end was requested.
			        URL u = new URL(accessurl);
			        con = (HttpURLConnection) u.openConnection();
			        con.setRequestMethod("GET");
			        con.setDoInput(true);
			        if(fetchEnd != -1) {
			        	con.setRequestProperty("Range", "bytes=" + fetchStart + "-" + fetchEnd);
			        } else {
			        	con.setRequestProperty("Range", "bytes=" + fetchStart + "-");
			        }
					cis = con.getInputStream();
		        }
		        
		        
		        
		        
		        
		        
		        
		        Decrypter.InputElement element = null;
		        // The first request creates the decrypter from the source stream and the key bytes
		        // and keeps its first element as a template. Later requests clone the template,
		        // attach the new stream and set the read position to the block boundary of
		        // rangeStart.
		        if(entry.decrypter == null || entry.element == null) {
			        entry.decrypter = new Decrypter(cis, entry.url.getBytes());
			        entry.element = entry.decrypter.nextElement();
			        element = entry.element;
		        } else {
		        	
		        	if(entry.element != null) {
		        		element = entry.element.clone();
		        		int blockSize = element.getBlockSize();
		        		element.setStream(cis);
		        		// Integer division rounds rangeStart down to its block boundary: 37 with blockSize
		        		// 16 gives 32.
		        		element.setReadedLength(blockSize * (int)(rangeStart / blockSize));
		        	}
		        }
		        if(element == null) {
		        	throw new Exception("stream error");
		        }
		        // HTTP Date header in GMT. Locale.US keeps the day and month names in English.
		        SimpleDateFormat dateFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		        String date = dateFormat.format(new Date());
		        // HTTP/1.1 200 OK
		        // HTTP/1.1 206 Partial Content
		        if(rangeStart <= 0 && rangeEnd == -1) {
		        	os.print("HTTP/1.1 200 OK\r\n");
		        } else {
		        	os.print("HTTP/1.1 206 Partial Content\r\n");
		        }
		        // rangeEnd becomes exclusive: an open end takes the element's total length, and an
		        // explicit end gets 1 added. For "bytes=37-100" that is 101, so Content-Length is
		        // 64 and Content-Range reads "bytes 37-100/total".
		        if(rangeEnd == -1) {
		        	rangeEnd = element.getLength();
		        } else {
		        	rangeEnd = rangeEnd + 1;
		        }
		        if(rangeStart == -1) {
		        	rangeStart = 0;
		        }
		        
		        os.print("Date: " + date + "\r\n");
		        os.print("Content-Type: application/octet-stream\r\n");
		        os.print("Content-Length: " + (rangeEnd - rangeStart) + "\r\n");
		        os.print("Connection: close\r\n");
		        // Content-Range and Accept-Ranges are sent only when the request had a Range
		        // header. rangeEnd is turned back into an inclusive bound here.
		        if(rangestr != null) {
		        	rangeEnd = rangeEnd - 1;
	        		os.print("Content-Range: bytes " + rangeStart + "-" + rangeEnd + "/" + element.getLength() + "\r\n");
	        		os.print("Accept-Ranges: bytes\r\n");
		        }
		        os.print("\r\n");
		        os.flush();
		        
		        // The first decrypted block starts at a block boundary, so the bytes before rangeStart are
		        // skipped. With rangeStart 37 and blockSize 16 that is 5 bytes; later blocks are written
		        // whole.
		        int startIndex = rangeStart % element.getBlockSize();
		        byte[] block = element.read();
		        while(block != null) {
		        	out.write(block, startIndex, block.length - startIndex);
		        	startIndex = 0;
		        	block = element.read();
		        }
	        }catch (Exception e2) {
	        	e2.printStackTrace();
	        }
	        // Runs after success or after a failure in the inner block. Both socket directions are
	        // shut down before close so the client sees end of stream.
	        if(con != null) {
	        	con.disconnect();
	        }
	        if(cis != null) {
	        	cis.close();
	        }
	        PLog.out("hwq", "download end");
			try {
				if(socket.isConnected() && !socket.isInputShutdown()) {
					socket.shutdownInput();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				if(socket.isConnected() && !socket.isOutputShutdown()) {
					socket.shutdownOutput();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
	        PLog.out("hwq", "error:" + e.getMessage());
			try {
				socket.close();
			} catch (IOException e3) {
			}
		}
    }
    // 服务线程
    private Runnable serverTask = new Runnable() {  
        public void run() {  
			if(stopRequested) {
				running = false;
				return ;
			}
            try {
				// Binds only to the loopback address. Any bind or accept failure closes and clears
				// the socket and resets running, so a later getVUrl call can start the server
				// again.
				serverSocket = new ServerSocket();
				InetSocketAddress endpoint = new InetSocketAddress(InetAddress.getByName(getHost()), PORT);
				serverSocket.bind(endpoint);
				while(!stopRequested) {
					final Socket socket = serverSocket.accept();
					new Thread(new Runnable() {
						@Override
						public void run() {
							handleRequest(socket);
						}
					}).start();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				if(serverSocket != null) {
					try {
						serverSocket.close();
					} catch (IOException e) {
					}
					serverSocket = null;
				}
			}
        	running = false;
        }  
    };  
    // 获取 ip
    private String getHost() {
    	return "127.0.0.1";
    }
    // 获取虚拟视频url
    public String getVUrl(String url, String cacheUrl) {
    	String out = url;
    	if(cacheUrl != null) {
    		getEntry(url).url = cacheUrl;
    		Uri uri = Uri.parse(url);
    		try {
				out = "http://" + getHost() + ":" + PORT + uri.getPath() + "?accessurl=" + URLEncoder.encode(url, "UTF-8");
	    		startServer();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
    	}
    	return out;
    }
}
