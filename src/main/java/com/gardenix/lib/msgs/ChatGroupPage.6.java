package com.gardenix.lib.msgs;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.gardenix.lib.audio.SpeexPlayer;
import com.gardenix.lib.common.mqttchat.GroupManager;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.common.mqttchat.Recorder;
import com.gardenix.lib.common.photopicker.ImageBrowser;
import com.gardenix.lib.common.photopicker.ImageStore;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.MemberListData;
import com.gardenix.lib.setting.SwitchView;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Group chat page that shows live status, a countdown to the start, message history, voice
 * playback and camera image sending. All of these are torn down in onClose.
 */
public class ChatGroupPage extends BasePage {

    private RelativeLayout headerLayout;
    private BarrageChatLayout barrageLayout; // barrage layout
    private GroupChatInputLayout inputLayout;
    private PullToRefreshLayout refreshLayout;
    private CountdownView2 countdownLayout;

    private MemberPanel contentHandler;
    private Bitmap defaultAvatar;
    private Bitmap cachedBitmap;
    private Event.OnEventListener eventListener;
    private ChatAdapter chatAdapter;
    private FileLoader fileLoader;
    private DnImg imageLoader;
    private TopBar topBar;
    private TextView emptyText;
    /**
     * Volatile so that the value is seen across threads.
     */
    private volatile boolean closing;
    private String barrageGroupId;
    private String groupId2;
    private String silenceStatus;
    private String liveStatus;
    private List<MQTTChatMsg> msgList;
    boolean isReady;
    private GroupListData.GroupData groupData;
    private boolean hasNotice;
    private int noticeShowCount;
    private OnResponseListener<GroupListData.GroupData> groupDataListener;
    private OnResponseListener<MemberListData> memberListListener;
    private OnResponseListener<Common> kickListener;
    private OnResponseListener<Common> commonListener;
    private OnResponseListener<Common> addMemberListener;
    private OnResponseListener<Common> newerHistoryListener;
    private MessageManager.SendMsgListener sendMsgListener;
    private int totalCount;
    boolean hasNewMsg;
    private MemoryCache imageCache;
    /**
     * Volatile so that the value is seen across threads.
     */
    private volatile int unreadCount;
    private int lastSeenCount;
    private boolean isAtBottom;
    private boolean isKeyboardShown;
    private boolean isPageStopped;
    private SpeexPlayer speexPlayer;
    private MQTTChatMsg playingMsg;
    private FileLoader.LoadSoundFinishListener soundLoadListener;
    private Recorder recorder;
    private String cameraImagePath;
    private Handler uiHandler;
    private int delayMs;
    /**
     * Request code matched in onActivityResult for the camera photo.
     */
    private static final int REQUEST_CODE_IMAGE = 99;
    private static final int DEFAULT_MODE = 1;

    public void initChatMsg(List<MQTTChatMsg> list, boolean scroll) {
        if (GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus)) {
            // A null or empty list leaves the current messages untouched, but the adapter is still
            // notified.
            if (list != null && list.size() > 0) {
                msgList.clear();
                msgList.addAll(list);
            }
            chatAdapter.notifyDataSetChanged();
        } else {
            if (list != null && list.size() > 0) {
                msgList.clear();
                if (list.size() > 5) {
                    // keep only the latest five messages that were not withdrawn
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (!list.get(i).msgType.equals("withdraw")) {
                            msgList.add(0, list.get(i));
                        }
                        if (msgList.size() >= 5) {
                            break;
                        }
                    }
                } else {
                    // With five or fewer messages the list is copied as is, including withdrawn
                    // ones.
                    msgList.addAll(list);
                }
                // The silence notice is appended after the messages so it shows last. It is added
                // only when a non-empty list was supplied.
                if (!GroupListData.GroupData.SILENCE_STATUS_OFF.equals(silenceStatus)) {
                    msgList.add(getSilenceMsg());
                }
            }
            chatAdapter.notifyDataSetChanged();
        }
        if (scroll) {
            scrollToBottom(100);
        }
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean handled = true;
        // Only the camera request with a successful result and a recorded path is handled. Every
        // other request returns false so another handler can take it.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK && cameraImagePath != null) {
            // When the photo file is missing the result is still reported as handled, and nothing
            // is shown.
            if (new File(cameraImagePath).exists()) {
                final ImageBrowser browser = new ImageBrowser(getContext());
                browser.setBtnBarVisible(true);
                browser.startAnimation(AnimationUtils.loadAnimation(getContext(), R.drawable.dw_menu_animation_alpha_in));
                Main.getInstance().popupPage(browser);
                final ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
                imageInfo.selected = true;
                imageInfo.image = cameraImagePath;
                browser.setImages(new ImageStore.ImageInfo[]{imageInfo}, 0);
                browser.showCameraBar();
                browser.setOnSendClickListener(new ImageBrowser.OnSendClickListener() {
                    @Override
                    public void OnSendClick() {
                        Main.getInstance().closePopupPage(browser);
                        ChatGroupPage.this.sendImages(new ImageStore.ImageInfo[]{imageInfo});
                    }
                });
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onBack() {
        // Whether back is consumed is decided by the input layout alone.
        return inputLayout.onBack();
    }

    @Override
    public void onClose() {
        super.onClose();
        // Set before anything is released, so work still in flight can see that the page is
        // closing.
        closing = true;
        stopRefreshTimer();
        if (recorder != null && recorder.isRecording()) {
            inputLayout.cancelRecord();
        }
        releaseWakeLock();
        // The remaining seconds are written back as a string into the shared GroupManager data.
        // The next page opened for this group then resumes the countdown from here.
        if (countdownLayout != null) {
            // remember the remaining countdown for the next time the group is opened
            GroupListData.GroupData data = GroupManager.getInstance().getGroupData(groupId2);
            if (data != null && data.meeting != null) {
                data.meeting.time_remain = "" + countdownLayout.getRemainSeconds();
            }
        }
        if (speexPlayer != null) {
            speexPlayer.stop();
        }
        if (imageLoader != null) {
            imageLoader.stopAll();
        }
        if (fileLoader != null) {
            fileLoader.removeOnLoadSoundFinishListener(soundLoadListener);
            fileLoader.shutdown();
        }
        if (imageCache != null) {
            imageCache.clear();
        }
        // Bitmaps are recycled and nulled, so a repeated close skips them instead of recycling
        // twice.
        if (defaultAvatar != null) {
            defaultAvatar.recycle();
            defaultAvatar = null;
        }
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (barrageLayout != null) {
            barrageLayout.close();
        }
        // Every listener is detached so later responses, events and send results do not reach this
        // closed page.
        unregisterListeners();
        Utils.hideInput((Activity) getContext());
        Event.removeListener(eventListener);
        RequestUtils.removeOnResponseListener(newerHistoryListener);
        RequestUtils.removeOnResponseListener(addMemberListener);
        RequestUtils.removeOnResponseListener(groupDataListener);
        RequestUtils.removeOnResponseListener(commonListener);
        RequestUtils.removeOnResponseListener(kickListener);
        RequestUtils.removeOnResponseListener(memberListListener);
        MessageManager.removeOnSendMsgListener(sendMsgListener);
    }

    @Override
    public void onRestore() {}

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPageStopped = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The input layout is told about the new size before the base class handles it.
        this.inputLayout.onPageSizeChanged(w, h, oldw, oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        // the page shrinks when the soft keyboard comes up
        if (oldh > h) {
            isKeyboardShown = true;
            updateFloatBar(false);
        } else {
            isKeyboardShown = false;
        }
        // A list that was at the bottom is scrolled again so the newest message stays in view
        // after the resize.
        if (isAtBottom) {
            scrollToBottom(50);
        }
        if (barrageLayout != null) {
            barrageLayout.onSizeChange();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The group notice is shown on at most two starts for one page instance. groupData must be
        // set whenever hasNotice is true.
        if (hasNotice && noticeShowCount < 2) {
            noticeShowCount++;
            showNotice(groupData.notice, true);
        }
        // The tip shows only when unread messages exist and more messages have arrived than were
        // last seen.
        if (unreadCount > 0 && totalCount > lastSeenCount) {
            updateUnreadTip(true);
        } else {
            updateUnreadTip(false);
        }
        // Messages are reloaded only when no new message came in while stopped, the live status is
        // known and not ended, the list is empty, and a group id is set.
        if (!hasNewMsg && !TextUtils.isEmpty(liveStatus) && !GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus)
                && (msgList == null || msgList.size() == 0) && groupId2 != null) {
            loadGroupMsgs(groupId2);
        }
        // Cleared on every start so the next start judges only messages that arrive after it.
        hasNewMsg = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A recording in progress is cancelled so it does not continue while the page is in the
        // background.
        if (recorder != null && recorder.isRecording()) {
            inputLayout.cancelRecord();
        }
        Utils.hideInput((Activity) getContext());
        isPageStopped = true;
    }

    public boolean playSound(MQTTChatMsg msg) {
        boolean played = false;
        // Any current playback is stopped first, even when msg is null.
        speexPlayer.stop();
        if (msg != null) {
            resetPlayingMsg();
            // A type 2 message with a locally cached copy of its sound plays from the cache.
            if (msg.type == 2 && fileLoader.getLocalPath(msg.sound) != null) {
                speexPlayer.setSpxFile(fileLoader.getLocalPath(msg.sound));
            } else {
                // A missing sound or a remote one is only downloaded through soundUrl, and nothing
                // plays. The method returns false, so the caller can tell no playback started.
                if (TextUtils.isEmpty(msg.sound) || msg.sound.startsWith("http")) {
                    // a remote sound is downloaded instead of played
                    if (!TextUtils.isEmpty(msg.sound) && msg.sound.startsWith("http")) {
                        fileLoader.displaySound(msg, msg.soundUrl, false);
                    }
                    return played;
                }
                if (new File(msg.sound).exists()) {
                    speexPlayer.setSpxFile(msg.sound);
                } else if (!TextUtils.isEmpty(msg.soundUrl)) {
                    fileLoader.displaySound(msg, msg.soundUrl, false);
                    return played;
                }
            }
            // Status 2 is set and the row is redrawn before playback begins, so the list reflects
            // the playing state.
            if (msg.type == 2) {
                msg.soundStatus = 2;
                refreshMsgs(new MQTTChatMsg[]{msg});
            }
            speexPlayer.play();
            playingMsg = msg;
            played = true;
        }
        return played;
    }

    public void setGroupId(String groupId) {
        this.groupId2 = groupId;
        setGroupIds(groupId, barrageGroupId);
    }

    public void setGroupIds(String groupId, String barrageId) {
        // The group data arrives asynchronously in groupDataListener. The barrageId argument is
        // not used here.
        RequestUtils.getGroupData(groupId, groupDataListener);
    }

    @Override
    public void setParams(HashMap<String, String> map) {
        if (map != null) {
            if (map.containsKey("barrage_group_id")) {
                // Read before group_id so the barrage id is already stored when setGroupId
                // forwards it.
                barrageGroupId = map.get("barrage_group_id");
            }
            if (map.containsKey("group_id")) {
                setGroupId(map.get("group_id"));
            }
        }
    }


    private static class SettingItemView extends RelativeLayout {
        private TextView titleText;
        private SwitchView switchView;
        private View dividerView;
        private ImageView icon;
        private ImageView arrowIcon;
        private TextView subtitleText;
        private ImageView extraIcon;

        public SettingItemView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            // 1. 先单独构造圆角矩形背景（非点击状态）
            GradientDrawable radiusTransparentBg = new GradientDrawable();//透明圆角背景
            radiusTransparentBg.setCornerRadius(Utils.getRealPixel2(15));
            radiusTransparentBg.setColor(Color.TRANSPARENT);

            GradientDrawable radiusHoverBg = new GradientDrawable();//点击圆角背景
            radiusHoverBg.setCornerRadius(Utils.getRealPixel2(15));
            radiusHoverBg.setColor(0xFFFAFAFA);

            // Transparent rounded background that turns light grey while pressed.
            setBackground(Utils.newSelector(context, radiusTransparentBg, radiusHoverBg));

            LayoutParams layoutParams = new LayoutParams(Utils.getRealPixel2(40), Utils.getRealPixel2(40));//Icon
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.leftMargin = Utils.getRealPixel2((int) getContext().getResources().getInteger(R.integer.dw_page_margin));
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setId(R.id.minepage_item_icon);
            addView(icon, layoutParams);

            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//Title
            layoutParams2.addRule(CENTER_VERTICAL);
            layoutParams2.addRule(RIGHT_OF, icon.getId());
            layoutParams2.leftMargin = Utils.getRealPixel2(20);
            titleText = new TextView(context);
            titleText.setId(Utils.generateViewId());
            titleText.setTextColor(0xFF333333);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(titleText, layoutParams2);

            LayoutParams layoutParams4 = new LayoutParams(Utils.getRealPixel2(12), Utils.getRealPixel2(20));//Arrow
            layoutParams4.addRule(CENTER_VERTICAL);
            layoutParams4.addRule(ALIGN_PARENT_RIGHT);
            layoutParams4.rightMargin = Utils.getRealPixel2((int) getContext().getResources().getInteger(R.integer.dw_page_margin));
            arrowIcon = new ImageView(context);
            arrowIcon.setId(Utils.generateViewId());
            arrowIcon.setBackgroundResource(R.drawable.dw_framework_arrows);
            addView(arrowIcon, layoutParams4);

            // The switch and the arrow share the right edge. setSwitchMode keeps exactly one of
            // them visible.
            LayoutParams layoutParams3 = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(52));//开关
            layoutParams3.addRule(CENTER_VERTICAL);
            layoutParams3.addRule(ALIGN_PARENT_RIGHT);
            layoutParams3.rightMargin = getContext().getResources().getInteger(R.integer.dw_page_margin);
            switchView = new SwitchView(context);
            switchView.setId(Utils.generateViewId());
            switchView.setVisibility(GONE);
            addView(switchView, layoutParams3);

            subtitleText = new TextView(getContext());//副标题
            subtitleText.setTextColor(0xFFAAAAAA);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            subtitleText.setVisibility(GONE);
            LayoutParams layoutParams5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams5.addRule(CENTER_VERTICAL);
            layoutParams5.addRule(LEFT_OF, arrowIcon.getId());
            layoutParams5.rightMargin = Utils.getRealPixel2(13);
            addView(subtitleText, layoutParams5);

            LayoutParams layoutParams6 = new LayoutParams(LayoutParams.MATCH_PARENT, 1);//分割线
            layoutParams6.addRule(ALIGN_PARENT_BOTTOM);
            layoutParams6.leftMargin = Utils.getRealPixel2((int) getContext().getResources().getInteger(R.integer.dw_page_margin));
            dividerView = new View(context);
            dividerView.setBackgroundColor(0xFFEBEBEB);
            dividerView.setVisibility(GONE);
            addView(dividerView, layoutParams6);

        }

        public void hideExtraIcon() {
            if (extraIcon != null) {
                extraIcon.setVisibility(GONE);
            }
        }

        public void setIconRes(int resId) {
            icon.setImageResource(resId);
        }


        /**
         * Each call adds a new view. Only the most recent one is reachable through extraIcon, so
         * hideExtraIcon affects only that one.
         */
        public void addExtraIcon(int w, int h, int resId) {
            extraIcon = new ImageView(getContext());
            extraIcon.setImageResource(resId);
            LayoutParams layoutParams7 = new LayoutParams(w, h);
            layoutParams7.addRule(RIGHT_OF,  titleText.getId());
            layoutParams7.leftMargin = Utils.getRealPixel2(14);
            layoutParams7.topMargin = Utils.getRealPixel2(20);
            addView(extraIcon, layoutParams7);
        }

        public void setSubtitle(String s){
            subtitleText.setText(s);
            subtitleText.setVisibility(VISIBLE);
        }


        public void setSwitchMode(boolean isSwitch){
            switchView.setVisibility(isSwitch? VISIBLE : GONE);
            arrowIcon.setVisibility(isSwitch? GONE : VISIBLE);
        }

        public SwitchView getSwitchView(){
            return switchView;
        }


        public void setTitle(String titleString){
            titleText.setText(titleString);
        }

        public void setSwitchOn(boolean isOn){
            switchView.isOnSwtich(isOn);
        }

        public void setDividerVisible(boolean isShow){
            dividerView.setVisibility(isShow? VISIBLE : GONE);
        }
    }


    private class LoadingTemplate extends PullToRefreshLayout.StyleTemplate {
        private AnimationDrawable loadingAnimation;
        private ImageView loadingImage;

        public LoadingTemplate(Context context) {
            super(context);
        }

        private void startLoadingAnimation() {
            if (loadingAnimation != null) {
                loadingAnimation.start();
            }
        }

        @Override
        public void addChildView(Context mContext, FrameLayout frameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            frameLayout.addView(relativeLayout, layoutParams);
            {
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                loadingImage = new ImageView(mContext);
                loadingImage.setImageResource(R.drawable.dw_chat_progressbar_anim);
                relativeLayout.addView(loadingImage, layoutParams2);
                // The drawable is started as soon as it is attached. Every state callback below is
                // empty, so the spinner runs for as long as the header exists.
                loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                startLoadingAnimation();
            }
        }

        @Override
        public void onHeadStateChange(int state) {

        }

        @Override
        public void onFootStateChange(int state) {

        }

        @Override
        public void onStart() {
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onFinish() {

        }
    }


    private class MemberPanel extends RelativeLayout {
        private TextView labelText;
        private View dotView;

        public MemberPanel(Context context) {
            super(context);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(Utils.getRealPixel2(5));
            gradientDrawable.setColor(0x66000000);
            setBackgroundDrawable(gradientDrawable);
            setPadding(Utils.getRealPixel2(18), 0, Utils.getRealPixel2(18), 0);

            LayoutParams layoutParams = new LayoutParams(Utils.getRealPixel2(10), Utils.getRealPixel2(10));
            layoutParams.addRule(CENTER_VERTICAL);
            dotView = new View(context);
            dotView.setId(Utils.generateViewId());
            addView(dotView, layoutParams);

            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(CENTER_VERTICAL);
            layoutParams2.leftMargin = Utils.getRealPixel2(7);
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, dotView.getId());
            labelText = new TextView(context);
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            labelText.setTextColor(0xffffffff);
            addView(labelText, layoutParams2);
        }

        /**
         * A new drawable is built on each call. It is red while the live has started and grey for
         * any other status, including null.
         */
        public void setStatus(String status) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(Utils.getRealPixel2(5));
            if (GroupListData.Meeting.STATUS_LIVE_START.equals(status)) {
                gradientDrawable.setStroke(1, 0xffdc3b3b);
                gradientDrawable.setColor(0xffff5959);
            } else {
                gradientDrawable.setStroke(1, 0xff777777);
                gradientDrawable.setColor(0xffaaaaaa);
            }
            dotView.setBackgroundDrawable(gradientDrawable);
        }

        public void setLabel(String msg) {
            labelText.setText(msg);
        }
    }

    private class CountdownView2 extends RelativeLayout {
        private TimeBlock dayBlock;
        private TimeBlock hourBlock;
        private TimeBlock minuteBlock;
        private ImageView closeButton;
        /**
         * -1 means no countdown has been set yet.
         */
        private long remainSeconds = -1;

        public CountdownView2(Context context) {
            super(context);

            setBackgroundColor(0xFFffffff);
            setPadding(0, Utils.getRealPixel2(22), 0, Utils.getRealPixel2(26));

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_HORIZONTAL);

            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setTextColor(0xffd6912c);
            textView.setText("距离直播还剩");
            textView.setId(Utils.generateViewId());
            addView(textView, layoutParams);

            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(CENTER_HORIZONTAL);
            layoutParams2.addRule(BELOW, textView.getId());
            layoutParams2.topMargin = Utils.getRealPixel2(17);
            LinearLayout linearLayout = new LinearLayout(context);
            addView(linearLayout, layoutParams2);

            {

                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                        Utils.getRealPixel2(86), Utils.getRealPixel2(50));
                dayBlock = new TimeBlock(context);
                linearLayout.addView(dayBlock, layoutParams3);

                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                        Utils.getRealPixel2(86), Utils.getRealPixel2(50));
                layoutParams4.leftMargin = Utils.getRealPixel2(20);
                hourBlock = new TimeBlock(context);
                linearLayout.addView(hourBlock, layoutParams4);

                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                        Utils.getRealPixel2(86), Utils.getRealPixel2(50));
                layoutParams5.leftMargin = Utils.getRealPixel2(20);
                minuteBlock = new TimeBlock(context);
                linearLayout.addView(minuteBlock, layoutParams5);
            }

            LayoutParams layoutParams6 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams6.addRule(CENTER_VERTICAL);
            layoutParams6.addRule(ALIGN_PARENT_RIGHT);
            layoutParams6.rightMargin = Utils.getRealPixel2(30);
            closeButton = new ImageView(context);
            closeButton.setBackgroundDrawable(Utils.newSelector(context,
                    R.drawable.dw_group_time_close_normal, R.drawable.dw_group_time_close_hover));
            addView(closeButton, layoutParams6);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only hides the view. The remaining seconds are still kept and are saved on
                    // close.
                    setVisibility(GONE);
                }
            });
        }

        public void tick() {
            // The step is delayMs / 1000 in integer seconds. With delayMs 1000 each tick removes 1
            // second, but any delayMs below 1000 removes 0 and the countdown never moves.
            remainSeconds -= delayMs / 1000;
            setRemainSeconds(remainSeconds);
            // countdown reached zero: the live has started, reload the group
            if (remainSeconds == 0) {
                liveStatus = GroupListData.Meeting.STATUS_LIVE_START;
                if (groupData != null && groupData.meeting != null) {
                    groupData.meeting.live_status = liveStatus;
                }
                setLiveStatusMsg(groupData);
                RequestUtils.getGroupData(groupId2, groupDataListener);
            }
        }

        public void setRemainSeconds(long remainSeconds) {
            this.remainSeconds = remainSeconds;
            if (remainSeconds > 0) {
                startRefreshTimer();
                int day = (int) (remainSeconds / (24 * 3600));
                remainSeconds = remainSeconds % (24 * 3600);
                int hour = (int) (remainSeconds / 3600);
                // minutes are rounded up
                int minute = (int) (remainSeconds % 3600 / 60 + (remainSeconds % 60 > 0 ? 1 : 0));
                if (minute == 60) {
                    hour += 1;
                    minute = 0;
                }
                dayBlock.setValue(day, "天");
                hourBlock.setValue(hour, "时");
                minuteBlock.setValue(minute, "分");
            } else {
                hide();
            }
        }

        public long getRemainSeconds() {
            return remainSeconds;
        }

        public void hide() {
            setVisibility(View.GONE);
        }

        private class TimeBlock extends RelativeLayout {
            private TextView valueText;
            private TextView unitText;

            public TimeBlock(Context context) {
                super(context);
                setGravity(Gravity.CENTER);

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(0xFFFEBF27);
                shape.setCornerRadius(Utils.getRealPixel2(6));
                setBackgroundDrawable(shape);

                LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                valueText = new TextView(context);
                valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                valueText.setTextColor(0xffffffff);
                valueText.setId(Utils.generateViewId());
                addView(valueText, layoutParams2);

                LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams3.addRule(ALIGN_BOTTOM, valueText.getId());
                layoutParams3.addRule(RIGHT_OF, valueText.getId());
                layoutParams3.bottomMargin = Utils.getRealPixel2(5);

                unitText = new TextView(context);
                unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                unitText.setTextColor(0xffffffff);
                addView(unitText, layoutParams3);
            }

            public void setValue(int value, String unit) {
                valueText.setText("" + value);
                unitText.setText(unit);
            }
        }
    }

    /**
     * Runs off the UI thread because it sleeps between steps. Its view updates are posted back
     * through uiHandler.
     */
    private class PollTask implements Runnable {
        private static final int FIRST_DELAY_MS = 2000;
        private static final int SECOND_DELAY_MS = 2000;

        private volatile int firstElapsed = 0;
        private volatile int secondElapsed = 0;
        private int stepMs = 50;
        private volatile boolean finished = false;

        private volatile boolean firstPending = true;    // updateFloatBar 待触发
        private volatile boolean secondPending = true;   // updateReplyBar 待触发

        public void resetFirst() { firstElapsed = 0; firstPending = true; }
        public void resetSecond() { secondElapsed = 0; secondPending = true; }
        public boolean isFinished() { return finished; }


        @Override
        public void run() {
            resetFirst();
            resetSecond();
            // Both counters advance 50 ms per step and share the same 2000 ms limit, so both
            // updates are posted in the same final step and the loop then ends. A reset from
            // another thread restarts that counter and keeps the loop running.
            while (firstElapsed < FIRST_DELAY_MS || secondElapsed < SECOND_DELAY_MS) {
                firstElapsed  += stepMs;
                secondElapsed += stepMs;

                if (firstElapsed >= FIRST_DELAY_MS && firstPending) {
                    uiHandler.post(new Runnable() {
                        @Override public void run() {
                            updateFloatBar(false);
                        }
                    });
                }
                if (secondElapsed >= SECOND_DELAY_MS && secondPending) {
                    uiHandler.post(new Runnable() {
                        @Override public void run() {
                            updateReplyBar(false);
                        }
                    });
                }

                // An interrupt does not stop the loop. The loop only ends once both counters reach
                // their limits.
                try { Thread.sleep(stepMs); } catch (InterruptedException e) { e.printStackTrace(); }
            }
            // Volatile so that a caller on the UI thread can see the loop has ended.
            finished = true;
        }

    }

    private class MsgTimeComparator implements Comparator<Object> {
        private MQTTChatMsg msg;
        private long time;

        public MsgTimeComparator() {

        }

        public MsgTimeComparator(MQTTChatMsg msg, long time) {
            this.msg = msg;
            this.time = time;
        }

        @Override
        public int compare(Object object, Object object2) {
            // Only two MsgTimeComparator instances are ordered. Any other pair compares as equal.
            if (object instanceof MsgTimeComparator && object2 instanceof MsgTimeComparator) {
                // The long difference is narrowed to int, so the sign is reliable only while the
                // two times differ by less than the int range.
                return(int) (((MsgTimeComparator)object).time - ((MsgTimeComparator)object2).time);
            }
            return 0;
        }
    }
}
