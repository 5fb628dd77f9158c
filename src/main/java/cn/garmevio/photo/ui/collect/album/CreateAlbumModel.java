/*
 * Creates a new album (topic) with a POST carrying the title, user id and the access token from
 * TokenStore, shows a loading dialog while it runs, and reports to a Handler. Success sends 8196
 * with a Bundle holding the server-assigned "topicId" and the requested "title"; failure sends
 * 8197 with arg1 1 for a non-zero server code, 3 for unparsable JSON and 4 for a network error.
 * Every outcome dismisses the dialog.
 */
package cn.garmevio.photo.ui.collect.album;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.login.AccessTokenManager;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.EventLogger;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAlbumModel
{
    private Context context;
    private Dialog progressDialog;
    /**
     * Kept so the success Bundle can return the title; it holds the value from the latest
     * createAlbum call.
     */
    private String title;

    private Handler handler;

    public CreateAlbumModel(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
    }

    public void createAlbum(RequestQueue requestQueue, String title, int userId)
    {
        this.title = title;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("title", title);
        paramsMap.put("user_id", userId);
        paramsMap.put("access_token", TokenStore.getInstance().getAccessToken());

        RequestHelper.post("http://gallery.example/mobile/v3.0/collect/create_topic.php", requestQueue, responseListener, errorListener, paramsMap);
        // The dialog is shown after the request is queued; with a null context no dialog exists
        // and dismissProgress does nothing.
        showProgress();
    }

    private void showProgress()
    {
        if (context != null)
        {
            progressDialog = DialogUtil.createLoadingDialog(context, "正在提交");
            progressDialog.show();
        }
    }

    private void dismissProgress()
    {
        // The null check covers the no-context case, and resetting the field to null makes a
        // second dismiss a no-op.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    private Response.Listener<String> responseListener = new Response.Listener<String>()
    {
        @Override
        public void onResponse(String json)
        {
            try
            {
                EventLogger.logWarning("CreateAlbumViewModel", "onResponse:" + json);
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.getInt("code");
                if (code == 0)
                {
                    // getJSONObject and getInt throw when "info" or "topicId" is missing, so a
                    // success code without them is reported as arg1 3.
                    JSONObject infoObject = jsonObject.getJSONObject("info");
                    int topicId = infoObject.getInt("topicId");

                    Message message = handler.obtainMessage(8196);
                    Bundle bundle = new Bundle();
                    bundle.putInt("topicId", topicId);
                    bundle.putString("title", title);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                else
                {
                    Message message = handler.obtainMessage(8197);
                    message.arg1 = 1;
                    handler.sendMessage(message);
                    // The failure message is sent first, then the code is handed to
                    // AccessTokenManager.
                    AccessTokenManager.getInstance().handleErrorCode(code);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                Message message = handler.obtainMessage(8197);
                message.arg1 = 3;
                handler.sendMessage(message);
            }
            // Runs after the success branch, the failure branch and the JSONException path alike.
            dismissProgress();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Message message = handler.obtainMessage(8197);
            message.arg1 = 4;
            handler.sendMessage(message);
            dismissProgress();
        }
    };
}
