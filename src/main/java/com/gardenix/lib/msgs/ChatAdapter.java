package com.gardenix.lib.msgs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Abstract list adapter for a chat screen. Subclasses supply the message list, avatars and user
 * data, long-press options and sound/image handling. Each row is built from one of the MEDIATYPE
 * codes that getItemType works out.
 */
public abstract class ChatAdapter extends BaseAdapter {


    /**
     * Unknown message types render as a transparent BlankView row.
     */
    public static final int MEDIATYPE_EMPTY = -1;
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

    public static final int MEDIATYPE_SYSTEM_TIPS = 15;
    public static final int MEDIATYPE_SYSTEM_MSG = 16;

    public static final int MEDIATYPE_TIPS = 17;    //小tips

    public static final int MEDIATYPE_REPLY_LEFT = 18;
    public static final int MEDIATYPE_REPLY_RIGHT = 19;

    public static final int MEDIATYPE_REWARD = 20;

    public static final String TITLE_COPY = "复制";
    public static final String TITLE_REPLY = "回复";
    public static final String TITLE_WITHDRAW = "撤回";	//撤销

    public enum MsgDisplayType {
        NORMAL,
        LEFT_SIDE,  // only display on left side
        RIGHT_SIDE  // only display on right side
    }

    public enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING
    }

    /**
     * Shared by every option in the long-press popup. It closes the popup first, then reports the
     * message that opened it and the clicked option's tag as text. Each option view must carry a
     * non-null tag, or toString throws.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            onPopOptionsSelect(currentMsg, v.getTag().toString());
        }
    };

    /**
     * Read by getItemType on every bind. Changing it takes effect on the next bind, once the list
     * is redrawn.
     */
    public MsgDisplayType mMessageDisplayType = MsgDisplayType.NORMAL;
    public AdpterType mAdpterType = AdpterType.PRIVATE_CHAT;

    /**
     * Time label on a single line, capped at half the screen width and ellipsized at the end.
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
         * The argument is read as seconds and scaled to milliseconds, so 1700000000 becomes
         * 1700000000000 ms.
         */
        public void setTime2(long currentTimeMillis) {
            String text = formatTime(currentTimeMillis * 1000);
            setText(text);
        }
    }

    private Bitmap defaultBitmap;

    public ChatAdapter(Context context) {
        this(context, MsgDisplayType.NORMAL);
    }

    public ChatAdapter(Context context, MsgDisplayType type) {
        this(context, type, AdpterType.PRIVATE_CHAT);
    }

    /**
     * The placeholder bitmap is decoded once per adapter and kept alongside the context.
     */
    public ChatAdapter(Context context, MsgDisplayType type, AdpterType adpterType) {
        this.context = context;
        mMessageDisplayType = type;
        mAdpterType = adpterType;
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dw_chat_defalt_image);
    }


    /**
     * Bubble width grows with text length between one fifth and one half of the scaled relative
     * screen width. Lengths under 2 get the minimum and lengths over 10 get the maximum. With min
     * 144 and max 360, length 6 gives 144 + 216*5/10 = 252, and length 10 gives 144 + 194 = 338.
     */
    private int calcBubbleWidth(int strLen) {
        int min = Utils.getRealPixel2(Utils.sRelativeScreenW) / 5;
        int max = Utils.getRealPixel2(Utils.sRelativeScreenW) / 2;
        if (strLen < 2)
            return min;
        else if (strLen < 2 || strLen > 10)
            return max;
        else {
            // Integer arithmetic truncates, so the width steps in whole pixels and reaches max
            // only past length 10.
            int delta = max - min;
            int percent = strLen - 1;
            int len = (delta * percent) / 10;
            return min + len;
        }
    }

    /**
     * Maps a message to a MEDIATYPE code. LEFT_SIDE and RIGHT_SIDE force every bubble to one side.
     * NORMAL puts msg.type == 2 on the left and all else on the right. "notify" reuses the text
     * layouts. tips, system_msg, system_tips and reward ignore the display mode. An unknown
     * msgType gives MEDIATYPE_EMPTY. A null msgType throws.
     */
    private int getItemType(MQTTChatMsg msg) {
        if (msg.msgType.equals("text")) {


            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_TEXT_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_TEXT_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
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
            if (MsgDisplayType.LEFT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_TEXT_LEFT;
            } else if (MsgDisplayType.RIGHT_SIDE == mMessageDisplayType) {
                return MEDIATYPE_TEXT_RIGHT;
            } else if (MsgDisplayType.NORMAL == mMessageDisplayType) {
                return msg.type == 2 ? MEDIATYPE_TEXT_LEFT : MEDIATYPE_TEXT_RIGHT;
            }
        } else if (msg.msgType.equals("tips")) {
            return MEDIATYPE_TIPS;
        } else if (msg.msgType.equals("system_msg")) {
            return MEDIATYPE_SYSTEM_MSG;
        } else if (msg.msgType.equals("system_tips")) {
            return MEDIATYPE_SYSTEM_TIPS;
        } else if (msg.msgType.equals("reward")) {
            return MEDIATYPE_REWARD;
        }
        return MEDIATYPE_EMPTY;
    }


    /**
     * Only the last path component is checked, lowercased in the default locale. The checks run
     * video, audio, doc, zip, picture, and the first match wins. Null, empty or unmatched names
     * get the generic icon.
     */
    private int getFileIconRes(String name) {
        if (TextUtils.isEmpty(name)) {
            return R.drawable.dw_framework_file_icon_other150;
        }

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
     * State precedence is sending first, then loading, then failed. A status of 0 counts as a
     * failed send only when the message is neither sending nor loading. Any other status shows as
     * NORMAL.
     */
    private void bindItem(BaseAction item, boolean displayTime, MQTTChatMsg msg, Bitmap avatar) {
        item.dispalyTime(displayTime);
        item.setMqttChatMsg(msg);
        item.setIcon(avatar);
        item.setMessageState(MessageManager.isOnSend(msg.id) ? MessageState.SENDING :
                isOnload(msg.id) ? MessageState.LOADING :
                        msg.status == 0 ? MessageState.SEND_FAIL :
                                MessageState.NORMAL);
    }

    /**
     * Builds a fresh row for the given type and tags it with that type. System message, tip and
     * reward rows do not implement the bind path here. They get only the time flag and the
     * message, with no avatar or state.
     */
    private View createItemView(MQTTChatMsg msg,int type, boolean displayTime, Bitmap avatar) {
        View view = null;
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


        if (view != null) {
            view.setTag(type);
        }
        return view;
    }

    /**
     * Reuses the recycled view only when it is already the class the message needs. Otherwise it
     * builds a new one. A null view always gets a new one.
     */
    private View bindItemView(MQTTChatMsg msg, View view) {
        int type = getItemType(msg);
        // The same msg.type == 2 test that puts a message on the left in NORMAL mode picks the
        // sender's uid for the avatar. Every other message shows the logged-in user's avatar.
        String uid = msg.type == 2 ? msg.uid : Configure.getLoginUid();
        Bitmap avatar = getUserIcon(uid);
        boolean displayTime = displayTime(msg.id);
        if (null == view) {
            view = createItemView(msg,type, displayTime, avatar);
        } else {
            switch (type) {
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
     * Rows are read from getChatDataList in getView, so this returns null for every position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private Context context;

    private int contentMargin = Utils.getRealPixel2(24);
    private int avatarSize = Utils.getRealPixel2(80);
    private int gap = Utils.getRealPixel2(10);

    private class BlankView extends View {
        public BlankView(Context context) {
            super(context);
            setBackgroundColor(0);
        }
    }

    /**
     * This class does not override getItemViewType, so BaseAdapter reports type 0 for every row
     * and convertView may be any row class. That is why bindItemView checks the class of a
     * recycled view before reusing it.
     */
    @Override
    public int getViewTypeCount() {
        return 20;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView reads the row directly from getChatDataList, so the list must not change size
        // between getCount and this call.
        List<MQTTChatMsg> list = getChatDataList();
        MQTTChatMsg msg = list.get(position);
        View view = bindItemView(msg,convertView);
        if(view != null) {
            // The last row gets extra bottom space. Every other row resets padding to 0 because a
            // recycled view may still carry the last row's padding.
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
     * Compares calendar dates in the default time zone. A time on today's date shows as "HH:mm",
     * for example "09:05". Any other date shows as "yyyy.MM.dd HH:mm", for example "2023.11.14
     * 09:05".
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String date = sdf.format(millis);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
        String currentDate = sdf1.format(System.currentTimeMillis());
        if (date.equals(currentDate)) {
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            return sdf2.format(millis);
        } else {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            return sdf2.format(millis);
        }
    }

    private PopupWindow popupWindow;
    private MQTTChatMsg currentMsg;

    private View createPopupOptions(String[] options) {
        ActionPopupView actionPopupView = new ActionPopupView(context);
        actionPopupView.setOnClickListener(itemClickListener);
        actionPopupView.setItems(options);
        return actionPopupView;
    }

    /**
     * Each call replaces popupWindow and currentMsg, so a later long press retargets the option
     * callback. The width is 110 scaled units per option, so 3 options give getRealPixel2(330).
     * The height is a fixed getRealPixel2(82).
     */
    private void showPopup(View contentView, MQTTChatMsg msg, String[] options, int xoff, int yoff) {
        if (options != null) {
            currentMsg = msg;
            popupWindow = new PopupWindow(createPopupOptions(options), Utils.getRealPixel2(110 * options.length), Utils.getRealPixel2(82));
            // Focusable plus outside-touchable with a non-null background lets a tap outside
            // dismiss the popup. The background is fully transparent, so only the option view's
            // own drawing shows.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            GradientDrawable dw = new GradientDrawable();
            dw.setColor(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
            // showAsDropDown anchors at the view's bottom-left. Subtracting the popup height and
            // the anchor height lifts it above the anchor's top. Subtracting half the popup width
            // centres it on xoff.
            popupWindow.showAsDropDown(contentView, xoff - popupWindow.getWidth() / 2, yoff - popupWindow.getHeight() - contentView.getHeight());
        }
    }

    /**
     * Passes half the anchor width as xoff so the popup is centred over the anchor. If the view
     * has not been laid out yet (width 0), xoff stays 0 and the popup centres on the anchor's left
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
     * A null or empty option list from the subclass means no popup is shown for this message.
     */
    public void showPopupWindow(View contentView, MQTTChatMsg msg, int xoff, int yoff) {
        String[] options = getPopOptionsOnLongClick(msg);
        if (options != null && options.length > 0) {
            showPopup(contentView, msg, options, xoff, yoff);
        }
    }

    /**
     * Opens its URL through Main on click. A null or empty URL makes the click do nothing.
     */
    private class LinkSpan extends ClickableSpan {

        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.isEmpty(url))
                Main.getInstance().openLink(url);
        }
    }

    /**
     * Contract for rows that take the bind path: avatar, send/load state, message and time flag.
     * The rows also handle their own clicks and long clicks.
     */
    public interface BaseAction extends View.OnClickListener, View.OnLongClickListener {
        void setIcon(Bitmap avatar);
        void setMessageState(MessageState state);
        void setMqttChatMsg(MQTTChatMsg msg);
        void dispalyTime(boolean b);
        MQTTChatMsg getItemInfo();
    }

    public enum AdpterType{
        PRIVATE_CHAT,
        GROUP_CHAT
    }

    public abstract User getUserInfo(String uid);

    // 获取用户头像Bitmap
    public abstract Bitmap getUserIcon(String uid);

    // 获取指定消息的气泡
    public abstract int getChatItemBalloom(MQTTChatMsg msg);

    // 打开图片浏览器
    public abstract void openImageBrowser(MQTTChatMsg msg);

    public abstract void sendMsg(MQTTChatMsg msg);

    // 获取需要显示的消息
    public abstract List<MQTTChatMsg> getChatDataList();

    public abstract boolean isBlock(String uid);

    public abstract boolean onClickUserIcon(View v, int x, int y, String uid);

    /**
     * Checked in bindItem after MessageManager.isOnSend, so a message that is still sending never
     * shows as loading.
     */
    public abstract boolean isOnload(String msgid);

    // 重新 加载Image
    public abstract void loadImage(boolean nocache, MQTTChatMsg msg);

    // 图片 发送进度
    public abstract HashMap<String, String> getImageProgress();

    public abstract Bitmap getMemoryCache(String url);

    public abstract void clearOnShowAnimation(String msgid);

    /**
     * Asked for every bound row. The answer decides whether that row shows its time label.
     */
    public abstract boolean displayTime(String msgid);

    // 播放语音
    public abstract boolean playSound(MQTTChatMsg item);

    public abstract void stopPlaySound(boolean users);

    // 语音播放动画
    public abstract void displaySound(MQTTChatMsg item, String msgid, boolean animate);

    public abstract boolean isPlayingSound(MQTTChatMsg item);

    public abstract String[] getPopOptionsOnLongClick(MQTTChatMsg item);

    // 长按弹出菜单选项被选中
    public abstract void onPopOptionsSelect(MQTTChatMsg item, String title);

    public MsgDisplayType getMsgDisplayType() {
        return mMessageDisplayType;
    }
}
