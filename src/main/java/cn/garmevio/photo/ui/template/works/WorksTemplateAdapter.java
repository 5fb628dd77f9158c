/*
 * Item delegate that renders one TemplateBean as a horizontal strip of works. It creates a
 * WorksView holder and, on bind, copies the background, padding, item spacing, template size and
 * item list from the bean into that view. Dimensions the bean leaves out, seen as negative parsed
 * values, fall back to dimension resources or fixed defaults. Item clicks become a
 * TemplateRouterEvent carrying the item's link, posted on the default EventBus.
 */
package cn.garmevio.photo.ui.template.works;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.EditorEntryBar;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.ItemClickListener;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;
import cn.garmevio.photo.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class WorksTemplateAdapter extends ItemDelegate<WorksTemplateAdapter.WorksViewHolder> implements ItemClickListener {
    private TemplateBean templateBean;

    public WorksTemplateAdapter(TemplateBean bean) {
        this.templateBean = bean;
    }

    @Override
    public WorksViewHolder createViewHolder(ViewGroup parent) {
        return new WorksViewHolder(new WorksView(parent.getContext()));
    }

    @Override
    public void bindViewHolder(WorksViewHolder viewHolder, int position) {
        // position is ignored, so every position this delegate binds shows the same bean that was
        // given to the constructor.
        bindTemplate((WorksView) viewHolder.itemView, templateBean);
    }

    private void bindTemplate(WorksView worksView, TemplateBean templateBean) {

        // Without an entry bar and its item list there is nothing to lay out, so the view is left
        // as it was.
        if (templateBean == null || templateBean.getEditorEntryBar() == null
                || templateBean.getEditorEntryBar().getItems() == null) {
            return;
        }

        worksView.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Padding, space and size must be stored on the view before applyItems, because WorksView
        // computes every item's width and height from those values when it receives the items.
        applyBackground(worksView, templateBean);
        applyPadding(worksView, templateBean);
        applySpace(worksView, templateBean);
        applySize(worksView, templateBean);
        applyItems(worksView, templateBean);

        worksView.setItemClickListener(this);

    }


    private void applyBackground(WorksView worksView, TemplateBean templateBean) {
        worksView.setTemplBackground(templateBean.getBackground());
    }

    /**
     * 添加四个方向的间距(单位像素)
     */
    private void applyPadding(WorksView worksView, TemplateBean templateBean) {
        int padding = DimenUtils.parseDimenString(worksView.getContext(), templateBean.getPadding());
        int paddingTop = DimenUtils.parseDimenString(worksView.getContext(), templateBean.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(worksView.getContext(), templateBean.getPaddingBottom());
        int paddingLeft = DimenUtils.parseDimenString(worksView.getContext(), templateBean.getPaddingLeft());
        int paddingRight = DimenUtils.parseDimenString(worksView.getContext(), templateBean.getPaddingRight());

        // A positive shared padding overrides all four sides. Otherwise each side that parsed
        // negative takes its resource default and a zero side stays zero; for example, padding 0,
        // left -1 and top 6 give the resource left padding and a top of 6.
        if (padding > 0) {
            worksView.setItemPadding(padding, padding, padding, padding);
        } else {
            Resources res = worksView.getContext().getResources();
            paddingLeft = paddingLeft < 0 ? res.getDimensionPixelSize(R.dimen.works_template_paddingleft)
                    : paddingLeft;
            paddingRight = paddingRight < 0 ? res.getDimensionPixelSize(R.dimen.works_template_paddingright)
                    : paddingRight;
            paddingTop = paddingTop < 0 ? res.getDimensionPixelSize(R.dimen.works_template_paddingtop)
                    : paddingTop;
            paddingBottom = paddingBottom < 0 ? res.getDimensionPixelSize(R.dimen.works_template_paddingbottom)
                    : paddingBottom;

            worksView.setItemPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

    }

    /**
     * 设置模板宽度及高度
     */
    private void applySize(WorksView worksView, TemplateBean templateBean) {
        /**
         * 模板宽度
         */
        int templw = ScreenUtils.getScreenWidth(worksView.getContext());
        /**
         * 模板高度
         */
        int templh = DimenUtils.parseDimenString(worksView.getContext(), templateBean.getHeight());
        // ratio is used only when no height is given; the width is the full screen width in every
        // case.
        double ratio = templateBean.getRatio();

        if (templh < 0) {
            // 使用根据宽高比计算高度方法

            double ht = templw / ratio;
            // A ratio of 0 makes 1080 / 0.0 infinite, which becomes 0 so the default height below
            // applies; a ratio of 2.0 gives 1080 / 2.0 = 540.
            if (Double.isInfinite(ht)) {
                ht = 0;
            }
            templh = (int) ht;
        }

        // 如果模板没有指定宽高使用默认高度
        if (templh <= 0) {
            // Covers a parsed height of exactly 0 as well as zero or negative results from the
            // ratio path, such as a negative ratio.
            templh = worksView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.works_template_h);
        }
        // 设置模板总宽度与高度
        worksView.setTemlWidth(templw);
        worksView.setTemlHeight(templh);
    }

    /**
     * 设置项目间距(单位像素)
     */
    private void applySpace(WorksView worksView, TemplateBean templateBean) {
        int space = DimenUtils.parseDimenString(worksView.getContext(), templateBean.getSpace());
        // A negative parsed space falls back to 10pt, converted by the same parser.
        if (space < 0) {
            space = DimenUtils.parseDimenString(worksView.getContext(), "10pt");
        }
        worksView.setDivierSpace(space);
    }

    /**
     * 设置项目数据
     */
    private void applyItems(WorksView worksView, TemplateBean templateBean) {
        worksView.setItemDataList(templateBean.getEditorEntryBar());
    }

    @Override
    public void onItemClick(View view) {
        // The tag is the ItemsBean that WorksAdapter set when the row was bound; a view without
        // that tag makes the cast or the getLink_url call fail.
        EditorEntryBar.ItemsBean item = (EditorEntryBar.ItemsBean) view.getTag();

        String link_url = item.getLink_url();

        TemplateRouterEvent event = new TemplateRouterEvent();
        event.setUrl(link_url);

        // Any subscriber to TemplateRouterEvent on the default EventBus receives the item's URL
        // from here.
        EventBus.getDefault().post(event);
    }

    static class WorksViewHolder extends RecyclerView.ViewHolder {
        WorksViewHolder(View itemView) {
            super(itemView);
        }
    }
}
