package com.zhy.http.okhttp.request;

/**
 * Stand-in (okhttputils is not served): told the share of a request body written so far, 0 to 1.
 */
public interface ProgressListener {
    void onProgress(float progress);
}
