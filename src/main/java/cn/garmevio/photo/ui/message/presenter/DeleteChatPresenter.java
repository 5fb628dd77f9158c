/*
 * Deletes a conversation with one chatter: it shows a loading dialog, posts the ids and token to
 * the delete endpoint, and reports the result to the callback handler. The presenter is its own
 * success and error listener, and both paths end in notifyResult. notifyResult dismisses the
 * dialog, then posts 4352 when the parsed reply has code 0 and 4353 for errors, null parses or any
 * other code.
 */
package cn.garmevio.photo.ui.message.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.SimpleSet;
import cn.garmevio.photo.data.parse.DelChatParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.util.DialogUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除会话
 */
public class DeleteChatPresenter implements Response.ErrorListener, Response.Listener<String> {

    private static final String TAG = DeleteChatPresenter.class.getSimpleName();

    // 接口地址
    private final String mUrl = "http://service.example/mobile/v3.0/message/del_conversation.php";

    private Handler mCallbackHandler;
    private Context mContext;

    /**
     * Dialog shown by the latest deleteConversation call and dismissed in notifyResult.
     */
    private Dialog mDialog;

    public DeleteChatPresenter(Handler callbackHandler, Context context) {
        this.mCallbackHandler = callbackHandler;
        this.mContext = context;
    }

    public void deleteConversation(int userId, int chatterId, String accessToken) {
        mDialog = DialogUtil.createLoadingDialog(mContext, "请稍等");
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

        // 接口参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("friend_id", chatterId);
        params.put("access_token", accessToken);

        // Passing this twice routes both success and failure back into this object.
        RequestHelper.request(mUrl, MyApplication.getRequestQueue(), this, this, params);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notifyResult(false);
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    /**
     * 处理数据
     *
     * @param response 返回的数据
     */
    private void handleResponse(String response) {
        SimpleSet simpleSet = DelChatParse.parseJson(response);
        // A null parse and a nonzero code both count as failure.
        if (simpleSet != null && simpleSet.getCode() == 0) {
            notifyResult(true);
        } else {
            notifyResult(false);
        }
    }

    /**
     * 通知删除的结果
     *
     * @param isSuccessful 是否成功删除
     */
    private void notifyResult(boolean isSuccessful) {
        // Dismissing first means the dialog closes whatever the outcome, before the handler
        // reacts.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        Message msg = new Message();
        if (isSuccessful) {
            msg.what = 4352;
        } else {
            msg.what = 4353;
        }
        mCallbackHandler.sendMessage(msg);
    }
}
