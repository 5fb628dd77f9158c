package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.gardenix.lib.ctrls.RoundedImageView;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

public abstract class ChatAdapter extends BaseAdapter {

    private final String chatKey;

    private int gap;
    private int avatarSize;
    private int contentMargin;

    private View.OnClickListener itemClickListener;
    private PopupWindow popupWindow;
    private Context context;
    private Bitmap defaultBitmap;

    public static enum AdpterType {PRIVATE_CHAT, GROUP_CHAT};
    /**
     * Defaults to PRIVATE_CHAT, in which sender names and role badges are never shown.
     */
    public AdpterType mAdpterType = AdpterType.PRIVATE_CHAT;

    private class SendStatusView extends RelativeLayout {
        private ImageView failedIcon;
        private MessageProgressBar progressBar;

        public SendStatusView(Context context) {
            super(context);
            buildLayout(context);
            // The view starts hidden and appears only after showSending or showFailed.
            setVisibility(View.GONE);
        }

        private void buildLayout(Context context) {
            setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), Utils.getRealPixel2(20));

            LayoutParams params = new LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30));
            failedIcon = new ImageView(context);
            failedIcon.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_resend_icon_failed_default, R.drawable.dw_resend_icon_failed_hover));
            failedIcon.setVisibility(View.GONE);
            addView(failedIcon, params);

            params = new LayoutParams(Utils.getRealPixel2(40), Utils.getRealPixel2(40));
            progressBar = new MessageProgressBar(context);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgerssAnimation(R.drawable.dw_chat_progressbar_anim);
            addView(progressBar, params);
        }

        /**
         * showSending and showFailed each set both children, so the spinner and the failure icon
         * are never visible together.
         */
        public void showSending() {
            setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Resending is triggered only from the failure icon, which is visible only in the failed
         * state.
         */
        public void setResendListener(View.OnClickListener listener) {
            failedIcon.setOnClickListener(listener);
        }

        public void showFailed() {
            setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * This hides only the container, so child states persist until the next show call resets
         * them.
         */
        public void hide() {
            setVisibility(View.GONE);
        }
    }

    // 用户头像
    private class AvatarView extends RelativeLayout {
        private RoundedImageView avatarImage;
        private ImageView blockIcon;
        private int touchRawX;
        private int touchRawY;
        private String userId;

        public AvatarView(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            // avatarSize, gap and contentMargin are read when a view is built, so later changes to
            // them affect only views built afterward.
            LayoutParams params = new LayoutParams(avatarSize, avatarSize);

            avatarImage = new RoundedImageView(context);
            avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarImage.setCornerRadius(Utils.getRealPixel2(10));
            avatarImage.setBorderWidth(1.0F);
            avatarImage.setBorderColor(0);
            avatarImage.setMutateBackground(true);
            avatarImage.setId(Utils.generateViewId());
            avatarImage.setOval(true);
            addView(avatarImage, params);

            LayoutParams params2 = new LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
            params2.addRule(ALIGN_BOTTOM, avatarImage.getId());
            params2.addRule(ALIGN_RIGHT, avatarImage.getId());
            params2.rightMargin = Utils.getRealPixel2(2);
            params2.bottomMargin = Utils.getRealPixel2(2);
            blockIcon = new ImageView(context);
            blockIcon.setVisibility(View.GONE);
            blockIcon.setImageResource(R.drawable.dw_chat_group_block_icon);
            addView(blockIcon, params2);

            // Remember where the touch started so the click can report it
            avatarImage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ACTION_DOWN is stored, so the reported point is where the press began,
                    // not where it was released.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchRawX = (int)event.getRawX();
                        touchRawY = (int)event.getRawY();
                    }
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires. The coordinates recorded here are what the click passes on.
                    return false;
                }
            });
            // 点击头像
            avatarImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A bound id of null or "" means no avatar click is reported at all.
                    if (!TextUtils.isEmpty(userId)) {
                        onClickUserIcon(view, touchRawX, touchRawY, userId);
                    }
                }
            });
        }

        public void setAvatarBitmap(Bitmap bitmap) {
            avatarImage.setImageBitmap(bitmap);
        }

        public void bindUser(String uid) {
            this.userId = uid;
            // The block badge is re-evaluated on every bind, so a recycled avatar does not keep
            // the previous user's state.
            blockIcon.setVisibility(isBlock(userId)?View.VISIBLE:View.GONE);
        }
    }

    /**
     * 聊天框item.
     */
    private class BaseChatItem extends RelativeLayout {
        private TimeTextView timeView;
        private AvatarView avatar;
        private RelativeLayout contentLayout;
        private RelativeLayout bubbleLayout;
        private TextView nameView;
        private TextView roleView;
        private GradientDrawable roleBackground;

        public BaseChatItem(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(25);
            timeView = new TimeTextView(context);
            timeView.setId(Utils.generateViewId());
            timeView.setVisibility(View.GONE);
            super.addView(timeView, params);

            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(5);
            params.addRule(RelativeLayout.BELOW, timeView.getId());
            contentLayout = new RelativeLayout(context);
            contentLayout.setId(Utils.generateViewId());
            super.addView(contentLayout, params);

            params = new LayoutParams(avatarSize, avatarSize);
            // The avatar is right-aligned and the info and bubble rows sit LEFT_OF it, which
            // mirrors BaseChatItemWithUser's left-side layout.
            params.addRule(ALIGN_PARENT_RIGHT);
            params.rightMargin = contentMargin;
            avatar = new AvatarView(context);
            avatar.setId(Utils.generateViewId());
            contentLayout.addView(avatar, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.LEFT_OF, avatar.getId());
            params.bottomMargin = Utils.getRealPixel2(5);
            params.rightMargin = Utils.getRealPixel2(10);
            RelativeLayout infoLayout = new RelativeLayout(context);
            infoLayout.setId(Utils.generateViewId());
            contentLayout.addView(infoLayout, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.leftMargin = Utils.getRealPixel2(10);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            nameView.setTextColor(0xff666666);
            nameView.setSingleLine();
            // The LengthFilter also applies to setText, so nicknames longer than 15 characters are
            // cut without an ellipsis.
            nameView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
            nameView.setId(Utils.generateViewId());
            infoLayout.addView(nameView, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(26));
            params.addRule(CENTER_VERTICAL);
            params.leftMargin = Utils.getRealPixel2(10);
            params.addRule(RIGHT_OF, nameView.getId());
            roleView = new TextView(context);
            roleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            roleView.setTextColor(0xffffffff);
            roleView.setGravity(Gravity.CENTER_VERTICAL);
            roleView.setPadding(Utils.getRealPixel2(8), 0, Utils.getRealPixel2(8), 0);
            roleView.setId(Utils.generateViewId());
            infoLayout.addView(roleView, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.addRule(LEFT_OF, avatar.getId());
            params.addRule(BELOW, infoLayout.getId());
            params.rightMargin = gap;
            bubbleLayout = new RelativeLayout(context);
            contentLayout.addView(bubbleLayout, params);
            // Each item starts bound to the logged-in user. mAdpterType is read at this moment, so
            // switching to GROUP_CHAT later shows names and roles only after setUserId runs again.
            setUserId(Configure.getLoginUid());
        }

        /**
         * This overloads rather than overrides ViewGroup.addView: a call whose params are
         * statically RelativeLayout.LayoutParams goes into bubbleLayout, not the item. buildLayout
         * therefore uses super.addView for its own children, because bubbleLayout is still null
         * until the end of buildLayout and this method would throw there.
         */
        public void addView(View child, LayoutParams params) {
            bubbleLayout.addView(child, params);
        }

        public void setIconBitmap(Bitmap icon) {
            avatar.setAvatarBitmap(icon);
        }

        public void setIconVisibility(int visibility) {
            avatar.setVisibility(visibility);
        }

        public void setTime(long time) {
            timeView.setTime2(time);
        }

        public void setTimeVisibility(boolean visible) {
            timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
            LayoutParams params = (LayoutParams)contentLayout.getLayoutParams();
            // The time row takes 25 top margin plus 45 height. When it is hidden, a 40 margin is
            // used instead of 5, so consecutive messages still keep some spacing.
            params.topMargin = visible ? Utils.getRealPixel2(5) : Utils.getRealPixel2(40);
            contentLayout.setLayoutParams(params);
        }

        public void setUserId(String uid) {
            avatar.bindUser(uid);
            User user = getUserInfo(uid);
            // Name and role rows appear only in group chats with a known user. Otherwise both are
            // hidden, even if the user has a nickname.
            if (user != null && mAdpterType == AdpterType.GROUP_CHAT) {
                nameView.setText(user.nickname);
                nameView.setVisibility(TextUtils.isEmpty(user.nickname) ? View.GONE : View.VISIBLE);
                // The constant is on the left of each equals, so a null user_role just yields
                // false. The badge is shown only for the admin or manager role.
                roleView.setVisibility(!TextUtils.isEmpty(user.user_role) && (GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(user.user_role) || GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(user.user_role)) ? View.VISIBLE : View.GONE);
                roleView.setText(GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(user.user_role) ? "讲师"
                        : (GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(user.user_role) ? "管理员" : ""));
                // The drawable is created once per item and recoloured on each rebind, so no
                // allocation happens when a recycled item is reused.
                if (roleBackground == null) {
                    roleBackground = new GradientDrawable();
                    roleBackground.setCornerRadius(Utils.getRealPixel2(5));
                }
                roleBackground.setColor(GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(user.user_role) ? 0xff3fd1be
                        : (GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(user.user_role) ? 0xff6e97fe : 0x0));
                roleView.setBackground(roleBackground);
            } else {
                nameView.setVisibility(View.GONE);
                roleView.setVisibility(View.GONE);
            }
        }
    }

    private class BaseChatItemWithUser extends RelativeLayout {
        private TimeTextView timeView;
        private AvatarView avatar;
        private RelativeLayout contentLayout;
        private RelativeLayout bubbleLayout;
        private TextView nameView;
        private TextView roleView;
        private GradientDrawable roleBackground;

        public BaseChatItemWithUser(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(25);
            timeView = new TimeTextView(context);
            timeView.setId(Utils.generateViewId());
            timeView.setVisibility(View.GONE);
            super.addView(timeView, params);

            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(5);
            params.addRule(RelativeLayout.BELOW, timeView.getId());
            contentLayout = new RelativeLayout(context);
            contentLayout.setId(Utils.generateViewId());
            super.addView(contentLayout, params);

            // No alignment rule is set, so the avatar sits at the left edge inset by
            // contentMargin. The info and bubble rows are placed RIGHT_OF it.
            params = new LayoutParams(avatarSize, avatarSize);
            params.leftMargin = contentMargin;
            avatar = new AvatarView(context);
            avatar.setId(Utils.generateViewId());
            contentLayout.addView(avatar, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
            params.bottomMargin = Utils.getRealPixel2(5);
            RelativeLayout infoLayout = new RelativeLayout(context);
            infoLayout.setId(Utils.generateViewId());
            contentLayout.addView(infoLayout, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.leftMargin = Utils.getRealPixel2(10);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            nameView.setTextColor(0xff666666);
            nameView.setSingleLine();
            // This row caps the name by width and ends it with an ellipsis, whereas the mirrored
            // item caps it at 15 characters.
            nameView.setMaxWidth(Utils.getRealPixel2(280));
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setId(Utils.generateViewId());
            infoLayout.addView(nameView, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(26));
            params.addRule(CENTER_VERTICAL);
            params.leftMargin = Utils.getRealPixel2(10);
            params.addRule(RIGHT_OF, nameView.getId());
            roleView = new TextView(context);
            roleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            roleView.setTextColor(0xffffffff);
            roleView.setGravity(Gravity.CENTER_VERTICAL);
            roleView.setPadding(Utils.getRealPixel2(8), 0, Utils.getRealPixel2(8), 0);
            roleView.setId(Utils.generateViewId());
            infoLayout.addView(roleView, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.addRule(RIGHT_OF, avatar.getId());
            params.addRule(BELOW, infoLayout.getId());
            params.leftMargin = gap;
            bubbleLayout = new RelativeLayout(context);
            contentLayout.addView(bubbleLayout, params);
        }

        /**
         * Overload, not override: a call with RelativeLayout.LayoutParams goes into bubbleLayout.
         * buildLayout uses super.addView for its own children because bubbleLayout is still null
         * until the end of buildLayout.
         */
        public void addView(View child, LayoutParams params) {
            bubbleLayout.addView(child, params);
        }

        public void setIconBitmap(Bitmap icon) {
            avatar.setAvatarBitmap(icon);
        }

        public void setIconVisibility(int visibility) {
            avatar.setVisibility(visibility);
        }

        public void setTime(long time) {
            timeView.setTime2(time);
        }

        public void setTimeVisibility(boolean visible) {
            timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
            LayoutParams params = (LayoutParams)contentLayout.getLayoutParams();
            params.topMargin = visible ? Utils.getRealPixel2(5) : Utils.getRealPixel2(40);
            contentLayout.setLayoutParams(params);
        }

        public void setUserId(String uid, String nickName) {
            avatar.bindUser(uid);
            User user = getUserInfo(uid);
            if (user != null && mAdpterType == AdpterType.GROUP_CHAT) {
                nameView.setText(user.nickname);
                nameView.setVisibility(TextUtils.isEmpty(user.nickname) ? View.GONE : View.VISIBLE);
                roleView.setVisibility(!TextUtils.isEmpty(user.user_role) && (GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(user.user_role) || GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(user.user_role)) ? View.VISIBLE : View.GONE);
                roleView.setText(GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(user.user_role) ? "讲师"
                        : (GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(user.user_role) ? "管理员" : ""));
                if (roleBackground == null) {
                    roleBackground = new GradientDrawable();
                    roleBackground.setCornerRadius(Utils.getRealPixel2(5));
                }
                roleBackground.setColor(GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(user.user_role) ? 0xff3fd1be
                        : (GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(user.user_role) ? 0xff6e97fe : 0x0));
                roleView.setBackground(roleBackground);
            } else {
                nameView.setVisibility(View.GONE);
                roleView.setVisibility(View.GONE);
            }
        }
    }

    private class TimeTextView extends TextView {
        public TimeTextView(Context context) {
            super(context);
            applyStyle(context);
        }

        private void applyStyle(Context context) {
            setGravity(Gravity.CENTER);
            // The time label is capped at half the screen width and ellipsized at the end.
            setMaxWidth(Utils.getScreenW() / 2);
            setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
            setSingleLine();
            setBackgroundResource(0);
            setTextColor(0xffbbbbbb);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            setEllipsize(TextUtils.TruncateAt.END);
        }

        // time is in seconds
        public void setTime2(long time) {
            setText(formatTime(1000L * time));
        }
    }

    private class LinkSpan extends ClickableSpan {
        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // A null or empty url makes the click do nothing.
            if (!TextUtils.isEmpty(url)) {
                Main.getInstance().openLink(url);
            }
        }
    }
}
