/*
 * Row view for a user card. It inflates its layout, keeps the avatar, nickname, description and
 * badge views, and wraps the follow area in a FollowButton that is handed this view's Handler.
 * Setters each write a single child view, and setTemplHeight and setPaddings let the adapter size
 * the row from template data.
 */
package cn.garmevio.photo.ui.template.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.template.data.FollowButton;
import cn.garmevio.photo.util.ToastUtil;

import com.facebook.drawee.view.SimpleDraweeView;

public class UserInfoView extends RelativeLayout {
    private SimpleDraweeView avatar;

    private TextView nick;

    private FollowButton relation;

    private TextView desc;

    private ImageView bestBadge;

    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * creates the view, so the view must be built on a thread that has one, normally the main
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6001:
                    Bundle data = msg.getData();
                    int targetUid = data.getInt("focusonViewModel.member");
                    int relationType = data.getInt("focusonViewModel.relation");
                    break;
                case 6002:
                    // Message 6002 shows a toast.
                    ToastUtil.getInstance().show("关注失败");
                    break;
            }
        }
    };

    public UserInfoView(Context context) {
        super(context);
        init();
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.template_userinfo, this);
        avatar = (SimpleDraweeView) findViewById(R.id.info_head);
        nick = (TextView) findViewById(R.id.info_nick);
        desc = (TextView) findViewById(R.id.info_desc);
        bestBadge = (ImageView) findViewById(R.id.info_best);
        // FollowButton is given the handler together with the follow container, label and progress
        // views found here.
        relation = new FollowButton(getContext(), handler, (RelativeLayout) findViewById(R.id.info_follow),
                (TextView) findViewById(R.id.info_follow_text), (ProgressBar) findViewById(R.id.info_follow_progress));
    }

    public void setNick(String nick) {
        if (TextUtils.isEmpty(nick)) return;

        this.nick.setText(nick);
    }

    public void setRelation(int relation) {
        this.relation.applyRelation(relation);
    }

    public void setDesc(String desc) {
        // There is no empty check here, so null or empty input clears the description;
        // setPocoerTag writes to the same view, so whichever call comes later wins.
        this.desc.setText(desc);
    }

    public void setBestPocoer(boolean isBestPocoer) {
        if (isBestPocoer) {
            bestBadge.setVisibility(VISIBLE);
        } else {
            // GONE is used rather than INVISIBLE, so a hidden badge takes up no space.
            bestBadge.setVisibility(GONE);
        }
    }

    public void setPocoerTag(String tag) {
        if (TextUtils.isEmpty(tag)) return;

        desc.setText(tag);
    }

    public void setHead(String head) {
        // Null or empty input becomes an empty string, so Uri.parse never receives null.
        if (TextUtils.isEmpty(head)) head = "";
        avatar.setImageURI(Uri.parse(head));
    }

    public void setTemplHeight(int height){
        // The params object is changed in place, so it must already be RecyclerView.LayoutParams:
        // params of another type throw ClassCastException, and absent params throw
        // NullPointerException.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        params.height = height;
    }

    public void setHeadClick(View.OnClickListener listener){
        avatar.setOnClickListener(listener);
    }

    public void setTemplBackground(String color){
        if (TextUtils.isEmpty(color)){
            // As in the other views, empty or malformed colors end transparent because the parse
            // failure is caught.
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }

        try {
            setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setPaddings(int l,int t,int r,int b){
        setPadding(l,t,r,b);
    }
}
