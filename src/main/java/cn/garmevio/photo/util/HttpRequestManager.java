/*
 * Sends HTTP requests with the Apache HttpClient and reports each outcome to a single
 * ResponseCallback on the calling thread. doPost sends a UTF-8 form body to
 * HttpUrlUtils.buildUrl(url). doGet fetches url exactly as given. Both methods create a fresh
 * client with 10-second timeouts, block until a reply or a failure, and shut that client down in
 * finally. A 200 status goes to onSuccess, any other status goes to onError, and caught checked
 * exceptions go to onException.
 */
package cn.garmevio.photo.util;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@Deprecated
public class HttpRequestManager {

    /**
     * Receives every outcome of doPost and doGet. While it is null, requests still run, but their
     * results and failures are only logged or dropped.
     */
    private ResponseCallback listener;
    /**
     * Both timeouts are in milliseconds: 10 * 1000 = 10 seconds. connectTimeout bounds opening the
     * connection, and soTimeout bounds each wait for data on the socket.
     */
    private int connectTimeout = 10 * 1000;
    private int soTimeout = 10 * 1000;

    /**
     * The field is read when a result is reported, not when a request starts.
     */
    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    /**
     * Blocks the calling thread until the reply arrives or a timeout fires, then calls the
     * listener on that same thread. onSuccess gets null as uriString here. Unchecked exceptions
     * are not caught and reach the caller after the finally block runs.
     */
    public void doPost(String url, List<BasicNameValuePair> formParams) {
        // The relative path is prefixed with the API base address. The StringBuffer round trip
        // leaves the string unchanged.
        StringBuffer urlBuilder = new StringBuffer(HttpUrlUtils.buildUrl(url));
        String mUrl = urlBuilder.toString();
        HttpPost httpPost = new HttpPost(mUrl);
        HttpResponse httpResponse = null;
        HttpClient httpclient = null;
        try {
            try {
                // The body is encoded before any client exists, so an UnsupportedEncodingException
                // here leaves httpclient null and finally has nothing to shut down.
                httpPost.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
                //请求httppost
                httpclient = new DefaultHttpClient();
                // The timeouts go on this call's own client before execute. Each call builds a new
                // client, so settings never carry over between requests.
                httpclient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectTimeout);
                httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, soTimeout);

                httpResponse = httpclient.execute(httpPost);
                //取出应答信息
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Only exactly 200 counts as success; 201 or 204, for example, are reported
                // through onError with their reason phrase.
                if(statusCode == HttpStatus.SC_OK) {
                    if (listener != null) {
                        // EntityUtils.toString reads the whole body into memory as UTF-8. It may
                        // throw ParseException or IOException, which land in the catch blocks
                        // below.
                        listener.onSuccess(EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8), null);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(statusCode, httpResponse.getStatusLine().getReasonPhrase());
                    }

                }
            } catch (ClientProtocolException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
                Log.e("HTTPRequestManager", e.toString());
            } catch (UnsupportedEncodingException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
            } catch (ParseException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
            } catch(SocketTimeoutException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
            }catch (SocketException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
                Log.e("HTTPRequestManager", e.toString());
            } catch (UnknownHostException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
            } catch (IOException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
            }
        } finally {
            //注意 主动关闭连接管理器
            if(httpclient != null) {
                try {
                    // Shutting down the connection manager releases this per-call client's
                    // connection, even on the error path where the body was never read.
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
    }

    /**
     * Unlike doPost, no base address is added. A 200 reply reaches onSuccess together with url,
     * and any other status reaches onError. A null url throws NullPointerException at getBytes,
     * which is not caught.
     */
    public void doGet(final String url) {
        HttpClient client = null;
        try {
            try{
                // The timeouts are placed in a parameter set passed to the constructor, which has
                // the same effect as doPost setting them afterwards.
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
                HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);

                Log.i("doGet---url", "url=>" + url);
                client = new DefaultHttpClient(httpParameters);
                // Encodes with the platform default charset and decodes as UTF-8, so the string is
                // unchanged where the default is UTF-8. The declared UnsupportedEncodingException
                // falls into the IOException branch.
                HttpGet httpGet = new HttpGet(new String(url.getBytes(), "UTF-8"));
                // Asks the server to close the connection after this single response, which fits
                // the one-shot client shut down in finally.
                httpGet.setHeader("Connection", "close");

                HttpResponse httpResponse = client.execute(httpGet);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // With a single case, only status 200 is success, the same rule as doPost.
                switch (statusCode) {
                    case HttpStatus.SC_OK: {
                        HttpEntity entity = httpResponse.getEntity();
                        if (listener != null) {
                            listener.onSuccess(EntityUtils.toString(entity, HTTP.UTF_8), url);
                        }
                        break;
                    }

                    default: {
                        if (listener != null) {
                            listener.onError(statusCode, httpResponse.getStatusLine().getReasonPhrase());
                        }
                        break;
                    }
                }
            }catch (ClientProtocolException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
                Log.e("HTTPRequestManager", e.toString());
            } catch (ConnectTimeoutException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
                Log.e("HTTPRequestManager", e.toString());

            } catch(SocketTimeoutException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
                Log.e("HTTPRequestManager", e.toString());
            }catch (SocketException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
                Log.e("HTTPRequestManager", e.toString());
            } catch (UnknownHostException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
                Log.e("HTTPRequestManager", e.toString());
            } catch (IOException e) {
                if (listener != null) {
                    listener.onException(e);
                }
                e.printStackTrace();
                Log.e("HTTPRequestManager", e.toString());
            }
        } finally {
            //注意 主动关闭连接管理器
            if(client != null) {
                try {
                    // Runs whether the request succeeded, failed or threw, so no connection stays
                    // open after doGet returns.
                    client.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * http请求回调接口
     */
    public interface ResponseCallback {
        /**
         * response is the UTF-8 body of a 200 reply. uriString is null when called from doPost and
         * is the requested url when called from doGet.
         */
        void onSuccess(String response, String uriString);

        /**
         * code is any HTTP status other than 200, and s is the reason phrase from its status line.
         */
        void onError(int code, String s);

        /**
         * Receives the caught checked exception; its stack trace has already been printed.
         */
        void onException(Exception e);
    }

}
