/*
 * Runs a group live-chat page: it loads a group's data, shows local and server chat history, takes
 * pushed MQTT messages and sends text, voice, image and reply messages. allMsgs holds every
 * message the page knows, while msgList holds the rows the adapter draws: either a copy of allMsgs
 * or, in the admin view, only the host's messages. setParams leads to getGroupData, whose listener
 * calls setGroupData, which calls initChat once to register chat listeners and read local records.
 * Pull gestures then call loadHistory to page more records, and finished voice clips move on
 * through playNextVoice over msgMap.
 */
package com.gardenix.lib.msgs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.audio.AudioRecordHandler;
import com.gardenix.lib.audio.SpeexPlayer;
import com.gardenix.lib.common.mqttchat.GroupManager;
import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.common.mqttchat.MQTTChatMsgDb;
import com.gardenix.lib.common.mqttchat.MQTTConnection;
import com.gardenix.lib.common.mqttchat.Recorder;
import com.gardenix.lib.common.mqttchat.UserInfo;
import com.gardenix.lib.common.photopicker.ChatPhotoPickerPage;
import com.gardenix.lib.common.photopicker.ImageBrowser;
import com.gardenix.lib.common.photopicker.ImageStore;
import com.gardenix.lib.common.statistics.ThirdPartyStat;
import com.gardenix.lib.ctrls.AlertBtmChooseDialog;
import com.gardenix.lib.ctrls.AlertDialog;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.ProgressDialog;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.gardenix.lib.ctrls.StatusTips;
import android.widget.Toast;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.edit.ImageBrowserNoTitle;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;
import com.gardenix.lib.request.DataResult;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.GroupMemberData;
import com.gardenix.lib.request.bean.MemberListData;
import com.gardenix.lib.request.bean.RewardData;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.setting.SwitchView;
import com.gardenix.lib.utils.JSONQuery;
import com.gardenix.lib.utils.LogWriter;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.SharedPrefsUtils;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;
import com.yypay.sdk.OnPayFinishListener;
import com.yypay.sdk.YYPay;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatGroupPage extends BasePage {

    /**
     * Mode value passed to the photo picker in showPhotoChooser.
     */
    private static final int DEFAULT_MODE = 1;

    /**
     * Spinner in the top bar; the connection callbacks hide it after a successful connect or
     * reconnect.
     */
    private MessageProgressBar progressBar;
    /**
     * Message that playSound last started; playNextVoice, the back-to-play button and withdrawMsg
     * all work from it.
     */
    private MQTTChatMsg playingMsg;
    /**
     * One player serves every voice clip; playCompleteTask is registered as its completion
     * callback in initViews.
     */
    private SpeexPlayer speexPlayer;
    /**
     * Set by the adapter's stopPlaySound; playCompleteTask reads it to choose between playing the
     * next clip and only updating the back-to-play bar, then clears it.
     */
    private boolean isPlaying;
    /**
     * Set when playNextVoice finds no later clip; loadSoundFinishListener then resumes playback
     * after a download finishes while the player is idle.
     */
    private boolean autoPlayPending;
    /**
     * Centered loading or failure tip; while it is visible the listener set in initViews hides the
     * list and the input bar.
     */
    private StatusTips statusTips;
    /**
     * Buttons inside floatBar that jump to the first and last row.
     */
    private ImageView scrollTopBtn;
    private ImageView bottomButton;
    /**
     * Message picked with the reply option; sendGroupMsg turns the next text or sound into a reply
     * card that points at it.
     */
    private MQTTChatMsg replyMsg;
    /**
     * Content of replyMsg, taken when reply was chosen and sent as the card's third text.
     */
    private String replyContent;
    /**
     * Message the pending withdraw request is for; withdrawListener acts on it once the server
     * reports success.
     */
    private MQTTChatMsg withdrawingMsg;
    /**
     * Set when a prepend-direction request (newerHistoryListener) returns nothing;
     * loadHistory(true, ...) then only shows the all-loaded toast.
     */
    private boolean allNewerLoaded;
    /**
     * Upper time bound for prepend-direction server requests; loadHistory computes it once, and
     * loadGroupMsgs or the gap reset in onReceivedHistoryMsg clears it.
     */
    private String historyEndTime;
    /**
     * Set when an append-direction request (latestHistoryListener) returns nothing;
     * loadHistory(false, ...) then stops early.
     */
    private boolean allOlderLoaded;
    /**
     * True from the start of a history load until its response is handled, so a second pull does
     * not start an overlapping request.
     */
    private volatile boolean historyInFlight;
    /**
     * Whether the finger has left the record button; it is passed to recordTips so the overlay can
     * show the cancel state.
     */
    private boolean isMoveOut;
    /**
     * Recorder for the current voice take; startRecord replaces it, and finishRecord and
     * cancelRecord act on it.
     */
    private Recorder recorder;
    /**
     * Row count from the last onScroll, used to clamp scroll targets and to count rows below the
     * viewport.
     */
    private int totalCount;
    /**
     * Group whose messages are shown, set by setGroupId and again by setGroupData. Many callbacks
     * call groupId.equals, so it must be set before messages or events arrive.
     */
    private String groupId;
    /**
     * Current talk status; canSpeak, toggleSilence and getSilenceMsg read it, and
     * updateSilenceStatus stores only values that isSlienceStatus accepts.
     */
    private String silenceStatus;
    /**
     * Latest group record from the server; isHost, the role checks and most display decisions read
     * it, and it stays null until the first response.
     */
    private GroupListData.GroupData groupData;
    /**
     * Live status copied from groupData.meeting; the ended value makes loadHistory go to the
     * server and limits the more-menu to the task link.
     */
    private String liveStatus;
    /**
     * Shared wait dialog, created by whichever request first needs it and dismissed in that
     * request's response.
     */
    private ProgressDialog progressDialog;
    /**
     * Guards getMemberList so only one member-paging chain runs; the chain clears it when it ends.
     */
    private volatile boolean loadingMembers;
    /**
     * Set in onClose so the member-paging chain and its background lookup stop adding data.
     */
    private volatile boolean closing;
    private PullToRefreshLayout refreshLayout;
    /**
     * Side panel for the barrage group, shown only when barrageGroupId is set.
     */
    private BarrageChatLayout barrageLayout;
    private ListView msgListView;
    private TopBar topBar;
    private ImageButton backButton;
    private RelativeLayout unreadTipLayout;
    private GroupChatInputLayout inputLayout;
    private RelativeLayout replyLayout;
    private TextView replyText;
    private ImageView replyCancelButton;
    /**
     * Overlay shown while recording; uiHandler feeds it amplitude levels and the remaining-seconds
     * countdown.
     */
    private RecordVoiceTips recordTips;
    /**
     * Top-right label with live state and join count, shown only when the group has no barrage id.
     */
    private MemberPanel liveStatusPanel;
    /**
     * Countdown to the live start; onClose saves its remaining seconds back into GroupManager's
     * copy of the group.
     */
    private CountdownView2 countdownLayout;
    /**
     * Floating button that scrolls back to the clip being played; updateReplyBar shows and hides
     * it.
     */
    private RelativeLayout backToPlayLayout;
    /**
     * Downloads images and sounds, maps remote sound URLs to local paths, and reports finished
     * sound downloads through loadSoundFinishListener.
     */
    private FileLoader fileLoader;
    /**
     * Bitmap recycled in onClose if it was ever set.
     */
    private Bitmap cachedBitmap;
    private final String httpPrefix;
    /**
     * In-memory bitmaps keyed by URL: image thumbnails from displayImage and avatars from
     * setUserIcon.
     */
    private MemoryCache imageCache;
    /**
     * Avatar returned by getUserAvatar when no icon is cached; onClose recycles it.
     */
    private Bitmap defaultAvatar;
    /**
     * Either VIS_TYPE_ALL or VIS_TYPE_ADMIN; it decides whether msgList mirrors allMsgs or keeps
     * only the host's messages.
     */
    private String visType;
    /**
     * Messages that arrived while the list was away from the bottom; updateUnreadTip(false) resets
     * it to zero.
     */
    private volatile int unreadCount;
    // minimum gap between two messages above which a time label is shown
    private long timeTipInterval;
    /**
     * Rows the adapter draws; getChatDataList hands this list itself to the adapter, so every
     * change must be followed by notifyDataSetChanged.
     */
    private List<MQTTChatMsg> msgList;
    /**
     * Playable voice messages keyed by id, filled by cacheSoundMsg only when isPlayableSound
     * passes; playNextVoice sorts its values to find the next clip.
     */
    private ConcurrentHashMap<String, MQTTChatMsg> msgMap;
    /**
     * Every message the page knows, in display order; the admin view filters it into msgList, and
     * history pages are added at its front or back.
     */
    private List<MQTTChatMsg> allMsgs;
    /**
     * Ids of messages that show a time label; the adapter asks displayTime, which checks this
     * list.
     */
    private List<String> timeTipMsgIds;
    /**
     * True while the reply bar is open; hideReplyLayout clears it.
     */
    private boolean replyMode;
    /**
     * App-wide event handler, registered at the end of initViews and removed in onClose.
     */
    private Event.OnEventListener eventListener;
    /**
     * Completion callback given to speexPlayer; it runs the play-next logic on the main looper.
     */
    private Runnable playCompleteTask;
    /**
     * Adapter whose overrides send every request back to this page: avatars, member info, sending,
     * sound playback and long-press menus.
     */
    private ChatAdapter chatAdapter;
    /**
     * user_id to User for everyone known; setGroupData marks the host ADMIN and managers MANAGER,
     * and isManager reads those roles from here.
     */
    private HashMap<String, User> memberMap;
    /**
     * Users in the group's block list; setGroupData rebuilds it and updateSilencedUser adds or
     * removes single users.
     */
    private HashMap<String, User> adminMap;
    /**
     * Ids that getUserInfo could not resolve; the member chain removes each id it finds and looks
     * up the rest one by one at its end.
     */
    private ConcurrentHashMap<String, String> pendingUserIds;
    /**
     * Downloads avatar images for setUserIcon; onClose stops it.
     */
    private DnImg imageLoader;
    boolean init;
    /**
     * Handles every group data request; setGroupData is reached only through it.
     */
    private OnResponseListener<GroupListData.GroupData> groupDataListener;
    /**
     * Members received so far, used as the offset of the next 100-member page.
     */
    private int memberOffset;
    private OnResponseListener<MemberListData> memberListListener;
    private OnResponseListener<Common> withdrawListener;
    private OnResponseListener<Common> commonListener;
    private OnResponseListener<Common> kickListener;
    private volatile boolean historyLoading;
    private OnResponseListener<Common> latestHistoryListener;
    private OnResponseListener<Common> newerHistoryListener;
    private MessageManager.SendMsgListener sendMsgListener;
    private MQTTChat.OnReceiveListener receiveListener;
    private MQTTConnection.ConnectListener connectListener;
    private boolean isEmptyHistory;
    /**
     * Offset for prepend-direction requests; it starts at 1, loadHistory turns it into 0 when
     * nothing is known yet, and each page adds its size.
     */
    private int historyOffset;
    /**
     * Offset for append-direction requests, kept the same way as historyOffset.
     */
    private int newerOffset;
    /**
     * False after loadGroupMsgs so that loadHistory first reveals rows already held in allMsgs;
     * once those run out it turns true and later loads go to the server.
     */
    private boolean autoScroll;
    private int normalPageSize;
    private int adminPageSize;
    private PullToRefreshLayout.OnRefreshListener refreshListener;
    /**
     * File the camera is asked to write into; onActivityResult_2 reads it when the capture
     * returns.
     */
    private String cameraImagePath;
    private GroupChooseMoreList.OnItemChooseListener itemChooseListener;
    private GroupChatInputLayout.OnRecordLayoutListener recordLayoutListener;
    private GroupChatInputLayout.OnInputOperatListener inputOperatListener;
    private AudioRecordHandler.OnRecordListener recordListener;
    /**
     * Main-looper handler; it is assigned late in the constructor, so only callbacks that run
     * after construction may use it.
     */
    private Handler uiHandler;
    private View.OnClickListener clickListener;
    /**
     * Message id to percent text for image transfers still running; the adapter reads it so
     * rebuilt rows keep showing progress.
     */
    private HashMap<String, String> imageProgress;
    private FileLoader.LoadSoundFinishListener loadSoundFinishListener;
    /**
     * Period of the refresh timer in milliseconds; CountdownView2.tick subtracts delayMs / 1000
     * seconds, so 1000 takes one second per tick.
     */
    private int delayMs;
    private OnResponseListener<GroupMemberData> memberCountListener;
    /**
     * True at construction so the first onStart skips the reload; onStart clears it each time.
     */
    boolean hasNewMsg;
    private int initialIndex;

    /**
     * Serves as both a wrapper holding a message and its time, and the comparator that orders such
     * wrappers; sortMsgListByTime uses both roles.
     */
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
        public int compare(Object lhs, Object rhs) {
            // Orders wrappers by ascending time: with times 100 and 40 the result is 60, so the 40
            // wrapper sorts first. Objects that are not wrappers compare as equal.
            return lhs instanceof MsgTimeComparator && rhs instanceof MsgTimeComparator
                    ? (int) (((MsgTimeComparator) lhs).time - ((MsgTimeComparator) rhs).time) : 0;
        }
    }

    /**
     * Assigns every listener field first and calls initViews last, because initViews registers
     * those fields with the player, loader, input bar and list.
     */
    public ChatGroupPage(Context context) {
        super(context);
        httpPrefix = "http";
        imageCache = new MemoryCache();
        defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.dw_defaultpic);
        visType = GroupChatInputLayout.VIS_TYPE_ALL;
        unreadCount = 0;
        // Messages built here store time in seconds, so 240 allows four minutes between messages
        // before a new time label.
        timeTipInterval = 240L;
        msgList = new ArrayList<>();
        msgMap = new ConcurrentHashMap<>();
        // allMsgs and timeTipMsgIds are copy-on-write lists, so a loop over them keeps working
        // when another path adds to them meanwhile.
        allMsgs = new CopyOnWriteArrayList<>();
        timeTipMsgIds = new CopyOnWriteArrayList<>();
        replyMode = false;
        eventListener = new Event.OnEventListener() {

            @Override
            public void onEvent(final EventId eventId, final Object[] args) {
                // Event callbacks may arrive on any thread, so all handling is posted to the main
                // looper.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (EventId.ADD_MSG == eventId) {
                            if (args != null && args.length > 0) {
                                for (int i = 0; i < args.length; i++) {
                                    if (args[i] instanceof MQTTChatMsg) {
                                        MQTTChatMsg msg = (MQTTChatMsg) args[i];
                                        // Only messages of this page's group are taken; the
                                        // contains checks keep a message already in a list from
                                        // being added twice.
                                        if (groupId.equals(msg.groupId)) {
                                            if (!allMsgs.contains(msg)) {
                                                allMsgs.add(msg);
                                            }
                                            if (!msgList.contains(msg)) {
                                                msgList.add(msg);
                                            }
                                            chatAdapter.notifyDataSetChanged();
                                            // The short delay lets the adapter lay out the new row
                                            // before the list scrolls to it.
                                            scrollToBottom(100);
                                        }
                                    }
                                }
                            }
                        } else if (EventId.SILENCE_NOTIF == eventId) {
                            if (args != null && args.length > 0 && args[0] instanceof MQTTChatMsg) {
                                MQTTChatMsg msg = (MQTTChatMsg) args[0];
                                if (groupId.equals(msg.groupId)) {
                                    // A silence status change updates both the stored group and
                                    // the input bar; turning silence on also reloads group data
                                    // from the server.
                                    if (groupData != null && GroupListData.GroupData.isSlienceStatus(msg.groupState)) {
                                        silenceStatus = msg.groupState;
                                        groupData.talk_status = msg.groupState;
                                        updateSilenceStatus(silenceStatus);
                                        if (GroupListData.GroupData.SILENCE_STATUS_ON.equals(msg.groupState)) {
                                            RequestUtils.getGroupData(groupId, groupDataListener);
                                        }
                                    } else {// announcement
                                        // Other group states matter only when they announce that
                                        // one user was silenced or released.
                                        if (msg != null && !TextUtils.isEmpty(msg.groupState)) {
                                            if (GroupListData.GroupData.SILENCE_STATUS_ANNOUNCE.equals(msg.groupState)) {
                                                updateSilencedUser(msg);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (EventId.SILENCE_USER_NOTIF == eventId) {
                            // Tells this user they were silenced, then redraws the input bar,
                            // which also checks whether this user is in adminMap.
                            Toast.makeText(getContext(), "你已被禁言了", Toast.LENGTH_SHORT).show();
                            updateSilenceStatus(silenceStatus);
                        }
                    }
                });
            }
        };
        playCompleteTask = new Runnable() {

            @Override
            public void run() {
                // The body is posted again, so it runs on the main looper whichever thread runs
                // playCompleteTask.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The visible rows' play animations are stopped first, so the next clip's
                        // row starts from a clean state.
                        syncPlayingFile();
                        if (!isPlaying) {
                            playNextVoice();
                        } else {
                            updateReplyBar(false);
                        }
                        isPlaying = false;
                    }
                });
            }
        };
        chatAdapter = new ChatAdapter(getContext(), ChatAdapter.MsgDisplayType.LEFT_SIDE, ChatAdapter.AdpterType.GROUP_CHAT) {

            @Override
            public void onPopOptionsSelect(MQTTChatMsg msgInfo, String selected) {
                if ("复制".equals(selected)) {
                    ClipboardManager cmb = (ClipboardManager) ChatGroupPage.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (msgInfo != null && msgInfo.content != null) {
                        cmb.setText(msgInfo.content);
                    }
                } else if ("撤回".equals(selected)) {
                    recallMsg(msgInfo);
                } else if ("回复".equals(selected)) {
                    // Reply mode only records the target and shows the bar; sendGroupMsg does the
                    // conversion when the next message is sent.
                    replyMode = true;
                    replyMsg = msgInfo;
                    replyContent = replyMsg.content;
                    replyText.setMaxLines(1);
                    replyText.setText("回复："+msgInfo.content);
                    replyLayout.setVisibility(View.VISIBLE);
                    // The input switches to sound mode; sendGroupMsg converts a text or a sound
                    // reply in the same way.
                    inputLayout.changeToSoundInput();
                }
            }

            @Override
            public Bitmap getUserIcon(String userId) {
                return getUserAvatar(userId);
            }

            @Override
            public User getUserInfo(String userId) {
                return ChatGroupPage.this.getUserInfo(userId);
            }

            @Override
            public void sendMsg(MQTTChatMsg msgInfo) {
                sendGroupMsg(msgInfo, true);
            }

            @Override
            public void clearOnShowAnimation(String msgId) {
                stopSound(msgId);
            }

            @Override
            public List<MQTTChatMsg> getChatDataList() {
                return msgList;
            }

            @Override
            public boolean onClickUserIcon(View v, int x, int y, String uid) {
                return false;
            }

            @Override
            public void openImageBrowser(final MQTTChatMsg msg) {
                showImageBrowser(msg);
            }

            @Override
            public Bitmap getMemoryCache(String url) {
                return imageCache.get(url);
            }

            @Override
            public void loadImage(final boolean isSmall, final MQTTChatMsg msgInfo) {
                displayImage(isSmall, msgInfo);
            }

            @Override
            public String[] getPopOptionsOnLongClick(MQTTChatMsg msgInfo) {
                if (msgInfo != null && "text".equals(msgInfo.msgType)) {
                    if (2 == msgInfo.type) {
                        if (!isHost(Configure.getLoginUid())
                                && (!isManager(Configure.getLoginUid()) || GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus))) {
                            return new String[]{"复制"};
                        } else {
                            return new String[]{"复制", "回复"};
                        }
                    } else {
                        return !TextUtils.isEmpty(msgInfo.serMsgId) ? new String[]{"复制", "撤回"} : new String[]{"复制"};
                    }
                } else {
                    // Non-text own messages offer only withdraw, and only once the server id
                    // exists; consult and tips rows get no menu, shown by returning null.
                    if (!"consult".equals(msgInfo.msgType) && !"tips".equals(msgInfo.msgType)) {
                        if (1 == msgInfo.type && !TextUtils.isEmpty(msgInfo.serMsgId)) {
                            return new String[]{"撤回"};
                        }
                    }
                }
                return null;
            }

            @Override
            public boolean isOnload(String url) {
                return fileLoader.isOnload(url);
            }

            @Override
            public boolean playSound(final MQTTChatMsg msgInfo) {
                return ChatGroupPage.this.playSound(msgInfo);
            }

            @Override
            public boolean isBlock(String uid) {
                return isBlocked(uid);
            }

            @Override
            public void stopPlaySound(boolean isPlay) {
                // The caller's flag decides whether the following playCompleteTask run plays the next
                // voice or only updates the reply bar.
                isPlaying = isPlay;
                updateReplyBar(false);
                speexPlayer.stop();
                syncPlayingFile();
            }

            @Override
            public HashMap<String, String> getImageProgress() {
                return imageProgress;
            }

            @Override
            public void displaySound(MQTTChatMsg msgInfo, String soundUrl, boolean isLoading) {
                fileLoader.displaySound(msgInfo, soundUrl, isLoading);
            }

            @Override
            public boolean isPlayingSound(MQTTChatMsg msgInfo) {
                return speexPlayer != null && speexPlayer.getSpxFile() != null && speexPlayer.isPlaying() &&
                        (speexPlayer.getSpxFile().equals(msgInfo.sound) || speexPlayer.getSpxFile().equals(fileLoader.getLocalPath(msgInfo.sound)));
            }

            @Override
            public int getChatItemBalloom(MQTTChatMsg msgInfo) {
                if (msgInfo != null) {
                    ChatAdapter.MsgDisplayType type = getMsgDisplayType();
                    if (msgInfo.type == 2) {
                        boolean isRight = isHost(msgInfo.uid) || isManager(msgInfo.uid);
                        if (type == ChatAdapter.MsgDisplayType.NORMAL || type == ChatAdapter.MsgDisplayType.LEFT_SIDE) {
                            if (isRight) {
                                if ("text".equals(msgInfo.msgType) || "reply".equals(msgInfo.msgType) || "sound".equals(msgInfo.msgType)) {
                                    return R.drawable.dw_chat_group_l_balloom;
                                } else if ("image".equals(msgInfo.msgType)) {
                                    return R.drawable.dw_chat_group_l_balloom_other;
                                } else if ("resource".equals(msgInfo.msgType) || "share".equals(msgInfo.msgType)) {
                                    return R.drawable.dw_chat_group_l_balloom_card;
                                }
                            }

                        } else {
                            if (isRight) {
                                if ("text".equals(msgInfo.msgType) || "reply".equals(msgInfo.msgType) || "sound".equals(msgInfo.msgType)) {
                                    return R.drawable.dw_chat_group_r_balloom;
                                } else if ("image".equals(msgInfo.msgType)) {
                                    return R.drawable.dw_chat_r_balloom_other;
                                } else if ("resource".equals(msgInfo.msgType) || "share".equals(msgInfo.msgType)) {
                                    return R.drawable.dw_chat_r_balloom_card;
                                }
                            }
                        }

                    } else {
                        // For the viewer's own messages the viewer's role, not the sender's,
                        // selects the bubble family.
                        boolean isRight = isHost(Configure.getLoginUid()) || isManager(Configure.getLoginUid());
                        if (type == ChatAdapter.MsgDisplayType.NORMAL || type == ChatAdapter.MsgDisplayType.RIGHT_SIDE) {
                            if (!isRight && ("text".equals(msgInfo.msgType) || "sound".equals(msgInfo.msgType))) {
                                return R.drawable.dw_chat_group_r_balloom;
                            }
                        } else {
                            if (!isRight) {
                                if ("text".equals(msgInfo.msgType) || "reply".equals(msgInfo.msgType) || "sound".equals(msgInfo.msgType)) {
                                    return R.drawable.dw_chat_l_balloom;
                                }
                            } else {
                                if ("text".equals(msgInfo.msgType) || "reply".equals(msgInfo.msgType) || "sound".equals(msgInfo.msgType)) {
                                    return R.drawable.dw_chat_group_l_balloom;
                                } else if ("image".equals(msgInfo.msgType)) {
                                    return R.drawable.dw_chat_group_l_balloom_other;
                                } else if ("resource".equals(msgInfo.msgType)) {
                                    return R.drawable.dw_chat_group_l_balloom_card;
                                }
                            }
                        }
                    }
                }
                // -1 is returned whenever no case above picks a drawable.
                return -1;
            }

            @Override
            public boolean displayTime(String msgId) {
                return timeTipMsgIds.contains(msgId);
            }
        };
        memberMap = new HashMap<>();
        adminMap = new HashMap<>();
        pendingUserIds = new ConcurrentHashMap<>();
        imageLoader = new DnImg();
        init = false;
        groupDataListener = new OnResponseListener<GroupListData.GroupData>() {

            @Override
            public void onRequestStateChange(RequestContoller.RequestState state) {
                // The wait dialog is shown only before the page has a meeting, so later refreshes
                // run quietly.
                if (groupData == null || groupData.meeting == null) {
                    if (RequestContoller.RequestState.FINISH != state) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(getContext());
                        }
                        progressDialog.setMessage("请稍候...");
                        progressDialog.show();
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onResponse(GroupListData.GroupData listData, String errorString, int errorCode) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                statusTips.hide();
                if (listData != null) {
                    // A result of "-2" closes this page and shows the server's message instead of
                    // updating anything.
                    if ("-2".equals(listData.result)) {
                        Main.getInstance().closePopupPage(ChatGroupPage.this);
                        Toast.makeText(getContext(), listData.message, Toast.LENGTH_SHORT).show();
                    } else {
                        // Keeps the members already paged in, which the fresh response does not
                        // carry.
                        if (groupData != null)
                            listData.member = groupData.member;
                        GroupManager.getInstance().updateGroupData(Configure.getLoginUid(), listData);
                        setGroupData(listData);
                    }
                } else {
                    // A null result shows the failure tip, whose retry button, set in initViews,
                    // repeats this request.
                    statusTips.showAccessFail();
                }
            }

            @Override
            public void onCacheCallback(GroupListData.GroupData result) {
            }
        };
        memberOffset = 0;
        memberListListener = new OnResponseListener<MemberListData>() {

            @Override
            public void onRequestStateChange(RequestContoller.RequestState state) {
            }

            @Override
            public void onResponse(MemberListData listData, String errorString, int errorCode) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (listData != null && listData.list != null && listData.list.size() > 0) {
                    for (User user : listData.list) {
                        memberMap.put(user.user_id, user);
                        pendingUserIds.remove(user.user_id);
                    }

                    if (groupData != null) {
                        if (groupData.member == null) {
                            groupData.member = new ArrayList<>();
                        }
                        groupData.member.addAll(listData.list);
                        if (barrageLayout != null) {
                            barrageLayout.notifyDataSetChanged();
                        }
                        GroupManager.getInstance().updateGroupData(Configure.getLoginUid(), groupData);
                    }
                    // Example: with 230 members the offsets run 0, 100, 200, 230, and the empty
                    // answer at 230 ends the chain.
                    memberOffset += listData.list.size();
                    chatAdapter.notifyDataSetChanged();
                    // No further page is requested once the page is closing.
                    if (!closing)
                        RequestUtils.getGroupMemberData(groupId, memberOffset, 100, memberListListener);
                } else if (pendingUserIds.size() > 0 && !closing) {
                    // members the list did not return are looked up one by one
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                final UserInfo[] infos = com.gardenix.lib.common.mqttchat.User
                                        .updateUserInfos(new ArrayList<>(pendingUserIds.values()));
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<User> tempList = new ArrayList<>();
                                        // Results are applied only while the page is open; each
                                        // found user becomes an ordinary member and leaves
                                        // pendingUserIds.
                                        if (!closing && infos != null) {
                                            for (UserInfo info : infos) {
                                                if (info != null && !TextUtils.isEmpty(info.id)) {
                                                    User user = new User();
                                                    user.user_id = info.id;
                                                    user.user_role = GroupListData.GroupData.USER_IDENTIFY_MEMBER;
                                                    user.nickname = info.name;
                                                    user.user_icon = info.icon;
                                                    memberMap.put(info.id, user);
                                                    pendingUserIds.remove(info.id);
                                                    tempList.add(user);
                                                }
                                            }
                                            if (groupData != null) {
                                                if (barrageLayout != null)
                                                    barrageLayout.notifyDataSetChanged();
                                                if (tempList.size() > 0) {
                                                    if (groupData.member == null) {
                                                        groupData.member = new ArrayList<>();
                                                    }
                                                    groupData.member.addAll(tempList);
                                                    GroupManager.getInstance().updateGroupData(Configure.getLoginUid(), groupData);
                                                }
                                                chatAdapter.notifyDataSetChanged();
                                                GroupManager.getInstance().updateGroupData(Configure.getLoginUid(), groupData);
                                            }
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                            }
                            // Runs on the worker thread after the result is posted, and also after
                            // a failed lookup, since the exception is caught above.
                            loadingMembers = false;
                        }
                    }).start();
                } else
                    loadingMembers = false;
            }

            @Override
            public void onCacheCallback(MemberListData listData) {
                if (listData != null && listData.list != null) {
                    if (groupData != null && groupData.member == null) {
                        for (User user : listData.list) {
                            if (!memberMap.containsKey(user.user_id)) {
                                memberMap.put(user.user_id, user);
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // Handles the withdraw request that recallMsg sends; a failure shows the server's message.
        withdrawListener = new OnResponseListener<Common>() {

            @Override
            public void onRequestStateChange(RequestContoller.RequestState state) {
                if (RequestContoller.RequestState.FINISH != state) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getContext());
                    }
                    progressDialog.setMessage("请稍候...");
                    progressDialog.show();
                }
            }

            @Override
            public void onResponse(Common listData, String errorString, int errorCode) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (listData != null) {
                    if (DataResult.isSuccess(listData.result)) {
                        // A successful withdraw acts on withdrawingMsg rather than on anything in the
                        // response.
                        if (withdrawingMsg != null) {
                            withdrawMsg(withdrawingMsg);
                        }
                    } else
                        Toast.makeText(getContext(), listData.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCacheCallback(Common result) {
            }
        };
        // Shared by the silence toggle and end-live requests.
        commonListener = new OnResponseListener<Common>() {

            @Override
            public void onRequestStateChange(RequestContoller.RequestState state) {
                if (RequestContoller.RequestState.FINISH != state) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getContext());
                    }
                    progressDialog.setMessage("请稍候...");
                    progressDialog.show();
                }
            }

            @Override
            public void onResponse(Common listData, String errorString, int errorCode) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (listData != null) {
                    if (DataResult.isSuccess(listData.result)) {
                        updateSilenceStatus(silenceStatus);
                    } else {
                        Toast.makeText(getContext(), listData.message, Toast.LENGTH_SHORT).show();
                    }
                    RequestUtils.getGroupData(groupId, groupDataListener);
                }
            }

            @Override
            public void onCacheCallback(Common result) {
            }
        };
        // Like commonListener, but the server's message is shown whatever the outcome.
        kickListener = new OnResponseListener<Common>() {

            @Override
            public void onRequestStateChange(RequestContoller.RequestState state) {
                if (RequestContoller.RequestState.FINISH != state) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getContext());
                    }
                    progressDialog.setMessage("请稍候...");
                    progressDialog.show();
                }
            }

            @Override
            public void onResponse(Common listData, String errorString, int errorCode) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (listData != null) {
                    if (DataResult.isSuccess(listData.result)) {
                        updateSilenceStatus(silenceStatus);
                    }
                    RequestUtils.getGroupData(groupId, groupDataListener);
                    Toast.makeText(getContext(), listData.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCacheCallback(Common result) {
            }
        };
        historyLoading = false;
        // Handles append-direction pages, which add messages at the end of allMsgs.
        latestHistoryListener = new OnResponseListener<Common>() {

            @Override
            public void onRequestStateChange(RequestContoller.RequestState state) {
                // historyInFlight stays true while a history request is in flight.
                historyInFlight = RequestContoller.RequestState.FINISH != state;
                if (GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus) && msgList.size() == 0) {
                    if (RequestContoller.RequestState.FINISH != state) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(getContext());
                        }
                        progressDialog.setMessage("请稍候...");
                        progressDialog.show();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onResponse(Common listData, String errorString, int errorCode) {
                String jsonString = getJsonString();
                PLog.out("msg json = " + jsonString);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                statusTips.hide();
                historyLoading = false;
                final List<MQTTChatMsg> msgs = new ArrayList<MQTTChatMsg>();
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONQuery query = new JSONQuery(jsonString);
                    // Only code 200 is parsed; any other code leaves msgs empty, which marks this
                    // direction as fully loaded below.
                    if (query.getInt("code") == 200) {
                        try {
                            JSONArray array = query.getJSONArray("data.list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    String msgString = array.getString(i);
                                    if (!TextUtils.isEmpty(msgString)) {
                                        MQTTChatMsg msg = MQTTChat.getInstance().stringToMsg(msgString);
                                        if (msg != null)
                                            msgs.add(msg);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The page is appended to allMsgs, its voice messages join the playlist, and each
                // message is set to status 2.
                if (msgs != null && msgs.size() > 0) {
                    newerOffset += msgs.size();
                    allMsgs.addAll(msgs);
                    cacheSoundMsgs(msgs);
                    for (int i = 0; i < msgs.size(); i++) {
                        msgs.get(i).status = 2;
                    }
                    // Time labels follow the shared rule; example with interval 240: times 1000,
                    // 1100, 1400 label the messages at 1000 and 1400. meCount counts the host's
                    // messages in this page.
                    int meCount = 0;
                    for (int i = 0; i < msgs.size(); i++) {
                        if (i == 0) {
                            timeTipMsgIds.add(msgs.get(i).id);
                        } else if (Math.abs((msgs.get(i).time - msgs.get(i - 1).time)) > timeTipInterval) {
                            timeTipMsgIds.add(msgs.get(i).id);
                        }
                        if (isHost(msgs.get(i).uid)) {
                            meCount++;
                        }
                    }
                    // The database write runs on a new thread, keeping that work off the main
                    // looper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MQTTChatMsgDb.getInstance().updateGroupMsgBySeq(msgs, Utils.buildGroupDbDir(Configure.getLoginUid()));
                        }
                    }).start();
                    if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
                        boolean isCurrentUser = false;
                        for (MQTTChatMsg msg : allMsgs) {
                            if (isHost(msg.uid)) {
                                isCurrentUser = true;
                                break;
                            }
                        }
                        // When this page held no own messages but allMsgs already does, another
                        // page is requested with adminPageSize instead of finishing the refresh.
                        // The admin view therefore keeps paging until a page contributes something
                        // to show.
                        if (meCount < 1 && isCurrentUser) {
                            loadHistory(false, adminPageSize);
                        } else {
                            refreshLayout.onRefreshFinish();
                        }
                    } else {
                        refreshLayout.onRefreshFinish();
                    }

                    // In the admin view the list is rebuilt only when this page added host
                    // messages; the all view appends the page directly.
                    if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
                        if (meCount > 0) {
                            filterTeacherMsgs(false);
                        }
                    } else {
                        msgList.addAll(msgs);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else {
                    statusTips.hide();
                    // An empty page means nothing newer exists, so later append loads stop early.
                    allOlderLoaded = true;
                    refreshLayout.onRefreshFinish();
                }
                // Cleared here as well as in onRequestStateChange, so the next pull may start.
                historyInFlight = false;
            }

            @Override
            public void onCacheCallback(Common result) {
            }
        };
        // Handles prepend-direction pages, which add messages at the front of allMsgs.
        newerHistoryListener = new OnResponseListener<Common>() {

            @Override
            public void onRequestStateChange(RequestContoller.RequestState state) {
                historyInFlight = RequestContoller.RequestState.FINISH != state;
                if (GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus) && msgList.size() == 0) {
                    if (RequestContoller.RequestState.FINISH != state) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(getContext());
                        }
                        progressDialog.setMessage("请稍候...");
                        progressDialog.show();
                    } else {
                        progressDialog.dismiss();
                    }
                }

                if (RequestContoller.RequestState.FINISH == state) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onResponse(Common listData, String errorString, int errorCode) {
                String jsonString = getJsonString();
                PLog.out("msg json = " + jsonString);
                statusTips.hide();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // After filterTeacherMsgs or an empty local load set isEmptyHistory, one response
                // that arrives while rows are already shown is dropped and only clears the flag.
                if (isEmptyHistory && msgList.size() > 0) {
                    isEmptyHistory = false;
                } else {
                    isEmptyHistory = false;
                    final List<MQTTChatMsg> msgs = new ArrayList<MQTTChatMsg>();
                    if (!TextUtils.isEmpty(jsonString)) {
                        JSONQuery query = new JSONQuery(jsonString);
                        int code = query.getInt("code");
                        if (code == 200) {
                            try {
                                JSONArray array = query.getJSONArray("data.list");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        String msgString = array.getString(i);
                                        if (!TextUtils.isEmpty(msgString)) {
                                            PLog.out("his msg = " + msgString);
                                            MQTTChatMsg msg = MQTTChat.getInstance().stringToMsg(msgString);
                                            if (msg != null)
                                                msgs.add(msg);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    if (msgs != null && msgs.size() > 0) {
                        // The page goes in front of allMsgs, its voice messages join the playlist,
                        // and each message is set to status 2.
                        historyOffset += msgs.size();
                        allMsgs.addAll(0, msgs);
                        cacheSoundMsgs(msgs);

                        for (int i = 0; i < msgs.size(); i++) {
                            msgs.get(i).status = 2;
                        }
                        int meCount = 0;
                        for (int i = 0; i < msgs.size(); i++) {
                            if (i == 0) {
                                timeTipMsgIds.add(msgs.get(i).id);
                            } else {
                                // This uses the same rule as the other history listener. The first
                                // message of the batch is labeled, then every gap larger than
                                // timeTipInterval is labeled.
                                if (Math.abs((msgs.get(i).time - msgs.get(i - 1).time)) > timeTipInterval) {
                                    timeTipMsgIds.add(msgs.get(i).id);
                                }
                            }
                            if (isHost(msgs.get(i).uid)) {
                                meCount++;
                            }
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MQTTChatMsgDb.getInstance().updateGroupMsgBySeq(msgs, Utils.buildGroupDbDir(Configure.getLoginUid()));
                            }
                        }).start();
                        if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
                            boolean isCurrentUser = false;
                            for (MQTTChatMsg msg : allMsgs) {
                                if (isHost(msg.uid)) {
                                    isCurrentUser = true;
                                    break;
                                }
                            }
                            if (meCount < 1 && isCurrentUser) {
                                loadHistory(true, adminPageSize);
                            } else {
                                refreshLayout.onRefreshFinish();
                            }
                        } else {
                            refreshLayout.onRefreshFinish();
                        }

                        // The selection keeps the previous top row in place: after 50 older rows
                        // are prepended, selecting row 50 shows the former first row at the top.
                        if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
                            if (meCount > 0) {
                                filterTeacherMsgs(false);
                                msgListView.setSelection(meCount);
                            }
                        } else {
                            // The all view rebuilds msgList from allMsgs, because the new rows
                            // belong before the current ones.
                            msgList.clear();
                            msgList.addAll(allMsgs);
                            chatAdapter.notifyDataSetChanged();
                            msgListView.setSelection(msgs.size());
                        }


                    } else {
                        // An empty page means nothing older exists, so later prepend loads stop
                        // early.
                        allNewerLoaded = true;
                        refreshLayout.onRefreshFinish();
                    }
                    historyInFlight = false;
                }
            }

            @Override
            public void onCacheCallback(Common result) {
            }
        };
        sendMsgListener = new MessageManager.SendMsgListener() {
            @Override
            public void finish(final MQTTChatMsg msg, final boolean success) {
                imageProgress.remove(msg.id);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int size = msgListView.getChildCount();
                        for (int i = 0; i < size; i++) {
                            View view = msgListView.getChildAt(i);
                            if (view instanceof ChatAdapter.BaseAction) {
                                MQTTChatMsg tempMsg = ((ChatAdapter.BaseAction) view).getItemInfo();
                                if (tempMsg != null && msg != null && msg.id != null && msg.id.equals(tempMsg.id)) {
                                    ChatAdapter.BaseAction action = (ChatAdapter.BaseAction) view;
                                    // Status 0 marks a failed send and 1 a successful one; the
                                    // row's state follows so its icon changes.
                                    if (!success) {
                                        setMsgStatus(msg.id, 0);
                                        PLog.out("发送失败 :");
                                        action.setMessageState(ChatAdapter.MessageState.SEND_FAIL);
                                    } else {
                                        setMsgStatus(msg.id, 1);
                                        PLog.out("发送成功:");
                                        cacheSoundMsg(msg);
                                        action.setMessageState(ChatAdapter.MessageState.NORMAL);
                                    }
                                }
                            }
                        }
                    }
                });

            }

            @Override
            public void onWriteProgress(final MQTTChatMsg msg, final int percent) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int size = msgListView.getChildCount();
                        for (int i = 0; i < size; i++) {
                            View view = msgListView.getChildAt(i);
                            if (view instanceof ChatAdapter.BaseAction && view instanceof ChatAdapter.ImageAction) {
                                String pro = percent + "%";
                                imageProgress.put(msg.id, pro);
                                MQTTChatMsg tempMsg = ((ChatAdapter.BaseAction) view).getItemInfo();
                                if (msg != null && msg.msgType.equals("image") && msg.id.equals(tempMsg.id)) {
                                    if (view instanceof ChatAdapter.ImageAction) {
                                        ChatAdapter.ImageAction action = (ChatAdapter.ImageAction) view;
                                        action.onProgress(msg, percent);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                });
            }
        };
        receiveListener = new MQTTChat.OnReceiveListener() {

            @Override
            public void onReceivedHistoryMsg(final MQTTChatMsg[] msgs) {
                if (msgs != null && msgs.length > 0 && "group".equals(msgs[0].msgDst)
                        && groupId.equals(msgs[0].groupId)) {
                    // The gap is the batch's first msgSeq minus the last non-negative msgSeq held.
                    // Example: last held 120 and batch starting at 126 gives 6, so the lists
                    // reset; a start of 123 gives 3 and keeps them.
                    if (allMsgs.size() > 0) {
                        int msgId = 0;
                        for (int i = allMsgs.size() - 1; i >= 0; i--) {
                            msgId = allMsgs.get(i).msgSeq;
                            if (msgId >= 0) {
                                break;
                            }
                        }
                        int offset = msgs[0].msgSeq - msgId;
                        LogWriter.getInstance().print("onReceivedHistoryMsg 群聊聊天超过历史推送条数或者重连发现漏收  相隔 :" + offset);
                        // too many messages were missed, so the cached lists are dropped
                        if (offset >= 5) {
                            allNewerLoaded = false;
                            // historyOffset returns to its starting value and the end time is
                            // cleared, so the next prepend request starts from now.
                            historyOffset = 1;
                            historyEndTime = "";
                            msgMap.clear();
                            allMsgs.clear();
                            msgList.clear();
                            chatAdapter.notifyDataSetChanged();
                        }
                    }

                    int meCount = 0;
                    for (int i = 0; i < msgs.length; i++) {
                        // The viewer's own messages are skipped, since they were added when sent;
                        // a match in containsMsg marks a duplicate.
                        if (!Configure.getLoginUid().equals(msgs[i].uid)) {
                            boolean isRepeat = false;
                            for (int j = allMsgs.size() - 1; j >= 0; j--) {
                                if (containsMsg(msgs[i])) {
                                    isRepeat = true;
                                    break;
                                }
                            }
                            // A pushed withdraw changes the message it names and is never shown
                            // itself.
                            if ("withdraw".equals(msgs[i].msgType)) {
                                withdrawBySerMsgId(msgs[i].typeId);
                                isRepeat = true;
                            }
                            if (!isRepeat) {
                                msgs[i].status = 2;
                                // The all view shows every new message; the admin view shows only
                                // the host's and counts them for the unread tip.
                                if (GroupChatInputLayout.VIS_TYPE_ALL.equals(visType)) {
                                    addMsgToList(msgs[i], isHistoryLoadable());
                                    continue;
                                }
                                if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)
                                        && groupData != null && groupData.user != null
                                        && groupData.user.user_id.equals(msgs[i].uid)) {
                                    meCount++;
                                    addMsgToList(msgs[i], isHistoryLoadable());
                                    continue;
                                }
                                // Messages the admin view hides still go into allMsgs, so
                                // switching back to the all view shows them.
                                allMsgs.add(msgs[i]);
                            }
                        }
                    }
                    // Away from the bottom the unread count grows by the whole batch length in the
                    // all view, or by the host-message count in the admin view.
                    if (!isHistoryLoadable()) {
                        unreadCount += !GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType) ? msgs.length : meCount;
                        updateUnreadTip(true);
                    }
                    // The whole batch is saved, including own messages and duplicates skipped
                    // above.
                    saveMsgsToDb(msgs);
                }
            }

            @Override
            public void onReceivedMsg(final MQTTChatMsg msg) {
                // group_state messages must carry this page's groupId. Other messages pass on
                // msgDst "group" alone.
                if ("group".equals(msg.msgDst) || ("group_state".equals(msg.msgType) && groupId.equals(msg.groupId))) {
                    // An announce adds or removes one silenced user and shows a tip; a group-wide
                    // status updates the input bar and shows a status message.
                    if ("group_state".equals(msg.msgType)) {
                        if (GroupListData.GroupData.SILENCE_STATUS_ANNOUNCE.equals(msg.groupState)) {
                            updateSilencedUser(msg);
                            updateSilenceStatus(silenceStatus);
                            addMsgToList(buildTipsMsg(msg), isHistoryLoadable());
                        } else if (GroupListData.GroupData.isSlienceStatus(msg.groupState)) {
                            silenceStatus = msg.groupState;
                            updateSilenceStatus(silenceStatus);
                            addMsgToList(getSilenceMsg(), isHistoryLoadable());
                        }
                    } else if ("withdraw".equals(msg.msgType)) {
                        withdrawBySerMsgId(msg.typeId);
                    } else if (!Configure.getLoginUid().equals(msg.uid) || "reward".equals(msg.msgType)) {
                        msg.status = 2;
                        saveMsgsToDb(new MQTTChatMsg[]{msg});
                        // A duplicate returns early, which also skips the unread update below.
                        for (int i = allMsgs.size() - 1; i >= 0; i--) {
                            if (containsMsg(msg)) {
                                return;
                            }
                        }
                        // Same view rule as for pushed batches: the admin view shows only the
                        // host's messages and keeps the rest in allMsgs.
                        if (GroupChatInputLayout.VIS_TYPE_ALL.equals(visType)) {
                            addMsgToList(msg, isHistoryLoadable());
                        } else if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)
                                && groupData != null && groupData.user != null
                                && groupData.user.user_id.equals(msg.uid)) {
                            addMsgToList(msg, isHistoryLoadable());
                        } else {
                            allMsgs.add(msg);
                        }
                    }
                    // Away from the bottom each message except a withdraw adds one unread.
                    if (!isHistoryLoadable()) {
                        if (!"withdraw".equals(msg.msgType)) {
                            unreadCount += 1;
                        }
                        updateUnreadTip(true);
                    }
                }
            }
        };
        connectListener = new MQTTConnection.ConnectListener() {

            @Override
            public void onConnecting() {
                if (progressBar != null) {
                }
            }

            @Override
            public void onConnected(boolean success) {
                if (progressBar != null && success) {
                    progressBar.setVisibility(View.GONE);
                } else if (progressBar != null) {
                }
                if (success) {
                    RequestUtils.getGroupData(groupId, groupDataListener);
                }
            }

            @Override
            public void onAutoReconnecting() {
                if (progressBar != null) {
                }
            }

            @Override
            public void onAutoReconnected(boolean success) {
                if (progressBar != null && success) {
                    progressBar.setVisibility(View.GONE);
                } else if (progressBar != null) {
                }
                if (success) {
                    LogWriter.getInstance().print("onAutoReconnected success refresh... ");
                    if (groupData.meeting == null || !GroupListData.Meeting.STATUS_LIVE_END.equals(groupData.meeting.live_status)) {
                        GroupManager.getInstance().addGroup(Configure.getLoginUid(), groupId);
                    }
                    RequestUtils.getGroupData(groupId, groupDataListener);
                }
            }

            @Override
            public void onConnectLost(boolean accepted) {

            }
        };
        isEmptyHistory = false;
        // Both offsets start at 1; loadHistory turns each into 0 when allMsgs is empty.
        historyOffset = 1;
        newerOffset = 1;
        autoScroll = true;
        // normalPageSize and adminPageSize are passed to loadHistory as its second argument.
        normalPageSize = 50;
        adminPageSize = 100;
        // Pull-down calls updateInputLayout(true), a prepend-direction load, and pull-up calls
        // updateInputLayout(false), an append-direction load.
        refreshListener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                updateInputLayout(false);
            }

            @Override
            public void onRefresh() {
                updateInputLayout(true);
            }

            @Override
            public void onSlidingFinish() {
            }
        };
        cameraImagePath = null;
        itemChooseListener = new GroupChooseMoreList.OnItemChooseListener() {
            @Override
            public void onItemChoose(int item) {
                // only the task link stays usable after the live session has ended
                boolean isTaskItem = GroupChooseMoreList.CHOOSE_TASK == item;
                if (GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus) && !isTaskItem) {
                    Toast.makeText(getContext(), "分享会已结束，暂不支持该功能 ", Toast.LENGTH_SHORT).show();
                } else {
                    switch (item) {
                        case GroupChooseMoreList.CHOOSE_IMG:
                            showPhotoChooser();
                            break;
                        case GroupChooseMoreList.CHOOSE_REWARD:
                            showRewardDialog();
                            break;
                        case GroupChooseMoreList.CHOOSE_SILENCE:
                            toggleSilence();
                            break;
                        case GroupChooseMoreList.CHOOSE_END_LIVE:
                            confirmEndLive();
                            break;
                        case GroupChooseMoreList.CHOOSE_TASK:
                            // The task item opens the group's task link only when one is set.
                            if (groupData != null && !TextUtils.isEmpty(groupData.task_moment)) {
                                Main.getInstance().openLink(groupData.task_moment);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        recordLayoutListener = new GroupChatInputLayout.OnRecordLayoutListener() {
            @Override
            public void recordSound() {
                startRecord();
            }

            @Override
            public void upToStop() {
                stopRecord();
            }

            @Override
            public void onMoveOutSize(boolean is) {
                isMoveOut = is;
                if (is) {
                    recordTips.setAmplitudeLevelTips(0, is);
                }
            }

            @Override
            public void cancelRecord() {
                ChatGroupPage.this.cancelRecord();
            }
        };
        inputOperatListener = new GroupChatInputLayout.OnInputOperatListener() {
            @Override
            public void onSend(String text) {
                if (!TextUtils.isEmpty(text)) {
                    // long texts are sent in pieces of 500 characters
                    if (text.length() / 500 > 0) {
                        // Example: 1234 characters give 1234 / 500 = 2 plus 1 for the remainder,
                        // so parts 0-500, 500-1000 and 1000-1234; exactly 1000 gives two parts.
                        int partCount = text.length() / 500 + (text.length() % 500 == 0 ? 0 : 1);
                        String[] parts = new String[partCount];
                        int index = 0;
                        for (int start = 0; start < text.length() && index < partCount; start += 500, index++) {
                            if (start + 500 < text.length()) {
                                parts[index] = text.substring(start, start + 500);
                            } else {
                                parts[index] = text.substring(start, text.length());
                            }
                        }
                        for (String part : parts) {
                            sendText(part);
                        }
                    } else {
                        sendText(text);
                    }
                }
            }

            @Override
            public boolean onVisMsgTypeChange(String type) {
                updateUnreadTip(false);
                boolean changed;
                if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(type)) {
                    ThirdPartyStat.onEvent(getContext(), "1330013", "看讲师");
                    // filterTeacherMsgs returns false while the host is unknown, and then visType
                    // keeps its old value.
                    changed = filterTeacherMsgs(true);
                    if (changed) {
                        visType = type;
                        // A clip playing from a non-host sender, other than the viewer's own
                        // message when the viewer is host, is replaced by the next host clip.
                        if (speexPlayer != null && playingMsg != null && speexPlayer.isPlaying()
                                && !isHost(playingMsg.uid)
                                && (playingMsg.type != 1 || !isHost(Configure.getLoginUid()))) {
                            playNextVoice();
                        }
                    }
                } else {
                    // Back to the all view: msgList is rebuilt from allMsgs and, while a meeting
                    // is live, moved to the last row.
                    msgList.clear();
                    msgList.addAll(allMsgs);
                    chatAdapter.notifyDataSetChanged();
                    visType = type;
                    if (groupData.meeting != null && !GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus)) {
                        msgListView.setSelection(msgList.size() - 1);
                    }
                    changed = true;
                }
                return changed;
            }

            @Override
            public void scrollToBtm() {
                if (isHistoryLoadable()) {
                    scrollToBottom();
                }
            }
        };
        recordListener = new AudioRecordHandler.OnRecordListener() {
            @Override
            public void onAmplitudeChanged(int amplitude, short[] buffer, int readSize) {
                int maxRecordTime = 11;
                if (recorder != null) {
                    maxRecordTime = (recorder.getMaxTime() - recorder.getRecordTime()) / 1000;
                }
                // Within the last ten seconds the overlay shows a countdown (what 2) instead of a
                // level (what 1). Example: 60000 ms max and 52000 ms recorded give 8.
                if (maxRecordTime <= 10) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.arg1 = maxRecordTime;
                    uiHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    // Scales the amplitude to a level: 8000 gives 8000 * 60 / 16000 = 30.
                    msg.arg1 = amplitude * 60 / 16000;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void onTimeout() {
                inputLayout.setTimeOut(true);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopRecord();
                    }
                });
            }
        };
        // what 1 carries an amplitude level and what 2 the remaining seconds, both sent by
        // recordListener.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        recordTips.setAmplitudeLevelTips(msg.arg1, isMoveOut);
                        break;
                    case 2:
                        recordTips.setTimeTips("" + msg.arg1, isMoveOut);
                        break;
                    default:
                        break;
                }
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves every clickable view built in initViews; the branch is
                // chosen by view identity.
                if (view == backButton) {
                    ((Activity) getContext()).onBackPressed();
                } else if (view == backToPlayLayout) {
                    ThirdPartyStat.onEvent(getContext(), "1330014", "回到播放位置");
                    // Scrolls to the playing message only while it is still in msgList, for
                    // example not after the admin filter removed it.
                    if (playingMsg != null && msgList.contains(playingMsg)) {
                        int index = msgList.indexOf(playingMsg);
                        msgListView.smoothScrollToPosition(index, index);
                        updateReplyBar(false);
                    }
                } else if (view == scrollTopBtn) {
                    scrollToTop();
                } else if (view == bottomButton) {
                    scrollToBottom();
                } else if (view == replyCancelButton) {
                    hideReplyLayout();
                } else if (view == replyText) {
                    if (replyText.getMaxLines() > 1) {
                        replyText.setMaxLines(1);
                    } else {
                        replyText.setMaxLines(3);
                    }
                } else if (view == unreadTipLayout) {
                    // Jumps to the first unread row. Example: 80 rows and 5 unread give position
                    // 76, which scrollToPosition clamps to the row range.
                    scrollToPosition(totalCount - unreadCount + 1);
                    updateUnreadTip(false);
                }
            }
        };
        imageProgress = new HashMap<>();
        loadSoundFinishListener = new FileLoader.LoadSoundFinishListener() {
            @Override
            public void onCurrentLoadSoundFinish(final MQTTChatMsg msg, boolean success) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int size = msgListView.getChildCount();
                        for (int i = 0; i < size; i++) {
                            View view = msgListView.getChildAt(i);
                            if (view instanceof ChatAdapter.SoundAction && view instanceof ChatAdapter.BaseAction) {
                                ChatAdapter.BaseAction action = (ChatAdapter.BaseAction) view;
                                MQTTChatMsg itemInfo = action.getItemInfo();
                                if (itemInfo != null && itemInfo.soundUrl != null && itemInfo.soundUrl.length() > 0
                                        && (itemInfo.soundUrl.equals(msg.soundUrl)
                                        || itemInfo.soundUrl.equals(fileLoader.getLocalPath(msg.soundUrl)))) {
                                    action.setMessageState(ChatAdapter.MessageState.NORMAL);
                                    ((ChatAdapter.SoundAction) view).updateSoundLength(itemInfo.soundLength);
                                    break;
                                }
                            }
                        }
                        // If playNextVoice found nothing earlier and the player is idle, the
                        // sequence resumes now that another clip may be ready.
                        if (!isPlaying && speexPlayer != null && !speexPlayer.isPlaying() && autoPlayPending) {
                            playNextVoice();
                        }
                    }
                });
            }

            @Override
            public void onDelayLoadSoundFinish(MQTTChatMsg msg, boolean success) {
                addMsgToList(msg, false);
            }
        };
        delayMs = 1000;
        memberCountListener = new OnResponseListener<GroupMemberData>() {
            @Override
            public void onRequestStateChange(RequestContoller.RequestState state) {

            }

            @Override
            public void onResponse(GroupMemberData result, String errorString, int errorCode) {
                if (result != null && !TextUtils.isEmpty(result.join_num)) {
                    try {
                        if (groupData != null) {
                            if (groupData.meeting == null) {
                                groupData.meeting = new GroupListData.Meeting();
                            }
                            groupData.meeting.join_num = result.join_num;
                            setLiveStatusMsg(groupData);
                        }
                    } catch (Exception ex) {

                    }

                }
            }

            @Override
            public void onCacheCallback(GroupMemberData result) {
            }
        };
        hasNewMsg = true;
        initialIndex = 0;
        // Runs last, because it registers the listener fields assigned above.
        initViews(context);
    }

	private final static int ALT_MODE = 2;
	/**
	 * Set in onScroll when the last row is visible, allowing one row of slack: first 0, visible 10
	 * and total 11 count as bottom.
	 */
	private boolean isAtBottom;
	private RelativeLayout bottomContainer;
	/**
	 * Holds the scroll-to-top and scroll-to-bottom buttons; updateFloatBar shows it and PollTask
	 * hides it two seconds after the last scroll.
	 */
	private RelativeLayout floatBar;
	private TextView unreadTipText, titleView;
	/**
	 * When true, taps on the list hide the system keyboard directly and updateFloatBar never shows
	 * the float bar.
	 */
	private boolean frozen;
	/**
	 * Background timer that hides the float bar and the back-to-play button; a new one is started
	 * only after the previous one finished.
	 */
	private PollTask pollTask;
	private int lastSeenCount;	        // 可见的消息数量
	/**
	 * First visible row from the last onScroll.
	 */
	private int firstVisibleIndex;
	boolean pageFlag;
	boolean extraFlag;
	
	/**
	 * Returns the time of the first message with msgSeq above 0, or the last one when fromEnd is
	 * set, falling back to the first or last element's time; an empty list gives 0. loadHistory
	 * uses it to bound server requests.
	 */
	private long getMsgTimeBySeq(List<MQTTChatMsg> msgList, boolean fromEnd){
		long time = 0;
		if(msgList != null && msgList.size() > 0){
			if(fromEnd){
				for(int i = msgList.size()-1; i >= 0; i--){
					if(msgList.get(i).msgSeq > 0){
						time = msgList.get(i).time;
						break;
					}
				}
			} else {
				for(MQTTChatMsg msg : msgList){
					if(msg.msgSeq > 0){
						time = msg.time;
						break;
					}
				}
			}
			
			if(time == 0){
				time = fromEnd ? msgList.get(msgList.size()-1).time : msgList.get(0).time;
			}
		}
		return time;
	}
	
	/**
	 * Sorts the list in place by time through wrappers and returns the same list; null gives null.
	 * Collections.sort is stable, so messages with equal time keep their order.
	 */
	private List<MQTTChatMsg> sortMsgListByTime(List<MQTTChatMsg> msgs) {
		if (msgs == null) {
			return null;
		}
		
		List<Object> tempList = new ArrayList<Object>();
		for (MQTTChatMsg msg : msgs) {
			tempList.add(new MsgTimeComparator(msg, msg.time));
		}
		
		Collections.sort(tempList, new MsgTimeComparator());
		
		msgs.clear();
		for (Object o : tempList) {
			msgs.add(((MsgTimeComparator) o).msg);
		}
		return msgs;
	}
	
	/**
	 * Plays the clip after playingMsg in msgMap's sorted order. Nothing happens without a current
	 * message or when no voice messages are known.
	 */
	private void playNextVoice() {
		autoPlayPending = false;
		if (playingMsg == null || msgMap == null || msgMap.size() <= 0) {
			return;
		}
		
		// The order comes from MQTTChatMsg acting as comparator, not from the display lists.
		List<MQTTChatMsg> list = new ArrayList<MQTTChatMsg>(msgMap.values());
		Collections.sort(list, new MQTTChatMsg());
		
		int position = -1;
		if (list.contains(playingMsg)) {
			position = list.indexOf(playingMsg) + 1;
			// 仅看管理员时，跳过非管理员的消息
			if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
				for (; position != -1 && list.size() > position; position++) {
					MQTTChatMsg msg = list.get(position);
					// In the admin view the search moves on to the first message from the host, or
					// an own message when the viewer is host.
					boolean found = msg != null && (isHost(msg.uid) || msg.type == 1 && isHost(Configure.getLoginUid()));
					if (found) {
						break;
					}
				}
			}
		} else {
			// When playingMsg is not found by equals, a message with the same id fixes the
			// position.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).id.equals(playingMsg.id)) {
					position = i + 1;
					break;
				}
			}
		}
		
		// Nothing left to play: the player stops, the back-to-play bar hides, and autoPlayPending
		// lets a later download resume the sequence.
		if (position == -1 || list.size() <= position) {
			autoPlayPending = true;
			speexPlayer.stop();
			updateReplyBar(false);
			return;
		}
		// playSound returns false when it only started a download; the loader callback continues
		// the sequence then.
		boolean isplay = playSound(list.get(position));
		if (!isplay) {		// 如果语音未播放
			return;
		}
		
		// Starts the play animation on the on-screen row whose sound file is the one now playing.
		int count = msgListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = msgListView.getChildAt(i);
			if (!(view instanceof ChatAdapter.SoundAction) || !(view instanceof ChatAdapter.BaseAction)) {
				continue;
			}
			MQTTChatMsg msg = ((ChatAdapter.BaseAction) view).getItemInfo();
			ChatAdapter.SoundAction soundAction = (ChatAdapter.SoundAction) msgListView.getChildAt(i);
			if (!TextUtils.isEmpty(msg.sound) && msg.sound.equals(speexPlayer.getSpxFile())) {
				soundAction.play();
				break;
			}
		}
		
	}
	
	/**
	 * Restarts the float-bar hide timer and scrolls after pending layout, clamping the target to
	 * between 0 and totalCount.
	 */
	private void scrollToPosition(final int position) {
		if (pollTask != null) {
			pollTask.resetFirst();
		}
		msgListView.post(new Runnable() {
			@Override
			public void run() {
				int p = position;
				if (position < 0) {
					p = 0;
				} else if (position > totalCount) {
					p = totalCount;
				}
				msgListView.smoothScrollToPosition(p, p);
			}
		});
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initViews(Context context) {
		fileLoader = new FileLoader();
		speexPlayer = new SpeexPlayer();
		// playCompleteTask, like the listener fields passed below, is read at this moment. Each must
		// already be assigned before initViews runs, or null is registered.
		speexPlayer.addPlayCompleteCallback(playCompleteTask);
		fileLoader.setOnLoadSoundFinishListener(loadSoundFinishListener);
		this.setBackgroundColor(0xfffafafa);
		defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.dw_chat_user_icon);
		// vs title
		RelativeLayout.LayoutParams topBarLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
		topBarLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new TopBar(context);
		topBar.setId(Utils.generateViewId());
		addView(topBar, topBarLp);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView = new TextView(getContext());
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(0xff333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setMaxWidth(Utils.getRealPixel2(300));
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		topBar.addView(titleView, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageButton(getContext());
        backButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
        backButton.setOnClickListener(clickListener);
        topBar.addView(backButton, lp);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout rightContainer = new RelativeLayout(context);
		topBar.addView(rightContainer, lp);
		
		lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(50), Utils.getRealPixel2(50));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = Utils.getRealPixel2(15);
		progressBar = new MessageProgressBar(context);
		progressBar.setProgerssAnimation(R.drawable.dw_progressbar_anim_dark);
		progressBar.setVisibility(View.GONE);
		progressBar.setId(Utils.generateViewId());
		rightContainer.addView(progressBar, lp);
		
		// vs input layout

		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomContainer = new RelativeLayout(context);
		bottomContainer.setId(Utils.generateViewId());
		addView(bottomContainer, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		replyLayout = new RelativeLayout(context);
		replyLayout.setId(Utils.generateViewId());
		replyLayout.setVisibility(View.GONE);
		replyLayout.setBackgroundColor(0xfff3f6ff);
		replyLayout.setPadding(Utils.getRealPixel2(25), Utils.getRealPixel2(20), Utils.getRealPixel2(24), Utils.getRealPixel2(20));
		bottomContainer.addView(replyLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		replyCancelButton = new ImageView(context);
		replyCancelButton.setId(Utils.generateViewId());
		replyCancelButton.setOnClickListener(clickListener);
		replyCancelButton.setBackground(Utils.newSelector(context, R.drawable.dw_chat_reply_cancel_normal, R.drawable.dw_chat_reply_cancel_hover));
		replyLayout.addView(replyCancelButton, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.LEFT_OF, replyCancelButton.getId());
		lp.rightMargin = Utils.getRealPixel2(37);
		replyText = new TextView(context);
		replyText.setMaxLines(1);
		replyText.setOnClickListener(clickListener);
		replyText.setTextColor(0xff6e97fe);
		replyText.setEllipsize(android.text.TextUtils.TruncateAt.END);
		replyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		replyLayout.addView(replyText, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, replyLayout.getId());
		inputLayout = new GroupChatInputLayout(context);
		// The input bar uses a fixed resource id, unlike the generated ids of the other views.
		inputLayout.setId(R.id.chat_input_layout);
		inputLayout.setOnItemChooseListener(itemChooseListener);
		inputLayout.setOnInputOperatListener(inputOperatListener);
		inputLayout.setOnRecordListener(recordLayoutListener);
		bottomContainer.addView(inputLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, topBar.getId());
		countdownLayout = new CountdownView2(getContext());
		countdownLayout.setVisibility(View.GONE);
		countdownLayout.setId(Utils.generateViewId());
		addView(countdownLayout, lp);
		
		// vs list view
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, countdownLayout.getId());
		lp.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
		refreshLayout = new PullToRefreshLayout(context);
		refreshLayout.setRefreshMode(2);
		refreshLayout.setHeadStyle(new LoadingTemplate(context));
		refreshLayout.setFootStyle(new LoadingTemplate(context));
		refreshLayout.setOnRefreshListener(refreshListener);
		addView(refreshLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		msgListView = new ListView(context);
		msgListView.setAdapter(chatAdapter);
		msgListView.setDividerHeight(0);
		msgListView.setFadingEdgeLength(0);
		msgListView.setVerticalScrollBarEnabled(false);
		ColorDrawable drawable = new ColorDrawable();
		drawable.setAlpha(0);
		msgListView.setSelector(drawable);
		msgListView.setCacheColorHint(0);
		refreshLayout.addView(msgListView, lp);
		
		// On finger up the keyboard is hidden; returning false lets the list still scroll.
		msgListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_UP == event.getAction()) {
					if (frozen) {
						Utils.hideInput((Activity) getContext());
					} else {
						inputLayout.hideInput();
					}
				}
				return false;
			}
		});
		
		msgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	// These four values feed the scroll helpers, the unread tip and isHistoryLoadable.
            	firstVisibleIndex = firstVisibleItem;
            	totalCount = totalItemCount;
            	lastSeenCount = visibleItemCount;
            	isAtBottom = firstVisibleItem + visibleItemCount + 1 >= totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops the back-to-play button is re-evaluated and the unread tip
                // hides once fewer rows remain below than are unread: 100 rows, first 85 and 10
                // visible leave 5 below, which hides a tip for 8.
                if (scrollState == SCROLL_STATE_IDLE) {
                    updateReplyBar(true);
                    // 可见区域下方的消息数少于未读数时
                    if (totalCount - firstVisibleIndex - lastSeenCount < unreadCount) {
                    	updateUnreadTip(false);
                    }
                } else if (SCROLL_STATE_TOUCH_SCROLL == scrollState && floatBar != null) {
                	// A drag shows the float bar, or restarts its hide timer if already shown.
                	if (msgList != null && floatBar.getVisibility() == View.GONE) {
                		updateFloatBar(true);
                	} else if (floatBar.getVisibility() == View.VISIBLE && pollTask != null) {
                		pollTask.resetFirst();
                	}
                }
            }
        });
		// init content handler
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(60));
		lp.addRule(RelativeLayout.BELOW, topBar.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = Utils.getRealPixel2(30);
		lp.rightMargin = Utils.getRealPixel2(24);
		// Shows the live state and join count; setLiveStatusMsg fills it.
		liveStatusPanel = new MemberPanel(context);
		liveStatusPanel.setVisibility(View.GONE);
		addView(liveStatusPanel, lp);
		
		// init unread tip
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(70));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.BELOW, topBar.getId());
		lp.topMargin = Utils.getRealPixel2(24);
		// Shows the unread count; a tap jumps to the first unread row and clears the count.
		unreadTipLayout = new RelativeLayout(context);
		unreadTipLayout.setVisibility(View.GONE);
		unreadTipLayout.setOnClickListener(clickListener);
		unreadTipLayout.setBackgroundResource(R.drawable.dw_group_move_to_unread_bg);
		addView(unreadTipLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(18), Utils.getRealPixel2(18));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = Utils.getRealPixel2(5);
		ImageView icon = new ImageView(context);
		icon.setId(Utils.generateViewId());
		icon.setImageResource(R.drawable.dw_group_move_to_unread);
		unreadTipLayout.addView(icon, lp);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Utils.getRealPixel2(11);
		lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		unreadTipText = new TextView(context);
		unreadTipText.setTextColor(0xfffead20);
		unreadTipText.setSingleLine();
		unreadTipLayout.addView(unreadTipText, lp);
		
		// init back to play layout
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(82));
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
		lp.bottomMargin = Utils.getRealPixel2(20);
		// Shown while a clip plays off screen; a tap scrolls back to that row.
		backToPlayLayout = new RelativeLayout(context);
		backToPlayLayout.setVisibility(View.GONE);
		backToPlayLayout.setOnClickListener(clickListener);
		backToPlayLayout.setBackgroundResource(R.drawable.dw_group_move_to_live);
		addView(backToPlayLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(24), Utils.getRealPixel2(24));  // 回到播放位置 icon
		lp.leftMargin = Utils.getRealPixel2(10);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView backToPlay = new ImageView(context);
		backToPlay.setId(Utils.generateViewId());
		backToPlay.setImageResource(R.drawable.dw_group_move_icon);
		backToPlayLayout.addView(backToPlay, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Utils.getRealPixel2(11);
		lp.addRule(RelativeLayout.RIGHT_OF, backToPlay.getId());
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView tmpt = new TextView(context);
		tmpt.setText("回到播放位置");
		tmpt.setTextColor(0xfffead20);
		tmpt.setSingleLine();
		backToPlayLayout.addView(tmpt, lp);
		
		// init scroll top or bottom layout
		
		lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(96), Utils.getRealPixel2(230));
		lp.topMargin = Utils.getRealPixel2(180);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.BELOW, topBar.getId());
		lp.rightMargin = Utils.getRealPixel2(16);
		floatBar = new RelativeLayout(context);
		floatBar.setVisibility(View.GONE);
		floatBar.setBackgroundResource(R.drawable.dw_chat_scroll_top_btm_bg);
		addView(floatBar, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.getRealPixel2(26);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scrollTopBtn = new ImageView(context);
		scrollTopBtn.setBackgroundDrawable(Utils.newSelector(context
				, R.drawable.dw_chat_scroll_top_normal, R.drawable.dw_chat_scroll_top_hover));
		scrollTopBtn.setOnClickListener(clickListener);
		floatBar.addView(scrollTopBtn, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Utils.getRealPixel2(26);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomButton = new ImageView(context);
		bottomButton.setBackgroundDrawable(Utils.newSelector(context
				, R.drawable.dw_chat_scroll_btm_normal, R.drawable.dw_chat_scroll_btm_hover));
		bottomButton.setOnClickListener(clickListener);
		floatBar.addView(bottomButton, lp);
		
		// init tips
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Starts hidden; group loading and history failure use it.
		statusTips = new StatusTips(context);
		statusTips.setVisibility(View.GONE);
		addView(statusTips, lp);
		
		lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(380), LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, topBar.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
		// The barrage panel asks this page for avatars, member info and roles; its isAdmin maps to
		// isHost here.
		barrageLayout = new BarrageChatLayout(context) {
			
			@Override
			protected boolean canShowBlock(String userId) {
				String myId = Configure.getLoginUid();
				// adminMap holds the silenced users (block list, updateSilencedUser). The block option
				// is offered only for a user not already silenced, not for the viewer themself,
				// and only when the viewer passes isManager or isAdmin.
				boolean silenced = adminMap.containsKey(userId);
				return !TextUtils.isEmpty(myId) && !TextUtils.isEmpty(groupId)
						&& (isManager(myId) || isAdmin(myId)) && !myId.equals(userId) && !silenced;
			}
			
			@Override
			protected boolean isBlocked(String userId) {
				return TextUtils.isEmpty(userId) ? false : adminMap.containsKey(userId);
			}
			
			@Override
			public Bitmap getUserIcon(String uid) {
				return ChatGroupPage.this.getUserAvatar(uid);
			}
			
			@Override
			public User getUserInfo(String uid) {
				return ChatGroupPage.this.getUserInfo(uid);
			}
			
			@Override
			public boolean isAdmin(String uid) {
				return ChatGroupPage.this.isHost(uid);
			}
			
			@Override
			public boolean isManager(String uid) {
				return ChatGroupPage.this.isManager(uid);
			}
			
			// Scroll gestures on the barrage panel are forwarded to the list's intercept logic.
			@Override
			public void onScrolldispatchTouchEvent(MotionEvent ev) {
				msgListView.onInterceptTouchEvent(ev);
			}
		};
		barrageLayout.setVisibility(View.GONE);
		addView(barrageLayout, lp);
		
		// Retry repeats the group data request, which clears the tip in its response.
		statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
			
			@Override
			public void onRetry() {
				RequestUtils.getGroupData(groupId, groupDataListener);
			}
		});
		statusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
			
			@Override
			public void onVisibleChanged(boolean visible) {
				refreshLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
				inputLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
			}
		});
		
		// init record tips
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
		recordTips = new RecordVoiceTips(context);
		// Setting a click listener, even null, makes the overlay clickable in Android, so taps
		// during recording do not reach the list below.
		recordTips.setOnClickListener(null);
		addView(recordTips, lp);
		recordTips.setVisibility(View.GONE);
		Event.addListener(eventListener);
		acquireWakeLock();
	}

	/**
	 * 处理禁言状态或解禁状态的用户
	 */
	private void updateSilencedUser(MQTTChatMsg msg) {
		if (msg == null || TextUtils.isEmpty(msg.groupState) || !GroupListData.GroupData.SILENCE_STATUS_ANNOUNCE.equals(msg.groupState)) {
			return;
		}
		
		if (TextUtils.isEmpty(msg.typeId)) {
			return;
		}
		
		// 有用户被禁言
		if (msg.typeDes != null && msg.typeDes.equals("add")) {
			if (!adminMap.containsKey(msg.typeId)) {
				User user = memberMap.get(msg.typeId);
				if (user == null) {
					user = new User();
					user.user_id = msg.typeId;
				}
				adminMap.put(msg.typeId, user);
			}
		} else if (msg.typeDes != null && msg.typeDes.equals("remove")) {
			// 解除用户被禁言状态
			if (adminMap.containsKey(msg.typeId)) {
				adminMap.remove(msg.typeId);
			}
		}
		
		chatAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Defers the list change to the main looper, so a caller on any thread can use it. It does not
	 * check for duplicates; callers do that.
	 */
	private void addMsgToList(final MQTTChatMsg msg, final boolean scroll) {
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The time label is decided before the add, because addTimeTipMsgId compares with
				// msgList's current last row.
				addTimeTipMsgId(msg);
				msgList.add(msg);
				allMsgs.add(msg);
				chatAdapter.notifyDataSetChanged();
				if (msg.type == 2) {
					cacheSoundMsg(msg);
				}
				if (scroll) {
					scrollToBottom(50);
				}
			}
		});
	}

	/**
	 * Preference file suffix; the real name is the login uid, an underscore and this value, so
	 * each user keeps separate values.
	 */
	public static String PREFERENCE_FILE = "group_config";
	/**
	 * Key for a comma-separated list of group ids whose notice was already shown.
	 */
	public static String NOTICE_KEY = "group_list";
	/**
	 * Key whose value becomes "1" once the withdraw warning has been shown.
	 */
	public static String WITH_DROW_KEY = "whih_drow";
	// start time marker for loading newer history
	private String historyStartTime;
	/**
	 * Set from the notice dialog: true when its button index 1 is tapped.
	 */
	private boolean isOwner;
	/**
	 * Set by initChat so setGroupData runs initChat only once per page.
	 */
	boolean isReady;


    /**
     * Shows the group notice once per group unless isDraw forces it. Example: stored "g1,g2" and
     * group g3 store "g1,g2,g3" and show; g2 with isDraw false returns without showing.
     */
    private void showNotice(final GroupListData.Notice notice, boolean isDraw) {
        String withdrawStr = SharedPrefsUtils.getStringPreference(getContext(), Configure.getLoginUid() + "_" + PREFERENCE_FILE, NOTICE_KEY);
        // The first notice ever stores the group id and goes on to show the dialog.
        if(TextUtils.isEmpty(withdrawStr)) {
            SharedPrefsUtils.setStringPreference(getContext(), Configure.getLoginUid() + "_" + PREFERENCE_FILE, NOTICE_KEY, groupId);
        } else {
            String[] withdrawArr = withdrawStr.split(",");
            boolean isWithDraw = false;
            if(withdrawArr != null && withdrawArr.length > 0) {
                for(String id : withdrawArr){
                    if(!TextUtils.isEmpty(id) && id.equals(groupId)) {
                        isWithDraw = true;
                        break;
                    }
                }
            }
            if(isWithDraw == false) {
                withdrawStr = TextUtils.isEmpty(withdrawStr) ? groupId : (withdrawStr + "," + groupId);
                SharedPrefsUtils.setStringPreference(getContext(), Configure.getLoginUid() + "_" + PREFERENCE_FILE, NOTICE_KEY, withdrawStr);
            } else {
                // already shown for this group: only show again when forced
                if(!isDraw) {
                    return;
                }
            }
        }
        // The dialog is 120 scaled pixels narrower than the screen and cannot be dismissed by
        // tapping outside.
        int width = Utils.getScreenW() - Utils.getRealPixel2(120);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        final Dialog confirmDialog = new Dialog(getContext(), R.style.dw_dialog2);
        NoticeView noticeView = new NoticeView(getContext());
        noticeView.setNoticeInfo(notice);
        noticeView.addOKButton();
        confirmDialog.setContentView(noticeView, lp);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        noticeView.setOnButtonClickListener(new NoticeView.onButtonClickListener() {
            @Override
            public void onClick(View v, int index) {
                ChatGroupPage.this.isOwner = index == 1 ? true : false;
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Sets the status on every msgList entry with this id, since the same message may appear more
     * than once.
     */
    private void setMsgStatus(String id, int status) {
        int i = 0;
        while(i < msgList.size()) {
            if(msgList.get(i).id.equals(id)) {
                msgList.get(i).status = status;
            }
            i++;
        }
    }

	/**
	 * Showing restarts the hide timer, or starts a PollTask thread when none is running; the bar
	 * appears only when there are more rows than fit on screen.
	 */
	private void updateFloatBar(boolean show) {
		if(frozen) show = false;
		if(show) {
			if(pollTask != null && !pollTask.isFinished()) {
				pollTask.resetFirst();
			} else {
				pollTask = new PollTask();
				new Thread(pollTask).start();
			}
		}
		if(show && floatBar.getVisibility() == View.GONE && msgList.size() > lastSeenCount) {
			Animation a = AnimationUtils.makeInAnimation(getContext(), false);
			floatBar.startAnimation(a);
			floatBar.setVisibility(View.VISIBLE);
		} else if(!show && floatBar.getVisibility() == View.VISIBLE) {
			Animation a = AnimationUtils.makeOutAnimation(getContext(), true);
			floatBar.startAnimation(a);
			floatBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads history for one direction: reversed prepends earlier rows through
	 * newerHistoryListener, otherwise rows are appended through latestHistoryListener. max is the
	 * page size. Rows already in allMsgs are shown first; later pages come from the server.
	 */
	private void loadHistory(final boolean reversed, final int max) {
		// An exhausted direction only tells the user and closes the spinners.
		if((allNewerLoaded && reversed) || (!reversed && allOlderLoaded)) {
			Toast.makeText(getContext(), "已加载全部记录", Toast.LENGTH_SHORT).show();
			refreshLayout.onRefreshFinish();
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			statusTips.hide();
			return;
		}
		// historyInFlight stops a second load from starting. The local branch clears it again, but the
		// server branch leaves it set, so later calls return early while it stays set.
		if(historyInFlight) return;
		historyInFlight = true;

		// After the live ended, autoScroll is forced on so every load goes to the server; a
		// prepend in the all view first brings msgList back in line with allMsgs.
		if(GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus)) {
			autoScroll = true;
			if(reversed && msgList.size() != allMsgs.size() && !GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
				msgList.clear();
				msgList.addAll(allMsgs);
				chatAdapter.notifyDataSetChanged();
			}
		}

		int nowCount = msgList.size();
		int addedCount = allMsgs.size() - nowCount;
		// Local paging: allMsgs holds rows msgList does not show yet, and autoScroll is still
		// false.
		if(nowCount < allMsgs.size() && !autoScroll) {
			if(GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
				filterTeacherMsgs(false);

			} else if(reversed && allMsgs.size() > nowCount) {
				// Prepends up to max earlier rows. Example: allMsgs 120 and msgList rows 115-119,
				// max 50: index 115 adds rows 65-114 and selects 50. With rows 30-119 shown, index
				// 30 adds rows 0-29, selects 30 and turns autoScroll on.
				int selection = max;
				if(msgList.size() > 0 && allMsgs.contains(msgList.get(0))) {
					int index = allMsgs.indexOf(msgList.get(0));
					int fromIndex = index - max;
					if(index > max) {
						msgList.addAll(0, allMsgs.subList(fromIndex, index));
					} else {
						selection = allMsgs.size() - nowCount;
						autoScroll = true;
						msgList.addAll(0, allMsgs.subList(0, index));
					}
				} else {
					// When the top row is not in allMsgs, all of allMsgs is shown and the
					// selection skips the rows that were added.
					autoScroll = true;
					msgList.clear();
					msgList.addAll(allMsgs);
					selection = addedCount;
				}
				addedCount = selection;
			} else if(!reversed && allMsgs.size() > nowCount) {
				autoScroll = true;
				msgList.clear();
				msgList.addAll(allMsgs);
			}
			chatAdapter.notifyDataSetChanged();
			// Only prepends move the selection, so the former top row stays in view.
			if(reversed) msgListView.setSelection(addedCount);
			refreshLayout.onRefreshFinish();
			historyInFlight = false;
		} else {
			if(reversed) {
				// An offset of 1 with nothing known becomes 0, so the first server page starts at
				// the beginning.
				if(historyOffset == 1 && allMsgs.size() == 0) historyOffset = 0;
				// The end bound is the earliest sequenced message's time, or now; it is reused
				// until loadGroupMsgs or a gap reset clears it.
				if(TextUtils.isEmpty(historyEndTime)) {
					long lastTime = allMsgs.size() > 0 ? getMsgTimeBySeq(allMsgs, false) : System.currentTimeMillis();
					if(lastTime <= 0) lastTime = System.currentTimeMillis();
					historyEndTime = lastTime + "";
				}
				RequestUtils.getGroupChatHistoryFromServer(groupId, true, "0", historyEndTime, historyOffset, max, newerHistoryListener);
			} else {
				// Append requests start from the latest sequenced message's time, or 0, and end at
				// now.
				if(newerOffset == 1 && allMsgs.size() == 0) newerOffset = 0;
				if(TextUtils.isEmpty(historyStartTime)) {
					long firstTime = allMsgs.size() > 0 ? getMsgTimeBySeq(allMsgs, true) : 0;
					if(firstTime <= 0) firstTime = 0;
					historyStartTime = firstTime + "";
				}
				RequestUtils.getGroupChatHistoryFromServer(groupId, false, historyStartTime, System.currentTimeMillis() + "", newerOffset, max, latestHistoryListener);
			}
		}
	}

	/**
	 * Loads one message's image through fileLoader; the listener updates the cache, the progress
	 * map and the matching on-screen row.
	 */
	private void displayImage(boolean reversed, MQTTChatMsg parent) {
		FileLoader.ImageLoadListener imgListener = new FileLoader.ImageLoadListener() {
			@Override
			public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
				// Thumbnails are cached by URL so getMemoryCache can return them when rows are
				// rebuilt.
				imageCache.put(msg.thumb, bitmap);
				imageProgress.remove(msg.id);
				// getCount can exceed the child count; getChildAt then returns null, which fails
				// the instanceof checks, so those indices are skipped.
				int count = msgListView.getCount();
				for(int i = 0; i < count; i++) {
					View v = msgListView.getChildAt(i);
					if(v instanceof ChatAdapter.BaseAction &&  v instanceof ChatAdapter.ImageAction) {
						MQTTChatMsg m = ((ChatAdapter.BaseAction)v).getItemInfo();
						if(!TextUtils.isEmpty(msg.id) && msg.id.equals(m.id)) {
							((ChatAdapter.ImageAction)v).onLoadFinish(msg, bitmap);
							break;
						}
					}
				}
			}

			@Override
			public void onProgress(MQTTChatMsg msg, int finish, int total) {
				// Percent is finish / total * 10000 / 100: 350 of 1000 gives 35%. Nothing is
				// reported once finish reaches total.
				if(total > finish) {
					float rate = (float)finish/(float)total * 10000;
					int p = (int)(rate / 100);
					String progress = Integer.toString(p) + "%";
					imageProgress.put(msg.id, progress);
					int count = msgListView.getCount();
					for(int i = 0; i < count; i++) {
						View v = msgListView.getChildAt(i);
						if(v instanceof ChatAdapter.BaseAction &&  v instanceof ChatAdapter.ImageAction) {
							MQTTChatMsg m = ((ChatAdapter.BaseAction)v).getItemInfo();
							if(msg.id.equals(m.id)) {
								((ChatAdapter.ImageAction)v).onProgress(msg, p);
								break;
							}
						}
					}
				}
			}

			@Override
			public void onProgressFinish(MQTTChatMsg msg) {
				imageProgress.remove(msg.id);
				int count = msgListView.getCount();
				for(int i = 0; i < count; i++) {
					View v = msgListView.getChildAt(i);
					if(v instanceof ChatAdapter.BaseAction &&  v instanceof ChatAdapter.ImageAction) {
						MQTTChatMsg m = ((ChatAdapter.BaseAction)v).getItemInfo();
						if(msg.id.equals(m.id)) {
							((ChatAdapter.ImageAction)v).onProgressFinish(msg);
							break;
						}
					}
				}
			}
		};
		fileLoader.displayImage(reversed, parent, imgListener);
	}

	/**
	 * Writes the messages on a new thread so database work stays off the main looper.
	 */
	private void saveMsgsToDb(final MQTTChatMsg[] msgs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MQTTChatMsgDb.getInstance().update(msgs, Utils.buildGroupDbDir(Configure.getLoginUid()));
			}
		}).start();
	}

	/**
	 * Prepares and sends each picked image on one background thread; images whose file is gone are
	 * skipped.
	 */
	private void sendImages(final ImageStore.ImageInfo[] images) {
		if(images == null) {
			return;
		}

		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
            @Override
			public void run() {

				for(ImageStore.ImageInfo info : images) {
					String path = info.image;
					if(!new File(path).exists()) continue;

					String fileName = Utils.getSdcardPath() + "/DoWhatLib/local/pageimgcache";
					File file = new File(fileName);
					if(!file.exists()) {
						file.mkdirs();
					}
					fileName = Utils.getSdcardPath() + "/DoWhatLib/appdata/chatrec";
					file = new File(fileName);
					if(!file.exists()) {
						file.mkdirs();
					}
					// A scaled copy, limited to 1280 pixels, becomes the message's small image;
					// the original path stays as the full image.
					String cacheFile = compressIfNeeded(path, 1280);

					ImageStore.ImageInfo cacheInfo = new ImageStore.ImageInfo();
					cacheInfo.image = path;
					cacheInfo.fileSize = new File(cacheInfo.image).length();

					// The thumbnail is made from the original file and then moved into the chat
					// record folder under a time-stamped name.
					ImageStore.getThumbnail(getContext(), cacheInfo);
					String cacheThumb = ImageStore.getThumbFile(cacheInfo);

					String cacheThumbName;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					File cacheFd = new File(cacheThumb);
					cacheThumbName = Utils.getSdcardPath() + "/DoWhatLib/appdata/chatrec" + File.separator + sdf.format(new Date())+cacheFd.getName();

					// move the thumbnail into the chat record folder, retrying a few times
					boolean reNameSuuess = false;
					int count = 0;
					while(!reNameSuuess) {
						reNameSuuess = cacheFd.renameTo(new File(cacheThumbName));
						if(reNameSuuess) {
							PLog.out("reName cacheThumb success");
						} else {
							PLog.out("reName cacheThumb fail");
						}
						// The rename is tried up to four times; if all fail, the message keeps the
						// thumbnail's original path.
						if(++count <= 3) continue;
						if(!reNameSuuess) {
							PLog.out("reName cacheThumb fail:跳出");
							cacheThumbName = cacheThumb;
						}
						break;
					}

					uiHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});

					// Type 1 marks an own message; status 2 and a time in seconds match the other
					// messages built on this page.
					MQTTChatMsg msg = new MQTTChatMsg();
                    msg.type = 1;
					msg.groupId = groupId;
					msg.msgDst = "group";
					msg.id = MQTTChat.getInstance().buildMsgId();
					msg.status = 2;
					msg.msgType = "image";
					msg.time = System.currentTimeMillis()/1000;
					msg.image = path;
					msg.smallImage = cacheFile;

                    msg.thumb = cacheThumbName;

					// The original image is attached only when the user chose to send it.
					if(info.isSelOriginal) msg.orgImage = path;

					sendChatMsg(msg);
                    // The row is added only when both the thumbnail and the small copy exist; the
                    // send happens either way.
                    if(cacheThumb!=null && cacheFile!=null) {
                        addMsgToList(msg,true);
					}
					PLog.out("compressPath == "+cacheFile);
				}
			}
		}).start();
	}

	/**
	 * Returns null when there is no file or the size is below 1; otherwise compressImage decides.
	 */
	private String compressIfNeeded(String file, int size) {
		if(file != null && size >= 1) {
			return compressImage(file, size);
		}
		return null;
	}

	/**
	 * While the player runs, only the row of the current file stops animating; when it is idle,
	 * every sound row stops.
	 */
	private void syncPlayingFile() {
		String path = speexPlayer.getSpxFile();
		if(speexPlayer.isPlaying()) {
			path = speexPlayer.getSpxFile();
		} else {
			path = null;
		}
		stopSound(path);
	}

	/**
	 * Scrolls to the last row after the delay. Fewer than 20 rows below the viewport scroll
	 * smoothly; otherwise the list jumps close and then scrolls smoothly. The local autoScroll
	 * here is separate from the field.
	 */
	private void scrollToBottom(int delay) {
		if(pollTask != null) pollTask.resetFirst();
		msgListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int last = msgList.size()-1;
				boolean autoScroll = totalCount - (firstVisibleIndex + lastSeenCount) < 20;
				if(autoScroll) {
					msgListView.smoothScrollToPosition(last, last);
				} else {
					msgListView.setSelection(last);
					msgListView.smoothScrollToPosition(last, last);
				}
			}
		}, delay);
	}

	/**
	 * Withdraws an own message through the server. The first withdraw per user shows a warning
	 * that messages older than two minutes cannot be withdrawn; later ones send at once.
	 */
	private void recallMsg(final MQTTChatMsg msg) {
		String string = SharedPrefsUtils.getStringPreference(getContext(), Configure.getLoginUid() + "_" + PREFERENCE_FILE, WITH_DROW_KEY);
		// The preference is written before the user answers, so cancelling still counts as having
		// seen the warning.
		if(TextUtils.isEmpty(string) || !"1".equals(string)) {
			SharedPrefsUtils.setStringPreference(getContext(), Configure.getLoginUid() + "_" + PREFERENCE_FILE, WITH_DROW_KEY, "1");
			final AlertDialog alertDialog = new AlertDialog(getContext());
			alertDialog.setMessage("发送超过2分钟的消息将不可撤回哦", 16);
			alertDialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.setPositiveButton("撤回", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(msg.serMsgId)) {
						// withdrawingMsg records which message the withdraw request is for. No request is
						// sent without a server message id.
						withdrawingMsg = msg;
						RequestUtils.withdrawGroupMsg(groupId, msg.serMsgId, withdrawListener);
					}
				}
			});
			alertDialog.show();
		} else {
			if(!TextUtils.isEmpty(msg.serMsgId)) {
				withdrawingMsg = msg;
				RequestUtils.withdrawGroupMsg(groupId, msg.serMsgId, withdrawListener);
			}
		}

	}

	private void sendGroupMsg(MQTTChatMsg msg, boolean usePlayMsg) {
		// In reply mode, text and sound become a "reply" card that points at replyMsg. The
		// nickname falls back to the uid when the member is unknown. usePlayMsg skips this step.
		if(replyMode && !usePlayMsg && replyMsg != null) {
			// Only text and sound become replies; the card carries the target's nickname or uid,
			// its uid, time and content.
			if(msg.msgType.equals("text") || msg.msgType.equals("sound")) {
				if(memberMap != null && memberMap.containsKey(replyMsg.uid)) {
					msg.cardText1 = memberMap.get(replyMsg.uid).nickname;
				} else {
					msg.cardText1 = replyMsg.uid;
				}
				msg.cardTitle = replyMsg.uid;
                msg.cardText2 = replyMsg.time + "";
                msg.cardText3 = replyContent;
				if(msg.msgType.equals("text")) {
					msg.content = "回复：" + msg.content;
				}
				msg.msgType = "reply";
				hideReplyLayout();
			}
		}
        // The message is sent through the group's MessageManager only when groupId is set and
        // canSpeak allows; otherwise it is reported as failed at once so its row shows the
        // failure.
        if(groupId != null && canSpeak()) {
            msg.groupId = groupId;
            MessageManager.getInstance(groupId).send(msg);
        } else if(sendMsgListener != null) {
            sendMsgListener.finish(msg, false);
        }
	}

	/**
	 * Registers the send and connection listeners, then loads local records; isReady keeps
	 * setGroupData from calling this twice.
	 */
	private void initChat(String id) {
		isReady = true;
		MessageManager.setOnSendMsgListener(sendMsgListener);
		MQTTChat.getInstance().addConnectListener(connectListener);
		if(!MQTTChat.getInstance().isConnected() && progressBar != null) {
		}
		loadGroupMsgs(id);
	}

	/**
	 * Writes a list of messages on a new thread, like saveMsgsToDb.
	 */
	private void saveMsgList(final List<MQTTChatMsg> list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MQTTChatMsgDb.getInstance().update(list, Utils.buildGroupDbDir(Configure.getLoginUid()));
			}
		}).start();
	}

    /**
     * Shows or hides the back-to-play button. A show request is dropped when the playing row is on
     * screen: first 10 and 8 visible count rows 11 to 17.
     */
    private void updateReplyBar(boolean show) {
        if(show && speexPlayer != null && speexPlayer.isPlaying()) {
            int index = msgList.indexOf(playingMsg);
            if(index > firstVisibleIndex && index < firstVisibleIndex + lastSeenCount) {
                show = false;
            }
        }
        // Each show restarts the second PollTask timer, which hides the button two seconds later.
        if(show) {
            if(pollTask != null && !pollTask.isFinished()) {
                pollTask.resetSecond();
            } else {
                pollTask = new PollTask();
                new Thread(pollTask).start();
            }
        }
        // Without group data or a running clip the button can only hide; GONE is set when the hide
        // animation ends.
        if (groupData == null || groupData.user == null || speexPlayer == null || !speexPlayer.isPlaying()) {
            if (!show && backToPlayLayout.getVisibility() == View.VISIBLE) {
                // hide animation
                Animation a = AnimationUtils.makeOutAnimation(getContext(), false);
                a.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {}

                    public void onAnimationRepeat(Animation animation) {}

                    public void onAnimationEnd(Animation animation) {
                        backToPlayLayout.setVisibility(View.GONE);
                    }
                });
                backToPlayLayout.startAnimation(a);
            }
            return;
        }
        if(show && backToPlayLayout.getVisibility() == View.GONE) {
            // show animation
            Animation a = AnimationUtils.makeInAnimation(getContext(), true);
            backToPlayLayout.startAnimation(a);
        } else if(!show && backToPlayLayout.getVisibility() == View.VISIBLE) {
            // hide animation
            Animation a = AnimationUtils.makeOutAnimation(getContext(), false);
            backToPlayLayout.startAnimation(a);
        }
        backToPlayLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

	/**
	 * Builds a local tips row for a silence announcement: the target's nickname or raw id, the
	 * operator's nickname, and add or remove wording.
	 */
	private MQTTChatMsg buildTipsMsg(MQTTChatMsg msg) {
		MQTTChatMsg tips = new MQTTChatMsg();
		tips.type = 1;
		tips.msgType = "tips";
		tips.typeState = msg.groupState;
		tips.typeId = msg.typeId;
		tips.typeDes = msg.typeDes;
		String targetName = "";
		if(msg.typeId != null) {
			User u = memberMap.get(msg.typeId);
			if(u != null) {
				targetName = u.nickname;
			} else {
				targetName = msg.typeId;
			}
		}
        String operatorName = "";
        if(msg.uid != null) {
            User u = memberMap.get(msg.uid);
            if(u != null) {
                operatorName = u.nickname;
            }
        }
		if(msg.typeDes != null && msg.typeDes.equals("add")) {
			tips.content = targetName + " 被" + operatorName + "禁言";
		} else if(msg.typeDes != null && msg.typeDes.equals("remove")) {
            tips.content = targetName + " 被" + operatorName + "解除禁言";
		}

		tips.time = System.currentTimeMillis()/1000;
		tips.status = 1;
		tips.msgDst = "group";
		tips.groupId = groupId;
		tips.uid = msg.uid;
		tips.id = MQTTChat.getInstance().buildMsgId();
		return tips;
	}

	/**
	 * Re-encodes the image when either side exceeds maxSize or the rotation read from the file is
	 * not 0, and returns the new path; otherwise, or on a write failure, the original path is
	 * returned.
	 */
	private String compressImage(String file, int maxSize) {
		int rotate = Utils.getJpgRotation(file) % 360;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opts);
		// Only the bounds are decoded first, so large images are not loaded merely to check their
		// size.
		if(opts.outWidth > maxSize || opts.outHeight > maxSize || rotate != 0) {
			Bitmap bmp = Utils.decodeFile(file, maxSize);
			if(bmp != null) {
				String pageImgCache = Utils.getSdcardPath() + "/DoWhatLib/local/pageimgcache";
				File cacheDir = new File(pageImgCache);
				if(!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				Bitmap bitmap = Utils.scaleBitmap(bmp, maxSize);
				pageImgCache = Utils.getSdcardPath() + "/DoWhatLib/local/pageimgcache";
				cacheDir = new File(pageImgCache);
				if(!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				pageImgCache = Utils.getSdcardPath() + "/DoWhatLib/local/pageimgcache";
				// The copy keeps the original base name with an ".img" ending: "/x/IMG_1.jpg"
				// becomes pageimgcache "/IMG_1.img".
				String name = pageImgCache + file.substring(file.lastIndexOf('/'), file.lastIndexOf('.')) + ".img";
				try {
					FileOutputStream fos = new FileOutputStream(name);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
					fos.close();
					file = name;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
    private RelativeLayout containerLayout;

    /**
     * Read by isHistoryLoadable; while true new messages never count as at the bottom.
     */
    private boolean isLoading;
    /**
     * Time of the last member request; getMemberList sends at most one request every five seconds.
     */
    private long lastMemberRequestTime;
    /**
     * Barrage group id from setParams; when set, the barrage panel is shown and silenced ordinary
     * members post there.
     */
    private String barrageGroupId;
    private ChatPhotoPickerPage photoPickerPage;

    private boolean localHistoryEmpty;

    /**
     * Reads the local records off the main thread and applies every result through uiHandler, so
     * all list and view changes stay on the UI thread. Records are keyed by groupId, while chatId
     * is used only to register the receive listener.
     */
    private void loadGroupMsgs(final String chatId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown through uiHandler because this code runs on the worker
                // thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog == null){
                            progressDialog = new ProgressDialog(getContext());
                        }
                        progressDialog.setMessage("请稍候...");
                        progressDialog.show();
                    }
                });
                final List<MQTTChatMsg> list = loadMsgRecords(groupId);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        // Paging state is reset so loadHistory starts over from these records.
                        allMsgs.clear();
                        msgMap.clear();
                        historyStartTime = null;
                        historyEndTime = null;
                        allNewerLoaded = false;
                        allOlderLoaded = false;
                        autoScroll = false;
                        isEmptyHistory = false;
                        if (list != null) {
                            allMsgs.addAll(list);
                            cacheSoundMsgs(allMsgs);
                        }
                        if(list == null || list.size() == 0){
                            isEmptyHistory = true;
                        }

                        // For an ended live the local records are shown only when they begin near
                        // the start (first msgSeq from 0 to 2); otherwise they are dropped and the
                        // first page comes from the server.
                        if(groupData != null && groupData.meeting != null &&
                                GroupListData.Meeting.STATUS_LIVE_END.equals(groupData.meeting.live_status)){
                            if(list != null && list.size() > 0 && list.get(0).msgSeq <= 2 && list.get(0).msgSeq >= 0){
                                initChatMsg(list, false);
                            }else {
                                allMsgs.clear();
                                isEmptyHistory = true;
                                if(progressDialog != null){
                                    progressDialog.show();
                                }
                                updateInputLayout(false);
                            }
                        }else if (list == null || list.size() == 0) {
                            // With no local records during a live, the first page is loaded from
                            // the server in the prepend direction.
                            allMsgs.clear();
                            isEmptyHistory = true;
                            localHistoryEmpty = true;
                            if(progressDialog != null){
                                progressDialog.show();
                            }
                            updateInputLayout(true);
                        }

                        // While a live runs, the latest rows are shown after 100 ms and only then
                        // is the receive listener registered for the chat id.
                        if(groupData != null && groupData.meeting != null &&
                                !GroupListData.Meeting.STATUS_LIVE_END.equals(groupData.meeting.live_status)){
                            uiHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    initChatMsg(list, true);
                                    MQTTChat.getInstance().addReceiveListener(receiveListener, chatId);
                                }
                            }, 100);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Adds each playable voice message to the playlist, walking from the end of the list.
     */
    private void cacheSoundMsgs(List<MQTTChatMsg> soundList) {
        if (soundList != null) {
            for (int i = soundList.size() - 1; i >= 0; i--) {
                MQTTChatMsg chatMsg = soundList.get(i);
                cacheSoundMsg(chatMsg);
            }
        }
    }

    /**
     * Shows the tip only when there are unread messages; hiding also resets the count to zero.
     */
    private void updateUnreadTip(boolean show) {
        if (show && unreadCount > 0) {
            unreadTipText.setText(unreadCount + "条未读消息");
            if (unreadTipLayout.getVisibility() == View.GONE) {
                Animation an = AnimationUtils.makeInAnimation(getContext(), false);
                unreadTipLayout.startAnimation(an);
                unreadTipLayout.setVisibility(View.VISIBLE);
            }
        } else if (!show) {
            unreadCount = 0;
            if (unreadTipLayout.getVisibility() == View.VISIBLE) {
                Animation an = AnimationUtils.makeOutAnimation(getContext(), true);
                unreadTipLayout.startAnimation(an);
                unreadTipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the list is at the bottom and not loading; receivers then scroll to new rows
     * instead of counting them as unread.
     */
    private boolean isHistoryLoadable() {
        return !isLoading && isAtBottom;
    }

    /**
     * Collects image messages with an image path, without repeats, in list order.
     */
    private List<MQTTChatMsg> filterImageMsgs(List<MQTTChatMsg> msgList) {
        List<MQTTChatMsg> filteredList = new ArrayList<MQTTChatMsg>();
        if (msgList != null) {
            for (MQTTChatMsg msg : msgList) {
                if (!TextUtils.isEmpty(msg.image) && msg.msgType.equals("image") && !filteredList.contains(msg)) {
                    filteredList.add(msg);
                }
            }
        }
        return filteredList;
    }

    /**
     * 开启/解除禁言
     */
    private void toggleSilence() {
        if(GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(userRole) || GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(userRole)){
            String status = "";
            if(GroupListData.GroupData.SILENCE_STATUS_ON.equals(silenceStatus)){
                status = GroupListData.GroupData.SILENCE_STATUS_OFF;
            }else {
                status = GroupListData.GroupData.SILENCE_STATUS_ON;
            }
            RequestUtils.groupSilenceOperate(groupId, status, commonListener);
        }
    }

    /**
     * 撤回消息
     */
    private void withdrawMsg(MQTTChatMsg msg) {
        if (msg != null) {

            // A withdrawn clip that is playing is stopped and the sequence moves on.
            if (playingMsg != null && (playingMsg == msg || playingMsg.id.equals(msg.id))) {
                if (speexPlayer != null && speexPlayer.isPlaying()) {
                    speexPlayer.stop();
                    playNextVoice();
                }
            }

            if (msgMap.containsKey(msg.id)) {
                msgMap.remove(msg.id);
            }

            String content = "";
            // Own messages read "you withdrew a message"; others use the sender's nickname, and an
            // unknown sender leaves the text empty.
            if (1 == msg.type) {
                content = "你撤回了一条消息";
            } else {
                User user = getUserInfo(msg.uid);
                if (user != null) {
                    if (user.user_id.equals(Configure.getLoginUid())) {
                        content = "你撤回了一条消息";
                    } else {
                        content = user.nickname + " 撤回了一条消息";
                    }
                }
            }
            msg.msgType = "tips";
            msg.typeState = "withdraw";
            msg.content = content;
            if (allMsgs.contains(msg) || msgList.contains(msg)) {
                chatAdapter.notifyDataSetChanged();
            }
            saveMsgsToDb(new MQTTChatMsg[]{msg});
        }
    }

    /**
     * 监听群组禁言状态，并更新状态
     */
    private void updateSilenceStatus(String silenceStatus) {
        if(groupData != null && groupData.meeting != null && GroupListData.Meeting.STATUS_LIVE_END
                .equals(groupData.meeting.live_status)){
            silenceStatus = GroupListData.GroupData.SILENCE_STATUS_ALL_ON;
        }
        if(GroupListData.GroupData.SILENCE_STATUS_ALL_ON.equals(silenceStatus) && groupData != null && groupData.meeting != null){
            groupData.meeting.live_status = GroupListData.Meeting.STATUS_LIVE_END;
            liveStatus = GroupListData.Meeting.STATUS_LIVE_END;

            setLiveStatusMsg(groupData);
        }
        if(GroupListData.GroupData.isSlienceStatus(silenceStatus)){
            this.silenceStatus = silenceStatus;
        }
        // The input bar also receives whether a barrage group exists and whether this user is in
        // the block list.
        inputLayout.setSlienceStatus(silenceStatus, !TextUtils.isEmpty(barrageGroupId), adminMap.containsKey(Configure.getLoginUid()));
    }

    /**
     * Only loads history: isLive true means prepend, false means append.
     */
    private void updateInputLayout(boolean isLive){
        int pageSize = normalPageSize;
        // Admin visibility loads history with adminPageSize, and every other value uses
        // normalPageSize.
        if(GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)){
            pageSize = adminPageSize;
        }
        loadHistory(isLive, pageSize);
    }

    /**
     * Returns now in seconds, or 10 seconds past a later message time: with now 1000 and messages
     * at 1005 and 1012, 1005 raises it to 1015, and 1012 stays below that.
     */
    private long nextMsgTime(String targetMsgId) {
        long time = System.currentTimeMillis() / 1000;
        if (allMsgs != null && allMsgs.size() != 0) {
            for (int i = 0; i < allMsgs.size(); i++) {
                if (allMsgs.get(i).time > time) {
                    time = allMsgs.get(i).time + 10;
                }
            }
        }
        return time;
    }

    /**
     * 结束直播
     */
    private void confirmEndLive(){
        if(GroupListData.Meeting.STATUS_LIVE_BEFORE_START.equals(liveStatus)){
            Toast.makeText(getContext(), "直播未开始", Toast.LENGTH_SHORT).show();
        }else{
            final AlertDialog dialog = new AlertDialog(getContext());
            dialog.setMessage("结束直播后，所有人都不可以发言!是否结束直播？");
            dialog.setPositiveButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    RequestUtils.closeMettingOperate(null, groupId, commonListener);
                }
            });
            dialog.show();
        }
    }

    /**
     * A message is playable when it is a sound, or a reply with a sound, and has both a remote URL
     * and a server id.
     */
    private boolean isPlayableSound(MQTTChatMsg msg) {
        return (msg.msgType.equals("sound") || (msg.msgType.equals("reply") && !TextUtils.isEmpty(msg.sound))) && !TextUtils.isEmpty(msg.soundUrl) && !TextUtils.isEmpty(msg.serMsgId);
    }

    /**
     * 筛选出讲师的聊天信息
     */
    private boolean filterTeacherMsgs(boolean refresh) {
        if (groupData != null && groupData.user != null && !TextUtils.isEmpty(groupData.user.user_id)) {
            isEmptyHistory = true;
            List<MQTTChatMsg> filterList = new ArrayList<MQTTChatMsg>();
            for (MQTTChatMsg msg : allMsgs) {
                if (isHost(msg.uid) && !filterList.contains(msg)) {
                    filterList.add(msg);
                }
            }
            msgList.clear();
            msgList.addAll(filterList);
            chatAdapter.notifyDataSetChanged();
            // An empty result with refresh set shows loading and fetches an admin-sized page:
            // prepend during a live, append after it ended.
            if(msgList.size() == 0 && refresh){
                statusTips.showLoading("请稍候...");
                loadHistory(!GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus), adminPageSize);
            }else{
                if(msgList.size() == 0){
                    Toast.makeText(getContext(), "无讲师聊天记录", Toast.LENGTH_SHORT).show();
                }
                statusTips.hide();
            }
            return true;
        } else {
            statusTips.hide();
            return false;
        }
    }

    /**
     * 配合数据库加载聊天记录
     */
    private List<MQTTChatMsg> loadMsgRecords(String groupId) {
        List<MQTTChatMsg> dbMsgList = MQTTChat.getGroupMsgRecord(Utils.getDbDir("group", Configure.getLoginUid()), groupId);
        List<MQTTChatMsg> dbOtherMsgList = new ArrayList<MQTTChatMsg>();
        List<MQTTChatMsg> newerMsgList = new ArrayList<MQTTChatMsg>();

        if (dbMsgList != null) {
            Collections.sort(dbMsgList, new MQTTChatMsg());

            // The sorted list is scanned from its start; every message before the first
            // non-negative msgSeq moves to the other list.
            for (MQTTChatMsg msg : dbMsgList) {
                if (msg.msgSeq >= 0) {
                    break;
                }
                dbOtherMsgList.add(msg);
            }

            for (MQTTChatMsg msg : dbOtherMsgList) {
                dbMsgList.remove(msg);
            }

            if (null != dbOtherMsgList && dbOtherMsgList.size() > 0) {
                dbOtherMsgList = this.sortMsgListByTime(dbOtherMsgList); // 将非msg_seq消息按照时间排序
            }

            // msg_seq从大到小遍历
            for (int i = dbMsgList.size() - 1; i >= 0; i--) {
                // Set-aside messages newer than the current sequenced one are placed in front and
                // removed from the set-aside list.
                if (dbOtherMsgList.size() > 0) { // 只要有新的其它消息，则跟最新的msg_seq消息按时间比较
                    boolean isSorted = false; // 是否已按时间排序
                    for (int j = dbOtherMsgList.size() - 1; j >= 0; j--) {
                        if (dbOtherMsgList.get(j).time > dbMsgList.get(i).time) {
                            newerMsgList.add(0, dbOtherMsgList.get(j));
                            isSorted = true;
                        }
                    }
                    if (isSorted) {
                        for (MQTTChatMsg msg : newerMsgList) {
                            if (dbOtherMsgList.contains(msg)) {
                                dbOtherMsgList.remove(msg);
                            }
                        }
                    }
                }

                // Going from the newest msgSeq down, a gap of 1 or 2 keeps a message and a larger
                // gap ends the run. Example: 17, 18, 20 keep all three; 10, 13, 20 keep only 20.
                if (i == dbMsgList.size() - 1) {
                    newerMsgList.add(0, dbMsgList.get(i));
                } else { // 跟前面的数据判断msg_seq是否连续
                    MQTTChatMsg upperMsg = null;
                    if (i != dbMsgList.size() - 1) {
                        upperMsg = dbMsgList.get(i + 1);
                    } else {
                        upperMsg = newerMsgList.get(0);
                    }
                    if (upperMsg != null) {
                        int between = upperMsg.msgSeq - dbMsgList.get(i).msgSeq;
                        if (between > 0 && between <= 2) {
                            newerMsgList.add(0, dbMsgList.get(i));
                        } else if (between != 0) {
                            break;
                        }
                    }
                }
            }
            // Messages stored with status 3 are shown with status 2 and saved back in that state.
            List<MQTTChatMsg> sendingMsgList = new ArrayList<MQTTChatMsg>();
            for (int i = 0; i < newerMsgList.size(); i++) {
                if (newerMsgList.get(i).status == 3) {
                    sendingMsgList.add(newerMsgList.get(i));
                    newerMsgList.get(i).status = 2;
                }

                // The first message always gets a time tip. A later one gets a tip only when its
                // time differs from the previous message's by more than timeTipInterval. For
                // example, with timeTipInterval 300, times 1000, 1200, 1600 tip the messages at
                // 1000 and 1600.
                if (i == 0) {
                    timeTipMsgIds.add(newerMsgList.get(i).id);
                } else if (i < newerMsgList.size() && Math.abs(newerMsgList.get(i).time - newerMsgList.get(i - 1).time) > timeTipInterval) {
                    timeTipMsgIds.add(newerMsgList.get(i).id);
                }
            }
            saveMsgList(sendingMsgList);
            return newerMsgList;
        }else{
            return null;
        }
    }

    /**
     * 选择图片
     */
    private void showPhotoChooser(){
        final AlertBtmChooseDialog chooseDialog = new AlertBtmChooseDialog(getContext());
        chooseDialog.setChoooseItems(new String[]{"相机拍照", "从本地相册选"});
        chooseDialog.setOnChooseListener(new AlertBtmChooseDialog.OnItemChooseListener() {

            @Override
            public void OnItemChoose(int position) {
                chooseDialog.dismiss();
                if (position == 0) {
                    File folder = new File(Utils.getSdcardPath() + "/DoWhatLib/camera");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    String name = System.currentTimeMillis() + ".img";
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File file = new File(Utils.getSdcardPath() + "/DoWhatLib/camera", name);
                    intent.putExtra("output", Uri.fromFile(file));
                    ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_IMAGE);
                    cameraImagePath = Utils.getSdcardPath() + "/DoWhatLib/camera" + File.separator + name;
                } else if (position == 1) {
                    photoPickerPage = new ChatPhotoPickerPage(getContext());
                    photoPickerPage.setMode(DEFAULT_MODE);
                    photoPickerPage.setDataType(1);
                    photoPickerPage.setChooseMaxNumber(9);
                    photoPickerPage.setOnChooseListener(new ChatPhotoPickerPage.OnChooseImageListener() {

                        @Override
                        public void onChoose(ImageStore.ImageInfo[] images) {
                            if (photoPickerPage != null) {
                                Main.getInstance().closePopupPage(photoPickerPage);
                            }
                            if (images != null && images.length > 0) {
                                sendImages(images);
                            }
                        }
                    });
                    Main.getInstance().popupPage(photoPickerPage);
                }
            }

            @Override
            public void OnCancel() {
                chooseDialog.dismiss();
            }
        });
        chooseDialog.show();
    }

    /**
     * Adds a playable message once; a sound still at a remote address starts downloading right
     * away.
     */
    private void cacheSoundMsg(MQTTChatMsg chatMsg) {
        if (isPlayableSound(chatMsg)) {
            if (!msgMap.containsKey(chatMsg.id)) {
                msgMap.put(chatMsg.id, chatMsg);
                if (!TextUtils.isEmpty(chatMsg.sound) && (chatMsg.sound.startsWith("http"))) {
                    fileLoader.displaySound(chatMsg, chatMsg.soundUrl, false);
                }
            }
        }
    }

    private void resetState() {
    }

    /**
     * Must run before the message is added: it compares with msgList's last row, and labels the
     * message when the gap exceeds timeTipInterval or nothing was labeled yet.
     */
    private void addTimeTipMsgId(MQTTChatMsg msg) {
        if (timeTipMsgIds.size() > 0 && msgList.size() > 0) {
            long margin = msgList.get(msgList.size() - 1).time;
            if (!timeTipMsgIds.contains(msg.id) && Math.abs(msg.time - margin) > timeTipInterval) {
                timeTipMsgIds.add(msg.id);
            }
        } else {
            timeTipMsgIds.add(msg.id);
        }
    }

    /**
     * Withdraws the first message in allMsgs whose server id matches.
     */
    private void withdrawBySerMsgId(String serMsgId) {
        if(TextUtils.isEmpty(serMsgId)){
            return;
        }
        for(int i = 0; i < allMsgs.size(); i++){
            MQTTChatMsg msg = allMsgs.get(i);
            if(msg != null && !TextUtils.isEmpty(msg.serMsgId) && msg.serMsgId.equals(serMsgId)){
                withdrawMsg(msg);
                break;
            }
        }
    }

    /**
     * Starts the member-paging chain at the current offset, at most once every five seconds and
     * only when no chain is running.
     */
    private void getMemberList() {
        if(System.currentTimeMillis() - lastMemberRequestTime > 5 * 1000){
            lastMemberRequestTime = System.currentTimeMillis();
            if(!loadingMembers){
                loadingMembers = true;
                RequestUtils.getGroupMemberData(groupId, memberOffset, 100, memberListListener);
            }
        }
    }

    /**
     * Builds a local status row for the current talk status, with empty content for any other
     * status.
     */
    private MQTTChatMsg getSilenceMsg() {
        String content = "";
        if(GroupListData.GroupData.SILENCE_STATUS_OFF.equals(silenceStatus)){
            content = "已解除禁言 ，可以发言";
        }else if(GroupListData.GroupData.SILENCE_STATUS_ALL_ON.equals(silenceStatus)){
            content = "直播互动已结束";
        }else if(GroupListData.GroupData.SILENCE_STATUS_ON.equals(silenceStatus)){
            content = "已开启禁言模式,听众可发弹幕";
        }
        MQTTChatMsg msg = new MQTTChatMsg();
        msg.type = 1;
        msg.msgType = "tips";
        msg.content = content;
        msg.uid = Configure.getLoginUid();
        msg.time = System.currentTimeMillis() / 1000;
        msg.status = 1;
        msg.msgDst = "group";
        msg.groupId = groupId;
        msg.id = MQTTChat.getInstance().buildMsgId();
        return msg;
    }

    @SuppressLint("SimpleDateFormat")
    private String getSoundFileName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String path = Utils.getSdcardPath() + "/DoWhatLib/appdata/voice";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String str = format.format(new Date()) + "_" + ((int) (Math.random() * 100000));
        str = str.replaceAll(" ", "_").replaceAll(":", "_");
        return path + "/" + new File(str).getName() + ".spx";
    }
    private static final int MSG_SCROLL_BOTTOM = 2;
    /**
     * Request code of the camera intent, checked again in onActivityResult_2.
     */
    private static final int REQUEST_CODE_IMAGE = 99;
    /**
     * Image list built by findImageIndex and shown by showImageBrowser.
     */
    private ImageStore.ImageInfo[] imageInfos;

    /**
     * Timer started by startRefreshTimer and cancelled by stopRefreshTimer.
     */
    private Timer refreshTimer;
    private TimerTask refreshTimerTask;
    /**
     * Viewer's role in the group from setGroupData; canSpeak and toggleSilence read it.
     */
    private String userRole;

    /**
     * Wake lock taken in initViews and released by finishRecord and onClose.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Rewards the host after the user picks an amount; the host cannot reward themself, and
     * nothing happens without host or meeting data.
     */
    private void showRewardDialog(){

        if(groupData == null || groupData.user == null || groupData.meeting == null)
            return;

        if(isHost(Configure.getLoginUid())){
            Toast.makeText(getContext(), "不能给自己打赏哦", Toast.LENGTH_SHORT).show();
            return;
        }

        RewardDialog dialog = new RewardDialog(getContext());
        dialog.setUser(groupData.user, getUserAvatar(groupData.user.user_id));
        dialog.setOnChooseRewardValueListener(new RewardDialog.OnChooseRewardValueListener() {
            @Override
            public void onChooseValue(float value) {

                RequestUtils.reward(groupData.meeting.share_id, groupData.user.user_id, "" + value, new OnResponseListener<RewardData>(){

                    public void handleRewardData(RewardData data){
                    }

                    // A successful answer with a payment URL opens payment; result code -1 means
                    // cancelled and 1 success, anything else failure.
                    public void handleRewardResult(RewardData data, String msg, int statusCode){

                        if(progressDialog != null)
                            progressDialog.dismiss();

                        if(data != null){
                            if(DataResult.isSuccess(data.result) && data.pay_url != null){
                                YYPay.startPay((Activity) getContext(), data.pay_url, new OnPayFinishListener() {
                                    @Override
                                    public void onPayFinish(int pay_result_code, String pay_result_msg, String order_type) {
                                        if(pay_result_code == -1){// 支付被取消
                                            Toast.makeText(getContext(), "支付已取消", Toast.LENGTH_SHORT).show();
                                        }else if(pay_result_code == 1){
                                            String str = pay_result_msg == null ? "支付成功" : pay_result_msg;
                                            Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                                        }else{
                                            String str = pay_result_msg == null ? "支付失败" : pay_result_msg;
                                            Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }else{
                                String str = data.message == null ? "打赏失败" : data.message;
                                Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getContext(), "打赏失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCacheCallback(RewardData data) {
                        handleRewardData(data);
                    }

                    @Override
                    public void onRequestStateChange(RequestContoller.RequestState state) {

                        // The dialog is shown on every state change unless already showing; the
                        // response dismisses it.
                        if(progressDialog == null){
                            progressDialog = new ProgressDialog(getContext());
                        }

                        if(!progressDialog.isShowing()){
                            progressDialog.setMessage("请稍候...");
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onResponse(RewardData data, String msg, int statusCode) {
                        handleRewardResult(data, msg, statusCode);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Opens a viewer for a message's image; findImageIndex rebuilds imageInfos from allMsgs so
     * neighbouring images can be browsed.
     */
    private void showImageBrowser(MQTTChatMsg msg){
        ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
        imageBrowser.showTitle(false);
        imageBrowser.startAnimation(AnimationUtils.loadAnimation(getContext(), R.drawable.dw_menu_animation_alpha_in));
        int defaultIndex = findImageIndex(msg.id);
        imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/DoWhatLib/appdata/chatrec");
        // An index beyond the list restarts at the first image; -1 means the message was not found
        // and it is shown alone.
        if(defaultIndex >= imageInfos.length){
            defaultIndex = 0;
        }
        if(defaultIndex == -1){//单张图片
            ImageStore.ImageInfo info = new ImageStore.ImageInfo();
            if(!TextUtils.isEmpty(msg.image) && new File(msg.image).exists()){
                info.image = msg.image;
            }else{
                info.image = msg.imageUrl;
            }
            if(!TextUtils.isEmpty(msg.orgImage)){
                if(new File(msg.orgImage).exists()){
                    info.original = msg.orgImage;
                }else if(!TextUtils.isEmpty(msg.orgImageUrl)){
                    info.original = msg.orgImageUrl;
                }
            }else if(!TextUtils.isEmpty(msg.orgImageUrl)){
                info.original = msg.orgImageUrl;
            }
            imageBrowser.setImages(new ImageStore.ImageInfo[]{info}, 0);
        }else if(imageInfos != null){
            imageBrowser.setImages(imageInfos, defaultIndex);
        }
        Main.getInstance().popupPage(imageBrowser);
    }

    /**
     * 是否为群主
     * */
    private boolean isHost(String userId){
        return groupData != null && groupData.user != null && !TextUtils.isEmpty(groupData.user.user_id) &&
                groupData.user.user_id.equals(userId);
    }

    /**
     * 滚到最前面
     * */
    private void scrollToTop(){
        if(pollTask != null){
            pollTask.resetFirst();
        }
        msgListView.post(new Runnable() {
            @Override
            public void run() {

                // Near the top the list scrolls smoothly; further away it jumps to the first row
                // and then settles.
                boolean smooth = firstVisibleIndex < 20;
                if(smooth){
                    msgListView.smoothScrollToPosition(0, 0);
                }else{
                    msgListView.setSelection(0);
                    msgListView.smoothScrollToPosition(0, 0);
                }
            }
        });
    }

    /**
     * Sends with reply conversion enabled.
     */
    private void sendChatMsg(MQTTChatMsg msg){
        sendGroupMsg(msg, false);
    }

    /**
     * Relies on the MANAGER role that setGroupData gives each manager in memberMap.
     */
    private boolean isManager(String userId){
        return !TextUtils.isEmpty(userId) && memberMap.containsKey(userId)
                && GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(memberMap.get(userId).user_role);
    }

    /**
     * 滚到最后面
     * */
    private void scrollToBottom(){
        if(pollTask != null){
            pollTask.resetFirst();
        }
        msgListView.post(new Runnable() {
            @Override
            public void run() {
                int last = msgList.size() - 1;
                boolean smooth = totalCount - (firstVisibleIndex + lastSeenCount) < 20;
                if(smooth){
                    msgListView.smoothScrollToPosition(last, last);
                }else{
                    msgListView.setSelection(last);
                    msgListView.smoothScrollToPosition(last, last);
                }
            }
        });
    }

    /**
     * A match on either msgSeq or id counts as already held.
     */
    private boolean containsMsg(MQTTChatMsg msg){
        for(int i = allMsgs.size() - 1; i >= 0; i--){
            if(allMsgs.get(i).msgSeq == msg.msgSeq || allMsgs.get(i).id.equals(msg.id)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as the barrage panel: the user is in the block list.
     */
    private boolean isBlocked(String userId){
        return !TextUtils.isEmpty(userId) && adminMap.containsKey(userId);
    }

    /**
     * Without permission only a toast appears. Any clip playing is stopped first, and the take
     * runs on a worker thread.
     */
    private void startRecord(){
        if(Utils.checkPermission(getContext(), "android.permission.RECORD_AUDIO")){
            recordTips.setVisibility(View.VISIBLE);
            // The worker keeps its own reference, so a later take replacing recorder does not
            // change this one.
            final Recorder currentRecorder = recorder = new Recorder();
            if(speexPlayer != null && speexPlayer.isPlaying()){
                resetState();
                speexPlayer.stop();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    currentRecorder.setOnRecordListener(recordListener);
                    final MQTTChatMsg msg = new MQTTChatMsg();
                    msg.type = 1;
                    msg.time = System.currentTimeMillis() / 1000L;
                    msg.status = 0;
                    msg.sound = getSoundFileName();
                    msg.msgType = "sound";
                    msg.msgDst = "group";
                    msg.groupId = groupId;
                    msg.id = MQTTChat.getInstance().buildMsgId();
                    currentRecorder.setSendingMessage(msg);
                    // 阻塞直到录音结束
                    currentRecorder.recordAndSend(null, msg.sound, null);
                    msg.soundLength = currentRecorder.getDuration();
                    // A cancelled or empty take deletes its file; any other take is added to the
                    // list and sent on the main looper.
                    if(currentRecorder.isCanceled() || currentRecorder.getDuration() == 0){
                        PLog.out("cancel send sound");
                        new File(msg.sound).delete();
                    }
                    if(!currentRecorder.isCanceled() && currentRecorder.getDuration() > 0){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                addMsgToList(msg, true);
                                sendChatMsg(msg);
                                chatAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }).start();
        }else{
            Toast.makeText(getContext(), "录音权限已被禁止,请开启后再使用语音", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Text that is only whitespace is rejected with a toast. Status 2 marks a message that may be
     * sent, 0 one that will fail.
     */
    private void sendText(String content){
        if(!TextUtils.isEmpty(content) && content.trim().length() >= 1){
            MQTTChatMsg msg = new MQTTChatMsg();
            msg.type = 1;
            msg.status = canSpeak() ? 2 : 0;
            msg.content = content;
            msg.msgDst = "group";
            msg.groupId = groupId;
            msg.id = MQTTChat.getInstance().buildMsgId();
            msg.time = System.currentTimeMillis() / 1000L;
            // 普通成员在禁言时发弹幕
            if(barrageLayout != null && !isManager(Configure.getLoginUid()) && !isHost(Configure.getLoginUid())
                    && GroupListData.GroupData.SILENCE_STATUS_ON.equals(silenceStatus)){
                // A silenced ordinary member's text goes to the barrage group and is not added to
                // the chat list.
                msg.groupId = barrageGroupId;
                barrageLayout.sendMsg(msg);
            }else{
                sendChatMsg(msg);
                addMsgToList(msg, true);
                scrollToBottom();
            }
        }else{
            Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds imageInfos from allMsgs, preferring local files over URLs, and returns the index of
     * msgId or -1.
     */
    private int findImageIndex(String msgId){
        List<MQTTChatMsg> list = filterImageMsgs(allMsgs);
        int index = -1;
        if(list != null){
            imageInfos = new ImageStore.ImageInfo[list.size()];
            for(int i = 0; i < list.size(); i++){
                MQTTChatMsg msg = list.get(i);
                if(!TextUtils.isEmpty(msg.image)){
                    ImageStore.ImageInfo info = new ImageStore.ImageInfo();
                    if(new File(msg.image).exists()){
                        info.image = msg.image;
                    }else{
                        info.image = msg.imageUrl;
                    }
                    if(!TextUtils.isEmpty(msg.orgImage)){
                        if(new File(msg.orgImage).exists()){
                            info.original = msg.orgImage;
                        }else if(!TextUtils.isEmpty(msg.orgImageUrl)){
                            info.original = msg.orgImageUrl;
                        }
                    }else if(!TextUtils.isEmpty(msg.orgImageUrl)){
                        info.original = msg.orgImageUrl;
                    }
                    imageInfos[i] = info;
                    if(msgId.equals(list.get(i).id)){
                        index = i;
                    }
                }
            }
        }
        return index;
    }

    private void stopRecord(){
        finishRecord();
    }

    private void finishRecord(){
        // Recording ends here, so the wake lock taken in initViews is released.
        releaseWakeLock();
        recordTips.setVisibility(View.GONE);
        if(recorder != null){
            recorder.stop();
            // A take under one unit of duration shows an icon toast that the recording was too
            // short.
            if(!recorder.isCanceled() && recorder.getDuration() >= 1){
                recorder.getSendingMessage();
                System.out.println("send--" + System.currentTimeMillis());
            }else if(recorder.getDuration() < 1){
                // 录音时间太短
                ImageView view = new ImageView(getContext());
                view.setImageResource(R.drawable.dw_chat_sound_short_time_icon);
                android.widget.Toast toast = new android.widget.Toast(getContext());
                toast.setDuration(android.widget.Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(view);
                toast.show();
            }
        }
    }

    /**
     * Stops the animation of rows whose sound matches the path or its local copy; a null path
     * stops every sound row.
     */
    private void stopSound(String path){
        int childCount = msgListView.getChildCount();
        for(int i = 0; i < childCount; i++){
            View child = msgListView.getChildAt(i);
            if(child instanceof ChatAdapter.SoundAction && child instanceof ChatAdapter.BaseAction){
                MQTTChatMsg itemInfo = ((ChatAdapter.BaseAction) child).getItemInfo();
                ChatAdapter.SoundAction soundAction = (ChatAdapter.SoundAction) msgListView.getChildAt(i);
                if(path == null || itemInfo.sound.equals(path) || itemInfo.sound.equals(fileLoader.getLocalPath(path))){
                    soundAction.stop();
                }
            }
        }
    }

    private void cancelRecord(){
        recordTips.setVisibility(View.GONE);
        if(recorder != null){
            recorder.cancel();
        }
    }

    private void hideReplyLayout(){
        replyMode = false;
        replyLayout.setVisibility(View.GONE);
    }

    /**
     * ALL_ON silences everyone; ON silences all but the host and managers; any other status allows
     * talking.
     */
    private boolean canSpeak(){
        return !GroupListData.GroupData.SILENCE_STATUS_ALL_ON.equals(silenceStatus)
                && (!GroupListData.GroupData.SILENCE_STATUS_ON.equals(silenceStatus)
                || GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(userRole)
                || GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(userRole));
    }

    private void removeChatListeners(){
        if(MQTTChat.getInstance() != null){
            MQTTChat.getInstance().removeConnectListener(connectListener);
            MQTTChat.getInstance().removeReceiveListener(receiveListener);
        }
    }

    /**
     * Starts the one-second ticker only once. The first tick comes after one second; every 60th
     * tick, a minute at 1000 ms, refreshes the member count.
     */
    private void startRefreshTimer(){
        if(refreshTimerTask == null){
            refreshTimerTask = new TimerTask() {
                private int tickCount = 0;

                @Override
                public void run() {
                    tickCount++;
                    // 每60次刷新一次在线人数
                    if(tickCount > 0 && tickCount % 60 == 0){
                        RequestUtils.getGroupMemberNum(groupId, null, memberCountListener);
                    }
                    // The countdown ticks while its remaining seconds are not negative, posted to
                    // the main looper because Timer runs on its own thread.
                    if(countdownLayout.getRemainSeconds() >= 0L){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                countdownLayout.tick();
                            }
                        });
                    }
                }
            };
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTimerTask, 1000L, delayMs);
        }
    }

    /**
     * Stops both the timer and its task.
     */
    private void stopRefreshTimer(){
        if(refreshTimer != null){
            refreshTimer.cancel();
        }
        if(refreshTimerTask != null){
            refreshTimerTask.cancel();
        }
    }

    /**
     * Applies a group record. New groups are registered with GroupManager and known ones
     * announced, except when the live has ended; a stored member list is kept.
     */
    private void setGroupData(GroupListData.GroupData data){
        if(data != null && !TextUtils.isEmpty(data.group_id)){
            GroupListData.GroupData storedData = GroupManager.getInstance().getGroupData(data.group_id);
            if(storedData == null){
                if(!TextUtils.isEmpty(barrageGroupId)){
                    data.barrage_group_id = barrageGroupId;
                }
                if(data.meeting == null || !GroupListData.Meeting.STATUS_LIVE_END.equals(data.meeting.live_status)){
                    GroupManager.getInstance().addGroup(Configure.getLoginUid(), data);
                }
            }else{
                if(!TextUtils.isEmpty(barrageGroupId)){
                    data.barrage_group_id = barrageGroupId;
                }
                if(data.meeting == null || !GroupListData.Meeting.STATUS_LIVE_END.equals(data.meeting.live_status)){
                    GroupManager.getInstance().notifyTopics();
                }
            }
            groupData = data;
            silenceStatus = data.talk_status;
            groupId = data.group_id;
            userRole = data.user_role;
            titleView.setText(data.title);
            inputLayout.setUserRole(userRole);
            // The stored member list replaces the response's, so paged members survive a refresh.
            if(storedData != null && storedData.member != null){
                groupData.member = storedData.member;
            }
            // A barrage group shows the side panel and links it to both group ids.
            if(!TextUtils.isEmpty(barrageGroupId)){
                barrageLayout.setVisibility(View.VISIBLE);
                barrageLayout.setGroupId(barrageGroupId);
                barrageLayout.setBlockGroupId(groupId);
            }else{
                barrageLayout.setVisibility(View.GONE);
            }
            if(data.notice != null && data.notice.isResult()){
                showNotice(data.notice, false);
            }
            // A live not yet ended starts the refresh timer; an ended one forces ALL_ON for the
            // steps below.
            if(data.meeting != null){
                liveStatus = data.meeting.live_status;
                inputLayout.setLiveStatus(data.meeting.live_status);
                if(GroupListData.Meeting.STATUS_LIVE_END.equals(data.meeting.live_status)){//直播结束
                    silenceStatus = GroupListData.GroupData.SILENCE_STATUS_ALL_ON;
                }else{
                    startRefreshTimer();
                }
            }
            // Managers and the host get their roles set before entering memberMap, and their
            // avatars start downloading.
            if(groupData.manager != null){
                for(User user : groupData.manager){
                    user.user_role = GroupListData.GroupData.USER_IDENTIFY_MANAGER;
                    memberMap.put(user.user_id, user);
                    setUserIcon(user.user_icon);
                }
            }
            if(groupData.user != null){
                groupData.user.user_role = GroupListData.GroupData.USER_IDENTIFY_ADMIN;
                memberMap.put(groupData.user.user_id, groupData.user);
                setUserIcon(groupData.user.user_icon);
            }
            // adminMap is rebuilt from the block list on every refresh.
            adminMap.clear();
            if(groupData.block != null){
                for(User user : groupData.block){
                    if(user != null && !TextUtils.isEmpty(user.user_id)){
                        adminMap.put(user.user_id, user);
                    }
                }
            }
            if(groupData.member != null){
                for(User user : groupData.member){
                    memberMap.put(user.user_id, user);
                }
            }
            // The countdown shows only before the live start and while time remains.
            if(data.meeting != null && GroupListData.Meeting.STATUS_LIVE_BEFORE_START.equals(data.meeting.live_status)
                    && data.meeting.getBeforeStartTime() > 0L){
                countdownLayout.setVisibility(View.VISIBLE);
                countdownLayout.setRemainSeconds(data.meeting.getBeforeStartTime());
            }else{
                countdownLayout.hide();
            }
            // Runs after liveStatus is set above, since it reads the meeting state.
            updateSilenceStatus(silenceStatus);
            setLiveStatusMsg(data);
            // Pulling up is enabled only after the live ended, when append-direction history is
            // meaningful.
            if(data.meeting != null){
                if(!GroupListData.Meeting.STATUS_LIVE_END.equals(data.meeting.live_status)){
                    refreshLayout.setBottomEnable(false);
                }else{
                    refreshLayout.setBottomEnable(true);
                }
            }
            // The first record that carries a meeting starts the chat and shows the input guide.
            if(data.meeting != null && !isReady){
                initChat(data.group_id);
                inputLayout.showGuide();
            }
        }
    }

    /**
     * Shows the live label as state plus join count, for example "直播中 120人", and only when no
     * barrage group exists; otherwise the barrage panel shows the count.
     */
    private void setLiveStatusMsg(GroupListData.GroupData data){
        if(data.meeting != null && !TextUtils.isEmpty(data.meeting.live_status)){
            if(TextUtils.isEmpty(barrageGroupId)){
                String status = GroupListData.Meeting.STATUS_LIVE_START.equals(data.meeting.live_status)
                        ? "直播中"
                        : GroupListData.Meeting.STATUS_LIVE_BEFORE_START.equals(data.meeting.live_status)
                        ? "直播未开始" : "直播回看";
                liveStatusPanel.setVisibility(View.VISIBLE);
                liveStatusPanel.setLabel(status + " " + data.meeting.join_num + "人");
                liveStatusPanel.setStatus(data.meeting.live_status);
            }else{
                liveStatusPanel.setVisibility(View.GONE);
            }
            if(barrageLayout != null){
                if(TextUtils.isEmpty(barrageGroupId)){
                    barrageLayout.setVisibility(View.GONE);
                }else{
                    barrageLayout.setVisibility(View.VISIBLE);
                    barrageLayout.setJoinNum(data.meeting.join_num + "人");
                }
            }
        }else{
            liveStatusPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads an avatar at 100 scaled pixels, caches it by URL and redraws both lists on the
     * main looper.
     */
    private void setUserIcon(String url){
        imageLoader.dnImg(url, Utils.getRealPixel2(100), new DnImg.OnDnImgListener() {
            @Override
            public void onFinish(String imgUrl, String path, Bitmap bitmap) {
                imageCache.put(imgUrl, bitmap);
                if(imgUrl != null && bitmap != null){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(barrageLayout != null){
                                barrageLayout.notifyDataSetChanged();
                            }
                            chatAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onProgress(String imgUrl, int downloaded, int total) {}
        });
    }

    /**
     * Takes a wake lock that keeps the screen on and wakes it when acquired; it is created once
     * and acquired only if not held.
     */
    private void acquireWakeLock(){
        if(wakeLock == null){
            wakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "Recorder Lock");
        }
        if(wakeLock != null && !wakeLock.isHeld()){
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock(){
        if(wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
        }
    }

    /**
     * Returns the cached avatar or the default one; a cache miss starts a download, and an unknown
     * user starts a member fetch.
     */
    protected Bitmap getUserAvatar(String userId){
        User user = memberMap.get(userId);
        if(user != null){
            Bitmap bitmap = imageCache.get(user.user_icon);
            if(bitmap == null){
                setUserIcon(user.user_icon);
            }
            return bitmap == null ? defaultAvatar : bitmap;
        }
        getMemberList();
        return defaultAvatar;
    }

    /**
     * Unknown users are queued and fetched, and null is returned until the member chain adds them
     * and the adapter redraws.
     */
    public User getUserInfo(String userId){
        if(memberMap.containsKey(userId)){
            return memberMap.get(userId);
        }
        if(!TextUtils.isEmpty(userId)){
            pendingUserIds.put(userId, userId);
        }
        getMemberList();
        return null;
    }
    private boolean hasNotice;
    private int noticeShowCount;
    private boolean isKeyboardShown;
    private boolean isPageStopped;

    /**
     * For an ended live the whole list is shown. Otherwise only the latest five rows not marked
     * withdraw are kept, plus a status row unless talking is allowed.
     */
    public void initChatMsg(List<MQTTChatMsg> list, boolean scroll) {
        if (GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus)) {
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
                    msgList.addAll(list);
                }
                // Example: eight messages with the seventh a withdraw keep messages 3, 4, 5, 6 and
                // 8, then the status row.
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
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
        boolean handled = true;
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK && cameraImagePath != null) {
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
        return inputLayout.onBack();
    }

    @Override
    public void onClose() {
        super.onClose();
        // Set first so callbacks still running stop adding data.
        closing = true;
        stopRefreshTimer();
        if (recorder != null && recorder.isRecording()) {
            inputLayout.cancelRecord();
        }
        releaseWakeLock();
        if (countdownLayout != null) {
            // remember the remaining countdown for the next time the group is opened
            GroupListData.GroupData data = GroupManager.getInstance().getGroupData(groupId);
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
            fileLoader.removeOnLoadSoundFinishListener(loadSoundFinishListener);
            fileLoader.shutdown();
        }
        if (imageCache != null) {
            imageCache.clear();
        }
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
        removeChatListeners();
        Utils.hideInput((Activity) getContext());
        Event.removeListener(eventListener);
        RequestUtils.removeOnResponseListener(newerHistoryListener);
        RequestUtils.removeOnResponseListener(latestHistoryListener);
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
        // The input bar gets the size first; a shrinking page means the keyboard opened, which
        // hides the float bar.
        this.inputLayout.onPageSizeChanged(w, h, oldw, oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        // the page shrinks when the soft keyboard comes up
        if (oldh > h) {
            isKeyboardShown = true;
            updateFloatBar(false);
        } else {
            isKeyboardShown = false;
        }
        // A list at the bottom stays at the bottom after resizing.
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
        // A pending notice is shown again at most twice.
        if (hasNotice && noticeShowCount < 2) {
            noticeShowCount++;
            showNotice(groupData.notice, true);
        }
        if (unreadCount > 0 && totalCount > lastSeenCount) {
            updateUnreadTip(true);
        } else {
            updateUnreadTip(false);
        }
        // When the page returns during a live with an empty list, local records are reloaded; the
        // very first start is skipped by hasNewMsg.
        if (!hasNewMsg && !TextUtils.isEmpty(liveStatus) && !GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus)
                && (msgList == null || msgList.size() == 0) && groupId != null) {
            loadGroupMsgs(groupId);
        }
        hasNewMsg = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A recording is cancelled when the page stops.
        if (recorder != null && recorder.isRecording()) {
            inputLayout.cancelRecord();
        }
        Utils.hideInput((Activity) getContext());
        isPageStopped = true;
    }

    /**
     * Plays a message's voice and returns true only when playback started; otherwise a download
     * may have been started instead.
     */
    public boolean playSound(MQTTChatMsg msg) {
        boolean played = false;
        speexPlayer.stop();
        if (msg != null) {
            resetState();
            // Others' messages play from their local copy when one exists.
            if (msg.type == 2 && fileLoader.getLocalPath(msg.sound) != null) {
                speexPlayer.setSpxFile(fileLoader.getLocalPath(msg.sound));
            } else {
                // A remote sound only starts a download and returns false; the loader callback may
                // resume the sequence.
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
            // Others' messages are marked with sound status 2 and saved, so the row redraws as
            // played.
            if (msg.type == 2) {
                msg.soundStatus = 2;
                saveMsgsToDb(new MQTTChatMsg[]{msg});
                chatAdapter.notifyDataSetChanged();
            }
            speexPlayer.play();
            playingMsg = msg;
            played = true;
        }
        return played;
    }

    /**
     * Stores the id and requests group data; setGroupData follows in the response.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
        setGroupIds(groupId, barrageGroupId);
    }

    public void setGroupIds(String groupId, String barrageId) {
        RequestUtils.getGroupData(groupId, groupDataListener);
    }

    @Override
    public void setParams(HashMap<String, String> map) {
        if (map != null) {
            // The barrage id is read before the group id, so setGroupData already sees it when the
            // response arrives.
            if (map.containsKey("barrage_group_id")) {
                barrageGroupId = map.get("barrage_group_id");
            }
            if (map.containsKey("group_id")) {
                setGroupId(map.get("group_id"));
            }
        }
    }


    /**
     * Settings row: an icon on the left, a title, then an arrow or a switch on the right, with an
     * optional subtitle and divider.
     */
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

            // Transparent rounded background normally, light grey when pressed.
            setBackground(Utils.newSelector(context, radiusTransparentBg, radiusHoverBg));

            LayoutParams layoutParams = new LayoutParams(Utils.getRealPixel2(40), Utils.getRealPixel2(40));//Icon
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.leftMargin = Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin));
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
            layoutParams4.rightMargin = Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin));
            arrowIcon = new ImageView(context);
            arrowIcon.setId(Utils.generateViewId());
            arrowIcon.setBackgroundResource(R.drawable.dw_framework_arrows);
            addView(arrowIcon, layoutParams4);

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
            layoutParams6.leftMargin = Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin));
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
         * Each call adds a new icon right of the title.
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


        /**
         * Switch and arrow share the right edge, so only one is visible.
         */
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


    /**
     * Header and footer style for pull-to-refresh: one animated image started when added; the
     * state callbacks do nothing.
     */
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


    /**
     * Live label panel: a dot and text on a dark translucent rounded background.
     */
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
         * A red dot while the live runs, grey otherwise.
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

    /**
     * Countdown until the live start in days, hours and minutes, with a close button that only
     * hides it.
     */
    private class CountdownView2 extends RelativeLayout {
        private TimeBlock dayBlock;
        private TimeBlock hourBlock;
        private TimeBlock minuteBlock;
        private ImageView closeButton;
        /**
         * -1 until set; a negative value stops the refresh timer from ticking it.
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
                    setVisibility(GONE);
                }
            });
        }

        public void tick() {
            // Subtracts the timer period in seconds; at zero the live counts as started and the
            // group is reloaded.
            remainSeconds -= delayMs / 1000;
            setRemainSeconds(remainSeconds);
            // countdown reached zero: the live has started, reload the group
            if (remainSeconds == 0) {
                liveStatus = GroupListData.Meeting.STATUS_LIVE_START;
                if (groupData != null && groupData.meeting != null) {
                    groupData.meeting.live_status = liveStatus;
                }
                setLiveStatusMsg(groupData);
                RequestUtils.getGroupData(groupId, groupDataListener);
            }
        }

        /**
         * A positive value keeps the timer running and splits the seconds. Example: 90061 gives 1
         * day and 3661 left, hour 1, and 61 seconds round up to minute 2.
         */
        public void setRemainSeconds(long remainSeconds) {
            this.remainSeconds = remainSeconds;
            if (remainSeconds > 0) {
                startRefreshTimer();
                int day = (int) (remainSeconds / (24 * 3600));
                remainSeconds = remainSeconds % (24 * 3600);
                int hour = (int) (remainSeconds / 3600);
                // minutes are rounded up
                int minute = (int) (remainSeconds % 3600 / 60 + (remainSeconds % 60 > 0 ? 1 : 0));
                // Rounding up can reach 60 minutes or 24 hours, so those carry over: 3599 seconds
                // becomes 1 hour 0 minutes.
                if (minute == 60) {
                    hour += 1;
                    minute = 0;
                }
                if (hour == 24) {
                    day += 1;
                    hour = 0;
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
     * Hides the float bar and the back-to-play button two seconds after their last reset, counting
     * in 50 ms steps on its own thread.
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

        /**
         * Called from the main looper to restart one timer; the volatile fields let the worker see
         * it.
         */
        public void resetFirst() { firstElapsed = 0; firstPending = true; }
        public void resetSecond() { secondElapsed = 0; secondPending = true; }
        public boolean isFinished() { return finished; }


        @Override
        public void run() {
            resetFirst();
            resetSecond();
            // Runs until both timers pass 2000 ms; each reset pushes its end back.
            while (firstElapsed < FIRST_DELAY_MS || secondElapsed < SECOND_DELAY_MS) {
                firstElapsed  += stepMs;
                secondElapsed += stepMs;

                // Once a timer passes its delay the matching hide is posted on every step until
                // the loop ends.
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

                try { Thread.sleep(stepMs); } catch (InterruptedException e) { e.printStackTrace(); }
            }
            // Tells callers a new PollTask is needed for the next show.
            finished = true;
        }

    }
}
