/*
 * List item delegate that shows a carousel of banner images taken from a TemplateBean's AdBanner.
 * createViewHolder wraps a new BannerView. Binding sets the image URLs, padding, background,
 * height and image ratio from the bean. The delegate also registers itself as the page click
 * listener. A click posts a TemplateRouterEvent carrying the item's link on the default EventBus
 * and records a statistics event.
 */
package cn.garmevio.photo.ui.template.banner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.AdBanner;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.view.banner.BannerWrapLayout;

import com.baidu.mobstat.StatService;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BannerDelegate extends ItemDelegate implements BannerWrapLayout.OnPageClickListener {

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindBannerHolder((BannerHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createBannerHolder(parent);
    }


    static class BannerHolder extends RecyclerView.ViewHolder {

        public BannerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The template this delegate renders; every bind and every click reads from it, not from the
     * adapter position.
     */
    private TemplateBean templateBean;

    public BannerDelegate(TemplateBean templateBean) {
        this.templateBean = templateBean;
    }

    public BannerHolder createBannerHolder(ViewGroup parent) {
        BannerView v = new BannerView(parent.getContext());
        return new BannerHolder(v);
    }

    public void bindBannerHolder(BannerHolder holder, int pos) {
        BannerView bannerView = (BannerView) holder.itemView;
        bindBannerView(bannerView, templateBean);

    }

    public void bindBannerView(BannerView bannerView, TemplateBean templateBean) {
        // If the bean, its AdBanner or the item list is missing, binding returns before touching
        // the view, so the holder keeps whatever state it had before.
        if (templateBean == null || templateBean.getAdBanner() == null || templateBean.getAdBanner().getItems() == null) {
            return;
        }
        // Must be set before applyHeight, because setTemplHeight reads these layout params and
        // casts them to RecyclerView.LayoutParams.
        bannerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bannerView.setBannerClickListener(this);

        setImageUrls(bannerView, templateBean);

        applyPadding(bannerView, templateBean);

        applyBackground(bannerView, templateBean);

        applyHeight(bannerView, templateBean);

    }


    /**
     * Collects each item's image URL in item order, so a page index in onPageClick maps back to
     * the same item.
     */
    private void setImageUrls(BannerView bannerView, TemplateBean templateBean) {

        AdBanner adBanner = templateBean.getAdBanner();
        List<String> urlList = new LinkedList<>();
        for (AdBanner.ItemsBean item : adBanner.getItems()) {
            urlList.add(item.getImg_url());
        }

        bannerView.setImgUrlList(urlList);
    }

    private void applyBackground(BannerView bannerView, TemplateBean templateBean) {
        bannerView.setTemplBackground(templateBean.getBackground());
    }

    /**
     * A positive overall padding wins on all four sides; otherwise each side is used on its own
     * and negative values become 0. For example, padding 0, top 8 and left -1 give (0, 8, right,
     * bottom).
     */
    private void applyPadding(BannerView bannerView, TemplateBean templateBean) {
        int padding = DimenUtils.parseDimenString(bannerView.getContext(), templateBean.getPadding());

        int paddingTop = DimenUtils.parseDimenString(bannerView.getContext(), templateBean.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(bannerView.getContext(), templateBean.getPaddingBottom());
        int paddingLeft = DimenUtils.parseDimenString(bannerView.getContext(), templateBean.getPaddingLeft());
        int paddingRight = DimenUtils.parseDimenString(bannerView.getContext(), templateBean.getPaddingRight());

        if (padding > 0) {
            bannerView.setTemplPadding(padding, padding, padding, padding);
        } else {
            bannerView.setTemplPadding(paddingLeft < 0 ? 0 : paddingLeft,
                    paddingTop < 0 ? 0 : paddingTop,
                    paddingRight < 0 ? 0 : paddingRight,
                    paddingBottom < 0 ? 0 : paddingBottom);
        }
    }

    /**
     * An explicit height is used when it parses to a positive value. When it parses negative, the
     * height is the screen width divided by the ratio, for example 1080 / 2.0 = 540. A ratio of 0
     * gives infinity, which is treated as 0.
     */
    private void applyHeight(BannerView bannerView, TemplateBean templateBean) {
        int screenWidth = ScreenUtils.getScreenWidth(bannerView.getContext());
        int cmsBannerHeight = DimenUtils.parseDimenString(bannerView.getContext(), templateBean.getHeight());
        double ratio = templateBean.getRatio();
        if (cmsBannerHeight < 0) {
            double d = screenWidth / ratio;
            if (Double.isInfinite(d)) {
                cmsBannerHeight = 0;
            } else {
                cmsBannerHeight = (int) d;
            }
        }
        // Any height of 0 or less falls back to a 750:260 shape, for example 1080 * 260 / 750 =
        // 374.4, truncated to 374.
        cmsBannerHeight = cmsBannerHeight <= 0 ? ((int) (screenWidth * 260.0f / 750.0f)) : cmsBannerHeight;
        bannerView.setTemplHeight(cmsBannerHeight);
        bannerView.setImgRatio((float) ratio);
    }

    @Override
    public void onPageClick(int position) {
        // The bounds check ignores page positions beyond the current item list.
        List<AdBanner.ItemsBean> list = templateBean.getAdBanner().getItems();
        if (list != null && list.size() > position) {
            String url = list.get(position).getLink_url();

            // Builds a TemplateRouterEvent with the clicked item's link URL and hands it to
            // posts it on the default EventBus.
            TemplateRouterEvent event = new TemplateRouterEvent();
            event.setUrl(url);
            EventBus.getDefault().post(event);

            reportClick(url);
        }
    }

    /**
     * Logs a fixed statistics event id and label; the url argument is not part of the report.
     */
    private void reportClick(String url) {
        StatService.onEvent(MyApplication.getAppContext(), "event/home_banner", "首页-轮播图");
    }
}
