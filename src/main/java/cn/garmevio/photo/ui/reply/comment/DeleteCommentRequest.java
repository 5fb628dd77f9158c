package cn.garmevio.photo.ui.reply.comment;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.parse.SimpleParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

/**
 * @des 删除评论请求
 * @packName cn.garmevio.photo.ui.reply.comment
 */
public class DeleteCommentRequest extends ContentLoader {

    private final String tag=getClass().getSimpleName();
    private int position;

    public DeleteCommentRequest(Handler handler){
        super(handler);
    }

    /**
     * Must be called before deleteComment and not changed while a delete is pending, because the
     * value is read only when the response arrives.
     */
    public void setPosition(int position){
        this.position = position;
    }

    /**
     * The result comes back to the handler: 8206 on success, 8207 on any failure.
     */
    public void deleteComment(RequestQueue request, int topicId, int userId, int commentId, String access_token){
        Map<String,Object>param=new HashMap<String,Object>();
        param.put("topic_id",topicId);
        param.put("user_id",userId);
        param.put("cmt_id",commentId);
        param.put("access_token",access_token);
        RequestHelper.send("https://api.example/mobile/v3.0/comment/del.php",request,mListener,errorListener,param,null,true);
    }

    @Override
    protected void parseContent(String content, boolean isCache) {
        // A null result from SimpleParse is treated as a failed delete even though the HTTP call
        // succeeded.
        if(SimpleParse.parseJson(content)==null){
            onParseError();
        }else{
            Message msg=mHandler.obtainMessage();
            // arg1 carries the list position so the handler knows which row the deleted comment
            // belongs to.
            msg.arg1 = position;
            msg.what= 8206;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The failure message carries no position, so the caller cannot tell which delete failed if
     * several overlap.
     */
    private Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mHandler.sendEmptyMessage(8207);
        }
    };

    /**
     * A bad JSON body sends the same failure code as a network error and is also logged as a
     * statistics event.
     */
    private void onParseError(){
        mHandler.sendEmptyMessage(8207);
        StatService.onEvent(MyApplication.getAppContext(), "err/comment/delete", "json");
    }
}
