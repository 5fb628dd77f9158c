package com.gardenix.lib.msgs;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.audio.AudioRecordHandler;
import com.gardenix.lib.audio.SpeexPlayer;
import com.gardenix.lib.common.mqttchat.GroupManager;
import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.common.mqttchat.MQTTConnection;
import com.gardenix.lib.common.mqttchat.Recorder;
import com.gardenix.lib.common.photopicker.ImageStore;
import com.gardenix.lib.ctrls.ProgressDialog;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.gardenix.lib.ctrls.Toast;
import com.gardenix.lib.edit.ImageBrowserNoTitle;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.request.DataResult;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.GroupMemberData;
import com.gardenix.lib.request.bean.RewardData;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;
import com.yypay.sdk.OnPayFinishListener;
import com.yypay.sdk.YYPay;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Group chat page: message list, voice recording, text and barrage sending, image browsing,
 * rewards to the host and live status for one group.
 */
public class ChatGroupPage extends BasePage{


    private ProgressDialog progressDialog;

    //常量
    private static final int DEFAULT_MODE = 1;
    private static final int MSG_SCROLL_BOTTOM = 2;
    private static final int REQUEST_CODE_IMAGE = 99;

    private MQTTConnection.ConnectListener connectListener;
    private MQTTChat.OnReceiveListener receiveListener;
    private AudioRecordHandler.OnRecordListener recordListener;

    private Recorder recorder;
    private boolean replyMode;
    private int firstVisibleIndex;
    private int visibleCount;
    private int totalCount;
    private ImageStore.ImageInfo[] imageInfos;

    private Handler uiHandler;

    private RefreshTask refreshTask;

    //List
    private List<MQTTChatMsg> msgList;
    private List<MQTTChatMsg> allMsgs;

    //View
    private TextView titleText;
    private RelativeLayout bottomContainer;
    private GroupChatInputLayout inputLayout;
    private RecordVoiceTips recordTips;
    private ListView msgListView;
    private RelativeLayout replyLayout;
    private TextView replyText;
    private ImageView replyImage;
    private BarrageChatLayout barrageLayout;
    private CountdownView2 countdownLayout;
    private MemberPanel liveStatusPanel;
    private PullToRefreshLayout refreshLayout;
    private RelativeLayout backToPlayLayout;
    private RelativeLayout tipsLayout;
    private TextView tipsText;

    //数据
    private DnImg imageLoader;
    private MemoryCache imageCache;

    /**
     * User ids asked for by getUserInfo before they were in memberMap, used as a set (key and
     * value are the same id).
     */
    private ConcurrentHashMap<String, String> pendingUserIds;
    /**
     * Keyed by user_id. setGroupData puts managers, then the host, then members, so a later entry
     * with the same id replaces an earlier one and its role.
     */
    private HashMap<String, User> memberMap;
    private HashMap<String, User> blockedMap;

    private Timer refreshTimer;
    private TimerTask refreshTimerTask;
    private int delayMs;

    private ChatAdapter chatAdapter;

    private Bitmap defaultAvatar;

    private GroupListData.GroupData groupData;
    private String groupId;
    private String barrageGroupId;
    private String silenceStatus;
    private String userRole;
    private String liveStatus;

    boolean isReady;

    private FileLoader fileLoader;

    private SpeexPlayer speexPlayer;

    OnResponseListener<GroupMemberData> memberCountListener;//更新在线人数

    boolean hasNewMsg;

    private PowerManager.WakeLock wakeLock;

    /**
     * Needs groupData with both user and meeting, and the logged-in user must not be the host.
     */
    private void showRewardDialog(){

        if(groupData == null || groupData.user == null || groupData.meeting == null)
            return;

        if(isHost(Configure.getLoginUid())){
            Toast.makeText(getContext(), "不能给自己打赏哦", 0).show();
            return;
        }

        RewardDialog dialog = new RewardDialog(getContext());
        dialog.setUser(groupData.user, getUserAvatar(groupData.user.user_id));
        dialog.setOnChooseRewardValueListener(new RewardDialog.OnChooseRewardValueListener() {
            @Override
            public void onChooseValue(float value) {

                // The amount goes out as a float string, e.g. 5.0f becomes "5.0".
                RequestUtils.reward(groupData.meeting.share_id, groupData.user.user_id, "" + value, new OnResponseListener<RewardData>(){

                    public void handleRewardData(RewardData data){
                    }

                    public void handleRewardResult(RewardData data, String msg, int statusCode){

                        if(progressDialog != null)
                            progressDialog.dismiss();

                        if(data != null){
                            if(DataResult.isSuccess(data.result) && data.pay_url != null){
                                YYPay.startPay((Activity) getContext(), data.pay_url, new OnPayFinishListener() {
                                    @Override
                                    public void onPayFinish(int pay_result_code, String pay_result_msg, String order_type) {
                                        // Pay result codes: -1 is cancelled, 1 is success,
                                        // anything else is failure. A message from the pay SDK
                                        // takes the place of the default text.
                                        if(pay_result_code == -1){// 支付被取消
                                            Toast.makeText(getContext(), "支付已取消", 0).show();
                                        }else if(pay_result_code == 1){
                                            String str = pay_result_msg == null ? "支付成功" : pay_result_msg;
                                            Toast.makeText(getContext(), str, 0).show();
                                        }else{
                                            String str = pay_result_msg == null ? "支付失败" : pay_result_msg;
                                            Toast.makeText(getContext(), str, 0).show();
                                        }
                                    }
                                });
                            }else{
                                String str = data.message == null ? "打赏失败" : data.message;
                                Toast.makeText(getContext(), str, 0).show();
                            }
                        }else{
                            Toast.makeText(getContext(), "打赏失败", 0).show();
                        }
                    }

                    // Cached data goes to handleRewardData, which does nothing, so only a live
                    // response starts payment.
                    @Override
                    public void onCacheCallback(RewardData data) {
                        handleRewardData(data);
                    }

                    @Override
                    public void onRequestStateChange(RequestContoller.RequestState state) {

                        // The progress dialog is created on the first state change and reused. It
                        // is shown on any state change and dismissed when the result arrives.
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

    private void showImageBrowser(MQTTChatMsg msg){
        ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
        imageBrowser.showTitle(false);
        imageBrowser.startAnimation(AnimationUtils.loadAnimation(getContext(), R.drawable.dw_menu_animation_alpha_in));
        // findImageIndex rebuilds imageInfos, so it must run before imageInfos is read below.
        int defaultIndex = findImageIndex(msg.id);
        imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/DoWhatLib/appdata/chatrec");
        if(defaultIndex >= imageInfos.length){
            defaultIndex = 0;
        }
        // -1 means the message is not among the image messages, so it is shown alone. A local file
        // wins over its URL, for both the image and the original.
        if(defaultIndex == -1){//单张图片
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
        // Posting lets the scroll run after pending list updates are laid out.
        if(refreshTask != null){
            refreshTask.resetFirst();
        }
        msgListView.post(new Runnable() {
            @Override
            public void run() {

                // Within 20 rows it scrolls smoothly. Farther away it jumps first, so the smooth
                // scroll stays short.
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

    private void sendChatMsg(MQTTChatMsg msg){
        sendMessage(msg, false);
    }

    /**
     * The role comes from memberMap, so this is false until that user has been loaded.
     */
    private boolean isManager(String userId){
        return !TextUtils.isEmpty(userId) && memberMap.containsKey(userId)
                && GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(memberMap.get(userId).user_role);
    }

    /**
     * 滚到最后面
     * */
    private void scrollToBottom(){
        if(refreshTask != null){
            refreshTask.resetFirst();
        }
        msgListView.post(new Runnable() {
            @Override
            public void run() {
                int last = msgList.size() - 1;
                // Rows below the visible end. E.g. total 100, first 60, visible 10 gives 30, which
                // is 20 or more, so it jumps.
                boolean smooth = totalCount - (firstVisibleIndex + visibleCount) < 20;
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
     * A message counts as present if either its msgSeq or its id matches. The scan starts at the
     * newest end, so recent duplicates return early.
     */
    private boolean containsMsg(MQTTChatMsg msg){
        for(int i = allMsgs.size() - 1; i >= 0; i--){
            if(allMsgs.get(i).msgSeq == msg.msgSeq || allMsgs.get(i).id.equals(msg.id)){
                return true;
            }
        }
        return false;
    }

    private boolean isBlocked(String userId){
        return !TextUtils.isEmpty(userId) && blockedMap.containsKey(userId);
    }

    private void startRecord(){
        if(Utils.checkPermission(getContext(), "android.permission.RECORD_AUDIO")){
            recordTips.setVisibility(View.VISIBLE);
            // The thread keeps its own reference, so a later recording that replaces the field
            // does not change which recorder this thread finishes.
            final Recorder currentRecorder = recorder = new Recorder();
            if(speexPlayer != null && speexPlayer.isPlaying()){
                resetPlayState();
                speexPlayer.stop();
            }
            // recordAndSend blocks until recording ends, so it runs off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    currentRecorder.setOnRecordListener(recordListener);
                    final MQTTChatMsg msg = new MQTTChatMsg();
                    msg.type = 1;
                    // Time is in seconds.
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
                    // A cancelled or zero-length recording has its file deleted and is never added
                    // or sent.
                    if(currentRecorder.isCanceled() || currentRecorder.getDuration() == 0){
                        PLog.out("cancel send sound");
                        new File(msg.sound).delete();
                    }
                    if(!currentRecorder.isCanceled() && currentRecorder.getDuration() > 0){
                        // Adding to the list and the adapter must happen on the UI thread.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                addMessage(msg, true);
                                sendChatMsg(msg);
                                chatAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }).start();
        }else{
            Toast.makeText(getContext(), "录音权限已被禁止,请开启后再使用语音", 0).show();
        }
    }

    private void sendText(String content){
        // Whitespace-only text is rejected like empty text.
        if(!TextUtils.isEmpty(content) && content.trim().length() >= 1){
            MQTTChatMsg msg = new MQTTChatMsg();
            msg.type = 1;
            // Status is 2 when the user may speak, otherwise 0.
            msg.status = canSpeak() ? 2 : 0;
            msg.content = content;
            msg.msgDst = "group";
            msg.groupId = groupId;
            msg.id = MQTTChat.getInstance().buildMsgId();
            msg.time = System.currentTimeMillis() / 1000L;
            // 普通成员在禁言时发弹幕
            if(barrageLayout != null && !isManager(Configure.getLoginUid()) && !isHost(Configure.getLoginUid())
                    && GroupListData.GroupData.SILENCE_STATUS_ON.equals(silenceStatus)){
                msg.groupId = barrageGroupId;
                barrageLayout.sendMsg(msg);
            }else{
                sendChatMsg(msg);
                addMessage(msg, true);
                scrollToBottom();
            }
        }else{
            Toast.makeText(getContext(), "请输入内容", 0).show();
        }
    }

    /**
     * Rebuilds imageInfos with one slot per image message. Slots whose message has no image stay
     * null. Returns the index of msgId in the filtered list, or -1. msgId must not be null.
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
        // The wake lock is released first, whatever the recording outcome.
        releaseWakeLock();
        recordTips.setVisibility(View.GONE);
        if(recorder != null){
            recorder.stop();
            // Shorter than 1 shows a centred icon toast. A cancelled recording of 1 or more shows
            // nothing.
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
     * A null path stops every visible sound item. Otherwise an item matches on the given path or
     * on the loader's local path for it. Only rows currently on screen are checked.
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
     * ALL_ON silences everyone. ON silences everyone except admin and manager roles.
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

    private void startRefreshTimer(){
        // Only one task is scheduled while the field is set.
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
                    if(countdownLayout.getRemainSeconds() >= 0L){
                        // Timer runs on its own thread, so the countdown view is updated on the UI
                        // thread.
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
            // The first tick comes after 1 second, then one every delayMs.
            refreshTimer.schedule(refreshTimerTask, 1000L, delayMs);
        }
    }

    private void stopRefreshTimer(){
        if(refreshTimer != null){
            refreshTimer.cancel();
        }
        if(refreshTimerTask != null){
            refreshTimerTask.cancel();
        }
    }

    private void setGroupData(GroupListData.GroupData data){
        // Data that is null or has no group_id is ignored entirely.
        if(data != null && !TextUtils.isEmpty(data.group_id)){
            GroupListData.GroupData storedData = GroupManager.getInstance().getGroupData(data.group_id);
            // A group not yet in GroupManager is registered unless its live has ended. A known one
            // only triggers notifyTopics.
            if(storedData == null){
                if(!TextUtils.isEmpty(barrageGroupId)){
                    data.barrage_group_id = barrageGroupId;
                }
                if(!GroupListData.Meeting.STATUS_LIVE_END.equals(data.meeting.live_status)){
                    GroupManager.getInstance().addGroup(Configure.getLoginUid(), data);
                }
            }else{
                if(!TextUtils.isEmpty(barrageGroupId)){
                    data.barrage_group_id = barrageGroupId;
                }
                if(!GroupListData.Meeting.STATUS_LIVE_END.equals(data.meeting.live_status)){
                    GroupManager.getInstance().notifyTopics();
                }
            }
            groupData = data;
            silenceStatus = data.talk_status;
            groupId = data.group_id;
            userRole = data.user_role;
            titleText.setText(data.title);
            inputLayout.setUserRole(userRole);
            // The member list is kept from the stored copy.
            if(storedData != null && storedData.member != null){
                groupData.member = storedData.member;
            }
            if(!TextUtils.isEmpty(barrageGroupId)){
                barrageLayout.setVisibility(View.VISIBLE);
                barrageLayout.setGroupId(barrageGroupId);
                barrageLayout.setBlockGroupId(groupId);
            }else{
                barrageLayout.setVisibility(View.GONE);
            }
            if(data.notice != null && data.notice.isResult()){
                addMessage(data.notice, false);
            }
            if(data.meeting != null){
                liveStatus = data.meeting.live_status;
                inputLayout.setLiveStatus(data.meeting.live_status);
                // After the live ends everyone is silenced and no refresh timer starts.
                if(GroupListData.Meeting.STATUS_LIVE_END.equals(data.meeting.live_status)){//直播结束
                    silenceStatus = GroupListData.GroupData.SILENCE_STATUS_ALL_ON;
                }else{
                    startRefreshTimer();
                }
            }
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
            // The block list is rebuilt on each call, while memberMap keeps earlier entries.
            blockedMap.clear();
            if(groupData.block != null){
                for(User user : groupData.block){
                    if(user != null && !TextUtils.isEmpty(user.user_id)){
                        blockedMap.put(user.user_id, user);
                    }
                }
            }
            if(groupData.member != null){
                for(User user : groupData.member){
                    memberMap.put(user.user_id, user);
                }
            }
            // The countdown shows only before start and while the remaining time is positive.
            if(data.meeting != null && GroupListData.Meeting.STATUS_LIVE_BEFORE_START.equals(data.meeting.live_status)
                    && data.meeting.getBeforeStartTime() > 0L){
                countdownLayout.setVisibility(View.VISIBLE);
                countdownLayout.setRemainSeconds(data.meeting.getBeforeStartTime());
            }else{
                countdownLayout.hide();
            }
            updateSilenceStatus(silenceStatus);
            setLiveStatusMsg(data);
            if(data.meeting != null){
                // Pulling at the bottom is enabled only after the live has ended.
                if(!GroupListData.Meeting.STATUS_LIVE_END.equals(data.meeting.live_status)){
                    refreshLayout.setBottomEnable(false);
                }else{
                    refreshLayout.setBottomEnable(true);
                }
            }
            // Enters the group only while not yet ready.
            if(data.meeting != null && !isReady){
                enterGroup(data.group_id);
                inputLayout.showGuide();
            }
        }
    }

    private void setLiveStatusMsg(GroupListData.GroupData data){
        if(data.meeting != null && !TextUtils.isEmpty(data.meeting.live_status)){
            // The live status panel and the barrage layout are used in turn: a barrage group id
            // hides the panel, and its absence hides the barrage layout.
            if(TextUtils.isEmpty(barrageGroupId)){
                // Any status other than started or not started is labelled as replay.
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

    private void setUserIcon(String url){
        // Avatars are fetched at getRealPixel2(100) and cached by URL. Both lists refresh on the
        // UI thread only when a bitmap arrived.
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

    private void acquireWakeLock(){
        // Created once and reused. The flags keep the screen on, wake it on acquire and keep it
        // lit briefly after release.
        if(wakeLock == null){
            wakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "Recorder Lock");
        }
        // Acquiring only when not held keeps a single release enough, since wake locks are
        // reference counted by default.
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
     * Returns the default avatar while the icon downloads. An unknown user also triggers a member
     * list request.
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
     * Returns null for an unknown user. The id is queued in pendingUserIds and the member list is
     * requested.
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

}
