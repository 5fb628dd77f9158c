package com.gardenix.lib.msgs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.ctrls.HighlightTextView;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Base adapter whose row views are inner classes, which lets them call the adapter's popup, sound
 * and time-formatting helpers.
 */
public abstract class ChatAdapter extends BaseAdapter {

    /**
     * Contract every row view implements, so the adapter can bind a message, an icon, a send state
     * and time-label visibility to it.
     */
    public interface BaseAction extends View.OnClickListener, View.OnLongClickListener {
        public void setMqttChatMsg(MQTTChatMsg info);

        public MQTTChatMsg getItemInfo();

        public void setIcon(Bitmap iconBmp);

        public void setMessageState(MessageState state);

        public void dispalyTime(boolean dispaly);
    }

    /**
     * Implemented by rows that can play a voice message. play and stop only switch between the
     * static icon and the animation.
     */
    public interface SoundAction {
        public void updateSoundLength(int duration);

        public void play();

        public void stop();
    }

    /**
     * Send or load status passed to setMessageState.
     */
    public static enum MessageState {
        NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING
    }

    private PopupWindow popupWindow;
    private final String chatKey;

    /**
     * Consult card row. A typeState of "7" shows a centred pill instead of the card and avatar.
     */
    private class ConsultMsgView extends BaseChatItem implements BaseAction {
        private LinearLayout contentLayout4;

        private TextView typeView, titleView, subtitleView;
        private HighlightTextView highlightText;
        private LinearLayout redPackageLayout;

        public ConsultMsgView(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams layoutParams;

            // -2 and -1 are WRAP_CONTENT and MATCH_PARENT throughout this file.
            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            contentLayout4 = new LinearLayout(context);
            contentLayout4.setOrientation(LinearLayout.VERTICAL);
            contentLayout4.setOnClickListener(this);
            contentLayout4.setOnLongClickListener(this);
            addView(contentLayout4, layoutParams);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(Utils.getRealPixel2(475), -2);
            RelativeLayout topLayout = new RelativeLayout(context);
            topLayout.setBackgroundResource(R.drawable.dw_chat_right_consult_top);
            contentLayout4.addView(topLayout, layoutParams2);

            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(R.drawable.dw_chat_consult_icon);
            // The id must be assigned before the RIGHT_OF and BELOW rules below read it through
            // getId().
            iconView.setId(Utils.generateViewId());
            topLayout.addView(iconView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            layoutParams.leftMargin = Utils.getRealPixel2(16);
            layoutParams.topMargin = Utils.getRealPixel2(7);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleView.setId(Utils.generateViewId());
            titleView.setTextColor(0xffffffff);
            titleView.setSingleLine();
            titleView.setEllipsize(TruncateAt.END);
            topLayout.addView(titleView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
            layoutParams.topMargin = Utils.getRealPixel2(8);
            layoutParams.leftMargin = Utils.getRealPixel2(16);
            subtitleView = new TextView(context);
            subtitleView.setSingleLine();
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            subtitleView.setTextColor(0xfffafafa);
            subtitleView.setId(Utils.generateViewId());
            topLayout.addView(subtitleView, layoutParams);

            layoutParams2 = new LinearLayout.LayoutParams(Utils.getRealPixel2(475), Utils.getRealPixel2(50));
            RelativeLayout bottomLayout = new RelativeLayout(context);
            bottomLayout.setBackgroundResource(R.drawable.dw_chat_right_consult_btm);
            contentLayout4.addView(bottomLayout, layoutParams2);

            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = Utils.getRealPixel2(15);
            typeView = new TextView(context);
            typeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            typeView.setTextColor(0xffaaaaaa);
            typeView.setSingleLine();
            typeView.setEllipsize(TruncateAt.END);
            bottomLayout.addView(typeView, layoutParams);

            // red package
            layoutParams = new RelativeLayout.LayoutParams(-1, Utils.getRealPixel2(56));
            // The pill row is added to the item itself rather than to contentLayout4, so it stays
            // visible while the card is hidden.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            redPackageLayout = new LinearLayout(context);
            redPackageLayout.setVisibility(View.GONE);
            redPackageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            redPackageLayout.setOnClickListener(this);
            addView(redPackageLayout, layoutParams);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0xffd8d9dd);
            // A radius of 28 is half the 56 height used for the pill, so its ends are fully round.
            gd.setCornerRadius(Utils.getRealPixel2(28));

            layoutParams2 = new LinearLayout.LayoutParams(-2, Utils.getRealPixel2(56));
            layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout topLayout1 = new LinearLayout(context);
            topLayout1.setPadding(Utils.getRealPixel2(30), 0, Utils.getRealPixel2(28), 0);
            topLayout1.setBackgroundDrawable(gd);
            topLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
            redPackageLayout.addView(topLayout1, layoutParams2);

            layoutParams2 = new LinearLayout.LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30));
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            ImageView iconView1 = new ImageView(context);
            iconView1.setImageResource(R.drawable.dw_chat_red_package_icon);
            topLayout1.addView(iconView1, layoutParams2);

            layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            layoutParams2.leftMargin = Utils.getRealPixel2(18);
            highlightText = new HighlightTextView(context);
            highlightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            highlightText.setTextColor(0xffffffff);
            highlightText.setHighlightText("讨教");
            highlightText.setHighlightTextColor(0xffffa530);
            topLayout1.addView(highlightText, layoutParams2);
        }

        private MQTTChatMsg chatMsg;

        @Override
        public void dispalyTime(boolean dispaly) {
            setTimeVisibility(dispaly);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click is delivered after it.
            showPopupWindow(v, chatMsg);
            return true;
        }

        @Override
        public void setIcon(Bitmap iconBmp) {
            setIconBitmap(iconBmp);
        }

        @Override
        public void setMessageState(MessageState state) {
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg info) {
            // A null message is ignored, and the item keeps showing its previous message.
            if (info != null) {
                chatMsg = info;
                setTime(chatMsg.time);
                typeView.setText(chatMsg.typeDes);
                titleView.setText(chatMsg.cardTitle);
                subtitleView.setText(chatMsg.content);
                highlightText.setText(chatMsg.content);

                // A typeState of "7" swaps the card for the centred pill and hides the avatar. Any
                // other value, including null, restores the card. Both branches set all three
                // views because the item is recycled.
                if (!TextUtils.isEmpty(chatMsg.typeState) && "7".equals(chatMsg.typeState)) {
                    redPackageLayout.setVisibility(View.VISIBLE);
                    contentLayout4.setVisibility(View.GONE);
                    setIconVisibility(View.GONE);
                } else {
                    redPackageLayout.setVisibility(View.GONE);
                    contentLayout4.setVisibility(View.VISIBLE);
                    setIconVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * System card row with a title, content, optional JSON detail lines and a description row.
     * Tapping it opens url.
     */
    private class CardMsgView extends RelativeLayout implements BaseAction {
        private TimeTextView timeView;
        private TextView titleView;
        private TextView contentView;
        private LinearLayout detailLayout;
        private TextView desView;
        private MQTTChatMsg chatMsg;

        public CardMsgView(Context context) {
            super(context);
            initViews(context);
            setOnClickListener(this);
        }

        /**
         * Takes milliseconds. Only the calendar day in the device's default time zone is compared.
         * A message from earlier today shows as HH:mm, while one from late yesterday shows as
         * yyyy.MM.dd HH:mm even if it is only minutes old.
         */
        @SuppressLint("SimpleDateFormat")
        private String formatTime(long timeMs) {
            SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd");
            String date = ft.format(timeMs);
            String today = ft.format(System.currentTimeMillis());
            boolean isToday = date.equals(today);
            String formatDate = null;
            if (isToday) { // 今天的只显示时分
                formatDate = new SimpleDateFormat("HH:mm").format(timeMs);
            } else { // 非今天的显示日期和时分
                formatDate = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(timeMs);
            }
            return formatDate;
        }

        private void initViews(Context context) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, Utils.getRealPixel2(45));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = Utils.getRealPixel2(70);
            timeView = new TimeTextView(context);
            timeView.setId(Utils.generateViewId());
            timeView.setVisibility(View.GONE);
            addView(timeView, layoutParams);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(0xffffffff);
            gradientDrawable.setStroke(1, 0xffe2e2e2);// 设置边框
            gradientDrawable.setCornerRadius(Utils.getRealPixel2(10));

            layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.addRule(RelativeLayout.BELOW, timeView.getId());
            layoutParams.leftMargin = Utils.getRealPixel2(40);
            layoutParams.rightMargin = Utils.getRealPixel2(40);
            layoutParams.topMargin = Utils.getRealPixel2(40);
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(Utils.getRealPixel2(27), Utils.getRealPixel2(25), Utils.getRealPixel2(27),
                    0);
            contentLayout.setBackground(gradientDrawable);
            addView(contentLayout, layoutParams);

            // titleView
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(-2, -2);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            titleView.setTextColor(0xff333333);
            contentLayout.addView(titleView, contentLayoutParams);

            // contentView
            contentLayoutParams = new LinearLayout.LayoutParams(-2, -2);
            contentLayoutParams.topMargin = Utils.getRealPixel2(10);
            contentView = new TextView(context);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contentView.setTextColor(0xff666666);
            contentLayout.addView(contentView, contentLayoutParams);

            // details layout
            contentLayoutParams = new LinearLayout.LayoutParams(-2, -2);
            detailLayout = new LinearLayout(context);
            detailLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.addView(detailLayout, contentLayoutParams);

            contentLayoutParams = new LinearLayout.LayoutParams(-2, Utils.getRealPixel2(70));
            contentLayoutParams.topMargin = Utils.getRealPixel2(25);
            RelativeLayout desLayout = new RelativeLayout(context);
            contentLayout.addView(desLayout, contentLayoutParams);

            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            desView = new TextView(context);
            desView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            desView.setTextColor(0xff999999);
            desView.setSingleLine();
            desView.setEllipsize(TruncateAt.END);
            desLayout.addView(desView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ImageView arrowView = new ImageView(context);
            arrowView.setImageResource(R.drawable.dw_framework_arrow_right_gray);
            desLayout.addView(arrowView, layoutParams);

            // A 1 px line across the top of the description row separates it from the text above.
            layoutParams = new RelativeLayout.LayoutParams(-1, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            View line = new View(context);
            line.setBackgroundColor(0xffebebeb);
            desLayout.addView(line, layoutParams);
        }

        /**
         * Rebuilds the detail rows from systemMsgDetail, a JSON array of strings. It reuses the
         * TextViews already in detailLayout because this view is recycled across messages.
         */
        private void fillDetails(String details) {
            if (!TextUtils.isEmpty(chatMsg.systemMsgDetail)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<String>>() {
                }.getType();// 获取 TypeToken<List<String>>的实际类型
                // A malformed string makes fromJson throw; nothing here catches it, so the
                // exception propagates out of setMqttChatMsg. An empty JSON array or a null result
                // hides the layout and leaves its existing rows untouched.
                List<String> msgDetails = gson.fromJson(chatMsg.systemMsgDetail, type);
                detailLayout.setVisibility(msgDetails != null && msgDetails.size() > 0 ? VISIBLE
                        : GONE);
                if (msgDetails != null && msgDetails.size() > 0) {
                    int detailCont = detailLayout.getChildCount();
                    // loopMax is the larger of the existing row count and the detail count. With 2
                    // rows and 4 details, rows 0 and 1 are rewritten and rows 2 and 3 are created.
                    // With 4 rows and 2 details, rows 2 and 3 are hidden.
                    int loopMax = detailCont;
                    if (msgDetails.size() > detailCont) { // 需要显示的详情比已有的多,则适当补充
                        loopMax = msgDetails.size();
                    }
                    for (int i = 0; i < loopMax; i++) {
                        // In the growing case the child count rises as rows are appended, so index
                        // i always names either a reused row or the next row to add.
                        if (loopMax > detailCont) {
                            if (i < detailLayout.getChildCount()) {
                                TextView detailView = (TextView) detailLayout.getChildAt(i);
                                detailView.setText(msgDetails.get(i));
                                // A reused row may have been hidden by an earlier, shorter
                                // message, so it is made visible again.
                                detailView.setVisibility(VISIBLE);
                            } else {
                                LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(-2, -2);
                                contentLayoutParams.topMargin = Utils.getRealPixel2(10);
                                TextView detailView = new TextView(getContext());
                                detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                                detailView.setTextColor(0xff666666);
                                detailView.setText(msgDetails.get(i));
                                // New rows take the default visibility, which is visible. They
                                // must stay TextViews because the reuse branches cast every child
                                // to TextView.
                                detailLayout.addView(detailView, contentLayoutParams);
                            }
                        } else {
                            TextView detailView = (TextView) detailLayout.getChildAt(i);
                            // In the shrinking or equal case, rows beyond the detail count are
                            // hidden rather than removed, so a later, longer list can reuse them.
                            if (i < msgDetails.size()) {
                                detailView.setVisibility(VISIBLE);
                                detailView.setText(msgDetails.get(i));
                            } else {
                                detailView.setVisibility(GONE);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void dispalyTime(boolean dispaly) {
            timeView.setVisibility(dispaly ? VISIBLE : GONE);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        @Override
        public void onClick(View v) {
            // Only messages that carry a url react to a tap.
            if (chatMsg != null && chatMsg.url != null) {
                Main.getInstance().openLink(chatMsg.url);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void setIcon(Bitmap iconBmp) {
        }

        @Override
        public void setMessageState(MessageState state) {
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg info) {
            if (info != null) {
                chatMsg = info;
                titleView.setText(chatMsg.cardTitle);
                contentView.setText(chatMsg.content);
                desView.setText(chatMsg.des);
                // time holds seconds; for example, 120 becomes 120000 ms. The L suffix keeps the
                // multiplication in long arithmetic.
                timeView.setText(formatTime(chatMsg.time * 1000L));
                // Visibility is first set from the raw string; fillDetails may hide the layout
                // again when the string parses to an empty list.
                detailLayout.setVisibility(TextUtils.isEmpty(chatMsg.systemMsgDetail) ? GONE : VISIBLE);
                fillDetails(chatMsg.systemMsgDetail);
            }
        }

    }

    /**
     * Reply balloon that shows a card's name, time and text above either a text body or a voice
     * row.
     */
    private class RightReplyItem extends BaseChatItemWithUser implements BaseAction, SoundAction {
        private MQTTChatMsg chatMsg;
        // right reply
        private TextView soundLengthView, cardTextView;
        private TextView contentView;
        private TextView nameView2, timeView2;
        private LinearLayout balloonLayout;
        private RelativeLayout soundLayout;
        private ImageView soundIconView;
        private ImageView soundAnimView;

        public RightReplyItem(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams layoutParams;

            // content view
            LinearLayout.LayoutParams contentLayoutParams;

            // content layout
            layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(475), -2);
            {
                balloonLayout = new LinearLayout(context);
                balloonLayout.setId(Utils.generateViewId());
                balloonLayout.setOrientation(LinearLayout.VERTICAL);
                balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom);
                balloonLayout.setOnClickListener(this);
                balloonLayout.setOnLongClickListener(this);
                addView(balloonLayout, layoutParams);

                contentLayoutParams = new LinearLayout.LayoutParams(-2, -2);
                contentLayoutParams.topMargin = Utils.getRealPixel2(20);
                RelativeLayout titleLayout = new RelativeLayout(context);
                balloonLayout.addView(titleLayout, contentLayoutParams);

                layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = Utils.getRealPixel2(37);
                nameView2 = new TextView(context);
                nameView2.setMaxWidth(Utils.getRealPixel2(300));
                nameView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                nameView2.setTextColor(0xff6d6540);
                nameView2.setSingleLine();
                nameView2.setId(Utils.generateViewId());
                nameView2.setEllipsize(TruncateAt.END);
                titleLayout.addView(nameView2, layoutParams);

                layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, nameView2.getId());
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = Utils.getRealPixel2(18);
                timeView2 = new TextView(context);
                timeView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                timeView2.setTextColor(0xff6d6540);
                timeView2.setSingleLine();
                timeView2.setEllipsize(TruncateAt.END);
                titleLayout.addView(timeView2, layoutParams);

                contentLayoutParams = new LinearLayout.LayoutParams(-2, -2);
                contentLayoutParams.topMargin = Utils.getRealPixel2(8);
                contentLayoutParams.leftMargin = Utils.getRealPixel2(37);
                contentLayoutParams.rightMargin = Utils.getRealPixel2(37);
                cardTextView = new TextView(context);
                cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                cardTextView.setTextColor(0xff6d6540);
                balloonLayout.addView(cardTextView, contentLayoutParams);

                contentLayoutParams = new LinearLayout.LayoutParams(-1, 1);
                contentLayoutParams.topMargin = Utils.getRealPixel2(23);
                View line = new View(context);
                line.setBackgroundColor(0xfff6d35e);
                balloonLayout.addView(line, contentLayoutParams);

                contentLayoutParams = new LinearLayout.LayoutParams(-2, -2);
                contentLayoutParams.topMargin = Utils.getRealPixel2(23);
                contentLayoutParams.leftMargin = Utils.getRealPixel2(26);
                contentLayoutParams.rightMargin = Utils.getRealPixel2(26);
                contentLayoutParams.bottomMargin = Utils.getRealPixel2(23);
                contentView = new TextView(context);
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                contentView.setTextColor(0xff333333);
                balloonLayout.addView(contentView, contentLayoutParams);

                contentLayoutParams = new LinearLayout.LayoutParams(-2, Utils.getRealPixel2(80));
                contentLayoutParams.leftMargin = Utils.getRealPixel2(20);
                soundLayout = new RelativeLayout(context);
                soundLayout.setVisibility(View.GONE);
                balloonLayout.addView(soundLayout, contentLayoutParams);

                layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = Utils.getRealPixel2(6);
                soundIconView = new ImageView(context);
                soundIconView.setImageResource(R.drawable.dw_chat_sound_ptt_action_l_3);
                soundIconView.setId(Utils.generateViewId());
                soundLayout.addView(soundIconView, layoutParams);

                layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = Utils.getRealPixel2(6);
                soundAnimView = new ImageView(context);
                soundAnimView.setImageResource(R.drawable.dw_chat_sound_anim_l);
                soundAnimView.setVisibility(View.GONE);
                soundLayout.addView(soundAnimView, layoutParams);

                layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, soundIconView.getId());
                layoutParams.leftMargin = Utils.getRealPixel2(18);
                soundLengthView = new TextView(context);
                // This overload uses scaled pixels, so this text follows the system font scale,
                // unlike the dip sizes used elsewhere.
                soundLengthView.setTextSize(15);
                soundLengthView.setId(Utils.generateViewId());
                soundLengthView.setTextColor(0xffd6912c);
                soundLayout.addView(soundLengthView, layoutParams);

            }

        }

        @Override
        public void dispalyTime(boolean dispaly) {
            setTimeVisibility(dispaly);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        @Override
        public void onClick(View v) {
            // Tapping the message that is playing stops it. Otherwise any other sound is stopped
            // first and this one is played. If playback fails and sound is a local path, the file
            // is fetched again from soundUrl.
            if (chatMsg != null && !TextUtils.isEmpty(chatMsg.sound)) {
                if (isPlayingSound(chatMsg)) {
                    stopPlaySound(true);
                    stop();
                } else {
                    stopPlaySound(false);
                    if (playSound(chatMsg)) {
                        play();
                    } else {
                        if (!TextUtils.isEmpty(chatMsg.sound)
                                && !chatMsg.sound.startsWith("http")) {
                            displaySound(chatMsg, chatMsg.soundUrl, false);
                        }
                    }

                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, chatMsg);
            return true;
        }

        @Override
        public void play() {
            soundIconView.setVisibility(View.INVISIBLE);
            soundAnimView.setVisibility(View.VISIBLE);
            // The cast holds only while soundAnimView shows an animation-list drawable;
            // setMqttChatMsg sets one in both balloon styles.
            AnimationDrawable ad = (AnimationDrawable) soundAnimView.getDrawable();
            ad.start();
        }

        @Override
        public void setIcon(Bitmap iconBmp) {
            setIconBitmap(iconBmp);
        }

        @Override
        public void setMessageState(MessageState state) {
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg info) {
            // Unlike the other item views, a null message is stored here. getItemInfo then returns
            // null while the views keep the previous content.
            this.chatMsg = info;
            if (chatMsg != null) {
                // Every drawable and colour is set in both branches because the view is reused. A
                // -1 result selects the card balloon with its own sound icons and a dark length
                // colour; dropping a reset from either branch would carry the previous message's
                // style over.
                int resourceId = getChatItemBalloom(chatMsg);
                if (resourceId != -1) {
                    balloonLayout.setBackgroundResource(resourceId);
                    soundAnimView.setImageResource(R.drawable.dw_chat_sound_anim_l);
                    soundIconView.setImageResource(R.drawable.dw_chat_sound_ptt_action_l_3);
                    soundLengthView.setTextColor(0xffd6912c);
                } else {
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
                    soundAnimView.setImageResource(R.drawable.dw_chat_sound_anim_l2);
                    soundIconView.setImageResource(R.drawable.dw_chat_sound_ptt_action_l2_3);
                    soundLengthView.setTextColor(0xff333333);
                }

                setTime(chatMsg.time);
                // For type 1 the row is attributed to the logged-in user, otherwise to the sender
                // uid. msgSeq is passed as a string.
                setUserId(1 == chatMsg.type ? Configure.getLoginUid() : chatMsg.uid, "" + chatMsg.msgSeq);

                // cardText1 takes priority over a user lookup keyed by cardTitle. If neither
                // yields a name, nameView2 keeps the text from the message it showed before.
                if (!TextUtils.isEmpty(chatMsg.cardText1)) {
                    nameView2.setText(chatMsg.cardText1);
                } else {
                    User userInfo = getUserInfo(chatMsg.cardTitle);
                    if (userInfo != null) {
                        nameView2.setText(userInfo.nickname);
                    }
                }
                SmileyParser parser = new SmileyParser(getContext());
                CharSequence textSpan = parser.replace4List(chatMsg.cardText3);
                cardTextView.setText(textSpan);

                parser = new SmileyParser(getContext());
                textSpan = parser.replace4List(chatMsg.content);
                contentView.setText(textSpan);

                updateSoundLength(chatMsg.soundLength);

                // timeView2 is shown first and hidden only when parsing fails, which covers a
                // null, empty or non-numeric cardText2. cardText2 holds seconds, so "120" gives
                // 120000 ms.
                try {
                    timeView2.setVisibility(View.VISIBLE);
                    long timeMs = Long.parseLong(chatMsg.cardText2) * 1000L;
                    timeView2.setText(ChatAdapter.this.formatTime(timeMs));
                } catch (Exception e) {
                    timeView2.setVisibility(View.GONE);
                }
                // A sound message replaces the text body with the sound row. Animation state is
                // reapplied from isPlayingSound because a recycled view may still be animating for
                // another message.
                if (!TextUtils.isEmpty(info.sound)) {
                    soundLayout.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    if (isPlayingSound(info)) {
                        play();
                    } else {
                        stop();
                    }
                    // A sound value starting with http is remote and is fetched through soundUrl.
                    // A local path whose file no longer exists is fetched again only when soundUrl
                    // is non-empty.
                    if (info.sound.startsWith("http")) {
                        setMessageState(MessageState.LOADING);
                        displaySound(info, info.soundUrl, false);
                    } else if (!TextUtils.isEmpty(info.sound) && !new File(info.sound).exists()) {
                        if (!TextUtils.isEmpty(info.soundUrl))
                            displaySound(info, info.soundUrl, false);
                    }
                } else {
                    soundLayout.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void stop() {
            // The icon is restored only when a drawable is present.
            AnimationDrawable ad = (AnimationDrawable) soundAnimView.getDrawable();
            if (ad != null) {
                ad.stop();
                soundIconView.setVisibility(View.VISIBLE);
                soundAnimView.setVisibility(View.GONE);
            }
        }

        @Override
        public void updateSoundLength(int length) {
            // Shows the length followed by a double quote mark, so 12 is displayed as 12".
            soundLengthView.setText(length + "\"");
        }
    }

    private View.OnClickListener itemClickListener;
    private Context context;

    private class TimeTextView extends TextView {
        public TimeTextView(Context context) {
            super(context);
            applyStyle(context);
        }

        private void applyStyle(Context context) {
            setGravity(Gravity.CENTER);
            // Long time labels are capped at half the screen width and ellipsized at the end.
            setMaxWidth(Utils.getScreenW() / 2);
            setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
            setSingleLine();
            setBackgroundResource(0);
            setTextColor(0xffbbbbbb);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            setEllipsize(TruncateAt.END);
        }

        public void setTime2(long time) {
            // time is a long, so time * 1000 converts seconds to milliseconds without int
            // overflow.
            setText(formatTime(time * 1000));
        }
    }
}
