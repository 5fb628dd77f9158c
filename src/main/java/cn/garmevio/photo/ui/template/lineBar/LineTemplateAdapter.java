/*
 * Renders a divider-line template row by creating a LineView and applying background color,
 * padding and height from a TemplateBean. The height comes from an explicit value, else from
 * screen width divided by the bean's ratio, else from a dimension resource.
 */
package cn.garmevio.photo.ui.template.lineBar;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;

public class LineTemplateAdapter extends ItemDelegate<LineTemplateAdapter.LineHolder> {

    private TemplateBean templateBean;

    public LineTemplateAdapter(TemplateBean data) {
        templateBean = data;
    }

    @Override
    public LineHolder createViewHolder(ViewGroup viewGroup) {
        return onCreateHolder(viewGroup);
    }

    @Override
    public void bindViewHolder(LineHolder lineViewHolder, int i) {
        onBindHolder(lineViewHolder, i);
    }

    public LineHolder onCreateHolder(ViewGroup viewGroup) {
        LineView lineView = new LineView(viewGroup.getContext());
        return new LineHolder(lineView);
    }

    /**
     * The position is ignored; every bind uses the same templateBean.
     */
    public void onBindHolder(LineHolder viewHolder, int i) {
        bindView((LineView) viewHolder.itemView, templateBean);
    }

    private void bindView(LineView view, TemplateBean data) {
        if (data == null) {
            return;
        }
        // RecyclerView.LayoutParams must be installed before setupHeight runs, because
        // LineView.setTemplHeight casts getLayoutParams to that type and mutates it.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        setupBackground(view, data);
        setupPadding(view, data);
        setupHeight(view, data);
    }

    private void setupPadding(LineView view, TemplateBean data) {
        int padding = DimenUtils.parseDimenString(view.getContext(), data.getPadding());
        int paddingTop = DimenUtils.parseDimenString(view.getContext(), data.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(view.getContext(), data.getPaddingBottom());
        int paddingLeft = DimenUtils.parseDimenString(view.getContext(), data.getPaddingLeft());
        int paddingRight = DimenUtils.parseDimenString(view.getContext(), data.getPaddingRight());
        // A positive uniform padding wins; otherwise each side is applied separately with
        // negatives clamped to zero.
        if (padding > 0) {
            view.applyPadding(padding, padding, padding, padding);
        } else {
            paddingTop = paddingTop < 0 ? 0 : paddingTop;
            paddingBottom = paddingBottom < 0 ? 0 : paddingBottom;
            paddingLeft = paddingLeft < 0 ? 0 : paddingLeft;
            paddingRight = paddingRight < 0 ? 0 : paddingRight;
            view.applyPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private void setupBackground(LineView view, TemplateBean data) {
        view.setTemplBackground(data.getBackground());
    }

    private void setupHeight(LineView view, TemplateBean data) {
        // The width is always the screen width; the bean's own width is not consulted here.
        int width = ScreenUtils.getScreenWidth(view.getContext());
        int height = DimenUtils.parseDimenString(view.getContext(), data.getHeight());
        double ratio = data.getRatio();
        // Only a negative parsed height takes the ratio path, while zero goes straight to the
        // resource fallback. Screen width 1080 and ratio 540 give height 2. A ratio of 0 gives an
        // infinite quotient and therefore 0.
        if (height < 0) {
            if (Double.isInfinite(width / ratio)) {
                height = 0;
            } else {
                height = (int) (width / ratio);
            }
        }
        // Catches a zero height, an infinite or negative ratio result, and a quotient truncated to
        // 0 by the int cast, using R.dimen.line_h.
        if (height <= 0) {
            height = view.getContext().getResources().getDimensionPixelSize(R.dimen.line_h);
        }
        view.setTemplHeight(height);
    }

    static class LineHolder extends RecyclerView.ViewHolder {

        LineHolder(LineView view) {
            super(view);
        }
    }
}
