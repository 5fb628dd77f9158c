/*
 * Drives a follow toggle for one member. It renders the current relation (none, following or
 * mutual) on a layout, label and progress bar supplied by the caller, and on tap sends a follow or
 * unfollow request to the relation endpoint. bindData must run first, because it sets the member
 * id and relation that onClick reads. While a request runs, the button is disabled and the spinner
 * is shown, and each outcome hides the spinner again. Results reach the caller's Handler as
 * message 6001, with the new relation and member id in a Bundle, or as 6002 with no data.
 */
package cn.garmevio.photo.ui.template.data;

import android.content.Context;
import android.content.res.Resources;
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
import cn.garmevio.photo.data.model.center.relation.RelationSet;
import cn.garmevio.photo.data.parse.RelationParse;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.ui.login.TokenStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

/**
 * 类注释:  关注按钮
 */
public class FollowButton implements View.OnClickListener {
    /**
     * These are the relation codes that applyRelation and handleRelationResponse accept.
     */
    private final int RELATION_NONE = 0;
    private final int RELATION_FOLLOWING = 1;
    private final int RELATION_MUTUAL = 2;
    private final int RELATION_INVALID = -1;
    private final String relationUrl = "http://api.example/mobile/v3.0/user/relation.php";

    private TextView label;
    private RelativeLayout followButton;
    private ProgressBar progressBar;
    private Context context;
    private Handler handler;
    private Resources resources;

    /**
     * Both are set by bindData. relation is also overwritten by every valid server response, so
     * the next tap toggles from the latest state.
     */
    private int memberId;
    private int relation;


    public FollowButton(Context context, Handler handler, RelativeLayout followButton, TextView
            label, ProgressBar progressBar) {
        this.context = context;
        this.handler = handler;
        this.followButton = followButton;
        this.label = label;
        this.progressBar = progressBar;
        // The controller installs itself as the layout's click listener; replacing that listener
        // on the same view would stop follow requests.
        this.followButton.setOnClickListener(this);
        this.resources = context.getResources();
    }

    public void applyRelation(int relation) {
        switch (relation) {
            case RELATION_NONE: {
                showUnfollowed();
                break;
            }
            case RELATION_FOLLOWING: {
                showFollowed();
                break;
            }
            case RELATION_MUTUAL: {
                showMutual();
                break;
            }
            // Any other value, including -1, renders as not followed.
            default: {
                showUnfollowed();
                break;
            }
        }
    }

    private void showUnfollowed() {
        followButton.setBackgroundResource(R.drawable.focuson_bg_no);
        // Compound drawables need explicit bounds. Using the minimum size draws the icon at its
        // intrinsic size.
        Drawable drawableFollowNo = resources.getDrawable(R.drawable.focuson_text_icon_no);
        drawableFollowNo.setBounds(0, 0, drawableFollowNo.getMinimumWidth(),
                drawableFollowNo.getMinimumHeight());
        label.setCompoundDrawables(drawableFollowNo, null, null, null);
        label.setText("关注");
        label.setTextColor(resources.getColorStateList(R.color.color_focuson_no));
    }

    private void showFollowed() {
        followButton.setBackgroundResource(R.drawable.focuson_bg_yes);
        Drawable drawableFollow = resources.getDrawable(R.drawable.focuson_text_icon_yes);
        drawableFollow.setBounds(0, 0, drawableFollow.getMinimumWidth(), drawableFollow
                .getMinimumHeight());
        label.setText("已关注");
        label.setCompoundDrawables(drawableFollow, null, null, null);
        label.setTextColor(context.getResources().getColorStateList(R.color.color_focuson_yes));
    }

    private void showMutual() {
        followButton.setBackgroundResource(R.drawable.focuson_bg_yes);
        Drawable drawableMutual = resources.getDrawable(R.drawable.fouson_text_icon_eachother);
        drawableMutual.setBounds(0, 0, drawableMutual.getMinimumWidth(), drawableMutual
                .getMinimumHeight());
        label.setText("互相关注");
        label.setCompoundDrawables(drawableMutual, null, null, null);
        label.setTextColor(context.getResources().getColorStateList(R.color.color_focuson_yes));
    }

    private void showLoading() {
        // Disabling the layout blocks further taps until hideLoading runs. The label is made
        // INVISIBLE rather than GONE, so it keeps its space while the spinner shows.
        followButton.setEnabled(false);
        label.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        followButton.setEnabled(true);
        label.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void bindData(int relation, int memberId) {
        this.memberId = memberId;
        this.relation = relation;
        // Rebinding always leaves the button enabled, even if a request from a previous binding is
        // still pending.
        followButton.setEnabled(true);
        applyRelation(relation);
    }

    private void requestFollow(int memberId, int userId, String act) {
        // A request to follow oneself is refused locally. hideLoading undoes the showLoading that
        // onClick has already called.
        if (userId == memberId) {
            hideLoading();
            Toast.makeText(context, "不能关注自己！", Toast.LENGTH_SHORT).show();
            return;
        }
        // act is "follow" or "unfollow", as chosen by onClick from the stored relation.
        Map<String, Object> map = new HashMap();
        map.put("user_id", userId);
        map.put("member_id", memberId);
        map.put("act", act);
        RequestHelper.request(relationUrl, MyApplication.getRequestQueue(), successListener, errorListener, map);
    }

    //创建请求成功时的监听器
    private Response.Listener successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String content) {
            hideLoading();
            handleRelationResponse(content);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error leaves relation and the rendered state unchanged.
            hideLoading();
            notifyResult(6002);
        }
    };

    private void handleRelationResponse(String content) {
        RelationSet relationSet = RelationParse.parseJson(content);
        // An unparsable response, or a relation value outside 0 to 2, is treated as a failure and
        // keeps the previous relation.
        if(relationSet == null || relationSet.getInfo() == null){
           notifyResult(6002);
        } else {
            int relation = relationSet.getInfo().getRelation();
            if(relation == RELATION_NONE ||
                    RELATION_FOLLOWING == relation ||
                    RELATION_MUTUAL == relation){
                // The relation is stored before notifyResult, which both puts it in the Bundle and
                // re-renders the button from it.
                this.relation = relation;
                notifyResult(6001);
            } else {
                notifyResult(6002);
            }
        }
    }

    private void notifyResult(int code) {
        // Within this class, only 6001 and 6002 are passed in.
        Message message = new Message();
        switch (code) {
            case 6001: {
                message.what = 6001;
                Bundle bundle = new Bundle();
                // The Bundle carries the relation just stored together with the bound member id.
                bundle.putInt("focusonViewModel.relation", relation);
                bundle.putInt("focusonViewModel.member",memberId);
                message.setData(bundle);
                handler.sendMessage(message);
                applyRelation(relation);
                break;
            }
            case 6002: {
                message.what = 6002;
                handler.sendMessage(message);
                break;
            }
            default: {
                message.what = 6001;
                handler.sendMessage(message);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Without a valid token, no loading state is shown and no request is sent.
        if (!TokenStore.getInstance(context).isTokenValid()) {
            TokenStore.startVisitorLogin(context);
        } else {
            int userId = TokenStore.getInstance(context).getUserId();
            showLoading();
            // The action depends on the last known relation: from following or mutual it
            // unfollows, and from none or any other value it follows.
            if(RELATION_FOLLOWING == relation || RELATION_MUTUAL == relation){
                requestFollow(memberId,userId,"unfollow");
            } else {
                requestFollow(memberId,userId,"follow");
            }
            // The event is recorded once per authenticated tap, including taps that end in the
            // self-follow refusal.
            StatService.onEvent(context,"event/home_user_page_relation","首页-红人推荐-关注");
        }
    }
}
