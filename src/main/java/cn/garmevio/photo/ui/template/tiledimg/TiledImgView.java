/*
 * Lays out a bar of image tiles across the full screen width. bindBar converts the bar's row and
 * column spacing from dp, turns each item's width and height into an aspect ratio, and asks
 * CellLayoutCalculator for a LayoutPlan. When a plan comes back, one TiledItemLayout per item is
 * added to the inner IrregularLayout in item order, so child i lines up with ratio i, and the plan
 * sets the layout's size and arrangement. The click listener set beforehand is attached to each
 * new tile.
 */
package cn.garmevio.photo.ui.template.tiledimg;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.photo.data.model.template.tiledimg.TiledImgBar;
import cn.garmevio.photo.data.model.template.tiledimg.TiledImgItem;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.view.irregular.CellLayoutCalculator;
import cn.garmevio.photo.view.irregular.IrregularLayout;
import cn.garmevio.photo.view.irregular.LayoutPlan;

import java.util.LinkedList;
import java.util.List;

public class TiledImgView extends FrameLayout {

    private CellLayoutCalculator layoutCalculator;

    private IrregularLayout      layout;

    private View.OnClickListener itemClickListener;

    public TiledImgView(Context context) {
        super(context);
        init(context);
    }

    public TiledImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TiledImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        layoutCalculator = new CellLayoutCalculator();
        layout = new IrregularLayout(context);
        // addView gives the IrregularLayout default FrameLayout params, which bindBar later
        // resizes in place.
        addView(layout);
    }

    public void setOnItemclickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTemplBackground(String color){
        // Empty or unparseable colors end transparent, because the parse failure is caught and the
        // alpha-00 color is applied.
        if (TextUtils.isEmpty(color)){
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        try {
            setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
             setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void bindBar(TiledImgBar bar) {

        int vs = DensityUtils.dpToPx(getContext(), bar.getRowlSpace());
        int hs = DensityUtils.dpToPx(getContext(), bar.getColumnSpace());
        layoutCalculator.setVerticalSpacing(vs);
        layoutCalculator.setHorizontalSpacing(hs);
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        List<Double> ratios = computeRatios(bar.getItems());
        LayoutPlan plan = layoutCalculator.calculate(ratios, bar.getRatio(), screenWidth);
        // With no plan nothing changes, so tiles from an earlier bind stay on screen.
        if (plan != null) {
            addItems(bar.getItems());
            layout.getLayoutParams().width = screenWidth;
            layout.getLayoutParams().height = plan.getHeight();
            layout.setIrreWrap(plan);
        }
    }

    private void addItems(List<TiledImgItem> items) {
        // Clearing first keeps a rebind from stacking tiles, and the tag carries the link URL that
        // the click listener reads.
        layout.removeAllViews();
        TiledItemLayout child;
        for (TiledImgItem item : items) {
            child = new TiledItemLayout(getContext());
            child.setTag(item.getLinkUrl());
            child.setTitle(item.getTitle());
            child.setImgUrl(item.getImgUrl());
            layout.addView(child);
            if (itemClickListener != null){
                child.setOnClickListener(itemClickListener);
            }
        }
    }

    private List<Double> computeRatios(List<TiledImgItem> items) {
        List<Double> doubles = new LinkedList<>();
        for (TiledImgItem item : items) {
            // Multiplying by 1.f forces floating-point division, so 300 by 200 gives 1.5 rather
            // than 1.
            doubles.add(Double.valueOf(item.getWidth() * 1.f / item.getHeight() * 1.f));
        }
        return doubles;
    }
}
