/*
 * Wires a pull-to-refresh frame and a RecyclerView to one OnRefreshListener. Pulling down calls
 * onRefresh, and stopping a scroll at the bottom calls onLoadMore while the controller's footer
 * shows loading. mIsLoading keeps one request running at a time, and haveMoreData stops load-more
 * after noMore. The caller ends each request with loadComplete or noMore, which clear mIsLoading,
 * end the refresh and set the footer. The header's pull offset is forwarded to the optional empty
 * view.
 */
package cn.garmevio.photo.ui.feed.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.photo.util.RecyclerViewUtils;
import cn.garmevio.photo.ui.feed.adapter.FeedListController;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class FeedRefreshManager implements FeedPtrHeader.CallBack {

	private PtrFrameLayout mRefreshLayout;
	private FeedPtrHeader mFeedPtrHeader;
	private RecyclerView mRecyclerView;
	private FeedListController mController;
	private OnRefreshListener mListener;
	private View mEmptyView;

	/**
	 * 是否还有更多数据
	 */
	private boolean haveMoreData = true;
	//是否是正在获取数据中
	private boolean mIsLoading = false;

	public void setRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * The header serves as both the frame's header view and a UI handler, and its hook delays
	 * refresh completion.
	 */
	public FeedRefreshManager(PtrFrameLayout layout, RecyclerView recyclerView, FeedListController controller) {
		mRefreshLayout = layout;
		mRecyclerView = recyclerView;
		mController = controller;

		mFeedPtrHeader = new FeedPtrHeader(layout.getContext());
		mFeedPtrHeader.setCallBack(this);

		mRefreshLayout.setHeaderView(mFeedPtrHeader);
		mRefreshLayout.addPtrUIHandler(mFeedPtrHeader);
		mRefreshLayout.setPtrHandler(new RefreshListener());
		mRefreshLayout.setRefreshCompleteHook(mFeedPtrHeader.getHook());
		mRecyclerView.addOnScrollListener(new LoadMoreScrollListener());
	}

	public void setEmptyView(View emptyView){
		mEmptyView = emptyView;
	}

	/**
	 * 是否显示推荐关注列表
	 * @param show
	 */
	public void showRecommendLayout(boolean show) {
		mFeedPtrHeader.showRecomemd(show);

	}

	/**
	 * 手动刷新
	 */
	public void manualRefresh() {
		// Clearing the flag first lets onRefreshBegin reach the listener even if a load is
		// pending; the refresh starts 200 ms after the scroll to top is requested.
		mIsLoading = false;
		scrollToTop();
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.autoRefresh();
			}
		}, 200);
	}

	/**
	 * 滚动RecyclerView到顶部
	 */
	public void scrollToTop() {
		RecyclerViewUtils.scrollToTop(mRecyclerView);
	}

	private void onLoadMore(RecyclerView recyclerView) {
		if (!haveMoreData) {
			return;
		}
		// 如果正在加载中，则不继续重复加载
		if (mIsLoading) {
			return;
		}
		// canScrollVertically(1) is false only when the list cannot move further down, so a load
		// starts only when scrolling stops at the bottom.
		if (null != mListener && !recyclerView.canScrollVertically(1)) {
			mIsLoading = true;
			mController.footLoading();
			mListener.onLoadMore();
		}
	}

	/**
	 * 获取更多完成，重置状态
	 */
	public void loadComplete() {
		mIsLoading = false;
		mRefreshLayout.refreshComplete();
		completeFoot();
	}

	/**
	 * 没有更多了
	 */
	public void noMore() {
		mIsLoading = false;
		haveMoreData = false;
		mRefreshLayout.refreshComplete();
		completeFoot();
	}

	/**
	 * After noMore the footer stays in the no-more state until a pull refresh sets haveMoreData
	 * back to true.
	 */
	private void completeFoot() {
		if (haveMoreData) {
			mController.footComplete();
		} else {
			mController.footNoMore();
		}
	}

	/**
	 * 刷新监听
	 */
	private class RefreshListener extends PtrDefaultHandler {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// A refresh begun while a request is running, or with no listener set, does not call
			// onRefresh.
			if (mIsLoading) {
				return;
			}

			if (null == mListener) {
				return;
			}
			mIsLoading = true;
			haveMoreData = true; //处理到最后一刷新之后设置haveMoreData为true
			mListener.onRefresh();
		}
	}


	/**
	 * 滚动停止时加载更多
	 */
	private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					onLoadMore(recyclerView);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void offsetY(int y) {
		if(mEmptyView != null){
			// Scrolling the empty view's content to -y moves it down by the pull offset so it
			// follows the header; the x value is half the view's own x position.
			mEmptyView.scrollTo((int)(mEmptyView.getX() / 2),-y);
		}
	}

	public interface OnRefreshListener {
		/**
		 * 下拉刷新
		 */
		void onRefresh();

		/**
		 * 加载更多
		 */
		void onLoadMore();
	}


}
