/*
 * Fetches a list of ListItem entries from the genus endpoint, or reads the last stored copy, and
 * reports to the Handler held by ContentLoader. The cache is opened once, in the constructor,
 * under the MD5 hash of the endpoint URL. Its one entry is keyed by the type field, which no shown
 * code changes from 0. Cached text goes to parseContent, and network failures reach errorListener.
 * Every outcome ends in sendResult, which maps a message code to a message.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.blog.genus.ActGenusSet;
import cn.garmevio.photo.data.model.blog.genus.ListItem;
import cn.garmevio.photo.data.parse.ClassificationParse;
import cn.garmevio.photo.ui.base.ContentLoader;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.Md5Util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenusPresenter extends ContentLoader {
    /**
     * The URL is hashed once and used only as the name passed to DataCache.get.
     */
    private final String url =
            Md5Util.md5("http://api.example/mobile/v3.0/pub/get_genus.php");
    private int type = 0;
    private DataCache cache;

    public GenusPresenter(Handler handler) {
        super(handler);
        // The cache is opened here rather than per load, because every load reads and writes the
        // same single entry.
        cache = DataCache.get(mContext, url);
    }

    public void loadGenus() {
        Map<String, Object> map = new HashMap<>();
        map.put("", "");
        // No tag is passed with this request.
        RequestHelper.get("http://api.example/mobile/v3.0/pub/get_genus.php",
                MyApplication.getRequestQueue(), mListener, errorListener, map);
    }

    public void loadFromCache() {
        // Reads the key that parseContent writes after a network success. An empty or absent entry
        // reports 103 without parsing.
        String content = cache.getAsString(String.valueOf(type));
        if(TextUtils.isEmpty(content)) {
            sendResult(103, null);
        }
        else {
            parseContent(content, true);
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            sendResult(101, null);
        }
    };

    /**
     * The code parameter here is a message code, not the type field. Any code outside 100 to 103
     * is reported as 101.
     */
    private void sendResult(int code, List<ListItem> list) {
        Message msg = new Message();

        switch (code) {
            case 100:
                msg.what = 100;
                msg.obj = list;
                mHandler.sendMessage(msg);
                break;
            case 101:
                msg.what = 101;
                mHandler.sendMessage(msg);
                break;
            case 102:
                msg.what = 102;
                msg.obj = list;
                mHandler.sendMessage(msg);
                break;
            case 103:
                msg.what = 103;
                mHandler.sendMessage(msg);
                break;
            default:
                msg.what = 101;
                mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void parseContent(String content, boolean isCache) {
        // No empty check is made before parsing here, so empty text goes straight to
        // ClassificationParse.
        ActGenusSet set = ClassificationParse.parseJson(content);

        // Failure is reported as 103 for cached text and 101 for network text. Success is reported
        // as 100 in both cases, with the list in obj.
        if (set == null || set.getList() == null) {
            if(isCache){
                sendResult(103, null);
            }
            else {
                sendResult(101, null);
            }
        } else {
            sendResult(100, set.getList());
            if(!isCache){
                // Stored without a lifetime argument, replacing the previous copy under the same
                // type key.
                cache.put(String.valueOf(type), content);
            }
        }
    }
}
