/*
 * Shows a paged, pull-to-refresh list of users in one of three modes read from the launching
 * intent: the followed list, the followers list, or a pick-a-friend list that returns the chosen
 * user to the caller. readArguments picks the title and endpoint. initViews then wires the list
 * and a FriendListAdapter over the shared friends list, and starts the first load through
 * FriendSetLoader. Replies arrive as messages on MessageHandler, which passes them to
 * onDataLoaded, onLoadFailed, stopRefreshDelayed or updateRelation. The loading flag lets only one
 * request run at a time, and offset drives paging: a refresh resets it to 0 and each page sets it
 * to the number of rows held.
 */
package cn.garmevio.photo.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.UserBean;
import cn.garmevio.photo.data.model.center.relation.FriendItem;
import cn.garmevio.photo.data.model.center.relation.FriendSet;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.user.adapter.FriendListAdapter;
import cn.garmevio.photo.ui.user.center.FriendSetLoader;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cocosw.lifecycle.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 关注和粉丝列表
 */
public class UserListActivity extends BaseActivity implements View.OnClickListener, RefreshListener {
    private Context context;
    public final String className = this.getClass().getSimpleName();
    private PtrWrapListView listView;
    private View emptyView;

    private FriendListAdapter adapter;

    private int userId;

    private RequestQueue requestQueue;

    private FriendSetLoader friendListRequest;
    private FriendSet friendSet;
    private int offset = 0;
    private final int pageSize = 20;
    private int memberId;
    /**
     * Set while a request is in flight. onRefresh and onLoadMore do nothing while it is true, and
     * the data, failure and 103 handlers clear it.
     */
    private boolean loading = false;
    /**
     * Last value reported by a reply. It is kept when a reply carries no FriendSet, and it is
     * passed to the list's onRefreshComplete.
     */
    private boolean hasMore = true;
    /**
     * The same list instance is handed to FriendListAdapter, so changes made here show once
     * notifyDataSetChanged is called.
     */
    private ArrayList<FriendItem> friends = new ArrayList<FriendItem>();
    private ListType listType = ListType.UserListTypeMyFocus;
    private String title;
    private String url;
    /**
     * Holds the activity only weakly, so queued messages do not keep a finished screen alive;
     * onDestroy also empties its queue.
     */
    private MessageHandler handler = new MessageHandler(this);

    public enum ListType {
        UserListTypeMyFocus, UserListTypeFocusme,UserListTypeSelectFriend;

        /**
         * Maps the intent's int extra to a mode. Any value outside 0..2 falls back to the followed
         * list, so readArguments always sets a title and url.
         */
        static ListType fromIndex(int index) {
            switch (index) {
                case 0:
                    return UserListTypeMyFocus;
                case 1:
                    return UserListTypeFocusme;
                case 2:
                    return UserListTypeSelectFriend;
                default:
                    return UserListTypeMyFocus;
            }
        }
    }

    /**
     * Dispatches by message code: 100 and 102 deliver a page, 101 a failure, 103 a delayed
     * re-refresh, 6001 a relation change, and 6002 only shows a toast. Other codes are ignored,
     * and so is every message once the activity has been collected.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<UserListActivity> activityRef;

        private MessageHandler(UserListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserListActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                    case 102:
                        activity.onDataLoaded(msg);
                        break;
                    case 101:
                        activity.onLoadFailed();
                        break;
                    case 103:
                        activity.stopRefreshDelayed();
                        break;
                    case 6001:
                        activity.updateRelation(msg);
                        break;
                    case 6002:
                        ToastUtil.getInstance().show("请求失败，请稍后再试");
                        break;
                }
            }
        }
    }

    /**
     * Sets the new relation on every friend whose id matches the bundled member id. A missing
     * member id reads as -1 and a missing relation as 0.
     */
    private void updateRelation(Message msg) {
        int member = msg.getData().getInt("LikeOnViewModel_member", -1);
        int relation = msg.getData().getInt("LikeOnViewModel_relation", 0);
        for (int i = 0, size = friends.size(); i < size; i++) {
            if (member == friends.get(i).getUserId()) {
                friends.get(i).setRelation(relation);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        context = this;
        // One Volley queue per screen, shared with the adapter and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(context);
        // readArguments must run before initViews, which reads title and url.
        readArguments();
        initViews();
    }

    @Override
    public void onResume() {
        setPageName("homepage.activity.MyCenterActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending loader messages and the delayed autoRefresh runnable, so none of them run
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        requestQueue.stop();
    }

    private void readArguments() {
        Intent intent = getIntent();
        try {
            // A missing extra yields 0 for both the member id and the list type, which means the
            // followed list.
            memberId = intent.getIntExtra("member_id", 0);
        } catch (Exception e) {
            memberId = 0;
        }

        try {
            int type = intent.getIntExtra("user_list_type", 0);
            listType = ListType.fromIndex(type);
        } catch (Exception e) {
            listType = ListType.UserListTypeMyFocus;
        }

        if (listType == ListType.UserListTypeMyFocus) {
            title = "关注";
            url = "http://members.example/mobile/v3.0/user/myfollow.php";
        } else if (listType == ListType.UserListTypeFocusme) {
            title = "粉丝";
            url = "http://members.example/mobile/v3.0/user/myfans.php";
        } else if (listType == ListType.UserListTypeSelectFriend) {
            title = "选择好友";
            url = "http://members.example/mobile/v3.0/user/myfollow.php";
        }
    }

    private void initViews() {
        // The signed-in user's id goes with every request, while memberId from the intent selects
        // whose list is loaded.
        userId = TokenStore.getInstance(this).getUserId();

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(title);

        ImageView backImg = (ImageView) findViewById(R.id.back_btn);
        backImg.setOnClickListener(this);
        backImg.setImageResource(R.drawable.view_photo_back_selector);

        listView = (PtrWrapListView) findViewById(R.id.poco_mycenter_listview);
        listView.setLoadingMoreEnabled(true);
        listView.setRefreshListener(this);

        emptyView = findViewById(R.id.poco_content_null_include);

        // Follow buttons are hidden only in pick-a-friend mode, the only mode whose title contains
        // this text.
        if (title.contains("选择好友")) {
            adapter = new FriendListAdapter(context, friends, this, false, handler, requestQueue);
        } else {
            adapter = new FriendListAdapter(context, friends, this, true, handler, requestQueue);
        }
        listView.getListView().setAdapter(adapter);

        ListView innerList = listView.getListView();
        innerList.setItemsCanFocus(false);
        innerList.setOnItemClickListener(new ItemClickListener());

        // 加载用户列表
        friendListRequest = new FriendSetLoader(handler);
        // Setting loading before the first request means a pull or scroll before it returns cannot
        // start a second one.
        loading = true;
        friendListRequest.loadFriends(url, userId, memberId, offset, pageSize, true);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        if (!loading) {
            loading = true;
            // A refresh restarts at offset 0, which makes appendFriends clear the old rows when
            // the reply arrives.
            offset = 0;
            friendListRequest.loadFriends(url, userId, memberId, offset, pageSize, false);
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        if (!loading) {
            loading = true;
            // Continues from offset, which onDataLoaded set to the current row count.
            friendListRequest.loadFriends(url, userId, memberId, offset, pageSize, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handled = true;
                exitPage();
                break;
        }
        // Back is consumed and routed through exitPage, which also picks the closing animation;
        // other keys get the default handling.
        return handled ? handled : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                exitPage();
                break;
            case R.id.poco_mycenter_headimage:
                // The tapped view carries its user in its tag.
                UserBean user = (UserBean) v.getTag();
                UserProfileNavigator.startPersonalCenter(context, user.getUserId());
                break;
        }
    }

    private void exitPage() {
        finish();
        // Pick-a-friend mode closes with the bottom-out animation, and the other lists with
        // right-out.
        if (listType == ListType.UserListTypeSelectFriend) {
            ((Activity) context).overridePendingTransition(0, R.anim.pop_bottom_out);
        } else {
            ((Activity) context).overridePendingTransition(0, R.anim.pop_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                //登录成功
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4164:
                if (resultCode == RESULT_OK && data.getBooleanExtra("attention_change", false)) {
                }
                break;
        }
    }

    /**
     * Must run before offset is updated, because offset 0 marks a first page or a refresh and the
     * old rows are dropped. Entries already held (per FriendItem.equals) are removed from the page
     * before it is appended. For example, with 20 rows held, a page of 20 containing 3 repeats
     * adds 17, and onDataLoaded then sets offset to 37.
     */
    private void appendFriends(List<FriendItem> newlist) {
        if (newlist != null) {
            if (offset == 0) {
                friends.clear();
            }
            newlist.removeAll(friends);
            friends.addAll(newlist);
            adapter.notifyDataSetChanged();
        }
    }

    private void onDataLoaded(Message msg) {
        // Attaching the empty view only once a reply arrives keeps it hidden during the first
        // load.
        listView.getListView().setEmptyView(emptyView);
        loading = false;
        // A null FriendSet still ends the refresh, but it keeps the old hasMore and the existing
        // rows.
        friendSet = (FriendSet) msg.obj;
        if (friendSet != null) hasMore = friendSet.isHasMore();
        listView.onRefreshComplete(hasMore);
        if (friendSet != null && friendSet.getList() != null) {
            appendFriends(friendSet.getList());
            offset = friends.size();
        }
    }

    private void onLoadFailed() {
        loading = false;
        listView.onRefreshComplete(hasMore);
        listView.getListView().setEmptyView(emptyView);
        ToastUtil.getInstance().show("请求失败，请稍后再试");
    }

    /**
     * Clears loading first because onRefresh ignores calls while it is set, then asks the list to
     * refresh half a second later.
     */
    private void stopRefreshDelayed() {
        loading = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.autoRefresh();
            }
        }, 500L);
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // FriendListAdapter returns the position as the item id, so the id indexes friends
            // directly.
            int index = (int) parent.getAdapter().getItemId(position);
            FriendItem item = friends.get(index);


            // In pick-a-friend mode the chosen id and nickname go back to the caller as the
            // result; otherwise the user's profile opens.
            if (listType == ListType.UserListTypeSelectFriend) {
                Intent intent = new Intent();
                intent.putExtra("member_id", item.getUserId());
                intent.putExtra("nickname", item.getNickname());
                setResult(RESULT_OK, intent);
                finish();
                ((Activity) context).overridePendingTransition(R.anim.pop_bottom_in, R.anim.pop_bottom_out);
            } else {
                UserProfileNavigator.startPersonalCenter(context, item.getUserId());
            }
        }
    }
}
