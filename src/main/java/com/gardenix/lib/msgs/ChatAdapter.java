/*
 * Turns a list of chat messages into list rows built in code, with no layout files. getView takes
 * each message from getChatDataList. getItemType maps its msgType and side to a MEDIATYPE code,
 * and bindItemView either rebinds a recycled row of the matching inner class or builds a new one
 * through createItemView. Every row class implements BaseAction, so bindItem can push the time
 * flag, the message, the avatar and a MessageState into any row the same way. A subclass supplies,
 * through the abstract methods, whatever the adapter cannot compute itself: users, avatars,
 * balloon drawables, image caches, sound playback and long-press options. A long press goes
 * through showPopupWindow, which keeps one PopupWindow and the pressed message in shared fields
 * until an option row is tapped and onPopOptionsSelect receives that option's text.
 */
package com.gardenix.lib.msgs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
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
import android.widget.ImageView.ScaleType;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.ctrls.HighlightTextView;
import com.gardenix.lib.ctrls.LineEdgingButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardenix.lib.framework.IPage;
import com.gardenix.lib.framework.module.PageLoader;
import com.gardenix.lib.request.bean.CustomizeData;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.resource.upload.ResourceInfo;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A subclass must implement every abstract method below. getChatDataList must never return null,
 * because getCount and getView call size and get on its result directly. Rows are built in code
 * and cached in no map: each getView either rebinds the convertView it is given or builds a fresh
 * row.
 */
public abstract class ChatAdapter extends BaseAdapter {


    /**
     * getItemType returns this for an unknown msgType, and also when a sided branch matches no
     * display mode. Such a row becomes a transparent BlankView with no content.
     */
    public static final int MEDIATYPE_EMPTY = -1;
    /**
     * Each content kind has a LEFT and a RIGHT code. getItemType picks between them from
     * mMessageDisplayType or, in NORMAL mode, from msg.type, where 2 means left and any other
     * value means right.
     */
    public static final int MEDIATYPE_TEXT_LEFT = 1;
    public static final int MEDIATYPE_TEXT_RIGHT = 2;

    public static final int MEDIATYPE_SOUND_LEFT = 3;
    public static final int MEDIATYPE_SOUND_RIGHT = 4;

    public static final int MEDIATYPE_IMAGE_LEFT = 5;
    public static final int MEDIATYPE_IMAGE_RIGHT = 6;

    public static final int MEDIATYPE_SHARE_LEFT = 7;
    public static final int MEDIATYPE_SHARE_RIGHT = 8;

    public static final int MEDIATYPE_RESOURCE_LEFT = 9;
    public static final int MEDIATYPE_RESOURCE_RIGHT = 10;

    public static final int MEDIATYPE_CUSTOMIZE_LEFT = 11;
    public static final int MEDIATYPE_CUSTOMIZE_RIGHT = 12;

    public static final int MEDIATYPE_CONSULT_LEFT = 13;
    public static final int MEDIATYPE_CONSULT_RIGHT = 14;

    /**
     * MEDIATYPE_SYSTEM_TIPS, MEDIATYPE_SYSTEM_MSG, MEDIATYPE_TIPS and MEDIATYPE_REWARD have no
     * side. getItemType returns them whatever mMessageDisplayType holds.
     */
    public static final int MEDIATYPE_SYSTEM_TIPS = 15;
    public static final int MEDIATYPE_SYSTEM_MSG = 16;

    public static final int MEDIATYPE_TIPS = 17;    //小tips

    public static final int MEDIATYPE_REPLY_LEFT = 18;
    public static final int MEDIATYPE_REPLY_RIGHT = 19;

    public static final int MEDIATYPE_REWARD = 20;

    /**
     * Option labels as plain strings. Each popup row carries its own text as its tag, and that
     * exact text is what onPopOptionsSelect receives as the title.
     */
    public static final String TITLE_COPY = "复制";
    public static final String TITLE_REPLY = "回复";
    public static final String TITLE_WITHDRAW = "撤回";	//撤销

    /**
     * NORMAL places each sided message by msg.type. LEFT_SIDE and RIGHT_SIDE force every sided
     * message into one column, as the branches in getItemType show.
     */
    public enum MsgDisplayType {
        NORMAL,
        LEFT_SIDE,  // only display on left side
        RIGHT_SIDE  // only display on right side
    }

    /**
     * bindItem derives one of these values for each row. Each row class decides which values it
     * reacts to, and several of them ignore the state entirely.
     */
    public enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING
    }

    /**
     * Shared by every option row that ActionPopupView.setItems builds. It dismisses the current
     * popup first, then passes currentMsg (the message stored by showPopup) and the row's tag (its
     * option text) to onPopOptionsSelect. It relies on showPopup having run, so that popupWindow
     * is set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            onPopOptionsSelect(currentMsg, v.getTag().toString());
        }
    };

    /**
     * Public, so a caller can change it after construction. getItemType reads it on every bind, so
     * a change shows up at the next getView for each row.
     */
    public MsgDisplayType mMessageDisplayType = MsgDisplayType.NORMAL;
    /**
     * Only GROUP_CHAT makes the row headers show a nickname and a role badge; see setUserId in the
     * two base row classes.
     */
    public AdpterType mAdpterType = AdpterType.PRIVATE_CHAT;

    /**
     * Centred grey timestamp that sits at the top of a row. It is a single line, at most half the
     * screen wide, and ellipsized at the end when it does not fit.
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
            setTextColor(0xffbbbbbb);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            setEllipsize(TextUtils.TruncateAt.END);
        }

        /**
         * Message times are stored in seconds and formatTime works in milliseconds, so the value
         * is scaled by 1000 first. For example, 90 seconds becomes 90000 ms before formatting.
         */
        public void setTime(long seconds) {
            String text = formatTime(seconds * 1000);
            setText(text);
        }
    }

    /**
     * Placeholder thumbnail decoded once per adapter in the constructor. Every image and card row
     * shows it while the real bitmap is not in memory yet, and again when a load finishes with a
     * null bitmap.
     */
    private Bitmap defaultBitmap;

    /**
     * Chains to the full constructor with NORMAL display and PRIVATE_CHAT, so rows are placed by
     * msg.type and headers stay hidden.
     */
    public ChatAdapter(Context context) {
        this(context, MsgDisplayType.NORMAL);
    }

    public ChatAdapter(Context context, MsgDisplayType type) {
        this(context, type, AdpterType.PRIVATE_CHAT);
    }

    /**
     * The context stored here is the one every row and popup view is built with. Field
     * initialisers such as avatarSize have already run by the time this body runs.
     */
    public ChatAdapter(Context context, MsgDisplayType type, AdpterType adpterType) {
        this.context = context;
        mMessageDisplayType = type;
        mAdpterType = adpterType;
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dw_chat_defalt_image);
    }


    /**
     * The width grows with the value passed in (the sound length in seconds) between one fifth and
     * one half of the scaled relative screen width. Take that scaled width as 1000: min is 200 and
     * max is 500. An input of 1 gives 200, 6 gives 200 + 300*5/10 = 350, 10 gives 470, and
     * anything above 10 gives 500. A negative length also falls into the first branch and gets
     * min.
     */
    private int calcBubbleWidth(int strLen) {
        int min = Utils.getRealPixel2(Utils.sRelativeScreenW) / 5;
        int max = Utils.getRealPixel2(Utils.sRelativeScreenW) / 2;
        if (strLen < 2)
            return min;
        else if (strLen < 2 || strLen > 10)
            return max;
        else {
            // The span between the shortest and the longest bubble is shared out in tenths.
            // Integer division rounds down, so a delta of 301 with percent 3 gives 90, not 90.3.
            int delta = max - min;
            int percent = strLen - 1;
            int len = (delta * percent) / 10;
            return min + len;
        }
    }

    /**
     * Maps one message to a MEDIATYPE code. msgType must not be null, because equals is called on
     * it directly. For each sided kind, LEFT_SIDE and RIGHT_SIDE win over msg.type. If
     * mMessageDisplayType is null, none of the three branches matches and the method falls through
     * to MEDIATYPE_EMPTY.
     */
    private int getItemType(MQTTChatMsg msg) {
        if (msg.msgType.equals("text")) {


            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_TEXT_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_TEXT_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
                // In NORMAL mode only msg.type 2 goes left. Any other value, including 1 for
                // messages sent by the logged-in user, goes right.
                return msg.type == 2 ? MEDIATYPE_TEXT_LEFT : MEDIATYPE_TEXT_RIGHT;
            }
        } else if (msg.msgType.equals("sound")) {
            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_SOUND_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_SOUND_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
                return msg.type == 2 ? MEDIATYPE_SOUND_LEFT : MEDIATYPE_SOUND_RIGHT;
            }
        } else if (msg.msgType.equals("reply")) {
            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_REPLY_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_REPLY_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
                return msg.type == 2 ? MEDIATYPE_REPLY_LEFT : MEDIATYPE_REPLY_RIGHT;
            }
        } else if (msg.msgType.equals("image")) {
            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_IMAGE_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_IMAGE_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
                return msg.type == 2 ? MEDIATYPE_IMAGE_LEFT : MEDIATYPE_IMAGE_RIGHT;
            }
        } else if (msg.msgType.equals("resource")) {
            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_RESOURCE_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_RESOURCE_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
                return msg.type == 2 ? MEDIATYPE_RESOURCE_LEFT : MEDIATYPE_RESOURCE_RIGHT;
            }
        } else if (msg.msgType.equals("share")) {
            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_SHARE_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_SHARE_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
                return msg.type == 2 ? MEDIATYPE_SHARE_LEFT : MEDIATYPE_SHARE_RIGHT;
            }
        } else if (msg.msgType.equals("customize")) {
            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_CUSTOMIZE_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_CUSTOMIZE_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
                return msg.type == 2 ? MEDIATYPE_CUSTOMIZE_LEFT : MEDIATYPE_CUSTOMIZE_RIGHT;
            }
        } else if (msg.msgType.equals("consult")) {
            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_CONSULT_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_CONSULT_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
                return msg.type == 2 ? MEDIATYPE_CONSULT_LEFT : MEDIATYPE_CONSULT_RIGHT;
            }
        } else if (msg.msgType.equals("notify")) {
            // notify messages have no row class of their own and reuse the text rows, so they look
            // like ordinary text messages.
            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_TEXT_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_TEXT_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
                return msg.type == 2 ? MEDIATYPE_TEXT_LEFT : MEDIATYPE_TEXT_RIGHT;
            }
        } else if (msg.msgType.equals("tips")) {
            // The four unsided kinds return at once and ignore the display mode.
            return MEDIATYPE_TIPS;
        } else if (msg.msgType.equals("system_msg")) {
            return MEDIATYPE_SYSTEM_MSG;
        } else if (msg.msgType.equals("system_tips")) {
            return MEDIATYPE_SYSTEM_TIPS;
        } else if (msg.msgType.equals("reward")) {
            return MEDIATYPE_REWARD;
        }
        // Reached for an unknown or empty msgType, and for a sided kind when the display mode is
        // null.
        return MEDIATYPE_EMPTY;
    }


    /**
     * Picks a file-type icon from the last path segment of the name, lower-cased in the default
     * locale. The Utils checks run in order, so a name that would match several categories gets
     * the first match. Null or empty input, and names that match no check, get the generic icon.
     */
    private int getFileIconRes(String name) {
        if (TextUtils.isEmpty(name)) {
            return R.drawable.dw_framework_file_icon_other150;
        }

        // Wrapping the string in a File keeps only the name after the last separator, so the
        // directories in a path cannot change the result.
        File f = new File(name);
        String fileNameString = f.getName().toLowerCase(Locale.getDefault());
        if (Utils.isVideo(fileNameString)) {
            return R.drawable.dw_framework_file_icon_video150;
        } else if (Utils.isAudio(fileNameString)) {
            return R.drawable.dw_framework_file_icon_audio150;
        } else if (Utils.isDoc(fileNameString)) {
            return R.drawable.dw_framework_file_icon_doc150;
        } else if (Utils.isZip(fileNameString)) {
            return R.drawable.dw_framework_file_icon_zip150;
        } else if (Utils.isPicture(fileNameString)) {
            return R.drawable.dw_framework_file_icon_picture150;
        }

        return R.drawable.dw_framework_file_icon_other150;
    }

    private final String chatKey = "http";

    /**
     * Common binding for every row that goes through the BaseAction contract. The order matters:
     * setMessageState runs last, so any state a row sets for itself inside setMqttChatMsg is
     * replaced by the one computed here.
     */
    private void bindItem(BaseAction item, boolean displayTime, MQTTChatMsg msg, Bitmap avatar) {
        item.dispalyTime(displayTime);
        item.setMqttChatMsg(msg);
        item.setIcon(avatar);
        // Precedence runs from sending, to loading, to a failed send, to normal. A message that
        // MessageManager still reports as sending shows SENDING even when its status is 0. Only
        // when neither check holds does status 0 mean SEND_FAIL. LOAD_FAIL is never produced here.
        item.setMessageState(MessageManager.isOnSend(msg.id) ? MessageState.SENDING :
                isOnload(msg.id) ? MessageState.LOADING :
                        msg.status == 0 ? MessageState.SEND_FAIL :
                                MessageState.NORMAL);
    }

    /**
     * Builds a new row of the class that matches type and binds it at once. For any code outside
     * the listed constants the switch matches nothing and null is returned.
     */
    private View createItemView(MQTTChatMsg msg,int type, boolean displayTime, Bitmap avatar) {
        View view = null;
        // Every code that getItemType can return has a case here, so for its codes the returned
        // view is never null.
        switch (type) {
            case MEDIATYPE_EMPTY:
                view = new BlankView(context);
                break;
            case MEDIATYPE_TEXT_LEFT:
                view = new LeftTextItem(context);
                bindItem((LeftTextItem) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_TEXT_RIGHT:
                view = new RightTextItem(context);
                bindItem((RightTextItem) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_IMAGE_LEFT:
                view = new ImageItemView(context);
                bindItem((ImageItemView) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_IMAGE_RIGHT:
                view = new RightImageItem(context);
                bindItem((RightImageItem) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_SHARE_LEFT:
                view = new TypeLeftShareCard(context);
                bindItem((TypeLeftShareCard) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_SHARE_RIGHT:
                view = new TypeRightShareCard(context);
                bindItem((TypeRightShareCard) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_SOUND_LEFT:
                view = new LeftSoundItem(context);
                bindItem((LeftSoundItem) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_SOUND_RIGHT:
                view = new RightSoundItem(context);
                bindItem((RightSoundItem) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_RESOURCE_LEFT:
                view = new LeftCardItem(context);
                bindItem((LeftCardItem) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_RESOURCE_RIGHT:
                view = new RightCardItem(context);
                bindItem((RightCardItem) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_CUSTOMIZE_LEFT:
                view = new TypeLeftCustomize(context);
                bindItem((TypeLeftCustomize) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_CUSTOMIZE_RIGHT:
                view = new TypeRightCustomize(context);
                bindItem((TypeRightCustomize) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_CONSULT_LEFT:
                view = new LeftConsultItem(context);
                bindItem((LeftConsultItem) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_CONSULT_RIGHT:
                view = new ConsultMsgView(context);
                bindItem((ConsultMsgView) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_SYSTEM_TIPS:
                view = new CardView(context);
                bindItem((CardView) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_SYSTEM_MSG:
                // The system-message, tip and reward rows skip bindItem. They never receive the
                // avatar or a MessageState, only the time flag and the message.
                view = new CardMsgView(context);
                ((CardMsgView) view).dispalyTime(displayTime);
                ((CardMsgView) view).setMqttChatMsg(msg);
                break;
            case MEDIATYPE_TIPS:
                view = new TipView(context);
                ((TipView) view).dispalyTime(displayTime);
                ((TipView) view).setMqttChatMsg(msg);
                break;
            case MEDIATYPE_REPLY_LEFT:
                view = new LeftReplyItem(context);
                bindItem((LeftReplyItem) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_REPLY_RIGHT:
                view = new RightReplyItem(context);
                bindItem((RightReplyItem) view, displayTime, msg, avatar);
                break;
            case MEDIATYPE_REWARD:
                view = new RedPacketView(context);
                ((RedPacketView) view).dispalyTime(displayTime);
                ((RedPacketView) view).setMqttChatMsg(msg);
                break;
        }


        // Tags the row with its MEDIATYPE code. bindItemView itself decides whether to reuse a row
        // by its class, not by this tag.
        if (view != null) {
            view.setTag(type);
        }
        return view;
    }

    /**
     * Rebinds a recycled view when its class matches the type, and otherwise builds a new row. The
     * avatar and the time flag are worked out before the branch, so both paths get the same
     * inputs.
     */
    private View bindItemView(MQTTChatMsg msg, View view) {
        int type = getItemType(msg);
        // For msg.type 2 the sender's avatar is shown. For any other type the logged-in user's
        // avatar is used, since those are the user's own messages.
        String uid = msg.type == 2 ? msg.uid : Configure.getLoginUid();
        Bitmap avatar = getUserIcon(uid);
        // The subclass decides per message id whether the timestamp header is shown. Rows react by
        // showing the time view and changing their top margin.
        boolean displayTime = displayTime(msg.id);
        // A null convertView means the list has nothing to recycle, so a row is built straight
        // away.
        if (null == view) {
            view = createItemView(msg,type, displayTime, avatar);
        } else {
            // The recycled view may belong to any row class, so each case checks the class before
            // casting. On a mismatch it builds a new row rather than adapting the old one.
            switch (type) {
                // A recycled BlankView is reused as it is; it has nothing to rebind.
                case MEDIATYPE_EMPTY:
                    if (!(view instanceof BlankView)) {
                        view = createItemView(msg,type, displayTime, avatar);
                    }
                    break;
                case ChatAdapter.MEDIATYPE_TEXT_LEFT:
                    if (view instanceof LeftTextItem) {
                        bindItem((LeftTextItem) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case ChatAdapter.MEDIATYPE_TEXT_RIGHT:
                    if(view instanceof RightTextItem) {
                        bindItem((RightTextItem) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_IMAGE_LEFT:
                    if (view instanceof ImageItemView) {
                        bindItem((ImageItemView) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_IMAGE_RIGHT:
                    if (view instanceof RightImageItem) {
                        bindItem((RightImageItem) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_SHARE_LEFT:
                    if (view instanceof TypeLeftShareCard) {
                        bindItem((TypeLeftShareCard) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_SHARE_RIGHT:
                    if (view instanceof TypeRightShareCard) {
                        bindItem((TypeRightShareCard) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_SOUND_LEFT:
                    if (view instanceof LeftSoundItem) {
                        bindItem((LeftSoundItem) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_SOUND_RIGHT:
                    if (view instanceof RightSoundItem) {
                        bindItem((RightSoundItem) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_RESOURCE_LEFT:
                    if (view instanceof LeftCardItem) {
                        bindItem((LeftCardItem) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_RESOURCE_RIGHT:
                    if (view instanceof RightCardItem) {
                        bindItem((RightCardItem) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_SYSTEM_MSG:
                    if (view instanceof CardMsgView) {
                        ((CardMsgView) view).dispalyTime(displayTime);
                        ((CardMsgView) view).setMqttChatMsg(msg);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_TIPS:
                    if (view instanceof TipView) {
                        ((TipView) view).dispalyTime(displayTime);
                        ((TipView) view).setMqttChatMsg(msg);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_CUSTOMIZE_LEFT:
                    if (view instanceof TypeLeftCustomize) {
                        bindItem((TypeLeftCustomize) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_CUSTOMIZE_RIGHT:
                    if (view instanceof TypeRightCustomize) {
                        bindItem((TypeRightCustomize) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_CONSULT_LEFT:
                    if (view instanceof LeftConsultItem) {
                        bindItem((LeftConsultItem) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_REPLY_LEFT:
                    if (view instanceof LeftReplyItem) {
                        bindItem((LeftReplyItem) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;

                case MEDIATYPE_REPLY_RIGHT:
                    if (view instanceof RightReplyItem) {
                        bindItem((RightReplyItem) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;

                case MEDIATYPE_CONSULT_RIGHT:
                    if (view instanceof ConsultMsgView) {
                        bindItem((ConsultMsgView) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_SYSTEM_TIPS:
                    if (view instanceof CardView) {
                        bindItem((CardView) view, displayTime, msg, avatar);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
                case MEDIATYPE_REWARD:
                    if (view instanceof RedPacketView) {
                        ((RedPacketView) view).dispalyTime(displayTime);
                        ((RedPacketView) view).setMqttChatMsg(msg);
                    } else
                        view = createItemView(msg,type, displayTime, avatar);
                    break;
            }
        }
        return view;
    }

    /**
     * Rows are read from getChatDataList inside getView, not through this method, so the list gets
     * null for every position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * No stable ids are reported. The list gets 0 for every position, which matters only to list
     * features that rely on item ids.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Set in the constructor and used to build every row, popup and span target.
     */
    private Context context;

    /**
     * Sizes computed once per adapter through getRealPixel2. contentMargin is the avatar's
     * distance from the screen edge, avatarSize its square size, and gap the space between the
     * avatar and the bubble.
     */
    private int contentMargin = Utils.getRealPixel2(24);
    private int avatarSize = Utils.getRealPixel2(80);
    private int gap = Utils.getRealPixel2(10);

    /**
     * Empty row shown for MEDIATYPE_EMPTY, so an unknown message takes up no visible space.
     */
    private class BlankView extends View {
        public BlankView(Context context) {
            super(context);
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * bindItemView checks the recycled view's class itself, so a row is never misbound even when
     * the list hands back a view of another type.
     */
    @Override
    public int getViewTypeCount() {
        return 20;
    }

    /**
     * Binds the message at this position into convertView or a new row, then sets the bottom
     * padding by position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<MQTTChatMsg> list = getChatDataList();
        // The position must be within the list; get throws on an index at or beyond size.
        MQTTChatMsg msg = list.get(position);
        View view = bindItemView(msg,convertView);
        if(view != null) {
            // Only the last row gets the extra bottom padding. Every other row is reset to zero,
            // so a recycled row that used to be last does not keep the gap.
            if (position == list.size() - 1) {
                view.setPadding(0, 0, 0, Utils.getRealPixel2(70));
            } else {
                view.setPadding(0, 0, 0, 0);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        return getChatDataList().size();
    }

    /**
     * Shows only hours and minutes for a time on today's calendar date, and the full date plus
     * time otherwise. The day is compared by formatting both values as yyyy.MM.dd in the default
     * time zone. So 09:05 today gives "09:05", and 09:05 three days ago gives that date followed
     * by " 09:05".
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String date = sdf.format(millis);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
        String currentDate = sdf1.format(System.currentTimeMillis());
        // Comparing formatted strings compares calendar days, not a 24-hour window. A message from
        // 23:59 yesterday already gets the full date just after midnight.
        if (date.equals(currentDate)) {
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            return sdf2.format(millis);
        } else {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            return sdf2.format(millis);
        }
    }

    /**
     * The one popup shown at a time, together with the message it was opened for. showPopup
     * replaces both, and itemClickListener reads both when a row is tapped.
     */
    private PopupWindow popupWindow;
    private MQTTChatMsg currentMsg;

    /**
     * A new ActionPopupView is built for every popup, so rows, arrow position and backgrounds
     * never carry over from one popup to the next.
     */
    private View createPopupOptions(String[] options) {
        ActionPopupView actionPopupView = new ActionPopupView(context);
        actionPopupView.setItems(options);
        return actionPopupView;
    }

    /**
     * Shows the option row above the anchor, centred on xoff. The popup is 110 scaled units wide
     * per option and 82 tall. The 70-tall option row leaves room below it for the arrow image,
     * which ActionPopupView places under the items. A null options array shows nothing.
     */
    private void showPopup(View contentView, MQTTChatMsg msg, String[] options, int xoff, int yoff) {
        if (options != null) {
            currentMsg = msg;
            // With three options the width is getRealPixel2(330); the height is the same for any
            // count.
            popupWindow = new PopupWindow(createPopupOptions(options), Utils.getRealPixel2(110 * options.length), Utils.getRealPixel2(82));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A fully transparent background keeps the window itself invisible, so only the
            // ActionPopupView content and its arrow are seen.
            GradientDrawable dw = new GradientDrawable();
            dw.setColor(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
            // showAsDropDown puts the popup's top-left corner at the anchor's bottom-left plus the
            // offsets. Subtracting the popup height and the anchor height moves the popup's bottom
            // edge up to yoff below the anchor's top. Subtracting half the width centres the popup
            // on xoff. With yoff 150, a popup 82 tall and an anchor 200 tall, the vertical offset
            // is -132 and the popup's bottom lands 150 below the anchor's top.
            popupWindow.showAsDropDown(contentView, xoff - popupWindow.getWidth() / 2, yoff - popupWindow.getHeight() - contentView.getHeight());
        }
    }

    /**
     * Centres the popup over the anchor and rests its bottom edge on the anchor's top. Before
     * layout the width is 0, and xoff then stays 0, so the popup is centred on the anchor's left
     * edge.
     */
    public void showPopupWindow(View contentView, MQTTChatMsg msg) {
        int xoff = 0;
        int w = contentView.getWidth();
        if (w > 0) {
            xoff = w / 2;
        }
        showPopupWindow(contentView, msg, xoff, 0);
    }

    /**
     * Asks the subclass for this message's options. A null or empty array means no popup, so rows
     * can call this on every long press without checking.
     */
    public void showPopupWindow(View contentView, MQTTChatMsg msg, int xoff, int yoff) {
        String[] options = getPopOptionsOnLongClick(msg);
        if (options != null && options.length > 0) {
            showPopup(contentView, msg, options, xoff, yoff);
        }
    }

    /**
     * Click target for web links in text rows. Opening goes through Main.openLink, not through the
     * platform's URL handling.
     */
    private class LinkSpan extends ClickableSpan {

        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        /**
         * An empty or null URL is ignored, so a span without a target does nothing on tap.
         */
        @Override
        public void onClick(View widget) {
            if (!TextUtils.isEmpty(url))
                Main.getInstance().openLink(url);
        }
    }

    /**
     * The contract bindItem relies on. Each row receives the time flag, the message, the avatar
     * and a MessageState through these calls, and handles taps and long presses as its own
     * listener.
     */
    public interface BaseAction extends View.OnClickListener, View.OnLongClickListener {
        void setIcon(Bitmap avatar);
        void setMessageState(MessageState state);
        void setMqttChatMsg(MQTTChatMsg msg);
        void dispalyTime(boolean b);
        /**
         * Returns the message last passed to setMqttChatMsg. Rows whose setMqttChatMsg ignores
         * null keep the previous message.
         */
        MQTTChatMsg getItemInfo();
    }

    /**
     * GROUP_CHAT turns on the nickname and role header in both base row classes; PRIVATE_CHAT
     * hides them.
     */
    public enum AdpterType{
        PRIVATE_CHAT,
        GROUP_CHAT
    }

    /**
     * May return null. Headers then hide, tip and reward texts fall back to raw ids or message
     * content, and reply titles keep their previous text.
     */
    public abstract User getUserInfo(String uid);

    // 获取用户头像Bitmap
    public abstract Bitmap getUserIcon(String uid);

    // 获取指定消息的气泡
    public abstract int getChatItemBalloom(MQTTChatMsg msg);

    // 打开图片浏览器
    public abstract void openImageBrowser(MQTTChatMsg msg);

    /**
     * Called from resend buttons with the row's current message. Some rows call it only for
     * messages of type 1.
     */
    public abstract void sendMsg(MQTTChatMsg msg);

    // 获取需要显示的消息
    public abstract List<MQTTChatMsg> getChatDataList();

    /**
     * Decides whether the small block badge is shown on an avatar; it is checked again each time a
     * user is bound.
     */
    public abstract boolean isBlock(String uid);

    /**
     * Receives the tapped avatar view, the screen coordinates of the touch-down that started the
     * tap, and the uid bound to that avatar.
     */
    public abstract boolean onClickUserIcon(View v, int x, int y, String uid);

    /**
     * Read by bindItem to choose LOADING, and by the image rows to show progress and to force a
     * reload on tap.
     */
    public abstract boolean isOnload(String msgid);

    // 重新 加载Image
    public abstract void loadImage(boolean nocache, MQTTChatMsg msg);

    // 图片 发送进度
    public abstract HashMap<String, String> getImageProgress();

    /**
     * Looked up by thumbnail path or URL. Null means not cached, and rows then show defaultBitmap
     * and usually call loadImage.
     */
    public abstract Bitmap getMemoryCache(String url);

    public abstract void clearOnShowAnimation(String msgid);

    /**
     * Called once per bind with the message id; true shows the timestamp header of that row.
     */
    public abstract boolean displayTime(String msgid);

    // 播放语音
    public abstract boolean playSound(MQTTChatMsg item);

    /**
     * Rows pass true when the tapped message is already playing, and false before trying to play a
     * different one.
     */
    public abstract void stopPlaySound(boolean users);

    // 语音播放动画
    public abstract void displaySound(MQTTChatMsg item, String msgid, boolean animate);

    /**
     * Read on every bind to restore the playing animation, and on every tap to choose between
     * stopping and starting.
     */
    public abstract boolean isPlayingSound(MQTTChatMsg item);

    /**
     * Null or an empty array suppresses the popup. The strings become both the row labels and the
     * titles passed back to onPopOptionsSelect.
     */
    public abstract String[] getPopOptionsOnLongClick(MQTTChatMsg item);

    // 长按弹出菜单选项被选中
    public abstract void onPopOptionsSelect(MQTTChatMsg item, String title);

    public MsgDisplayType getMsgDisplayType() {
        return mMessageDisplayType;
    }

    /**
     * Small status slot next to a bubble. It has three states: hidden, a spinning progress bar
     * while sending, or a tappable failed icon that triggers the resend listener.
     */
    private class SendStatusView extends RelativeLayout {
        private ImageView failedIcon;
        private MessageProgressBar progressBar;

        public SendStatusView(Context context) {
            super(context);
            buildLayout(context);
            setVisibility(View.GONE);
        }

        /**
         * Both children sit at the top-left of this RelativeLayout and overlap. showSending and
         * showFailed each make exactly one of them visible, so they never show together.
         */
        private void buildLayout(Context context) {
            setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), Utils.getRealPixel2(20));

            // The failed icon uses a pressed-state selector between two images, so it gives visual
            // feedback when tapped for a resend.
            LayoutParams params = new LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30));
            failedIcon = new ImageView(context);
            failedIcon.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_resend_icon_failed_default, R.drawable.dw_resend_icon_failed_hover));
            failedIcon.setVisibility(View.GONE);
            addView(failedIcon, params);

            // The progress bar is a little larger than the failed icon and plays the chat progress
            // animation.
            params = new LayoutParams(Utils.getRealPixel2(40), Utils.getRealPixel2(40));
            progressBar = new MessageProgressBar(context);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgerssAnimation(R.drawable.dw_chat_progressbar_anim);
            addView(progressBar, params);
        }

        /**
         * Makes the whole slot visible and swaps the failed icon for the progress bar. Resend
         * listeners call this first, so the tap shows at once.
         */
        public void showSending() {
            setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Only the failed icon is clickable, so a resend can be triggered only while the failed
         * state is shown.
         */
        public void setResendListener(View.OnClickListener listener) {
            failedIcon.setOnClickListener(listener);
        }

        /**
         * The reverse of showSending: the icon is shown and the progress bar hidden.
         */
        public void showFailed() {
            setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Hides the slot as a whole and leaves the children as they are. The next show call sets
         * the visibility of both children anyway.
         */
        public void hide() {
            setVisibility(View.GONE);
        }
    }

    // 用户头像
    private class AvatarView extends RelativeLayout {
        /**
         * Round avatar with a small block badge overlaid at its bottom-right corner. Taps are
         * reported through onClickUserIcon together with the touch position.
         */
        private RoundedImageView avatarImage;
        private ImageView blockIcon;
        /**
         * Screen coordinates of the last ACTION_DOWN on the avatar, kept so the click handler can
         * pass them on.
         */
        private int touchRawX;
        private int touchRawY;
        private String userId;

        public AvatarView(Context context) {
            super(context);
            buildLayout(context);
        }

        /**
         * The avatar gets a generated id so the badge's alignment rules can refer to it.
         */
        private void buildLayout(Context context) {
            LayoutParams params = new LayoutParams(avatarSize, avatarSize);

            avatarImage = new RoundedImageView(context);
            avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarImage.setCornerRadius(Utils.getRealPixel2(10));
            avatarImage.setBorderWidth(1.0F);
            avatarImage.setBorderColor(Color.TRANSPARENT);
            avatarImage.mutateBackground(true);
            avatarImage.setId(Utils.generateViewId());
            avatarImage.setOval(true);
            addView(avatarImage, params);

            // The badge is pinned to the avatar's bottom-right corner, inset by 2 scaled units,
            // and stays hidden until bindUser finds the user blocked.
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
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchRawX = (int)event.getRawX();
                        touchRawY = (int)event.getRawY();
                    }
                    // Returning false leaves the event to the normal click handling, so the tap
                    // still reaches the click listener below.
                    return false;
                }
            });
            // 点击头像
            avatarImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Avatars with no bound user ignore taps. The coordinates passed on come from
                    // the ACTION_DOWN of this same tap.
                    if (!TextUtils.isEmpty(userId)) {
                        onClickUserIcon(view, touchRawX, touchRawY, userId);
                    }
                }
            });
        }

        public void setAvatarBitmap(Bitmap bitmap) {
            avatarImage.setImageBitmap(bitmap);
        }

        /**
         * Stores the uid for the click handler and refreshes the block badge. Calling it again
         * when the block list changes updates the badge.
         */
        public void bindUser(String uid) {
            this.userId = uid;
            blockIcon.setVisibility(isBlock(userId)?View.VISIBLE:View.GONE);
        }
    }

    /**
     * 聊天框item.
     */
    private class BaseChatItem extends RelativeLayout {
        /**
         * Frame for right-hand rows: the timestamp at the top, the avatar on the right, and a
         * nickname and role line plus the bubble to the left of the avatar.
         */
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

        /**
         * Builds the frame with super.addView. The overloaded addView below sends other children
         * into the bubble, so the frame itself has to bypass it.
         */
        private void buildLayout(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(25);
            timeView = new TimeTextView(context);
            timeView.setId(Utils.generateViewId());
            timeView.setVisibility(View.GONE);
            super.addView(timeView, params);

            // contentLayout hangs below the time view. setTimeVisibility changes its top margin to
            // close the gap when the time is hidden.
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(5);
            params.addRule(RelativeLayout.BELOW, timeView.getId());
            contentLayout = new RelativeLayout(context);
            contentLayout.setId(Utils.generateViewId());
            super.addView(contentLayout, params);

            // The avatar is pinned to the right edge, contentMargin in from it. The info line and
            // the bubble are laid out left of it.
            params = new LayoutParams(avatarSize, avatarSize);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.rightMargin = contentMargin;
            avatar = new AvatarView(context);
            avatar.setId(Utils.generateViewId());
            contentLayout.addView(avatar, params);

            // The info line holds the nickname and the role badge.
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
            // The length filter also applies to setText, so a nickname longer than 15 characters
            // is cut to its first 15 with no ellipsis.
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

            // The bubble sits left of the avatar and below the info line. Everything a row class
            // adds through addView ends up inside it.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.addRule(LEFT_OF, avatar.getId());
            params.addRule(BELOW, infoLayout.getId());
            params.rightMargin = gap;
            bubbleLayout = new RelativeLayout(context);
            contentLayout.addView(bubbleLayout, params);
            // Right-hand rows bind the logged-in user once, here at construction. bindItem does
            // not call setUserId, so their header keeps showing that user.
            setUserId(Configure.getLoginUid());
        }

        /**
         * Overload, not an override: only calls whose params have the static type
         * RelativeLayout.LayoutParams land here and go into the bubble. A call with other
         * LayoutParams reaches the normal ViewGroup method and attaches to the frame.
         */
        public void addView(View child, LayoutParams params) {
            bubbleLayout.addView(child, params);
        }

        public void setIconBitmap(Bitmap icon) {
            avatar.setAvatarBitmap(icon);
        }

        /**
         * Hides or shows the avatar. Consult and customize rows hide it while they show a centred
         * notice in place of the card.
         */
        public void setIconVisibility(int visibility) {
            avatar.setVisibility(visibility);
        }

        public void setTime(long time) {
            timeView.setTime(time);
        }

        /**
         * Shows the time view only when asked. contentLayout's top margin becomes 5 scaled units
         * with the time and 40 without it, so rows without a time keep some spacing.
         */
        public void setTimeVisibility(boolean visible) {
            timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
            LayoutParams params = (LayoutParams)contentLayout.getLayoutParams();
            params.topMargin = visible ? Utils.getRealPixel2(5) : Utils.getRealPixel2(40);
            contentLayout.setLayoutParams(params);
        }

        /**
         * In group chats it shows the nickname and a coloured badge for the admin and manager
         * roles. In private chats, or when the user is unknown, both are hidden. The block badge
         * is refreshed in every case.
         */
        public void setUserId(String uid) {
            avatar.bindUser(uid);
            User user = getUserInfo(uid);
            // mAdpterType is read at call time, so a right-hand row built before the adapter type
            // changed keeps its old header until setUserId runs again.
            if (user != null && mAdpterType == AdpterType.GROUP_CHAT) {
                nameView.setText(user.nickname);
                nameView.setVisibility(TextUtils.isEmpty(user.nickname) ? View.GONE : View.VISIBLE);
                // The badge is visible only for the two role constants, and its label, background
                // colour and visibility are all chosen from the same comparison. Any other role
                // hides it.
                roleView.setVisibility(!TextUtils.isEmpty(user.user_role) && (GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(user.user_role) || GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(user.user_role)) ? View.VISIBLE : View.GONE);
                roleView.setText(GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(user.user_role) ? "讲师"
                        : (GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(user.user_role) ? "管理员" : ""));
                // Made once per row on first use and reused, so rebinding only changes its colour.
                if (roleBackground == null) {
                    roleBackground = new GradientDrawable();
                    roleBackground.setCornerRadius(Utils.getRealPixel2(5));
                }
                // Managers get a teal background and admins a blue one. Other roles get a
                // transparent colour, but for them the badge is hidden anyway.
                roleBackground.setColor(GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(user.user_role) ? 0xff3fd1be
                        : (GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(user.user_role) ? 0xff6e97fe : 0x0));
                roleView.setBackground(roleBackground);
            } else {
                nameView.setVisibility(View.GONE);
                roleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Frame for left-hand rows, mirroring BaseChatItem: the avatar at the left margin, and the
     * nickname and role line and the bubble to its right.
     */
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

        /**
         * Same structure as BaseChatItem.buildLayout. The avatar has no alignment rule, so it
         * takes the top-left corner of contentLayout with contentMargin on its left.
         */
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

            // Unlike the right-hand frame, this one does not bind a user at construction; each row
            // calls setUserId while binding.
            params = new LayoutParams(avatarSize, avatarSize);
            params.leftMargin = contentMargin;
            avatar = new AvatarView(context);
            avatar.setId(Utils.generateViewId());
            contentLayout.addView(avatar, params);

            // The info line sits to the right of the avatar, with the nickname and badge inside
            // it.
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
            // Names here are limited by width and ellipsized, not cut by a character filter as in
            // the right-hand frame.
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

            // The bubble sits to the right of the avatar, gap units away, below the info line.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            params.addRule(RIGHT_OF, avatar.getId());
            params.addRule(BELOW, infoLayout.getId());
            params.leftMargin = gap;
            bubbleLayout = new RelativeLayout(context);
            contentLayout.addView(bubbleLayout, params);
        }

        /**
         * Same overload rule as in BaseChatItem: children whose params are
         * RelativeLayout.LayoutParams go into the bubble.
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
            timeView.setTime(time);
        }

        public void setTimeVisibility(boolean visible) {
            timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
            LayoutParams params = (LayoutParams)contentLayout.getLayoutParams();
            params.topMargin = visible ? Utils.getRealPixel2(5) : Utils.getRealPixel2(40);
            contentLayout.setLayoutParams(params);
        }

        /**
         * Same header rules as BaseChatItem.setUserId. Left rows call it on every bind with the
         * sender's uid, or the login uid for messages of type 1.
         */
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

    /**
     * Centred grey pill for short notices: withdrawn messages, mute announcements and plain tips.
     * An optional orange title sits before the white content text.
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

        /**
         * Builds the time view and, below it, a rounded pill whose corner radius is half its
         * height, holding the title and the content.
         */
        private void initViews(Context context) {
            GradientDrawable d = new GradientDrawable();
            d.setColor(0xffd8d9dd);
            d.setCornerRadius(Utils.getRealPixel2(25));

            // Same timestamp placement as the chat rows: 45 tall, 25 from the top, and hidden
            // until dispalyTime shows it.
            LayoutParams lPadding = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            lPadding.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lPadding.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lPadding.topMargin = Utils.getRealPixel2(25);
            timeView = new TimeTextView(context);
            timeView.setId(Utils.generateViewId());
            timeView.setVisibility(View.GONE);
            addView(timeView, lPadding);

            // The pill is centred and placed below the time view. dispalyTime changes its top
            // margin.
            LayoutParams lBubble = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lBubble.topMargin = Utils.getRealPixel2(13);
            lBubble.addRule(RelativeLayout.BELOW, timeView.getId());
            lBubble.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bubbleLayout = new LinearLayout(context);
            bubbleLayout.setBackgroundDrawable(d);
            bubbleLayout.setPadding(Utils.getRealPixel2(25), 0, Utils.getRealPixel2(25), 0);
            addView(bubbleLayout, lBubble);

            // Both texts have a fixed height of 50 and are centred vertically, so the pill's
            // height does not depend on the text.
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
            // Hidden by default; only the mute branch of setMqttChatMsg shows it, for another
            // member's name.
            titleView.setVisibility(View.GONE);
            bubbleLayout.addView(titleView, lp);

            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
            lp.gravity = Gravity.CENTER_VERTICAL;
            contentView = new TextView(context);
            contentView.setGravity(Gravity.CENTER_VERTICAL);
            contentView.setTextColor(0xffffffff);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contentView.setMinHeight(Utils.getRealPixel2(50));
            // The content may be nearly the whole screen wide (screen width minus 100 scaled
            // units) on a single line.
            contentView.setMaxWidth(Utils.getScreenW() - Utils.getRealPixel2(100));
            contentView.setGravity(Gravity.CENTER_VERTICAL);
            contentView.setSingleLine();
            bubbleLayout.addView(contentView, lp);
        }

        /**
         * With the time shown the pill sits 13 below it, and without it the pill moves to 40. The
         * gap therefore stays similar whether or not a timestamp is present.
         */
        @Override
        public void dispalyTime(boolean isDisplay) {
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

        /**
         * Tip rows have no avatar, no send state and no tap actions; these four callbacks do
         * nothing.
         */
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

        /**
         * Chooses the tip text from typeState: a withdraw notice, a mute or unmute announcement,
         * or else the raw content. A null message is stored and leaves the old text on screen.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            chatMsg = mqttChatMsg;
            if (mqttChatMsg != null) {
                // Reset on each bind, so a recycled row does not keep the orange title from an
                // earlier mute notice.
                titleView.setVisibility(View.GONE);
                // Withdraw notices replace the content with a text naming who withdrew the
                // message.
                if (!TextUtils.isEmpty(mqttChatMsg.typeState) && mqttChatMsg.typeState.equals("withdraw")) {
                    // Type 1 is the user's own message, so the self-form text is used without any
                    // user lookup.
                    if (1 == mqttChatMsg.type) {
                        contentView.setText("你撤回了一条消息");
                    } else {
                        User userInfo = getUserInfo(mqttChatMsg.uid);
                        if(userInfo != null){
                            // A withdrawn message whose sender lookup returns the logged-in user
                            // also gets the self-form text.
                            if (userInfo.user_id.equals(Configure.getLoginUid())) {
                                contentView.setText("你撤回了一条消息");
                            } else {
                                String nickname = "";
                                if (TextUtils.isEmpty(userInfo.nickname)) {
                                    nickname = "";
                                } else {
                                    // Other members' names longer than 7 characters are cut to 7
                                    // and get "..." appended. A 10-character nickname shows its
                                    // first 7 characters followed by "...", and a name of up to 7
                                    // characters is kept whole.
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
                            // When the sender is unknown, the message's own content is shown
                            // instead of a generated text.
                            contentView.setText(mqttChatMsg.content);
                        }
                    }
                } else if (!TextUtils.isEmpty(mqttChatMsg.typeState) && mqttChatMsg.typeState.equals(GroupListData.GroupData.SILENCE_STATUS_ANNOUNCE)) {
                    // Mute announcements. typeId is the member affected and uid is who acted. The
                    // affected member's name goes to the orange title unless it is the user; the
                    // text then starts with the self pronoun or with nothing, followed by the
                    // actor label and the action.
                    String text = "";
                    String typeIdName = "";
                    String uidName = "";
                    // A null typeId leaves the title hidden and the subject part of the text
                    // empty.
                    if (mqttChatMsg.typeId != null) {
                        User typeIdUserInfo = getUserInfo(mqttChatMsg.typeId);
                        typeIdName = typeIdUserInfo != null ? typeIdUserInfo.nickname : mqttChatMsg.typeId;
                        titleView.setText(typeIdName);
                        // For the logged-in user the title is hidden and the pronoun leads the
                        // text. For anyone else the title shows the name (or the raw id when the
                        // lookup fails), and the text starts directly at the verb.
                        boolean isSelf = mqttChatMsg.typeId.equals(Configure.getLoginUid());
                        // another member's name is shown in the title view instead
                        typeIdName = isSelf ? "你" : "";
                        titleView.setVisibility(isSelf ? View.GONE : View.VISIBLE);
                    }
                    // The actor is named by role when they are an admin or a manager, by nickname
                    // otherwise, as the self pronoun when it is the user, and left empty when
                    // unknown or when uid is empty.
                    if (!TextUtils.isEmpty(mqttChatMsg.uid)) {
                        if (mqttChatMsg.uid.equals(Configure.getLoginUid())) {
                            uidName = "你";
                        } else {
                            User userInfo = getUserInfo(mqttChatMsg.uid);
                            if (userInfo != null) {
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
                    // Only typeDes "add" and "remove" produce generated mute and unmute texts. Any
                    // other value, or null, shows the raw content.
                    if (mqttChatMsg.typeDes != null) {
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
                    // Any other typeState, including null or empty, shows the content unchanged.
                    contentView.setText(mqttChatMsg.content);
                }
                // The timestamp text is set even while the time view is hidden, so dispalyTime
                // only has to toggle visibility.
                timeView.setTime(mqttChatMsg.time);
            }
        }
    }

    /**
     * Centred grey pill announcing a reward: an icon, then the sender, a fixed connecting word,
     * the recipient, a fixed verb and the amount in orange.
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

        /**
         * The fixed words between the names are set once here. Only fromView, toView and
         * amountView change per message.
         */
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

            // The reward icon is a 30 by 30 square, centred vertically at the start of the pill.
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
            // The connecting word between the two names is a separate static TextView and is never
            // rebound.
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

            // The amount is the only part that is width-limited (250) and ellipsized, so a long
            // amount cannot push the pill off screen.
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

        /**
         * Builds both names from typeFrom and typeTo. A null message leaves the previous texts in
         * place.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            chatMsg = mqttChatMsg;
            if (mqttChatMsg != null) {
                // Either lookup may return null. The raw id is then shown, and it is shortened by
                // the same length rule as nicknames.
                User fromUser = getUserInfo(mqttChatMsg.typeFrom);
                User toUser = getUserInfo(mqttChatMsg.typeTo);
                // The raw id is used as the name whenever the lookup fails.
                String fromName = fromUser == null ? mqttChatMsg.typeFrom : fromUser.nickname;
                String toName = toUser == null ? mqttChatMsg.typeTo : toUser.nickname;
                // An admin recipient is shown by role label, not by nickname.
                if (toUser != null && GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(toUser.user_role)) {
                    toName = "讲师";
                }
                // These self checks run after the role check, so the logged-in user always appears
                // as the pronoun even if their role is admin. When nobody is logged in, they are
                // skipped.
                if (Configure.isLogin() && Configure.getLoginUid().equals(mqttChatMsg.typeTo)) {
                    toName = "您";
                }
                if (Configure.isLogin() && Configure.getLoginUid().equals(mqttChatMsg.typeFrom)) {
                    fromName = "你";
                }
                // Names over 5 characters are cut to 4 plus "..": a 7-character name shows its
                // first 4 characters followed by "..". A name of exactly 5 characters is kept
                // whole.
                if (fromName != null && fromName.length() > 5)
                    fromName = fromName.substring(0, 4) + "..";
                if (toName != null && toName.length() > 5) toName = toName.substring(0, 4) + "..";
                fromView.setText(fromName);
                toView.setText(toName);
                // The currency suffix is appended to whatever price holds; when price is empty or
                // null the amount view is hidden on the next line, so that text is never seen.
                amountView.setText(mqttChatMsg.price + "元红包");
                // Hides the amount when price is null or empty.
                amountView.setVisibility(TextUtils.isEmpty(mqttChatMsg.price) ? View.GONE : View.VISIBLE);
                timeView.setTime(mqttChatMsg.time);
            }
        }
    }

    /**
     * Left-aligned system tip card with the user header. It shows a title, a divider, the content
     * and an optional list of detail lines parsed from JSON. Tapping anywhere on the row opens
     * chatMsg.url.
     */
    private class CardView extends BaseChatItemWithUser implements BaseAction {
        private MQTTChatMsg chatMsg;
        private TextView titleView;
        private TextView contentView;
        private LinearLayout detailLayout;

        public CardView(Context context) {
            super(context);
            buildLayout(context);
            // The listener is set on the whole row rather than on the bubble, so a tap on the
            // header also opens the link.
            this.setOnClickListener(this);
        }

        private void buildLayout(Context context) {
            // The card is a fixed 450 scaled units wide and grows downward with its detail lines.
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

            // One-pixel divider between the title and the content, inset 25 on both sides.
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

            // Container for the detail rows, which showDetailList creates and reuses.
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
            // Reads chatMsg.systemMsgDetail, which setMqttChatMsg stores before calling this. The
            // text must be a JSON array of strings: fromJson throws on anything else, and nothing
            // here catches it. The JSON literal null gives a null list and hides the details.
            if (!TextUtils.isEmpty(chatMsg.systemMsgDetail)) {
                // The anonymous TypeToken subclass keeps the List<String> element type, so Gson
                // builds a list of strings rather than a raw list.
                List<String> msgList = new Gson().fromJson(chatMsg.systemMsgDetail, new TypeToken<List<String>>() {
                }.getType());
                // An empty or null list hides the container and leaves its old children as they
                // are.
                detailLayout.setVisibility((msgList != null && msgList.size() > 0) ? View.VISIBLE : View.GONE);
                if (msgList != null && msgList.size() > 0) {
                    int count = detailLayout.getChildCount();
                    // Loops over the larger of the entry count and the existing row count. With 2
                    // rows and 4 entries, rows 0 and 1 are refilled and rows 2 and 3 created. With
                    // 4 rows and 1 entry, row 0 is refilled and rows 1 to 3 hidden.
                    int loopCount = msgList.size() > count ? msgList.size() : count;
                    for (int i = 0; i < loopCount; i++) {
                        // This condition does not change inside the loop. It picks the grow path,
                        // which refills and then appends, or the shrink path, which refills and
                        // then hides.
                        if (loopCount > count) {
                            if (i < detailLayout.getChildCount()) {
                                TextView tv = (TextView) detailLayout.getChildAt(i);
                                tv.setText(msgList.get(i));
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
                            // Every child index below the current row count exists here, so the
                            // cast is safe as long as only TextViews are added to detailLayout.
                            TextView tv = (TextView) detailLayout.getChildAt(i);
                            if (i < msgList.size()) {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(msgList.get(i));
                            } else {
                                tv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Delegates to the frame, which also moves the content below the time.
         */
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

        /**
         * Opens the card's link; a null url makes the tap do nothing.
         */
        @Override
        public void onClick(View v) {
            if (chatMsg != null && chatMsg.url != null) {
                Main.getInstance().openLink(chatMsg.url);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        /**
         * A null message is ignored and the previous card stays on screen, since chatMsg is only
         * replaced when the message is non-null.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            if (mqttChatMsg != null) {
                chatMsg = mqttChatMsg;
                titleView.setText(chatMsg.cardTitle);
                contentView.setText(chatMsg.content);
                setTime(chatMsg.time);
                // Shows the sender's header, or the user's own header for messages of type 1.
                setUserId(1 == mqttChatMsg.type ? Configure.getLoginUid() : mqttChatMsg.uid, mqttChatMsg.msgSeq + "");
                // Sets visibility from whether the raw detail text is empty. showDetailList may
                // then hide the container again when that text parses to an empty or null list.
                detailLayout.setVisibility(TextUtils.isEmpty(chatMsg.systemMsgDetail) ? View.GONE : View.VISIBLE);
                showDetailList(chatMsg.systemMsgDetail);
            }
        }
    }

    /**
     * Playback hooks shared by the sound-capable rows. play and stop only switch the icon and its
     * animation; the audio itself is handled by the adapter's abstract sound methods.
     */
    public interface SoundAction {
        public void updateSoundLength(int duration);

        public void play();

        public void stop();
    }

    /**
     * Right-hand consult card built on the own-message frame. It shows a two-part card, or a
     * centred red-package pill when typeState is "7".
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

        /**
         * Stacks a top section with an icon, a title and a subtitle above a bottom strip with the
         * type description. The red-package pill is a sibling of the stack.
         */
        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams layoutParams;

            // contentLayout4 holds both card parts and is the target for taps and long presses.
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentLayout4 = new LinearLayout(context);
            contentLayout4.setOrientation(LinearLayout.VERTICAL);
            contentLayout4.setOnClickListener(this);
            contentLayout4.setOnLongClickListener(this);
            addView(contentLayout4, layoutParams);

            // Both card parts are fixed to 475 scaled units wide, so the card width does not
            // follow the text.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            RelativeLayout topLayout = new RelativeLayout(context);
            topLayout.setBackgroundResource(R.drawable.dw_chat_right_consult_top);
            contentLayout4.addView(topLayout, layoutParams2);

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(R.drawable.dw_chat_consult_icon);
            iconView.setId(Utils.generateViewId());
            topLayout.addView(iconView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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

            // The bottom strip is a fixed 50 tall and uses its own background image, separate from
            // the top section's.
            layoutParams2 = new LinearLayout.LayoutParams(Utils.getRealPixel2(475), Utils.getRealPixel2(50));
            RelativeLayout bottomLayout = new RelativeLayout(context);
            bottomLayout.setBackgroundResource(R.drawable.dw_chat_right_consult_btm);
            contentLayout4.addView(bottomLayout, layoutParams2);

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = Utils.getRealPixel2(15);
            typeView = new TextView(context);
            typeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            typeView.setTextColor(0xffaaaaaa);
            typeView.setSingleLine();
            typeView.setEllipsize(TruncateAt.END);
            bottomLayout.addView(typeView, layoutParams);

            // red package
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(56));
            // The pill fills the bubble's width and is 56 tall. setMqttChatMsg shows exactly one
            // of the pill and the card.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            redPackageLayout = new LinearLayout(context);
            redPackageLayout.setVisibility(View.GONE);
            redPackageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            redPackageLayout.setOnClickListener(this);
            // Its params are RelativeLayout.LayoutParams, so the overloaded addView places it
            // inside the bubble area, next to the card.
            addView(redPackageLayout, layoutParams);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0xffd8d9dd);
            gd.setCornerRadius(Utils.getRealPixel2(28));

            layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(56));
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

            layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            layoutParams2.leftMargin = Utils.getRealPixel2(18);
            highlightText = new HighlightTextView(context);
            highlightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            highlightText.setTextColor(0xffffffff);
            // The highlight text is fixed; setMqttChatMsg only changes the full text around it.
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

        /**
         * The long-pressed view is passed on as the popup anchor, so the popup centres over
         * whichever part was pressed.
         */
        @Override
        public boolean onLongClick(View v) {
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

        /**
         * The content fills both the card's subtitle and the pill's text, so both are ready
         * whichever one is shown. A null message keeps the previous card.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg info) {
            if (info != null) {
                chatMsg = info;
                setTime(chatMsg.time);
                typeView.setText(chatMsg.typeDes);
                titleView.setText(chatMsg.cardTitle);
                subtitleView.setText(chatMsg.content);
                // Set even when the card, not the pill, is shown, so switching state needs no
                // second bind.
                highlightText.setText(chatMsg.content);

                // In the "7" state the avatar is hidden as well, so the centred pill stands alone
                // in the row.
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
     * Full-width system notice card without avatar or user header: a title, the content, detail
     * lines, and a footer with a grey description and an arrow. Tapping it opens chatMsg.url.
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
            // The whole card is the click target, so a tap anywhere on the row opens the link.
            setOnClickListener(this);
        }

        /**
         * Same today rule as the adapter's formatTime: only hours and minutes for today's date,
         * the full date and time otherwise. It is used because this card sets its time text
         * directly rather than through TimeTextView.setTime.
         */
        @SuppressLint("SimpleDateFormat")
        private String formatTime(long timeMs) {
            SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd");
            String date = ft.format(timeMs);
            String today = ft.format(System.currentTimeMillis());
            // The comparison is on the yyyy.MM.dd text in the default time zone, so it follows the
            // calendar day, not a 24-hour window.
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
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The time view here is 70 from the top, lower than in chat rows, and the card keeps a
            // fixed 40 top margin whether the time shows or not.
            layoutParams.topMargin = Utils.getRealPixel2(70);
            timeView = new TimeTextView(context);
            timeView.setId(Utils.generateViewId());
            timeView.setVisibility(View.GONE);
            addView(timeView, layoutParams);

            // White card with a thin grey border and 10-unit corners. Its side margins of 40 make
            // it narrower than the list.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(0xffffffff);
            gradientDrawable.setStroke(1, 0xffe2e2e2);// 设置边框
            gradientDrawable.setCornerRadius(Utils.getRealPixel2(10));

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, timeView.getId());
            layoutParams.leftMargin = Utils.getRealPixel2(40);
            layoutParams.rightMargin = Utils.getRealPixel2(40);
            // Unlike the chat rows, this margin is never changed by dispalyTime.
            layoutParams.topMargin = Utils.getRealPixel2(40);
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(Utils.getRealPixel2(27), Utils.getRealPixel2(25), Utils.getRealPixel2(27),
                    0);
            contentLayout.setBackground(gradientDrawable);
            addView(contentLayout, layoutParams);

            // titleView
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            titleView.setTextColor(0xff333333);
            contentLayout.addView(titleView, contentLayoutParams);

            // contentView
            contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentLayoutParams.topMargin = Utils.getRealPixel2(10);
            contentView = new TextView(context);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contentView.setTextColor(0xff666666);
            contentLayout.addView(contentView, contentLayoutParams);

            // details layout
            contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            detailLayout = new LinearLayout(context);
            detailLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.addView(detailLayout, contentLayoutParams);

            // The footer row is 70 tall and holds the description, the arrow on the right and a
            // divider line along its top.
            contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(70));
            contentLayoutParams.topMargin = Utils.getRealPixel2(25);
            RelativeLayout desLayout = new RelativeLayout(context);
            contentLayout.addView(desLayout, contentLayoutParams);

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            desView = new TextView(context);
            desView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            desView.setTextColor(0xff999999);
            desView.setSingleLine();
            desView.setEllipsize(TruncateAt.END);
            desLayout.addView(desView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ImageView arrowView = new ImageView(context);
            arrowView.setImageResource(R.drawable.dw_framework_arrow_right_gray);
            desLayout.addView(arrowView, layoutParams);

            // The one-pixel line is aligned to the footer's top, separating it from the details
            // above.
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            View line = new View(context);
            line.setBackgroundColor(0xffebebeb);
            desLayout.addView(line, layoutParams);
        }

        /**
         * Same reuse scheme as CardView.showDetailList: reads chatMsg.systemMsgDetail, refills
         * existing rows, appends rows when there are more entries and hides surplus rows when
         * there are fewer. Non-JSON text makes fromJson throw.
         */
        private void fillDetails(String details) {
            if (!TextUtils.isEmpty(chatMsg.systemMsgDetail)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<String>>() {
                }.getType();// 获取 TypeToken<List<String>>的实际类型
                List<String> msgDetails = gson.fromJson(chatMsg.systemMsgDetail, type);
                // An empty or null list hides the container and leaves its children as they are.
                detailLayout.setVisibility(msgDetails != null && msgDetails.size() > 0 ? VISIBLE
                        : GONE);
                if (msgDetails != null && msgDetails.size() > 0) {
                    int detailCont = detailLayout.getChildCount();
                    // The loop bound is the larger of the two counts. With 3 rows and 5 entries,
                    // rows 0 to 2 are refilled and rows 3 and 4 added.
                    int loopMax = detailCont;
                    if (msgDetails.size() > detailCont) { // 需要显示的详情比已有的多,则适当补充
                        loopMax = msgDetails.size();
                    }
                    for (int i = 0; i < loopMax; i++) {
                        if (loopMax > detailCont) {
                            if (i < detailLayout.getChildCount()) {
                                TextView detailView = (TextView) detailLayout.getChildAt(i);
                                detailView.setText(msgDetails.get(i));
                                detailView.setVisibility(VISIBLE);
                            } else {
                                LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                contentLayoutParams.topMargin = Utils.getRealPixel2(10);
                                TextView detailView = new TextView(getContext());
                                detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                                detailView.setTextColor(0xff666666);
                                detailView.setText(msgDetails.get(i));
                                detailLayout.addView(detailView, contentLayoutParams);
                            }
                        } else {
                            TextView detailView = (TextView) detailLayout.getChildAt(i);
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

        /**
         * Only toggles visibility; the card keeps the same margins with or without the time.
         */
        @Override
        public void dispalyTime(boolean dispaly) {
            timeView.setVisibility(dispaly ? VISIBLE : GONE);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        /**
         * Only a null url is skipped; any other value is handed to openLink.
         */
        @Override
        public void onClick(View v) {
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

        /**
         * Binds the card's texts and details. A null message keeps the old card and the old
         * chatMsg.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg info) {
            if (info != null) {
                chatMsg = info;
                titleView.setText(chatMsg.cardTitle);
                contentView.setText(chatMsg.content);
                desView.setText(chatMsg.des);
                // time is in seconds and is scaled to milliseconds with a long multiplication
                // before formatting.
                timeView.setText(formatTime(chatMsg.time * 1000L));
                // Shown only when the raw detail text is non-empty; fillDetails may hide it again
                // when the JSON list turns out empty.
                detailLayout.setVisibility(TextUtils.isEmpty(chatMsg.systemMsgDetail) ? GONE : VISIBLE);
                fillDetails(chatMsg.systemMsgDetail);
            }
        }

    }

    /**
     * Reply bubble on the avatar-left frame. It shows the quoted author and time, the quoted text,
     * a divider, and then either the reply text or a playable voice clip.
     */
    private class RightReplyItem extends BaseChatItemWithUser implements BaseAction, SoundAction {
        private MQTTChatMsg chatMsg;
        // right reply
        private TextView soundLengthView, cardTextView;
        private TextView contentView;
        private TextView replyNameView, replyTimeView;
        private LinearLayout balloonLayout;
        private RelativeLayout soundLayout;
        private ImageView soundIconView;
        private ImageView soundAnimView;

        public RightReplyItem(Context context) {
            super(context);
            buildLayout(context);
        }

        /**
         * The bubble is a vertical stack: a title line, the quoted text, a divider, the reply
         * text, and a sound line hidden until the reply has audio.
         */
        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams layoutParams;

            // content view
            LinearLayout.LayoutParams contentLayoutParams;

            // content layout
            layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            {
                // The bubble is fixed to 475 scaled units wide and is the single target for taps
                // and long presses.
                balloonLayout = new LinearLayout(context);
                balloonLayout.setId(Utils.generateViewId());
                balloonLayout.setOrientation(LinearLayout.VERTICAL);
                balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom);
                // A tap on the bubble toggles playback when the reply has sound; long presses open
                // the popup.
                balloonLayout.setOnClickListener(this);
                balloonLayout.setOnLongClickListener(this);
                addView(balloonLayout, layoutParams);

                contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                contentLayoutParams.topMargin = Utils.getRealPixel2(20);
                RelativeLayout titleLayout = new RelativeLayout(context);
                balloonLayout.addView(titleLayout, contentLayoutParams);

                // The quoted author's name is limited to 300 scaled units and ellipsized, so the
                // time next to it stays visible.
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = Utils.getRealPixel2(37);
                replyNameView = new TextView(context);
                replyNameView.setMaxWidth(Utils.getRealPixel2(300));
                replyNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                replyNameView.setTextColor(0xff6d6540);
                replyNameView.setSingleLine();
                replyNameView.setId(Utils.generateViewId());
                replyNameView.setEllipsize(TruncateAt.END);
                titleLayout.addView(replyNameView, layoutParams);

                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, replyNameView.getId());
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = Utils.getRealPixel2(18);
                replyTimeView = new TextView(context);
                replyTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                replyTimeView.setTextColor(0xff6d6540);
                replyTimeView.setSingleLine();
                replyTimeView.setEllipsize(TruncateAt.END);
                titleLayout.addView(replyTimeView, layoutParams);

                // The quoted text goes here; setMqttChatMsg fills it from cardText3 through
                // SmileyParser.
                contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                contentLayoutParams.topMargin = Utils.getRealPixel2(8);
                contentLayoutParams.leftMargin = Utils.getRealPixel2(37);
                contentLayoutParams.rightMargin = Utils.getRealPixel2(37);
                cardTextView = new TextView(context);
                cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                cardTextView.setTextColor(0xff6d6540);
                balloonLayout.addView(cardTextView, contentLayoutParams);

                // One-pixel divider that separates the quoted part from the reply.
                contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                contentLayoutParams.topMargin = Utils.getRealPixel2(23);
                View line = new View(context);
                line.setBackgroundColor(0xfff6d35e);
                balloonLayout.addView(line, contentLayoutParams);

                contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                contentLayoutParams.topMargin = Utils.getRealPixel2(23);
                contentLayoutParams.leftMargin = Utils.getRealPixel2(26);
                contentLayoutParams.rightMargin = Utils.getRealPixel2(26);
                contentLayoutParams.bottomMargin = Utils.getRealPixel2(23);
                contentView = new TextView(context);
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                contentView.setTextColor(0xff333333);
                balloonLayout.addView(contentView, contentLayoutParams);

                // The sound line replaces the reply text when the message has audio;
                // setMqttChatMsg switches the two.
                contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
                contentLayoutParams.leftMargin = Utils.getRealPixel2(20);
                soundLayout = new RelativeLayout(context);
                soundLayout.setVisibility(View.GONE);
                balloonLayout.addView(soundLayout, contentLayoutParams);

                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = Utils.getRealPixel2(6);
                // The still icon and the animated icon share the same spot. play and stop swap
                // their visibility rather than changing the image.
                soundIconView = new ImageView(context);
                soundIconView.setImageResource(R.drawable.dw_chat_sound_ptt_action_l_3);
                soundIconView.setId(Utils.generateViewId());
                soundLayout.addView(soundIconView, layoutParams);

                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = Utils.getRealPixel2(6);
                // Its drawable must be an AnimationDrawable, because play and stop cast it to one.
                soundAnimView = new ImageView(context);
                soundAnimView.setImageResource(R.drawable.dw_chat_sound_anim_l);
                soundAnimView.setVisibility(View.GONE);
                soundLayout.addView(soundAnimView, layoutParams);

                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, soundIconView.getId());
                layoutParams.leftMargin = Utils.getRealPixel2(18);
                // Duration label placed right of the still icon; updateSoundLength fills it.
                soundLengthView = new TextView(context);
                soundLengthView.setTextSize(15);
                soundLengthView.setId(Utils.generateViewId());
                soundLengthView.setTextColor(0xffd6912c);
                soundLayout.addView(soundLengthView, layoutParams);

            }

        }

        /**
         * Shows or hides the time header and shifts the content to match.
         */
        @Override
        public void dispalyTime(boolean dispaly) {
            setTimeVisibility(dispaly);
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        /**
         * Taps on a reply without audio do nothing. With audio, a tap on the playing clip stops
         * it, and any other tap stops other playback first and then tries to play this clip.
         */
        @Override
        public void onClick(View v) {
            if (chatMsg != null && !TextUtils.isEmpty(chatMsg.sound)) {
                // stopPlaySound(true) is used for stopping the tapped clip itself; the local
                // animation is stopped right after.
                if (isPlayingSound(chatMsg)) {
                    stopPlaySound(true);
                    stop();
                } else {
                    // Other clips are stopped with false before this one starts, so only one
                    // animation runs at a time.
                    stopPlaySound(false);
                    if (playSound(chatMsg)) {
                        play();
                    } else {
                        // When playback fails and sound is a local path, not a URL, the clip is
                        // fetched again from soundUrl through displaySound.
                        if (!TextUtils.isEmpty(chatMsg.sound)
                                && !chatMsg.sound.startsWith("http")) {
                            displaySound(chatMsg, chatMsg.soundUrl, false);
                        }
                    }

                }
            }
        }

        /**
         * The popup anchors on the bubble and lists whatever getPopOptionsOnLongClick returns for
         * the reply.
         */
        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, chatMsg);
            return true;
        }

        /**
         * Hides the still icon, shows the animated one and starts it. The animation keeps running
         * until stop is called.
         */
        @Override
        public void play() {
            soundIconView.setVisibility(View.INVISIBLE);
            soundAnimView.setVisibility(View.VISIBLE);
            // The cast assumes the animated icon's image is an AnimationDrawable, as set in
            // buildLayout and setMqttChatMsg.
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

        /**
         * Binds the balloon style, the header, the quoted part and either the reply text or the
         * audio. The message is stored before the null check, so getItemInfo returns null after a
         * null bind.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg info) {
            this.chatMsg = info;
            if (chatMsg != null) {
                // getChatItemBalloom returns -1 to mean no custom balloon. The row then uses the
                // card balloon with the alternate dark sound icons and a dark duration colour.
                int resourceId = getChatItemBalloom(chatMsg);
                if (resourceId != -1) {
                    balloonLayout.setBackgroundResource(resourceId);
                    soundAnimView.setImageResource(R.drawable.dw_chat_sound_anim_l);
                    soundIconView.setImageResource(R.drawable.dw_chat_sound_ptt_action_l_3);
                    soundLengthView.setTextColor(0xffd6912c);
                } else {
                    // In the -1 case the sound icons and the duration colour change together with
                    // the balloon, so the icons stay readable on the card background.
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
                    soundAnimView.setImageResource(R.drawable.dw_chat_sound_anim_l2);
                    soundIconView.setImageResource(R.drawable.dw_chat_sound_ptt_action_l2_3);
                    soundLengthView.setTextColor(0xff333333);
                }

                // Shows the sender's header, or the user's own header for messages of type 1.
                setTime(chatMsg.time);
                setUserId(1 == chatMsg.type ? Configure.getLoginUid() : chatMsg.uid, "" + chatMsg.msgSeq);

                // cardText1 takes priority over a user lookup keyed by cardTitle. If neither
                // yields a name, replyNameView keeps the text from the message it showed before.
                if (!TextUtils.isEmpty(chatMsg.cardText1)) {
                    replyNameView.setText(chatMsg.cardText1);
                } else {
                    User userInfo = getUserInfo(chatMsg.cardTitle);
                    if (userInfo != null) {
                        replyNameView.setText(userInfo.nickname);
                    }
                }
                // Smiley codes in both texts are turned into image spans before display.
                SmileyParser parser = new SmileyParser(getContext());
                CharSequence textSpan = parser.replace4List(chatMsg.cardText3);
                cardTextView.setText(textSpan);

                parser = new SmileyParser(getContext());
                textSpan = parser.replace4List(chatMsg.content);
                contentView.setText(textSpan);

                // Sets the duration text from soundLength even when the reply has no audio; the
                // sound line stays hidden in that case.
                updateSoundLength(chatMsg.soundLength);

                // replyTimeView is shown first and hidden only when parsing fails, which covers a
                // null, empty or non-numeric cardText2. cardText2 holds seconds, so "120" gives
                // 120000 ms.
                try {
                    replyTimeView.setVisibility(View.VISIBLE);
                    long timeMs = Long.parseLong(chatMsg.cardText2) * 1000L;
                    replyTimeView.setText(ChatAdapter.this.formatTime(timeMs));
                } catch (Exception e) {
                    replyTimeView.setVisibility(View.GONE);
                }
                // With audio the reply text is hidden and the sound line shown. The playing
                // animation is restored from isPlayingSound, so a recycled row shows the right
                // state.
                if (!TextUtils.isEmpty(info.sound)) {
                    soundLayout.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    // Restores the animation on every bind, because a row can scroll away and back
                    // while the clip is still playing.
                    if (isPlayingSound(info)) {
                        play();
                    } else {
                        stop();
                    }
                    // A sound value starting with http is not on the device yet, so displaySound
                    // is asked to fetch it from soundUrl.
                    if (info.sound.startsWith("http")) {
                        setMessageState(MessageState.LOADING);
                        displaySound(info, info.soundUrl, false);
                    } else if (!TextUtils.isEmpty(info.sound) && !new File(info.sound).exists()) {
                        // A local path whose file is gone is fetched again, but only when a
                        // soundUrl exists to fetch it from.
                        if (!TextUtils.isEmpty(info.soundUrl))
                            displaySound(info, info.soundUrl, false);
                    }
                } else {
                    soundLayout.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Stops the animation and swaps back to the still icon. A missing drawable leaves both
         * icons as they are.
         */
        @Override
        public void stop() {
            AnimationDrawable ad = (AnimationDrawable) soundAnimView.getDrawable();
            // Guards against a null drawable, but a drawable of another type would still fail at
            // the cast.
            if (ad != null) {
                ad.stop();
                soundIconView.setVisibility(View.VISIBLE);
                soundAnimView.setVisibility(View.GONE);
            }
        }

        /**
         * The length is shown in seconds with a trailing double quote; 12 shows as 12".
         */
        @Override
        public void updateSoundLength(int length) {
            soundLengthView.setText(length + "\"");
        }
    }
    
    /**
     * Callbacks for image loads and upload progress that the subclass delivers to image and card
     * rows. Each implementation checks msg.id against its own message before acting.
     */
    public static interface ImageAction {
        void onLoadFinish(MQTTChatMsg msg, Bitmap bm);
        void onProgress(MQTTChatMsg msg, int progress);
        void onProgressFinish(MQTTChatMsg msg);
    }
    
    /**
     * Reply bubble on the avatar-left frame, like RightReplyItem, plus a send status slot next to
     * the bubble that resends the message when tapped.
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
        
        /**
         * The layout matches RightReplyItem, with a SendStatusView added to the right of the
         * bubble's bottom edge.
         */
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
            
            LayoutParams rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            rllp.leftMargin = Utils.getRealPixel2(37);
            
            titleText = new TextView(context);
            titleText.setMaxWidth(Utils.getRealPixel2(300));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            titleText.setTextColor(0xff6d6540);
            titleText.setSingleLine();
            titleText.setId(Utils.generateViewId());
            titleText.setEllipsize(TruncateAt.END);
            info.addView(titleText, rllp);
            // The time view is created before its params are built, but only added to the layout
            // after them.
            timeText = new TextView(context);
            
            rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
            soundAnimIcon.setVisibility(View.GONE);
            soundLayout.addView(soundAnimIcon, rllp);
            
            rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            rllp.addRule(RelativeLayout.RIGHT_OF, soundIcon.getId());
            rllp.leftMargin = Utils.getRealPixel2(18);
            soundLengthText = new TextView(context);
            soundLengthText.setTextSize(15);
            soundLengthText.setId(Utils.generateViewId());
            soundLengthText.setTextColor(0xffd6912c);
            soundLayout.addView(soundLengthText, rllp);
            
            // The status slot aligns with the bubble's bottom, 15 above it, and sits to its right.
            rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(ALIGN_BOTTOM, balloon.getId());
            rllp.bottomMargin = Utils.getRealPixel2(15);
            rllp.addRule(RIGHT_OF, balloon.getId());
            sendStateView = new SendStatusView(context);
            sendStateView.hide();
            addView(sendStateView, rllp);
            
            // A resend shows the spinner at once and sends the current message again, whatever its
            // type.
            sendStateView.setResendListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    sendStateView.showSending();
                    sendMsg(msg);
                }
            });
        }
        
        /**
         * Same binding as RightReplyItem.setMqttChatMsg: balloon style, header, quoted part, then
         * either the reply text or audio. The message is stored before the null check.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;
            if(msg != null){
                // -1 from getChatItemBalloom selects the card balloon and the dark sound icons.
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
                // The header is the user's own for messages of type 1 and the sender's otherwise.
                String understandUid = null;
                if (msg.type == 1) {
                    understandUid = Configure.getLoginUid();
                } else {
                    understandUid = msg.uid;
                }
                setUserId(understandUid, msg.msgSeq + "");
                
                // cardText1 wins over a lookup by cardTitle. When the lookup fails, the title
                // keeps the text of the message this row showed before.
                if (!TextUtils.isEmpty(msg.cardText1)) {
                    titleText.setText(msg.cardText1);
                } else {
                    User user = getUserInfo(msg.cardTitle);
                    if (user != null) {
                       titleText.setText(user.nickname); 
                    }
                }
                
                // Smiley codes in the quoted text and the reply text become image spans.
                descText.setText(new SmileyParser(getContext()).replace4List(msg.cardText3));
                contentText.setText(new SmileyParser(getContext()).replace4List(msg.content));
                updateSoundLength(msg.soundLength);
                
                // cardText2 holds seconds; "120" shows the time of 120000 ms. A null, empty or
                // non-numeric value throws on parse and hides the time.
                try {
                    timeText.setVisibility(View.VISIBLE);
                    long time = Long.parseLong(msg.cardText2);
                    timeText.setText(formatTime(time * 1000));
                } catch (Exception e) {
                    timeText.setVisibility(View.GONE);
                }
                
                // With audio the reply text is hidden. The animation is restored from
                // isPlayingSound, since the row may be recycled while the clip is still playing.
                if (!TextUtils.isEmpty(msg.sound)) {
                    soundLayout.setVisibility(VISIBLE);
                    contentText.setVisibility(GONE);
                    if (isPlayingSound(msg)) {
                        play();
                    } else {
                        stop();
                    }
                    if(msg.sound.startsWith("http")){
                        setMessageState(MessageState.LOADING);
                        displaySound(msg, msg.soundUrl, false);
                    } else if (!TextUtils.isEmpty(msg.sound) && !new File(msg.sound).exists() && !TextUtils.isEmpty(msg.soundUrl)) {
                        // Fetches a missing local clip again, but only when soundUrl is present.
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
        
        /**
         * NORMAL, LOADING and LOAD_FAIL all hide the slot. Only SEND_FAIL shows the resend icon
         * and only SENDING shows the spinner.
         */
        @Override
        public void setMessageState(MessageState messageState) {
            if (messageState == MessageState.NORMAL) {
                sendStateView.hide();
            } else if (messageState == MessageState.SEND_FAIL) {
                sendStateView.showFailed();
            } else if (messageState == MessageState.SENDING)  {
                sendStateView.showSending();
            } else {
                // Covers LOADING and LOAD_FAIL, neither of which shows anything in this row.
                sendStateView.hide();
            }
        }
        
        /**
         * Same playback toggle as RightReplyItem: stop the clip if it is playing, otherwise stop
         * others and play; when playing fails and the clip is local, fetch it again.
         */
        @Override
        public void onClick(View v) {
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
        
        /**
         * The popup anchors on the bubble and uses this row's current message.
         */
        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, msg);
            return true;
        }

        /**
         * Swaps to the animated icon and starts it; the cast assumes an AnimationDrawable.
         */
        @Override
        public void play() {
            soundIcon.setVisibility(INVISIBLE);
            soundAnimIcon.setVisibility(VISIBLE);
            AnimationDrawable anim = (AnimationDrawable)soundAnimIcon.getDrawable();
            anim.start();
        }

        /**
         * Stops the animation and shows the still icon again, but only when a drawable is present.
         */
        @Override
        public void stop() {
            AnimationDrawable anim = (AnimationDrawable)soundAnimIcon.getDrawable();
            if (anim != null) {
                anim.stop();
                soundIcon.setVisibility(VISIBLE);
                soundAnimIcon.setVisibility(GONE);
            }
        }

        /**
         * Shows whole seconds followed by a double quote.
         */
        @Override
        public void updateSoundLength(int second) {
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
     * Left-hand consult card with the user header. The same card and red-package pill switch as
     * ConsultMsgView, on typeState "7".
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

        /**
         * Builds the top section and the bottom strip as a vertical card, plus a hidden centred
         * pill alongside it in the bubble area.
         */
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
            
            // The pill fills the bubble's width at 56 tall; setMqttChatMsg shows either the pill
            // or the card.
            rllp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(56));
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
            
            redPackageLayout = new LinearLayout(context);
            redPackageLayout.setVisibility(View.GONE);
            redPackageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            redPackageLayout.setOnClickListener(this);
            addView(redPackageLayout, rllp);
            
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0xffd8d9dd);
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
        
        /**
         * A null message keeps the previous card. The content fills both the card's subtitle and
         * the pill so either can be shown.
         */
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
                // On "7" the avatar is hidden too; on any other state the card and avatar come
                // back, so a recycled row leaves the pill state correctly.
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
        
        /**
         * The popup anchors on the pressed card or pill.
         */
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
     * Right-hand share card: a square thumbnail on the left, with a play badge for video, and a
     * two-line title above a two-line summary. Tapping it opens msg.url.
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
        
        /**
         * The balloon is fixed to 475 wide. The thumbnail area gets an id so the title and summary
         * can align to its top and bottom.
         */
        private void buildLayout(Context context) {
            LayoutParams lp = new LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            balloon = new RelativeLayout(context);
            balloon.setOnClickListener(this);
            balloon.setBackgroundResource(R.drawable.dw_chat_r_balloom_card);
            addView(balloon, lp);
            
            // The thumbnail area is 190 tall and sets the card's height; the title and the summary
            // align to its top and bottom edges.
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
            
            // The video badge is centred over the thumbnail and shown only when resType is
            // "video".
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
        
        /**
         * Binds the balloon, badge, texts and thumbnail. The message is stored before the null
         * check, so a later onLoadFinish compares against it.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;
            if(msg != null){
                setTime(msg.time);
                // -1 means no custom balloon, and the right card balloon is used.
                int balloomId = getChatItemBalloom(msg);
                if (balloomId != -1) {
                    balloon.setBackgroundResource(balloomId);
                } else {
                    balloon.setBackgroundResource(R.drawable.dw_chat_r_balloom_card);
                }
                // The badge follows resType exactly, so a recycled row drops it for non-video
                // shares.
                if ("video".equals(msg.resType)) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }
                titleText.setText(msg.cardTitle);
                contentText.setText(msg.content);
                // A cache hit shows the thumbnail at once. A miss shows the placeholder and asks
                // the subclass to load; the result comes back through onLoadFinish.
                Bitmap bm = getMemoryCache(msg.thumb);
                if (bm == null) {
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
        
        /**
         * Empty or null URLs make the tap do nothing.
         */
        @Override
        public void onClick(View v) {
            if (msg != null && !TextUtils.isEmpty(msg.url)) {
                Main.getInstance().openLink(msg.url);
            }
        }
        
        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, msg);
            return true;
        }
        
        /**
         * Ignores results for any other message, because a recycled row may already show a
         * different message by the time a load finishes.
         */
        @Override
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
            // The comparison reads this.msg.id, so the row must have been bound to a non-null
            // message before any load result arrives.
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
	
	/**
	 * Callbacks about resource transfers for the resource and customize rows. The rows in this
	 * file leave both empty.
	 */
	public interface ResourceAction {
		public void onResourceStateChange(ResourceInfo resourceInfo);
		public void onResourceProgerssChange(ResourceInfo resourceInfo, int progress);
	}
	
	
	/**
	 * Right-hand customize card: a title prefixed with the state, a price, a divider and a
	 * description row with an arrow. On typeState "13" a centred expired notice replaces it.
	 */
	public class TypeRightCustomize extends BaseChatItem implements BaseAction, ResourceAction {

		private TextView titleView;
		private TextView priceView;
		private TextView descView;
		
		private SendStatusView bannerView;
		
		private MQTTChatMsg msg;
		private LinearLayout contentLayout3;
		private LinearLayout expiredLayout;
		
		public TypeRightCustomize(Context context) {
			super(context);
			buildLayout(context);
		}
		
		/**
		 * The status slot is pinned to the bubble's bottom, and the card is placed to its right.
		 */
		private void buildLayout(Context context){
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// ALIGN_PARENT_BOTTOM puts the slot at the bottom of the bubble area, level with the
			// card's lower edge.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			bannerView = new SendStatusView(context);
			bannerView.setId(Utils.generateViewId());
			bannerView.hide();
			bannerView.setOnClickListener(this);
			addView(bannerView, params);
			
			// The card is fixed to 475 wide and sits right of the status slot.
			params = new android.widget.RelativeLayout.LayoutParams(Utils.getRealPixel2(475), RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, bannerView.getId());
			contentLayout3 = new LinearLayout(context);
			contentLayout3.setOrientation(LinearLayout.VERTICAL);
			contentLayout3.setOnClickListener(this);
			contentLayout3.setOnLongClickListener(this);	
			contentLayout3.setBackgroundResource(R.drawable.dw_chat_r_balloom_card);
			addView(contentLayout3, params);
			
			android.widget.LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				linearParams3.leftMargin = Utils.getRealPixel2(20);
				linearParams3.rightMargin = Utils.getRealPixel2(20);
				linearParams3.topMargin = Utils.getRealPixel2(15);
				
			titleView = new TextView(context);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			titleView.setTextColor(0xff333333);
			titleView.setMaxLines(2);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			contentLayout3.addView(titleView, linearParams3);

			linearParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams3.leftMargin = Utils.getRealPixel2(20);
			linearParams3.topMargin = Utils.getRealPixel2(15);

			priceView = new TextView(context);
			priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			priceView.setTextColor(0xffff9920);
			// Both customize rows use this same view id for their price views; each lives in a
			// separate row, so no two of them share one parent.
			priceView.setId(R.id.chat_right_customize_price);
			contentLayout3.addView(priceView, linearParams3);
			
			android.widget.LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lineParams.topMargin = Utils.getRealPixel2(20);
			View lineView = new View(context);
			lineView.setBackgroundColor(0xffebebeb);
			contentLayout3.addView(lineView, lineParams);
			
			linearParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(70));
			RelativeLayout layout = new RelativeLayout(context);
			contentLayout3.addView(layout, linearParams3);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.leftMargin = Utils.getRealPixel2(15);
			descView = new TextView(context);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			descView.setTextColor(0xff999999);
			descView.setSingleLine();
			descView.setEllipsize(TextUtils.TruncateAt.END);
			layout.addView(descView, layoutParams);
			
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Utils.getRealPixel2(25);
			ImageView arrowView = new ImageView(context);
			arrowView.setImageResource(R.drawable.dw_framework_arrow_right_gray);
			layout.addView(arrowView, layoutParams);
			
			// The expired notice fills the bubble's width at 56 tall, with a translucent dark pill
			// holding two texts side by side.
			params = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(56));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			expiredLayout = new LinearLayout(context);
			expiredLayout.setVisibility(View.GONE);
			expiredLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			expiredLayout.setOnClickListener(this);
			addView(expiredLayout, params);
			
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(0x22000000);
	        drawable.setCornerRadius(Utils.getRealPixel2(10));
			
			android.widget.LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(56));
			lParams.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout layout1 = new LinearLayout(context);
			layout1.setPadding(Utils.getRealPixel2(18), 0, Utils.getRealPixel2(18), 0);
			layout1.setBackgroundColor(0x22000000);
			layout1.setBackgroundDrawable(drawable);
			layout1.setGravity(Gravity.CENTER_HORIZONTAL);
			expiredLayout.addView(layout1, lParams);
			
			lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER_VERTICAL;
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textView.setTextColor(0xffffffff);
			textView.setText("你的定制已过期");
			layout1.addView(textView, lParams);
			
			lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER_VERTICAL;
			lParams.leftMargin = Utils.getRealPixel2(8);
			textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textView.setTextColor(0xffff9920);
			textView.setText("点击查看");
			layout1.addView(textView, lParams);
			
			bannerView.setResendListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bannerView.showSending();
					
				}
			});
		}
		
		/**
		 * Binds the customize card. A null message keeps the previous card and the previous msg.
		 */
		@Override
		public void setMqttChatMsg(MQTTChatMsg msgInfo) {
			if(msgInfo != null){
				msg = msgInfo;
				setTime(msgInfo.time);
				descView.setText(msg.typeDes);
				// type state "13": the customization has expired
				if(!TextUtils.isEmpty(msg.typeState) && "13".equals(msg.typeState)){
					expiredLayout.setVisibility(View.VISIBLE);
					contentLayout3.setVisibility(View.GONE);
					setIconVisibility(View.GONE);
				}else{
					expiredLayout.setVisibility(View.GONE);
					contentLayout3.setVisibility(View.VISIBLE);
					setIconVisibility(View.VISIBLE);
				}
				
				// The literal string "null" is treated like a missing price. A price with no
				// currency sign gets one appended, so "99" shows as 99 followed by the sign, while
				// a price that already contains it is shown unchanged.
				if(!TextUtils.isEmpty(msg.price) && !msg.price.equals("null")){
					// The check looks for the currency character anywhere in the price, not only
					// at the end.
					if(msg.price.contains("元"))
						priceView.setText(msg.price);
					else
						priceView.setText(msg.price + "元");
				}else{
					// no price: the price text is cleared
					priceView.setText("");
				}
				
				// The title prefix comes from CustomizeData.getStateStr. When that yields nothing,
				// the raw state is shown in full-width brackets with any ASCII brackets stripped,
				// so "[5]" becomes 【5】. An empty or "null" state adds no prefix.
				String state = "";
				String typestate = msg.typeState;
				if (!TextUtils.isEmpty(typestate) && !typestate.equals("null")) {
					// Any non-empty result from the lookup is used as the prefix unchanged.
					state = CustomizeData.getStateStr(msg.typeState);
					if (TextUtils.isEmpty(state)) {
						// Both replace calls strip every ASCII bracket, not only those at the
						// ends.
						state = "【" + msg.typeState.replace("[", "").replace("]", "") + "】";
					}
				}
				
				// The prefix and the content are joined with no separator.
				titleView.setText(state+msg.content);
				// The status slot is reset on every bind, so a recycled row never shows an old
				// state.
				bannerView.hide();
			}
		}

		@Override
		public void setMessageState(MessageState state) {
			
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return msg;
		}

		@Override
		public void dispalyTime(boolean dispaly) {
			setTimeVisibility(dispaly);
		}

		@Override
		public void onResourceStateChange(ResourceInfo resourceInfo) {
			
		}

		@Override
		public void onResourceProgerssChange(ResourceInfo resourceInfo,
				int progress) {
			
		}

		@Override
		public void onClick(View v) {
		}

		/**
		 * The popup anchors on the pressed card or notice.
		 */
		@Override
		public boolean onLongClick(View v) {
			showPopupWindow(v, msg);
			return true;
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			setIconBitmap(bitmap);
		}
		
	}
	
	/**
	 * Left-hand customize card with the user header. The same title, price and expired rules as
	 * TypeRightCustomize, without the status slot.
	 */
	public class TypeLeftCustomize extends BaseChatItemWithUser implements BaseAction{

		private TextView titleView;
		private TextView priceView;
		private TextView descView;
		
		private MQTTChatMsg msg;		
		private LinearLayout contentLayout2;
		private LinearLayout expiredLayout;
		
		public TypeLeftCustomize(Context context) {
			super(context);
			buildLayout(context);
		}
		
		/**
		 * The card is fixed to 475 wide with the left card balloon. Its description row is 50
		 * tall, lower than the right card's 70.
		 */
		private void buildLayout(Context context){
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(475), RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentLayout2 = new LinearLayout(context);
			contentLayout2.setOrientation(LinearLayout.VERTICAL);
			contentLayout2.setOnClickListener(this);
			contentLayout2.setOnLongClickListener(this);	
			// The background is fixed here and is not replaced by getChatItemBalloom during
			// binding.
			contentLayout2.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
			addView(contentLayout2, params);
			
			android.widget.LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams2.leftMargin = Utils.getRealPixel2(15);
			linearParams2.topMargin = Utils.getRealPixel2(10);
			linearParams2.rightMargin = Utils.getRealPixel2(15);
			titleView = new TextView(context);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			titleView.setTextColor(0xff333333);
			titleView.setMaxLines(2);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			contentLayout2.addView(titleView, linearParams2);

			linearParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams2.leftMargin = Utils.getRealPixel2(15);
			linearParams2.topMargin = Utils.getRealPixel2(15);

			priceView = new TextView(context);
			priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			priceView.setTextColor(0xffff9920);
			priceView.setId(R.id.chat_right_customize_price);
			contentLayout2.addView(priceView, linearParams2);
			
			android.widget.LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lineParams.topMargin = Utils.getRealPixel2(20);
			View lineView = new View(context);
			lineView.setBackgroundColor(0xffebebeb);
			contentLayout2.addView(lineView, lineParams);
			
			linearParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
			linearParams2.topMargin = Utils.getRealPixel2(10);
			RelativeLayout layout = new RelativeLayout(context);
			contentLayout2.addView(layout, linearParams2);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.leftMargin = Utils.getRealPixel2(15);
			descView = new TextView(context);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			descView.setTextColor(0xff999999);
			descView.setSingleLine();
			descView.setEllipsize(TextUtils.TruncateAt.END);
			layout.addView(descView, layoutParams);
			
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Utils.getRealPixel2(10);
			ImageView arrowView = new ImageView(context);
			arrowView.setImageResource(R.drawable.dw_framework_arrow_right_gray);
			layout.addView(arrowView, layoutParams);
			
			// The expired notice is a hidden centred pill that fills the bubble's width.
			params = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(56));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			expiredLayout = new LinearLayout(context);
			expiredLayout.setVisibility(View.GONE);
			expiredLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			expiredLayout.setOnClickListener(this);
			addView(expiredLayout, params);
			
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(0x22000000);
	        drawable.setCornerRadius(Utils.getRealPixel2(10));
			
			android.widget.LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(56));
			lParams.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout layout1 = new LinearLayout(context);
			layout1.setPadding(Utils.getRealPixel2(18), 0, Utils.getRealPixel2(18), 0);
			layout1.setBackgroundColor(0x22000000);
			layout1.setBackgroundDrawable(drawable);
			layout1.setGravity(Gravity.CENTER_HORIZONTAL);
			expiredLayout.addView(layout1, lParams);
			
			lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER_VERTICAL;
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textView.setTextColor(0xffffffff);
			textView.setText("你的定制已过期");
			layout1.addView(textView, lParams);
			
			lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER_VERTICAL;
			lParams.leftMargin = Utils.getRealPixel2(8);
			textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textView.setTextColor(0xffff9920);
			textView.setText("点击查看");
			layout1.addView(textView, lParams);
		}
		
		/**
		 * A null message keeps the previous card. The same expired, price and state-prefix rules
		 * as the right-hand card apply.
		 */
		@Override
		public void setMqttChatMsg(MQTTChatMsg msgInfo) {
			if(msgInfo != null){
				msg = msgInfo;
				setTime(msg.time);
				// The header shows the user's own profile for messages of type 1 and the sender's
				// otherwise.
				setUserId(1 == msgInfo.type ? Configure.getLoginUid() : msg.uid, "" + msg.msgSeq);
				descView.setText(msg.typeDes);
				// type state "13": the customization has expired
				if(!TextUtils.isEmpty(msg.typeState) && "13".equals(msg.typeState)){
					expiredLayout.setVisibility(View.VISIBLE);
					contentLayout2.setVisibility(View.GONE);
					setIconVisibility(View.GONE);
				}else{
					expiredLayout.setVisibility(View.GONE);
					contentLayout2.setVisibility(View.VISIBLE);
					setIconVisibility(View.VISIBLE);
				}
				
				// A "null" string or an empty price clears the price text; otherwise the currency
				// sign is appended unless already present.
				if(!TextUtils.isEmpty(msg.price) && !msg.price.equals("null")){
					if(msg.price.contains("元"))
						priceView.setText(msg.price);
					else
						priceView.setText(msg.price + "元");
				}else{
					// no price: the price text is cleared
					priceView.setText("");
				}
				
				String state = "";
				String typestate = msg.typeState;
				if (!TextUtils.isEmpty(typestate) && !typestate.equals("null")) {
					state = CustomizeData.getStateStr(msg.typeState);
					if (TextUtils.isEmpty(state)) {
						state = "【" + msg.typeState.replace("[", "").replace("]", "") + "】";
					}
				}
				// The state prefix and the content are joined with no separator, like the
				// right-hand card.
				titleView.setText(state+msg.content);
			}
		}

		@Override
		public void setMessageState(MessageState state) {

		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return msg;
		}

		@Override
		public void dispalyTime(boolean dispaly) {
			setTimeVisibility(dispaly);
		}

		@Override
		public void onClick(View v) {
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
	}

    /**
     * Left-hand share card with the user header. The same thumbnail, video badge, title, summary
     * and link-on-tap behaviour as TypeRightShareCard.
     */
    public class TypeLeftShareCard extends BaseChatItemWithUser implements BaseAction, ImageAction{

    	private RelativeLayout cardLayout;
    	private ImageView thumbView;
    	private TextView titleView;
    	private TextView contentView;
    	private ImageView videoIcon;
    	
    	private MQTTChatMsg msg;
    	
		public TypeLeftShareCard(Context context) {
			super(context);
			buildLayout(context);	
		}
		
		/**
		 * The card is fixed to 475 wide, and its thumbnail area is 180 tall instead of the right
		 * card's 190.
		 */
		private void buildLayout(Context context){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(475), RelativeLayout.LayoutParams.WRAP_CONTENT);
			cardLayout = new RelativeLayout(context);
			cardLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
			cardLayout.setOnClickListener(this);
			addView(cardLayout, params);
			
			// The thumbnail area gets an id so the title and summary can align to its top and
			// bottom.
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(180));
			RelativeLayout imgLayout = new RelativeLayout(context);
			imgLayout.setId(Utils.generateViewId());
			cardLayout.addView(imgLayout, imageParams);
				
			RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(150), Utils.getRealPixel2(150));
			thumbParams.leftMargin = Utils.getRealPixel2(10);
			thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
			thumbView = new ImageView(context);
			thumbView.setScaleType(ScaleType.CENTER_CROP);
			thumbView.setImageBitmap(defaultBitmap);
			imgLayout.addView(thumbView, thumbParams);
			
			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(60), Utils.getRealPixel2(60));
			videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoIcon = new ImageView(context);
			videoIcon.setImageResource(R.drawable.dw_chat_resource_video_icon);
			videoIcon.setVisibility(View.GONE);
			imgLayout.addView(videoIcon, videoParams);
			
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.RIGHT_OF, imgLayout.getId());
			titleParams.addRule(RelativeLayout.ALIGN_TOP, imgLayout.getId());
			
			titleParams.leftMargin = Utils.getRealPixel2(17);
			titleParams.topMargin = Utils.getRealPixel2(20);
			titleView = new TextView(context);
			titleView.setId(Utils.generateViewId());
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			titleView.setTextColor(0xff333333);
			titleView.setMaxLines(2);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			cardLayout.addView(titleView, titleParams);

			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentParams.addRule(RelativeLayout.RIGHT_OF, imgLayout.getId());
			contentParams.addRule(RelativeLayout.ALIGN_BOTTOM, imgLayout.getId());
			contentParams.bottomMargin = Utils.getRealPixel2(20);
			contentParams.leftMargin = Utils.getRealPixel2(17);
			
			contentView = new TextView(context);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			contentView.setTextColor(0xff999999);
			contentView.setMaxLines(2);
			contentView.setEllipsize(TextUtils.TruncateAt.END);
			cardLayout.addView(contentView, contentParams);
		}
		
		/**
		 * The message is stored before the null check. onLoadFinish reads msg.id, so results that
		 * arrive after a null bind would fail.
		 */
		@Override
		public void setMqttChatMsg(MQTTChatMsg msgInfo) {
			msg = msgInfo;
			if(null != msgInfo){
				// -1 means no custom balloon, and the left card balloon is used.
				int resId = getChatItemBalloom(msgInfo);
		        if(-1 != resId)
		        	cardLayout.setBackgroundResource(resId);
		        else
		        	cardLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
		        
				setTime(msg.time);
				setUserId(1 == msgInfo.type ? Configure.getLoginUid() : msg.uid, "" + msg.msgSeq);
				videoIcon.setVisibility("video".equals(msg.resType) ? View.VISIBLE : View.GONE);
				titleView.setText(msg.cardTitle);
				contentView.setText(msg.content);
				// A cache miss shows the placeholder and asks for a load, whose result arrives
				// through onLoadFinish.
				Bitmap bitmap = getMemoryCache(msg.thumb);
		        if (null == bitmap){
		        	thumbView.setImageBitmap(defaultBitmap);
		        	loadImage(false, this.msg);
		        }else{
		        	thumbView.setImageBitmap(bitmap);
		        }
			}
		}

		@Override
		public void setMessageState(MessageState state) {

		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return msg;
		}

		@Override
		public void dispalyTime(boolean dispaly) {
			setTimeVisibility(dispaly);
		}

		/**
		 * Empty or null URLs make the tap do nothing.
		 */
		@Override
		public void onClick(View v) {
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
		public void onProgress(MQTTChatMsg info, int progress) {
			
		}

		@Override
		public void onProgressFinish(MQTTChatMsg info) {
			
		}

		/**
		 * Applies a loaded bitmap only when it belongs to the message currently bound to this row,
		 * which may have been recycled since the request. A null bitmap restores the placeholder.
		 */
		@Override
		public void onLoadFinish(MQTTChatMsg info, Bitmap bitmap) {
			// msg must be non-null here, since its id is read directly.
			if(null != info && info.id.equals(msg.id)){
				if(null != bitmap){
					thumbView.setImageBitmap(bitmap);
				}else{
					thumbView.setImageBitmap(defaultBitmap);
				}
			}
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			setIconBitmap(bitmap);
		}
    }

    /**
     * Left-hand text bubble with the user header and a send status slot. Web URLs in the text
     * become LinkSpans that open through Main.openLink, and long presses place the popup at the
     * touch point.
     */
    private class LeftTextItem extends BaseChatItemWithUser implements BaseAction {
        private TextView contentText;
        private MQTTChatMsg msg;

        /**
         * Sits to the right of the text bubble at its bottom, showing a spinner or the resend
         * icon.
         */
        private SendStatusView statusView;

        // last touch point, used to place the long-click popup
        float touchX;
        float touchY;

        public LeftTextItem(Context context) {
            super(context);
            buildLayout(context);
        }

        /**
         * The bubble is the TextView itself: its background is the balloon, and setMqttChatMsg
         * adds padding that keeps the text off the balloon's tail.
         */
        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            contentText = new TextView(context);
            contentText.setId(Utils.generateViewId());
            contentText.setTextColor(0xff333333);
            // Text wraps at 435 scaled units, so long messages grow downward instead of widening
            // the row.
            contentText.setMaxWidth(Utils.getRealPixel2(435));
            contentText.setGravity(Gravity.CENTER_VERTICAL);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // Adds 5 scaled units between lines on top of the normal line height.
            contentText.setLineSpacing(Utils.getRealPixel2(5), 1f);
            // With this mask, setText turns web URLs into URLSpans, which setMqttChatMsg then
            // swaps for LinkSpans.
            contentText.setAutoLinkMask(Linkify.WEB_URLS);
            contentText.setBackgroundResource(R.drawable.dw_chat_l_balloom);
            addView(contentText, params);

            params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Aligned to the bottom of the bubble area and placed right of the text.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.RIGHT_OF, contentText.getId());
            statusView = new SendStatusView(context);
            statusView.setId(Utils.generateViewId());
            addView(statusView, params);

            // The spinner is shown on every tap, but only messages of type 1 are sent again.
            statusView.setResendListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    statusView.showSending();
                    // msg is read when the tap happens, not when the listener was created, so the
                    // resend always uses the row's current message.
                    if (msg.type == 1) {
                        sendMsg(msg);
                    }
                }
            });

            // Records every touch position relative to the text view and returns false, so normal
            // touch handling, including links and long press, still runs.
            contentText.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Coordinates are local to contentText, which is also the popup's anchor, so
                    // they can be passed on as offsets unchanged.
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

        /**
         * Anchors the popup on the text with the last touch point as offsets, so the popup is
         * centred on the touch x with its bottom edge at the touch y. A touch at (200, 150) on a
         * 330-wide popup puts the popup's left edge 35 right of the text's left edge.
         */
        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(contentText, msg, (int) touchX, (int) touchY);
            return true;
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        /**
         * NORMAL, LOADING and LOAD_FAIL hide the slot; SEND_FAIL shows the resend icon and SENDING
         * the spinner.
         */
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

        /**
         * Binds the balloon, the header and the text with clickable links. The message is stored
         * before the null check, so a resend after a null bind would use null.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;

            if (msg != null) {
                // -1 means no custom balloon, and the left balloon is used.
                int balloomResid = getChatItemBalloom(msg);
                if (balloomResid != -1) {
                    contentText.setBackgroundResource(balloomResid);
                } else {
                    contentText.setBackgroundResource(R.drawable.dw_chat_l_balloom);
                }
                // The padding is set again after every background change, since a new background
                // drawable may bring its own padding. The wider left side clears the balloon's
                // tail.
                contentText.setPadding(Utils.getRealPixel2(37), Utils.getRealPixel2(20), //
                        Utils.getRealPixel2(25), Utils.getRealPixel2(20));

                // Sets the timestamp text; visibility is handled separately by dispalyTime.
                setTime(msg.time);
                // Shows the user's own header for messages of type 1 and the sender's otherwise.
                setUserId(1 == msg.type ? Configure.getLoginUid() : msg.uid, "" + msg.msgSeq);

                // Setting the text first lets the auto-link mask turn web URLs into URLSpans. The
                // block below reads those spans from the first result (linkedText), clears every span on
                // a copy, puts the smiley spans back and re-adds each URL range as a LinkSpan, so
                // a tap goes through openLink. If the first result is not Spannable, the
                // replace4List text stays as it is.
                contentText.setText(new SmileyParser(getContext()).replace4List(msg.content));
                CharSequence text = contentText.getText();
                if (text != null && text instanceof Spannable) {
                    int end = text.length();
                    Spannable linkedText = (Spannable) text;
                    URLSpan[] urls = linkedText.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder styledText = new SpannableStringBuilder(text);
                    styledText.clearSpans();
                    new SmileyParser(getContext()).setSmileSpan(styledText, text.toString());
                    if (urls != null) {
                        for (URLSpan span : urls) {
                            styledText.setSpan(new LinkSpan(span.getURL()), linkedText.getSpanStart(span),
                                    linkedText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                    contentText.setText(styledText);
                }

            }
        }
    }

    /**
     * Right-hand text bubble on the own-message frame. The status slot is to the left of the text,
     * and links and long-press placement match LeftTextItem.
     */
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

        /**
         * The status slot comes first at the bubble's bottom-left, and the text is placed to its
         * right, so the slot appears between the screen centre and the bubble.
         */
        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The slot is aligned to the bottom so the spinner or icon sits level with the last
            // line of a tall bubble.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            statusView = new SendStatusView(context);
            statusView.setId(Utils.generateViewId());
            addView(statusView, params);

            params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // The text gets an id only for consistency with the left row; nothing in this row
            // aligns to it.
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

            // Unlike the left row, the resend sends the message whatever its type.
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

        /**
         * v is contentText, the only view with this listener, so the recorded touch offsets are
         * local to the anchor.
         */
        @Override
        public boolean onLongClick(View v) {
            // The popup's bottom edge lands at the touch y and its centre at the touch x, as
            // traced in LeftTextItem.
            showPopupWindow(v, msg, (int) touchX, (int) touchY);
            return true;
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            setIconBitmap(bitmap);
        }

        /**
         * Same mapping as LeftTextItem: only SEND_FAIL and SENDING show anything.
         */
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

        /**
         * Binds the balloon and the text with links. Unlike the left row, no user header is bound
         * here, since the frame bound the logged-in user at construction.
         */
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

                // Same URL-span rebuild as LeftTextItem: the auto-link spans are read from the
                // first setText and re-added as LinkSpans on a smiley-spanned copy.
                contentText.setText(new SmileyParser(getContext()).replace4List(msg.content));
                CharSequence text = contentText.getText();
                // If the TextView returns a non-Spannable text, the smiley text set just before
                // stays on screen.
                if (text != null && text instanceof Spannable) {
                    int end = text.length();
                    Spannable linkedText = (Spannable) text;
                    URLSpan[] urls = linkedText.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder styledText = new SpannableStringBuilder(text);
                    styledText.clearSpans();
                    new SmileyParser(getContext()).setSmileSpan(styledText, text.toString());
                    if (urls != null) {
                        for (URLSpan span : urls) {
                            styledText.setSpan(new LinkSpan(span.getURL()), linkedText.getSpanStart(span),
                                    linkedText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                    contentText.setText(styledText);
                }

            }
        }

    }

    /**
     * Left-hand voice bubble with the user header. Its width grows with the clip length, a red dot
     * marks an unplayed incoming clip, and a status slot follows the dot.
     */
    private class LeftSoundItem extends BaseChatItemWithUser implements BaseAction, SoundAction {
        private RelativeLayout balloonLayout;
        private TextView durationText;
        private ImageView pttIcon;
        private ImageView animImage;
        /**
         * Small red dot to the right of the bubble, shown for incoming clips not yet marked with
         * soundStatus 2.
         */
        private ImageView unreadDot;
        private MQTTChatMsg msg;

        private SendStatusView statusView;

        public LeftSoundItem(Context context) {
            super(context);
            buildLayout(context);
        }

        /**
         * A container holds the bubble, the unread dot and the status slot in a row, so they move
         * together inside the frame's bubble area.
         */
        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, //
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // A minimum width of 100 keeps a row for a zero-length clip from collapsing.
            RelativeLayout container = new RelativeLayout(context);
            container.setMinimumWidth(Utils.getRealPixel2(100));
            container.setId(Utils.generateViewId());
            addView(container, params);

            // Every voice bubble has a fixed height of 80; only its width changes with the length.
            int balloomHeight = Utils.getRealPixel2(80);

            params = new RelativeLayout.LayoutParams( //
                    RelativeLayout.LayoutParams.WRAP_CONTENT, //
                    balloomHeight);
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_LEFT);

            // The bubble is the tap and long-press target, and updateSoundLength changes its
            // width.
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
            // The still and animated icons sit in the same place near the balloon's tail. play and
            // stop swap their visibility.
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

            // A 10 by 10 drawable with 5-unit corners, which draws a round red dot.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(Utils.getRealPixel2(5));
            drawable.setColor(0xfffe4949);
            params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(10), Utils.getRealPixel2(10));
            params.leftMargin = Utils.getRealPixel2(10);
            params.addRule(CENTER_VERTICAL);
            // Placed to the right of the bubble and centred vertically on it.
            params.addRule(RIGHT_OF, balloonLayout.getId());
            unreadDot = new ImageView(context);
            unreadDot.setVisibility(View.GONE);
            unreadDot.setId(Utils.generateViewId());
            unreadDot.setBackgroundDrawable(drawable);
            container.addView(unreadDot, params);

            // The status slot follows the dot, so it moves with the bubble's variable width.
            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Utils.getRealPixel2(15);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(RIGHT_OF, unreadDot.getId());
            statusView = new SendStatusView(context);
            container.addView(statusView, params);

            // The spinner is shown on every tap, but only messages of type 1 are sent again.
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

        /**
         * Playing also hides the unread dot on this row; soundStatus itself is not changed here.
         */
        @Override
        public void play() {
            // The dot hides at once on play; a later rebind shows it again if soundStatus is still
            // not 2.
            unreadDot.setVisibility(View.GONE);
            pttIcon.setVisibility(View.INVISIBLE);
            animImage.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) animImage.getDrawable();
            drawable.start();
        }

        @Override
        public void stop() {
            // Only swaps the icons back when an animated drawable is present.
            AnimationDrawable drawable = (AnimationDrawable) animImage.getDrawable();
            if (drawable != null) {
                drawable.stop();
                pttIcon.setVisibility(View.VISIBLE);
                animImage.setVisibility(View.GONE);
            }
        }

        /**
         * Taps on a row without sound do nothing. A tap on a playing clip stops it; otherwise
         * other clips are stopped and this one is played, and a failed local clip is fetched
         * again.
         */
        @Override
        public void onClick(View v) {
            if (msg != null && !TextUtils.isEmpty(msg.sound)) {
                // The same message counts as playing when isPlayingSound says so, and then it is
                // stopped rather than restarted.
                if (isPlayingSound(msg)) {
                    stopPlaySound(true);
                    stop();
                } else {
                    // false tells the subclass this stop comes before starting a different clip.
                    stopPlaySound(false);
                    if (playSound(msg)) {
                        play();
                    } else if (!TextUtils.isEmpty(msg.sound) && !msg.sound.startsWith("http")) {
                        // Only local paths are fetched again; a sound value starting with http
                        // gives no fallback here.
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

        /**
         * Unlike the text rows, loading counts like sending and a load failure like a send
         * failure, so a clip being downloaded shows the spinner.
         */
        @Override
        public void setMessageState(MessageState state) {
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

        /**
         * Binds the balloon style, the header, the length and the unread dot. When the clip is
         * remote or missing locally, it asks displaySound to fetch it.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;

            if (msg != null) {
                // -1 selects the plain left balloon with the alternate dark sound icons and a dark
                // duration colour.
                int balloomResid = getChatItemBalloom(msg);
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
                // Also resizes the bubble through calcBubbleWidth.
                updateSoundLength(msg.soundLength);
                // The dot shows only for messages from others (type other than 1) whose
                // soundStatus is not 2.
                unreadDot.setVisibility(msg.soundStatus != 2
                        && msg.type != 1 ? View.VISIBLE : View.GONE);

                // Rows with no sound value skip playback restore and fetching.
                if (!TextUtils.isEmpty(msg.sound)) {
                    if (isPlayingSound(msg)) {
                        play();
                    } else {
                        stop();
                    }

                    // The LOADING state set here is replaced when bindItem applies its own state
                    // after this method returns.
                    if (msg.sound.startsWith("http")) {
                        setMessageState(MessageState.LOADING);
                        displaySound(msg, msg.soundUrl, false);
                    } else if (!TextUtils.isEmpty(msg.sound) && !new File(msg.sound).exists() //
                            && !TextUtils.isEmpty(msg.soundUrl)) {
                        // A local path whose file is gone is fetched again from soundUrl.
                        displaySound(msg, msg.soundUrl, false);
                    }
                }
            }
        }

        /**
         * Sets the bubble width from the duration via calcBubbleWidth, then the duration label; a
         * 6-second clip with a scaled screen width of 1000 gets a 350-wide bubble.
         */
        @Override
        public void updateSoundLength(int duration) {
            LayoutParams params = (LayoutParams) balloonLayout.getLayoutParams();
            // Changing the width on the existing params and setting them back makes the layout
            // re-measure with the new width.
            params.width = calcBubbleWidth(duration);
            balloonLayout.setLayoutParams(params);
            durationText.setText(duration + "\"");
        }
    }

    /**
     * Right-hand voice bubble on the own-message frame. The same width rule as LeftSoundItem, with
     * the status slot to the left of the bubble and no unread dot.
     */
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

        /**
         * The container holds the bubble on its right and the status slot on its left.
         */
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
            // The bubble is pinned to the container's right, so longer clips widen it toward the
            // screen centre.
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
            animImage = new ImageView(context);
            animImage.setImageResource(R.drawable.dw_chat_sound_anim_r);
            animImage.setVisibility(View.GONE);
            balloonLayout.addView(animImage, params);

            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            // The duration label sits left of the still icon, mirroring the left row.
            params.addRule(LEFT_OF, pttIcon.getId());
            params.rightMargin = Utils.getRealPixel2(18);
            durationText = new TextView(context);
            durationText.setTextSize(15);
            durationText.setId(Utils.generateViewId());
            durationText.setTextColor(0xffd6912c);
            balloonLayout.addView(durationText, params);

            // The status slot sits left of the bubble at the container's bottom.
            params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            // Aligned to the bottom so the slot lines up with the bubble's lower edge.
            params.addRule(ALIGN_PARENT_BOTTOM);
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

        /**
         * A tap on a playing clip stops it. Otherwise other clips are stopped and this one is
         * played, with no fetch fallback when playing fails.
         */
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

        /**
         * Only SENDING and SEND_FAIL show anything; loading states hide the slot.
         */
        @Override
        public void setMessageState(MessageState state) {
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

        /**
         * Binds the balloon, the length and the playing state. When the sound is remote or the
         * local file is gone, it asks displaySound to fetch it.
         */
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

                // Also resizes the bubble to the clip length.
                updateSoundLength(msg.soundLength);

                // The playing state is restored even when sound is empty, in which case
                // isPlayingSound decides alone.
                if (isPlayingSound(msg)) {
                    play();
                } else {
                    stop();
                }

                // A remote clip is fetched through displaySound. The LOADING state set first is
                // overwritten by bindItem afterwards.
                if (!TextUtils.isEmpty(msg.sound) && msg.sound.startsWith("http")) {
                    setMessageState(MessageState.LOADING);
                    displaySound(msg, msg.soundUrl, false);
                } else if (!TextUtils.isEmpty(msg.sound) && !new File(msg.sound).exists() //
                        && !TextUtils.isEmpty(msg.soundUrl)) {
                    // A missing local file is fetched again only when soundUrl is present.
                    displaySound(msg, msg.soundUrl, false);
                }
            }
        }

        /**
         * Same width and label update as LeftSoundItem.updateSoundLength.
         */
        @Override
        public void updateSoundLength(int duration) {
            LayoutParams params = (LayoutParams) balloonLayout.getLayoutParams();
            params.width = calcBubbleWidth(duration);
            balloonLayout.setLayoutParams(params);
            durationText.setText(duration + "\"");
        }
    }

    /**
     * Right-hand resource card: a thumbnail or file-type icon, a title and a summary. Tapping it
     * opens a resource page for the message's resource or snapshot id.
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

        /**
         * Builds the status slot first, so the card can be placed to its right.
         */
        private void buildLayout(Context context) {
            LayoutParams lp = null;

            // The slot is pinned to the bubble's bottom and starts hidden.
            actionBar = new SendStatusView(context);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            actionBar.setId(Utils.generateViewId());
            actionBar.hide();
            addView(actionBar, lp);

            // The card is a fixed 475 wide and is centred vertically beside the slot.
            lp = new LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_VERTICAL);
            lp.addRule(RIGHT_OF, actionBar.getId());

            balloonLayout = new RelativeLayout(context);
            balloonLayout.setOnClickListener(this);
            balloonLayout.setOnLongClickListener(this);
            balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom_card);
            addView(balloonLayout, lp);

            // The thumbnail area is 180 tall and sets the card's height.
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(180));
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

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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

        /**
         * The page opens when either resMsgId or snapshotId is non-empty; both ids are passed,
         * even when one of them is empty.
         */
        @Override
        public void onClick(View v) {
            if (chatMsg != null && !(TextUtils.isEmpty(chatMsg.resMsgId) && TextUtils.isEmpty(chatMsg.snapshotId))) {
                // The page is looked up by this numeric id, then given the ids through callMethod
                // before Main shows it.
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
         * Binds the card. Files and voice clips get a thumbnail, a fetch, or a type icon;
         * everything else gets a cached or loaded thumbnail.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            chatMsg = msg;
            if (msg != null) {
                int bg = getChatItemBalloom(msg);
                if(bg != -1) {
                    balloonLayout.setBackgroundResource(bg);
                }else {
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom_card);
                }

                setTime(msg.time);
                videoIcon.setVisibility("video".equals(msg.resType) ? View.VISIBLE : View.GONE);
                titleView.setText(msg.cardTitle);
                contentView.setText(msg.content);
                // Reset on every bind, so a recycled row never shows an old send state.
                actionBar.hide();

                // Looked up once by msg.thumb and reused in several branches below.
                Bitmap memoryCache = getMemoryCache(msg.thumb);

                // Files and voice clips may lack a real image, so a type icon is used whenever no
                // thumbnail can be shown or fetched.
                if("file".equals(msg.resType) || "voice".equals(msg.resType) ) {
                    // An empty thumb falls back to msg.url as the source to show or fetch.
                    String thumb = null;
                    if(TextUtils.isEmpty(msg.thumb)) {
                        thumb = msg.url;
                    }else {
                        thumb = msg.thumb;
                    }

                    // A cached bitmap under the chosen key is shown right away and no load is
                    // requested.
                    if(!TextUtils.isEmpty(thumb) && getMemoryCache(thumb) != null) {
                        thumbImage.setImageBitmap(getMemoryCache(thumb));
                    }else if(!TextUtils.isEmpty(thumb)){
                        // A remote source shows the placeholder, then either requests a load or
                        // shows the bitmap cached under msg.thumb.
                        if(thumb.startsWith("http")) {
                            thumbImage.setImageBitmap(defaultBitmap);
                            // When thumb came from url, this cache entry was looked up under
                            // msg.thumb instead, so a hit here shows that bitmap.
                            if(memoryCache == null) {
                                loadImage(false, chatMsg);
                            }else {
                                thumbImage.setImageBitmap(memoryCache);
                            }
                        }else {
                            // For a local source, an existing file is loaded through loadImage.
                            // The placeholder or icon set on an earlier bind stays until
                            // onLoadFinish.
                            File file = new File(thumb);
                            // Only an existing file is loaded; a missing one gets a type icon.
                            if(file.exists()) {
                                loadImage(false, chatMsg);
                            }else {
                                // Voice clips get the voice icon; other files get an icon chosen
                                // by getFileIconRes from thumbUrl.
                                if("voice".equals(msg.resType)) {
                                    thumbImage.setImageResource(R.drawable.dw_album_voice_defalut_icon);
                                }else {
                                    int iconRes = getFileIconRes(msg.thumbUrl);
                                    thumbImage.setImageResource(iconRes);
                                }
                            }
                        }
                    }else {
                        // With no thumb and no url, the icon comes from resType and thumbUrl
                        // alone.
                        if("voice".equals(msg.resType)) {
                            thumbImage.setImageResource(R.drawable.dw_album_voice_defalut_icon);
                        }else {
                            int iconRes = getFileIconRes(msg.thumbUrl);
                            thumbImage.setImageResource(iconRes);
                        }
                    }
                }else {
                    // Non-file resources show the placeholder first, then either the bitmap cached
                    // under msg.thumb or a requested load.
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
            // Ignores results for other messages, since the row may have been recycled; a null
            // bitmap restores the placeholder.
            if (msg != null && msg.id.equals(chatMsg.id)) {
                if(bitmap != null) {
                    thumbImage.setImageBitmap(bitmap);
                }else {
                    thumbImage.setImageBitmap(defaultBitmap);
                }
            }
        }

        @Override
        public void onProgress(MQTTChatMsg msg, int progress) {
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

        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, chatMsg);
            return true;
        }
    }

    /**
     * Left-hand resource card with the user header. The same thumbnail and tap rules as
     * RightCardItem, except that only the user's own file and voice messages use the type-icon
     * logic.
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

        /**
         * The card is placed first, and the status slot is placed right of it once the card has
         * its id.
         */
        private void buildLayout(Context context) {
            LayoutParams lp = null;

            lp = new LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_VERTICAL);

            balloonLayout = new RelativeLayout(context);
            balloonLayout.setOnClickListener(this);
            balloonLayout.setOnLongClickListener(this);
            balloonLayout.setId(Utils.generateViewId());
            balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
            addView(balloonLayout, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(180));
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

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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

            // The slot aligns with the card's bottom, 15 above it, and sits to its right.
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_BOTTOM, balloonLayout.getId());
            lp.bottomMargin = Utils.getRealPixel2(15);
            lp.addRule(RIGHT_OF, balloonLayout.getId());
            actionBar = new SendStatusView(context);
            actionBar.hide();
            addView(actionBar, lp);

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
            if (chatMsg != null && !(TextUtils.isEmpty(chatMsg.resMsgId) && TextUtils.isEmpty(chatMsg.snapshotId))) {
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
         * Binds the balloon, header, texts and thumbnail. The message is stored before the null
         * check.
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
                // Shows the user's own header for messages of type 1 and the sender's otherwise.
                setUserId(1 == msg.type ? Configure.getLoginUid() : msg.uid, "" + msg.msgSeq);
                titleView.setText(msg.cardTitle);
                contentView.setText(msg.content);
                videoIcon.setVisibility("video".equals(msg.resType) ? View.VISIBLE : View.GONE);

                // Looked up once by msg.thumb and reused below.
                Bitmap memoryCache = getMemoryCache(msg.thumb);

                // Everything except the user's own file and voice messages takes this generic
                // path. Incoming files are handled here as well.
                if((!"file".equals(msg.resType) && !"voice".equals(msg.resType)) || chatMsg.type != 1) {
                    // A file with an empty thumb, or a thumb equal to the literal "null", gets an
                    // icon chosen by getFileIconRes from that thumb value.
                    if(("file".equals(msg.resType) && TextUtils.isEmpty(msg.thumb)) || "null".equals(msg.thumb)) {
                        thumbImage.setImageResource(getFileIconRes(msg.thumb));
                    }else if(memoryCache == null) {
                        // Then shows the placeholder and requests a load; the result arrives
                        // through onLoadFinish.
                        setMessageState(MessageState.LOADING);
                        thumbImage.setImageBitmap(defaultBitmap);
                        loadImage(false, msg);
                    }else {
                        thumbImage.setImageBitmap(memoryCache);
                    }
                }else {
                    // The user's own file and voice messages: the same thumb-or-url fallback as
                    // RightCardItem.
                    String thumb = null;
                    if(TextUtils.isEmpty(msg.thumb)) {
                        thumb = msg.url;
                    }else {
                        thumb = msg.thumb;
                    }

                    // Both lookups use the same key, so a hit shows that cached bitmap right away.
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
                            // An existing local file is loaded; a missing one gets the voice icon
                            // or a file-type icon.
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

                // Reset after every bind, so the slot never shows an old state.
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
            // Ignores results for other messages; a null bitmap restores the placeholder.
            if (msg != null && msg.id.equals(chatMsg.id)) {
                if(bitmap != null) {
                    thumbImage.setImageBitmap(bitmap);
                }else {
                    thumbImage.setImageBitmap(defaultBitmap);
                }
            }
        }

        @Override
        public void onProgress(MQTTChatMsg msg, int progress) {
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

        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, chatMsg);
            return true;
        }
    }

    /**
     * Right-hand image bubble: a rounded 312 square thumbnail with a dark overlay and a progress
     * indicator during upload, a status slot on its left, and a tap that opens the image browser.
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

        /**
         * The status slot comes first so the image bubble can be placed to its right.
         */
        private void buildLayout(Context context) {
            LayoutParams lp = null;

            actionBar = new SendStatusView(context);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            actionBar.setId(Utils.generateViewId());
            lp.addRule(ALIGN_PARENT_BOTTOM);
            actionBar.hide();
            addView(actionBar, lp);

            // A resend hides the slot at once and sends the current message again.
            actionBar.setResendListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBar.hide();
                    sendMsg(chatMsg);
                }
            });

            // The balloon is 320 wide, just wider than the 312 image, so a thin rim of the balloon
            // background shows around it.
            lp = new LayoutParams(Utils.getRealPixel2(320), LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_VERTICAL);
            lp.addRule(RIGHT_OF, actionBar.getId());

            balloonLayout = new RelativeLayout(context);
            balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom_other);
            balloonLayout.setOnClickListener(this);
            balloonLayout.setOnLongClickListener(this);
            balloonLayout.setId(Utils.generateViewId());
            addView(balloonLayout, lp);

            // The thumbnail is held at 312 square through both its params and its minimum size.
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
            thumbImage.mutateBackground(true);
            balloonLayout.addView(thumbImage, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(312));
            lp.addRule(CENTER_VERTICAL);

            // A LineEdgingButton with a translucent black fill acts as a dark overlay over the
            // image while sending; its radius matches the image's corners.
            resendButton = new LineEdgingButton(context);
            resendButton.setMinimumWidth(Utils.getRealPixel2(312));
            resendButton.setMinimumHeight(Utils.getRealPixel2(312));
            resendButton.setTextLeftRightPadding(Utils.getRealPixel2(235));
            resendButton.setRadius(radius);
            // 0x44 alpha darkens the image by about a quarter without hiding it.
            resendButton.setInsideColor(0x44000000);
            resendButton.setVisibility(View.GONE);
            balloonLayout.addView(resendButton, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);

            // The progress bar is centred on the image and shows a text set from getImageProgress
            // or onProgress.
            progressBar = new MessageProgressBar(context);
            progressBar.setProgerssAnimation(R.drawable.dw_progressbar_anim_light);
            progressBar.setVisibility(View.GONE);
            balloonLayout.addView(progressBar, lp);
        }

        @Override
        public void dispalyTime(boolean visible) {
            setTimeVisibility(visible);
        }

        /**
         * Opens the image browser for any message with a thumb. First, when the thumb is remote or
         * an existing local file, not cached, and on load, it forces a fresh load with nocache
         * true.
         */
        @Override
        public void onClick(View v) {
            if(chatMsg != null && !TextUtils.isEmpty(chatMsg.thumb)) {
                File file = new File(chatMsg.thumb);
                // The null check on file never fails, since new always returns an object; only
                // exists matters.
                if(chatMsg.thumb.startsWith("http") || (file != null && file.exists())) {
                    // A forced reload only happens while the subclass reports the image as loading
                    // and no cached bitmap exists.
                    if(getMemoryCache(chatMsg.thumb) == null && isOnload(chatMsg.id)) {
                        loadImage(true, chatMsg);
                    }
                }
                // The browser opens in every case with a non-empty thumb, whether or not a reload
                // was started.
                openImageBrowser(chatMsg);
            }
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return chatMsg;
        }

        /**
         * Binds the balloon, the upload overlay and the thumbnail. The message is stored before
         * the null check.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            chatMsg = msg;
            if (msg != null) {
                int bg = getChatItemBalloom(msg);
                if(bg != -1) {
                    balloonLayout.setBackgroundResource(bg);
                }else {
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_r_balloom_other);
                }

                setTime(msg.time);

                // The overlay and progress are shown only while MessageManager reports the message
                // as sending and getImageProgress has an entry for it; the stored text is shown as
                // it is.
                if (MessageManager.isOnSend(msg.id) && getImageProgress().containsKey(msg.id) ) {
                    resendButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    if(getImageProgress().containsKey(msg.id)) {
                        progressBar.setProgressMsg(getImageProgress().get(msg.id));
                    }
                }

                // A cache miss shows the placeholder and requests a load even for images being
                // sent.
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

        /**
         * LOADING and LOAD_FAIL match no branch and leave the overlay, progress and slot as they
         * were.
         */
        @Override
        public void setMessageState(MessageState state) {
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
            // Applies a loaded bitmap only for the bound message. The overlay and progress are
            // cleared only when the message is no longer being sent, so an upload in progress
            // keeps its indicator.
            if(msg != null && msg.id.equals(chatMsg.id)) {
                // While MessageManager still reports a send, the progress overlay stays up even
                // though the image arrived.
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

        /**
         * Shows the overlay and writes the percentage; a progress of 42 shows "42%".
         */
        @Override
        public void onProgress(MQTTChatMsg msg, int progress) {
            if(msg != null && msg.id.equals(chatMsg.id)) {
                resendButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressMsg(progress + "%");
            }
        }

        /**
         * Clears the overlay and progress for the bound message only.
         */
        @Override
        public void onProgressFinish(MQTTChatMsg msg) {
            if(msg != null && msg.id.equals(chatMsg.id)) {
                resendButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, chatMsg);
            return true;
        }
    }

    /**
     * Content of the long-press popup: a horizontal row of equal-width option labels separated by
     * white one-pixel dividers, with a pointer arrow below. The end items get rounded outer
     * corners and press-state colours.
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

        /**
         * Dark grey for normal and lighter grey for pressed. Each item's background is a selector
         * between two of the drawables below.
         */
        private int normalColor = 0xff272727;
        private int pressedColor = 0xff999999;

        public ActionPopupView(Context context) {
            super(context);
            initLayout(context);
        }

        /**
         * setCornerRadii takes x and y radius pairs for the top-left, top-right, bottom-right and
         * bottom-left corners, in that order.
         */
        private void initLayout(Context context) {
            // One radius of 10 scaled units is used for every rounded corner.
            int radius = Utils.getRealPixel2(10);

            middleBgNormal = new GradientDrawable();
            middleBgNormal.setColor(normalColor);
            middleBgPressed = new GradientDrawable();
            middleBgPressed.setColor(pressedColor);

            topBgNormal = new GradientDrawable();
            topBgNormal.setColor(normalColor);
            // Rounds the top-left and bottom-left corners. It is used for the first, leftmost item
            // despite the "top" in its name.
            topBgNormal.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
            topBgPressed = new GradientDrawable();
            topBgPressed.setColor(pressedColor);
            topBgPressed.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});

            bottomBgNormal = new GradientDrawable();
            bottomBgNormal.setColor(normalColor);
            // Rounds the top-right and bottom-right corners, for the last, rightmost item.
            bottomBgNormal.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
            bottomBgPressed = new GradientDrawable();
            bottomBgPressed.setColor(pressedColor);
            bottomBgPressed.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});

            // The item container has LinearLayout's default horizontal orientation, so the options
            // sit side by side.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            itemContainer = new LinearLayout(context);
            itemContainer.setId(Utils.generateViewId());
            addView(itemContainer, params);

            // The arrow starts centred below the items; setItems may move it.
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(BELOW, itemContainer.getId());
            arrowView = new ImageView(context);
            arrowView.setImageResource(R.drawable.dw_chat_popupwindow_arrows);
            addView(arrowView, params);
        }

        /**
         * Rebuilds the option row for this popup. items must be non-null, since its length is read
         * in the loop before the later null check.
         */
        public void setItems(String[] items) {
            // Clears earlier children, so calling setItems twice does not stack rows.
            itemContainer.removeAllViews();

            LinearLayout.LayoutParams layoutParams;
            for (int i = 0; i < items.length; i++) {
                // Each item is 70 tall and weighted 1, so the popup's fixed width is shared
                // equally among the items.
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(70));
                layoutParams.gravity = Gravity.CENTER;
                // The MATCH_PARENT width only sets a base here; the weight decides how the row's
                // width is divided among the items.
                layoutParams.weight = 1;
                TextView vTextView = new TextView(getContext());
                vTextView.setGravity(Gravity.CENTER);
                vTextView.setSingleLine();
                vTextView.setText(items[i]);
                vTextView.setTextColor(0xffffffff);
                vTextView.setTextSize(14);
                vTextView.setTag(items[i]);
                itemContainer.addView(vTextView, layoutParams);
                // All rows share the adapter's listener, which reads the tag set just above as the
                // chosen title.
                vTextView.setOnClickListener(ChatAdapter.this.itemClickListener);
                // Several items get per-position selectors and dividers. A single item gets no
                // selector; the container takes the popup background instead and the arrow is
                // hidden.
                if (items.length > 1) {
                    // The first item gets left-rounded corners, the last right-rounded, and any
                    // item between them square corners.
                    if (i == 0) {
                        vTextView.setBackgroundDrawable(Utils.newSelector(topBgNormal, topBgPressed));
                    } else if (i == items.length - 1) {
                        vTextView.setBackgroundDrawable(Utils.newSelector(bottomBgNormal, bottomBgPressed));
                    } else {
                        vTextView.setBackgroundDrawable(Utils.newSelector(middleBgNormal, middleBgPressed));
                    }
                    // No divider after the last item, so n items produce n-1 dividers.
                    if (i != items.length - 1) {
                        // divider between two items
                        layoutParams = new LinearLayout.LayoutParams(1, Utils.getRealPixel2(70));
                        View view = new View(getContext());
                        view.setBackgroundColor(0xffffffff);
                        itemContainer.addView(view, layoutParams);
                    }
                } else {
                    // A single-option popup has no arrow, and its container's background replaces
                    // the per-item selectors.
                    arrowView.setVisibility(View.GONE);
                    itemContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.dw_popupwindow_bg));
                }
            }
            //设置箭头的位置
            RelativeLayout.LayoutParams params;
            // With exactly 2 items the arrow moves to 120 scaled units from the left. Any other
            // count keeps it centred below the items.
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
     * Left-hand image bubble with the user header: a rounded 312 square thumbnail, a dark overlay
     * with progress while loading or uploading, and a resend slot to the right of the bubble.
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

        /**
         * The balloon is built first, so the resend slot can be placed right of it by id.
         */
        private void buildLayout(Context context) {

            // The balloon is 320 wide, wrapping the 312 image with a thin rim.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(320), LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            balloonLayout = new RelativeLayout(context);
            balloonLayout.setId(Utils.generateViewId());
            balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_other);
            balloonLayout.setOnClickListener(this);
            balloonLayout.setOnLongClickListener(this);
            this.addView(balloonLayout, params);

            // The image is fixed at 312 square through both its params and its minimum size,
            // whatever the bitmap's shape.
            params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(312), Utils.getRealPixel2(312));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            thumbView = new RoundedImageView(context);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbView.setImageBitmap(defaultBitmap);
            thumbView.setMinimumWidth(Utils.getRealPixel2(312));
            thumbView.setMinimumHeight(Utils.getRealPixel2(312));
            thumbView.setCornerRadius(Utils.getRealPixel2(25));
            thumbView.setBorderWidth(1.0F);
            thumbView.setBorderColor(Color.TRANSPARENT);
            thumbView.mutateBackground(true);
            balloonLayout.addView(thumbView, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(312));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // The overlay has the same size and radius as the image and a translucent black fill,
            // so it darkens the image while progress shows.
            progressMask = new LineEdgingButton(context);
            progressMask.setMinimumWidth(Utils.getRealPixel2(312));
            progressMask.setMinimumHeight(Utils.getRealPixel2(312));
            progressMask.setTextLeftRightPadding(Utils.getRealPixel2(235));
            progressMask.setRadius(Utils.getRealPixel2(25));
            // 0x44 alpha darkens the image without hiding it.
            progressMask.setInsideColor(0x44000000);
            progressMask.setVisibility(View.GONE);
            balloonLayout.addView(progressMask, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar = new MessageProgressBar(context);
            progressBar.setProgerssAnimation(R.drawable.dw_progressbar_anim_light);
            progressBar.setVisibility(View.GONE);
            balloonLayout.addView(progressBar, params);

            // The slot aligns to the bottom of the frame's bubble area, right of the balloon.
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.RIGHT_OF, balloonLayout.getId());
            resendBar = new SendStatusView(context);
            resendBar.hide();
            this.addView(resendBar, params);
            // A resend hides the slot at once and sends the current message again.
            resendBar.setResendListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendBar.hide();
                    sendMsg(msg);
                }
            });
        }

        /**
         * Same tap logic as RightImageItem: force a fresh load when the image is on load and not
         * cached, then always open the browser for a non-empty thumb.
         */
        @Override
        public void onClick(View v) {
            // msg.thumb is the small image's path or URL; the browser is opened with the whole
            // message.
            if (msg != null && !TextUtils.isEmpty(msg.thumb)) {
                File file = new File(msg.thumb);// 小图的url
                if (msg.thumb.startsWith("http") || (file != null && file.exists())) {
                    // nocache true only when the subclass reports a load in progress and nothing
                    // is cached.
                    if (getMemoryCache(msg.thumb) == null && isOnload(msg.id)) {
                        loadImage(true, msg);
                    }
                }

                // Runs whether or not a reload was started.
                openImageBrowser(msg);
            }

        }

        @Override
        public boolean onLongClick(View v) {
            showPopupWindow(v, msg);
            return true;
        }

        /**
         * Only LOADING shows the overlay and progress, and only SEND_FAIL shows the resend icon.
         * NORMAL, LOAD_FAIL and sending hide all three.
         */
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

        /**
         * Binds the balloon, the header, the progress overlay and the thumbnail. bindItem applies
         * its computed state after this method returns, which can hide the overlay shown here.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            this.msg = msg;
            if (msg != null) {
                int balloom = getChatItemBalloom(msg);
                if (balloom != -1) {
                    balloonLayout.setBackgroundResource(balloom);
                } else {
                    balloonLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_other);
                }
                setTime(msg.time);
                setUserId(msg.type == 1 ? Configure.getLoginUid() : msg.uid, msg.msgSeq + "");

                // Looked up by msg.thumb before any state change, so the branch below decides on
                // one cache result.
                Bitmap bm = getMemoryCache(msg.thumb);
                // While the subclass reports a load in progress, the overlay shows with any stored
                // progress text.
                if (isOnload(msg.id)) {
                    progressMask.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (getImageProgress().containsKey(msg.id)) {
                        progressBar.setProgressMsg(getImageProgress().get(msg.id));
                    }
                }
                // On a cache miss the LOADING state shows the overlay, the placeholder is set and
                // a load is requested.
                if (bm == null) {
                    setMessageState(MessageState.LOADING);
                    thumbView.setImageBitmap(defaultBitmap);
                    loadImage(false, msg);
                } else {
                    thumbView.setImageBitmap(bm);
                }
                // While sending with a stored progress entry, the overlay and its text show again.
                if (MessageManager.isOnSend(msg.id) && getImageProgress().containsKey(msg.id)) {
                    progressMask.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (getImageProgress().containsKey(msg.id)) {
                        progressBar.setProgressMsg(getImageProgress().get(msg.id));
                    }
                }
            }
        }

        /**
         * Applies a loaded bitmap only for the bound message and always clears the overlay; a null
         * bitmap restores the placeholder.
         */
        @Override
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
            // this.msg must be non-null here, since its id is read directly.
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

        /**
         * Shows the overlay and writes the percentage; a progress of 75 shows "75%".
         */
        @Override
        public void onProgress(MQTTChatMsg msg, int progress) {
            if (msg != null && msg.id.equals(this.msg.id)) {
                progressMask.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressMsg(progress + "%");
            }
        }

        /**
         * Clears the overlay and progress for the bound message only.
         */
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
