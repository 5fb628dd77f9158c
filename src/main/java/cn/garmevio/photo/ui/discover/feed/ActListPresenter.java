/*
 * Fetches the "hot" or "new" page of entries for one activity by POST and reports each outcome to
 * the Handler given at construction. loadHot and loadNew differ in two ways: the type string they
 * send, and the listener pair they pass to requestList. Each listener pair only attaches the
 * typeHot or typeNew constant, which later picks the message code. A reply goes through
 * parseResponse, which sends either a result message (109 hot, 110 new) or an error message (111
 * hot, 112 new). Volley failures produce the same error messages. Every request shares TAG, so
 * cancelRequests drops pending hot and new loads together.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.competition.detail.CompActItem;
import cn.garmevio.photo.data.model.competition.detail.CompDetailActSet;
import cn.garmevio.photo.data.parse.CompDetailActParse;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActListPresenter {
    private final static String TAG = ActListPresenter.class.getSimpleName();
    private Handler handler;
    private final int typeHot = 1;
    private final int typeNew = 2;

    public ActListPresenter(Handler handler) {
        this.handler = handler;
    }

    public void loadHot(int activityId, int index, int num) {
        requestList(hotListener, hotErrorListener, "hot", activityId, index, num);
    }

    public void loadNew(int activityId, int index, int num) {
        requestList(newListener, newErrorListener, "new", activityId, index, num);
    }

    /**
     * listType is sent as the "type" field, and index and num as the start and count fields. The
     * request carries TAG so cancelRequests can drop it.
     */
    private void requestList(Response.Listener<String> listener, Response.ErrorListener errorListener,
                             String listType, int activityId, int index, int num ) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", listType);
        map.put("active_id", activityId);
        map.put("start", index);
        map.put("lenght", num);
        RequestHelper.post(
                "http://api.example/mobile/v3.0/active/get_active_act_list.php",
                MyApplication.getRequestQueue(), listener,
                errorListener, map, TAG);
    }

    /**
     * The message carries three things: what names the list (109 hot, 110 new), arg1 holds the
     * more-pages flag as 1 or 0, and obj holds the item list. For example, a hot reply that
     * reports more pages arrives as what 109, arg1 1.
     */
    private void sendResult(int type, List<CompActItem> data, boolean hasMore) {
        Message msg = new Message();
        switch (type) {
            case typeHot:
                msg.what = 109;
                break;
            case typeNew:
                msg.what = 110;
                break;
        }
        if (hasMore) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Error messages carry only the code: 111 for hot and 112 for new, with no arg1 or obj set.
     */
    private void sendError(int type) {
        Message msg = new Message();
        switch (type) {
            case typeHot:
                msg.what = 111;
                break;
            case typeNew:
                msg.what = 112;
                break;
        }
        handler.sendMessage(msg);
    }

    /**
     * The four listeners are fixed fields so each request can be handed a ready callback. Their
     * only job is to tag the reply or failure with typeHot or typeNew before handing it on.
     */
    private Response.Listener<String> hotListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String  response) {
            parseResponse(typeHot,response);
        }
    };

    private Response.Listener<String> newListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            parseResponse(typeNew, response);
        }
    };

    private Response.ErrorListener hotErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            sendError(typeHot);
        }
    };

    private Response.ErrorListener newErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            sendError(typeNew);
        }
    };

    private void parseResponse(int type, String response) {
        CompDetailActSet set = CompDetailActParse.parseJson(response);
        // A reply that does not parse, or parses without a list, is reported with the same code a
        // network failure gives. The receiver therefore needs only one failure path per list type.
        if (set == null || set.getList() == null) {
            sendError(type);
            return;
        }
        // The list and the more-pages flag are both read from the same parsed set, so they always
        // describe the same reply.
        sendResult(type, set.getList(), set.isHasMore());
    }

    public void cancelRequests() {
        MyApplication.getRequestQueue().cancelAll(TAG);
    }
}
