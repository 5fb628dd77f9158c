/*
 * Posts a keyword to the search-tips endpoint and reports the parsed tip list to the Handler given
 * at construction. requestTips builds the single parameter and sends the request tagged with the
 * class name. parseContent turns returned text into a SearchLabelSet. It and errorListener both
 * end in deliverResult, which sends 100 with the set on success and 101 with no object otherwise;
 * there is no caching or paging.
 */
package cn.garmevio.photo.ui.search.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.search.SearchLabelSet;
import cn.garmevio.photo.data.parse.SearchLabelParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取搜索提示列表
 */

public class SearchTipsTask extends ContentLoader{


    private static final String TAG = SearchTipsTask.class.getSimpleName();

    private final String url = "http://api.example/mobile/v3.0/pub/search_tips.php";


    public SearchTipsTask(Handler handler) {
        super(handler);

    }

    /**
     * 根据关键词获取搜索提示
     */
    public void requestTips(String keyword)
    {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("keyword",keyword);
        sendRequest(param);
    }

    private void sendRequest(Map<String, Object> param) {
        RequestHelper.sendPostRequest(url, MyApplication.getRequestQueue(), mListener, errorListener, param, TAG);
    }

    /**
     * 传递解析消息
     * @param what 消息码
     * @param searchLabelSet 如果有就传实体对象，如果没有传null
     */
    private void deliverResult(int what,SearchLabelSet searchLabelSet) {
        Message message = new Message();
        // Every code other than 100 is sent as 101, so the Handler only ever sees those two values
        // from this task.
        switch ( what ) {
            case 100:{
                message.what = 100;
                message.obj = searchLabelSet;
                mHandler.sendMessage(message);
                break;
            }

            case 101: {
                message.what = 101;
                mHandler.sendMessage(message);
                break;
            }

            default: {
                message.what = 101;
                mHandler.sendMessage(message);
                break;
            }

        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // All network errors, whatever their kind, produce the same 101 as unreadable content.
            deliverResult(101, null);

        }
    };

    @Override
    protected void parseContent(String content,boolean isCache)
    {
        // 接收到数据后要做的处理
        if (TextUtils.isEmpty(content))
        {
            deliverResult(101, null);
        }
        else
        {

            // 网络获取到数据后解析数据
            SearchLabelSet searchLabelSet = SearchLabelParse.parseJson(content);
            // A set whose list is null counts as a parse failure, so every 100 message carries a
            // set with a non-null list.
            if (searchLabelSet==null || searchLabelSet.getList()==null)
            {
                // 解析错误
                deliverResult(101, null);
            }
            else
            {
                // 成功
                deliverResult(100, searchLabelSet);
            }
        }
    }
}
