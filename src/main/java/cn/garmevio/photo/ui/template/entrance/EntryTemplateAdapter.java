/*
 * Renders an entry template as a single RecyclerView row that holds an EntryView. Binding reads
 * the TemplateBean given at construction and ignores the position. It then configures the view in
 * a fixed order: background, padding, size, spacing, and finally the items, because EntryView
 * sizes its items from the padding, width, height and spacing stored before. Item clicks come back
 * here. The item's link is posted as a TemplateRouterEvent on the default EventBus, and a
 * statistics event is recorded for recognised link paths.
 */
package cn.garmevio.photo.ui.template.entrance;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.EntryBar;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.ItemClickListener;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;
import cn.garmevio.photo.util.ScreenUtils;

import com.baidu.mobstat.StatService;

import org.greenrobot.eventbus.EventBus;

/**
 * 入口模板
 */
public class EntryTemplateAdapter extends ItemDelegate implements ItemClickListener {

    /**
     * This is the single template that every bound holder shows; it is fixed for the life of this
     * delegate.
     */
    private TemplateBean template;


    public EntryTemplateAdapter(TemplateBean template) {
        this.template = template;
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createViewHolder builds an EntryViewHolder.
        bindHolder((EntryViewHolder) holder, position);
    }


    public EntryViewHolder createHolder(ViewGroup parent) {
        return new EntryViewHolder(new EntryView(parent.getContext()));
    }

    public void bindHolder(EntryViewHolder holder, int position) {
        bindView(holder.entryView, template);
    }


    private void bindView(EntryView entryView, TemplateBean dataBean) {
        // Without an entry bar item list nothing is configured, so a recycled EntryView keeps
        // whatever state it had before.
        if (dataBean == null || dataBean.getEntryBar() == null || dataBean.getEntryBar().getItems() == null) {
            return;
        }

        // 设置布局参数
        entryView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        // This delegate is the listener, so every item click ends in onItemClick below.
        entryView.setItemClickListener(this);


        applyBackground(entryView, dataBean);

        applyPadding(entryView, dataBean);

        applySize(entryView, dataBean);

        applySpace(entryView, dataBean);

        // Items go last because setItemDataList computes the item sizes from the values stored by
        // the previous steps.
        applyItems(entryView, dataBean);
    }


    private void applyBackground(EntryView entryView, TemplateBean dataBean) {
        entryView.setTemplBackground(dataBean.getBackground());
    }


    private void applyPadding(EntryView entryView, TemplateBean dataBean) {

        // Each value is parsed to pixels, and the code treats a negative result as unset.
        int padding = DimenUtils.parseDimenString(entryView.getContext(), dataBean.getPadding());
        int paddingTop = DimenUtils.parseDimenString(entryView.getContext(), dataBean.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(entryView.getContext(), dataBean.getPaddingBottom());
        int paddingLeft = DimenUtils.parseDimenString(entryView.getContext(), dataBean.getPaddingLeft());
        int paddingRight = DimenUtils.parseDimenString(entryView.getContext(), dataBean.getPaddingRight());

        // Any positive shared padding wins over the per-side values. Otherwise each unset side
        // becomes 0.
        if (padding > 0) {      // padding 统一设置
            entryView.setPaddings(padding, padding, padding, padding);
        } else {   // 按照paddingLeft等设置
            paddingLeft = paddingLeft < 0 ? 0 : paddingLeft;
            paddingTop = paddingTop < 0 ? 0 : paddingTop;
            paddingRight = paddingRight < 0 ? 0 : paddingRight;
            paddingBottom = paddingBottom < 0 ? 0 : paddingBottom;

            entryView.setPaddings(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }


    private void applySize(EntryView entryView, TemplateBean dataBean) {
        // The width is always the full screen width; no template field changes it.
        int templateWdith = ScreenUtils.getScreenWidth(entryView.getContext());
        int templateHeight = DimenUtils.parseDimenString(entryView.getContext(), dataBean.getHeight());

        double templateRatio = dataBean.getRatio();

        // With no height given, height is width / ratio: a 1080 px screen with ratio 2 gives 540.
        // A ratio of 0 makes the division infinite, which is reset to 0 and so falls to the
        // default below. A negative ratio gives a negative height and reaches the same default.
        if (templateHeight < 0) {   // 根据宽度和ratio比例计算
            double r = templateWdith / templateRatio;
            if (Double.isInfinite(r)) {
                r = 0;
            }

            templateHeight = (int) r;
        }

        // 若高度没有获取到， 默认值
        if (templateHeight <= 0) {
            templateHeight = entryView.getContext().getResources().getDimensionPixelSize(R.dimen.entry_template_h);
        }

        entryView.setTemlWidth(templateWdith);
        entryView.setTemlHeight(templateHeight);
    }

    private void applySpace(EntryView enryView, TemplateBean dataBean) {
        int space = DimenUtils.parseDimenString(enryView.getContext(), dataBean.getSpace());


        // A missing space falls back to 10pt, converted by the same parser.
        if (space < 0) {
            space = DimenUtils.parseDimenString(enryView.getContext(), "10pt");
        }

        enryView.setDivierSpace(space);
    }

    private void applyItems(EntryView entryView, TemplateBean dataBean) {
        entryView.setItemDataList(dataBean.getEntryBar());
    }


    /**
     * 点击跳转
     */
    @Override
    public void onItemClick(View view) {
        // The tag was set by EntryItemViews.bindClick to the clicked item bean. The event is
        // posted even when the link is empty; only tracking checks for that.
        EntryBar.ItemsBean itemsBean = (EntryBar.ItemsBean) view.getTag();
        final String url = itemsBean.getLink_url();

        final TemplateRouterEvent event = new TemplateRouterEvent();
        event.setUrl(url);

        EventBus.getDefault().post(event);

        trackEvent(url);
    }

    private void trackEvent(String url) {
        // Only the first matching path substring counts, so each click records at most one event,
        // and a link that matches none records nothing.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("vision/index.php")) {
                StatService.onEvent(MyApplication.getAppContext(), "event/home_vision", "");
            } else if (url.contains("like/index.php")) {
                StatService.onEvent(MyApplication.getAppContext(), "event/home_like", "");
            } else if (url.contains("skill/index.php")) {
                StatService.onEvent(MyApplication.getAppContext(), "event/home_jiqiao", "");
            } else if (url.contains("interview/index.php")) {
                StatService.onEvent(MyApplication.getAppContext(), "event/home_interview", "");
            } else if (url.contains("best_pocoer/index.php")) {
                StatService.onEvent(MyApplication.getAppContext(), "event/home_best_pocoer", "");
            } else if (url.contains("x/index.php")) {
                StatService.onEvent(MyApplication.getAppContext(), "event/home_x", "");
            }
        }
    }

    static class EntryViewHolder extends RecyclerView.ViewHolder {

        private EntryView entryView;

        public EntryViewHolder(EntryView itemView) {
            super(itemView);
            entryView = itemView;
        }
    }


}
