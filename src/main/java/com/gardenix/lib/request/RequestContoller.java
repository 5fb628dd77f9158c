/*
 * Sends signed JSON POST requests and turns the replies into typed results. Request and RequestT
 * do this synchronously on the caller's thread, while RequestEntry objects are queued on the
 * singleton controller and run on a cached thread pool. addRequest first posts any cached data to
 * the listener, then queues the entry and dispatches it if fewer than three are active. Each
 * finished entry posts onRequestFinished to the main looper, which lowers the count and dispatches
 * the next queued entry. Reply codes go through handleResponseCode: 205 refreshes the token under
 * tokenLock, and 216 or 217 clear the stored login.
 */
package com.gardenix.lib.request;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardenix.lib.request.bean.Result;
import com.gardenix.lib.utils.HttpExecutor;
import com.gardenix.lib.utils.JSON2Java;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.ConfigInfo;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.DWConfig;
import com.gardenix.lib.xiake.Main;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求控制类
 */
public class RequestContoller {
    /**
     * Reported through onRequestStateChange: WAITING when addRequest finds every slot busy,
     * REQUEST when a worker starts, and FINISH when onRequestFinished runs.
     */
    public enum RequestState {
        WAITING,
        REQUEST,
        FINISH
    }
    /**
     * While set, refreshToken returns true at once without a network call; handleResponseCode
     * clears it on each 205 reply before calling refreshToken.
     */
    private volatile boolean tokenUpdated;
    /**
     * Held for the whole of refreshToken, so at most one token refresh request runs at a time
     * across worker threads.
     */
    private final Object tokenLock = new Object();
    /**
     * All listener callbacks and all activeCount decrements go through this main-looper handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static RequestContoller instance;
    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static RequestContoller getInstance() {
        if (instance == null) {
            synchronized (RequestContoller.class) {
                
                if (instance == null)
                    instance = new RequestContoller();
            }
        }
        return instance;
    }
    private RequestContoller() {
    }
    /**
     * addRequest dispatches a new entry only while activeCount is below this; otherwise the entry
     * waits in pendingQueue until a finish frees a slot.
     */
    private final int maxConcurrent = 3;
    /**
     * Raised in dispatchNext when an entry is handed to the pool and lowered in onRequestFinished.
     */
    private volatile int activeCount = 0;

    public abstract class RequestAbstract {
        public abstract void getListener(OnResponseListener<?> listener);
    }
    /**
     * Synchronous signed POST; the constructor chosen decides parsing, either into Result<T>
     * through typeOfT (returning its data) or into a caller-supplied JSON2Java target.
     */
    public static class Request<T> {
        private String url;
        private JSONObject params;
        private T parseTarget;
        /**
         * Set by post and read by parseResponse, so parseResponse depends on post having run
         * first.
         */
        private SoftReference<Context> contextRef;
        public TypeToken<Result<T>> typeOfT;
        private Result<T> result;

        public Request(String url, JSONObject params, TypeToken<Result<T>> typeOfT) {
            this.url = url;
            this.params = params;
            this.typeOfT = typeOfT;
        }

        public Request(String url, JSONObject params, T target) {
            this.url = url;
            this.params = params;
            this.parseTarget = target;
        }

        /**
         * With a null url no request is made and null is returned; if buildSignedParams fails, the
         * POST goes out with no req field.
         */
        private String post(Context context) {
            String response = null;
            if (url != null) {
                contextRef = new SoftReference<Context>(context);
                JSONObject jObject = RequestContoller.buildSignedParams(params,
                        contextRef.get());

                ArrayList<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();
                if (null != jObject) {
                    String jsonstr = jObject.toString();
                    postParams.add(new Pair<String, String>("req", jsonstr));
                    PLog.out("发送参数    url--" + url);
                }

                HttpExecutor httpExecutor = new HttpExecutor();
                response = httpExecutor.openUrl2(url, "POST", postParams, null,
                        null, null);
                PLog.out("返回--url " + url + ":" + response);
            }
            return response;
        }

        /**
         * handleResponseCode runs before parsing, so a 205 reply refreshes the token first. Any
         * exception is swallowed and null returned; this includes the unset contextRef left when
         * url was null. With neither typeOfT nor parseTarget set, the result is null.
         */
        private T parseResponse(String response) {
            T  target = null;
            try {
                RequestContoller.getInstance().handleResponseCode(response, contextRef.get());
                Gson gson = new Gson();
                if (null != typeOfT) {
                    result = gson.fromJson(response, typeOfT.getType());
                    if (null != result) {
                        target = result.data;
                    }
                } else if (null != parseTarget && parseTarget instanceof JSON2Java){
                    ((JSON2Java)parseTarget).parseJSON(response);
                    target = parseTarget;
                }
            } catch (Exception e) {
            }
            return target;
        }

        /**
         * Runs post and then parseResponse on the calling thread, blocking until the reply is
         * parsed.
         */
        public T requst(Context context) {
            return parseResponse(post(context));
        }

    }

    /**
     * Synchronous unsigned GET that maps the whole reply straight onto the given class with Gson,
     * with no Result wrapper and no response-code handling; a null url or a parse error gives
     * null.
     */
    public static class RequestT<T> {
        private String url;
        private Class<T> type;

        public RequestT(String url, Class<T> type) {
            this.url = url;
            this.type = type;
        }

        private String doGet(Context context) {
            String response = null;
            if (url != null) {
                HttpExecutor httpExecutor = new HttpExecutor();
                response = httpExecutor.openUrl2(url, "GET", null,
                        null, null, null);
                PLog.out("返回--url " + url + ":" + response);
            }
            return response;
        }

        private T parseResult(String json) {
            T  target = null;
            try {
                Gson gson = new Gson();
                target = gson.fromJson(json, type);
            } catch (Exception e) {
            }
            return target;
        }

        public T requst(Context context) {
            return parseResult(doGet(context));
        }

    }

    /**
     * 请求类
     */
    public static class RequestEntry<T> implements Runnable {
        private String url;
        private JSONObject params;
        /**
         * Set at construction; handleResponse uses it to stretch short requests out to at least
         * the page animation duration.
         */
        private long startTime = 0;
        /**
         * Written by cancel from any thread. Checked before fetching, and again on the main thread
         * just before each listener callback.
         */
        private volatile boolean cancelled;
        private Result<T> result;
        /**
         * Non-null only with the JSON2Java constructor; handleResponse treats its presence as
         * success and reports code 200.
         */
        private T target;

        /**
         * Cleared by cancel, so the callbacks test it for null before use.
         */
        public OnResponseListener<T> mOnCallbackListener;
        public TypeToken<Result<T>> typeOfT;

        /**
         * Unlike the JSON2Java constructor below, this one reports the url to the listener at once
         * through getRequestUrl.
         */
        public RequestEntry(String url, JSONObject params, OnResponseListener<T> listener, TypeToken<Result<T>> typeOfT) {
            this.url = url;
            this.params = params;
            this.mOnCallbackListener = listener;
            this.typeOfT = typeOfT;
            startTime = System.currentTimeMillis();
            if (null != mOnCallbackListener) {
                mOnCallbackListener.getRequestUrl(url);
            }
        }

        public RequestEntry(String url, JSONObject params, OnResponseListener<T> listener, T t) {
            this.url = url;
            this.params = params;
            this.mOnCallbackListener = listener;
            this.target = t;
            startTime = System.currentTimeMillis();
        }

        /**
         * 回调执行状态
         */
        private void notifyRequestState(final boolean started) {
            // Both state changes are posted to the main looper, so onRequestStarted and
            // onRequestFinished, and with them activeCount and dispatchNext, never run on the
            // worker thread.
            mainHandler.post(new Runnable() {
                public void run() {
                    if (started)
                        RequestContoller.getInstance().onRequestStarted(RequestEntry.this);
                    else
                        RequestContoller.getInstance().onRequestFinished(RequestEntry.this);
                }
            });
        }

        /**
         * 请求服务器
         */
        private String fetchResponse() {
            // Builds the same signed POST as Request.post, but takes the context from Configure's
            // application context instead of a caller.
            String response = null;
            if (url != null) {
                JSONObject jObject = RequestContoller.buildSignedParams(params,
                        Configure.getApplicationContext());

                ArrayList<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();
                if (null != jObject) {
                    String jsonstr = jObject.toString();
                    postParams.add(new Pair<String, String>("req", jsonstr));
                    PLog.out("发送参数 url--" + url);
                }

                HttpExecutor httpExecutor = new HttpExecutor();
                response = httpExecutor.openUrl2(url, "POST", postParams, null,
                        null, null);
                PLog.out("返回--url " + url + ":" + response);
            }
            return response;
        }

        /**
         * 处理Json
         */
        private void handleResponse(final String response) {
            // The listener gets the raw reply text before any parsing, even when it is null.
            if (null != mOnCallbackListener) {
                mOnCallbackListener.setJsonSrc(response);
            }
            // This runs on the worker thread, so on a 205 reply the blocking token refresh
            // finishes here before the listener hears anything.
            RequestContoller.getInstance().handleResponseCode(response, Configure.getApplicationContext());

            // Finish is posted before parsing and the animation delay. The slot is freed and the
            // next queued entry can start while this one still sleeps.
            notifyRequestState(false);
            try {
                Gson gson = new Gson();
                if (null != typeOfT) {
                    result = gson.fromJson(response, typeOfT.getType());
                    // Only a reply whose data parsed is cached. A null response gives a null
                    // result, and the NullPointerException here lands in the catch, which reports
                    // -1.
                    if (null != result.data) {
                        RequestContoller.getInstance().saveCache(url, params, response);
                    }
                } else if (null != target && target instanceof JSON2Java){
                    ((JSON2Java)target).parseJSON(response);
                }
                // Example: with a 300 ms animation duration and a 120 ms request, the worker
                // sleeps 180 ms. With a 280 ms request, the 20 ms gap is raised to the 50 ms
                // floor. A request taking 300 ms or more does not sleep.
                long costTime = (int) (System.currentTimeMillis() - startTime);
                long pageAnimationDuration = Utils.getPageAnimationDuration();
                if (costTime < pageAnimationDuration) {
                    costTime = pageAnimationDuration - costTime;
                    Thread.sleep(costTime < 50 ? 50 : costTime);
                }
                // Priority on delivery: a JSON2Java target reports code 200, a missing result
                // reports -1, and otherwise the Result's data, message and code pass through.
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (null != mOnCallbackListener && !cancelled) {
                            if (null != target) {
                                mOnCallbackListener.onResponse(target, null,200);
                            }else if (null == result) {
                                mOnCallbackListener.onResponse(null, null, -1);
                            } else {
                                mOnCallbackListener.onResponse(result.data,
                                        result.message, result.code);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                PLog.out(e.getMessage());
                // Parse failures and interrupted sleeps end here, and the listener, unless
                // cancelled, gets code -1.
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (!cancelled && null != mOnCallbackListener) {
                            mOnCallbackListener.onResponse(null, null, -1);
                        }
                    }
                });
            }
            // After any outcome without data, including failures caught above, Utils.ping is
            // called with the application context.
            if (null == result || null == result.data) {
                Utils.ping(Configure.getApplicationContext());
            }
        }

        /**
         * A request already inside fetchResponse still finishes its network call and any cache
         * save; only its listener callbacks are suppressed.
         */
        public void cancel() {
            cancelled = true;
            mOnCallbackListener = null;
        }

        /**
         * Even a cancelled entry posts both start and finish, so onRequestFinished still lowers
         * activeCount and dispatches the next entry.
         */
        public void run() {
            notifyRequestState(true);
            if (!cancelled) {
                String response = fetchResponse();
                handleResponse(response);
            } else {
                notifyRequestState(false);
            }
        }
    }

    /**
     * 发送签名后的POST请求
     */
    private static String sendSignedPost(String url, JSONObject params, Context context) {
        // Builds the same envelope as buildSignedParams. On an exception it still sends whatever
        // was put so far, and it always attaches the req field.
        JSONObject jObject = new JSONObject();
        try {
            if (null == params) {
                params = new JSONObject();
            }
            // Defaults are added only for missing keys, so a caller may supply its own. They are
            // written into the caller's params object itself.
            if (!params.has("user_id")) {
                params.put("user_id", Configure.getLoginUid());
            }
            if (!params.has("location_id")) {
                params.put("location_id", Configure.getLocationId());
            }
            if (!params.has("access_token")) {
                params.put("access_token", Configure.getLoginToken());
            }
            // The signature covers params after the defaults are added, in its toString key
            // order, so adding or reordering fields changes the sign_code the server must
            // reproduce.
            String md5str = Utils.md5sum("YOUR_SIGN_SALT_PREFIX" + params.toString() + "YOUR_SIGN_SALT_SUFFIX");

            // Drops the first 5 and last 8 characters of the digest; for a 32-character hex
            // string, substring(5, 24) keeps 19 characters.
            String signCode = md5str.substring(5, md5str.length() - 8);

            jObject.put("version", "1.0.0");
            jObject.put("os_type", "android");
            // ctime and the other envelope fields sit outside params, so they do not affect
            // sign_code.
            jObject.put("ctime", System.currentTimeMillis());
            jObject.put("app_name", "your_app_name");
            jObject.put("app_channel", DWConfig.appId);
            jObject.put("request_platform", "sdk");
            jObject.put("is_enc", 0);
            jObject.put("sign_code", signCode);
            jObject.put("param", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonstr = jObject.toString();
        ArrayList<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();
        postParams.add(new Pair<String, String>("req", jsonstr));
        PLog.out("发送参数    url--" + url);
        String response = new HttpExecutor().openUrl2(url, "POST", postParams, null, null, null);
        PLog.out("返回--url " + url);
        return response;
    }

    /**
     * 构建签名参数
     */
    private static JSONObject buildSignedParams(JSONObject params, Context context) {
        JSONObject jObject = new JSONObject();
        try {
            if (null == params) {
                params = new JSONObject();
            }
            if (!params.has("user_id")) {
                params.put("user_id", Configure.getLoginUid());
            }
            if (!params.has("location_id")) {
                params.put("location_id", Configure.getLocationId());
            }
            if (!params.has("access_token")) {
                params.put("access_token", Configure.getLoginToken());
            }
            String md5str = Utils.md5sum("YOUR_SIGN_SALT_PREFIX" + params.toString() + "YOUR_SIGN_SALT_SUFFIX");

            String signCode = md5str.substring(5, md5str.length() - 8);

            jObject.put("version", "1.0.0");
            jObject.put("os_type", "android");
            jObject.put("ctime", System.currentTimeMillis());
            jObject.put("app_name", "your_app_name");
            jObject.put("app_channel", DWConfig.appId);
            jObject.put("request_platform", "sdk");
            jObject.put("is_enc", 0);
            jObject.put("sign_code", signCode);
            jObject.put("param", params);
        } catch (Exception e) {
            PLog.out(e.getMessage());
            // A null here makes Request.post and fetchResponse send their POST without any req
            // field.
            return null;
        }

        return jObject;
    }

    /**
     * 刷新Token
     */
    private boolean refreshToken(Context context) {
        // A caller that waited here while another thread refreshed returns true through
        // tokenUpdated once that thread has set it.
        synchronized (tokenLock) {
        if (tokenUpdated) {
            return true;
        }
        boolean updated = false;
        ConfigInfo configInfo = Configure.getConfigInfo(false);
        if (null == configInfo) {
        } else {
            String strToken = configInfo.strToken;
            String strRefreshToken = configInfo.strRefreshToken;
            // A refresh is tried only with a stored token and a login uid; otherwise false comes
            // back, and handleResponseCode reports the 205 as unhandled.
            if (!TextUtils.isEmpty(strToken) && !TextUtils.isEmpty(Configure.getLoginUid())) {
                PLog.out("更新Token");
                JSONObject reqParams = new JSONObject();
                try {
                    reqParams.put("app_name", "your_app_name");
                    reqParams.put("access_token", strToken);
                    reqParams.put("refresh_token", strRefreshToken);
                    reqParams.put("user_id", Configure.getLoginUid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PageDataInfo.TokenInfo tokenInfo = refresh(reqParams, context);
                if (null != tokenInfo) {
                    // Re-reads the config before writing the new token fields. It then saves them
                    // and broadcasts the supe.tokenupdate intent action.
                    configInfo = Configure.getConfigInfo(false);
                    configInfo.strToken = tokenInfo.token;
                    configInfo.strTokenExpireIn = tokenInfo.tokenExpireIn;
                    configInfo.strRefreshToken = tokenInfo.refreshToken;
                    Configure.saveConfig(context);
                    context.sendBroadcast(new Intent("supe.tokenupdate"));
                    tokenUpdated = true;
                    updated = true;
                }
            }
        }
        return updated;
        }
    }

    /**
     * 刷新access_token
     */
    public static PageDataInfo.TokenInfo refresh(JSONObject params, Context context) {
        String url = "https://share-api.service.example/common/token.php";
        PageDataInfo.TokenInfo tokenInfo = null;
        // From refreshToken, params already hold user_id and access_token, so sendSignedPost adds
        // only location_id.
        String result = sendSignedPost(url, params, context);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jObject = new JSONObject(result);
                if (jObject.has("code")) {
                    int code = jObject.getInt("code");
                    // A 200 without "data", or without an access_token in it, returns null.
                    if (code == 200) {
                        if (jObject.has("data")) {
                            // Created before data is checked, so a reply that has an access_token
                            // but lacks expire_time or refresh_token leaves those fields
                            // unassigned.
                            tokenInfo = new PageDataInfo.TokenInfo();
                            String data = jObject.getString("data");
                            if (TextUtils.isEmpty(data)) {
                                return null;
                            }
                            jObject = new JSONObject(data);
                            if (!jObject.has("access_token")) {
                                return null;
                            }
                            tokenInfo.token = jObject.getString("access_token");
                            if (jObject.has("expire_time")) {
                                tokenInfo.tokenExpireIn = jObject.getString("expire_time");
                            }
                            if (jObject.has("refresh_token")) {
                                tokenInfo.refreshToken = jObject.getString("refresh_token");
                            }
                        }
                    } else if (code == 216 || code == 217) {
                        if (context != null && Main.getInstance() != null) {
                            try {
                                Main.getInstance().stopChatMsgMonitor();
                            } catch (Exception e) {
                            }
                        }
                        Configure.clearLoginInfo();
                        Configure.saveConfig(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return tokenInfo;

    }

    /**
     * removeRequest and stopAll change this queue without holding the controller's monitor, while
     * dispatchNext and addRequest hold it.
     */
    private ConcurrentLinkedQueue<RequestEntry<?>> pendingQueue = new ConcurrentLinkedQueue<RequestEntry<?>>();
    /**
     * An unbounded cached pool, so the three-at-a-time limit comes only from activeCount and the
     * queue.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 分发请求
     */
    private synchronized void dispatchNext() {
        // Dispatches at most one entry per call. If the pool rejects the entry, activeCount is not
        // raised, and the entry is failed on the main thread with -1 and then cancelled.
        if (pendingQueue.size() > 0 && !executor.isShutdown()) {
            final RequestEntry<?> entry = pendingQueue.poll();
            try {
                executor.execute(entry);
                activeCount++;
            } catch (Exception e) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        entry.mOnCallbackListener.onResponse(null, null, -1);
                        entry.cancel();
                    }
                });
            }
        }
    }

    /**
     * 请求开始
     */
    private synchronized void onRequestStarted(RequestEntry<?> entry) {
        if (null != entry && null != entry.mOnCallbackListener) {
            entry.mOnCallbackListener.onRequestStateChange(RequestState.REQUEST);
        }
    }

    /**
     * 请求结束
     */
    private synchronized void onRequestFinished(RequestEntry<?> entry) {
        // Clamped at zero so extra finish notifications cannot push the count negative and open
        // more slots than maxConcurrent.
        activeCount--;
        if (activeCount < 0) {
            activeCount = 0;
        }
        if (null != entry && null != entry.mOnCallbackListener) {
            entry.mOnCallbackListener.onRequestStateChange(RequestState.FINISH);
        }
        // Each finish dispatches one more queued entry, if there is one.
        dispatchNext();
    }

    /**
     * 添加请求到队列
     */
    public synchronized <T> void addRequest(final RequestEntry<T> entry) {
        // Snapshot of the caller's params, taken before a worker can add user_id, location_id and
        // access_token to the original; the posted cache lookup uses this copy.
        JSONObject jsonObject = null;
        if (null != entry.params) {
            try {
                jsonObject = new JSONObject(entry.params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final JSONObject paramsCopy = jsonObject;
        // Posted, so onCacheCallback runs on the main thread; it gets null when the url is not
        // cacheable or nothing usable is stored.
        mainHandler.post(new Runnable() {
            public void run() {
                if (null != entry.mOnCallbackListener) {
                    entry.mOnCallbackListener.onCacheCallback(getCache(entry.url,
                            paramsCopy, entry.typeOfT));
                }
            }
        });
        pendingQueue.offer(entry);
        // When every slot is busy, the entry stays queued and its listener hears WAITING
        // synchronously on the caller's thread.
        if (activeCount < maxConcurrent) {
            dispatchNext();
        } else {
            if (null != entry.mOnCallbackListener) {
                entry.mOnCallbackListener.onRequestStateChange(RequestState.WAITING);
            }
        }
    }

    /**
     * 获取缓存
     */
    public synchronized <T> T getCache(String url, JSONObject params, TypeToken<Result<T>> typeOfT) {
        // A stored entry that fails to parse with typeOfT is deleted, so later calls return null
        // instead of failing again.
        T result = null;
        if (isCacheUrl(url)) {
            RequestCache.CacheEntry cacheEntry = RequestCache.getInstance().getCache(url, params);
            if (null != cacheEntry && !TextUtils.isEmpty(cacheEntry.json)) {
                Gson gson = new Gson();
                try {
                    Result<T> cResult = gson.fromJson(cacheEntry.json, typeOfT.getType());
                    result = cResult.data;
                } catch (Exception e) {
                    RequestCache.getInstance().deleteCache(cacheEntry);
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    private boolean isCacheUrl(String url) {
        return CacheUrl.getInstance().isCacheUrl(url);
    }

    /**
     * 处理返回值Code
     */
    private boolean handleResponseCode(String response, Context context) {
        // Returns true only for code 200 or a 205 followed by a successful refresh. An empty
        // reply, a reply without code, or 216/217 all give false.
        boolean handled = false;
        boolean isEmptyResponse = TextUtils.isEmpty(response);
        try {
            if (!isEmptyResponse) {
                JSONObject jObject = new JSONObject(response);
                if (jObject.has("code")) {
                    int cd = jObject.getInt("code");
                    switch (cd) {
                        case 200:
                            handled = true;
                            break;
                        case 205:
                            PLog.out("token 过期,更新token");
                            // Cleared first so refreshToken performs a new refresh instead of
                            // returning an earlier success.
                            tokenUpdated = false;
                            handled = refreshToken(context);
                            break;
                        case 216:
                        case 217:
                            if (context != null && Main.getInstance() != null) {
                                try {
                                    Main.getInstance().stopChatMsgMonitor();
                                } catch (Exception e) {
                                }
                            }
                            Configure.clearLoginInfo();
                            Configure.saveConfig(context);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }


    /**
     * Cancels the entry whether or not it is still queued. True means it was removed while
     * waiting; false means it had already been dispatched or was never added.
     */
    public boolean removeRequest(RequestEntry<?> entry) {
        boolean result = false;
        if (null != entry) {
            entry.cancel();
            result = pendingQueue.remove(entry);
        }
        return result;
    }

    /**
     * Stores only non-empty replies for urls accepted by CacheUrl. From handleResponse, the params
     * here already carry the default keys added during signing.
     */
    public synchronized void saveCache(String url, JSONObject b, String response) {
        if (!TextUtils.isEmpty(response) && isCacheUrl(url)) {
            RequestCache.getInstance().saveCache(url, response,b);
        }
    }

    /**
     * Drops waiting entries only: their listeners get no further call, while running entries
     * continue, deliver callbacks and free their slots as usual.
     */
    public void stopAll() {
        pendingQueue.clear();
    }
}
