/*
 * Adds an item to a collection or removes it through two POST endpoints and reports the result to
 * a Handler. Success sends 8194 (add) or 8218 (cancel) with arg1 set to the item id; a non-zero
 * server code, unparsable JSON or a network error sends 8195 or 8219. The shared listeners read
 * the cancelling and itemId fields, and each request gets wrapper listeners that first restore
 * that request's own values, so overlapping add and cancel calls still report under the right code
 * and item.
 */
package cn.garmevio.photo.ui.collect.album;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.EventLogger;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectModel
{
    private final String tag = getClass().getSimpleName();
    /**
     * Tells the shared listeners whether the response being handled came from the cancel endpoint,
     * which selects between the add and cancel message codes.
     */
    private boolean cancelling;
    private int itemId;
    private Handler handler;

    public CollectModel(Handler handler)
    {
        this.handler = handler;
    }

    public void addCollect(RequestQueue requestQueue, int itemId, int actId, int topicId, int userId)
    {
        // Set before posting as well as by the wrappers; the wrappers are what make the value
        // right at response time when another call has changed it meanwhile.
        this.cancelling = false;
        this.itemId = itemId;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("item_id", itemId);
        paramsMap.put("act_id", actId);
        paramsMap.put("topic_id", topicId);
        paramsMap.put("user_id", userId);
        // The token is read from TokenStore at call time.
        paramsMap.put("access_token", TokenStore.getInstance().getAccessToken());

        RequestHelper.post("http://gallery.example/mobile/v3.0/collect/add_collect.php", requestQueue, responseListenerFor(false, itemId), errorListenerFor(false, itemId), paramsMap);
    }

    public void cancelCollect(RequestQueue requestQueue, int itemId, int userId)
    {
        this.cancelling = true;
        this.itemId = itemId;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("item_id", itemId);
        paramsMap.put("user_id", userId);
        paramsMap.put("access_token", TokenStore.getInstance().getAccessToken());

        RequestHelper.post("http://gallery.example/mobile/v3.0/collect/cancel_collect.php", requestQueue, responseListenerFor(true, itemId), errorListenerFor(true, itemId), paramsMap);
    }

    /**
     * Captures the request's own flag and id as finals; e.g. addCollect for item 5 followed by
     * cancelCollect for item 9 before the first response still reports the add of item 5, because
     * this wrapper resets both fields just before delegating.
     */
    private Response.Listener<String> responseListenerFor(final boolean requestCancelling, final int requestItemId)
    {
        return new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                cancelling = requestCancelling;
                itemId = requestItemId;
                responseListener.onResponse(response);
            }
        };
    }

    /**
     * Same restoring step on the error path, so a failed cancel reports 8219 even if an add was
     * started after it.
     */
    private Response.ErrorListener errorListenerFor(final boolean requestCancelling, final int requestItemId)
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                cancelling = requestCancelling;
                itemId = requestItemId;
                errorListener.onErrorResponse(error);
            }
        };
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>()
    {
        @Override
        public void onResponse(String response)
        {
            try {
                EventLogger.logWarning(tag, "onResponse:" + response);
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws JSONException when "code" is missing or not numeric, which leads
                // to the failure message in the catch block.
                int code = jsonObject.getInt("code");
                if (code == 0)
                {
                    Message msg = handler.obtainMessage();
                    // Only success messages carry the item id in arg1; failure messages carry no
                    // id.
                    msg.what = cancelling ? 8218 : 8194;
                    msg.arg1 = itemId;
                    handler.sendMessage(msg);
                }
                else
                {
                    handler.sendEmptyMessage(cancelling ? 8219 : 8195);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                handler.sendEmptyMessage(cancelling ? 8219 : 8195);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError error) {
            handler.sendEmptyMessage(cancelling ? 8219 : 8195);
        }
    };

}
