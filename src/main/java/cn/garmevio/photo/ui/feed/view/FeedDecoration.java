/*
 * Item decoration for a feed RecyclerView that reserves gaps between items and paints them with a
 * solid-colored drawable. The orientation chosen at construction selects both the painting path in
 * onDraw and the offset rules in getItemOffsets. The gap defaults to 1dp and can be changed with
 * setDividerSpace. In vertical lists the last two items get no bottom gap, and setAddWranModel
 * also removes the offsets of the first item.
 */
package cn.garmevio.photo.ui.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FeedDecoration extends RecyclerView.ItemDecoration {
    private ColorDrawable mDivider;
    private int dividerSpace;
    private int mOrientation;
    /**
     * When true, the first item of a vertical list gets no offsets at all.
     */
    private boolean mAddWranModel =false;
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    public FeedDecoration(Context context,int orientation) {
        dividerSpace =dip2px(context,1);
        mDivider =new ColorDrawable(Color.parseColor("#fff5f5f5"));
        setOrientation(orientation);
    }
    public void setDividerSpace(int space){
        dividerSpace =space;
    }
    public void setAddWranModel(boolean addWranModel) {
        mAddWranModel = addWranModel;
    }
    public void setOrientation(int orientation) {
        // Other values throw, so a bad orientation already fails in the constructor.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Paints a strip dividerSpace tall under every attached child, across the padded width;
     * translationY is added so the strip follows a child that is being moved, for example during
     * an animation.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerSpace;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Horizontal counterpart: a strip dividerSpace wide right of every child, spanning the padded
     * height and following translationX.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        int left, right;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            right = left + dividerSpace;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any exception, such as one from a missing adapter, is printed and swallowed, leaving the
        // offsets as RecyclerView passed them in.
        try{
            switch(mOrientation){
                case HORIZONTAL_LIST:
                    listHorizontal(outRect, view, parent);
                    break;
                case VERTICAL_LIST:
                    listVertical(outRect, view, parent);
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    private void listHorizontal(Rect outRect, View view, RecyclerView parent){
        final int itemPosition = parent.getChildAdapterPosition(view);
        final int itemCount=parent.getAdapter().getItemCount();
        if (itemCount == 0) {//如果 数量为0，则按照默认来
            return;
        }

        int left=0, top=0, right=0, bottom=0;
        // The first item gets space on both sides and the others only on the right, so each item
        // has a gap on both sides; with dividerSpace 3 and three items the row reads 3, item, 3,
        // item, 3, item, 3.
        if (itemPosition==0){
            left=dividerSpace;
            right=dividerSpace;
        }else{
            right=dividerSpace;
        }

        outRect.set(left, top, right, bottom);
    }
    private void listVertical(Rect outRect, View view, RecyclerView parent){
        final int itemPosition = parent.getChildAdapterPosition(view);
        final int itemCount=parent.getAdapter().getItemCount();
        if (itemCount == 0) {//如果 数量为0，则按照默认来
            return;
        }
        int left=0, top=0, right=0, bottom=0;


        // With five items, positions 3 and 4 get no bottom gap and the others get dividerSpace,
        // except that position 0 gets none when mAddWranModel is set.
        if(mAddWranModel){
            if(itemPosition==0){
                left=0;
                top=0;
            }else if(itemPosition >= parent.getAdapter().getItemCount()-2){
                bottom=0;

            }else{
                bottom=dividerSpace;
            }
        }else{
            if(itemPosition >= parent.getAdapter().getItemCount()-2){
                bottom=0;

            }else{
                bottom=dividerSpace;
            }
        }


        outRect.set(left, top, right, bottom);
    }


    public static int dip2px(Context context,float dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 1dp at density 1.5 gives 2.0, so 2; at density
        // 2.75 it gives 3.25, so 3.
        return (int) (dpValue * scale + 0.5f);
    }

}
