package com.gardenix.lib.msgs;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.gardenix.lib.common.statistics.ThirdPartyStat;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.ProgressDialog;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.ctrls.Toast;
import com.gardenix.lib.ctrls.TopBar;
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
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.JSONQuery;
import com.gardenix.lib.utils.LogWriter;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is the group chat page. allMsgs holds every message loaded or received, and msgList holds
 * what the adapter shows, filtered by visType.
 */
public class ChatGroupPage extends BasePage {

    private static final int DEFAULT_MODE = 1;

    private MessageProgressBar progressBar;
    private MQTTChatMsg playingMsg;
    private SpeexPlayer speexPlayer;
    private boolean isPlaying;
    private boolean autoPlayPending;
    private StatusTips statusTips;
    private ImageView scrollTopBtn;
    private ImageView bottomButton;
    private MQTTChatMsg playingMsg2;
    private String playingMsgId;
    private MQTTChatMsg lastMsg;
    private boolean allNewerLoaded;
    private String groupId;
    private boolean allOlderLoaded;
    private volatile boolean isPaused;
    private boolean isMoveOut;
    private Recorder recorder;
    private int totalCount;
    private String groupId2;
    private String silenceStatus;
    private GroupListData.GroupData groupData;
    private String liveStatus;
    private ProgressDialog progressDialog;
    private volatile boolean isDestroyed;
    private volatile boolean closing;
    private PullToRefreshLayout refreshLayout;
    private BarrageChatLayout barrageLayout;
    private ListView msgListView;
    private TopBar topBar;
    private ImageButton backButton;
    private RelativeLayout headerLayout;
    private GroupChatInputLayout inputLayout;
    private RelativeLayout replyLayout;
    private TextView noticeText;
    private ImageView avatarView;
    private RecordVoiceTips recordTips;
    private MemberPanel contentHandler;
    private CountdownView2 countdownLayout;
    private RelativeLayout backToPlayLayout;
    private RelativeLayout unreadTipLayout;
    private FileLoader fileLoader;
    private Bitmap cachedBitmap;
    private final String httpPrefix;
    private MemoryCache imageCache;
    private Bitmap defaultAvatar;
    private String visType;
    private volatile int unreadCount;
    // minimum gap between two messages above which a time label is shown
    private long lastRefreshTime;
    private List<MQTTChatMsg> msgList;
    /**
     * msgMap is cleared together with both message lists when receipt finds too large a sequence
     * gap.
     */
    private ConcurrentHashMap<String, MQTTChatMsg> msgMap;
    private List<MQTTChatMsg> allMsgs;
    private List<String> selectedMsgIds;
    private boolean replyMode;
    private Event.OnEventListener eventListener;
    private Runnable refreshTask;
    private ChatAdapter chatAdapter;
    private HashMap<String, User> memberMap;
    private HashMap<String, User> adminMap;
    private ConcurrentHashMap<String, String> pendingUserIds;
    private DnImg imageLoader;
    boolean init;
    private OnResponseListener<GroupListData.GroupData> groupDataListener;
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
    private int historyOffset;
    private int newerOffset;
    private boolean autoScroll;
    private int normalVisType;
    private int adminVisType;
    private PullToRefreshLayout.OnRefreshListener refreshListener;
    private String cameraImagePath;
    private GroupChooseMoreList.OnItemChooseListener itemChooseListener;
    private GroupChatInputLayout.OnRecordLayoutListener recordLayoutListener;
    private GroupChatInputLayout.OnInputOperatListener inputOperatListener;
    private AudioRecordHandler.OnRecordListener recordListener;
    private Handler uiHandler;
    private View.OnClickListener clickListener;
    private HashMap<String, String> extraParams;
    private FileLoader.LoadSoundFinishListener loadSoundFinishListener;
    private int delayMs;
    private OnResponseListener<GroupMemberData> memberCountListener;
    boolean hasNewMsg;
    private int initialIndex;

    /**
     * This orders only MsgTimeComparator instances by their time field. Any other pair compares as
     * equal.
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
            return lhs instanceof MsgTimeComparator && rhs instanceof MsgTimeComparator
                    ? (int) (((MsgTimeComparator) lhs).time - ((MsgTimeComparator) rhs).time) : 0;
        }
    }

    /**
     * The constructor builds every listener first and calls initViews last. Field order matters
     * here because several listeners are only assigned further down.
     */
    public ChatGroupPage(Context context) {
        super(context);
        httpPrefix = "http";
        imageCache = new MemoryCache();
        defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.dw_defaultpic);
        visType = GroupChatInputLayout.VIS_TYPE_ALL;
        unreadCount = 0;
        lastRefreshTime = 240L;
        msgList = new ArrayList<>();
        msgMap = new ConcurrentHashMap<>();
        // allMsgs is copy-on-write, so the index and for-each loops over it do not fail when
        // another callback adds or clears entries meanwhile.
        allMsgs = new CopyOnWriteArrayList<>();
        selectedMsgIds = new ArrayList<>();
        replyMode = false;
        eventListener = new Event.OnEventListener() {

            @Override
            public void onEvent(final EventId eventId, final Object[] args) {
                // Events may arrive on any thread. All list and adapter changes happen inside this
                // post on the main looper.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (EventId.ADD_MSG == eventId) {
                            if (args != null && args.length > 0) {
                                for (int i = 0; i < args.length; i++) {
                                    if (args[i] instanceof MQTTChatMsg) {
                                        MQTTChatMsg msg = (MQTTChatMsg) args[i];
                                        // Messages for other groups in the same event are ignored
                                        // one by one.
                                        if (groupId2.equals(msg.groupId)) {
                                            // The contains checks keep a message that reaches both
                                            // lists twice from being shown twice.
                                            if (!allMsgs.contains(msg)) {
                                                allMsgs.add(msg);
                                            }
                                            if (!msgList.contains(msg)) {
                                                msgList.add(msg);
                                            }
                                            chatAdapter.notifyDataSetChanged();
                                            scrollToBottom(100);
                                        }
                                    }
                                }
                            }
                        } else if (EventId.SILENCE_NOTIF == eventId) {
                            if (args != null && args.length > 0 && args[0] instanceof MQTTChatMsg) {
                                MQTTChatMsg msg = (MQTTChatMsg) args[0];
                                if (groupId2.equals(msg.groupId)) {
                                    if (groupData != null && GroupListData.GroupData.isSlienceStatus(msg.groupState)) {
                                        silenceStatus = msg.groupState;
                                        groupData.talk_status = msg.groupState;
                                        updateSilenceStatus(silenceStatus);
                                        // Only the SILENCE_STATUS_ON state triggers a fresh group
                                        // data request. Other silence states just update the bar.
                                        if (GroupListData.GroupData.SILENCE_STATUS_ON.equals(msg.groupState)) {
                                            RequestUtils.getGroupData(groupId2, groupDataListener);
                                        }
                                    } else {// announcement
                                        // Here groupData is null or the state is not a silence
                                        // state. Only SILENCE_STATUS_ANNOUNCE updates the silenced
                                        // user.
                                        if (msg != null && !TextUtils.isEmpty(msg.groupState)) {
                                            if (GroupListData.GroupData.SILENCE_STATUS_ANNOUNCE.equals(msg.groupState)) {
                                                updateSilencedUser(msg);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (EventId.SILENCE_USER_NOTIF == eventId) {
                            Toast.makeText(getContext(), "你已被禁言了", 0).show();
                            updateSilenceStatus(silenceStatus);
                        }
                    }
                });
            }
        };
        refreshTask = new Runnable() {

            @Override
            public void run() {
                // The body is posted again, so it runs on the main looper whichever thread runs
                // refreshTask.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncPlayingFile();
                        if (!isPlaying) {
                            playNextVoice();
                        } else {
                            updateReplyBar(false);
                        }
                        // isPlaying is cleared after every run. The next run therefore moves on to
                        // the next voice unless stopPlaySound sets the flag again before it.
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
                    replyMode = true;
                    playingMsg2 = msgInfo;
                    playingMsgId = playingMsg2.content;
                    noticeText.setMaxLines(1);
                    noticeText.setText("回复："+msgInfo.content);
                    replyLayout.setVisibility(View.VISIBLE);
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
                sendMsg2(msgInfo, true);
            }

            @Override
            public void clearOnShowAnimation(String msgId) {
                stopSoundPlayback(msgId);
            }

            @Override
            public List<MQTTChatMsg> getChatDataList() {
                return msgList;
            }

            @Override
            public boolean onClickUserIcon(View v, int position1, int position2, String msgOwnerId) {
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
                        if (!isCurrentUser(Configure.getLoginUid())
                                && (!isManager2(Configure.getLoginUid()) || GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus))) {
                            return new String[]{"复制"};
                        } else {
                            return new String[]{"复制"};
                        }
                    } else {
                        // Recall is offered for text only once serMsgId is set. Before that only
                        // copying is offered.
                        return !TextUtils.isEmpty(msgInfo.serMsgId) ? new String[]{"复制", "撤回"} : new String[]{"复制"};
                    }
                } else {
                    if (!"consult".equals(msgInfo.msgType) && !"tips".equals(msgInfo.msgType)) {
                        // Non-text messages other than consult and tips offer only recall, and
                        // only for type 1 with a serMsgId. Everything else returns null, meaning
                        // no options.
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
                // The caller's flag decides whether the following refreshTask run plays the next
                // voice or only updates the reply bar.
                isPlaying = isPlay;
                updateReplyBar(false);
                speexPlayer.stop();
                syncPlayingFile();
            }

            @Override
            public HashMap<String, String> getImageProgress() {
                return extraParams;
            }

            @Override
            public void displaySound(MQTTChatMsg msgInfo, String soundUrl, boolean isLoading) {
                // Sound rows load through fileLoader. Its finish callback below refreshes the
                // matching row and may start auto-play.
                fileLoader.displaySound(msgInfo, soundUrl, isLoading);
            }

            @Override
            public boolean isPlayingSound(MQTTChatMsg msgInfo) {
                // The playing file is matched against both the message's sound field and its local
                // path in fileLoader. Either form counts as this message playing.
                return speexPlayer != null && speexPlayer.getSpxFile() != null && speexPlayer.isPlaying() &&
                        (speexPlayer.getSpxFile().equals(msgInfo.sound) || speexPlayer.getSpxFile().equals(fileLoader.getLocalPath(msgInfo.sound)));
            }

            @Override
            public int getChatItemBalloom(MQTTChatMsg msgInfo) {
                // This returns -1 when no drawable applies to the message type, side and sender.
                if (msgInfo != null) {
                    ChatAdapter.MsgDisplayType type = getMsgDisplayType();
                    if (msgInfo.type == 2) {
                        // For type 2 the sender's uid decides the side. Otherwise the logged-in
                        // user's role decides it.
                        boolean isRight = isCurrentUser(msgInfo.uid) || isManager2(msgInfo.uid);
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
                        boolean isRight = isCurrentUser(Configure.getLoginUid()) || isManager2(Configure.getLoginUid());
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
                return -1;
            }

            @Override
            public boolean displayTime(String msgId) {
                return selectedMsgIds.contains(msgId);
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
                // The dialog is shown only while no meeting data has been loaded yet. Later
                // refreshes run without it.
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
                    // A result of "-2" closes the page and shows the server message instead of
                    // applying the data.
                    if ("-2".equals(listData.result)) {
                        Main.getInstance().closePopupPage(ChatGroupPage.this);
                        Toast.makeText(getContext(), listData.message, 0).show();
                    } else {
                        // The new GroupData replaces the old one, so the member list already paged
                        // in is carried over first.
                        if (groupData != null)
                            listData.member = groupData.member;
                        GroupManager.getInstance().updateGroupData(Configure.getLoginUid(), listData);
                        setGroupData(listData);
                    }
                } else {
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
                // Members are paged 100 at a time, with the offset moving by the page size. Paging
                // stops at the first empty page or once closing is set.
                if (listData != null && listData.list != null && listData.list.size() > 0) {
                    for (User user : listData.list) {
                        memberMap.put(user.user_id, user);
                        // A member found in the list no longer needs a single lookup.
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
                    memberOffset += listData.list.size();
                    chatAdapter.notifyDataSetChanged();
                    // The next page is requested only while the page is not closing.
                    if (!closing)
                        RequestUtils.getGroupMemberData(groupId2, memberOffset, 100, memberListListener);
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
                                        // The lookup runs on a worker thread, and its results are
                                        // applied on the main looper. closing is checked again
                                        // there because the page may close during the lookup.
                                        List<User> tempList = new ArrayList<>();
                                        if (!closing && infos != null) {
                                            for (UserInfo info : infos) {
                                                // Entries without an id are skipped and stay in
                                                // pendingUserIds.
                                                if (info != null && !TextUtils.isEmpty(info.id)) {
                                                    User user = new User();
                                                    user.user_id = info.id;
                                                    // Users found by single lookup are stored with the
                                                    // plain member role.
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
                            isDestroyed = false;
                        }
                    }).start();
                } else
                    isDestroyed = false;
            }

            @Override
            public void onCacheCallback(MemberListData listData) {
                // Cached members fill memberMap only before any member page has been applied.
                // Existing entries are never overwritten.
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
                        // A successful withdraw acts on lastMsg rather than on anything in the
                        // response.
                        if (lastMsg != null) {
                            withdrawMsg(lastMsg);
                        }
                    } else
                        Toast.makeText(getContext(), listData.message, 0).show();
                }
            }

            @Override
            public void onCacheCallback(Common result) {
            }
        };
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
                        Toast.makeText(getContext(), listData.message, 0).show();
                    }
                    // Group data is fetched again whether the change succeeded or not, so the
                    // silence state reflects the server.
                    RequestUtils.getGroupData(groupId2, groupDataListener);
                }
            }

            @Override
            public void onCacheCallback(Common result) {
            }
        };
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
                    // Group data is refetched and the server message shown on both success and
                    // failure.
                    RequestUtils.getGroupData(groupId2, groupDataListener);
                    Toast.makeText(getContext(), listData.message, 0).show();
                }
            }

            @Override
            public void onCacheCallback(Common result) {
            }
        };
        historyLoading = false;
        latestHistoryListener = new OnResponseListener<Common>() {

            @Override
            public void onRequestStateChange(RequestContoller.RequestState state) {
                // isPaused stays true while a history request is in flight.
                isPaused = RequestContoller.RequestState.FINISH != state;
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
                    if (query.getInt("code") == 200) {
                        try {
                            JSONArray array = query.getJSONArray("data.list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    String name = array.getString(i);
                                    if (!TextUtils.isEmpty(name)) {
                                        MQTTChatMsg msg = MQTTChat.getInstance().stringToMsg(name);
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
                    // This listener appends the page at the end of allMsgs and advances
                    // newerOffset. An empty page marks allOlderLoaded and stops further requests
                    // from this side.
                    newerOffset += msgs.size();
                    allMsgs.addAll(msgs);
                    cacheSoundMsgs(msgs);
                    for (int i = 0; i < msgs.size(); i++) {
                        // Status 2 is set on every loaded and received message before it is stored
                        // or shown.
                        msgs.get(i).status = 2;
                    }
                    int meCount = 0;
                    for (int i = 0; i < msgs.size(); i++) {
                        if (i == 0) {
                            selectedMsgIds.add(msgs.get(i).id);
                        } else if (Math.abs((msgs.get(i).time - msgs.get(i - 1).time)) > lastRefreshTime) {
                            selectedMsgIds.add(msgs.get(i).id);
                        }
                        if (isCurrentUser(msgs.get(i).uid)) {
                            meCount++;
                        }
                    }
                    // Each page gets its own thread for the database write, so parsing and list
                    // updates do not wait for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MQTTChatMsgDb.getInstance().updateGroupMsgBySeq(msgs, Utils.buildGroupDbDir(Configure.getLoginUid()));
                        }
                    }).start();
                    if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
                        boolean isCurrentUser = false;
                        for (MQTTChatMsg msg : allMsgs) {
                            if (isCurrentUser(msg.uid)) {
                                isCurrentUser = true;
                                break;
                            }
                        }
                        // When this page held no own messages but allMsgs already does, another
                        // page is requested with adminVisType instead of finishing the refresh.
                        // The admin view therefore keeps paging until a page contributes something
                        // to show.
                        if (meCount < 1 && isCurrentUser) {
                            loadHistory(false, adminVisType);
                        } else {
                            refreshLayout.onRefreshFinish();
                        }
                    } else {
                        refreshLayout.onRefreshFinish();
                    }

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
                    allOlderLoaded = true;
                    refreshLayout.onRefreshFinish();
                }
                isPaused = false;
            }

            @Override
            public void onCacheCallback(Common result) {
            }
        };
        newerHistoryListener = new OnResponseListener<Common>() {

            @Override
            public void onRequestStateChange(RequestContoller.RequestState state) {
                isPaused = RequestContoller.RequestState.FINISH != state;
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
                // A response that arrives while isEmptyHistory is set and rows are already shown
                // is discarded. Either way the flag is cleared, so only the first such response is
                // dropped.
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
                                        String name = array.getString(i);
                                        if (!TextUtils.isEmpty(name)) {
                                            PLog.out("his msg = " + name);
                                            MQTTChatMsg msg = MQTTChat.getInstance().stringToMsg(name);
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
                        historyOffset += msgs.size();
                        // This listener inserts the page at the front of allMsgs and advances
                        // historyOffset. The latest-history listener appends at the end and
                        // advances newerOffset.
                        allMsgs.addAll(0, msgs);
                        cacheSoundMsgs(msgs);

                        for (int i = 0; i < msgs.size(); i++) {
                            msgs.get(i).status = 2;
                        }
                        int meCount = 0;
                        for (int i = 0; i < msgs.size(); i++) {
                            if (i == 0) {
                                selectedMsgIds.add(msgs.get(i).id);
                            } else {
                                // This uses the same rule as the other history listener. The first
                                // message of the batch is labeled, then every gap larger than
                                // lastRefreshTime is labeled.
                                if (Math.abs((msgs.get(i).time - msgs.get(i - 1).time)) > lastRefreshTime) {
                                    selectedMsgIds.add(msgs.get(i).id);
                                }
                            }
                            if (isCurrentUser(msgs.get(i).uid)) {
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
                                if (isCurrentUser(msg.uid)) {
                                    isCurrentUser = true;
                                    break;
                                }
                            }
                            // This mirrors the latest-history listener. A page without own
                            // messages triggers one more load, from this direction, before the
                            // refresh indicator is finished.
                            if (meCount < 1 && isCurrentUser) {
                                loadHistory(true, adminVisType);
                            } else {
                                refreshLayout.onRefreshFinish();
                            }
                        } else {
                            refreshLayout.onRefreshFinish();
                        }

                        if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
                            if (meCount > 0) {
                                filterTeacherMsgs(false);
                                // In the admin view the list keeps the position given by the
                                // number of own messages in this batch, not by the whole batch
                                // size.
                                msgListView.setSelection(meCount);
                            }
                        } else {
                            msgList.clear();
                            msgList.addAll(allMsgs);
                            chatAdapter.notifyDataSetChanged();
                            // Prepending msgs.size() rows shifts the old content down. Selecting
                            // that index keeps the previously first message in view, e.g. 20
                            // prepended messages select position 20.
                            msgListView.setSelection(msgs.size());
                        }


                    } else {
                        allNewerLoaded = true;
                        refreshLayout.onRefreshFinish();
                    }
                    isPaused = false;
                }
            }

            @Override
            public void onCacheCallback(Common result) {
            }
        };
        // Both callbacks touch list rows only inside uiHandler posts, because ListView children
        // may only be read on the main looper.
        sendMsgListener = new MessageManager.SendMsgListener() {
            @Override
            public void finish(final MQTTChatMsg msg, final boolean success) {
                // This drops the upload percentage kept for this id, so the adapter stops showing
                // progress once sending ends, whether it succeeded or failed.
                extraParams.remove(msg.id);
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
                                    if (!success) {
                                        // This sets status 0 on failure and 1 on success. Only a
                                        // successful send caches the message's sound.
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
                                // The percentage is stored as text for getImageProgress, e.g. 42
                                // becomes "42%".
                                String pro = percent + "%";
                                extraParams.put(msg.id, pro);
                                MQTTChatMsg tempMsg = ((ChatAdapter.BaseAction) view).getItemInfo();
                                if (msg != null && msg.msgType.equals("image") && msg.id.equals(tempMsg.id)) {
                                    if (view instanceof ChatAdapter.ImageAction) {
                                        ChatAdapter.ImageAction action = (ChatAdapter.ImageAction) view;
                                        action.onProgress(msg, percent);
                                    }
                                    // The loop stops at the first row showing this image message.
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
                        && groupId2.equals(msgs[0].groupId)) {
                    if (allMsgs.size() > 0) {
                        int msgId = 0;
                        for (int i = allMsgs.size() - 1; i >= 0; i--) {
                            msgId = allMsgs.get(i).msgSeq;
                            // The scan runs backwards and stops at the first non-negative msgSeq.
                            // If every stored seq is negative, msgId ends as the seq of the first
                            // element.
                            if (msgId >= 0) {
                                break;
                            }
                        }
                        // The gap is counted from the last message in allMsgs whose msgSeq is
                        // non-negative. For example, a last stored seq of 120 and an incoming
                        // first seq of 126 give an offset of 6.
                        int offset = msgs[0].msgSeq - msgId;
                        LogWriter.getInstance().print("onReceivedHistoryMsg 群聊聊天超过历史推送条数或者重连发现漏收  相隔 :" + offset);
                        // too many messages were missed, so the cached lists are dropped
                        if (offset >= 5) {
                            allNewerLoaded = false;
                            historyOffset = 1;
                            groupId = "";
                            msgMap.clear();
                            allMsgs.clear();
                            msgList.clear();
                            chatAdapter.notifyDataSetChanged();
                        }
                    }

                    int meCount = 0;
                    for (int i = 0; i < msgs.length; i++) {
                        if (!Configure.getLoginUid().equals(msgs[i].uid)) {
                            boolean isRepeat = false;
                            for (int j = allMsgs.size() - 1; j >= 0; j--) {
                                if (isDuplicateMessage(msgs[i])) {
                                    isRepeat = true;
                                    break;
                                }
                            }
                            if ("withdraw".equals(msgs[i].msgType)) {
                                // A withdraw removes the earlier message by its typeId and is
                                // counted as a repeat.
                                withdrawBySerMsgId(msgs[i].typeId);
                                isRepeat = true;
                            }
                            if (!isRepeat) {
                                // The withdraw entries above are marked as repeats, so they change
                                // existing messages but are never added themselves.
                                msgs[i].status = 2;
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
                                // Messages from other senders in the admin view go into allMsgs
                                // only. Switching back to VIS_TYPE_ALL rebuilds msgList from
                                // allMsgs, so they appear then.
                                allMsgs.add(msgs[i]);
                            }
                        }
                    }
                    if (!isHistoryLoadable()) {
                        // When history is still loadable, the count is left alone. In the admin
                        // view only the meCount messages are added. Otherwise the whole batch
                        // length is added, including own and skipped messages.
                        unreadCount += !GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType) ? msgs.length : meCount;
                        updateUnreadTip(true);
                    }
                    // The whole batch goes to the database, including own messages, repeats and
                    // withdraw entries skipped above.
                    saveMsgsToDb(msgs);
                }
            }

            @Override
            public void onReceivedMsg(final MQTTChatMsg msg) {
                // group_state messages must carry this page's groupId2. Other messages pass on
                // msgDst "group" alone.
                if ("group".equals(msg.msgDst) || ("group_state".equals(msg.msgType) && groupId2.equals(msg.groupId))) {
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
                        // The message is written to the database before the duplicate check, so
                        // the write happens even when the list add is skipped.
                        saveMsgsToDb(new MQTTChatMsg[]{msg});
                        for (int i = allMsgs.size() - 1; i >= 0; i--) {
                            if (isDuplicateMessage(msg)) {
                                return;
                            }
                        }
                        if (GroupChatInputLayout.VIS_TYPE_ALL.equals(visType)) {
                            addMsgToList(msg, isHistoryLoadable());
                        } else if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)
                                && groupData != null && groupData.user != null
                                && groupData.user.user_id.equals(msg.uid)) {
                            addMsgToList(msg, isHistoryLoadable());
                        } else {
                            // Other senders' messages are kept only in allMsgs while the admin
                            // view is active.
                            allMsgs.add(msg);
                        }
                    }
                    // The unread count grows only when history is not loadable.
                    if (!isHistoryLoadable()) {
                        // A withdraw does not raise the unread count, but the tip is still
                        // refreshed.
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
                // Every successful connect refetches group data.
                if (success) {
                    RequestUtils.getGroupData(groupId2, groupDataListener);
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
                    // After a reconnect the group is added again only while the live session has
                    // not ended.
                    if (!GroupListData.Meeting.STATUS_LIVE_END.equals(groupData.meeting.live_status)) {
                        GroupManager.getInstance().addGroup(Configure.getLoginUid(), groupId2);
                    }
                    RequestUtils.getGroupData(groupId2, groupDataListener);
                }
            }

            @Override
            public void onConnectLost(boolean accepted) {

            }
        };
        isEmptyHistory = false;
        // Both paging offsets start at 1. The gap reset during message receipt also returns
        // historyOffset to 1.
        historyOffset = 1;
        newerOffset = 1;
        autoScroll = true;
        // normalVisType and adminVisType are passed to loadHistory as its second argument.
        normalVisType = 50;
        adminVisType = 100;
        refreshListener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                // Pulling up loads with false and pulling down with true, through
                // updateInputLayout.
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
                boolean isTaskItem = 6 == item;
                // After the live session ends, every item except 6 shows the notice and does
                // nothing.
                if (GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus) && !isTaskItem) {
                    Toast.makeText(getContext(), "分享会已结束，暂不支持该功能 ", 0).show();
                } else {
                    switch (item) {
                        case 1:
                            showPhotoChooser();
                            break;
                        case 2:
                            showRewardDialog();
                            break;
                        case 3:
                            toggleSilence();
                            break;
                        case 4:
                            confirmEndLive();
                            break;
                        case 5:
                            onMoreOptionFive();
                            break;
                        case 6:
                            // Item 6 opens the task link only when groupData has a non-empty
                            // task_moment.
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
                startVoiceRecording();
            }

            @Override
            public void upToStop() {
                onVoiceRecordEnd();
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
                cancelRecording();
            }
        };
        inputOperatListener = new GroupChatInputLayout.OnInputOperatListener() {
            @Override
            public void onSend(String text) {
                if (!TextUtils.isEmpty(text)) {
                    // long texts are sent in pieces of 500 characters
                    if (text.length() / 500 > 0) {
                        // The part count is rounded up. For example, 1200 characters give 2 + 1 =
                        // 3 parts of 500, 500 and 200, while exactly 1000 gives 2 parts.
                        int partCount = text.length() / 500 + (text.length() % 500 == 0 ? 0 : 1);
                        String[] parts = new String[partCount];
                        int index = 0;
                        // The index bound keeps the loop inside the parts array even if the start
                        // arithmetic would allow one more step.
                        for (int start = 0; start < text.length() && index < partCount; start += 500, index++) {
                            // The last part runs to the end of the text. For length 1000 and start
                            // 500, start + 500 equals the length, so the else branch yields
                            // substring(500, 1000).
                            if (start + 500 < text.length()) {
                                parts[index] = text.substring(start, start + 500);
                            } else {
                                parts[index] = text.substring(start, text.length());
                            }
                        }
                        for (String part : parts) {
                            sendTextMessage(part);
                        }
                    } else {
                        sendTextMessage(text);
                    }
                }
            }

            @Override
            public boolean onVisMsgTypeChange(String type) {
                updateUnreadTip(false);
                boolean changed;
                if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(type)) {
                    ThirdPartyStat.onEvent(getContext(), "1330013", "看讲师");
                    changed = filterTeacherMsgs(true);
                    if (changed) {
                        visType = type;
                        // When the player is on another sender's voice as the admin view takes
                        // effect, playback moves on to the next voice.
                        if (speexPlayer != null && playingMsg != null && speexPlayer.isPlaying()
                                && !isCurrentUser(playingMsg.uid)
                                && (playingMsg.type != 1 || !isCurrentUser(Configure.getLoginUid()))) {
                            playNextVoice();
                        }
                    }
                } else {
                    // Returning to the full view rebuilds msgList from allMsgs, which also holds
                    // every message hidden while filtering.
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
                // The default of 11 keeps the tips in amplitude mode when no recorder is set,
                // because the countdown starts only at 10 or below.
                int maxRecordTime = 11;
                if (recorder != null) {
                    // This is the remaining time divided by 1000 with integer division. For
                    // example, 60000 max and 50500 recorded give 9, which switches the tips to the
                    // countdown.
                    maxRecordTime = (recorder.getMaxTime() - recorder.getRecordTime()) / 1000;
                }
                if (maxRecordTime <= 10) {
                    Message msg = Message.obtain();
                    // The what code 2 carries whole seconds left in arg1. handleMessage shows them
                    // as the time tips.
                    msg.what = 2;
                    msg.arg1 = maxRecordTime;
                    uiHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    // The what code 1 carries the scaled amplitude level. handleMessage passes it
                    // to the amplitude tips.
                    msg.what = 1;
                    // This scales the amplitude with integer arithmetic. 8000 gives 30 and 16000
                    // gives 60, and anything below 267 gives 0.
                    msg.arg1 = amplitude * 60 / 16000;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void onTimeout() {
                // The timeout is marked on the input layout at once, while ending the recording is
                // posted to the main looper.
                inputLayout.setTimeOut(true);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onVoiceRecordEnd();
                    }
                });
            }
        };
        // Every listener above reads uiHandler when it fires. Nothing may invoke them before this
        // assignment, and initViews runs only afterwards.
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
                if (view == backButton) {
                    ((Activity) getContext()).onBackPressed();
                } else if (view == backToPlayLayout) {
                    ThirdPartyStat.onEvent(getContext(), "1330014", "回到播放位置");
                    if (playingMsg != null && msgList.contains(playingMsg)) {
                        int index = msgList.indexOf(playingMsg);
                        // Passing the same position as the bound keeps the smooth scroll aiming at
                        // that row.
                        msgListView.smoothScrollToPosition(index, index);
                        updateReplyBar(false);
                    }
                } else if (view == scrollTopBtn) {
                    scrollToTop();
                } else if (view == bottomButton) {
                    scrollToBottom();
                } else if (view == avatarView) {
                    onAvatarClick();
                } else if (view == noticeText) {
                    // Tapping the notice toggles it between one and three lines.
                    if (noticeText.getMaxLines() > 1) {
                        noticeText.setMaxLines(1);
                    } else {
                        noticeText.setMaxLines(3);
                    }
                } else if (view == unreadTipLayout) {
                    // This jumps to the first unread row. For example, totalCount 50 and
                    // unreadCount 5 scroll to position 46.
                    scrollToPosition(totalCount - unreadCount + 1);
                    updateUnreadTip(false);
                }
            }
        };
        extraParams = new HashMap<>();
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
                        // Auto-play continues only when a voice was waiting for this load and
                        // nothing is playing.
                        if (!isPlaying && speexPlayer != null && !speexPlayer.isPlaying() && autoPlayPending) {
                            playNextVoice();
                        }
                    }
                });
            }

            @Override
            public void onDelayLoadSoundFinish(MQTTChatMsg msg, boolean success) {
                // A delayed load adds the message with false as the second argument.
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
                            // A meeting object is created when absent so that join_num has a place
                            // to live before the live status is redrawn.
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
        // initViews runs last, after every list, listener and the handler are assigned.
        initViews(context);
    }
}
