package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.CountingRequestBody;
import com.zhy.http.okhttp.request.ProgressListener;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in (okhttputils is not served): builds a POST for okhttp3, a form, or a multipart form when
 * files are added.
 */
public class PostFormBuilder {
    private final Request.Builder builder = new Request.Builder();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<String[]> fileNames = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private ProgressListener progressListener;

    public PostFormBuilder url(String url) {
        builder.url(url);
        return this;
    }

    /**
     * Merges the given map into the params already added, while okhttputils replaces its map with
     * the one given and drops earlier addParams calls.
     */
    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostFormBuilder addHeader(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    public PostFormBuilder addFile(String name, String fileName, File file) {
        fileNames.add(new String[]{name, fileName});
        files.add(file);
        return this;
    }

    public PostFormBuilder progress(ProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            for (int i = 0; i < files.size(); i++) {
                // Every file is sent as application/octet-stream, while okhttputils guesses the
                // type from the file name.
                multipart.addFormDataPart(fileNames.get(i)[0], fileNames.get(i)[1],
                        RequestBody.create(MediaType.parse("application/octet-stream"), files.get(i)));
            }
            body = multipart.build();
        }
        if (progressListener != null) {
            body = new CountingRequestBody(body, progressListener);
        }
        return new RequestCall(builder.post(body).build());
    }
}
