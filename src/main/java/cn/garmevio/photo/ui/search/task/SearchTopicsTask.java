/*
 * Fetches a page of topics that match a keyword by GET and reports the parsed InterviewSet to the
 * Handler as a Message. loadTopics stores the mode and start, clears the request queue's HTTP
 * cache on the first page, and sends the request. Modes 1, 2 and 3 all go to the network; the mode
 * only decides which message code is reported. parseContent and errorListener both report through
 * deliverResult, using the loadMode current when the result arrives.
 */
package cn.garmevio.photo.ui.search.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.interview.InterviewSet;
import cn.garmevio.photo.data.parse.SearchTopicsParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.ui.discover.feed.InterviewSkillLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取话题页列表
 */

public class SearchTopicsTask extends ContentLoader{

    private static final String TAG = InterviewSkillLoader.class.getSimpleName();

    private final String url = "http://api.example/mobile/v3.0/pub/search_special_topic_list.php";
    private final int cacheSeconds = 60 * 60 * 24 * 2;// 设缓存时间2天
    /**
     * -1 until loadTopics runs; it is read only through getStart.
     */
    private int start = -1;
    /**
     * Overwritten by each loadTopics call, so a reply to an earlier call is reported with the
     * newer call's mode.
     */
    private int loadMode = 3;


    public SearchTopicsTask(Handler handler) {
        super(handler);

    }

    /**
     * 获取话题列表
     * @param loadMode 加载方式
     */
    public void loadTopics(String keyword,int start,int length,int loadMode)
    {
        // For start 0 the whole Volley cache shared by the queue is emptied, so the first page
        // cannot be answered from an earlier stored response.
        if ( start == 0 )
            clearCache();
        this.loadMode = loadMode ;

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("keywords",keyword);
        param.put("start", start);
        param.put("length", length);
        this.start = start;
        // Mode 2 sends a request here as well. Unknown modes send nothing, so no message ever
        // reaches the Handler for them.
        switch (loadMode)
        {
            case 1:
                sendRequest(param);
                break;
            case 2:
                sendRequest(param);
                break;
            case 3:
                sendRequest(param);
                break;
            default:
                break;
        }
    }

    private void sendRequest(Map<String, Object> param) {
        RequestHelper.sendGetRequest(url, MyApplication.getRequestQueue(), mListener, errorListener, param, TAG);
    }

    /**
     * 传递解析消息
     * @param loadMode 加载方式
     * @param isSuccess 成功失败标志
     * @param interviewSet 如果有传实体对象，如果没有传null
     */
    private void deliverResult(int loadMode,boolean isSuccess,InterviewSet interviewSet) {
        // Success sends 106, 102 or 100 for modes 1, 2 and 3, with the set attached for modes 2
        // and 3. Failure sends 107, 103 or 101. Any other mode sends a message with what 0.
        Message message = new Message();
        if ( isSuccess )
        {
            switch ( loadMode ) {
                case 1:{
                    message.what = 106;
                    break;}
                case 2:{
                    message.what = 102;
                    message.obj = interviewSet;
                    break;}
                case 3:{
                    message.what = 100;
                    message.obj = interviewSet;
                    break;}
                default:
                    break;
            }
        }else
        {
            switch ( loadMode ) {
                case 1:{
                    message.what = 107;
                    break;}
                case 2:{
                    message.what = 103;
                    break;}
                case 3:{
                    message.what = 101;
                    break;}
                default:
                    break;
            }
        }
        mHandler.sendMessage(message);
    }




    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            deliverResult(loadMode, false,null);

        }
    };

    @Override
    protected void parseContent(String content,boolean isCache)
    {
        // 接收到数据后要做的处理
        if (TextUtils.isEmpty(content))
        {
            deliverResult(this.loadMode, false,null);
        }else
        {
            // 网络获取到数据后解析数据
            InterviewSet interviewSet = SearchTopicsParse.parseJSON(content);
            // A null list counts as a failure, so a success message for modes 2 and 3 always
            // carries a set with a list.
            if (interviewSet==null || interviewSet.getList()==null)
            {
                deliverResult(this.loadMode, false,null);
            }
            else
            {
                deliverResult(this.loadMode, true,interviewSet);
            }
        }
    }




    /**
     * This is public and empties the request queue's cache for every request on it, not only topic
     * requests.
     */
    public void clearCache()
    {
        MyApplication.getRequestQueue().getCache().clear();
    }

    /**
     * -1 before any load; afterwards the start passed to the latest loadTopics call.
     */
    public int getStart() {
        return start;
    }


}
