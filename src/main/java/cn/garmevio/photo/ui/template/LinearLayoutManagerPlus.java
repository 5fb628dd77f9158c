/*
 * A LinearLayoutManager that can wrap its content. onMeasure measures every adapter item through
 * the recycler, adds up their sizes along the orientation, and uses that total unless the parent
 * gives an exact size. measureChild writes each child's size plus margins into the shared
 * measureCache array, and onMeasure reads it right after each call.
 */
package cn.garmevio.photo.ui.template;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManagerPlus extends LinearLayoutManager {

    private final static String TAG = LinearLayoutManagerPlus.class.getSimpleName();

    public LinearLayoutManagerPlus(Context context) {
        super(context);
    }

    public LinearLayoutManagerPlus(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * 用于包裹内容(遍历每个子item，并且叠加)
     * 缺陷：子item的边距难以判定
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        /*
         * 过程：首先逐个测量子item并累加尺寸；然后如果widthSpec, heightSpec为EXACTLY，则直接使用给定的值；
         * 否则使用累加得到的宽度和高度
         */
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // Every item is fetched and measured on each pass, so the cost grows with the item count.
        for (int i = 0; i < getItemCount(); i++) {
            /*
             * 此处View.MeasureSpec.UNSPECIFIED表示：父容器不对view有任何限制，要多大给多大
             * 扩展：
             * View.MeasureSpec.makeMeasureSpec(a, b)：创建测量规格
             * 上面表示：在a表尺寸范围内，应该用b规格测量子View。
             * MeasureSpec.EXACTLY 等同于 MATCH_PARENT 或者一个具体的数值
             * MeasureSpec.AT_MOST 等同于 WRAP_CONTENT
             */
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec
                    .UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec
                    .UNSPECIFIED), measureCache);

            // 如果是水平方向
            if (getOrientation() == HORIZONTAL) {
                width += measureCache[0];
                if (i == 0) {
                    // The cross-axis size comes from the first item only. Horizontal items with
                    // widths 80, 120 and 100 and heights 50, 70 and 60 give 300 by 50.
                    height = measureCache[1];
                }
            } else {// 如果是竖直方向
                height += measureCache[1];
                if (i == 0) {
                    // Vertical items with heights 40, 60 and 50 and widths 200, 180 and 220 give
                    // 200 wide by 150 tall before the spec checks.
                    width = measureCache[0];
                }
            }
        }

        // 如果widthSpec, heightSpec给定了确定的尺寸，则直接使用
        switch (widthMode) {// 判定宽度的固定长度
            // Only EXACTLY overrides the total. Under AT_MOST the summed size is kept even when it
            // exceeds the given maximum.
            case View.MeasureSpec.EXACTLY:// 表示已确定具体值
                width = widthSize;
                break;
            case View.MeasureSpec.AT_MOST:// 表示知道最大范围，但不能确定，如wrap_content
            case View.MeasureSpec.UNSPECIFIED:// 表示未确定
            default:
                break;

        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                // With a vertical sum of 150 and an exact height spec of 120, the height becomes
                // 120.
                height = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
            default:
                break;

        }

        // 设置测量得到的宽度和高度
        setMeasuredDimension(width, height);
    }

    /**
     * 测量 子view
     *
     * @param recycler         回收器
     * @param i
     * @param widthSpec
     * @param heightSpec
     * @param measuredDimension
     */
    private void measureChild(RecyclerView.Recycler recycler, int i, int widthSpec, int
            heightSpec, int[] measuredDimension) {
        // Any failure while getting or measuring the child is caught, so one item cannot abort the
        // whole measure pass.
        try {
            // 获取该位置的子view
            View view = recycler.getViewForPosition(i);
            // 获取不到子view时不测量
            if (view == null) {
                return;
            }
            // 获取layoutparams
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            // 通过rcyclerview和子view的大小和其自身LayoutParams的大小，格式化生成widthSpec, heightSpec
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p
                    .width);

            // The parent spec passed in is UNSPECIFIED, so a fixed layout size becomes exact and
            // match or wrap sizes leave the child unconstrained.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
                    p.height);

            // 测量view的宽高
            view.measure(childWidthSpec, childHeightSpec);
            // 获取view的宽和高
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p
                    .rightMargin;
            // Margins count toward the item's size, so a 60-tall item with an 8 top margin and a 4
            // bottom margin stores 72.
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p
                    .topMargin;
            // 回收子view
            recycler.recycleView(view);
        } catch (Exception e) {
            Log.e(TAG, "measureChild failed at position " + i, e);
            // A failed item counts as zero in both directions.
            measuredDimension[0] = 0;
            measuredDimension[1] = 0;
        }

    }

    /**
     * Reused for every item and every pass, so it holds only the size of the most recently
     * measured child.
     */
    private int[] measureCache = new int[2];


}
