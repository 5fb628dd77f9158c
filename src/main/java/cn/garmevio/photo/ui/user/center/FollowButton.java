/*
 * Drives a follow/unfollow toggle for one member's profile. The constructor finds the text and
 * progress views inside the given layout and installs the click listener. A click checks the
 * login, picks "follow" or "unfollow" from the current relation, shows the spinner and posts to
 * the relation endpoint. A valid reply relation (0, 1 or 2) is stored, sent to the handler as
 * message 601 and drawn on the button, while any failure sends 602. The relation field is the
 * state that both the click and the drawing read.
 */
package cn.garmevio.photo.ui.user.center;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.center.relation.RelationSet;
import cn.garmevio.photo.data.parse.RelationParse;
import cn.garmevio.photo.ui.login.TokenStore;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import cn.garmevio.photo.net.request.RequestHelper;

/**
 * 描述：用于处理关注按钮的控件
 */
public class FollowButton {

    private final String relationUrl = "http://backend.example/mobile/v3.0/user/relation.php";
    private Context context;
    private Handler handler;
    private RequestQueue requestQueue;
    private RelativeLayout button;
    private TextView followText;
    /**
     * Captured in the constructor before any state method changes the colour, so the follow look
     * can restore the layout's own colours after the followed looks set #ccffffff.
     */
    private ColorStateList defaultTextColors;
    private ProgressBar progressBar;
    private long memberId;
    /**
     * 1 means followed, 2 mutual, and any other value is treated as not followed; it changes only
     * in applyRelation and on a valid server reply.
     */
    private int relation;
    /**
     * Replaced from TokenStore on every valid click, so the constructor value is only a starting
     * value.
     */
    private int userId;

    public FollowButton(Context context, Handler handler, RelativeLayout button, RequestQueue requestQueue,
                        int userId, int relation, long memberId) {
        this.context = context;
        this.handler = handler;
        this.button = button;
        this.memberId = memberId;
        this.relation = relation;
        this.userId = userId;
        this.requestQueue = requestQueue;
        // The layout must contain both ids; a missing text view fails at once on getTextColors
        // below.
        followText = (TextView) button.findViewById(R.id.focuson_tv_like);
        defaultTextColors = followText.getTextColors();
        progressBar = (ProgressBar) button.findViewById(R.id.focuson_pb_like);

        this.button.setOnClickListener(new FollowClickListener());
    }

    /**
     * The caller has already shown the spinner, so each outcome (self-follow toast, reply, network
     * error) calls hideLoading to enable the button again.
     */
    private void requestFollow(RequestQueue requestQueue, final long memberId, int userId, String act) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("member_id", memberId);
        params.put("act", act);
        // userId is widened to long for this check; following oneself is refused locally with a
        // toast and no handler message.
        if (userId == memberId) {
            hideLoading();
            Toast.makeText(context, "不能关注自己！", Toast.LENGTH_SHORT).show();
        } else {
            RequestHelper.post(relationUrl, requestQueue, new Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            hideLoading();
                            handleRelationResponse(s);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            hideLoading();
                            notifyRelation(602);
                        }
                    }, params
            );
        }
    }

    /**
     * A null parse, a missing info block or a value outside 0 to 2 leaves the stored relation
     * unchanged and reports 602. Example: an unfollow reply of 0 sets relation to 0 and redraws
     * the follow look.
     */
    private void handleRelationResponse(String json) {
        RelationSet relationSet = RelationParse.parseJson(json);
        if (relationSet != null && relationSet.getInfo() != null) {
            int relationTemp = relationSet.getInfo().getRelation();
            if (0 == relationTemp || 1 == relationTemp || 2 == relationTemp) {
                relation = relationTemp;
                notifyRelation(601);
            } else {
                notifyRelation(602);
            }
        } else {
            notifyRelation(602);
        }
    }

    /**
     * 601 carries the relation boxed as an Integer in obj and then redraws the button; 602 has no
     * payload, and any other code is sent as 602.
     */
    private void notifyRelation(int msgWhat) {
        Message msg = new Message();
        switch (msgWhat) {
            case 601:
                msg.what = 601;
                msg.obj = relation;
                handler.sendMessage(msg);
                applyRelation(relation);
                break;
            case 602:
                msg.what = 602;
                handler.sendMessage(msg);
                break;
            default:
                msg.what = 602;
                handler.sendMessage(msg);
                break;
        }
    }

    /**
     * Public so the owner can draw the starting relation; it also runs after each valid reply. Any
     * value other than 1 or 2, including 0, draws the follow look.
     */
    public void applyRelation(int relation) {
        this.relation = relation;
        if (1 == this.relation) {
            showFollowedState();
        } else if (2 == this.relation) {
            showMutualState();
        } else {
            showFollowState();
        }
    }

    private void showFollowState() {
        button.setBackgroundResource(R.drawable.personal_addlike_bg);
        Drawable drawable = context.getResources().getDrawable(R.drawable.person_addlike);
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
        // size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        followText.setText("关注");
        followText.setTextColor(defaultTextColors);
        followText.setCompoundDrawables(drawable, null, null, null);
    }

    private void showFollowedState() {
        button.setBackgroundResource(R.drawable.personal_haslike_bg);
        Drawable drawable = context.getResources().getDrawable(R.drawable.person_haslike);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        followText.setText("已关注");
        followText.setTextColor(Color.parseColor("#ccffffff"));
        followText.setCompoundDrawables(drawable, null, null, null);
    }

    private void showMutualState() {
        button.setBackgroundResource(R.drawable.personal_haslike_bg);
        Drawable drawable = context.getResources().getDrawable(R.drawable.person_likeeachother);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        followText.setText("互相关注");
        followText.setTextColor(Color.parseColor("#ccffffff"));
        followText.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * Disabling the button blocks repeat clicks while a request is in flight; INVISIBLE keeps the
     * text's space so the layout does not shift.
     */
    private void showLoading() {
        button.setEnabled(false);
        followText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        button.setEnabled(true);
        followText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private class FollowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With an invalid token the visitor login starts instead and no request is made.
            if (!TokenStore.getInstance(context).isTokenValid()) {
                TokenStore.startVisitorLogin(context);
            } else {
                userId = TokenStore.getInstance(context).getUserId();
                // Followed (1) or mutual (2) sends unfollow; anything else sends follow. Example:
                // relation 0 sends act=follow, and a reply of 1 redraws as 已关注.
                if (1 == relation || 2 == relation) {
                    showLoading();
                    requestFollow(requestQueue, memberId, userId, "unfollow");
                } else {
                    showLoading();
                    requestFollow(requestQueue, memberId, userId, "follow");
                }
            }
        }
    }
}
