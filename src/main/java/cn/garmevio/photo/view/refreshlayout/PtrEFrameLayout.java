/*
 * PtrFrameLayout that uses a PtrEHeader both as its header view and as its UI handler, and moves
 * an optional empty view along with the pull distance.
 */
package cn.garmevio.photo.view.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrEFrameLayout extends PtrFrameLayout {

    private PtrEHeader header;
    private View emptyView;

    public PtrEFrameLayout(Context context) {
        super(context);
        initView();
    }

    public PtrEFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PtrEFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        header = new PtrEHeader(getContext());
        addPtrUIHandler(header);
        setHeaderView(header);
    }

    public void setEmptyView(View emptyView){
        // Only the first non-null view is kept; later calls are ignored.
        if(this.emptyView == null){
            this.emptyView = emptyView;
        }
    }

    @Override
    protected void onPositionChange(boolean isUnderTouch, byte status, in.srain.cube.views.ptr.indicator.PtrIndicator mPtrIndicator) {
        super.onPositionChange(isUnderTouch, status, mPtrIndicator);
        if(emptyView != null){
            int currentPos = mPtrIndicator.getCurrentPosY();
            // The negative scroll moves the empty view's content down by the pull distance, so a
            // 120 px pull draws it 120 px lower. The horizontal scroll is set to half the view's X
            // position.
            emptyView.scrollTo((int)(emptyView.getX() / 2), -currentPos);
        }
    }
}
