/*
 * Marks one notice as read by id and type, then on a parseable reply posts 400 with the list
 * position given by the caller in obj.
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
 * 标记通知消息为已读
 */
public class NoticeReadPresenter extends ContentLoader {

    private static final String TAG = NoticeReadPresenter.class.getSimpleName();

    /**
     * Position from the latest markNoticeRead call, echoed back as an Integer in msg.obj.
     */
    private int mPosition;

    public NoticeReadPresenter(Handler handler) {
        super(handler);
    }

    public void markNoticeRead(int userId, int noticeId, String type, int position){
        this.mPosition = position;
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        // type is sent as given, as a string parameter beside the numeric ids.
        params.put("notice_id", noticeId);
        params.put("type", type);

        RequestHelper.request(
                "http://service.example/mobile/v3.0/notice/set_read.php",
                MyApplication.getRequestQueue(),
                mListener,
                mErrorListener,
                params
        );
    }

    @Override
    protected void parseContent(String content, boolean fromCache) {
        // When the reply does not parse, no message is posted, so the handler hears only of
        // success.
        if (SimpleParse.parseJson(content) != null) {
            Message msg = mHandler.obtainMessage(400);
            msg.obj = mPosition;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Request errors post nothing.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    };
}
