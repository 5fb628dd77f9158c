package cn.garmevio.photo.ui.message.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.ClearNewMsgEvent;
import cn.garmevio.photo.data.model.message.notice.NoticeBean;
import cn.garmevio.photo.data.model.message.notice.NoticeSet;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.adapter.NoticeAdapter;
import cn.garmevio.photo.ui.message.presenter.NoticePresenter;
import cn.garmevio.photo.ui.message.presenter.NoticesReadPresenter;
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

public class MessageNoticeFragment extends BaseFragment implements RefreshListener {
    public final String tag = this.getClass().getSimpleName();
    private PtrWrapRecyclerView refreshView;
    private List<NoticeBean> notices = new ArrayList<>();
    private View emptyView;
    private NoticeHandler handler;
    private Dialog loadingDialog;
    private OptionListPopup popup;
    private NoticeAdapter adapter;
    private NoticeListener listener;
    private boolean isLoadMore;
    private boolean hasMore;
    private NoticePresenter presenter;
    private NoticesReadPresenter readPresenter;

    public interface NoticeListener {
    }

    public MessageNoticeFragment() {
        handler = new NoticeHandler(this);
    }

    private static class NoticeHandler extends Handler {
        private WeakReference<MessageNoticeFragment> fragmentRef;

        public NoticeHandler(MessageNoticeFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageNoticeFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            switch (msg.what){
                case 100:
                    fragment.handleNoticeData(msg);
                    break;
                case 101:
                    fragment.finishRefresh();
                    break;
                case 400:
                    fragment.markNoticeRead(msg);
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
        for (NoticeBean notice : notices){
            notice.getData().setIsRead(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void markNoticeRead(Message msg) {
        int position = (int)msg.obj;
        if (position >= 0 && position < notices.size()) {
            NoticeBean noticeBean = notices.get(position);
            noticeBean.getData().setIsRead(true);
            adapter.notifyDataSetChanged();
        }
    }

    private void finishRefresh() {
        refreshView.onRefreshComplete(hasMore);
        updateEmptyView();
    }

    private void handleNoticeData(Message msg) {
        NoticeSet noticeSet = (NoticeSet) msg.obj;
        if(noticeSet == null) {
            refreshView.onRefreshComplete(hasMore);
            return;
        }


        hasMore = noticeSet.isHasMore();
        refreshView.onRefreshComplete(hasMore);

        if(isLoadMore){
            notices.addAll(noticeSet.getList());
        }else {
            notices.clear();
            notices.addAll(noticeSet.getList());
            clearNewMsgBadge();
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void clearNewMsgBadge() {
        ClearNewMsgEvent event = new ClearNewMsgEvent();
        event.setSort(0);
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_notice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        checkInitialLoad();
    }

    @Override
    public void onResume() {
        setPageName("MessageNoticeFragment");
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    @Override
    public void onRefresh() {
        emptyView.setVisibility(View.GONE);
        loadNotices(false);

    }

    @Override
    public void onLoadMore() {
        loadNotices(true);
    }

    public void loadNotices(boolean isLoadMore) {
        if(!isLoadMore) {
            hasMore = true;
        }

        if(!hasMore){
            refreshView.onRefreshComplete(hasMore);
            return;
        }

        this.isLoadMore = isLoadMore;
        int offset = isLoadMore ? notices.size() : 0;
        int size = isLoadMore ? 20 : 15;
        int memberId = TokenStore.getInstance().getUserId();
        presenter.loadNotices(memberId, offset, size);
    }

    private void bindViews(View view) {
        emptyView = view.findViewById(R.id.fragment_message_notice_emptyview);
        loadingDialog = DialogUtil.createLoadingDialog(getContext(), "请求中");
        refreshView = (PtrWrapRecyclerView) view.findViewById(R.id.fragment_message_notice_pull_to_refresh);
        refreshView.setNoMoreTxt("没有更多消息了");
        refreshView.setEmptyView(emptyView);
        refreshView.setLoadingMoreEnabled(true);
        refreshView.setCriticalValueToVisible(3);

        adapter = new NoticeAdapter(view.getContext(), notices, handler);
        refreshView.getRecyclerView().setAdapter(adapter);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(view.getContext()));
        refreshView.setRefreshListener(this);
        presenter = new NoticePresenter(handler);
        readPresenter = new NoticesReadPresenter(handler);
    }

    private void checkInitialLoad() {
        int memberId = TokenStore.getInstance().getUserId();
        boolean hit = presenter.loadFromCache(memberId, 0, 15);
        if (!hit) refreshDelayed();
    }

    private void updateEmptyView() {
        if(emptyView != null) {
            if(notices == null || notices.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void showOptionMenu() {
        if (popup == null) {
            List<String> options = new LinkedList<>();
            options.add("全部标记为已读");
            options.add("取消");
            popup = new OptionListPopup(getActivity(), options, new OptionListPopup.OptionSelectListener() {
                @Override
                public void onOptionSelected(int position) {
                    if (position == 0) {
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
        readPresenter.markAllNoticesRead(memberId);
    }
}
