/*
 * Searches for users by name with a POST request and reports a SearchUserSet to the Handler.
 * loadUsers trims the name, records start and sends the request tagged with the class name.
 * parseContent and errorListener both finish in deliverResult, which sends 100 with the set on
 * success and 101 otherwise. This task has no load mode and no cache.
 */
package cn.garmevio.photo.ui.search.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.search.SearchUserSet;
import cn.garmevio.photo.data.parse.SearchUserParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.base.ContentLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索用户列表
 * Activity 需要一个内部类继承自 {@link Handler}并传递
 */

public class SearchUserTask extends ContentLoader {


    private static final String TAG = SearchUserTask.class.getSimpleName();

    private final String url = "http://api.example/mobile/v3.0/pub/search_user_list.php";
    /**
     * Starts at 0, so getStart returns 0 before any search has run.
     */
    private int start = 0;


    public SearchUserTask(Handler handler) {
        super(handler);
    }

    /**
     * 按用户名搜索用户
     */
    public void loadUsers(int user_id, String username, int start, int length) {
        Map<String, Object> param = new HashMap<String, Object>();;
        param.put("user_id", user_id);
        // trim() throws NullPointerException on a null name, so callers must pass a non-null
        // username; for example, "  bob " is sent as "bob".
        param.put("username", username.trim());
        param.put("start", start);
        param.put("length", length);
        this.start = start;
        sendRequest(param);
    }

    private void sendRequest(Map<String, Object> param) {
        RequestHelper.sendPostRequest(url, MyApplication.getRequestQueue(), mListener, errorListener, param, TAG);
    }

    /**
     * 传递解析消息
     * @param what 消息码
     * @param searchUserSet 如果有就传实体对象，如果没有传null
     */
    private void deliverResult(int what, SearchUserSet searchUserSet) {
        Message message = new Message();
        // Each case sends exactly one message, and codes other than 100 and 101 fall back to 101.
        switch (what) {
            case 100: {
                message.what = 100;
                message.obj = searchUserSet;
                mHandler.sendMessage(message);
            }
            break;

            case 101: {
                message.what = 101;
                mHandler.sendMessage(message);
            }
            break;

            default: {
                message.what = 101;
                mHandler.sendMessage(message);
            }
            break;

        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The error object is ignored; every network failure reports 101.
            deliverResult(101, null);
        }

    };

    @Override
    protected void parseContent(String content, boolean isCache) {
        // 接收到数据后要做的处理
        if (TextUtils.isEmpty(content)) {
            deliverResult(101, null);
        } else {
            // 网络获取到数据后解析数据
            SearchUserSet searchUserSet = SearchUserParse.jsonParse(content);
            // A non-null set is reported as success without checking what it contains.
            if (searchUserSet == null) {
                deliverResult(101, null);
            } else {
                deliverResult(100, searchUserSet);
            }
        }
    }

    /**
     * Returns the start of the most recent loadUsers call, even while its reply is pending.
     */
    public int getStart() {
        return start;
    }
}
