package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;
import java.util.List;

/**
 * Base adapter for chat rows. Row views call getUserInfo and formatTime on this adapter to resolve
 * names and render times.
 */
public abstract class ChatAdapter extends BaseAdapter {
    /**
     * Delivery or load state passed to a row through setMessageState.
     */
    public enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING
    }

    private Context _context;
    private PopupWindow popupWindow;

    /**
     * Contract every row view implements so the adapter can bind a message, toggle its time header
     * and set an avatar. Tip and red-packet rows ignore setIcon and setMessageState.
     */
    public interface BaseAction extends View.OnClickListener, View.OnLongClickListener {
        public void dispalyTime(boolean isDisplay);

        public void setIcon(Bitmap bitmap);

        public MQTTChatMsg getItemInfo();

        public void setMessageState(MessageState state);

        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg);
    }

    /**
     * Centered grey time header, one line, cut with an ellipsis past half the screen width.
     */
    private class TimeTextView extends TextView {

        public TimeTextView(Context context) {
            super(context);
            applyStyle(context);
        }

        private void applyStyle(Context context) {
            setGravity(Gravity.CENTER);
            setMaxWidth(Utils.getScreenW() / 2);
            setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
            setSingleLine();
            setBackgroundResource(0);
            setTextColor(Color.argb(255, 187, 187, 187));
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            setEllipsize(TextUtils.TruncateAt.END);

        }

        /**
         * Converts to milliseconds before formatting. For example, 1500000000 seconds becomes
         * 1500000000000 ms.
         */
        public void setTime2(long time) {
            // time is in seconds
            long c = time * 1000;
            setText(formatTime(c));
        }
    }

    /**
     * Centered system-tip row: an optional time header above a rounded bubble. The bubble holds an
     * optional title and the content text.
     */
    private class TipView extends RelativeLayout implements BaseAction {
        private TimeTextView timeView;
        private LinearLayout bubbleLayout;
        private TextView titleView;
        private TextView contentView;
        private MQTTChatMsg chatMsg;

        public TipView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            GradientDrawable d = new GradientDrawable();
            d.setColor(0xffd8d9dd);
            d.setCornerRadius(Utils.getRealPixel2(25));

            LayoutParams lPadding = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            lPadding.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lPadding.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lPadding.topMargin = Utils.getRealPixel2(25);
            timeView = new TimeTextView(context);
            timeView.setId(Utils.generateViewId());
            // Hidden by default. dispalyTime decides per row whether the time header shows.
            timeView.setVisibility(View.GONE);
            addView(timeView, lPadding);

            LayoutParams lBubble = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lBubble.topMargin = Utils.getRealPixel2(13);
            lBubble.addRule(RelativeLayout.BELOW, timeView.getId());
            lBubble.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bubbleLayout = new LinearLayout(context);
            bubbleLayout.setBackgroundDrawable(d);
            bubbleLayout.setPadding(Utils.getRealPixel2(25), 0, Utils.getRealPixel2(25), 0);
            addView(bubbleLayout, lBubble);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.rightMargin = Utils.getRealPixel2(5);
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(0xffffa530);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            titleView.setMinHeight(Utils.getRealPixel2(50));
            titleView.setMaxWidth(Utils.getRealPixel2(250));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setVisibility(View.GONE);
            bubbleLayout.addView(titleView, lp);

            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
            lp.gravity = Gravity.CENTER_VERTICAL;
            contentView = new TextView(context);
            contentView.setGravity(Gravity.CENTER_VERTICAL);
            contentView.setTextColor(0xffffffff);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contentView.setMinHeight(Utils.getRealPixel2(50));
            // Content may use the screen width minus 100 scaled pixels. The title is capped at 250
            // so it cannot push the content out.
            contentView.setMaxWidth(Utils.getScreenW() - Utils.getRealPixel2(100));
            contentView.setGravity(Gravity.CENTER_VERTICAL);
            contentView.setSingleLine();
            bubbleLayout.addView(contentView, lp);
        }

        @Override
        public void dispalyTime(boolean isDisplay) {
            // The bubble is laid out BELOW timeView. With the time shown the gap is 13. With it
            // hidden the top margin grows to 40 so the row keeps vertical space above the bubble.
            if (isDisplay) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
                layoutParams.topMargin = Utils.getRealPixel2(13);
                bubbleLayout.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
                layoutParams.topMargin = Utils.getRealPixel2(40);
                bubbleLayout.setLayoutParams(layoutParams);
            }
            timeView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        @Override
        public void setIcon(Bitmap bitmap) {
        }

        @Override
        public void setMessageState(MessageState state) {

        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            // The message is stored even when null, so getItemInfo then returns null.
            chatMsg = mqttChatMsg;
            if (mqttChatMsg != null) {
                titleView.setVisibility(View.GONE);
                // Views are recycled, so every branch sets contentView. Only the mute branch may
                // show titleView again.
                if (!TextUtils.isEmpty(mqttChatMsg.typeState) && mqttChatMsg.typeState.equals("withdraw")) {
                    // Type 1 is treated as the logged-in user's own message without a user lookup.
                    if (1 == mqttChatMsg.type) {
                        contentView.setText("你撤回了一条消息");
                    } else {
                        User userInfo = getUserInfo(mqttChatMsg.uid);
                        if(userInfo != null){
                            if (userInfo.user_id.equals(Configure.getLoginUid())) {
                                contentView.setText("你撤回了一条消息");
                            } else {
                                String nickname = "";
                                if (TextUtils.isEmpty(userInfo.nickname)) {
                                    nickname = "";
                                } else {
                                    // Nicknames over 7 characters are cut to 7 plus "...". A
                                    // 9-character name shows its first 7 characters followed by
                                    // "...".
                                    if (userInfo.nickname.length() <= 7) {
                                        nickname = userInfo.nickname;
                                    } else {
                                        nickname = userInfo.nickname.substring(0, 7) + "...";
                                    }
                                }
                                String text = nickname + " 撤回了一条消息";
                                contentView.setText(text);
                            }
                        }else{
                            // With no user info for uid, the raw message content is shown instead
                            // of a built sentence.
                            contentView.setText(mqttChatMsg.content);
                        }
                    }
                } else if (!TextUtils.isEmpty(mqttChatMsg.typeState) && mqttChatMsg.typeState.equals(GroupListData.GroupData.SILENCE_STATUS_ANNOUNCE)) {
                    String text = "";
                    String typeIdName = "";
                    String uidName = "";
                    if (mqttChatMsg.typeId != null) {
                        User typeIdUserInfo = getUserInfo(mqttChatMsg.typeId);
                        // Falls back to the raw typeId when the user is unknown. The name goes
                        // into titleView, drawn before contentView in the bubble.
                        typeIdName = typeIdUserInfo != null ? typeIdUserInfo.nickname : mqttChatMsg.typeId;
                        titleView.setText(typeIdName);
                        boolean isSelf = mqttChatMsg.typeId.equals(Configure.getLoginUid());
                        // another member's name is shown in the title view instead
                        typeIdName = isSelf ? "你" : "";
                        titleView.setVisibility(isSelf ? View.GONE : View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(mqttChatMsg.uid)) {
                        if (mqttChatMsg.uid.equals(Configure.getLoginUid())) {
                            uidName = "你";
                        } else {
                            User userInfo = getUserInfo(mqttChatMsg.uid);
                            if (userInfo != null) {
                                // The muting user is shown by role rather than name for admin (讲师)
                                // and manager (管理员). An unknown user or an empty uid leaves the
                                // name empty.
                                if (GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(userInfo.user_role)) {
                                    uidName = "讲师";
                                } else if (GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(userInfo.user_role)) {
                                    uidName = "管理员";
                                } else {
                                    uidName = userInfo.nickname;
                                }
                            } else {
                                uidName = "";
                            }
                        }
                    }
                    if (mqttChatMsg.typeDes != null) {
                        // Only "add" (muted) and "remove" (unmuted) build a sentence. Any other
                        // typeDes, or null, shows the raw content.
                        if (mqttChatMsg.typeDes.equals("add")) {
                            text = typeIdName + "已被" + uidName + "禁言";
                        } else if (mqttChatMsg.typeDes.equals("remove")) {
                            text = typeIdName + "已被" + uidName + "解除禁言";
                        } else {
                            text = mqttChatMsg.content;
                        }
                    } else {
                        text = mqttChatMsg.content;
                    }
                    contentView.setText(text);
                } else {
                    contentView.setText(mqttChatMsg.content);
                }
                timeView.setTime2(mqttChatMsg.time);
            }
        }
    }

    /**
     * Centered row announcing a red packet, laid out as icon, sender, "给", recipient, "打赏了", then
     * amount.
     */
    private class RedPacketView extends RelativeLayout implements BaseAction {
        private TimeTextView timeView;
        private LinearLayout bubbleLayout;
        private TextView fromView;
        private TextView toView;
        private TextView amountView;
        private MQTTChatMsg chatMsg;

        public RedPacketView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            GradientDrawable d = new GradientDrawable();
            d.setColor(0xffd8d9dd);
            d.setCornerRadius(Utils.getRealPixel2(25));

            LayoutParams lPadding = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            lPadding.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lPadding.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lPadding.topMargin = Utils.getRealPixel2(25);
            timeView = new TimeTextView(context);
            timeView.setId(Utils.generateViewId());
            timeView.setVisibility(View.GONE);
            addView(timeView, lPadding);

            LayoutParams lBubble = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lBubble.topMargin = Utils.getRealPixel2(13);
            lBubble.addRule(RelativeLayout.BELOW, timeView.getId());
            lBubble.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bubbleLayout = new LinearLayout(context);
            bubbleLayout.setBackgroundDrawable(d);
            bubbleLayout.setMinimumHeight(Utils.getRealPixel2(50));
            bubbleLayout.setPadding(Utils.getRealPixel2(30), 0, Utils.getRealPixel2(25), 0);
            addView(bubbleLayout, lBubble);

            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30));
            l.gravity = Gravity.CENTER_VERTICAL;
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.dw_chat_red_package_icon);
            bubbleLayout.addView(imageView, l);

            l = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
            l.gravity = Gravity.CENTER_VERTICAL;
            l.leftMargin = Utils.getRealPixel2(18);
            fromView = new TextView(context);
            fromView.setGravity(Gravity.CENTER_VERTICAL);
            fromView.setTextColor(0xffffffff);
            fromView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            fromView.setGravity(Gravity.CENTER_VERTICAL);
            fromView.setSingleLine();
            bubbleLayout.addView(fromView, l);

            l = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
            l.gravity = Gravity.CENTER_VERTICAL;
            l.leftMargin = Utils.getRealPixel2(9);
            TextView toTextView = new TextView(context);
            toTextView.setGravity(Gravity.CENTER_VERTICAL);
            toTextView.setTextColor(0xffffffff);
            toTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            toTextView.setGravity(Gravity.CENTER_VERTICAL);
            toTextView.setSingleLine();
            toTextView.setText("给");
            bubbleLayout.addView(toTextView, l);

            l = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
            l.leftMargin = Utils.getRealPixel2(9);
            l.gravity = Gravity.CENTER_VERTICAL;
            toView = new TextView(context);
            toView.setGravity(Gravity.CENTER_VERTICAL);
            toView.setTextColor(0xffffffff);
            toView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            toView.setGravity(Gravity.CENTER_VERTICAL);
            toView.setSingleLine();
            bubbleLayout.addView(toView, l);

            l = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
            l.gravity = Gravity.CENTER_VERTICAL;
            l.leftMargin = Utils.getRealPixel2(9);
            TextView desTextView = new TextView(context);
            desTextView.setGravity(Gravity.CENTER_VERTICAL);
            desTextView.setTextColor(0xffffffff);
            desTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            desTextView.setGravity(Gravity.CENTER_VERTICAL);
            desTextView.setSingleLine();
            desTextView.setText("打赏了");
            bubbleLayout.addView(desTextView, l);

            l = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
            l.gravity = Gravity.CENTER_VERTICAL;
            l.rightMargin = Utils.getRealPixel2(10);
            amountView = new TextView(context);
            amountView.setGravity(Gravity.CENTER_VERTICAL);
            amountView.setTextColor(0xffffa530);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            amountView.setMinHeight(Utils.getRealPixel2(50));
            amountView.setMaxWidth(Utils.getRealPixel2(250));
            amountView.setGravity(Gravity.CENTER_VERTICAL);
            amountView.setSingleLine();
            amountView.setEllipsize(TextUtils.TruncateAt.END);
            bubbleLayout.addView(amountView, l);
        }

        @Override
        public void dispalyTime(boolean isDisplay) {
            // Same spacing rule as TipView: 13 below a visible time, 40 when the time is gone.
            if (isDisplay) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
                layoutParams.topMargin = Utils.getRealPixel2(13);
                bubbleLayout.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
                layoutParams.topMargin = Utils.getRealPixel2(40);
                bubbleLayout.setLayoutParams(layoutParams);
            }
            timeView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        @Override
        public void setIcon(Bitmap bitmap) {
        }

        @Override
        public void setMessageState(MessageState state) {

        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            chatMsg = mqttChatMsg;
            if (mqttChatMsg != null) {
                User fromUser = getUserInfo(mqttChatMsg.typeFrom);
                User toUser = getUserInfo(mqttChatMsg.typeTo);
                // Unknown users fall back to their raw ID.
                String fromName = fromUser == null ? mqttChatMsg.typeFrom : fromUser.nickname;
                String toName = toUser == null ? mqttChatMsg.typeTo : toUser.nickname;
                if (toUser != null && GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(toUser.user_role)) {
                    toName = "讲师";
                }
                // The self checks run after the admin rename, so the logged-in user's own label
                // wins over the role label. isLogin is checked first so getLoginUid is only
                // compared when logged in.
                if (Configure.isLogin() && Configure.getLoginUid().equals(mqttChatMsg.typeTo)) {
                    toName = "您";
                }
                if (Configure.isLogin() && Configure.getLoginUid().equals(mqttChatMsg.typeFrom)) {
                    fromName = "你";
                }
                // Names longer than 5 characters become the first 4 plus "..". "abcdefg" shows as
                // "abcd..", while a 5-character name is kept whole. Null names are skipped.
                if (fromName != null && fromName.length() > 5)
                    fromName = fromName.substring(0, 4) + "..";
                if (toName != null && toName.length() > 5) toName = toName.substring(0, 4) + "..";
                fromView.setText(fromName);
                toView.setText(toName);
                amountView.setText(mqttChatMsg.price + "元红包");
                // The amount text is set first, then hidden whenever price is empty.
                amountView.setVisibility(TextUtils.isEmpty(mqttChatMsg.price) ? View.GONE : View.VISIBLE);
                timeView.setTime2(mqttChatMsg.time);
            }
        }
    }

    /**
     * Card row inside a left-side balloon: title, divider, content, then a list of detail lines. A
     * tap opens the card's url.
     */
    private class CardView extends BaseChatItemWithUser implements BaseAction {
        private MQTTChatMsg chatMsg;
        private TextView titleView;
        private TextView contentView;
        private LinearLayout detailLayout;

        public CardView(Context context) {
            super(context);
            buildLayout(context);
            this.setOnClickListener(this);
        }

        private void buildLayout(Context context) {
            // The balloon has a fixed scaled width of 450. Text inside wraps rather than widening
            // it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(450), ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout bubbleLayout = new LinearLayout(context);
            bubbleLayout.setOrientation(LinearLayout.VERTICAL);
            bubbleLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom);
            addView(bubbleLayout, layoutParams);


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
            lp.leftMargin = Utils.getRealPixel2(23);
            lp.rightMargin = Utils.getRealPixel2(10);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTextColor(0xff333333);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            bubbleLayout.addView(titleView, lp);

            // Divider height is a raw 1 pixel, not scaled like the other sizes.
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = Utils.getRealPixel2(25);
            lp.rightMargin = Utils.getRealPixel2(25);
            View lineView = new View(context);
            lineView.setBackgroundColor(0xffebebeb);
            bubbleLayout.addView(lineView, lp);

            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = Utils.getRealPixel2(23);
            lp.bottomMargin = Utils.getRealPixel2(15);
            lp.leftMargin = Utils.getRealPixel2(23);
            lp.rightMargin = Utils.getRealPixel2(23);
            contentView = new TextView(context);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contentView.setTextColor(0xff666666);
            bubbleLayout.addView(contentView, lp);

            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = Utils.getRealPixel2(25);
            lp.leftMargin = Utils.getRealPixel2(23);
            lp.rightMargin = Utils.getRealPixel2(23);
            detailLayout = new LinearLayout(context);
            detailLayout.setOrientation(LinearLayout.VERTICAL);
            bubbleLayout.addView(detailLayout, lp);
        }

        // Parses the JSON detail list and reuses, adds or hides child rows to match it
        private void showDetailList(String systemMsgDetail) {
            if (!TextUtils.isEmpty(chatMsg.systemMsgDetail)) {
                List<String> msgList = new Gson().fromJson(chatMsg.systemMsgDetail, new TypeToken<List<String>>() {
                }.getType());
                detailLayout.setVisibility((msgList != null && msgList.size() > 0) ? View.VISIBLE : View.GONE);
                if (msgList != null && msgList.size() > 0) {
                    int count = detailLayout.getChildCount();
                    // Runs to the larger of list size and child count. With 2 children and 4
                    // entries, rows 0-1 are reused and rows 2-3 appended. With 5 children and 3
                    // entries, rows 3-4 are hidden.
                    int loopCount = msgList.size() > count ? msgList.size() : count;
                    for (int i = 0; i < loopCount; i++) {
                        // This condition is fixed for the whole loop, because count is read once
                        // before it starts.
                        if (loopCount > count) {
                            if (i < detailLayout.getChildCount()) {
                                TextView tv = (TextView) detailLayout.getChildAt(i);
                                tv.setText(msgList.get(i));
                                // A reused row may have been hidden on an earlier bind, so it is
                                // made visible again.
                                tv.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp.topMargin = Utils.getRealPixel2(10);
                                TextView tv = new TextView(getContext());
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                                tv.setTextColor(0xff666666);
                                tv.setText(msgList.get(i));
                                detailLayout.addView(tv, lp);
                            }
                        } else {
                            TextView tv = (TextView) detailLayout.getChildAt(i);
                            if (i < msgList.size()) {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(msgList.get(i));
                            } else {
                                // Rows past the list end stay attached but hidden, so a later
                                // longer list can reuse them.
                                tv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void dispalyTime(boolean isDisplay) {
            setTimeVisibility(isDisplay);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        @Override
        public void setMessageState(MessageState state) {

        }

        @Override
        public void onClick(View v) {
            // Opens a link only when the card carries a url. Tapping anywhere on the row triggers
            // this, because the constructor registers the view as its own click listener.
            if (chatMsg != null && chatMsg.url != null) {
                Main.getInstance().openLink(chatMsg.url);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            // A null message is ignored and the previous chatMsg is kept. TipView and
            // RedPacketView store the null instead.
            if (mqttChatMsg != null) {
                chatMsg = mqttChatMsg;
                titleView.setText(chatMsg.cardTitle);
                contentView.setText(chatMsg.content);
                setTime(chatMsg.time);
                // Own messages (type 1) use the login uid. msgSeq is passed as a string.
                setUserId(1 == mqttChatMsg.type ? Configure.getLoginUid() : mqttChatMsg.uid, mqttChatMsg.msgSeq + "");
                // Hidden at once for an empty detail field. showDetailList then hides it again if
                // the parsed list is null or empty.
                detailLayout.setVisibility(TextUtils.isEmpty(chatMsg.systemMsgDetail) ? View.GONE : View.VISIBLE);
                showDetailList(chatMsg.systemMsgDetail);
            }
        }
    }
}
