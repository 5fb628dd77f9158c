/*
 * Shows the comment list for one work and lets the user post comments, reply to a comment and
 * delete their own. readIntent fills the ids first; initViews then builds the input bar, the list
 * and three request objects that share one MessageHandler. The handler routes each message code to
 * an on… callback, which updates the replies list that ReplyAdapter also holds and then refreshes
 * the adapter. The loadingMore flag decides whether a loaded page replaces replies or extends it.
 * The reply target (memberId, cmtId, replyTo) comes from the intent, a tapped row or the clear
 * button, and is read when a comment is posted; needRefresh and the edited blogItem go back to the
 * caller in closeWithResult.
 */
package cn.garmevio.photo.ui.reply;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.data.model.reply.list.ReplyListItem;
import cn.garmevio.photo.data.model.reply.list.ReplyListSet;
import cn.garmevio.photo.data.model.send.ChatEmoji;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.blog.activity.BlogDetailRequest;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.reply.comment.AddCommentRequest;
import cn.garmevio.photo.ui.reply.comment.DeleteCommentRequest;
import cn.garmevio.photo.ui.reply.comment.ReplyListRequest;
import cn.garmevio.photo.view.face.FaceConversionUtil;
import cn.garmevio.photo.view.face.FaceLinearLayout;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 回复界面
 */
public class ReplyActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        FaceLinearLayout.OnCorpusSelectedListener,
        RefreshListener {

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity reachable; a message that arrives after the activity is collected is
     * dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<ReplyActivity> activityRef;

        public MessageHandler(ReplyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ReplyActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes 100 and 102 share onListLoaded, and 101 and 103 share onListEnded, so the
            // activity cannot tell the two codes of a pair apart.
            switch (msg.what) {
                case 100:
                case 102:
                    activity.onListLoaded(msg);
                    break;
                case 101:
                case 103:
                    activity.onListEnded();
                    break;
                case 8206:
                    activity.onItemDeleted(msg);
                    break;
                case 8207:
                    activity.onDeleteFailed();
                    break;
                case 8208:
                    activity.onCommentSucceeded();
                    break;
                case 8209:
                    activity.onSendFailed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tag for EventLogger calls, taken from the runtime class name.
     */
    public final String logTag = getClass().getSimpleName();

    private Context context;

    private FaceLinearLayout facePanel;

    private ImageButton emotionButton;

    private ImageView deleteButton;

    private EditText discussEdit;

    private LinearLayout editPanel;

    private MessageHandler handler;

    private DeleteCommentRequest deleteRequest;

    private AddCommentRequest sendRequest;

    private ReplyListRequest listRequest;

    private PtrWrapListView replyList;

    private View emptyView;

    private Dialog progressDialog;

    /**
     * Stays true until the first panel/keyboard switch, so applyInitialFocus syncs the emotion
     * icon only once.
     */
    private boolean initialFocusPending = true;

    private ListItem blogItem;

    // 是否需要刷新上一个页面
    private boolean needRefresh;

    /**
     * Reply target sent with each new comment; it is set from the intent or a tapped row, and
     * reset to 0 by the clear button.
     */
    private int memberId;
    // 作品作者，作品详情缓存的键用它（memberId 是回复对象）
    private int authorId;
    private int actId;
    /**
     * Comment being replied to, passed to addComment; it has the same sources as memberId.
     */
    private int cmtId;
    /**
     * Nickname of the reply target, used in the input hint.
     */
    private String replyTo = null;
    /**
     * The same list instance is handed to ReplyAdapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<ReplyListItem> replies = new ArrayList<>();

    private ReplyAdapter adapter;

    /**
     * hasMore of the last loaded page; it is passed to onRefreshComplete, including by
     * onListEnded, which reuses the previous value.
     */
    private boolean hasMore;
    private boolean showKeyboard = true;

    /**
     * Set before every load so that onListLoaded knows whether to append or replace. onRefresh,
     * the delayed first refresh and onCommentSucceeded set it to false; only onLoadMore sets it to
     * true.
     */
    private boolean loadingMore;

    public ReplyActivity() {
        // Created in the constructor so it exists before initViews passes it to the request
        // objects.
        handler = new MessageHandler(this);
    }

    private void onDeleteFailed() {
        dismissProgress();
        ToastUtil.getInstance().show("删除失败!");
    }

    /**
     * msg.arg1 is used as the index into replies; deleteComment stored that index on deleteRequest
     * with setPosition.
     */
    private void onItemDeleted(Message msg) {
        dismissProgress();
        int uid = TokenStore.getInstance().getUserId();
        int position = msg.arg1;
        replies.remove(position);
        adapter.notifyDataSetChanged();
        if (blogItem != null) {
            // As for a sent comment, the caller gets the new count and reloads.
            blogItem.getCounts().setComment(blogItem.getCounts().getComment() - 1);
            needRefresh = true;
        }
        // Same arguments that initViews passes to tryLoadCache (from 0, limit 10), so the next
        // open fetches the first page instead of showing the deleted row from cache.
        String cacheUrl = buildReplyListUrl(actId, uid, 0, 0, 10);
        DataCache.getInstance(context).invalidate(cacheUrl);
        // The detail cache key uses authorId, not memberId, because memberId may have been changed
        // to a reply target.
        String localCommentUrl = buildBlogCommentUrl(actId, authorId, uid,
                true);
        DataCache.getInstance(context).invalidate(localCommentUrl);

    }

    private void onSendFailed() {
        dismissProgress();
        ToastUtil.getInstance().show("发送失败!");
    }

    /**
     * After a successful send, bumps the count, clears the input and invalidates the detail cache.
     * It then refreshes with loadingMore false, so the whole list is reloaded from offset 0.
     */
    private void onCommentSucceeded() {
        dismissProgress();
        int uid = TokenStore.getInstance().getUserId();
        if (blogItem != null) {
            blogItem.getCounts().setComment(blogItem.getCounts().getComment() + 1);
            needRefresh = true;
        }

        discussEdit.setText("");
        ToastUtil.getInstance().show("评论成功!");
        String commentUrl = buildBlogCommentUrl(actId, authorId, uid, true);
        DataCache.getInstance(context).invalidate(commentUrl);

        // Must be cleared before autoRefresh; otherwise onListLoaded would append the first page
        // to the existing rows.
        loadingMore = false;
        replyList.autoRefresh();
    }

    private void onListEnded() {
        replyList.onRefreshComplete(hasMore);
        updateEmptyView();
    }

    private void onListLoaded(Message msg) {
        // The empty view is attached to the list only once the first page has arrived.
        replyList.setEmptyView(emptyView);

        ReplyListSet set = (ReplyListSet) msg.obj;
        hasMore = set.isHasMore();
        replyList.onRefreshComplete(hasMore);
        if (set != null) {
            if (loadingMore) {
                // 截取重复元素删除后重新添加（数据优化）
                set.getList().removeAll(replies);
                replies.addAll(set.getList());
            } else {
                replies.clear();
                replies.addAll(set.getList());
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    private void updateEmptyView() {
        if(emptyView != null) {
            if(replies.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself, used for dialogs, the cache and the cast in closeWithResult.
        context = this;

        // The emoji table is loaded on a background thread only when FaceConversionUtil reports it
        // is not yet initialised.
        if (!FaceConversionUtil.getInstace().hasInitEmoji()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FaceConversionUtil.getInstace().getFileText(MyApplication.getAppContext());
                }
            }).start();
        }

        // 读取传入参数
        readIntent();
        // readIntent has run before this point and initViews runs after it, because initInput
        // reads replyTo and showKeyboard and the cache lookup reads actId.
        setContentView(R.layout.activity_reply);
        // 初始化View
        initViews();
    }

    @Override
    public void onResume() {
        setPageName("homepage.activity.DiscussWorksActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages and the delayed first-refresh runnable, so none of them run
        // after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    // 读取传入参数
    private void readIntent() {
        final Intent intent = getIntent();
        memberId = intent.getIntExtra("member_id", 0);
        actId = intent.getIntExtra("act_id", 0);
        replyTo = intent.getStringExtra("three_friend");
        cmtId = intent.getIntExtra("cmt_id", 0);
        showKeyboard = intent.getBooleanExtra("show_keyboard", true);
        try {
            blogItem = (ListItem) intent.getSerializableExtra("item_blog");
        }catch (Exception e) {
            blogItem = null;
        }
        // A passed blog item gives the author and act_id; member_id stays the reply target when it
        // is passed. Missing extras default to 0, and a failed cast leaves blogItem null.
        authorId = memberId;
        // Example: member_id 0, act_id 5 and a blog item by user 42 with act 7 give authorId 42,
        // memberId 42 and actId 7. The item's act id overrides the extra.
        if (blogItem != null) {
            authorId = blogItem.getUserId();
            if (memberId == 0) {
                memberId = authorId;
            }
            actId = blogItem.getActId();
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("作品评论");
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        // initInput must run first, because the list touch listener below uses facePanel.
        initInput();

        deleteRequest = new DeleteCommentRequest(handler);
        sendRequest = new AddCommentRequest(handler);

        emptyView = findViewById(R.id.poco_content_null_include);
        replyList = (PtrWrapListView) findViewById(R.id.poco_reply_pull_listview);
        listRequest = new ReplyListRequest(handler);

        // The activity is passed as the click listener, so avatar taps arrive in onClick under
        // friend_headImage.
        adapter = new ReplyAdapter(context, replies, this);
        replyList.getListView().setAdapter(adapter);

        replyList.setLoadingMoreEnabled(true);
        replyList.setRefreshListener(this);

        ListView list = replyList.getListView();
        list.setItemsCanFocus(false);
        // 触摸列表时收起表情面板和软键盘
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up, if the input has focus or the face panel is open, both are hidden.
                // Returning false lets the list still scroll and handle item clicks.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (getCurrentFocus() != null || facePanel.getVisibility() == View.VISIBLE)) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(facePanel);
                }
                return false;
            }
        });
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);

        int uid = TokenStore.getInstance().getUserId();
        // A false return means no cached first page; in that case a full refresh starts after 500
        // ms.
        if (!listRequest.tryLoadCache(actId, uid, 0, 0, 10)) {
            // 没有缓存时延迟刷新列表
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingMore = false;
                    replyList.autoRefresh();
                }
            }, 500);
        }
    }

    private void initInput() {
        deleteButton = (ImageView) findViewById(R.id.poco_hit_del);
        deleteButton.setOnClickListener(this);
        discussEdit = (EditText) findViewById(R.id.poco_discuss_editview);
        // With a preset reply target the hint shows the name, and because the input is still empty
        // the clear button is shown.
        if (!TextUtils.isEmpty(replyTo)) {
            discussEdit.setHint("回复： " + replyTo);
            if (TextUtils.isEmpty(discussEdit.getText().toString())
                    && !TextUtils.isEmpty(discussEdit.getHint().toString())) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
        discussEdit.addTextChangedListener(new ContentWatcher());
        discussEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the IME send action posts; any other action returns false and gets the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                    return true;
                }
                return false;
            }
        });
        emotionButton = (ImageButton) findViewById(R.id.poco_dicuss_emotion);
        editPanel = (LinearLayout) findViewById(R.id.edit_panel_layout);
        // 表情包选择层
        facePanel = (FaceLinearLayout) findViewById(R.id.face_panel_root);
        facePanel.setOnCorpusSelectedListener(this);

        // 软键盘变化
        KeyboardUtil.attach(this, facePanel, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                EventLogger.logInfo(logTag, String.format("Keyboard is %s", isShowing ? "showing" : "hiding"));
                updateEmotionIcon(isShowing);
            }
        });

        // 切换到表情界面
        KPSwitchConflictUtil.attach(facePanel, emotionButton, discussEdit,
                new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(boolean switchToPanel) {
                        // Focus is cleared when switching to the panel and requested when
                        // switching back; applyInitialFocus then syncs the icon on the first
                        // switch only.
                        if(switchToPanel) {
                            discussEdit.clearFocus();
                        } else {
                            discussEdit.requestFocus();
                        }
                        applyInitialFocus();
                    }
                });

        scheduleKeyboardShow();
    }

    private void applyInitialFocus() {
        if(initialFocusPending && discussEdit != null) {
            initialFocusPending = false;
            updateEmotionIcon(discussEdit.isFocused());
        }
    }

    private void scheduleKeyboardShow() {
        // Posted to the view's queue so the show or hide runs after the input view is attached and
        // laid out.
        discussEdit.post(new Runnable() {
            @Override
            public void run() {
                if(showKeyboard) {
                    KeyboardUtil.showKeyboard(discussEdit);
                } else {
                    KeyboardUtil.hideKeyboard(discussEdit);
                }
            }
        });
    }

    private void updateEmotionIcon(boolean isShowing) {
        if (isShowing) {
            emotionButton.setImageResource(R.drawable.send_photo_emotion_selector);
        } else {
            emotionButton.setImageResource(R.drawable.send_keyboard_selector);
        }
    }

    @Override
    public void onRefresh() {
        loadingMore = false;
        loadComments(false);
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadComments(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // dispatchKeyEvent runs before onKeyDown. Back with the face panel open only hides the
        // panel and consumes the event; the next Back reaches onKeyDown and closes the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && hideFacePanelIfShown()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // ReplyAdapter's item id is the position, so replyIndex indexes replies directly.
        final int replyIndex = (int) parent.getAdapter().getItemId(position);

        ReplyListItem replyItem = replies.get(replyIndex);
        // Tapping a row makes its author and comment the reply target. The clear button is shown
        // only while the input is empty.
        memberId = replyItem.getUserId();
        cmtId = replyItem.getCmtId();
        discussEdit.setHint("回复 ： " + replyItem.getNickname());
        replyTo = replyItem.getNickname();
        if (TextUtils.isEmpty(discussEdit.getText().toString())) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                   final int position, long id) {
        final int replyIndex = (int) adapterView.getAdapter().getItemId(position);
        ReplyListItem replyItem = replies.get(replyIndex);
        int uid = TokenStore.getInstance().getUserId();
        // Delete is offered only for the user's own comments and only when logged in (uid > 0).
        // Returning true consumes the long press, so no item click follows it.
        if (replyItem.getUserId() == uid && uid > 0) {
            DialogUtil.showConfirmDialog(context, R.string.send_delete_confirm, R.string.confirm, R.string.cancel, new DialogUtil.DialogActionListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // The dialog is dismissed by onItemDeleted or onDeleteFailed.
                    showProgress("正在删除...");
                    deleteComment(replyIndex);
                }

                @Override
                public void onCancel(Dialog dialog) {
                }
            }).show();
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeWithResult();
                break;
            case R.id.poco_hit_del:
                // Clears the reply target, so the next postComment sends memberId and cmtId of 0.
                // The empty hint also keeps ContentWatcher from showing the button again.
                memberId = 0;
                cmtId = 0;
                discussEdit.setHint("");
                replyTo = "";
                deleteButton.setVisibility(View.GONE);
                break;
            case R.id.friend_headImage:
                // ReplyAdapter.getView stores the row's item as the avatar's tag.
                ReplyListItem replyItem = (ReplyListItem) v.getTag();
                UserProfileNavigator.startPersonalCenter(context, replyItem.getUserId());
                break;
            default:
                break;

        }

    }

    /**
     * Returns whether the panel was open; back handling and onCorpusSend rely on this.
     */
    private boolean hideFacePanelIfShown() {
        // 隐藏表情选择器
        if (facePanel.getVisibility() == View.VISIBLE) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(facePanel);
            return true;
        }
        return false;
    }

    private void closeWithResult() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(discussEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        Intent data = new Intent();
        // Hands back needRefreshLastActivity and, if present, the blog item with its adjusted
        // comment count.
        data.putExtra("needRefreshLastActivity", needRefresh);
        if(blogItem != null) {
            data.putExtra("item_blog", blogItem);
        }

        setResult(RESULT_OK, data);
        finish();
        ((Activity) context).overridePendingTransition(0, R.anim.pop_right_out);
    }

    private void sendComment() {
        // Without a valid token the visitor login starts and nothing is sent; the typed text
        // stays.
        if (!TokenStore.getInstance(this).isTokenValid()) {
            TokenStore.startVisitorLogin(context);
            return;
        }
        // The text is trimmed, so whitespace-only input is rejected as empty.
        String content = discussEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed by onCommentSucceeded or onSendFailed.
        showProgress("发送中...");

        postComment(content);
    }

    public void loadComments(boolean isLoadMore) {
        // A refresh starts at 0 and load-more starts at the current row count, with 10 rows per
        // page. Example: with 23 rows, load-more requests from 23.
        int from = isLoadMore ? replies.size() : 0;
        int uid = TokenStore.getInstance().getUserId();
        if (listRequest == null) {
            listRequest = new ReplyListRequest(handler);
        }
        listRequest.requestReplies(actId, uid, 0, from, 10);
    }

    private void postComment(String content) {
        // This local authorId shadows the field and holds the sender's id, not the work's author.
        int authorId = TokenStore.getInstance().getUserId();
        String token = TokenStore.getInstance().getAccessToken();
        sendRequest.addComment(MyApplication.getRequestQueue(),
                actId, authorId, memberId, cmtId, content, token);
    }

    // 删除自己的评论
    private void deleteComment(int position) {
        ReplyListItem replyItem = replies.get(position);
        int topicId = replyItem.getTopicId();
        // This local shadows the cmtId field, so deleting a comment leaves the current reply
        // target unchanged.
        int cmtId = replyItem.getCmtId();

        // The index is stored so it can come back as msg.arg1 in onItemDeleted.
        deleteRequest.setPosition(position);
        int uid = TokenStore.getInstance().getUserId();
        String token = TokenStore.getInstance().getAccessToken();
        deleteRequest.deleteComment(MyApplication.getRequestQueue(), topicId, uid, cmtId, token);
    }

    private void showProgress(String message) {
        // Each call creates a new dialog and replaces the reference, so dismissProgress closes
        // only the latest one.
        progressDialog = DialogUtil.createLoadingDialog(context, message);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the detail cache key through BlogDetailRequest, so the invalidated key matches the
     * one that request uses.
     */
    private String buildBlogCommentUrl(int actId, int uid, int toId,
                                       boolean isCover) {
        return BlogDetailRequest.buildDetailUrl(actId, uid, toId, isCover);
    }

    /**
     * Builds the reply-list cache key through ReplyListRequest, for the same reason.
     */
    private String buildReplyListUrl(int actId, int toId, int cmtId, int from,
                                     int limit) {
        return ReplyListRequest.buildCacheKey(actId, toId, cmtId, from, limit);
    }

    private class ContentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable edt) {
            String content = edt.toString();
            // The clear button is shown only while the input is empty and a hint (a reply target)
            // is set.
            if (TextUtils.isEmpty(content)
                    && !TextUtils.isEmpty(discussEdit.getHint().toString())) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onCorpusSelected(ChatEmoji emoji) {
        // The converted emoji is appended to the end of the text whatever the cursor position, and
        // the cursor is then moved to the end.
        discussEdit.setText(discussEdit.getText().append(
                FaceConversionUtil.getInstace().getExpressionString(context,
                        emoji.getCharacter())));
        discussEdit.setSelection(discussEdit.getText().length());
    }

    @Override
    public void onCorpusDeleted() {
        int selection = discussEdit.getSelectionStart();
        String text = discussEdit.getText().toString();
        // With the cursor at position 0 there is nothing before it, so nothing is deleted.
        if (selection > 0) {
            // If the text before the cursor ends with an emoji code, that whole code is removed.
            // Otherwise one character is. For example, "hi:)" with the cursor at 4 loses 2
            // characters, leaving "hi".
            int deleteStart = countEmojiSuffixLength(text.substring(0, selection));
            if (deleteStart > 0) {
                discussEdit.getText().delete(selection - deleteStart, selection);
            } else {
                discussEdit.getText().delete(selection - 1, selection);
            }
        }
    }

    @Override
    public void onCorpusSend() {
        // Closes the panel before sending, so the progress dialog is not shown over it.
        hideFacePanelIfShown();
        sendComment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only request code 3 is handled: a successful result shows a toast, and other codes
            // are ignored.
            case 3: {
                if(resultCode == RESULT_OK) {// 登录成功
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }

    /**
     * Returns the length of the first code, in array order, that ends the text, or 0 when none
     * does.
     */
    private int countEmojiSuffixLength(String content) {
        final String[] emojiEnds = new String[]{
                ":huh:",
                "B)",
                ":o",
                ":rolleyes:",
                ";)",
                "-_-",
                ":P",
                ":)",
                ":D",
                ":angry:",
                "<_<",
                ":(",
                ":unsure:",
                ":blink:",
                ":aa:",
                ":wacko:",
                ":wub:",
                ":lol:"

        };

        for (String ends: emojiEnds) {
            if(content.endsWith(ends)) {
                return ends.length();
            }
        }

        return 0;
    }
}
