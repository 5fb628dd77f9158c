package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Stand-in (okhttputils is not served): the answer of a background request as text, on the main thread.
 */
public abstract class StringCallback {
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
