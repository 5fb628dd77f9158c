package cn.garmevio.photo.ui.message.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.ClearNewMsgEvent;
import cn.garmevio.photo.data.model.message.LetterMessageBean;
import cn.garmevio.photo.data.model.message.LetterMessageSet;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.adapter.LetterAdapter;
import cn.garmevio.photo.ui.message.callback.MessageCallback;
import cn.garmevio.photo.ui.message.presenter.ConversationPresenter;
import cn.garmevio.photo.ui.message.presenter.MessagesReadPresenter;
import cn.garmevio.photo.ui.user.UserListActivity;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.view.popup.OptionListPopup;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageLetterFragment extends BaseFragment implements MessageCallback {
    public final String tag = this.getClass().getSimpleName();
    private PtrWrapRecyclerView refreshView;
    private List<LetterMessageBean> letters = new ArrayList<>();
    private View emptyView;
    private LetterHandler handler;
    private Dialog loadingDialog;
    private OptionListPopup popup;
    private LetterAdapter adapter;
    private LetterListener listener;
    private boolean isLoadMore;
    private boolean hasMore;
    private ConversationPresenter presenter;
    private MessagesReadPresenter readPresenter;
    private BroadcastReceiver delReceiver;

    public interface LetterListener {

    }

    public MessageLetterFragment() {
        handler = new LetterHandler(this);
        delReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && refreshView!=null && action.equals("broadcast_del_chat_success")) {
                    refreshView.autoRefresh();
                }
            }
        };
    }

    private static class LetterHandler extends Handler {
        private WeakReference<MessageLetterFragment> fragmentRef;

        public LetterHandler(MessageLetterFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageLetterFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            switch (msg.what){
                case 100:
                    fragment.handleLetterData(msg);
                    break;
                case 101:
                    fragment.finishRefresh();
                    break;
                case 401:
                    fragment.onMarkAllReadSuccess();
                    break;
                case 402:
                    fragment.onSetFailed();
                    break;
            }
        }
    }

    private void onSetFailed() {
        loadingDialog.dismiss();
        ToastUtil.getInstance().show("设置失败");
    }

    private void onMarkAllReadSuccess() {
        loadingDialog.dismiss();
        for (LetterMessageBean letter : letters){
            letter.setUnread(0);
        }
        adapter.notifyDataSetChanged();
    }

    private void finishRefresh() {
        refreshView.onRefreshComplete(hasMore);
        updateEmptyView();
    }

    private void handleLetterData(Message msg) {
        LetterMessageSet sets = (LetterMessageSet) msg.obj;
        if(sets != null && sets.getList() != null) {
            List<LetterMessageBean> beanList = sets.getList();
            hasMore = sets.isHasMore();
            refreshView.onRefreshComplete(hasMore);
            if(isLoadMore){
                letters.addAll(beanList);
            }else {
                letters.clear();
                letters.addAll(beanList);
                clearNewMsgBadge();

            }
        }else{
            refreshView.onRefreshComplete(hasMore);
        }

        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void clearNewMsgBadge() {
        ClearNewMsgEvent event = new ClearNewMsgEvent();
        event.setSort(1);
        EventBus.getDefault().post(event);
    }

    public void refreshDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 500);
    }

    private LocalBroadcastManager broadcastManager;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter chatFilter = new IntentFilter("broadcast_del_chat_success");
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(delReceiver,chatFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_letter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        loadInitial();
    }

    @Override
    public void onResume() {
        setPageName("MessageLetterFragment");
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        handler.removeCallbacksAndMessages(null);
        try {
            broadcastManager.unregisterReceiver(delReceiver);
        }catch (Exception e){
        }
    }

    public void loadLetters(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        int offset = isLoadMore ? letters.size() : 0;
        int size = 10;
        int memberId = TokenStore.getInstance().getUserId();
        String accessToken = TokenStore.getInstance().getAccessToken();
        presenter.loadConversation(memberId, offset, size, accessToken);
    }

    private void bindViews(View view) {
        emptyView = view.findViewById(R.id.fragment_message_letter_emptyview);
        loadingDialog = DialogUtil.createLoadingDialog(getContext(), "请求中");
        refreshView = (PtrWrapRecyclerView) view.findViewById(R.id.fragment_message_letter_pull_to_refresh);
        refreshView.setEmptyView(emptyView);
        refreshView.setLoadingMoreEnabled(true);
        refreshView.setCriticalValueToVisible(1);
        refreshView.setNoMoreTxt("没有更多信息了");
        adapter = new LetterAdapter(view.getContext(), letters);
        adapter.setLetterListener(this);
        refreshView.getRecyclerView().setAdapter(adapter);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(view.getContext()));
        refreshView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                emptyView.setVisibility(View.GONE);
                loadLetters(false);
            }

            @Override
            public void onLoadMore() {
                loadLetters(true);
            }
        });
        presenter = new ConversationPresenter(handler);
        readPresenter = new MessagesReadPresenter(handler);
    }


    private void loadInitial() {
        int memberId = TokenStore.getInstance().getUserId();
        String token = TokenStore.getInstance().getAccessToken();
        boolean hit = presenter.loadFromCache(memberId, 0, 10, token);
        if (!hit) refreshDelayed();
    }

    private String currentCacheKey() {
        return ConversationPresenter.buildCacheKey(TokenStore.getInstance().getUserId(), 0, 10,
                TokenStore.getInstance().getAccessToken());
    }

    private void updateEmptyView() {
        if(emptyView != null) {
            if(letters == null || letters.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFinished() {
        String key = currentCacheKey();
        DataCache.getInstance(getContext()).remove(key);
    }

    public void showOptionMenu() {
        if (popup == null) {
            List<String> options = new LinkedList<>();
            options.add("选择好友发起私信");
            options.add("全部标记为已读");
            options.add("取消");
            popup = new OptionListPopup(getActivity(), options, new OptionListPopup.OptionSelectListener() {
                @Override
                public void onOptionSelected(int position) {
                    if (position == 0) {
                        startFriendPicker();
                    } else if (1 == position) {
                        markAllRead();
                    }
                    popup.dismiss();
                }
            });
        }
        popup.showAtBottom(refreshView);
    }

    private void markAllRead() {
        loadingDialog.show();
        int memberId = TokenStore.getInstance().getUserId();
        readPresenter.markAllMessagesRead(memberId);
    }

    private void startFriendPicker() {
        int curMemberId = TokenStore.getInstance().getUserId();
        Intent intent = new Intent(getContext(), UserListActivity.class);
        intent.putExtra("user_list_type", 2);
        intent.putExtra("member_id", curMemberId);
        ((Activity) getContext()).startActivityForResult(intent, 0);
        ((Activity) getContext()).overridePendingTransition(R.anim.pop_bottom_in, 0);
    }
}
