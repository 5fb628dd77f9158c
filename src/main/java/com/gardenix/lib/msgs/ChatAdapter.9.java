package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.ctrls.LineEdgingButton;
import com.gardenix.lib.ctrls.RoundedImageView;
import com.gardenix.lib.resource.upload.ResourceInfo;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;

public abstract class ChatAdapter extends BaseAdapter {
    private final String chatKey;
    private int gap;
    private int avatarSize;
    private Bitmap defaultBitmap;
    private Context context;
    private View.OnClickListener itemClickListener;

    public static enum MsgDisplayType {
        NORMAL,
        LEFT_SIDE,
        RIGHT_SIDE
    }

    public static enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING
    }

    /**
     * Every item view implements this so the adapter can bind a message, icon, time visibility and
     * state the same way.
     */
    public static interface BaseAction extends View.OnClickListener, View.OnLongClickListener {
        public void setIcon(Bitmap bitmap);
        public void setMqttChatMsg(MQTTChatMsg msg);
        public void dispalyTime(boolean isShow);
        public void setMessageState(MessageState state);
        public MQTTChatMsg getItemInfo();
    }

    public static interface SoundAction {
        public void play();
        public void stop();
        public void updateSoundLength(int length);
    }

    public static interface ImageAction {
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap);
        public void onProgress(MQTTChatMsg msg, int progress);
        public void onProgressFinish(MQTTChatMsg msg);
    }

    public static interface ResourceAction {
        public void onResourceProgerssChange(ResourceInfo info, int value);
        public void onResourceStateChange(ResourceInfo info);
    }

    public static enum AdpterType {
        PRIVATE_CHAT,
        GROUP_CHAT
    }

    private class LinkSpan extends ClickableSpan {
        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // A null or empty url is ignored instead of being opened.
            if (!TextUtils.isEmpty(url)) {
                Main.getInstance().openLink(url);
            }
        }
    }

    /**
     * This is a horizontal row of action labels with an arrow image below it.
     */
    private class ActionPopupView extends RelativeLayout {
        private LinearLayout itemContainer;
        private ImageView arrowView;
        private GradientDrawable topBgNormal;
        private GradientDrawable topBgPressed;
        private GradientDrawable middleBgNormal;
        private GradientDrawable middleBgPressed;
        private GradientDrawable bottomBgNormal;
        private GradientDrawable bottomBgPressed;

        private int normalColor = 0xff272727;
        private int pressedColor = 0xff999999;

        public ActionPopupView(Context context) {
            super(context);
            initLayout(context);
        }

        private void initLayout(Context context) {
            int radius = Utils.getRealPixel2(10);

            middleBgNormal = new GradientDrawable();
            middleBgNormal.setColor(normalColor);
            middleBgPressed = new GradientDrawable();
            middleBgPressed.setColor(pressedColor);

            topBgNormal = new GradientDrawable();
            topBgNormal.setColor(normalColor);
            // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so this
            // rounds only the left corners. The container is a horizontal LinearLayout, so the
            // "top" item is the leftmost one.
            topBgNormal.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
            topBgPressed = new GradientDrawable();
            topBgPressed.setColor(pressedColor);
            topBgPressed.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});

            bottomBgNormal = new GradientDrawable();
            bottomBgNormal.setColor(normalColor);
            // This rounds only the right corners, for the last (rightmost) item in the row.
            bottomBgNormal.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
            bottomBgPressed = new GradientDrawable();
            bottomBgPressed.setColor(pressedColor);
            bottomBgPressed.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            itemContainer = new LinearLayout(context);
            itemContainer.setId(Utils.generateViewId());
            addView(itemContainer, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // This placement is replaced by setItems, which sets new arrow params on every call.
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(BELOW, itemContainer.getId());
            arrowView = new ImageView(context);
            arrowView.setImageResource(R.drawable.dw_chat_popupwindow_arrows);
            addView(arrowView, params);
        }

        public void setItems(String[] items) {
            // Clearing first lets setItems be called again for each popup without stacking old
            // entries.
            itemContainer.removeAllViews();

            LinearLayout.LayoutParams layoutParams;
            // items must be non-null, because its length is read here.
            for (int i = 0; i < items.length; i++) {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(70));
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.weight = 1;
                TextView vTextView = new TextView(getContext());
                vTextView.setGravity(Gravity.CENTER);
                vTextView.setSingleLine();
                vTextView.setText(items[i]);
                vTextView.setTextColor(0xffffffff);
                vTextView.setTextSize(14);
                vTextView.setTag(items[i]);
                itemContainer.addView(vTextView, layoutParams);
                // The tag holds the item text, so the shared listener can tell which action was
                // tapped.
                vTextView.setOnClickListener(ChatAdapter.this.itemClickListener);
                // A single item gets the whole-popup background and no arrow. With an empty array
                // no views are added and the arrow keeps its previous visibility.
                if (items.length > 1) {
                    if (i == 0) {
                        vTextView.setBackgroundDrawable(Utils.newSelector(topBgNormal, topBgPressed));
                    } else if (i == items.length - 1) {
                        vTextView.setBackgroundDrawable(Utils.newSelector(bottomBgNormal, bottomBgPressed));
                    } else {
                        vTextView.setBackgroundDrawable(Utils.newSelector(middleBgNormal, middleBgPressed));
                    }
                    // A 1-pixel white divider follows every item except the last, so n items get n
                    // - 1 dividers.
                    if (i != items.length - 1) {
                        // divider between two items
                        layoutParams = new LinearLayout.LayoutParams(1, Utils.getRealPixel2(70));
                        View view = new View(getContext());
                        view.setBackgroundColor(0xffffffff);
                        itemContainer.addView(view, layoutParams);
                    }
                } else {
                    arrowView.setVisibility(View.GONE);
                    itemContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.dw_popupwindow_bg));
                }
            }
            //设置箭头的位置
            RelativeLayout.LayoutParams params;
            // Exactly two items put the arrow at a fixed left offset of 120 scaled pixels. Any
            // other count centers it under the row.
            if (items != null && items.length == 2) {
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(BELOW, itemContainer.getId());
                params.leftMargin = Utils.getRealPixel2(120);
                arrowView.setLayoutParams(params);
            } else {
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(BELOW, itemContainer.getId());
                arrowView.setLayoutParams(params);
            }
        }
    }

    /**
     * This item view shows an image message as a thumbnail inside a balloon, with a load/send
     * progress overlay and a resend bar.
     */
    private class ImageItemView extends BaseChatItemWithUser implements BaseAction, ImageAction {
        private RoundedImageView thumbView;
        private MessageProgressBar progressBar;
        private LineEdgingButton progressMask;
        private SendStatusView resendBar;
        private RelativeLayout balloonLayout;
        private MQTTChatMsg msg;

        public ImageItemView(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(320), LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            balloonLayout = new RelativeLayout(context);
            balloonLayout.setId(Utils.generateViewId());
            balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_other);
            // Clicks and long clicks are taken on the balloon, not on the whole row.
            balloonLayout.setOnClickListener(this);
            balloonLayout.setOnLongClickListener(this);
            this.addView(balloonLayout, params);

            params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(312), Utils.getRealPixel2(312));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            thumbView = new RoundedImageView(context);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // defaultBitmap is read at construction. Views built before it was set show the old
            // value until a message is bound.
            thumbView.setImageBitmap(defaultBitmap);
            thumbView.setMinimumWidth(Utils.getRealPixel2(312));
            thumbView.setMinimumHeight(Utils.getRealPixel2(312));
            thumbView.setCornerRadius(Utils.getRealPixel2(25));
            thumbView.setBorderWidth(1.0F);
            thumbView.setBorderColor(0);
            thumbView.setMutateBackground(true);
            balloonLayout.addView(thumbView, params);

            // The mask covers the thumbnail at the same 312 size and 25 radius, with a translucent
            // dark fill behind the progress bar.
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(312));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            progressMask = new LineEdgingButton(context);
            progressMask.setMinimumWidth(Utils.getRealPixel2(312));
            progressMask.setMinimumHeight(Utils.getRealPixel2(312));
            progressMask.setTextLeftRightPadding(Utils.getRealPixel2(235));
            progressMask.setRadius(Utils.getRealPixel2(25));
            progressMask.setInsideColor(0x44000000);
            progressMask.setVisibility(View.GONE);
            balloonLayout.addView(progressMask, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar = new MessageProgressBar(context);
            progressBar.setProgerssAnimation(R.drawable.dw_progressbar_anim_light);
            progressBar.setVisibility(View.GONE);
            balloonLayout.addView(progressBar, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The resend bar sits right of the balloon, aligned to the row bottom.
            params.addRule(RelativeLayout.RIGHT_OF, balloonLayout.getId());
            resendBar = new SendStatusView(context);
            resendBar.hide();
            this.addView(resendBar, params);
            // The listener reads the msg field when it is clicked, so it resends whatever message
            // the recycled view shows at that moment.
            resendBar.setResendListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendBar.hide();
                    sendMsg(msg);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Nothing happens when no message is bound or its thumb is empty.
            if (msg != null && !TextUtils.isEmpty(msg.thumb)) {
                File file = new File(msg.thumb);// 小图的url
                if (msg.thumb.startsWith("http") || (file != null && file.exists())) {
                    // A reload is only started for an http thumb or an existing local file. The
                    // browser below opens in every case where thumb is non-empty.
                    if (getMemoryCache(msg.id) == null && isOnload(msg.id)) {
                        loadImage(true, msg);
                    }
                }

                openImageBrowser(msg);
            }

        }

        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, msg);
            // Returning true consumes the long click, so no ordinary click follows it.
            return true;
        }

        @Override
        public void setMessageState(MessageState state) {
            if (state == MessageState.NORMAL) {
                resendBar.hide();
                progressMask.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (state == MessageState.LOAD_FAIL) {
                resendBar.hide();
                progressMask.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (state == MessageState.LOADING) {
                progressMask.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else if (state == MessageState.SEND_FAIL) {
                progressMask.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                resendBar.showFailed();
            } else { // sending
                resendBar.hide();
                progressMask.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return msg;
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;
            if (msg != null) {
                int balloom = getChatItemBalloom(msg);
                // A result of -1 means no specific balloon, so the default left balloon is used.
                if (balloom != -1) {
                    balloonLayout.setBackgroundResource(balloom);
                } else {
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_other);
                }
                setTime(msg.time);
                // Type 1 messages are attributed to the logged-in uid, all others to msg.uid.
                // msgSeq is passed as text.
                setUserId(msg.type == 1 ? Configure.getLoginUid() : msg.uid, msg.msgSeq + "");

                Bitmap bm = getMemoryCache(msg.thumb);
                // Views are recycled, so a load in progress has its overlay and last progress text
                // restored from getImageProgress().
                if (isOnload(msg.id)) {
                    progressMask.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (getImageProgress().containsKey(msg.id)) {
                        progressBar.setProgressMsg(getImageProgress().get(msg.id));
                    }
                }
                // With no cached thumbnail the state becomes LOADING, which shows the overlay.
                // onLoadFinish or onProgressFinish must hide it again.
                if (bm == null) {
                    setMessageState(MessageState.LOADING);
                    thumbView.setImageBitmap(defaultBitmap);
                    loadImage(false, msg);
                } else {
                    thumbView.setImageBitmap(bm);
                }
                // A send still in progress only shows the overlay once a progress entry exists for
                // its id.
                if (MessageManager.isOnSend(msg.id) && getImageProgress().containsKey(msg.id)) {
                    progressMask.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (getImageProgress().containsKey(msg.id)) {
                        progressBar.setProgressMsg(getImageProgress().get(msg.id));
                    }
                }
            }
        }

        @Override
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
            // Matching by id drops callbacks for a message this recycled view no longer shows.
            // Both this.msg and msg.id must be non-null here.
            if (msg != null && msg.id.equals(this.msg.id)) {
                progressMask.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (bitmap != null) {
                    thumbView.setImageBitmap(bitmap);
                } else {
                    thumbView.setImageBitmap(defaultBitmap);
                }
            }
        }

        @Override
        public void onProgress(MQTTChatMsg msg, int progress) {
            if (msg != null && msg.id.equals(this.msg.id)) {
                progressMask.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressMsg(progress + "%");
            }
        }

        @Override
        public void onProgressFinish(MQTTChatMsg msg) {
            if (msg != null && msg.id.equals(this.msg.id)) {
                progressMask.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean isShow) {
            setTimeVisibility(isShow);
        }
    }

}
