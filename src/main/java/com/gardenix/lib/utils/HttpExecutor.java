/*
 * Performs blocking HTTP GET or POST requests with Apache HttpClient and returns the response body
 * as a string, or null when execution fails. The overloads that take file pairs turn them into
 * PostFile objects and all lead to the seven-argument openUrl. That method builds a client, with a
 * TLS socket factory for https URLs, and composes either a GET URL with query parameters or a POST
 * with a multipart or form-encoded body. POST bodies are wrapped so that bytes written to the
 * connection are reported through HttpProgressListener. Each call raises
 * NetworkIdleStatusManager's in-use count first, lowers it when building fails or execution
 * finishes or throws, and shuts down its own connection manager.
 */
package com.gardenix.lib.utils;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpExecutor { // Apache
	/**
	 * onWriteProgress receives the entity's content length first and the cumulative bytes written
	 * second, the reverse of onReadProgress's argument order.
	 */
	public static interface HttpProgressListener {
		public void onWriteProgress(int total, int writed);
		public void onReadProgress(int readed, int total);
	}
	/**
	 * name is the multipart field name and file is a local path. fileName, when non-empty,
	 * replaces the file's own name in the uploaded part.
	 */
	public static class PostFile {
		public String file;
		public String name;
		public String fileName;
		public String fileContentType;
		public PostFile() {
			
		}
		public PostFile(String name, String file) {
			this.file = file;
			this.name = name;
		}
		public PostFile(String name, String file, String fileName) {
			this.file = file;
			this.name = name;
			this.fileName = fileName;
		}
	}
	/**
	 * Receives the cumulative number of bytes written so far, not the size of each chunk.
	 */
	private interface WriteProgressCallback {
		public void onProgress(long writed);
	}
	
    /**
     * Returns null for a null stream. A read of 0 sleeps 1 ms and retries, and an exception ends
     * reading and returns null. The bytes are decoded with the platform default charset.
     */
    private String readStream(InputStream is) {
		if (is == null)
			return null;
		
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		
		try {
			
	        while (true) {
	        	
	        	int len = is.read(buffer);
				if (len == -1)
					break;
				
				if (len > 0) {
				
					bytestream.write(buffer, 0 , len);
				} else {
					
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						
					}
				}
	        }
		} catch (Exception e) {
			return null;
		}
		
		byte[] data = bytestream.toByteArray();
		String ret = new String(data);
		
		try {
			bytestream.close();
		} catch (IOException e) {
		
		}
		
		return ret;
	}

    private String appendParams(String url, ArrayList<Pair<String, String>> params, boolean urlencode) {
    	if(params != null) {
    		if(!url.contains("?")) {
    			url += "?";
    		}
    		try {
		    	for(int i=0; i<params.size(); ++i) {
		    		Pair<String, String> entry = params.get(i);
		    		if(i != 0) {
		    			url += "&";
		    		}
		    		if(urlencode) {
		    			url += entry.first + "=" + URLEncoder.encode(entry.second, "UTF-8");
		    		} else {
		    			url += entry.first + "=" + entry.second;
		    		}
		    	}
    		} catch(Exception e) {}
    	}
    	return url;
    }
    /**
     * String.valueOf turns null into the text "null" before encoding. UTF-8 is a charset every
     * Java platform must support, so the IllegalStateException is not expected.
     */
    private String encodeFormValue(String s) {
    	try {
    		return URLEncoder.encode(String.valueOf(s), "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		throw new IllegalStateException(e);
    	}
    }
    /**
     * Overrides both write forms with a cumulative counter. The array form is forwarded in one
     * call instead of FilterOutputStream's default byte-by-byte loop, which would also report once
     * per byte.
     */
    private class ProgressOutputStream extends FilterOutputStream {
        private WriteProgressCallback listener;
        private long bytesWritten = 0;
        public ProgressOutputStream(OutputStream out, WriteProgressCallback listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            if (listener != null) {
                listener.onProgress(bytesWritten);
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
                throws IOException {
            out.write(buffer, offset, length);
            bytesWritten += length;
            if (listener != null) {
                listener.onProgress(bytesWritten);
            }
        }
    }
    /**
     * writeTo wraps the target stream only when it is not already a ProgressOutputStream, so bytes
     * are not counted twice.
     */
    private class ProgressEntity extends HttpEntityWrapper {
        private WriteProgressCallback listener;
        public ProgressEntity(HttpEntity entity, WriteProgressCallback listener) {
            super(entity);
            this.listener = listener;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            if (!(outstream instanceof ProgressOutputStream)) {
                outstream = new ProgressOutputStream(outstream, listener);
            }
            wrappedEntity.writeTo(outstream);
        }
    }
	public String openUrl(String url, String postString, ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files, HttpProgressListener listener) {
		return openUrl(url, postString, params, files, true, listener);
	}
	public String openUrl(String url, String postString, ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files, String cookies, HttpProgressListener listener) {
        ArrayList<PostFile> postFiles = new ArrayList<PostFile>();
    	if(files != null) { 
	    	for(int i=0; i<files.size(); ++i) {
	    		Pair<String, String> entry = files.get(i);
	    		PostFile file = new PostFile();
	    		file.name = entry.first;
	    		file.file = entry.second;
	    		postFiles.add(file);
	    	}
    	}
		return openUrl(url, postString, params, postFiles, cookies, true, listener);
	}
	public String openUrl2(String url, String postString, ArrayList<Pair<String, String>> params, ArrayList<PostFile> files, String cookies, HttpProgressListener listener) {
        return openUrl(url, postString, params, files, cookies, true, listener);
    }
	public String openUrl(String url, String postString, ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files, boolean multipart, HttpProgressListener listener) {
        final ArrayList<PostFile> postFiles = new ArrayList<PostFile>();
    	if(files != null) { 
	    	for(int i=0; i<files.size(); ++i) {
	    		Pair<String, String> entry = files.get(i);
	    		PostFile file = new PostFile();
	    		file.name = entry.first;
	    		file.file = entry.second;
	    		postFiles.add(file);
	    	}
    	}
		return openUrl(url, postString, params, postFiles, null, multipart, listener);
	}
	/**
	 * The socket timeout grows with the number of files, 30000 ms each, so 3 files give 90000 ms.
	 * The connect timeout stays at 30000 ms.
	 */
	public String openUrl(String url, String postString, ArrayList<Pair<String, String>> params, ArrayList<PostFile> files, String cookies, boolean multipart, final HttpProgressListener listener) {
    	int timeout = 30000;
    	if(files != null && files.size() > 0) {
    		timeout = timeout * files.size();
    	}
    	NetworkIdleStatusManager.incNetworkUsingCount(); 
        HttpClient client = null;
		// For https, an empty trust store is loaded and passed to TlsSocketFactory, and HTTP/1.1
		// is set with Expect: 100-continue. If any step throws, a default client with the same
		// timeouts is used instead.
		if(url.startsWith("https")) {
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				SSLSocketFactory sf = new TlsSocketFactory(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				BasicHttpParams hcParams = new BasicHttpParams(); 
				HttpProtocolParams.setVersion(hcParams, HttpVersion.HTTP_1_1); 
				HttpProtocolParams.setContentCharset(hcParams, "ISO-8859-1"); 
				HttpProtocolParams.setUseExpectContinue(hcParams, true); 
				ConnManagerParams.setTimeout(hcParams, 30000); 
				HttpConnectionParams.setConnectionTimeout(hcParams, 30000); 
				HttpConnectionParams.setSoTimeout(hcParams, timeout); 
				SchemeRegistry schemeRegistry = new SchemeRegistry(); 
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory() , 80)); 
				schemeRegistry.register(new Scheme("https", sf, 443));
				ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(hcParams, schemeRegistry);
				client = new DefaultHttpClient(ccm, hcParams);
				client.getParams().setParameter("http.connection.timeout", 30000);
				client.getParams().setParameter("http.socket.timeout", timeout);
			} catch (Exception e) {
				e.printStackTrace();
				client = new DefaultHttpClient();
				client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				client.getParams().setParameter("http.connection.timeout", 30000);
				client.getParams().setParameter("http.socket.timeout", timeout);
			}
		} else {
	        client = new DefaultHttpClient();
			client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			client.getParams().setParameter("http.connection.timeout", 30000);
			client.getParams().setParameter("http.socket.timeout", timeout);
		}
		// add params
        HttpUriRequest request = null;
        String fullUrl;
        try {
    	// Only the exact string "GET" selects GET; any other value sends a POST. A null postString
    	// throws NullPointerException, which the RuntimeException handler rethrows after cleanup.
    	if(postString.equals("GET")) {
    		fullUrl = appendParams(url, params, false);
    		// Raw values are tried first. HttpGet throws IllegalArgumentException for characters
    		// not allowed in a URI, such as a space, and the request is then rebuilt with values
    		// URL-encoded.
    		try {
    			request = new HttpGet(fullUrl);
    		} catch(IllegalArgumentException e) {
    			fullUrl = appendParams(url, params, true);
    			request = new HttpGet(fullUrl);
    		}
    		if(cookies != null && cookies.length() > 0) {
    			((HttpGet)request).addHeader("Cookie", cookies);
    		}
    	} else {
    		HttpEntity entity = null;
    		// Each parameter becomes a binary part holding its platform-charset bytes, and each
    		// file becomes an octet-stream part named after fileName or the file itself.
    		if(multipart) {
	            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
	            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	    		if(params != null && params.size() > 0) {
			    	for(int i=0; i<params.size(); ++i) {
			    		Pair<String, String> entry = params.get(i);
			    		builder.addBinaryBody(entry.first, entry.second.getBytes());
			    	}
	    		}
	    		if(files != null && files.size() > 0) {
			    	for(int i=0; i<files.size(); ++i) {
			    		PostFile postfile = files.get(i);
			    		if(postfile.fileName != null && postfile.fileName.length() > 0) {
				            builder.addBinaryBody(postfile.name, new File(postfile.file), ContentType.APPLICATION_OCTET_STREAM, postfile.fileName);
			    		} else {
				            builder.addBinaryBody(postfile.name, new File(postfile.file), ContentType.APPLICATION_OCTET_STREAM, new File(postfile.file).getName());
			    		}
			    	}
	    		}
	    		entity = builder.build();
    		} else {
    			// Names and values are URL-encoded as UTF-8 and joined into a form body.
    			String strParams = "";
	    		if(params != null) {
			    	for(int i=0; i<params.size(); ++i) {
			    		Pair<String, String> entry = params.get(i);
			    		if(i != 0) {
			    			strParams += "&";
			    		}
			    		strParams += encodeFormValue(entry.first) + "=" + encodeFormValue(entry.second);
			    	}
	    		}
	    		entity = new ByteArrayEntity(strParams.getBytes());
    		}
    		// Captured once so every progress report carries the same total. Both it and the
    		// written count are narrowed to int.
    		final long contentLength = entity.getContentLength();
    		ProgressEntity progressEntity = new ProgressEntity(entity, new WriteProgressCallback() {
				@Override
				public void onProgress(long writed) {
					if(listener != null) {
						listener.onWriteProgress((int)contentLength, (int)writed);
					}
				}
			});
        	// The POST goes to url without query parameters, because the parameters travel in the
        	// body.
        	request = new HttpPost(url);
			((HttpPost)request).setEntity(progressEntity);
    		if(cookies != null && cookies.length() > 0) {
    			((HttpPost)request).addHeader("Cookie", cookies);
    		}
    		// Form posts set their content type explicitly, while multipart posts keep the type
    		// that the built entity provides.
    		if(!multipart) {
    			((HttpPost)request).setHeader("Charset", "UTF-8");
    			((HttpPost)request).setHeader("Content-Type", "application/x-www-form-urlencoded");
    		}
    	}
        } catch (RuntimeException e) {
        	NetworkIdleStatusManager.decNetworkUsingCount();
        	client.getConnectionManager().shutdown();
        	throw e;
        }
    	String result = null;
		try{
			HttpResponse response = client.execute(request);
			InputStream content = response.getEntity().getContent();
			// The body is read and returned for any status, and non-200 bodies are also printed.
			// result is null only when execution or reading fails.
			if(response.getStatusLine().getStatusCode() == 200) {
				result = readStream(content);
				NetworkIdleStatusManager.decNetworkUsingCount();
			} else {
				result = readStream(content);
				System.out.println("" + result);
				NetworkIdleStatusManager.decNetworkUsingCount();
			}
		}catch (Exception e) {
			e.printStackTrace();
			NetworkIdleStatusManager.decNetworkUsingCount();
			result = null;
		} finally {
			// Shuts down this call's connection manager, which closes the connections it holds.
			if(client != null && client.getConnectionManager() != null) {
				client.getConnectionManager().shutdown();
				client = null;
			}
		}
		return result;
	}

	/**
	 * Sockets come from an SSLContext initialised with platform defaults, not from the truststore
	 * passed to super. The layered createSocket checks the host with the configured verifier
	 * before returning the socket.
	 */
	class TlsSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		public TlsSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
			super(truststore);
			// null trust managers select the platform's default certificate validation
			sslContext.init(null, null, null); 
		}
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}
		/**
		 * Returns an unconnected socket from the same context; no hostname check is made here.
		 */
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
