/*
 * Fetches a push token for this device with an HTTP GET and reports the outcome to the Handler
 * given at construction. fecth reads the device ID from the Configure singleton and queues a
 * Volley request that decodes the body as UTF-8 and uses a long retry policy. A network failure
 * sends message 101 through errorListener; a body goes to the inherited mListener. parseContent
 * stores the token and expiry in Configure and sends 100, or sends 101 when the body is empty or
 * has no info.
 */
package cn.garmevio.photo.push.viewmodel;

import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.HttpUrlUtils;
import cn.garmevio.photo.data.model.im.ImTokenSet;
import cn.garmevio.photo.data.parse.ImTokenParse;
import cn.garmevio.photo.push.model.Configure;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GetPushTokenViewModel extends ContentLoader {

    /**
     * A request that still fails after all retries sends 101, the same code parseContent uses for
     * a bad body, so the handler gets a single failure signal.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            mHandler.sendEmptyMessage(101);
        }
    };

    public GetPushTokenViewModel(Handler handler) {
        super(handler);
    }

    /**
     * Only queues the request and returns at once; the outcome arrives later through the listeners
     * as a handler message.
     */
    public void fecth() {

        String identify = Configure.getInstance().getDeviceID();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("identify", identify);

        httpGet("http://api.example/mobile/v3.0/user/get_push_sys_im_token.php", MyApplication.getRequestQueue(), mListener, errorListener, parameters);
    }

    private void httpGet(String url, RequestQueue requestQueue,
                                 Response.Listener<String> successListener, Response.ErrorListener errorListener,
                                 Map<String, Object> parameters) {
        // The query string is always appended after "?", even when the parameters add nothing.
        String getUrl =String.format("%s?%s", url, HttpUrlUtils.toQueryString(parameters));

        EventLogger.logWarning("VolleyManager getUrl:", getUrl);

        StringRequest request = new StringRequest(Request.Method.GET, getUrl, successListener, errorListener) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> ret;
                try {
                    // Decodes the body as UTF-8 whatever charset the headers declare, unlike the
                    // default StringRequest parsing.
                    String str = new String(response.data, "UTF-8");
                    // Parsing the cache headers lets Volley cache the response according to the
                    // server's headers.
                    ret = Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    ret = Response.error(new ParseError(e));
                } catch (Exception e2) {
                    ret = Response.error(new ParseError(e2));
                }
                return ret;
            }
        };
        // Volley adds the current timeout times the multiplier on each retry, so 1.0 doubles it:
        // 10 s, then 20 s, then 40 s, for up to 10 retries before errorListener runs.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(10000, 10, 1.0f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }

    @Override
    protected void parseContent(final String content, boolean isCache) {
        // A null or empty body counts as failure and ImTokenParse is not called.
        if(TextUtils.isEmpty(content)){
            mHandler.sendEmptyMessage(101);
            return;
        }
        final ImTokenSet set = ImTokenParse.parseJson(content);
        // The token and expiry are written to Configure before 100 is sent, so code handling 100
        // can read them from there.
        if(set != null && set.getInfo() != null){
            String accessToken = set.getInfo().getAccessToken();
            long expire = set.getInfo().getExpire();
            Configure.getInstance().setAccessToken(accessToken);
            Configure.getInstance().setExpire(expire);
            mHandler.sendEmptyMessage(100);
        }else{
            mHandler.sendEmptyMessage(101);
        }
    }
}
