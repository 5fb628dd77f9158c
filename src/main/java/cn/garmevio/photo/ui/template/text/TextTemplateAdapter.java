/*
 * Builds and binds one full-width row for a plain-text template from a single TemplateBean given
 * at construction. createViewHolder wraps a new TextOnlyView. bindViewHolder ignores the position
 * and, when the bean has a text bar, sets layout params, background, height and padding, then the
 * text bar's lines, color, alignment and title. Unlike the skill template, it has no click
 * handling, and missing padding falls back to zero instead of dimension resources.
 */
package cn.garmevio.photo.ui.template.text;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.data.model.template.TextBar;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;

/**
 * desc   :模板频道文字适配器
 */

public class TextTemplateAdapter extends ItemDelegate {

    /**
     * Assigned once in the constructor, so every bind of this delegate shows the same bean.
     */
    private TemplateBean bean;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTextHolder(((TextViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createTextHolder(parent);
    }

    public TextTemplateAdapter(TemplateBean bean) {
        this.bean = bean;
    }

    public TextViewHolder createTextHolder(ViewGroup parent) {
        return new TextViewHolder(new TextOnlyView(parent.getContext()));
    }

    public void bindTextHolder(TextViewHolder holder, int position) {
        bindText(holder.view, bean);
    }

    private void bindText(TextOnlyView view, TemplateBean bean) {

        // Without a text bar the view is left exactly as it was.
        if (bean != null && bean.getTextBar() != null) {

            // Installed before applyHeight, which edits these params in place. The wrap_content
            // height stays unless the bean gives a positive height.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            //设置模板总背景
            applyBackground(view, bean);

            //设置总高
            applyHeight(view, bean);

            //设置内边距属性
            applyPadding(view, bean);

            //绑定数据
            TextBar textBar = bean.getTextBar();
            view.setLines(textBar.getNumberOfLines());
            view.setTextColor(textBar.getText_color());
            view.setAlignment(textBar.getAlignment());
            view.setTitleText(textBar.getTitle());


        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        private TextOnlyView view;

        public TextViewHolder(TextOnlyView itemView) {
            super(itemView);
            view = itemView;
        }
    }

    private void applyBackground(TextOnlyView view, TemplateBean bean) {
        view.setTemplBackground(bean.getBackground());
    }

    /**
     * A uniform padding above zero sets all four sides. Otherwise each side is used as parsed,
     * with negatives clamped to 0; e.g. left -1 and top 12 give left 0 and top 12.
     */
    private void applyPadding(TextOnlyView view, TemplateBean bean) {
        int padding = DimenUtils.parseDimenString(view.getContext(), bean.getPadding());
        int paddingTop = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingBottom());
        int paddingLeft = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingLeft());
        int paddingRight = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingRight());


        //模板边距优先处理
        if (padding > 0) {
            view.setPaddings(padding, padding, padding, padding);
        } else {
            if (paddingLeft < 0) {
                paddingLeft = 0;
            }
            if (paddingRight < 0) {
                paddingRight = 0;
            }
            if (paddingTop < 0) {
                paddingTop = 0;
            }
            if (paddingBottom < 0) {
                paddingBottom = 0;
            }
            view.setPaddings(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * A parsed height of zero or below leaves the wrap_content height set in bindText.
     */
    private void applyHeight(TextOnlyView view, TemplateBean bean) {
        int templHeight = DimenUtils.parseDimenString(view.getContext(), bean.getHeight());
        if (templHeight > 0) {
            view.setTemplHeight(templHeight);
        }
    }

}
