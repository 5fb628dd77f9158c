package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;

/**
 * Base adapter for chat rows. It builds the left and right text and sound rows, and subclasses
 * supply the rest.
 */
public abstract class ChatAdapter extends BaseAdapter {
    private Context context;
    private Bitmap defaultBitmap;
    private View.OnClickListener itemClickListener;
    private int contentMargin;
    private final String chatKey;
    private int avatarSize;
    private int gap;

    private MQTTChatMsg currentMsg;
    private PopupWindow popupWindow;

    /**
     * Text rows use only NORMAL, SEND_FAIL and SENDING. The LOADING states matter for sound rows.
     */
    public enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING
    }

    /**
     * Common contract for every row view. The adapter binds a message, avatar, state and time
     * visibility through it, and the row handles its own clicks and long clicks.
     */
    public interface BaseAction extends View.OnClickListener, View.OnLongClickListener {
        MQTTChatMsg getItemInfo();

        void setIcon(Bitmap bitmap);

        void setMessageState(MessageState state);

        void dispalyTime(boolean flag);

        void setMqttChatMsg(MQTTChatMsg msg);
    }

    /**
     * Implemented by sound rows only. play() and stop() change just the row's look, and the audio
     * itself is driven by playSound and stopPlaySound.
     */
    public interface SoundAction {
        void play();

        void stop();

        void updateSoundLength(int duration);
    }

    private class TimeTextView extends TextView {

        public TimeTextView(Context context) {
            super(context);
            applyStyle(context);
        }

        private void applyStyle(Context context) {
            setGravity(Gravity.CENTER);
            // Capped at half the screen width. Longer labels stay on one line and end in an
            // ellipsis.
            setMaxWidth(Utils.getScreenW() / 2);
            setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
            setSingleLine();
            setBackgroundResource(0);
            setTextColor(0xffbbbbbb);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            setEllipsize(TextUtils.TruncateAt.END);
        }

        public void setTime2(long time) {
            // The stored time is in seconds and formatTime takes milliseconds, so it is scaled by
            // 1000; 60 becomes 60000.
            setText(formatTime(1000L * time));
        }
    }

    private class LeftTextItem extends BaseChatItemWithUser implements BaseAction {
        private TextView contentText;
        private MQTTChatMsg msg;

        private SendStatusView statusView;

        // last touch point, used to place the long-click popup
        float touchX;
        float touchY;

        public LeftTextItem(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            contentText = new TextView(context);
            contentText.setId(Utils.generateViewId());
            contentText.setTextColor(0xff333333);
            contentText.setMaxWidth(Utils.getRealPixel2(435));
            contentText.setGravity(Gravity.CENTER_VERTICAL);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            contentText.setLineSpacing(Utils.getRealPixel2(5), 1f);
            contentText.setAutoLinkMask(Linkify.WEB_URLS);
            contentText.setBackgroundResource(R.drawable.dw_chat_l_balloom);
            addView(contentText, params);

            params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The status view hangs at the bottom right of the bubble and needs contentText's id,
            // which is why the id is generated before this point.
            params.addRule(RelativeLayout.RIGHT_OF, contentText.getId());
            statusView = new SendStatusView(context);
            statusView.setId(Utils.generateViewId());
            addView(statusView, params);

            statusView.setResendListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    statusView.showSending();
                    // Resend only runs for type 1, the type that setUserId maps to the logged-in
                    // user. The sending spinner is shown before the check either way.
                    if (msg.type == 1) {
                        sendMsg(msg);
                    }
                }
            });

            contentText.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only records the point for the long-click popup. Returning false lets the
                    // event go on to the long-click and link handling. The coordinates are
                    // relative to contentText.
                    touchX = event.getX();
                    touchY = event.getY();
                    return false;
                }
            });
            contentText.setOnLongClickListener(this);
        }

        @Override
        public void dispalyTime(boolean flag) {
            setTimeVisibility(flag);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return msg;
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(contentText, msg, (int) touchX, (int) touchY);
            return true;
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        @Override
        public void setMessageState(MessageState state) {
            // Text rows react only to NORMAL, SEND_FAIL and SENDING. LOADING and LOAD_FAIL fall
            // through and hide the status view.
            if (state == MessageState.NORMAL) {
                statusView.hide();
            } else if (state == MessageState.SEND_FAIL) {
                statusView.showFailed();
            } else if (state == MessageState.SENDING) {
                statusView.showSending();
            } else {
                statusView.hide();
            }
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;

            if (msg != null) {
                int balloomResid = getChatItemBalloom(msg);
                // -1 means no special balloon for this message, so the default left balloon is put
                // back. A recycled row could otherwise keep the previous message's balloon.
                if (balloomResid != -1) {
                    contentText.setBackgroundResource(balloomResid);
                } else {
                    contentText.setBackgroundResource(R.drawable.dw_chat_l_balloom);
                }
                // Padding is set after the background on purpose: a background drawable that
                // carries its own padding replaces the view's padding when applied. Reversing the
                // order would lose these values on every rebind.
                contentText.setPadding(Utils.getRealPixel2(37), Utils.getRealPixel2(20), //
                        Utils.getRealPixel2(25), Utils.getRealPixel2(20));

                setTime(msg.time);
                // Type 1 rows show the logged-in user. Other rows show the sender's uid, and
                // msgSeq is passed as a string.
                setUserId(1 == msg.type ? Configure.getLoginUid() : msg.uid, "" + msg.msgSeq);

                // Setting the text first lets the auto-link mask turn web URLs into URLSpans. The
                // block below reads those spans from the first result (sp1), clears every span on
                // a copy, puts the smiley spans back and re-adds each URL range as a LinkSpan, so
                // a tap goes through openLink. If the first result is not Spannable, the
                // replace4List text stays as it is.
                contentText.setText(new SmileyParser(getContext()).replace4List(msg.content));
                CharSequence text = contentText.getText();
                if (text != null && text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp1 = (Spannable) text;
                    URLSpan[] urls = sp1.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style2 = new SpannableStringBuilder(text);
                    style2.clearSpans();
                    new SmileyParser(getContext()).setSmileSpan(style2, text.toString());
                    if (urls != null) {
                        for (URLSpan span : urls) {
                            style2.setSpan(new LinkSpan(span.getURL()), sp1.getSpanStart(span),
                                    sp1.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                    contentText.setText(style2);
                }

            }
        }
    }

    private class RightTextItem extends BaseChatItem implements BaseAction {
        private TextView contentText;
        private MQTTChatMsg msg;

        private SendStatusView statusView;

        // last touch point, used to place the long-click popup
        float touchX;
        float touchY;

        public RightTextItem(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            statusView = new SendStatusView(context);
            statusView.setId(Utils.generateViewId());
            addView(statusView, params);

            params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // The bubble is placed right of the status view, so the status sits to its left. The
            // status view must be added first so its id exists.
            params.addRule(RelativeLayout.RIGHT_OF, statusView.getId());

            contentText = new TextView(context);
            contentText.setTextColor(0xff333333);
            contentText.setMaxWidth(Utils.getRealPixel2(435));
            contentText.setGravity(Gravity.CENTER_VERTICAL);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            contentText.setId(Utils.generateViewId());
            contentText.setLineSpacing(Utils.getRealPixel2(5), 1f);
            contentText.setBackgroundResource(R.drawable.dw_chat_r_balloom);
            contentText.setAutoLinkMask(Linkify.WEB_URLS);
            addView(contentText, params);

            statusView.setResendListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    statusView.showSending();
                    sendMsg(msg);
                }
            });

            contentText.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchX = event.getX();
                    touchY = event.getY();
                    return false;
                }
            });
            contentText.setOnLongClickListener(this);
        }

        @Override
        public void dispalyTime(boolean flag) {
            setTimeVisibility(flag);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return msg;
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // v is contentText here, the only view with this listener, so the touch point lines up
            // with it.
            showPopupWindow(v, msg, (int) touchX, (int) touchY);
            return true;
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        @Override
        public void setMessageState(MessageState state) {
            if (state == MessageState.NORMAL) {
                statusView.hide();
            } else if (state == MessageState.SEND_FAIL) {
                statusView.showFailed();
            } else if (state == MessageState.SENDING) {
                statusView.showSending();
            } else {
                statusView.hide();
            }
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;

            if (msg != null) {
                int balloomResid = getChatItemBalloom(msg);
                if (balloomResid != -1) {
                    contentText.setBackgroundResource(balloomResid);
                } else {
                    contentText.setBackgroundResource(R.drawable.dw_chat_r_balloom);
                }
                contentText.setPadding(Utils.getRealPixel2(25), Utils.getRealPixel2(20), //
                        Utils.getRealPixel2(37), Utils.getRealPixel2(20));

                setTime(msg.time);

                contentText.setText(new SmileyParser(getContext()).replace4List(msg.content));
                CharSequence text = contentText.getText();
                if (text != null && text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp1 = (Spannable) text;
                    URLSpan[] urls = sp1.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style2 = new SpannableStringBuilder(text);
                    style2.clearSpans();
                    new SmileyParser(getContext()).setSmileSpan(style2, text.toString());
                    if (urls != null) {
                        for (URLSpan span : urls) {
                            style2.setSpan(new LinkSpan(span.getURL()), sp1.getSpanStart(span),
                                    sp1.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                    contentText.setText(style2);
                }

            }
        }

    }

    /**
     * Replaces the auto-link URLSpan so link taps go through openLink.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // An empty url does nothing.
            if (!TextUtils.isEmpty(url)) {
                Main.getInstance().openLink(url);
            }
        }

    }

    private class LeftSoundItem extends BaseChatItemWithUser implements BaseAction, SoundAction {
        private RelativeLayout balloonLayout;
        private TextView durationText;
        private ImageView pttIcon;
        private ImageView animImage;
        private ImageView unreadDot;
        private MQTTChatMsg msg;

        private SendStatusView statusView;

        public LeftSoundItem(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            RelativeLayout container = new RelativeLayout(context);
            // The minimum width keeps very short clips from collapsing the row.
            container.setMinimumWidth(Utils.getRealPixel2(100));
            container.setId(Utils.generateViewId());
            addView(container, params);

            // The balloon height is fixed and its width is set later by updateSoundLength, so the
            // WRAP_CONTENT width below is only a starting value.
            int balloomHeight = Utils.getRealPixel2(80);

            params = new RelativeLayout.LayoutParams( //
                    RelativeLayout.LayoutParams.WRAP_CONTENT, //
                    balloomHeight);
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_LEFT);

            balloonLayout = new RelativeLayout(context);
            balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom);
            balloonLayout.setId(Utils.generateViewId());
            balloonLayout.setOnClickListener(this);
            balloonLayout.setOnLongClickListener(this);
            container.addView(balloonLayout, params);

            // layout details
            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_LEFT);
            params.leftMargin = Utils.getRealPixel2(16);
            pttIcon = new ImageView(context);
            pttIcon.setImageResource(R.drawable.dw_chat_sound_ptt_action_l_3);
            pttIcon.setId(Utils.generateViewId());
            balloonLayout.addView(pttIcon, params);

            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_LEFT);
            params.leftMargin = Utils.getRealPixel2(16);
            // animImage sits exactly over pttIcon with the same rules and margin. Only one of the
            // two is visible at a time.
            animImage = new ImageView(context);
            animImage.setImageResource(R.drawable.dw_chat_sound_anim_l);
            animImage.setVisibility(View.GONE);
            balloonLayout.addView(animImage, params);

            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.addRule(RIGHT_OF, pttIcon.getId());
            params.leftMargin = Utils.getRealPixel2(18);
            durationText = new TextView(context);
            durationText.setTextSize(15);
            durationText.setId(Utils.generateViewId());
            durationText.setTextColor(0xffd6912c);
            balloonLayout.addView(durationText, params);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(Utils.getRealPixel2(5));
            drawable.setColor(0xfffe4949);
            // A 10 by 10 square with a corner radius of 5 draws as a circle.
            params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(10), Utils.getRealPixel2(10));
            params.leftMargin = Utils.getRealPixel2(10);
            params.addRule(CENTER_VERTICAL);
            params.addRule(RIGHT_OF, balloonLayout.getId());
            unreadDot = new ImageView(context);
            unreadDot.setVisibility(View.GONE);
            unreadDot.setId(Utils.generateViewId());
            unreadDot.setBackgroundDrawable(drawable);
            container.addView(unreadDot, params);

            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Utils.getRealPixel2(15);
            params.addRule(ALIGN_PARENT_BOTTOM);
            // Chained after the unread dot, so the status stays clear of the dot when it is shown.
            // When the dot is GONE, the status view moves up next to the balloon.
            params.addRule(RIGHT_OF, unreadDot.getId());
            statusView = new SendStatusView(context);
            container.addView(statusView, params);

            statusView.setResendListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    statusView.showSending();
                    if (msg.type == 1) {
                        sendMsg(msg);
                    }
                }
            });
        }

        @Override
        public void dispalyTime(boolean flag) {
            setTimeVisibility(flag);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return msg;
        }

        @Override
        public void play() {
            unreadDot.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps pttIcon's space, so durationText, placed RIGHT_OF
            // pttIcon, does not jump while the animation is shown.
            pttIcon.setVisibility(View.INVISIBLE);
            animImage.setVisibility(View.VISIBLE);
            // The cast assumes the image is an AnimationDrawable; any other drawable type throws
            // here. Unlike stop(), there is no null check.
            AnimationDrawable drawable = (AnimationDrawable) animImage.getDrawable();
            drawable.start();
        }

        @Override
        public void stop() {
            AnimationDrawable drawable = (AnimationDrawable) animImage.getDrawable();
            // Visibility is reset only when a drawable exists, so with no drawable the views keep
            // their current state.
            if (drawable != null) {
                drawable.stop();
                pttIcon.setVisibility(View.VISIBLE);
                animImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (msg != null && !TextUtils.isEmpty(msg.sound)) {
                if (isPlayingSound(msg)) {
                    stopPlaySound(true);
                    stop();
                } else {
                    // Any other sound that is playing is stopped before this one starts. Tapping
                    // the row that is already playing stops it instead.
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
            showPopupWindow(v, msg);
            return true;
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        @Override
        public void setMessageState(MessageState state) {
            // Sound rows also load audio, so LOADING shares the spinner and LOAD_FAIL shares the
            // failed mark with sending.
            if (state == MessageState.NORMAL) {
                statusView.hide();
            } else if (state == MessageState.SENDING || state == MessageState.LOADING) {
                statusView.showSending();
            } else if (state == MessageState.SEND_FAIL || state == MessageState.LOAD_FAIL) {
                statusView.showFailed();
            } else {
                statusView.hide();
            }
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;

            if (msg != null) {
                int balloomResid = getChatItemBalloom(msg);
                // A custom balloon pairs with the "l" icon set and amber duration text. The
                // default balloon uses the "l2" set and dark grey text, so all four must change
                // together.
                if (balloomResid != -1) {
                    balloonLayout.setBackgroundResource(balloomResid);
                    animImage.setImageResource(R.drawable.dw_chat_sound_anim_l);
                    pttIcon.setImageResource(R.drawable.dw_chat_sound_ptt_action_l_3);
                    durationText.setTextColor(0xffd6912c);
                } else {
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom);
                    animImage.setImageResource(R.drawable.dw_chat_sound_anim_l2);
                    pttIcon.setImageResource(R.drawable.dw_chat_sound_ptt_action_l2_3);
                    durationText.setTextColor(0xff333333);
                }

                setTime(msg.time);
                setUserId(1 == msg.type ? Configure.getLoginUid() : msg.uid, "" + msg.msgSeq);
                updateSoundLength(msg.soundLength);
                // The red dot shows only for messages that are not type 1 and whose soundStatus is
                // not 2. play() hides it again.
                unreadDot.setVisibility(msg.soundStatus != 2
                        && msg.type != 1 ? View.VISIBLE : View.GONE);

                // Rows are recycled, so the play or stop look is rebuilt from the shared playback
                // state on every bind. Otherwise a reused row could keep an animation that belongs
                // to another message.
                if (!TextUtils.isEmpty(msg.sound)) {
                    if (isPlayingSound(msg)) {
                        play();
                    } else {
                        stop();
                    }

                    // A sound value starting with "http" has not been fetched yet, so it shows the
                    // loading state and starts the fetch. A local path whose file has gone is
                    // fetched again from soundUrl without showing the loading state.
                    if (msg.sound.startsWith("http")) {
                        setMessageState(MessageState.LOADING);
                        displaySound(msg, msg.soundUrl, false);
                    } else if (!TextUtils.isEmpty(msg.sound) && !new File(msg.sound).exists() //
                            && !TextUtils.isEmpty(msg.soundUrl)) {
                        displaySound(msg, msg.soundUrl, false);
                    }
                }
            }
        }

        @Override
        public void updateSoundLength(int duration) {
            // The balloon width comes from the duration, and the text gets a trailing double
            // quote, so 12 shows as 12". This needs balloonLayout to be attached already, which
            // the constructor ensures.
            LayoutParams params = (LayoutParams) balloonLayout.getLayoutParams();
            params.width = calcBubbleWidth(duration);
            balloonLayout.setLayoutParams(params);
            durationText.setText(duration + "\"");
        }
    }

    private class RightSoundItem extends BaseChatItem implements BaseAction, SoundAction {
        private RelativeLayout balloonLayout;
        private TextView durationText;
        private ImageView pttIcon;
        private ImageView animImage;
        private MQTTChatMsg msg;

        private SendStatusView statusView;

        public RightSoundItem(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            RelativeLayout container = new RelativeLayout(context);
            container.setMinimumWidth(Utils.getRealPixel2(100));
            container.setId(Utils.generateViewId());
            addView(container, params);

            int balloomHeight = Utils.getRealPixel2(80);

            params = new RelativeLayout.LayoutParams( //
                    RelativeLayout.LayoutParams.WRAP_CONTENT, //
                    balloomHeight);
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_RIGHT);

            balloonLayout = new RelativeLayout(context);
            balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom);
            balloonLayout.setOnClickListener(this);
            balloonLayout.setOnLongClickListener(this);
            balloonLayout.setId(Utils.generateViewId());
            container.addView(balloonLayout, params);

            // layout details
            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.rightMargin = Utils.getRealPixel2(5);
            pttIcon = new ImageView(context);
            pttIcon.setImageResource(R.drawable.dw_chat_sound_ptt_action_r_3);
            pttIcon.setId(Utils.generateViewId());
            balloonLayout.addView(pttIcon, params);

            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.rightMargin = Utils.getRealPixel2(5);
            // Overlays pttIcon at the same spot. play() and stop() swap which of the two is shown.
            animImage = new ImageView(context);
            animImage.setImageResource(R.drawable.dw_chat_sound_anim_r);
            animImage.setVisibility(View.GONE);
            balloonLayout.addView(animImage, params);

            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            // The duration sits left of the icon, mirroring the left row.
            params.addRule(LEFT_OF, pttIcon.getId());
            params.rightMargin = Utils.getRealPixel2(18);
            durationText = new TextView(context);
            durationText.setTextSize(15);
            durationText.setId(Utils.generateViewId());
            durationText.setTextColor(0xffd6912c);
            balloonLayout.addView(durationText, params);

            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            // The status view is pinned to the left of the balloon at the bottom.
            params.addRule(LEFT_OF, balloonLayout.getId());
            statusView = new SendStatusView(context);
            container.addView(statusView, params);

            statusView.setResendListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    statusView.showSending();
                    sendMsg(msg);
                }
            });
        }

        @Override
        public void dispalyTime(boolean flag) {
            setTimeVisibility(flag);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return msg;
        }

        @Override
        public void play() {
            pttIcon.setVisibility(View.INVISIBLE);
            animImage.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) animImage.getDrawable();
            drawable.start();
        }

        @Override
        public void stop() {
            AnimationDrawable drawable = (AnimationDrawable) animImage.getDrawable();
            if (drawable != null) {
                drawable.stop();
                pttIcon.setVisibility(View.VISIBLE);
                animImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (msg != null && msg != null) {
                if (isPlayingSound(msg)) {
                    stopPlaySound(true);
                    stop();
                } else {
                    stopPlaySound(false);
                    if (playSound(msg)) {
                        play();
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, msg);
            return true;
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        @Override
        public void setMessageState(MessageState state) {
            // This row maps only sending states. LOADING, set in setMqttChatMsg, ends in hide().
            if (state == MessageState.NORMAL) {
                statusView.hide();
            } else if (state == MessageState.SENDING) {
                statusView.showSending();
            } else if (state == MessageState.SEND_FAIL) {
                statusView.showFailed();
            } else {
                statusView.hide();
            }
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;

            if (msg != null) {
                int balloomResid = getChatItemBalloom(msg);
                if (balloomResid != -1) {
                    balloonLayout.setBackgroundResource(balloomResid);
                } else {
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom);
                }

                setTime(msg.time);

                updateSoundLength(msg.soundLength);

                // Rebuilt from playback state on every bind because rows are recycled.
                if (isPlayingSound(msg)) {
                    play();
                } else {
                    stop();
                }

                // Same fetch rules as the left sound row: an "http" value loads with a spinner,
                // and a missing local file is fetched again quietly.
                if (!TextUtils.isEmpty(msg.sound) && msg.sound.startsWith("http")) {
                    setMessageState(MessageState.LOADING);
                    displaySound(msg, msg.soundUrl, false);
                } else if (!TextUtils.isEmpty(msg.sound) && !new File(msg.sound).exists() //
                        && !TextUtils.isEmpty(msg.soundUrl)) {
                    displaySound(msg, msg.soundUrl, false);
                }
            }
        }

        @Override
        public void updateSoundLength(int duration) {
            LayoutParams params = (LayoutParams) balloonLayout.getLayoutParams();
            params.width = calcBubbleWidth(duration);
            balloonLayout.setLayoutParams(params);
            durationText.setText(duration + "\"");
        }
    }
}
