/*
 * Shows the newest few group chat messages as a floating barrage column stacked above a control
 * bar. The control bar can hide the column or open a detail page. setGroupId subscribes to the
 * group's MQTT topic and starts loadHistory, which reads local records on a worker thread. If too
 * few are found, it asks the server, and handleResponse parses the reply; afterwards
 * receiveListener is registered for live messages. Incoming text messages and sent messages pass
 * through addMessage into messageList, a window capped at displayCount, and notifyDataSetChanged
 * binds that window onto a fixed set of row views.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.common.mqttchat.MQTTChatMsgDb;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.JSONQuery;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BarrageChatLayout extends RelativeLayout {
    /**
     * Size of the visible window: the number of row views initViews creates, the cap on
     * messageList in addMessage, and the number of text messages that history loading keeps.
     */
    private int displayCount = 3;
    private BarrageControlBar controlBar;
    /**
     * Toggle state written by displayBarrage; updateToggleArrow and the toggle click read it to
     * decide which way to switch.
     */
    private boolean barrageVisible = true;
    private ScrollView scrollView;
    private LinearLayout itemContainer;
    /**
     * Ordered oldest first. addMessage removes index 0 once displayCount entries are held, so with
     * 3 the fourth message evicts the first. notifyDataSetChanged locks on this list while binding
     * rows.
     */
    private List<MQTTChatMsg> messageList = new ArrayList<>();
    /**
     * Assigned only when the detail button is clicked; while non-null, notifyDataSetChanged
     * forwards each refresh to it.
     */
    private BarrageViewPage viewPage;
    private String groupId;
    /**
     * Main-thread handler used to bring results from network callbacks and worker threads back to
     * the UI thread before views are touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Receives the server history request made by loadHistory; close() removes it from
     * RequestUtils.
     */
    private OnResponseListener<Common> historyListener = new OnResponseListener<Common>() {
        @Override
        public void onCacheCallback(Common data) {
            handleCache(data);
        }

        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {

        }

        @Override
        public void onResponse(Common data, String statusCode, int type) {
            handleResponse(data, statusCode, type);
        }

        public void handleCache(Common data){

        }

        // Reads the reply body from getJsonString() rather than the data argument and keeps only
        // "text" messages. It walks data.list from its last index backwards and stops once
        // displayCount are collected; e.g. 10 entries with displayCount 3 yields the first three
        // text entries met from the tail. Nothing happens when the string is empty, code is not
        // 200, or no entry qualifies.
        public void handleResponse(Common data, String statusCode, int type){
            String msgJson = getJsonString();
            PLog.out("msg json = " + msgJson);
            final List<MQTTChatMsg> msgArray = new ArrayList<MQTTChatMsg>();
            if(!TextUtils.isEmpty(msgJson)){
                JSONQuery joQ = new JSONQuery(msgJson);

                int code = joQ.getInt("code");
                if(code == 200){
                    try {
                        JSONArray jaList = joQ.getJSONArray("data.list");
                        if(jaList != null){
                            for(int i = jaList.length() - 1; i >= 0; i--){
                                String msgString = jaList.getString(i);
                                if(!TextUtils.isEmpty(msgString)) {
                                    PLog.out("his msg = " + msgString);
                                    MQTTChatMsg msg = MQTTChat.getInstance().stringToMsg(msgString);

                                    if(msg != null && !TextUtils.isEmpty(msg.msgType) && msg.msgType.equals("text")){
                                        msgArray.add(msg);

                                        if(msgArray.size() >= displayCount){
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error part way through keeps whatever was collected before it,
                        // and those messages are still shown and saved below.
                        e.printStackTrace();
                    }
                }
            }

            if(msgArray != null && msgArray.size() > 0){
                // History is displayed only when nothing is shown yet, so it never mixes with
                // messages already added live. The additions are posted to handler so the rows are
                // updated on the main thread.
                if(messageList.size() == 0){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for(int i = 0; i < msgArray.size(); i++){
                                addMessage(msgArray.get(i));
                            }
                        }
                    });
                }

                // Parsed messages are written to the group database by sequence on a separate
                // thread, whether or not they were displayed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MQTTChatMsgDb.getInstance().updateGroupMsgBySeq(msgArray, Utils.buildGroupDbDir(Configure.getLoginUid()));
                    }
                }).start();
            }
        }
    };

    /**
     * Live MQTT callbacks; registered at the end of loadHistory's main-thread step and removed in
     * close().
     */
    private MQTTChat.OnReceiveListener receiveListener = new MQTTChat.OnReceiveListener() {
        @Override
        public void onReceivedHistoryMsg(MQTTChatMsg[] array) {
            // A batch is accepted only if its first element is a group message for this groupId;
            // the later elements are not checked against msgDst or groupId.
            if(array != null && array.length > 0 && "group".equals(array[0].msgDst) && groupId.equals(array[0].groupId)) {
                for (int i = 0; i < array.length; i++) {
                    // Messages from the logged-in user are skipped here because sendMsg adds those
                    // to the display itself.
                    if (!Configure.getLoginUid().equals(array[i].uid)) {

                        boolean isContain = false;
                        for (int j = messageList.size() - 1; j >= 0; j--) {
                            if (containsMessage(array[i])) {
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain && array[i].msgType.equals("text")) {
                            // Status is set to 2 before display. The whole batch, including
                            // skipped, duplicate and non-text entries, is saved afterwards.
                            array[i].status = 2;
                            addMessage(array[i]);

                        }
                    }
                }
                saveArrayToDb(array);
            }
        }

        @Override
        public void onReceivedMsg(MQTTChatMsg msg) {
            // Accepts any "group" message, or a "group_state" message for this groupId, that was
            // not sent by the logged-in user; the groupId test applies only to the group_state
            // branch.
            if (("group".equals(msg.msgDst) || ("group_state".equals(msg.msgType) && groupId.equals(msg.groupId))) && !Configure.getLoginUid().equals(msg.uid)) {
                msg.status = 2;
                // Saved before the duplicate check, so duplicates and non-text messages still
                // reach the database.
                saveArrayToDb(new MQTTChatMsg[]{msg});
                // Returns early when messageList already holds a message with the same msgSeq or
                // id.
                for (int j = messageList.size() - 1; j >= 0; j--) {
                    if (containsMessage(msg))
                        return;
                }
                if (msg.msgType.equals("text")) {
                    addMessage(msg);
                }
            }
        }
    };

    public BarrageChatLayout(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Builds the view tree once: the control bar pinned bottom-right, and a ScrollView above it
     * holding a vertical LinearLayout. The LinearLayout gets displayCount hidden BarrageItemView
     * rows. These rows are only rebound by notifyDataSetChanged afterwards, never added or
     * removed.
     */
    private void initViews(Context context) {
        // 底部弹幕控制条
        RelativeLayout.LayoutParams controlBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controlBarParams.addRule(ALIGN_PARENT_BOTTOM);
        controlBarParams.addRule(ALIGN_PARENT_RIGHT);
        controlBarParams.rightMargin = Utils.getRealPixel2(30);
        controlBarParams.bottomMargin = Utils.getRealPixel2(30);
        controlBarParams.topMargin = Utils.getRealPixel2(24);
        controlBar = new BarrageControlBar(context);
        // The scroll area is positioned ABOVE this id, so the id must be set before
        // scrollViewParams uses it.
        controlBar.setId(Utils.generateViewId());
        addView(controlBar, controlBarParams);
        // 弹幕消息滚动区域
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollViewParams.addRule(ABOVE, controlBar.getId());
        scrollViewParams.rightMargin = Utils.getRealPixel2(30);

        scrollView = new ScrollView(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Touches are handed to the subclass and then refused with false, so the column
                // never scrolls or reacts to taps on its own; scrolling happens only through
                // fullScroll in onFocusDown.
                onScrolldispatchTouchEvent(ev);
                // 该Scrollview不接收触摸事件
                return false;
            }
        };
        scrollView.setVerticalScrollBarEnabled(false);
        addView(scrollView, scrollViewParams);
        // 弹幕消息消息容器
        LinearLayout.LayoutParams itemContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemContainer = new LinearLayout(context);
        itemContainer.setEnabled(false);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(itemContainer, itemContainerParams);
        // 创建弹幕item View
        for (int i = 0; i < displayCount; i++) {
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            BarrageItemView item = new BarrageItemView(context);
            item.setVisibility(GONE);
            item.setEnabled(false);
            itemContainer.addView(item, itemParams);
        }
    }

    /**
     * Appends to the sliding window, dropping the oldest entry when it is full, then rebinds all
     * rows and scrolls to the bottom. It is used by history display, the live listener and
     * sendMsg.
     */
    private void addMessage(MQTTChatMsg msg) {
        if (messageList.size() >= displayCount) {
            messageList.remove(0);
        }
        messageList.add(msg);
        notifyDataSetChanged();
        onFocusDown();
    }

    /**
     * Runs MQTTChatMsgDb.update on a new thread so the caller returns at once; an empty list still
     * starts a thread.
     */
    private void saveListToDb(final List<MQTTChatMsg> msgArray){
        new Thread(new Runnable() {
            @Override
            public void run() {
                MQTTChatMsgDb.getInstance().update(msgArray, Utils.buildGroupDbDir(Configure.getLoginUid()));
            }
        }).start();
    }

    /**
     * Array form of saveListToDb, used by the live listener for batches and single messages.
     */
    private void saveArrayToDb(final MQTTChatMsg[] msgArray){
        new Thread(new Runnable() {
            @Override
            public void run() {
                MQTTChatMsgDb.getInstance().update(msgArray, Utils.buildGroupDbDir(Configure.getLoginUid()));
            }
        }).start();
    }

    /**
     * A message counts as already present when either its msgSeq or its id matches an entry, so
     * two messages sharing a sequence number are treated as the same one.
     */
    private boolean containsMessage(MQTTChatMsg msg) {
        for (int j = messageList.size() - 1; j >= 0; j--) {
            if (messageList.get(j).msgSeq == msg.msgSeq || messageList.get(j).id.equals(msg.id)) {
                {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Reads local records off the UI thread, then runs a main-thread step after a 100 ms delay.
     * That step either shows the local records or requests history from the server.
     * receiveListener is registered only after that choice. Queries use the field this.groupId and
     * registration uses the parameter; setGroupId passes the same value to both.
     */
    private void loadHistory(final String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MQTTChatMsg> historyMsg = loadLocalHistory(BarrageChatLayout.this.groupId);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Local history replaces the window only when it supplies a full
                        // displayCount. With 2 of 3, for example, the local messages are not shown
                        // and the server reply fills the display instead.
                        if (historyMsg != null && historyMsg.size() >= displayCount) {
                            messageList.clear();
                            messageList.addAll(historyMsg);
                            notifyDataSetChanged();
                        } else {
                            // The current time in milliseconds is passed as a string; the reply
                            // arrives in historyListener.handleResponse.
                            RequestUtils.getGroupChatHistoryFromServer(BarrageChatLayout.this.groupId, true, "0", System.currentTimeMillis() + "", 0, 10, historyListener);
                        }
                        MQTTChat.getInstance().addReceiveListener(receiveListener, groupId);
                    }
                }, 100);
            }
        }).start();
    }


    /**
     * Returns up to displayCount of the last text messages in ascending order, or null when no
     * record list exists. After sorting with the MQTTChatMsg comparator, leading entries with
     * negative msgSeq are removed up to the first non-negative one. Example: if the sorted seqs
     * are [-1, -1, 5, 6, 7, 8], all text, and displayCount is 3, the result is [6, 7, 8].
     */
    private List<MQTTChatMsg> loadLocalHistory(String groupId) {
        List<MQTTChatMsg> msgArray = MQTTChat.getGroupMsgRecord(Utils.getDbDir("group", Configure.getLoginUid()), groupId);
        List<MQTTChatMsg> sendingMsg = new ArrayList<>();
        List<MQTTChatMsg> tempList = new ArrayList<>();
        if (msgArray != null) {
            Collections.sort(msgArray, new MQTTChatMsg());
            for (MQTTChatMsg msg : msgArray) {
                if (msg.msgSeq >= 0) {
                    break;
                }
                sendingMsg.add(msg);
            }
            for (MQTTChatMsg msg : sendingMsg) {
                msgArray.remove(msg);
            }

            for (int i = msgArray.size() - 1; i >= 0; i--) {
                if (msgArray.get(i).msgType.equals("text")) {
                    // Inserting at index 0 while walking backwards keeps the result in the list's
                    // original ascending order.
                    tempList.add(0, msgArray.get(i));
                    if (tempList.size() >= displayCount)
                        break;
                }
            }

            List<MQTTChatMsg> msgNeedSaveToDb = new ArrayList<MQTTChatMsg>();

            for (int i = 0; i < tempList.size(); i++) {
                // Status 3 entries are switched to 2 in memory and written back through
                // saveListToDb before being returned.
                if (tempList.get(i).status == 3) {
                    msgNeedSaveToDb.add(tempList.get(i));
                    tempList.get(i).status = 2;
                }
            }

            saveListToDb(msgNeedSaveToDb);
            return tempList;
        }
        return null;
    }


    /**
     * 关闭弹幕
     */
    public void close() {
        // Only the two listeners are detached; the views and messageList keep their current state.
        MQTTChat.getInstance().removeReceiveListener(receiveListener);
        RequestUtils.removeOnResponseListener(historyListener);

    }

    /**
     * 是否显示弹幕列表
     */
    public boolean displayBarrage(boolean visible) {
        // Returns true only when an animation started, i.e. the requested state differed from the
        // ScrollView's current visibility; callers use this to decide whether to flip the arrow
        // icon. Showing rebinds the rows and scrolls to the bottom first. Hiding sets GONE only in
        // onAnimationEnd, so the slide-out animation still runs while the view is visible.
        boolean isHandld = false;
        if (visible) {
            notifyDataSetChanged();
            onFocusDown();
        }
        if (scrollView != null) {
            // barrageVisible takes the requested value even when no animation runs.
            barrageVisible = visible;
            if (visible && scrollView.getVisibility() != View.VISIBLE) {
                Animation animation = AnimationUtils.makeInAnimation(getContext(), false);
                scrollView.startAnimation(animation);
                scrollView.setVisibility(View.VISIBLE);
                isHandld = true;
            } else if (!visible && scrollView.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.makeOutAnimation(getContext(), true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        scrollView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                scrollView.startAnimation(animation);
                isHandld = true;
            }
        }
        return isHandld;
    }

    public List<MQTTChatMsg> getMessageList() {
        return messageList;
    }

    public abstract Bitmap getUserIcon(String uid);

    public abstract User getUserInfo(String uid);

    public abstract boolean isManager(String uid);

    public abstract boolean isAdmin(String uid);

    protected abstract boolean isBlocked(String uid);

    protected abstract boolean canShowBlock(String uid);

    public abstract void onScrolldispatchTouchEvent(final MotionEvent ev);

    /**
     * Maps messageList onto the rows from the bottom up: the last child gets the newest message (j
     * = 1), the row above it gets the next newest, and rows without a message are hidden. Example:
     * with 3 rows and 2 messages, child 2 shows message 1, child 1 shows message 0, and child 0 is
     * GONE.
     */
    public void notifyDataSetChanged() {
        if (viewPage != null) {
            viewPage.notifyDataSetChanged();
        }
        synchronized (messageList) {
            for (int i = itemContainer.getChildCount() - 1, j = 1; i >= 0; i--, j++) {
                View itemView = itemContainer.getChildAt(i);
                if (itemView instanceof BarrageItemView) {
                    BarrageItemView barrageItemView = (BarrageItemView) itemView;
                    barrageItemView.setVisibility(VISIBLE);
                    if (messageList.size() > 0 && (messageList.size() - j) >= 0) {
                        barrageItemView.bindMessage(messageList.get(messageList.size() - j));
                    } else {
                        barrageItemView.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Posted to the main looper instead of scrolling directly, so fullScroll runs after work
     * already queued there, such as the layout of freshly bound rows.
     */
    public void onFocusDown() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public void onSizeChange() {
        // Lets the host re-pin the column to its newest message after a size change.
        onFocusDown();
    }

    /**
     * 发送弹幕消息
     */
    public void sendMsg(MQTTChatMsg msg) {
        // Requires setGroupId to have been called first, since the message is stamped with the
        // current groupId. The message goes to MessageManager and reopens a hidden barrage. It is
        // shown at once; receiveListener skips the user's own messages, so it is not added twice
        // by that path.
        msg.groupId = groupId;
        MessageManager.getInstance(groupId).send(msg);
        controlBar.updateToggleArrow();
        addMessage(msg);
    }

    public void setBlockGroupId(String blockGroupId){
        // Stored only so the detail page opened from the control bar can be given it.
        this.blockGroupId = blockGroupId;
    }

    private String blockGroupId;

    /**
     * 设置groupId 进入群组
     */
    public void setGroupId(String groupId) {
        // Both the receive filters and sendMsg compare against this field. The topic is "group/"
        // plus the id, e.g. groupId "42" subscribes to "group/42", and history loading starts
        // immediately.
        this.groupId = groupId;
        final String topic[] = new String[1];
        topic[0] = "group" + "/" + groupId;
        MQTTChat.getInstance().subscribeToTopic(topic);
        loadHistory(groupId);
    }

    /**
     * 设置参与人数
     */
    public void setJoinNum(String joinNum) {
        // Shows the given text next to the arrow in the control bar.
        controlBar.setJoinCount(joinNum);
    }

    /**
     * A pill-shaped toggle area (arrow icon plus join count) with a separate detail button over
     * its right end; clicks on both reach onClick.
     */
    private class BarrageControlBar extends RelativeLayout implements OnClickListener {
        private RelativeLayout toggleArea;
        private ImageView arrowIcon;
        private TextView joinNumText;
        private ImageView detailButton;

        public BarrageControlBar(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0x99333333);
            gd.setCornerRadius(Utils.getRealPixel2(30));
            // container
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(60));
            containerParams.addRule(ALIGN_PARENT_RIGHT);
            containerParams.addRule(CENTER_VERTICAL);
            // 弹幕开关区域
            toggleArea = new RelativeLayout(context);
            // The 80px right padding keeps the arrow and count clear of the 72px detail button,
            // which is aligned to the same right edge and sits over that end of the pill.
            toggleArea.setPadding(Utils.getRealPixel2(24), 0, Utils.getRealPixel2(80), 0);
            toggleArea.setBackgroundDrawable(gd);
            toggleArea.setOnClickListener(this);
            addView(toggleArea, containerParams);
            //开关图标
            RelativeLayout.LayoutParams arrowIconParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(18), Utils.getRealPixel2(18));
            arrowIconParams.addRule(CENTER_VERTICAL);
            arrowIcon = new ImageView(context);
            arrowIcon.setId(Utils.generateViewId());
            arrowIcon.setImageResource(R.drawable.dw_chat_barrage_close_arrows);
            toggleArea.addView(arrowIcon, arrowIconParams);
            RelativeLayout.LayoutParams joinNumParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            joinNumParams.addRule(CENTER_VERTICAL);
            joinNumParams.addRule(RelativeLayout.RIGHT_OF, arrowIcon.getId());
            joinNumParams.leftMargin = Utils.getRealPixel2(10);
            joinNumText = new TextView(context);
            joinNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            joinNumText.setTextColor(0xFFFFFFFF);
            toggleArea.addView(joinNumText, joinNumParams);
            // 详情按钮
            RelativeLayout.LayoutParams detailButtonParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(72), Utils.getRealPixel2(72));
            detailButtonParams.addRule(ALIGN_PARENT_RIGHT);
            detailButtonParams.addRule(CENTER_VERTICAL);
            detailButton = new ImageView(context);
            detailButton.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_chat_barrage_detail_btn_normal, R.drawable.dw_chat_barrage_detail_btn_hover));
            detailButton.setOnClickListener(this);
            addView(detailButton, detailButtonParams);
        }

        /**
         * Only ever opens the barrage: when it is hidden, it is shown and the arrow switched; when
         * it is already visible, nothing changes.
         */
        public void updateToggleArrow() {
            boolean isHandled = false;
            if (!barrageVisible) {
                isHandled = displayBarrage(!barrageVisible);
            }
            if (isHandled) {
                // Close arrow while visible, open arrow while hidden.
                arrowIcon.setImageResource(barrageVisible ? R.drawable.dw_chat_barrage_close_arrows : R.drawable.dw_chat_barrage_open_arrows);
            }
        }

        /**
         * 设置参加人数
         */
        public void setJoinCount(String joinCount) {
            this.joinNumText.setText(joinCount);
        }

        @Override
        public void onClick(View v) {
            // Each click creates a fresh BarrageViewPage that forwards its lookups to this
            // layout's abstract methods. It is kept in viewPage so later notifyDataSetChanged
            // calls refresh it too.
            if (v == detailButton) {
                // 打开弹幕详情界面
                viewPage = new BarrageViewPage(getContext()) {
                    @Override
                    public Bitmap getUserIcon(String uid) {
                        return BarrageChatLayout.this.getUserIcon(uid);
                    }

                    @Override
                    public User getUserInfo(String uid) {
                        return BarrageChatLayout.this.getUserInfo(uid);
                    }

                    @Override
                    public boolean isBlock(String uid){
                        return BarrageChatLayout.this.isBlocked(uid);
                    }

                    @Override
                    public boolean showBlock(String uid){
                        return BarrageChatLayout.this.canShowBlock(uid);
                    }
                };
                viewPage.setGroudID(groupId);
                viewPage.setBlockGroupId(blockGroupId);
                Main.getInstance().popupPage(viewPage);
            } else if (v == toggleArea) {
                // 打开关闭弹幕区域
                boolean isHandled = displayBarrage(!barrageVisible);
                // The arrow changes only if displayBarrage actually started an animation.
                if (isHandled) {
                    arrowIcon.setImageResource(barrageVisible ? R.drawable.dw_chat_barrage_close_arrows : R.drawable.dw_chat_barrage_open_arrows);
                }
            }
        }
    }

    /**
     * One barrage row: a right-aligned text bubble with a 60px round avatar on its right edge. The
     * avatar overlaps the bubble's 30px right margin and part of its 45px right padding.
     */
    private class BarrageItemView extends RelativeLayout {
        private RoundedImageView avatarView;
        private TextView contentText;
        private RelativeLayout bubbleContainer;

        public BarrageItemView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            RelativeLayout.LayoutParams bubbleButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bubbleButtonParams.addRule(ALIGN_PARENT_RIGHT);
            bubbleButtonParams.topMargin = Utils.getRealPixel2(17);

            bubbleContainer = new RelativeLayout(context);

            addView(bubbleContainer, bubbleButtonParams);

            float bigRadio = Utils.getRealPixel2(30);
            GradientDrawable contentGD = new GradientDrawable();
            contentGD.setColor(0x99333333);
            // GradientDrawable radii go in pairs for top-left, top-right, bottom-right and
            // bottom-left, so the top-right corner is almost square while the others use the 30px
            // radius.
            contentGD.setCornerRadii(new float[]{bigRadio, bigRadio, 3, 3, bigRadio, bigRadio, bigRadio, bigRadio});
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.addRule(ALIGN_PARENT_RIGHT);
            contentParams.rightMargin = Utils.getRealPixel2(30);
            contentText = new TextView(context);
            contentText.setMaxLines(2);
            contentText.setBackgroundDrawable(contentGD);
            contentText.setEllipsize(TextUtils.TruncateAt.END);
            contentText.setLineSpacing(1, 1.3f);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            contentText.setTextColor(0xFFFFFFFF);
            contentText.setGravity(Gravity.CENTER_VERTICAL);
            contentText.setMinHeight(Utils.getRealPixel2(60));
            contentText.setPadding(Utils.getRealPixel2(20), Utils.getRealPixel2(10), Utils.getRealPixel2(45), Utils.getRealPixel2(10));
            bubbleContainer.addView(contentText, contentParams);

            RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(60), Utils.getRealPixel2(60));
            avatarParams.addRule(ALIGN_PARENT_RIGHT);
            avatarView = new RoundedImageView(context);
            avatarView.setOval(true);
            avatarView.setBorderWidth((float) Utils.getRealPixel2(2));
            avatarView.setBorderColor(0xFFf2f2f2);
            bubbleContainer.addView(avatarView, avatarParams);
        }

        public void bindMessage(MQTTChatMsg msg) {
            // The avatar uid is the logged-in user when msg.type is 1 and the sender otherwise;
            // the bitmap comes from the subclass through getUserIcon.
            contentText.setText(new SmileyParser(getContext()).replace4List(msg.content));
            String srcUid = msg.type == 1 ? Configure.getLoginUid() : msg.uid;
            Bitmap bitmap = getUserIcon(srcUid);
            avatarView.setImageBitmap(bitmap);

            // The bubble shape is chosen after the post, when getLineCount reflects the laid-out
            // text. Single-line text gets a 5px bottom-right corner; text of two lines (the most
            // setMaxLines allows) keeps the 30px radius.
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    if (BarrageItemView.this.contentText.getLineCount() <= 1) {
                        float bigRadio = Utils.getRealPixel2(30);
                        GradientDrawable contentGD = new GradientDrawable();
                        contentGD.setColor(0x99333333);
                        contentGD.setCornerRadii(new float[]{bigRadio, bigRadio, 3, 3, 5, 5, bigRadio, bigRadio});
                        BarrageItemView.this.contentText.setBackgroundDrawable(contentGD);
                    } else {
                        float bigRadio = Utils.getRealPixel2(30);
                        GradientDrawable contentGD = new GradientDrawable();
                        contentGD.setColor(0x99333333);
                        contentGD.setCornerRadii(new float[]{bigRadio, bigRadio, 3, 3, bigRadio, bigRadio, bigRadio, bigRadio});
                        BarrageItemView.this.contentText.setBackgroundDrawable(contentGD);
                    }
                }
            });
        }

    }

}
