/*
 * Couples a PtrFrameLayout to an AppBarLayout so pull-to-refresh starts only when the app bar is
 * fully expanded and the content cannot scroll further up. The constructor registers this object
 * as the frame's handler and as the app bar's offset listener, and installs a PtrEHeader.
 * onRefreshBegin forwards to the RefreshListener, and callers end the refresh with finishRefresh.
 */
package cn.garmevio.photo.ui.discover.refresh;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import cn.garmevio.photo.view.refreshlayout.PtrEHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class PullRefreshHelper implements AppBarLayout.OnOffsetChangedListener, PtrHandler {

    public interface RefreshListener {
        void onRefresh();
    }

    private PtrFrameLayout frameLayout;

    /**
     * Updated by onOffsetChanged; false while the bar is partly or fully collapsed.
     */
    private boolean canRefresh;

    private RefreshListener refreshListener;

    public PullRefreshHelper(PtrFrameLayout refreshLayout, AppBarLayout appBarLayout) {
        appBarLayout.addOnOffsetChangedListener(this);
        this.frameLayout = refreshLayout;
        // Horizontal drags are not taken as pulls, so sideways swipes in the content are left
        // alone.
        frameLayout.disableWhenHorizontalMove(true);
        frameLayout.setPtrHandler(this);
        PtrEHeader ptrEHeader = new PtrEHeader(refreshLayout.getContext());
        frameLayout.addPtrUIHandler(ptrEHeader);
        frameLayout.setHeaderView(ptrEHeader);
    }

    public void beginRefresh() {
        // Posted, so autoRefresh runs later on the view's message queue rather than inside the
        // caller.
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                frameLayout.autoRefresh();
            }
        });
    }

    public void finishRefresh() {
        frameLayout.refreshComplete();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * 只有在appbar展开且内容滑到顶部时允许刷新
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Both conditions are required. For example, an expanded bar over a list that is scrolled
        // down still blocks the pull.
        return canRefresh && !PtrDefaultHandler.canChildScrollUp(content);
    }

    /**
     * 刷新触发
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // With no listener set, the refresh animation starts but nothing reloads.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * appbar的offset发生变化
     * offset为0时为正常状态，小于0时即折叠状态
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means expanded; a value such as -120 while collapsing disables refresh.
        if (verticalOffset >= 0) {
            canRefresh = true;
        } else {
            canRefresh = false;
        }
    }
}
