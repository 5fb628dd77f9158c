/*
 * Builds Volley string requests: every public method is a thin overload that passes defaults to
 * doGet or doPost, which build a Utf8StringRequest and hand it to enqueue. doGet puts the encoded
 * params into the URL, and doPost sends them as a one-field form keyed req, optionally encrypted.
 * enqueue applies the tag and retry policy and adds the request to the given queue; Volley then
 * delivers the UTF-8 decoded body to the listener, or a failure to the error listener. Only
 * request and send with an encrypt flag can turn encryption on, and only one sendRequest overload
 * supplies a RetryPolicy.
 */
package cn.garmevio.photo.net.request;

import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求：参数按 HttpUrlUtils 的格式签名后经 Volley 发出。
 * GET 把 req=Base64(请求JSON) 拼到 URL 后；POST 以表单字段 req 提交请求JSON。
 * get/fetch 类的方法用 GET，其余用 POST。
 */
public class RequestHelper {

    /** 响应按 UTF-8 解码的字符串请求 */
    private static class Utf8StringRequest extends StringRequest {
        /**
         * Form fields for the body; null for GET, so no body is sent.
         */
        private final Map<String, String> form;

        Utf8StringRequest(int method, String url, Map<String, String> form,
                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.form = form;
        }

        /**
         * Volley encodes this map as a URL-encoded form body for POST; returning null gives an
         * empty body.
         */
        @Override
        protected Map<String, String> getParams() {
            return form;
        }

        /**
         * Decodes the bytes as UTF-8 no matter what charset the Content-Type header states or
         * omits, unlike the stock StringRequest, which reads the charset from that header.
         */
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // parseCacheHeaders builds the cache entry from the response headers, so Volley's
                // caching follows the server's cache directives.
                return Response.success(new String(response.data, "UTF-8"),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run; if it did, the error listener would receive a ParseError.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Shared last step for both verbs; the caller's queue must be non-null.
     */
    private static void enqueue(Request<String> request, RequestQueue queue, Object tag, RetryPolicy retryPolicy) {
        // A tag is set only when one is given, so callers can later cancel their requests with
        // queue.cancelAll(tag); untagged requests cannot be cancelled by tag.
        if (tag != null) {
            request.setTag(tag);
        }
        // Tag and policy are set before queue.add because, once a request is added, dispatcher
        // threads may pick it up at once. A null policy falls back to Volley's default timeout and
        // retry settings.
        request.setRetryPolicy(retryPolicy != null ? retryPolicy : new DefaultRetryPolicy());
        queue.add(request);
    }

    private static void doGet(String url, RequestQueue queue, Response.Listener<String> listener,
                              Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        // Appends ? and the encoded params, so url must not already hold a query string: /api with
        // query req=x becomes /api?req=x, while /api?a=1 would become /api?a=1?req=x.
        String getUrl = String.format("%s?%s", url, HttpUrlUtils.toQueryString(params));
        // GET never takes a custom retry policy here.
        enqueue(new Utf8StringRequest(Request.Method.GET, getUrl, null, listener, errorListener), queue, tag, null);
    }

    private static void doPost(String url, RequestQueue queue, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, Map<String, Object> params, Object tag,
                               boolean encrypt, RetryPolicy retryPolicy) {
        // A new map per call, so concurrent posts share no form state.
        Map<String, String> form = new HashMap<>();
        // Only the pair's value is used, and the field name sent is always req, whatever name
        // toNameValuePair gives the pair. encrypt is passed straight through, so plain and
        // encrypted posts use the same field.
        form.put("req", HttpUrlUtils.toNameValuePair(params, encrypt).getValue());
        enqueue(new Utf8StringRequest(Request.Method.POST, url, form, listener, errorListener), queue, tag, retryPolicy);
    }

    /**
     * The overloads below differ only in name and in which of tag, encrypt and retryPolicy they
     * supply; a missing tag becomes null, encrypt false and retryPolicy null.
     */
    public static void get(String url, RequestQueue queue, Response.Listener<String> listener,
                           Response.ErrorListener errorListener, Map<String, Object> params) {
        doGet(url, queue, listener, errorListener, params, null);
    }

    public static void get(String url, RequestQueue queue, Response.Listener<String> listener,
                           Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        doGet(url, queue, listener, errorListener, params, tag);
    }

    /**
     * fetch behaves exactly like get.
     */
    public static void fetch(String url, RequestQueue queue, Response.Listener<String> listener,
                             Response.ErrorListener errorListener, Map<String, Object> params) {
        doGet(url, queue, listener, errorListener, params, null);
    }

    public static void fetch(String url, RequestQueue queue, Response.Listener<String> listener,
                             Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        doGet(url, queue, listener, errorListener, params, tag);
    }

    public static void sendGetRequest(String url, RequestQueue queue, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        doGet(url, queue, listener, errorListener, params, tag);
    }

    /**
     * post, postWithTag, sendPostRequest and the other plain POST names all reach doPost with
     * encrypt false and the default retry policy.
     */
    public static void post(String url, RequestQueue queue, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Map<String, Object> params) {
        doPost(url, queue, listener, errorListener, params, null, false, null);
    }

    public static void post(String url, RequestQueue queue, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        doPost(url, queue, listener, errorListener, params, tag, false, null);
    }

    public static void postWithTag(String url, RequestQueue queue, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        doPost(url, queue, listener, errorListener, params, tag, false, null);
    }

    public static void sendPostRequest(String url, RequestQueue queue, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        doPost(url, queue, listener, errorListener, params, tag, false, null);
    }

    public static void request(String url, RequestQueue queue, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, Map<String, Object> params) {
        doPost(url, queue, listener, errorListener, params, null, false, null);
    }

    /** encrypt 为 true 时参数以 XXTEA 加密后提交 */
    public static void request(String url, RequestQueue queue, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, Map<String, Object> params, Object tag,
                               boolean encrypt) {
        // Besides the matching send overload, this is the only path where encrypt can be true; the
        // flag goes to toNameValuePair unchanged.
        doPost(url, queue, listener, errorListener, params, tag, encrypt, null);
    }

    public static void send(String url, RequestQueue queue, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Map<String, Object> params) {
        doPost(url, queue, listener, errorListener, params, null, false, null);
    }

    public static void send(String url, RequestQueue queue, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Map<String, Object> params, Object tag,
                            boolean encrypt) {
        // Identical to request with the encrypt flag.
        doPost(url, queue, listener, errorListener, params, tag, encrypt, null);
    }

    public static void sendRequest(String url, RequestQueue queue, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, Map<String, Object> params) {
        doPost(url, queue, listener, errorListener, params, null, false, null);
    }

    public static void sendRequest(String url, RequestQueue queue, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        doPost(url, queue, listener, errorListener, params, tag, false, null);
    }

    public static void sendRequest(String url, RequestQueue queue, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, Map<String, Object> params, Object tag,
                                   RetryPolicy retryPolicy) {
        // The only overload taking a RetryPolicy; passing null still gives the default through
        // enqueue.
        doPost(url, queue, listener, errorListener, params, tag, false, retryPolicy);
    }

    public static void queueRequest(String url, RequestQueue queue, Response.Listener<String> listener,
                                    Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        doPost(url, queue, listener, errorListener, params, tag, false, null);
    }

    public static void requestWithQueue(String url, RequestQueue queue, Response.Listener<String> listener,
                                        Response.ErrorListener errorListener, Map<String, Object> params) {
        doPost(url, queue, listener, errorListener, params, null, false, null);
    }

    public static void requestWithTag(String url, RequestQueue queue, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        doPost(url, queue, listener, errorListener, params, tag, false, null);
    }

    public static void sendWithTag(String url, RequestQueue queue, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, Map<String, Object> params, Object tag) {
        doPost(url, queue, listener, errorListener, params, tag, false, null);
    }

    public static void submit(String url, RequestQueue queue, Response.Listener<String> listener,
                              Response.ErrorListener errorListener, Map<String, Object> params) {
        doPost(url, queue, listener, errorListener, params, null, false, null);
    }
}
