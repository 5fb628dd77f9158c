/*
 * Loads one page of a collected album's entries from the collect_list endpoint, either from the
 * network or from a DataCache entry, and posts the outcome to the caller's Handler. load records
 * start and loadType in fields, and parseContent, the error listener and sendResult read them
 * later, so the message code follows the most recent load call. The signed GET URL of that call
 * names the cache and is its key; only first-page network responses are stored, for 12 hours.
 * Requests carry TAG so a new first-page load can cancel older ones.
 */
package cn.garmevio.photo.ui.collect.album;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.collect.list.CollectListSet;
import cn.garmevio.photo.data.parse.PlazaAlbumDetailParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class CollectListPresenter extends ContentLoader
{
    private static final String TAG = CollectListPresenter.class.getSimpleName();
    private final String url = "http://gallery.example/mobile/v3.0/collect/collect_list.php";
    private DataCache cache;
    /**
     * 12 * 60 * 60 = 43200 seconds.
     */
    private final int cacheSeconds = 12 * 60 * 60;
    private String signedUrl;
    /**
     * -1 until the first load; getStart returns the start of the last load call.
     */
    private int start = -1;
    /**
     * Selects both the data source and the message codes; 1 and 3 go to the network, 2 to the
     * cache.
     */
    private int loadType = 3;

    public CollectListPresenter(Handler handler)
    {
        super(handler);
    }

    public void load(int userId , int start , int length , int topicId , int memberId , int loadType)
    {
        // Starting again from the first page drops any requests still queued under TAG, so a page
        // from the earlier request is not delivered after the new one starts.
        if (start == 0 )
        {
            cancelRequests();
        }

        Map<String , Object> paramsMap = new HashMap<String , Object>();
        paramsMap.put("topic_id" , topicId);
        paramsMap.put("member_id" , memberId);
        paramsMap.put("user_id" , userId);
        paramsMap.put("start" , start);
        paramsMap.put("length" , length);
        this.loadType = loadType;
        this.start = start;
        // Built from all five parameters, so each topic, member and page range has its own cache
        // entry; e.g. start 0 and start 20 give different keys.
        signedUrl = HttpUrlUtils.buildGetUrl(url , paramsMap);
        // A DataCache is created for every load, named after the URL; parseContent later writes
        // into this instance.
        cache = DataCache.create(mContext , signedUrl);
        // 1、3 请求网络，2 读取缓存
        switch (loadType)
        {
        case 1:
            requestList(paramsMap);
            break;
        case 2:
            loadFromCache();
            break;
            case 3:
                requestList(paramsMap);
                break;
            default:
        }
    }

    private void requestList(Map<String , Object> paramsMap)
    {
        // Tagged with TAG so cancelRequests can remove it; a successful body goes to the base
        // class's mListener.
        RequestHelper.get(url , MyApplication.getRequestQueue() , mListener , errorListener , paramsMap , TAG);

    }

    /**
     * 加载缓存数据
     */
    private void loadFromCache()
    {
        // Read synchronously on the calling thread; an empty or absent entry is reported as
        // failure for loadType 2, i.e. message 103.
        String body = cache.get(signedUrl);

        if (TextUtils.isEmpty(body))
        {
            sendResult(loadType , false , null);
        }
        else
        {
            parseContent(body , true);
        }
    }

    /**
     * Maps type and outcome to a code: success 106/102/100 and failure 107/103/101 for types
     * 1/2/3; only success messages carry the CollectListSet. Any other type sends the message with
     * what left at 0.
     */
    private void sendResult(int requestType , boolean success , CollectListSet collectListSet)
    {
        Message message = new Message();
        if (success)
        {
            switch (requestType)
            {
            case 1:
                message.what = 106;
                message.obj = collectListSet;
                break;
            case 2:
                message.what = 102;
                message.obj = collectListSet;
                break;
                case 3:
                    message.what = 100;
                    message.obj = collectListSet;
                    break;
                default:
            }
        }
        else
        {
            switch (requestType)
            {
            case 1:
                message.what = 107;
                break;
            case 2:
                message.what = 103;
                break;
            case 3:
                message.what = 101;
                break;
            default:
            }
        }
        mHandler.sendMessage(message);
    }

    @Override
    protected void parseContent(String content , boolean fromCache)
    {
        // Empty content is a failure before parsing is tried.
        if (TextUtils.isEmpty(content))
        {
            sendResult(loadType , false , null);
            return;
        }
        CollectListSet collectListSet = PlazaAlbumDetailParse.parseJson(content);
        // A parsed set without a list is treated the same as a parse failure.
        if (collectListSet != null && collectListSet.getList() != null)
        {
            sendResult(loadType , true , collectListSet);
            // Only network data for the first page is cached; cached replays and later pages are
            // never written.
            if (!fromCache && start == 0)
            {
                cache.put(signedUrl , content , cacheSeconds);
            }
        }
        else
        {
            sendResult(loadType , false , null);
        }

    }

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            // Network errors reuse the current loadType, so type 1 reports 107 and type 3 reports
            // 101.
            sendResult(loadType , false , null);
        }
    };

    public void cancelRequests()
    {
        MyApplication.getRequestQueue().cancelAll(TAG);
    }

    public int getStart()
    {
        return start;
    }

}
