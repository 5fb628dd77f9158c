package com.gardenix.lib.msgs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.gardenix.lib.audio.SpeexPlayer;
import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.common.photopicker.ChatPhotoPickerPage;
import com.gardenix.lib.common.photopicker.ImageStore;
import com.gardenix.lib.ctrls.AlertBtmChooseDialog;
import com.gardenix.lib.ctrls.AlertDialog;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.ProgressDialog;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.ctrls.Toast;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.MemberListData;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChatGroupPage extends BasePage {

    private static final int DEFAULT_MODE = 1;

    private TopBar topBar;
    private ImageButton backButton;
    private GroupChatInputLayout inputLayout;
    private RelativeLayout containerLayout;
    private RelativeLayout headerLayout;
    private TextView emptyText;

    private String visType;
    private int normalVisType;
    private int adminVisType;

    private boolean isLoading;
    private boolean isAtBottom;
    private volatile int unreadCount;

    private List<MQTTChatMsg> msgList;
    private ConcurrentHashMap<String, MQTTChatMsg> msgMap; // 语音消息map，按id
    private List<MQTTChatMsg> allMsgs; // 当前展示的所有消息，包括了msgList的内容，用于消息查询
    private List<String> selectedMsgIds;
    private ChatAdapter chatAdapter;

    private SpeexPlayer speexPlayer;
    private MQTTChatMsg playingMsg;

    private PullToRefreshLayout refreshLayout;

    private boolean allOlderLoaded;

    private String groupId;
    private String groupId2;
    private String inputText;

    private String liveStatus;
    private String silenceStatus;
    private boolean allNewerLoaded;
    private GroupListData.GroupData groupData;
    private HashMap<String, User> adminMap;
    private ProgressDialog progressDialog;
    private volatile boolean isDestroyed;
    private long lastMemberRequestTime;
    private String groupDesc;
    private String barrageGroupId;
    private BarrageChatLayout barrageLayout;
    private long lastRefreshTime;
    private StatusTips statusTips;
    boolean hasNewMsg;

    private Handler uiHandler;

    private FileLoader fileLoader;

    private String cameraImagePath;
    private ChatPhotoPickerPage photoPickerPage;

    private int memberOffset;
    private OnResponseListener<MemberListData> memberListListener;
    private OnResponseListener<Common> commonListener;
    private MQTTChat.OnReceiveListener receiveListener;

    private boolean localHistoryEmpty;
    private boolean isEmptyHistory;

    boolean isReady;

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
        public int compare(Object o1, Object o2) {
            int num = 0;
            // Only pairs of MsgTimeComparator objects are ordered, by time. Any other pair
            // compares as equal.
            if (o1 instanceof MsgTimeComparator && o2 instanceof MsgTimeComparator) {
                MsgTimeComparator mt1 = (MsgTimeComparator) o1;
                MsgTimeComparator mt2 = (MsgTimeComparator) o2;
                num = (int) (mt1.time - mt2.time);
            }
            return num;
        }
    }

    /**
     * Reads the local records off the main thread and applies every result through uiHandler, so
     * all list and view changes stay on the UI thread. Records are keyed by groupId2, while chatId
     * is used only to register the receive listener.
     */
    private void loadGroupMsgs(final String chatId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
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
                final List<MQTTChatMsg> list = loadMsgRecords(groupId2);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        // Resets paging and input state before the new records are applied, so
                        // nothing from a previous load is kept.
                        allMsgs.clear();
                        msgMap.clear();
                        inputText = null;
                        groupId = null;
                        allNewerLoaded = false;
                        allOlderLoaded = false;
                        isEmptyHistory = false;
                        if (list != null) {
                            allMsgs.addAll(list);
                            cacheSoundMsgs(allMsgs);
                        }
                        if(list == null || list.size() == 0){
                            isEmptyHistory = true;
                        }

                        if(groupData != null && groupData.meeting != null &&
                                GroupListData.Meeting.STATUS_LIVE_END.equals(groupData.meeting.live_status)){
                            // After a live has ended, local history is used only if its oldest
                            // kept message has msgSeq 0 to 2. Otherwise it is dropped and history
                            // is loaded again with the spinner showing.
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
                            allMsgs.clear();
                            isEmptyHistory = true;
                            localHistoryEmpty = true;
                            if(progressDialog != null){
                                progressDialog.show();
                            }
                            updateInputLayout(true);
                        }

                        // Only a meeting that has not ended shows the list and listens for new
                        // messages. This waits 100 ms after the state reset above.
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
     * Walks from the last message to the first. cacheSoundMsg keeps each id only once, so repeated
     * calls are harmless.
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
     * Showing with a zero count changes nothing. Hiding also resets unreadCount to 0.
     */
    private void updateUnreadTip(boolean show) {
        if (show && unreadCount > 0) {
            emptyText.setText(unreadCount + "条未读消息");
            if (headerLayout.getVisibility() == View.GONE) {
                Animation an = AnimationUtils.makeInAnimation(getContext(), false);
                headerLayout.startAnimation(an);
                headerLayout.setVisibility(View.VISIBLE);
            }
        } else if (!show) {
            unreadCount = 0;
            if (headerLayout.getVisibility() == View.VISIBLE) {
                Animation an = AnimationUtils.makeOutAnimation(getContext(), true);
                headerLayout.startAnimation(an);
                headerLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean isHistoryLoadable() {
        return !isLoading && isAtBottom;
    }

    private List<MQTTChatMsg> filterImageMsgs(List<MQTTChatMsg> msgList) {
        List<MQTTChatMsg> filteredList = new ArrayList<MQTTChatMsg>();
        if (msgList != null) {
            for (MQTTChatMsg msg : msgList) {
                // Keeps image messages with a non-empty image, dropping entries equal to ones
                // already added.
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
        // Only admins and managers may toggle. Any status other than ON, including ALL_ON, is
        // switched to ON.
        if(GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(groupDesc) || GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(groupDesc)){
            String status = "";
            if(GroupListData.GroupData.SILENCE_STATUS_ON.equals(silenceStatus)){
                status = GroupListData.GroupData.SILENCE_STATUS_OFF;
            }else {
                status = GroupListData.GroupData.SILENCE_STATUS_ON;
            }
            RequestUtils.groupSilenceOperate(groupId2, status, commonListener);
        }
    }

    /**
     * 撤回消息
     */
    private void withdrawMsg(MQTTChatMsg msg) {
        if (msg != null) {

            // Matches by reference or by id. If the withdrawn voice is playing, playback stops and
            // moves to the next voice.
            if (playingMsg != null && (playingMsg == msg || playingMsg.id.equals(msg.id))) {
                if (speexPlayer != null && speexPlayer.isPlaying()) {
                    speexPlayer.stop();
                    playNextVoice();
                }
            }

            if (msgMap.containsKey(msg.id)) {
                msgMap.remove(msg.id);
            }

            // When the sender is not in the member data, the tip content stays empty.
            String content = "";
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
            // The message is turned into a tips message in place, keeping its list position, and
            // is then saved.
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
        // An ended live forces ALL_ON, and ALL_ON marks the meeting as ended. Only values accepted
        // by isSlienceStatus are stored, but the input layout receives the given value either way.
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
        inputLayout.setSlienceStatus(silenceStatus, !TextUtils.isEmpty(barrageGroupId), adminMap.containsKey(Configure.getLoginUid()));
    }

    private void updateInputLayout(boolean isLive){
        int type = normalVisType;
        // Admin visibility loads history with adminVisType, and every other value uses
        // normalVisType.
        if(GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)){
            type = adminVisType;
        }
        loadHistory(isLive, type);
    }

    private long nextMsgTime(String targetMsgId) {
        // Times are in seconds. The result is now, or 10 seconds past a later stored time. For
        // example, now 1000 and a message at 1005 give 1015.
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
        // Ending is refused before the live has started.
        if(GroupListData.Meeting.STATUS_LIVE_BEFORE_START.equals(liveStatus)){
            Toast.makeText(getContext(), "直播未开始", 0).show();
        }else{
            final AlertDialog dialog = new AlertDialog(getContext());
            dialog.setMessage("结束直播后，所有人都不可以发言!是否结束直播？");
            // The positive slot carries 取消 and only dismisses. The negative slot carries 确定 and
            // sends the close request.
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
                    RequestUtils.closeMettingOperate(null, groupId2, commonListener);
                }
            });
            dialog.show();
        }
    }

    private boolean isPlayableSound(MQTTChatMsg msg) {
        // A sound is playable only with both a soundUrl and a serMsgId. A reply counts only when
        // it carries a sound.
        return (msg.msgType.equals("sound") || (msg.msgType.equals("reply") && !TextUtils.isEmpty(msg.sound))) && !TextUtils.isEmpty(msg.soundUrl) && !TextUtils.isEmpty(msg.serMsgId);
    }

    /**
     * 筛选出讲师的聊天信息
     */
    private boolean filterTeacherMsgs(boolean refresh) {
        // Returns false when the group owner is unknown, leaving the list unfiltered.
        if (groupData != null && groupData.user != null && !TextUtils.isEmpty(groupData.user.user_id)) {
            isEmptyHistory = true;
            List<MQTTChatMsg> filterList = new ArrayList<MQTTChatMsg>();
            for (MQTTChatMsg msg : allMsgs) {
                if (isCurrentUser(msg.uid) && !filterList.contains(msg)) {
                    filterList.add(msg);
                }
            }
            msgList.clear();
            msgList.addAll(filterList);
            chatAdapter.notifyDataSetChanged();
            // An empty result loads history only when refresh is true. Otherwise the user is told
            // there are no lecturer messages.
            if(msgList.size() == 0 && refresh){
                statusTips.showLoading("请稍候...");
                loadHistory(!GroupListData.Meeting.STATUS_LIVE_END.equals(liveStatus), adminVisType);
            }else{
                if(msgList.size() == 0){
                    Toast.makeText(getContext(), "无讲师聊天记录", 0).show();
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

            // The loop stops at the first msgSeq >= 0, so it depends on the sort placing messages
            // with a negative msgSeq first. Those are taken out and merged back by time below.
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
                        // Only the contiguous newest run is kept. A gap of 1 or 2 continues the
                        // run, a gap of 0 skips a duplicate seq, and any other gap stops it. For
                        // example, seqs 10, 9, 7, 4 keep 10, 9 and 7, then stop at 4 (gap 3).
                        int between = upperMsg.msgSeq - dbMsgList.get(i).msgSeq;
                        if (between > 0 && between <= 2) {
                            newerMsgList.add(0, dbMsgList.get(i));
                        } else if (between != 0) {
                            break;
                        }
                    }
                }
            }
            List<MQTTChatMsg> sendingMsgList = new ArrayList<MQTTChatMsg>();
            for (int i = 0; i < newerMsgList.size(); i++) {
                // Any message still at status 3 in the store is rewritten as status 2 and saved
                // again before it is shown.
                if (newerMsgList.get(i).status == 3) {
                    sendingMsgList.add(newerMsgList.get(i));
                    newerMsgList.get(i).status = 2;
                }

                // The first message always gets a time tip. A later one gets a tip only when its
                // time differs from the previous message's by more than lastRefreshTime. For
                // example, with lastRefreshTime 300, times 1000, 1200, 1600 tip the messages at
                // 1000 and 1600.
                if (i == 0) {
                    selectedMsgIds.add(newerMsgList.get(i).id);
                } else if (i < newerMsgList.size() && Math.abs(newerMsgList.get(i).time - newerMsgList.get(i - 1).time) > lastRefreshTime) {
                    selectedMsgIds.add(newerMsgList.get(i).id);
                }
            }
            saveMsgList(sendingMsgList);
            return newerMsgList;
        }else{
            // No records gives null. loadGroupMsgs treats null and an empty list the same, as
            // empty history.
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
                    // The capture path is stored so the result for request code 99 can find the
                    // photo.
                    File folder = new File(Utils.getSdcardPath() + "/DoWhatLib/camera");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    String name = System.currentTimeMillis() + ".img";
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File file = new File(Utils.getSdcardPath() + "/DoWhatLib/camera", name);
                    intent.putExtra("output", Uri.fromFile(file));
                    ((Activity) getContext()).startActivityForResult(intent, 99);
                    cameraImagePath = Utils.getSdcardPath() + "/DoWhatLib/camera" + File.separator + name;
                } else if (position == 1) {
                    photoPickerPage = new ChatPhotoPickerPage(getContext());
                    photoPickerPage.setMode(DEFAULT_MODE);
                    photoPickerPage.setDataType(1);
                    // The picker allows at most 9 images per send.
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
     * Only playable sounds are kept by id. The file is fetched only when sound starts with "http".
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
     * Compares against the last message in msgList. When either list is empty, the id is added
     * without the duplicate check.
     */
    private void addTimeTipMsgId(MQTTChatMsg msg) {
        if (selectedMsgIds.size() > 0 && msgList.size() > 0) {
            long margin = msgList.get(msgList.size() - 1).time;
            if (!selectedMsgIds.contains(msg.id) && Math.abs(msg.time - margin) > lastRefreshTime) {
                selectedMsgIds.add(msg.id);
            }
        } else {
            selectedMsgIds.add(msg.id);
        }
    }

    private void withdrawBySerMsgId(String serMsgId) {
        if(TextUtils.isEmpty(serMsgId)){
            return;
        }
        // Only the first message with a matching serMsgId is withdrawn.
        for(int i = 0; i < allMsgs.size(); i++){
            MQTTChatMsg msg = allMsgs.get(i);
            if(msg != null && !TextUtils.isEmpty(msg.serMsgId) && msg.serMsgId.equals(serMsgId)){
                withdrawMsg(msg);
                break;
            }
        }
    }

    private void getMemberList() {
        // Member requests are throttled to one every 5 seconds, 100 members per page from
        // memberOffset.
        if(System.currentTimeMillis() - lastMemberRequestTime > 5 * 1000){
            lastMemberRequestTime = System.currentTimeMillis();
            if(!isDestroyed){
                isDestroyed = true;
                RequestUtils.getGroupMemberData(groupId2, memberOffset, 100, memberListListener);
            }
        }
    }

    /**
     * Builds a local tips message for the current silence status. An unknown status gives empty
     * content. The time is in seconds.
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
        msg.groupId = groupId2;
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
        // Names are second-precision timestamps plus a random number from 0 to 99999. getName
        // strips any path part before ".spx" is added.
        String str = format.format(new Date()) + "_" + ((int) (Math.random() * 100000));
        str = str.replaceAll(" ", "_").replaceAll(":", "_");
        return path + "/" + new File(str).getName() + ".spx";
    }

}
