/*
 * Shows a one-to-one private message conversation with another member and lets the user send,
 * resend and delete messages. Presenters for listing, sending and deleting are given ChatHandler
 * and report back as Message codes, which it routes to the activity's methods. chatItems is the
 * one list shared by the adapter, the loaders and the send path: older pages are put at the front
 * and new sends at the end. Sent items are matched to their results by a per-send message id read
 * from msg.arg1, and updateShowTime runs after every list change to recompute the time headers.
 */
package cn.garmevio.photo.ui.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.NetworkHelper;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.data.model.chat.list.ChatItem;
import cn.garmevio.photo.data.model.chat.list.ListChatSet;
import cn.garmevio.photo.ui.route.StringUtil;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.login.UserInfoStore;
import cn.garmevio.photo.ui.message.adapter.ChatAdapter;
import cn.garmevio.photo.ui.message.presenter.AddChatPresenter;
import cn.garmevio.photo.ui.message.presenter.ChatListPresenter;
import cn.garmevio.photo.ui.message.presenter.DeleteChatPresenter;
import cn.garmevio.photo.view.popup.DeletePopup;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 个人私信
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 日志Tag
     */
    public final String tag = getClass().getSimpleName();

    /**
     * Same object as this, set in onCreate; used where a Context is needed inside anonymous
     * listeners.
     */
    private Context context;

    /**
     * Pull-to-refresh list; pulling down fetches the next older page and loading more reloads the
     * first page (see initViews).
     */
    private PtrWrapListView refreshListView;
    /** 列表空view */
    private View emptyView;
    /** 删除按钮 */
    private ImageView deleteButton;
    /** 私信输入框 */
    private EditText inputEditText;
    /** 发送按钮 */
    private TextView sendButton;
    /**加载更多是否启动**/
    private boolean hasMore = true;

    /**
     * Decides in onChatListLoaded whether a result is put in front as an older page (true) or
     * replaces the list (false); set by the refresh listener and reset to false in initViews
     * before the first load.
     */
    private boolean isLoadingMore = false;
    /**当前消息列表**/
    private ArrayList<ChatItem> chatItems = new ArrayList<>();

    /**
     * Current user's id from TokenStore, sent with every request and stored on locally created
     * items.
     */
    private int userId;

    /**
     * Other party's id from the "member_id" extra (0 if absent); names the conversation for list,
     * send and delete calls and is the profile opened from an avatar.
     */
    private int memberId;

    /**
     * Highest message id handed out so far by sendTextMessage; keeps ids strictly increasing even
     * for several sends within one second.
     */
    private int lastMessageId = 0;

    private ChatAdapter chatAdapter;

    /**
     * Offset of the last list request: 0 for the first page, otherwise the number of items already
     * shown.
     */
    private int loadOffset = 0;
    /**
     * Page size for both the cache read and network list requests.
     */
    private final int pageSize = 10;

    /**
     * From the "has_new_letter" extra; when true, initViews skips the cache read and goes straight
     * to a network refresh.
     */
    private boolean hasNewLetter = false;
    /**
     * 是否显示删除按钮
     */
    private boolean showDeleteButton = false;

    /**
     * Bottom popup opened by the delete button; onClick closes it when popup_delet_sure is
     * clicked.
     */
    private DeletePopup deleteDialog;
    private String nickname;

    /**
     * Created on the first send in sendChatMessage and reused afterwards.
     */
    private AddChatPresenter chatSender;
    private ChatListPresenter chatListLoader;
    private DeleteChatPresenter chatDeleter;

    /**
     * Avatar put on locally sent items; starts from UserInfoStore and is replaced by the avatar of
     * the first own message in the list when one exists.
     */
    private String avatarUrl;

    /**
     * Used to announce a deleted conversation to other local receivers before this screen closes.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Created with the activity; every presenter posts its results to it.
     */
    private ChatHandler handler = new ChatHandler(this);

    /**页面消息处理Handler**/
    private static class ChatHandler extends Handler {

        /**
         * Weak reference so queued results do not keep a finished activity alive; once it is
         * cleared, messages are ignored.
         */
        private WeakReference<ChatActivity> activityRef;

        public ChatHandler(ChatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            ChatActivity activity = this.activityRef.get();

            if (activity == null) {
                return;
            }

            // Codes 100 and 102 both carry a ListChatSet in obj; 101 only ends the refresh
            // animation.
            switch (msg.what) {

                case 100:
                case 102:
                    activity.onChatListLoaded(msg);
                    break;

                case 101:
                    activity.finishRefresh();
                    break;

                // 发私信成功/失败
                case 8223:
                    activity.markMessageSent(msg);
                    break;

                case 8222:
                    activity.markMessageFailed(msg);
                    break;

                // 删除对话
                case 4352:
                    activity.showDeleteSuccess(msg);
                    break;

                case 4353:
                    ToastUtil.getInstance().show("私信删除失败");
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * 删除成功提示
     *
     * @param msg 消息参数
     */
    private void showDeleteSuccess(Message msg) {
        // On confirm, tells other components through a local broadcast that the conversation is
        // gone and closes this screen; cancelling leaves the screen open.
        DialogUtil.showEditDialog(context, "删除成功", "确定",
                new DialogUtil.DialogActionListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        if (broadcastManager != null) {
                            Intent updateMessgeIntent = new Intent("broadcast_del_chat_success");
                            broadcastManager.sendBroadcast(updateMessgeIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }
                }).show();
    }

    /**
     * 标记消息为发送成功
     */
    private void markMessageSent(Message msg) {
        // The id arrives in arg1. Only the first own item with that id gets status 2;
        // sendTextMessage sets 1 and the failure path sets 0. Non-positive ids change nothing and
        // skip the adapter refresh.
        int messageId = msg.arg1;
        if (messageId > 0) {
            for (ChatItem chatItem : chatItems) {
                if (chatItem.isIsSelf() && chatItem.getMessageId() == messageId) {
                    chatItem.setStatus(2);
                    break;
                }
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 标记消息为发送失败
     */
    private void markMessageFailed(Message msg) {
        // Same lookup as markMessageSent but sets status 0; the msg_send_err path in onClick sets
        // it back to 1 on resend.
        int messageId = msg.arg1;
        if (messageId > 0) {
            for (ChatItem chatItem : chatItems) {
                if (chatItem.isIsSelf() && chatItem.getMessageId() == messageId) {
                    chatItem.setStatus(0);
                    break;
                }
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 关闭下拉
     */
    private void finishRefresh() {
        refreshListView.onRefreshComplete(false);
    }

    /**
     * 私信列表加载完成
     */
    private void onChatListLoaded(Message msg) {
        // The empty view is attached only once a result arrives, so it does not appear before the
        // first load finishes.
        refreshListView.getListView().setEmptyView(emptyView);
        refreshListView.onRefreshComplete(false);
        // A null obj leaves the list untouched, but the refresh has already been ended above.
        ListChatSet listChatSet = (ListChatSet) msg.obj;
        if (listChatSet != null) {
            hasMore = listChatSet.isHasMore();
            // Older page: any items already shown are dropped from it (removeAll uses
            // ChatItem.equals), and the rest is reversed like the first page and put in front.
            if (isLoadingMore) {
                listChatSet.getList().removeAll(chatItems);
                Collections.reverse(listChatSet.getList());
                chatItems.addAll(0, listChatSet.getList());
                updateShowTime(chatItems);
                chatAdapter.notifyDataSetChanged();

                // Example: 10 items are shown and a page of 10 arrives with 2 already present. The
                // other 8 are put in front, the list holds 18, and the selection moves to index 7,
                // the last of the older items, so the view stays near where the user was reading.
                // If no new items remain, it jumps to row 0.
                if (chatItems.size() > listChatSet.getList().size()
                        && listChatSet.getList().size() > 0) {
                    refreshListView.getListView().setSelection(listChatSet.getList().size() - 1);
                } else if (chatItems.size() > 0) {
                    refreshListView.getListView().setSelection(0);
                }
            } else {
                // First page or reload: replaces everything and scrolls to the last row.
                chatItems.clear();
                Collections.reverse(listChatSet.getList());
                chatItems.addAll(listChatSet.getList());
                updateShowTime(chatItems);
                chatAdapter.notifyDataSetChanged();
                if (chatItems.size() > 0) {
                    refreshListView.getListView().setSelection(chatItems.size() - 1);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // userId and the avatar are read before loadIntentExtras and initViews because initViews
        // already starts the first load, which uses them.
        super.onCreate(savedInstanceState);
        context = this;
        userId = TokenStore.getInstance().getUserId();
        avatarUrl = UserInfoStore.getInstance(context).getAvatar();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        setContentView(R.layout.activity_chat);

        loadIntentExtras();
        initViews();
    }

    @Override
    public void onResume() {
        setPageName("personletter.PersonLetterActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending results and delayed posts so no handler work reaches this activity after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press, the keyboard is hidden when the touch lands outside the focused input field,
        // except over the send button, so a tap there only sends; the event is dispatched normally
        // in both cases.
        boolean isContinueUpDown = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Determine may be hide keyboard
            if (isTouchInside(sendButton, event)) {
                // Touch the send button
                isContinueUpDown = super.dispatchTouchEvent(event);
            } else {
                View currentFocus = getCurrentFocus();
                // If nothing has focus or focus is not an EditText, isTouchOutside returns false,
                // so getWindowToken is never called on null.
                if (isTouchOutside(currentFocus, event)) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
                isContinueUpDown = super.dispatchTouchEvent(event);
            }
        } else {
            // Non-press events skip the keyboard check and go straight to the window, falling back
            // to onTouchEvent, the same steps Activity.dispatchTouchEvent takes.
            isContinueUpDown = getWindow().superDispatchTouchEvent(event) || onTouchEvent(event);
        }
        return isContinueUpDown;
    }

    /**
     * 触摸点是否在输入框外部
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        // Only an EditText can count as touched outside; null or any other view gives false. The
        // comparisons are strict, so a field spanning x 0 to 300 treats a touch at exactly 0 or
        // 300 as outside.
        boolean isOutside = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击在聊天输入框内部
                isOutside = false;
            } else {
                // 点击在聊天输入框外部
                isOutside = true;
            }
        }
        return isOutside;
    }

    /**
     * 触摸点是否在View内部
     */
    private boolean isTouchInside(View v, MotionEvent event) {
        // Same bounds test as isTouchOutside but for any view; null gives false, and touches on
        // the border count as outside.
        boolean isInside = false;
        if (v != null) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击在控件内部
                isInside = true;
            } else {
                // 点击在控件外部
                isInside = false;
            }
        }
        return isInside;
    }

    /**
     * 加载隐式传参数据
     */
    private void loadIntentExtras() {
        // Missing extras fall back to 0, false, null and false.
        Intent intent = getIntent();
        memberId = intent.getIntExtra("member_id", 0);
        hasNewLetter = intent.getBooleanExtra("has_new_letter", false);
        nickname = intent.getStringExtra("nickname");
        showDeleteButton = intent.getBooleanExtra("show_del_button", false);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Falls back to a fixed title when no nickname was passed; names over 10 characters go
        // through StringUtil.truncate with limit 10.
        String title = TextUtils.isEmpty(nickname) ? "私信" : nickname;
        String strTitle = title.length() > 10 ? StringUtil.truncate(title, 10) : title;
        TextView tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(strTitle);

        ImageView closeImageView = (ImageView) findViewById(R.id.back_btn);
        closeImageView.setOnClickListener(this);

        refreshListView = (PtrWrapListView) findViewById(R.id.poco_person_letter_refreshlayout);

        refreshListView.setLoadingMoreEnabled(true);
        refreshListView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down with nothing shown loads the first page; otherwise it requests the
                // page after the items already shown, which onChatListLoaded puts in front as
                // older messages.
                if (chatItems.size() == 0) {
                    isLoadingMore = false;
                } else {
                    isLoadingMore = true;
                }
                loadChatList(isLoadingMore);
            }

            @Override
            public void onLoadMore() {
                // Loading more at the bottom requests the first page again and replaces the list.
                isLoadingMore = false;
                loadChatList(isLoadingMore);
            }
        });

        // The adapter shares chatItems and gets this activity as click listener, so avatar and
        // resend clicks from rows reach onClick with the row's ChatItem as tag.
        chatAdapter = new ChatAdapter(context, chatItems, this);
        refreshListView.getListView().setAdapter(chatAdapter);

        emptyView = findViewById(R.id.poco_content_null_include);

        inputEditText = (EditText) findViewById(R.id.poco_person_letter_editor);
        inputEditText.setHint("写私信...");

        sendButton = (TextView) findViewById(R.id.poco_person_letter_send_btn);
        sendButton.setOnClickListener(this);

        //控制私信
        deleteButton = (ImageView) findViewById(R.id.iv_delet);
        deleteButton.setOnClickListener(this);
        if (showDeleteButton) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        deleteDialog = new DeletePopup(this, this);

        // Created here with handler; loadChatList recreates it only if it is null.
        chatListLoader = new ChatListPresenter(handler);
        String accessToken = TokenStore.getInstance().getAccessToken();

        isLoadingMore = false;
        // Without new messages, the cached first page is requested first, and a network refresh is
        // started whether or not the cache had data. With new messages, the cache is skipped.
        if (!hasNewLetter) {
            boolean from_cache = chatListLoader.loadFromCache(userId, memberId, 0, pageSize, accessToken);

            if (!from_cache) {
                refreshListView.autoRefresh(true);
            } else {
                refreshListView.autoRefresh(true);
            }
        } else {
            refreshListView.autoRefresh(true);
        }

        // Created after the first load has been started; it is only used once deletion is
        // confirmed.
        chatDeleter = new DeleteChatPresenter(handler, context);
    }

    /**
     * 加载对话列表
     *
     * @param isLoadingMore 是否加载更多
     */
    public void loadChatList(boolean isLoadingMore) {

        // Example: with 25 items shown, an older-page request uses offset 25 and pageSize 10; any
        // other request uses offset 0.
        loadOffset = 0;

        if (isLoadingMore) {
            loadOffset = chatItems.size();
        }

        if (chatListLoader == null) {
            chatListLoader = new ChatListPresenter(handler);
        }

        // The token is read on every call, so a token renewed since the screen opened is used.
        String accessToken = TokenStore.getInstance().getAccessToken();
        chatListLoader.loadChats(userId, memberId, loadOffset, pageSize, accessToken);
    }

    /**
     * 拦截返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through closeActivity so the keyboard is hidden and the slide-out animation
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 按钮点击监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeActivity();
                break;

            case R.id.iv_delet:
                deleteDialog.showAtBottom(refreshListView);
                break;

            // Confirming in the popup closes it and asks the server to delete the whole
            // conversation; the result comes back as 4352 or 4353.
            case R.id.popup_delet_sure:
                deleteDialog.dismissIfShowing();
                String accessToken = TokenStore.getInstance().getAccessToken();
                chatDeleter.deleteConversation(userId, memberId, accessToken);
                break;

            case R.id.poco_person_letter_send_btn:
                // A tap does nothing while the token is not valid.
                if (TokenStore.getInstance(context).isTokenValid()) {
                    // 发送私信
                    sendTextMessage();
                }
                break;

            case R.id.user_head:
                // Only the other party's avatar opens a profile, and it is always the conversation
                // member's.
                ChatItem chatItem2 = (ChatItem) v.getTag();
                if (!chatItem2.isIsSelf()) {
                    // 跳转到用户主页
                    UserProfileNavigator.startPersonalCenter(context, memberId);
                }
                break;

            case R.id.msg_send_err:
                // Resend keeps the item's original messageId, so the later 8223 or 8222 reply
                // updates this same row.
                final ChatItem chatItem = (ChatItem) v.getTag();
                DialogUtil.showConfirmDialog(context,
                        R.string.chart_msg_send_confirm,
                        R.string.confirm,
                        R.string.cancel,
                        new DialogUtil.DialogActionListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                chatItem.setStatus(1);
                                chatAdapter.notifyDataSetChanged();
                                sendChatMessage(chatItem.getContent(), chatItem.getMessageId());
                            }

                            @Override
                            public void onCancel(Dialog dialog) {

                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * 关闭页面
     */
    private void closeActivity() {
        // The keyboard is hidden using the decor view's token before finishing; with no decor view
        // there is nothing to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        finish();
        // Runs after finish() to replace the default exit animation.
        overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        // Input is trimmed, so whitespace-only text counts as empty.
        String userInput = inputEditText.getText().toString().trim();

        if (TextUtils.isEmpty(userInput)) {
            Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The avatar of the first own message in the list, if any, is used for the new item
            // instead of the stored profile avatar.
            if (chatItems.size() > 0) {
                for (ChatItem chatItem : chatItems) {
                    if (chatItem.isIsSelf()) {
                        avatarUrl = chatItem.getAvatar();
                        break;
                    }
                }
            }
            // Without a connection nothing is added to the list and the input is kept.
            if (NetworkHelper.isNetworkConnected(context)) {
                // 更新Item列表
                ChatItem chatItem = new ChatItem();
                chatItem.setAvatar(avatarUrl);
                chatItem.setUserId(userId);
                chatItem.setIsSelf(true);
                chatItem.setContent(userInput);
                // Time is in whole seconds, the unit updateShowTime compares.
                chatItem.setTime((int) (System.currentTimeMillis() / 1000));
                chatItem.setStatus(1);

                // The send time in seconds, raised above the previous id within the same second,
                // doubles as the message id that the result handler matches on.
                int messageId = (int) (System.currentTimeMillis() / 1000);
                // Example: previous id 500 with the clock still at 500 gives 501, so two quick
                // sends never share an id.
                if (messageId <= lastMessageId) {
                    messageId = lastMessageId + 1;
                }
                lastMessageId = messageId;
                chatItem.setMessageId(messageId);

                chatItems.add(chatItem);
                updateShowTime(chatItems);
                //刷新列表显示
                chatAdapter.notifyDataSetChanged();
                ListView lv = refreshListView.getListView();
                // Scrolls to the newly added last row.
                lv.setSelection(lv.getCount() - 1);

                //清空输入框
                inputEditText.setText("");

                //用户发送消息
                sendChatMessage(userInput, messageId);

            } else {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 发送消息
     *
     * @param userInput    用户输入的消息
     * @param messageId    消息Id
     */
    private void sendChatMessage(String userInput, int messageId) {
        // Created on first use. The result handlers find the item by msg.arg1, so the messageId
        // passed here is what they match on.
        if (chatSender == null) {
            chatSender = new AddChatPresenter(handler);
        }
        String accessToken = TokenStore.getInstance().getAccessToken();
        chatSender.sendChat(MyApplication.getRequestQueue(), userInput, memberId, userId,
                accessToken, messageId);
    }

    /**
     * 更新消息列表是否显示时间的标志位
     */
    private void updateShowTime(ArrayList<ChatItem> itemList) {
        // 与上一条间隔超过3小时才显示时间
        int interval = 3 * 60 * 60;
        // Example: times 1000, 5000 and 16000 seconds. The first always shows; 5000 is 4000 after
        // it and hides; 16000 is 11000 after, over 10800, and shows. A gap of exactly 10800 hides.
        // The whole list is recomputed, so both prepended pages and new sends are covered.
        int count = itemList.size();
        for (int i = 0; i < count; i++) {
            ChatItem currentItem = itemList.get(i);
            if (i == 0) {
                currentItem.setShowTime(true);
            } else {
                ChatItem lastItem = itemList.get(i - 1);
                if ((currentItem.getTime() - lastItem.getTime()) > interval) {
                    currentItem.setShowTime(true);
                } else {
                    currentItem.setShowTime(false);
                }
            }
        }
    }

}
