/*
 * Abstract base for content loaders. It keeps the application context and a caller-supplied
 * Handler, and its Volley listener hands each response string to the subclass's parseContent.
 */
package cn.garmevio.photo.ui.base;

import android.content.Context;
import android.os.Handler;

import cn.garmevio.photo.MyApplication;

import com.android.volley.Response;

public abstract class ContentLoader {
    protected Context mContext;
    protected Handler mHandler;
    protected String mCacheName;
    public ContentLoader(Handler mHandler) {
        this.mContext = MyApplication.getAppContext();
        this.mHandler = mHandler;
    }
    protected abstract void parseContent(String response, boolean isCache);

    /**
     * isCache is false here, which marks the text as a network response rather than cached
     * content.
     */
    protected Response.Listener<String> mListener = new Response.Listener<String>() {


        @Override
        public void onResponse(String response) {
            parseContent(response, false);
        }
    };
}
