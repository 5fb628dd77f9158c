/*
 * Turns one template bean into a list entry whose row is a HorizontalScrollView. On bind it checks
 * that the bean carries a horizontal scroll bar with items. It then pushes background, divider
 * space, padding, size and finally the item list into the view, in that order. The order matters
 * because the view sizes its children from the padding, space and size it already holds when the
 * items arrive.
 */
package cn.garmevio.photo.ui.template.horizontalscrollbar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;
import cn.garmevio.photo.util.ScreenUtils;

public class HorizontalScrollItem extends ItemDelegate {

    private TemplateBean bean;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The holder must come from createViewHolder; any other holder type fails this cast.
        bindHolder((HorizontalScrollHolder) holder, pos);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public HorizontalScrollItem(TemplateBean bean) {
        this.bean = bean;
    }

    public HorizontalScrollHolder createHolder(ViewGroup parent) {
        HorizontalScrollView scrollView = new HorizontalScrollView(parent.getContext());
        return new HorizontalScrollHolder(scrollView);
    }

    public void bindHolder(HorizontalScrollHolder holder, int position) {
        bindView((HorizontalScrollView) holder.itemView, bean);
    }

    static class HorizontalScrollHolder extends RecyclerView.ViewHolder {

        public HorizontalScrollHolder(View itemView) {
            super(itemView);
        }
    }

    private void bindView(HorizontalScrollView view, TemplateBean bean) {
        // With no bean, scroll bar or item list nothing is set, so a recycled row keeps whatever
        // the previous bean gave it.
        if (bean != null
            && bean.getHoriScrollBar() != null
            && bean.getHoriScrollBar().getItems() != null) {

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);


            applyBackground(view, bean);
            applySpace(view, bean);
            applyPadding(view, bean);
            applySize(view, bean);
            applyItems(view, bean);
        }
    }

    private void applyBackground(HorizontalScrollView view, TemplateBean bean) {
        view.setTemplBackground(bean.getBackground());
    }

    private void applySpace(HorizontalScrollView view, TemplateBean bean) {
        int space = DimenUtils.parseDimenString(view.getContext(), bean.getSpace());

        // A negative parse result falls back to a 10pt gap, while zero is kept as no gap.
        view.setDivierSpace(space >= 0 ? space : DimenUtils.parseDimenString(view.getContext(), "10pt"));
    }

    private void applyPadding(HorizontalScrollView view, TemplateBean bean) {
        int padding = DimenUtils.parseDimenString(view.getContext(), bean.getPadding());
        int paddingTop = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingBottom());
        int paddingLeft = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingLeft());
        int paddingRight = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingRight());

        // A positive uniform padding overrides all four sides. Otherwise each side is used on its
        // own, with negative values clamped to 0.
        if (padding > 0) {
            view.setListPadding(padding, padding, padding, padding);
        } else {
            view.setListPadding(paddingLeft < 0 ? 0 : paddingLeft,
                paddingTop < 0 ? 0 : paddingTop,
                paddingRight < 0 ? 0 : paddingRight,
                paddingBottom < 0 ? 0 : paddingBottom);
        }
    }

    private void applySize(HorizontalScrollView view, TemplateBean bean) {
        // The width is always the full screen width, whatever the bean says.
        int width = ScreenUtils.getScreenWidth(view.getContext());
        int height = DimenUtils.parseDimenString(view.getContext(), bean.getHeight());
        double ratio = bean.getRatio();

        // Without an explicit height, derive it from the width and ratio
        if (height <= 0) {
            // For example, width 1080 and ratio 2.0 give a height of 540. Ratio 0 makes h
            // infinite, which becomes 0 here. A negative ratio gives a negative h. Both cases then
            // reach the square fallback below.
            double h = width / ratio;

            if (Double.isInfinite(h)) {
                h = 0;
            }
            height = (int) h;
        }


        // The last resort is a square row as tall as the screen is wide.
        if (height <= 0) {
            height = width;
        }

        view.setTemlWidth(width);
        view.setTemlHeight(height);
    }

    private void applyItems(HorizontalScrollView view, TemplateBean bean) {
        view.setItemDataList(bean.getHoriScrollBar());
    }

}
