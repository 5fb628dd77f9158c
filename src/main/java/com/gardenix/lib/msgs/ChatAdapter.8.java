package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.ctrls.LineEdgingButton;
import com.gardenix.lib.ctrls.RoundedImageView;
import com.gardenix.lib.framework.IPage;
import com.gardenix.lib.framework.module.PageLoader;
import com.gardenix.lib.resource.upload.ResourceInfo;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;

/**
 * This is the base adapter for chat rows. It holds the card and image row views for both sides,
 * and each row binds a message and receives async image and resource callbacks.
 */
abstract public class ChatAdapter extends BaseAdapter {
    private MQTTChatMsg currentMsg;
    private final String chatKey;
    private int gap;
    private View.OnClickListener itemClickListener;
    private Context context;
    private Bitmap defaultBitmap;

    /**
     * These are callbacks through which image loading reports a result or progress for a given
     * message. Rows check the id before acting.
     */
    public interface ImageAction {
        void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap);

        void onProgress(MQTTChatMsg msg, int progress);

        void onProgressFinish(MQTTChatMsg msg);
    }

    public interface ResourceAction {
        void onResourceProgerssChange(ResourceInfo info, int progress);

        void onResourceStateChange(ResourceInfo info);
    }

    /**
     * This is the contract every row keeps. A message is bound through setMqttChatMsg, a tap opens
     * it, and a long press shows the popup.
     */
    public interface BaseAction extends View.OnClickListener, View.OnLongClickListener {
        void dispalyTime(boolean visible);

        MQTTChatMsg getItemInfo();

        void setIcon(Bitmap bitmap);

        void setMessageState(MessageState state);

        void setMqttChatMsg(MQTTChatMsg msg);
    }

    /**
     * This is the display state a row can be put into. Image rows react only to NORMAL, SEND_FAIL
     * and SENDING.
     */
    public enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING
    }

    /**
     * This is an outgoing card row, with the status bar left of the balloon.
     */
    private class RightCardItem extends BaseChatItem implements BaseAction, ImageAction, ResourceAction {
        private ImageView thumbImage;
        private ImageView videoIcon;
        private TextView titleView;
        private TextView contentView;
        private SendStatusView actionBar;
        private MQTTChatMsg chatMsg;
        private RelativeLayout balloonLayout;

        public RightCardItem(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            LayoutParams lp = null;

            actionBar = new SendStatusView(context);
            lp = new LayoutParams(-2, -2);
            // On the right side, the status bar sits at the bottom, and the balloon is placed to
            // its right.
            lp.addRule(ALIGN_PARENT_BOTTOM);
            actionBar.setId(Utils.generateViewId());
            actionBar.hide();
            addView(actionBar, lp);

            // The balloon width is fixed, so long titles wrap and ellipsize rather than widen the
            // row.
            lp = new LayoutParams(Utils.getRealPixel2(475), -2);
            lp.addRule(CENTER_VERTICAL);
            lp.addRule(RIGHT_OF, actionBar.getId());

            balloonLayout = new RelativeLayout(context);
            balloonLayout.setOnClickListener(this);
            balloonLayout.setOnLongClickListener(this);
            balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom_card);
            addView(balloonLayout, lp);

            // The block is 180 units tall, and the 150-unit thumbnail is centered vertically
            // within it.
            lp = new LayoutParams(-2, Utils.getRealPixel2(180));
            lp.leftMargin = Utils.getRealPixel2(15);
            RelativeLayout content = new RelativeLayout(context);
            content.setId(Utils.generateViewId());
            balloonLayout.addView(content, lp);

            lp = new LayoutParams(Utils.getRealPixel2(150), Utils.getRealPixel2(150));
            lp.addRule(CENTER_VERTICAL);
            thumbImage = new ImageView(context);
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbImage.setImageBitmap(defaultBitmap);
            content.addView(thumbImage, lp);

            lp = new LayoutParams(Utils.getRealPixel2(60), Utils.getRealPixel2(60));
            lp.addRule(CENTER_IN_PARENT);

            videoIcon = new ImageView(context);
            videoIcon.setVisibility(View.GONE);
            videoIcon.setImageResource(R.drawable.dw_chat_resource_video_icon);
            content.addView(videoIcon, lp);

            // The title sits right of the thumbnail block, aligned to its top. The content text
            // aligns to its bottom, and both are capped at two lines.
            lp = new LayoutParams(-2, -2);
            lp.addRule(RIGHT_OF, content.getId());
            lp.addRule(ALIGN_TOP, content.getId());
            lp.leftMargin = Utils.getRealPixel2(17);
            lp.topMargin = Utils.getRealPixel2(20);
            lp.rightMargin = Utils.getRealPixel2(15);

            titleView = new TextView(context);
            titleView.setId(Utils.generateViewId());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            titleView.setTextColor(0xff333333);
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            balloonLayout.addView(titleView, lp);

            lp = new LayoutParams(-2, -2);
            lp.addRule(RIGHT_OF, content.getId());
            lp.addRule(ALIGN_BOTTOM, content.getId());
            lp.bottomMargin = Utils.getRealPixel2(20);
            lp.leftMargin = Utils.getRealPixel2(17);
            contentView = new TextView(context);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contentView.setTextColor(0xff999999);
            contentView.setMaxLines(2);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            balloonLayout.addView(contentView, lp);

            // On a card, resend only switches the bar to its sending look. No send is issued from
            // this item.
            actionBar.setResendListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBar.showSending();
                }
            });
        }

        @Override
        public void dispalyTime(boolean visible) {
            setTimeVisibility(visible);
        }

        @Override
        public void onClick(View v) {
            // A page opens only when a message is bound and at least one of resMsgId and
            // snapshotId is non-empty.
            if (chatMsg != null && !(TextUtils.isEmpty(chatMsg.resMsgId) && TextUtils.isEmpty(chatMsg.snapshotId))) {
                // Both ids are passed to the loaded page, and it is shown as a popup.
                IPage page = PageLoader.loadPage(1330012, getContext());
                page.callMethod("setResourceId", chatMsg.resMsgId, chatMsg.snapshotId);
                Main.getInstance().popupPage(page, true);
            }
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        /**
         * A null message only clears the binding and leaves the previous views as they were.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            chatMsg = msg;
            if (msg != null) {
                // A value of -1 means there is no per-message balloon, so the default card
                // background for this side is restored.
                int bg = getChatItemBalloom(msg);
                if(bg != -1) {
                    balloonLayout.setBackgroundResource(bg);
                }else {
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom_card);
                }

                setTime(msg.time);
                // The play overlay is shown only for resType "video" and is hidden again on
                // rebind.
                videoIcon.setVisibility("video".equals(msg.resType) ? View.VISIBLE : View.GONE);
                titleView.setText(msg.cardTitle);
                contentView.setText(msg.content);
                actionBar.hide();

                // This cache lookup is keyed by msg.thumb only. The lookup further down uses the
                // effective key, which may be msg.url.
                Bitmap memoryCache = getMemoryCache(msg.thumb);

                if("file".equals(msg.resType) || "voice".equals(msg.resType) ) {
                    String thumb = null;
                    if(TextUtils.isEmpty(msg.thumb)) {
                        thumb = msg.url;
                    }else {
                        thumb = msg.thumb;
                    }

                    // When msg.thumb is empty, msg.url is the key here. A bitmap cached under the
                    // url is used directly.
                    if(!TextUtils.isEmpty(thumb) && getMemoryCache(thumb) != null) {
                        thumbImage.setImageBitmap(getMemoryCache(thumb));
                    }else if(!TextUtils.isEmpty(thumb)){
                        // A remote thumbnail shows the placeholder first. A load starts only if
                        // nothing is cached under msg.thumb.
                        if(thumb.startsWith("http")) {
                            thumbImage.setImageBitmap(defaultBitmap);
                            if(memoryCache == null) {
                                loadImage(false, chatMsg);
                            }else {
                                thumbImage.setImageBitmap(memoryCache);
                            }
                        }else {
                            // A local path is loaded only if the file still exists. Otherwise a
                            // voice message shows the voice icon, and other messages show an icon
                            // chosen from msg.thumbUrl.
                            File file = new File(thumb);
                            if(file.exists()) {
                                loadImage(false, chatMsg);
                            }else {
                                if("voice".equals(msg.resType)) {
                                    thumbImage.setImageResource(R.drawable.dw_album_voice_defalut_icon);
                                }else {
                                    int iconRes = getFileIconRes(msg.thumbUrl);
                                    thumbImage.setImageResource(iconRes);
                                }
                            }
                        }
                    }else {
                        if("voice".equals(msg.resType)) {
                            thumbImage.setImageResource(R.drawable.dw_album_voice_defalut_icon);
                        }else {
                            int iconRes = getFileIconRes(msg.thumbUrl);
                            thumbImage.setImageResource(iconRes);
                        }
                    }
                }else {
                    thumbImage.setImageBitmap(defaultBitmap);
                    if(memoryCache == null) {
                        loadImage(false, chatMsg);
                    }else {
                        thumbImage.setImageBitmap(memoryCache);
                    }
                }
            }
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        @Override
        public void setMessageState(MessageState state) {

        }

        /*************  ImageAction  *************/
        @Override
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
            // Rows are recycled, so a late load result is applied only if its id matches the
            // message bound now. A null bitmap falls back to the placeholder.
            if (msg != null && msg.id.equals(chatMsg.id)) {
                if(bitmap != null) {
                    thumbImage.setImageBitmap(bitmap);
                }else {
                    thumbImage.setImageBitmap(defaultBitmap);
                }
            }
        }

        @Override
        public void onProgress(MQTTChatMsg msg, int pos) {
        }

        @Override
        public void onProgressFinish(MQTTChatMsg msg) {
        }

        /*************  ResourceAction *************/
        @Override
        public void onResourceProgerssChange(ResourceInfo info, int pos) {

        }

        @Override
        public void onResourceStateChange(ResourceInfo info) {

        }

        /**
         * Returning true consumes the long press so the click handler does not also fire.
         */
        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, chatMsg);
            return true;
        }
    }

    /**
     * This is an incoming card row with a user avatar, with the status bar right of the balloon.
     */
    private class LeftCardItem extends BaseChatItemWithUser implements BaseAction, ImageAction, ResourceAction {
        private ImageView videoIcon;
        private ImageView thumbImage;
        private MQTTChatMsg chatMsg;
        private TextView titleView;
        private TextView contentView;
        private RelativeLayout balloonLayout;
        private SendStatusView actionBar;

        public LeftCardItem(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            LayoutParams lp = null;

            lp = new LayoutParams(Utils.getRealPixel2(475), -2);
            lp.addRule(CENTER_VERTICAL);

            balloonLayout = new RelativeLayout(context);
            balloonLayout.setOnClickListener(this);
            balloonLayout.setOnLongClickListener(this);
            balloonLayout.setId(Utils.generateViewId());
            balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
            addView(balloonLayout, lp);

            lp = new LayoutParams(-2, Utils.getRealPixel2(180));
            RelativeLayout content = new RelativeLayout(context);
            lp.leftMargin = Utils.getRealPixel2(15);
            content.setId(Utils.generateViewId());
            balloonLayout.addView(content, lp);

            lp = new LayoutParams(Utils.getRealPixel2(150), Utils.getRealPixel2(150));
            lp.addRule(CENTER_VERTICAL);
            thumbImage = new ImageView(context);
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbImage.setImageBitmap(defaultBitmap);
            content.addView(thumbImage, lp);

            lp = new LayoutParams(Utils.getRealPixel2(60), Utils.getRealPixel2(60));
            lp.addRule(CENTER_IN_PARENT);

            videoIcon = new ImageView(context);
            videoIcon.setImageResource(R.drawable.dw_chat_resource_video_icon);
            videoIcon.setVisibility(View.GONE);
            content.addView(videoIcon, lp);

            lp = new LayoutParams(-2, -2);
            lp.addRule(RIGHT_OF, content.getId());
            lp.addRule(ALIGN_TOP, content.getId());
            lp.leftMargin = Utils.getRealPixel2(17);
            lp.topMargin = Utils.getRealPixel2(20);
            lp.rightMargin = Utils.getRealPixel2(15);
            titleView = new TextView(context);
            titleView.setId(Utils.generateViewId());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            titleView.setTextColor(0xff333333);
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            balloonLayout.addView(titleView, lp);

            lp = new LayoutParams(-2, -2);
            lp.addRule(RIGHT_OF, content.getId());
            lp.addRule(ALIGN_BOTTOM, content.getId());
            lp.bottomMargin = Utils.getRealPixel2(20);
            lp.leftMargin = Utils.getRealPixel2(17);
            contentView = new TextView(context);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contentView.setTextColor(0xff999999);
            contentView.setMaxLines(2);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            balloonLayout.addView(contentView, lp);

            // On the left side, the status bar sits to the right of the balloon, bottom-aligned
            // and raised by a margin.
            lp = new LayoutParams(-2, -2);
            lp.addRule(ALIGN_BOTTOM, balloonLayout.getId());
            lp.bottomMargin = Utils.getRealPixel2(15);
            lp.addRule(RIGHT_OF, balloonLayout.getId());
            actionBar = new SendStatusView(context);
            actionBar.hide();
            addView(actionBar, lp);

            // Resend only switches the bar to its sending look.
            actionBar.setResendListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBar.showSending();
                }
            });
        }

        @Override
        public void dispalyTime(boolean visible) {
            setTimeVisibility(visible);
        }

        @Override
        public void onClick(View v) {
            IPage page = PageLoader.loadPage(1330012, getContext());
            page.callMethod("setResourceId", chatMsg.resMsgId, chatMsg.snapshotId);
            Main.getInstance().popupPage(page, true);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        /**
         * A null message only clears the binding and leaves the previous views as they were.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            chatMsg = msg;
            if (msg != null) {
                int bg = getChatItemBalloom(msg);
                if(bg != -1) {
                    balloonLayout.setBackgroundResource(bg);
                }else {
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
                }

                setTime(msg.time);
                // A type 1 message is shown under the logged-in user's id, and any other type
                // under msg.uid. The sequence number is passed as a string.
                setUserId(1 == msg.type ? Configure.getLoginUid() : msg.uid, "" + msg.msgSeq);
                titleView.setText(msg.cardTitle);
                contentView.setText(msg.content);
                videoIcon.setVisibility("video".equals(msg.resType) ? View.VISIBLE : View.GONE);

                Bitmap memoryCache = getMemoryCache(msg.thumb);

                // Only file or voice messages with type 1 take the branch below that falls back to
                // msg.url. Every other resource type, and any message whose type is not 1, takes
                // this generic thumbnail path.
                if((!"file".equals(msg.resType) && !"voice".equals(msg.resType)) || chatMsg.type != 1) {
                    // A file with an empty thumb, or any message whose thumb is the literal text
                    // "null", gets a file-type icon instead of a network load.
                    if(("file".equals(msg.resType) && TextUtils.isEmpty(msg.thumb)) || "null".equals(msg.thumb)) {
                        thumbImage.setImageResource(getFileIconRes(msg.thumb));
                    }else if(memoryCache == null) {
                        setMessageState(MessageState.LOADING);
                        thumbImage.setImageBitmap(defaultBitmap);
                        loadImage(false, msg);
                    }else {
                        thumbImage.setImageBitmap(memoryCache);
                    }
                }else {
                    String thumb = null;
                    if(TextUtils.isEmpty(msg.thumb)) {
                        thumb = msg.url;
                    }else {
                        thumb = msg.thumb;
                    }

                    if(!TextUtils.isEmpty(thumb) && getMemoryCache(thumb) != null) {
                        thumbImage.setImageBitmap(getMemoryCache(thumb));
                    }else if(!TextUtils.isEmpty(thumb)){
                        if(thumb.startsWith("http")) {
                            thumbImage.setImageBitmap(defaultBitmap);
                            if(memoryCache == null) {
                                loadImage(false, chatMsg);
                            }else {
                                thumbImage.setImageBitmap(memoryCache);
                            }
                        }else {
                            File file = new File(thumb);
                            if(file.exists()) {
                                loadImage(false, chatMsg);
                            }else {
                                if("voice".equals(msg.resType)) {
                                    thumbImage.setImageResource(R.drawable.dw_album_voice_defalut_icon);
                                }else {
                                    int iconRes = getFileIconRes(msg.thumbUrl);
                                    thumbImage.setImageResource(iconRes);
                                }
                            }
                        }
                    }else {
                        if("voice".equals(msg.resType)) {
                            thumbImage.setImageResource(R.drawable.dw_album_voice_defalut_icon);
                        }else {
                            int iconRes = getFileIconRes(msg.thumbUrl);
                            thumbImage.setImageResource(iconRes);
                        }
                    }
                }

                actionBar.hide();
            }
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        @Override
        public void setMessageState(MessageState state) {
        }

        /*************  ImageAction  *************/
        @Override
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
            // A result for a message this row no longer shows is ignored, because the row may have
            // been rebound.
            if (msg != null && msg.id.equals(chatMsg.id)) {
                if(bitmap != null) {
                    thumbImage.setImageBitmap(bitmap);
                }else {
                    thumbImage.setImageBitmap(defaultBitmap);
                }
            }
        }

        @Override
        public void onProgress(MQTTChatMsg msg, int pos) {
            if (msg != null && msg.id.equals(chatMsg.id)) {

            }
        }

        @Override
        public void onProgressFinish(MQTTChatMsg msg) {
            if (msg != null && msg.id.equals(chatMsg.id)) {

            }
        }

        /*************  ResourceAction *************/
        @Override
        public void onResourceProgerssChange(ResourceInfo info, int pos) {

        }

        @Override
        public void onResourceStateChange(ResourceInfo info) {

        }

        /**
         * The long press is consumed after showing the popup for the bound message.
         */
        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, chatMsg);
            return true;
        }
    }

    /**
     * This is an outgoing image row with a progress overlay and a resend action for failed sends.
     */
    private class RightImageItem extends BaseChatItem implements BaseAction, ImageAction {
        private RoundedImageView thumbImage;//图片item
        private LineEdgingButton resendButton;
        private MessageProgressBar progressBar;
        private SendStatusView actionBar;
        private MQTTChatMsg chatMsg;
        private RelativeLayout balloonLayout;

        public RightImageItem(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            LayoutParams lp = null;

            actionBar = new SendStatusView(context);
            lp = new LayoutParams(-2, -2);
            actionBar.setId(Utils.generateViewId());
            lp.addRule(ALIGN_PARENT_BOTTOM);
            actionBar.hide();
            addView(actionBar, lp);

            actionBar.setResendListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBar.hide();
                    // The status bar is hidden before resending the message bound to this row.
                    sendMsg(chatMsg);
                }
            });

            // The balloon is 8 units wider than the 312-unit thumbnail it holds.
            lp = new LayoutParams(Utils.getRealPixel2(320), -2);
            lp.addRule(CENTER_VERTICAL);
            lp.addRule(RIGHT_OF, actionBar.getId());

            balloonLayout = new RelativeLayout(context);
            balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom_other);
            balloonLayout.setOnClickListener(this);
            balloonLayout.setOnLongClickListener(this);
            balloonLayout.setId(Utils.generateViewId());
            addView(balloonLayout, lp);

            lp = new LayoutParams(Utils.getRealPixel2(312), Utils.getRealPixel2(312));
            lp.addRule(CENTER_VERTICAL);

            thumbImage = new RoundedImageView(context);
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbImage.setImageBitmap(defaultBitmap);
            thumbImage.setMinimumWidth(Utils.getRealPixel2(312));
            thumbImage.setMinimumHeight(Utils.getRealPixel2(312));
            int radius = Utils.getRealPixel2(25);
            thumbImage.setCornerRadius(radius);
            thumbImage.setBorderWidth(1.0F);
            thumbImage.setBorderColor(0x00000000);
            thumbImage.setMutateBackground(true);
            balloonLayout.addView(thumbImage, lp);

            // This is a dim overlay drawn over the thumbnail at the same minimum size and corner
            // radius. It is visible only while sending or after a failed send.
            lp = new LayoutParams(-2, Utils.getRealPixel2(312));
            lp.addRule(CENTER_VERTICAL);

            resendButton = new LineEdgingButton(context);
            resendButton.setMinimumWidth(Utils.getRealPixel2(312));
            resendButton.setMinimumHeight(Utils.getRealPixel2(312));
            resendButton.setTextLeftRightPadding(Utils.getRealPixel2(235));
            resendButton.setRadius(radius);
            resendButton.setInsideColor(0x44000000);
            resendButton.setVisibility(View.GONE);
            balloonLayout.addView(resendButton, lp);

            lp = new LayoutParams(-2, -2);
            lp.addRule(CENTER_IN_PARENT);

            // The spinner is centered over the thumbnail and is shown only alongside the overlay.
            progressBar = new MessageProgressBar(context);
            progressBar.setProgerssAnimation(R.drawable.dw_progressbar_anim_light);
            progressBar.setVisibility(View.GONE);
            balloonLayout.addView(progressBar, lp);
        }

        @Override
        public void dispalyTime(boolean visible) {
            setTimeVisibility(visible);
        }

        @Override
        public void onClick(View v) {
            if(chatMsg != null && !TextUtils.isEmpty(chatMsg.thumb)) {
                File file = new File(chatMsg.thumb);
                if(chatMsg.thumb.startsWith("http") || (file != null && file.exists())) {
                    // The full image is requested only when nothing is cached under the thumb and
                    // isOnload returns true for this id. The browser opens whenever thumb is
                    // non-empty.
                    if(getMemoryCache(chatMsg.thumb) == null && isOnload(chatMsg.id)) {
                        loadImage(true, chatMsg);
                    }
                }
                openImageBrowser(chatMsg);
            }
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        /**
         * A null message only clears the binding and leaves the previous views as they were.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            chatMsg = msg;
            if (msg != null) {
                // A value of -1 falls back to the default image balloon, so a recycled row never
                // keeps another message's background.
                int bg = getChatItemBalloom(msg);
                if(bg != -1) {
                    balloonLayout.setBackgroundResource(bg);
                }else {
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom_other);
                }

                setTime(msg.time);

                // The progress overlay is restored on rebind only when the message is still
                // sending and a progress value was recorded for its id.
                if (MessageManager.isOnSend(msg.id) && getImageProgress().containsKey(msg.id) ) {
                    resendButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    if(getImageProgress().containsKey(msg.id)) {
                        progressBar.setProgressMsg(getImageProgress().get(msg.id));
                    }
                }

                // The placeholder is set before loading so a recycled row never keeps the previous
                // message's picture.
                Bitmap cache = getMemoryCache(msg.thumb);
                if(cache == null) {
                    thumbImage.setImageBitmap(defaultBitmap);
                    loadImage(false, chatMsg);
                }else {
                    thumbImage.setImageBitmap(cache);
                }
            }
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        @Override
        public void setMessageState(MessageState state) {
            // NORMAL hides the overlay, spinner and status bar. SEND_FAIL keeps the dim overlay
            // and shows the failed bar. SENDING shows the overlay and spinner. LOAD_FAIL and
            // LOADING change nothing.
            if(state == MessageState.NORMAL) {
                resendButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                actionBar.hide();
            }else if(state == MessageState.SEND_FAIL) {
                resendButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                actionBar.showFailed();
            }else if(state == MessageState.SENDING) {
                resendButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                actionBar.hide();
            }
        }

        /** ImageAction **/
        @Override
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
            // Callbacks for a message this row no longer shows are dropped.
            if(msg != null && msg.id.equals(chatMsg.id)) {
                // The progress overlay stays up while the message is still being sent. A finished
                // image load alone does not clear it.
                if(!MessageManager.isOnSend(chatMsg.id)) {
                    progressBar.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
                }

                if(bitmap != null) {
                    thumbImage.setImageBitmap(bitmap);
                }else {
                    thumbImage.setImageBitmap(defaultBitmap);
                }
            }
        }

        @Override
        public void onProgress(MQTTChatMsg msg, int pos) {
            if(msg != null && msg.id.equals(chatMsg.id)) {
                resendButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Progress is shown as percent text, for example 42 becomes "42%".
                progressBar.setProgressMsg(pos + "%");
            }
        }

        @Override
        public void onProgressFinish(MQTTChatMsg msg) {
            if(msg != null && msg.id.equals(chatMsg.id)) {
                resendButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * The long press is consumed after showing the popup for the bound message.
         */
        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, chatMsg);
            return true;
        }
    }
}
