package cn.garmevio.photo.ui.reply.comment;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.parse.AddReplyParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

/**
 * @des  发表评论请求
 * @packName cn.garmevio.photo.ui.reply.comment
 */
public class AddCommentRequest extends ContentLoader {

    /**
     * Success is reported as message 8208 and every failure as 8209, so the handler's owner must
     * handle both codes.
     */
    private final String tag=getClass().getSimpleName();
    public AddCommentRequest(Handler handler){
        super(handler);
    }

    /**
     * Sends the comment; the result comes back to the handler through parseContent or
     * errorListener, never from this method.
     */
    public void addComment(RequestQueue request, int actId, int topicId, int userId, int cmtId, String text,String access_token){
        Map<String,Object>param=new HashMap<String,Object>();
        param.put("act_id",actId);
        param.put("user_id",topicId);
        param.put("member_id",userId);
        // cmt_id is sent only for a positive id; zero or a negative value leaves the key out of
        // the request.
        if(cmtId>0){
            param.put("cmt_id",cmtId);
        }
        param.put("text",text);
        param.put("access_token",access_token);
        RequestHelper.send("https://api.example/mobile/v3.0/comment/add.php",request,mListener,errorListener,param,null,true);
    }

    @Override
    protected void parseContent(String content,boolean isFromCache) {
        // A null result from AddReplyParse counts as failure even though the HTTP call itself
        // succeeded.
        if(AddReplyParse.parseJson(content)==null){
            onParseError();
        }else{
            Message msg=mHandler.obtainMessage();
            msg.what= 8208;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Network failures send the same 8209 as parse failures, so the handler cannot tell them
     * apart.
     */
    private Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mHandler.sendEmptyMessage(8209);
        }
    };

    /**
     * Unlike network errors, a bad JSON body is also logged as a statistics event.
     */
    private void onParseError(){
        mHandler.sendEmptyMessage(8209);
        StatService.onEvent(MyApplication.getAppContext(), "err/comment/add", "json");
    }
}
