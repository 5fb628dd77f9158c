/*
 * Drives a follow button inside a given RelativeLayout. The button stays disabled until
 * updateRelation supplies the member and the relation; a click then sends follow or unfollow
 * depending on the stored relation. While the request runs, a progress bar replaces the text and
 * the layout is disabled. On reply, an accepted relation is stored, reported to the handler as
 * 6001 with a Bundle and drawn, while any failure sends 6002. buttonStyle selects which of two
 * looks each state uses.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.center.relation.RelationSet;
import cn.garmevio.photo.data.parse.RelationParse;
import cn.garmevio.photo.ui.login.TokenStore;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/*
* 关注按钮，用户点击时，会向后台发送请求，修改关注状态，然后更新按钮显示的状态
* */
public class FollowButton {
    private Context context;
    private Handler handler;
    private RelativeLayout container;
    private TextView likeText;
    private ColorStateList likeTextColor;//未关注的状态（字体颜色）
    private ColorStateList eachOtherTextColor;//已关注或互相关注的颜色
    private ProgressBar progressBar;

    private final String relationUrl = "https://api.photos.example/mobile/v3.0/user/relation.php";
    /**
     * Style 1 only swaps the text view's background image. Style 2 changes the layout background,
     * left icon, label and text colour. Any other value leaves the look unchanged in every state.
     */
    private int buttonStyle = 2;
    private int relation;
    private int memberId;
    /**
     * Overwritten with the logged-in user on every click, so the value from updateRelation matters
     * only until the first click.
     */
    private int userId;


    public FollowButton(Context context, Handler handler, RelativeLayout container,
                        int style) {
        this.context = context;
        this.handler = handler;
        this.container = container;
        this.buttonStyle = style;

        likeText = (TextView) this.container.findViewById(R.id.famousperson_listview_tv_like);
        progressBar = (ProgressBar) this.container.findViewById(R.id.famousperson_listview_pb_like);

        likeTextColor = context.getResources().getColorStateList(R.color.famousperson_tv_like_color);
        eachOtherTextColor = context.getResources().getColorStateList(R.color.famousperson_tv_eachother_color);

        this.container.setOnClickListener(new FollowClickListener());
        // Disabled until updateRelation gives the button a member to act on.
        this.container.setEnabled(false);
    }

    /*
    * 更新关注数据，启用按钮，并根据关注状态relation更新按钮的显示
    * */
    public void updateRelation(int userId, int relation, int memberId, int position) {
        // The stored relation decides what the next click sends, and the button is redrawn at once
        // from it.
        this.memberId = memberId;
        this.relation = relation;
        this.userId = userId;
        container.setEnabled(true);
        updateButtonState(relation);

    }


    // 向后台请求关注数据
    private void sendRelationRequest(RequestQueue queue, int memberId, int userId, String act) {
        //封装字段
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("member_id", memberId);
        params.put("act", act);

        // Acting on one's own id shows a toast and sends nothing; hideProgress undoes the
        // showProgress the click already ran.
        if (userId == memberId) {
            hideProgress();
            Toast.makeText(context, "不能关注自己！", Toast.LENGTH_SHORT).show();
        } else {

            //获取数据
            RequestHelper.submit(relationUrl, queue, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Progress is hidden before parsing, so the button is clickable again whatever
                    // the reply holds.
                    hideProgress();
                    handleRelationResponse(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    sendResultMessage(6002);
                }
            }, params);
        }
    }

    // 获取数据成功后，分析数据，根据服务器返回的关注状态，更新按钮，并向activity发送消息
    private void handleRelationResponse(String response) {

        RelationSet relationSet = RelationParse.parseJson(response);

        // 获取关注状态，更新按钮
        if (relationSet != null && relationSet.getInfo() != null) {
            // Only 0, 1 and 2 are accepted. Any other value, a null set or missing info leaves the
            // stored relation unchanged and reports 6002.
            int relation = relationSet.getInfo().getRelation();
            if (relation == 0 || 1 == relation
                    || 2 == relation) {
                this.relation = relation;
                sendResultMessage(6001);
            } else {
                sendResultMessage(6002);
            }
        } else {
            // 关注数据为空，提示出错
            sendResultMessage(6002);
        }

    }

    //向activity发送消息
    private void sendResultMessage(int resultCode) {
        Message msg = new Message();
        switch (resultCode) {
            case 6001:
                msg.what = 6001;

                // Receivers read the relation and member id under these two keys; the button
                // redraws itself only after the message is sent.
                Bundle bundle = new Bundle();
                bundle.putInt("LikeOnViewModel_relation", relation);
                bundle.putInt("LikeOnViewModel_member", memberId);
                msg.setData(bundle);

                handler.sendMessage(msg);
                updateButtonState(relation);

                break;
            case 6002:
                // 提示获取关注数据出错
                msg.what = 6002;
                handler.sendMessage(msg);

                break;
            // Any code other than 6001 is reported as 6002.
            default:
                // 提示获取关注数据出错
                msg.what = 6002;
                handler.sendMessage(msg);

                break;
        }
    }

    /**
     * 根据标志位来更新按钮状态
     *
     * @param state 0未关注，1已关注，2互相关注
     */
    public void updateButtonState(int state) {
        // Storing the state here means any caller that redraws the button also changes the next
        // click. Example: updateButtonState(2) shows the mutual look, and a later click sends
        // "unfollow". A value outside 0 to 2 shows the not-followed look but stays stored, so a
        // click then sends "follow".
        this.relation = state;
        if (state == 0) {
            // 未关注
            showFollowState();
        } else if (1 == state) {
            // 已关注
            showFollowedState();
        } else if (2 == state) {
            // 互相关注
            showMutualFollowState();
        } else {
            // 未关注
            showFollowState();
        }
    }

    // 显示“未关注”状态
    private void showFollowState() {
        switch (buttonStyle) {
            case 1:
                likeText.setBackgroundResource(R.drawable.poco_mycenter_add_btn_over);
                break;
            case 2:
                container.setBackgroundResource(R.drawable.famousperson_button_bg_liked);
                Drawable drawableLeft1 = context.getResources().getDrawable(
                        R.drawable.famousperson_add_like_drawableleft);
                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // are set to its minimum size first; without bounds the icon would not show.
                drawableLeft1.setBounds(0, 0, drawableLeft1.getMinimumWidth(),
                        drawableLeft1.getMinimumHeight());
                likeText.setCompoundDrawables(drawableLeft1, null, null, null);
                likeText.setText("关注");
                likeText.setTextColor(likeTextColor);
                break;
            default:
                break;
        }
    }

    // 显示“已关注”状态
    private void showFollowedState() {
        switch (buttonStyle) {
            case 1:
                likeText.setBackgroundResource(R.drawable.poco_mycenter_add_btn_single);
                break;
            case 2:
                container.setBackgroundResource(R.drawable.famousperson_button_bg_haslike);
                Drawable drawableLeft2 = context.getResources().getDrawable(
                        R.drawable.famousperson_has_like_drawableleft);
                drawableLeft2.setBounds(0, 0, drawableLeft2.getMinimumWidth(),
                        drawableLeft2.getMinimumHeight());
                likeText.setText("已关注");
                likeText.setCompoundDrawables(drawableLeft2, null, null, null);
                likeText.setTextColor(eachOtherTextColor);
                break;
            default:
                break;
        }
    }

    // 显示“互相关注”
    private void showMutualFollowState() {
        switch (buttonStyle) {
            case 1:
                likeText.setBackgroundResource(R.drawable.poco_mycenter_add_btn_double);
                break;
            case 2:
                container.setBackgroundResource(R.drawable.famousperson_button_bg_haslike);
                Drawable drawableLeft3 = context.getResources().getDrawable(
                        R.drawable.famousperson_like_eachother_drawableleft);
                drawableLeft3.setBounds(0, 0, drawableLeft3.getMinimumWidth(),
                        drawableLeft3.getMinimumHeight());
                likeText.setText("互相关注");
                likeText.setCompoundDrawables(drawableLeft3, null, null, null);
                likeText.setTextColor(eachOtherTextColor);
                break;
            default:
                break;
        }
    }

    private void showProgress() {
        // Disabling the layout during a request stops a second click from sending another action
        // before the reply.
        container.setEnabled(false);
        likeText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        container.setEnabled(true);
        likeText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private class FollowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without a valid token, the click only starts visitor login and sends no request.
            if (!TokenStore.getInstance(context).isTokenValid()) {
                TokenStore.startVisitorLogin(context);
            } else {

                userId = TokenStore.getInstance(context).getUserId();
                // 已关注后者是互相关注的状态
                if (1 == relation
                        || 2 == relation) {
                    showProgress();
                    String act = "unfollow";
                    sendRelationRequest(MyApplication.getRequestQueue(),
                            memberId, userId, act);
                } else {
                    showProgress();
                    String act = "follow";
                    sendRelationRequest(MyApplication.getRequestQueue(),
                            memberId, userId, act);
                }
            }
        }

    }

}
