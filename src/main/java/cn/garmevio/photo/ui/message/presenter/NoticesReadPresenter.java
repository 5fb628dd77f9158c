/*
 * Marks all notices of a user as read through the notice set-all-read endpoint, posting 401 to the
 * handler when the reply parses and 402 when it does not or the request fails.
 */
package cn.garmevio.photo.ui.message.presenter;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.parse.SimpleParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 标记消息为已读
 */
public class NoticesReadPresenter extends ContentLoader {

    private static final String TAG = NoticesReadPresenter.class.getSimpleName();

    public NoticesReadPresenter(Handler handler) {
        super(handler);
    }

    public void markAllNoticesRead(int userId){
        Map<String, Object> params = new HashMap<>();
        // user_id is the only parameter; no access token is sent.
        params.put("user_id", userId);

        RequestHelper.request(
                "http://service.example/mobile/v3.0/notice/set_all_read.php",
                MyApplication.getRequestQueue(),
                mListener,
                mErrorListener,
                params
        );
    }

    @Override
    protected void parseContent(String content, boolean fromCache) {
        // A non-null SimpleParse result is enough for 401; the reply's contents are not otherwise
        // checked.
        if (SimpleParse.parseJson(content) == null) {
            Message msg = mHandler.obtainMessage(402);
            mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage(401);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Request errors share code 402 with unparseable replies, so the handler cannot tell them
     * apart.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Message msg = mHandler.obtainMessage(402);
            mHandler.sendMessage(msg);
        }
    };
}
