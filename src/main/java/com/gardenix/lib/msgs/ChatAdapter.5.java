package com.gardenix.lib.msgs;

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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.ctrls.HighlightTextView;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;

public abstract class ChatAdapter extends BaseAdapter {
    
    private Context context;
    
    /**
     * Contract shared by every row view. It includes both click listener types so a row can
     * register itself on its own views.
     */
    public interface BaseAction extends View.OnClickListener, View.OnLongClickListener {
        void setMqttChatMsg(MQTTChatMsg msg);
        void setIcon(Bitmap bitmap);
        void setMessageState(MessageState state);
        void dispalyTime(boolean dispaly);
        MQTTChatMsg getItemInfo();
    }
    
    public static interface ImageAction {
        void onLoadFinish(MQTTChatMsg msg, Bitmap bm);
        void onProgress(MQTTChatMsg msg, int progress);
        void onProgressFinish(MQTTChatMsg msg);
    }
    
    public static interface SoundAction {
        void play();
        void stop();
        void updateSoundLength(int length);
    }
    
    public enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING
    }
    
    private MQTTChatMsg currentMsg;
    private View.OnClickListener itemClickListener;
    private final String chatKey;
    /**
     * Placeholder for share-card thumbnails, shown until a bitmap arrives and kept when a load
     * returns null.
     */
    private Bitmap defaultBitmap;
    
    /**
     * Incoming reply row. A card header (title, time, description) sits above either text content
     * or a sound bar, with a resend status to the right of the balloon.
     */
    private class LeftReplyItem extends BaseChatItemWithUser implements BaseAction, SoundAction {
        
        private MQTTChatMsg msg;
        private LinearLayout balloon;
        private TextView titleText;
        private TextView timeText;
        private TextView contentText;
        private TextView descText;
        private SendStatusView sendStateView;
        private RelativeLayout soundLayout;
        private ImageView soundAnimIcon;
        private ImageView soundIcon;
        private TextView soundLengthText;

        public LeftReplyItem(Context context) {
            super(context);
            buildLayout(context);
        }
        
        private void buildLayout(Context context) {
            LayoutParams lp = new LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            balloon = new LinearLayout(context);
            balloon.setId(Utils.generateViewId());
            balloon.setOrientation(LinearLayout.VERTICAL);
            balloon.setBackgroundResource(R.drawable.dw_chat_l_balloom);
            balloon.setOnClickListener(this);
            balloon.setOnLongClickListener(this);
            addView(balloon, lp);
            
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.topMargin = Utils.getRealPixel2(20);
            RelativeLayout info = new RelativeLayout(context);
            balloon.addView(info, llp);
            
            // The unqualified LayoutParams is RelativeLayout.LayoutParams. That is why addRule
            // works on rllp here and why rllp can later hold RelativeLayout.LayoutParams
            // instances.
            LayoutParams rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            rllp.leftMargin = Utils.getRealPixel2(37);
            
            titleText = new TextView(context);
            // The title is capped at 300 so that the time, placed right of it, still fits in the
            // 475-wide balloon.
            titleText.setMaxWidth(Utils.getRealPixel2(300));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            titleText.setTextColor(0xff6d6540);
            titleText.setSingleLine();
            titleText.setId(Utils.generateViewId());
            titleText.setEllipsize(TruncateAt.END);
            info.addView(titleText, rllp);
            timeText = new TextView(context);
            
            rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // This rule needs the id set on titleText above.
            rllp.addRule(RelativeLayout.RIGHT_OF, titleText.getId());
            rllp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            rllp.leftMargin = Utils.getRealPixel2(18);
            
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            timeText.setTextColor(0xff6d6540);
            timeText.setSingleLine();
            timeText.setEllipsize(TruncateAt.END);
            info.addView(timeText, rllp);
            
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.topMargin = Utils.getRealPixel2(8);
            llp.leftMargin = Utils.getRealPixel2(37);
            llp.rightMargin = Utils.getRealPixel2(37);
            
            descText = new TextView(context);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            descText.setTextColor(0xff6d6540);
            balloon.addView(descText, llp);
            
            // A one-pixel divider across the balloon, between the header and the content.
            llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            llp.topMargin = Utils.getRealPixel2(23);
            
            View line = new View(context);
            line.setBackgroundColor(0xfff6d35e);
            balloon.addView(line, llp);
            
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.topMargin = Utils.getRealPixel2(23);
            llp.leftMargin = Utils.getRealPixel2(26);
            llp.rightMargin = Utils.getRealPixel2(26);
            llp.bottomMargin = Utils.getRealPixel2(23);
            
            contentText = new TextView(context);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            contentText.setTextColor(0xff333333);
            balloon.addView(contentText, llp);
            
            //Sound Layout
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
            llp.leftMargin = Utils.getRealPixel2(20);
            
            soundLayout = new RelativeLayout(context);
            // Hidden until a message with sound is bound. It then takes the place of contentText.
            soundLayout.setVisibility(View.GONE);
            balloon.addView(soundLayout, llp);
            
            rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, TRUE);
            rllp.leftMargin = Utils.getRealPixel2(6);
            soundIcon = new ImageView(context);
            soundIcon.setImageResource(R.drawable.dw_chat_sound_ptt_action_l_3);
            soundIcon.setId(Utils.generateViewId());
            soundLayout.addView(soundIcon, rllp);
            
            rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, TRUE);
            rllp.leftMargin = Utils.getRealPixel2(6);
            soundAnimIcon = new ImageView(context);
            soundAnimIcon.setImageResource(R.drawable.dw_chat_sound_anim_l);
            // Shown only while playing. It shares soundIcon's position and swaps with it in play()
            // and stop().
            soundAnimIcon.setVisibility(View.GONE);
            soundLayout.addView(soundAnimIcon, rllp);
            
            rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            // This rule needs the id set on soundIcon above. soundAnimIcon has none, so the length
            // text always follows the static icon's slot.
            rllp.addRule(RelativeLayout.RIGHT_OF, soundIcon.getId());
            rllp.leftMargin = Utils.getRealPixel2(18);
            soundLengthText = new TextView(context);
            // Without a unit, setTextSize uses sp, so this text follows the user's font scale
            // while the other texts here use dip.
            soundLengthText.setTextSize(15);
            soundLengthText.setId(Utils.generateViewId());
            soundLengthText.setTextColor(0xffd6912c);
            soundLayout.addView(soundLengthText, rllp);
            
            rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The send-status view sits right of the balloon and is aligned to its bottom. Both
            // rules use the id given to the balloon in the first step, so that setId call must
            // stay before this point.
            rllp.addRule(ALIGN_BOTTOM, balloon.getId());
            rllp.bottomMargin = Utils.getRealPixel2(15);
            rllp.addRule(RIGHT_OF, balloon.getId());
            sendStateView = new SendStatusView(context);
            sendStateView.hide();
            addView(sendStateView, rllp);
            
            // The listener reads the msg field when tapped, not when it is built. A recycled row
            // therefore resends whichever message is bound at that moment.
            sendStateView.setResendListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    sendStateView.showSending();
                    sendMsg(msg);
                }
            });
        }
        
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            // The field is set even when msg is null, so getItemInfo and the click handlers see
            // null afterwards. LeftConsultItem instead keeps its previous message when given null.
            this.msg = msg;
            if(msg != null){
                // A balloon id of -1 selects the card style. Both branches set the balloon, both
                // sound drawables and the length color, because a recycled row may still carry the
                // other style.
                int balloomId = getChatItemBalloom(msg);
                if (balloomId != -1) {
                    balloon.setBackgroundResource(balloomId);
                    soundAnimIcon.setImageResource(R.drawable.dw_chat_sound_anim_l);
                    soundIcon.setImageResource(R.drawable.dw_chat_sound_ptt_action_l_3);
                    soundLengthText.setTextColor(0xffd6912c);
                } else {
                    balloon.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
                    soundAnimIcon.setImageResource(R.drawable.dw_chat_sound_anim_l2);
                    soundIcon.setImageResource(R.drawable.dw_chat_sound_ptt_action_l2_3);
                    soundLengthText.setTextColor(0xff333333);
                }
                setTime(msg.time);
                String understandUid = null;
                // When type is 1, the row is tied to the logged-in uid instead of msg.uid.
                if (msg.type == 1) {
                    understandUid = Configure.getLoginUid();
                } else {
                    understandUid = msg.uid;
                }
                setUserId(understandUid, msg.msgSeq + "");
                
                if (!TextUtils.isEmpty(msg.cardText1)) {
                    titleText.setText(msg.cardText1);
                } else {
                    // Without cardText1, the title falls back to the nickname of the user looked
                    // up by cardTitle. When no user is found, the text is left as it was.
                    User user = getUserInfo(msg.cardTitle);
                    if (user != null) {
                       titleText.setText(user.nickname); 
                    }
                }
                
                descText.setText(new SmileyParser(getContext()).replace4List(msg.cardText3));
                contentText.setText(new SmileyParser(getContext()).replace4List(msg.content));
                updateSoundLength(msg.soundLength);
                
                // cardText2 holds seconds and is scaled to milliseconds before formatting, e.g.
                // "90" becomes 90000. A null or non-numeric value throws and hides the time. The
                // view is made visible first because a recycled row may have hidden it.
                try {
                    timeText.setVisibility(View.VISIBLE);
                    long time = Long.parseLong(msg.cardText2);
                    timeText.setText(formatTime(time * 1000));
                } catch (Exception e) {
                    timeText.setVisibility(View.GONE);
                }
                
                if (!TextUtils.isEmpty(msg.sound)) {
                    soundLayout.setVisibility(VISIBLE);
                    contentText.setVisibility(GONE);
                    // Playback state is reapplied on every bind, since the row may be reused from
                    // a message that was animating.
                    if (isPlayingSound(msg)) {
                        play();
                    } else {
                        stop();
                    }
                    // A sound value starting with "http" is remote and is fetched from soundUrl. A
                    // local path whose file is gone is fetched again only when soundUrl is
                    // present.
                    if(msg.sound.startsWith("http")){
                        setMessageState(MessageState.LOADING);
                        displaySound(msg, msg.soundUrl, false);
                    } else if (!TextUtils.isEmpty(msg.sound) && !new File(msg.sound).exists() && !TextUtils.isEmpty(msg.soundUrl)) {
                        displaySound(msg, msg.soundUrl, false);
                    }
                } else {
                    soundLayout.setVisibility(GONE);
                    contentText.setVisibility(VISIBLE);
                }
            }
        }
        
        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }
        
        @Override
        public void setMessageState(MessageState messageState) {
            // LOADING and LOAD_FAIL fall through to hide, so only SENDING and SEND_FAIL show a
            // status.
            if (messageState == MessageState.NORMAL) {
                sendStateView.hide();
            } else if (messageState == MessageState.SEND_FAIL) {
                sendStateView.showFailed();
            } else if (messageState == MessageState.SENDING)  {
                sendStateView.showSending();
            } else {
                sendStateView.hide();
            }
        }
        
        @Override
        public void onClick(View v) {
            // A tap on a playing message stops it. Otherwise current playback is stopped first and
            // this message is started. If a local file fails to start, it is fetched from
            // soundUrl.
            if (msg != null && !TextUtils.isEmpty(msg.sound)) {
                if (isPlayingSound(msg)) {
                    stopPlaySound(true);
                    stop();
                } else {
                    stopPlaySound(false);
                    if (playSound(msg)) {
                        play();
                    } else if (!TextUtils.isEmpty(msg.sound) && !msg.sound.startsWith("http")) {
                        displaySound(msg, msg.soundUrl, false);
                    }
                }
            }
        }
        
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the click listener does not also fire.
            showPopupWindow(v, msg);
            return true;
        }

        @Override
        public void play() {
            // INVISIBLE rather than GONE keeps the static icon's slot. soundLengthText is laid out
            // RIGHT_OF it, so it does not jump left while the animation plays on top at the same
            // position.
            soundIcon.setVisibility(INVISIBLE);
            soundAnimIcon.setVisibility(VISIBLE);
            // The drawable must come from an animation-list resource, or this cast throws. Unlike
            // stop(), this method has no null check.
            AnimationDrawable anim = (AnimationDrawable)soundAnimIcon.getDrawable();
            anim.start();
        }

        @Override
        public void stop() {
            AnimationDrawable anim = (AnimationDrawable)soundAnimIcon.getDrawable();
            // The icons are swapped back only when a drawable is present.
            if (anim != null) {
                anim.stop();
                soundIcon.setVisibility(VISIBLE);
                soundAnimIcon.setVisibility(GONE);
            }
        }

        @Override
        public void updateSoundLength(int second) {
            // Shows seconds with a trailing double quote, e.g. 12 shows as 12".
            soundLengthText.setText(second + "\"");
        }

        @Override
        public void dispalyTime(boolean dispaly) {
            setTimeVisibility(dispaly);
        }
        
        @Override
        public MQTTChatMsg getItemInfo() {
            return msg;
        }
    }
    
    /**
     * Incoming consult row, shown either as a card or, for typeState "7", as a red package pill.
     */
    private class LeftConsultItem extends BaseChatItemWithUser implements BaseAction {
        private MQTTChatMsg msg;
        private TextView titleText;
        private TextView contentText;
        private LinearLayout cardLayout;
        private LinearLayout redPackageLayout;
        private HighlightTextView highlightText;
        private TextView typeDesText;
        public LeftConsultItem(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            cardLayout = new LinearLayout(context);
            cardLayout.setOrientation(LinearLayout.VERTICAL);
            cardLayout.setOnClickListener(this);
            cardLayout.setOnLongClickListener(this);
            addView(cardLayout, lp);
            
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            RelativeLayout card = new RelativeLayout(context);
            card.setBackgroundResource(R.drawable.dw_chat_left_consult_top);
            cardLayout.addView(card, llp);
            
            LayoutParams rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ImageView iconImage = new ImageView(context);
            iconImage.setImageResource(R.drawable.dw_chat_consult_icon);
            iconImage.setId(Utils.generateViewId());
            card.addView(iconImage, rllp);
            
            rllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.RIGHT_OF, iconImage.getId());
            rllp.leftMargin = Utils.getRealPixel2(16);
            rllp.topMargin = Utils.getRealPixel2(7);
            
            titleText = new TextView(context);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleText.setId(Utils.generateViewId());
            titleText.setTextColor(0xffffffff);
            titleText.setSingleLine();
            titleText.setEllipsize(TruncateAt.END);
            card.addView(titleText, rllp);
            
            rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.RIGHT_OF, iconImage.getId());
            rllp.addRule(RelativeLayout.BELOW, titleText.getId());
            rllp.leftMargin = Utils.getRealPixel2(16);
            rllp.topMargin = Utils.getRealPixel2(8);
            
            contentText = new TextView(context);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            contentText.setTextColor(0xfffafafa);
            contentText.setId(Utils.generateViewId());
            
            card.addView(contentText, rllp);
            
            llp = new LinearLayout.LayoutParams(Utils.getRealPixel2(475), Utils.getRealPixel2(50));
            RelativeLayout bottom = new RelativeLayout(context);
            bottom.setBackgroundResource(R.drawable.dw_chat_left_consult_btm);
            cardLayout.addView(bottom, llp);
            
            rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            rllp.leftMargin = Utils.getRealPixel2(15);
            
            typeDesText = new TextView(context);
            typeDesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            typeDesText.setTextColor(0xffaaaaaa);
            typeDesText.setSingleLine();
            typeDesText.setEllipsize(TruncateAt.END);
            bottom.addView(typeDesText, rllp);
            
            // The red package pill is added to the row itself, not to cardLayout, so it stays
            // visible when the card is hidden.
            rllp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(56));
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
            
            redPackageLayout = new LinearLayout(context);
            redPackageLayout.setVisibility(View.GONE);
            redPackageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            redPackageLayout.setOnClickListener(this);
            addView(redPackageLayout, rllp);
            
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0xffd8d9dd);
            // A radius of 28 is half the 56 height, which gives the pill fully rounded ends.
            gd.setCornerRadius(Utils.getRealPixel2(28));
            
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(56));
            llp.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout bg = new LinearLayout(context);
            bg.setPadding(Utils.getRealPixel2(30), 0, Utils.getRealPixel2(28), 0);
            bg.setBackgroundDrawable(gd);
            bg.setGravity(Gravity.CENTER_HORIZONTAL);
            redPackageLayout.addView(bg, llp);
            
            llp = new LinearLayout.LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30));
            llp.gravity = Gravity.CENTER_VERTICAL;
            
            ImageView iconImg = new ImageView(context);
            iconImg.setImageResource(R.drawable.dw_chat_red_package_icon);
            bg.addView(iconImg, llp);
            
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_VERTICAL;
            llp.leftMargin = Utils.getRealPixel2(18);
            
            highlightText = new HighlightTextView(context);
            highlightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            highlightText.setTextColor(0xffffffff);
            highlightText.setHighlightText("讨教");
            highlightText.setHighlightTextColor(0xffffa530);
            bg.addView(highlightText, llp);
        }
        
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            if (msg != null) {
                this.msg = msg;
                setTime(msg.time);
                String understandUid = null;
                if (msg.type == 1) {
                    understandUid = Configure.getLoginUid();
                } else {
                    understandUid = msg.uid;
                }
                setUserId(understandUid, msg.msgSeq + "");
                typeDesText.setText(msg.typeDes);
                titleText.setText(msg.cardTitle);
                contentText.setText(msg.content);
                highlightText.setText(msg.content);
                // typeState "7" swaps the card and avatar for the centered red package pill. Any
                // other value restores them.
                if (!TextUtils.isEmpty(this.msg.typeState) && "7".equals(this.msg.typeState)) {
                    redPackageLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.GONE);
                    setIconVisibility(View.GONE);
                } else {
                    redPackageLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.VISIBLE);
                    setIconVisibility(View.VISIBLE);
                }
            }
        }
        
        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }
        
        @Override
        public void setMessageState(MessageState messageState) {
            
        }
        
        @Override
        public void onClick(View v) {
            if (msg != null && !TextUtils.isEmpty(msg.typeId)) {

            }
        }
        
        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, msg);
            return true;
        }
        
        @Override
        public void dispalyTime(boolean dispaly) {
            setTimeVisibility(dispaly);
        }
        
        @Override
        public MQTTChatMsg getItemInfo() {
            return msg;
        }
    }
    
    /**
     * Outgoing share card with a thumbnail, title and summary. It implements ImageAction to
     * receive its thumbnail.
     */
    public class TypeRightShareCard extends BaseChatItem implements BaseAction, ImageAction {
        private MQTTChatMsg msg;
        private ImageView thumbImage;
        private TextView titleText;
        private RelativeLayout balloon;
        private TextView contentText;
        private ImageView videoIcon;

        public TypeRightShareCard(Context context) {
            super(context);
            buildLayout(context);
        }
        
        private void buildLayout(Context context) {
            LayoutParams lp = new LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            balloon = new RelativeLayout(context);
            balloon.setOnClickListener(this);
            balloon.setBackgroundResource(R.drawable.dw_chat_r_balloom_card);
            addView(balloon, lp);
            
            // The thumb area is 190 tall and the image 150, centered, leaving 20 above and below.
            // The title's 20 top margin and the content's 20 bottom margin line them up with the
            // image edges.
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(190));
            RelativeLayout thumbLayout = new RelativeLayout(context);
            thumbLayout.setId(Utils.generateViewId());
            balloon.addView(thumbLayout, rllp);
            
            rllp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(150), Utils.getRealPixel2(150));
            rllp.leftMargin = Utils.getRealPixel2(20);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            thumbImage = new ImageView(context);
            thumbImage.setScaleType(ScaleType.CENTER_CROP);
            thumbImage.setImageBitmap(defaultBitmap);
            thumbLayout.addView(thumbImage, rllp);
            
            rllp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(60), Utils.getRealPixel2(60));
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
            videoIcon = new ImageView(context);
            videoIcon.setImageResource(R.drawable.dw_chat_resource_video_icon);
            videoIcon.setVisibility(View.GONE);
            thumbLayout.addView(videoIcon, rllp);
            
            rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.RIGHT_OF, thumbLayout.getId());
            rllp.addRule(RelativeLayout.ALIGN_TOP, thumbLayout.getId());
            rllp.leftMargin = Utils.getRealPixel2(17);
            rllp.topMargin = Utils.getRealPixel2(20);
            rllp.rightMargin = Utils.getRealPixel2(15);
            
            titleText = new TextView(context);
            titleText.setId(Utils.generateViewId());
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            titleText.setTextColor(0xff333333);
            titleText.setMaxLines(2);
            titleText.setEllipsize(TruncateAt.END);
            balloon.addView(titleText, rllp);
            
            rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.RIGHT_OF, thumbLayout.getId());
            rllp.addRule(RelativeLayout.ALIGN_BOTTOM, thumbLayout.getId());
            rllp.bottomMargin = Utils.getRealPixel2(20);
            rllp.leftMargin = Utils.getRealPixel2(17);
            
            contentText = new TextView(context);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contentText.setTextColor(0xff999999);
            contentText.setMaxLines(2);
            contentText.setEllipsize(TruncateAt.END);
            balloon.addView(contentText, rllp);
            
        }
        
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;
            if(msg != null){
                setTime(msg.time);
                int balloomId = getChatItemBalloom(msg);
                if (balloomId != -1) {
                    balloon.setBackgroundResource(balloomId);
                } else {
                    balloon.setBackgroundResource(R.drawable.dw_chat_r_balloom_card);
                }
                // resType "video" overlays the video icon, centered on the thumbnail.
                if ("video".equals(msg.resType)) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }
                titleText.setText(msg.cardTitle);
                contentText.setText(msg.content);
                // A memory-cache hit is shown at once. A miss waits for onLoadFinish.
                Bitmap bm = getMemoryCache(msg.thumb);
                if (bm == null) {
                    // The placeholder is set before loading, so a recycled row never shows the
                    // previous message's thumbnail while the new one loads.
                    thumbImage.setImageBitmap(defaultBitmap);
                    loadImage(false, this.msg);
                } else {
                    thumbImage.setImageBitmap(bm);
                }
            }
        }
        
        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }
        
        @Override
        public void setMessageState(MessageState messageState) {
            
        }
        
        @Override
        public void onClick(View v) {
            // A tap opens the card's link only when it has one.
            if (msg != null && !TextUtils.isEmpty(msg.url)) {
                Main.getInstance().openLink(msg.url);
            }
        }
        
        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, msg);
            return true;
        }
        
        @Override
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
            // Loads finish asynchronously. Comparing ids drops a result for a message this
            // recycled row no longer shows.
            if (msg == null || !msg.id.equals(this.msg.id)) {
                return;
            }
            if (bitmap != null) {
                thumbImage.setImageBitmap(bitmap);
            } else {
                thumbImage.setImageBitmap(defaultBitmap);
            }
        }
        
        @Override
        public void onProgressFinish(MQTTChatMsg msg) {

        }
        
        @Override
        public void onProgress(MQTTChatMsg msg, int progress) {

        }
        
        @Override
        public void dispalyTime(boolean dispaly) {
            setTimeVisibility(dispaly);
        }
        
        @Override
        public MQTTChatMsg getItemInfo() {
            return msg;
        }
    }
}
