package cn.garmevio.photo.ui.reply.comment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.reply.list.ReplyListSet;
import cn.garmevio.photo.data.parse.ReplyParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @des 评论列表请求
 * @packName cn.garmevio.photo.ui.reply.comment
 */
public class ReplyListRequest extends ContentLoader {

    /**
     * Passed to DataCache.put as the lifetime of a saved first page.
     */
    private final int cacheTime = 259200;

    public ReplyListRequest(Handler handler){
        super(handler);
    }

    /**
     *  评论请求,获取单个活动的评论列表
     * @param actId  作品Id
     * @param userId  评论用户id
     * @param topicId  作品用户id
     * @param start  开始位置
     * @param length 每页显示数量
     */
    public void requestReplies(int actId,int userId,int topicId,int start,int length){
        Map<String,Object>param=new HashMap<String,Object>();
        param.put("act_id",actId);
        // userId and topicId are sent only when positive; buildCacheKey must apply the same rules
        // or cache keys will not match request URLs.
        if(userId>0){
            param.put("user_id",userId);
        }
        if(topicId>0){
            param.put("topic_id", topicId);
        }
        param.put("start",start);
        param.put("length",length);
        // Only the first page gets a cache name, so only start == 0 responses are ever written to
        // the cache.
        if(start==0){
            mCacheName= HttpUrlUtils.buildGetUrl("http://api.example/mobile/v3.0/comment/get.php",param);
        }else{
            mCacheName=null;
        }
        RequestHelper.send("http://api.example/mobile/v3.0/comment/get.php", MyApplication.getRequestQueue(),mListener,errorListener,param);
    }

    /**
     * 尝试加在缓存
     */
    public boolean tryLoadCache(int actId,int memberId,int userId,int start,int length){
        // Stores the key in mCacheName, which the background thread and parseContent read later.
        mCacheName=buildCacheKey(actId, memberId, userId, start, length);
        File cache=DataCache.getInstance(mContext).getFile(mCacheName);
        boolean isExpired=false;
        if(cache!=null){
            // The cached JSON is parsed on a new thread; the method returns before parsing
            // finishes, and results reach the UI only through the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String json=DataCache.getInstance(mContext).getString(mCacheName);
                    if(!TextUtils.isEmpty(json)){
                        parseContent(json,true);
                    }
                }
            }).start();
            // Returns true when the cache file was written within the last 2 × 60 × 1000 = 120000
            // ms, whatever the parse result.
            if(System.currentTimeMillis()<=cache.lastModified()+2*60*1000){ // 未过期
                isExpired=true;
            }
        }
        return isExpired;
    }

    /**
     * 构建列表缓存名
     */
    public static String buildCacheKey(int actId,int memberId,int userId,int start,int length){
        Map<String,Object>param=new HashMap<String,Object>();
        param.put("act_id",actId);
        if(memberId>0){
            param.put("user_id",memberId);
        }
        if(userId>0){
            param.put("topic_id", userId);
        }
        param.put("start",start);
        param.put("length",length);
        return HttpUrlUtils.buildGetUrl("http://api.example/mobile/v3.0/comment/get.php", param);
    }

    @Override
    protected void parseContent(String content,boolean isFromCache) {
        ReplyListSet set=ReplyParse.parseJson(content);
        // A set with a null list counts as a failure, the same as a null set.
        if(set!=null&&set.getList()!=null){
            Message msg=mHandler.obtainMessage(100);
            msg.obj=set;
            mHandler.sendMessage(msg);
            // Only fresh network data is written back, and only when a cache name is set (the
            // first page).
            if(!isFromCache&&!TextUtils.isEmpty(mCacheName)){
                DataCache.getInstance(mContext).put(mCacheName,content,cacheTime);
            }
        }else{
            onLoadFailed(isFromCache);
        }
    }

    private Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onLoadFailed(false);
        }
    };

    /**
     * A cache entry is removed only when its own content failed to parse; network failures leave
     * it in place.
     */
    private void onLoadFailed(boolean isFromCache){
        mHandler.sendEmptyMessage(101);
        if(isFromCache&&!TextUtils.isEmpty(mCacheName)){ // 缓存内容解析失败,删除缓存
            DataCache.getInstance(mContext).remove(mCacheName);
        }
    }
}
