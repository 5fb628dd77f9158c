/*
 * Delegate that renders a rectangle-photo bar: a RectView hosting a horizontal list of image
 * cells. bindView pushes background, padding, template size and divider spacing into the RectView
 * before handing over the items. RectView computes each cell's size from those stored values when
 * the items arrive. The delegate also handles cell taps, posting a TemplateRouterEvent with the
 * cell's link and logging a statistics event for recognised link kinds.
 */
package cn.garmevio.photo.ui.template.rectanglephoto;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.RectImageBar;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.ItemClickListener;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;

import com.baidu.mobstat.StatService;

import org.greenrobot.eventbus.EventBus;

public class RectTemplateAdapter extends ItemDelegate<RectTemplateAdapter.RectViewHolder> implements ItemClickListener {

    /**
     * The single bean rendered by every holder this delegate binds.
     */
    private TemplateBean templateBean;

    public RectTemplateAdapter(TemplateBean data) {
        templateBean = data;
    }

    @Override
    public RectViewHolder createViewHolder(ViewGroup viewGroup) {
            return onCreateHolder(viewGroup);
    }

    @Override
    public void bindViewHolder(RectViewHolder rectViewHolder, int i) {
        onBindHolder(rectViewHolder, i);
    }

    public RectViewHolder onCreateHolder(ViewGroup viewGroup) {
        RectView rectangleView = new RectView(viewGroup.getContext());
        return new RectViewHolder(rectangleView);
    }

    public void onBindHolder(RectViewHolder viewHolder, int i) {
        bindView((RectView) viewHolder.itemView, templateBean);
    }

    private void bindView(RectView view, TemplateBean data) {
        // The items list must be present, because RectView.setItemDataList copies it without a
        // null check.
        if (data == null || data.getRectImageBar() == null || data.getRectImageBar().getItems() == null) {
            return;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // Padding, height and divider must be set before setupItems, because RectView sizes each
        // cell from those stored fields when the items arrive.
        view.setOnItemListener(this);
        setupBackground(view, data);
        setupPadding(view, data);
        setupHeight(view, data);
        setupDivider(view, data);
        setupItems(view, data);
    }

    private void setupBackground(RectView view, TemplateBean data) {
        view.setTemplBackground(data.getBackground());
    }

    private void setupPadding(RectView view, TemplateBean data) {
        int padding = DimenUtils.parseDimenString(view.getContext(), data.getPadding());
        int paddingTop = DimenUtils.parseDimenString(view.getContext(), data.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(view.getContext(), data.getPaddingBottom());
        int paddingLeft = DimenUtils.parseDimenString(view.getContext(), data.getPaddingLeft());
        int paddingRight = DimenUtils.parseDimenString(view.getContext(), data.getPaddingRight());
        if (padding > 0) {
            view.setPaddings(padding, padding, padding, padding);
        } else {
            // Negative sides fall back to the rect_template_padding resources instead of zero,
            // unlike the line and image-text delegates.
            paddingTop = paddingTop < 0 ? view.getContext().getResources().getDimensionPixelSize(R.dimen.rect_template_paddingtop) : paddingTop;
            paddingBottom = paddingBottom < 0 ? view.getContext().getResources().getDimensionPixelSize(R.dimen.rect_template_paddingbottom) : paddingBottom;
            paddingLeft = paddingLeft < 0 ? view.getContext().getResources().getDimensionPixelSize(R.dimen.rect_template_paddingleft) : paddingLeft;
            paddingRight = paddingRight < 0 ? view.getContext().getResources().getDimensionPixelSize(R.dimen.rect_template_paddingright) : paddingRight;
            view.setPaddings(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private void setupHeight(RectView view, TemplateBean data) {
        int width = ScreenUtils.getScreenWidth(view.getContext());
        int height = DimenUtils.parseDimenString(view.getContext(), data.getHeight());
        double ratio = data.getRatio();
        // Only a negative parsed height uses the ratio path: screen width 1080 and ratio 3.0 give
        // 360. A zero or unusable result falls back to R.dimen.rect_template_h.
        if (height < 0) {
            if (Double.isInfinite(width / ratio)) {
                height = 0;
            } else {
                height = (int) (width / ratio);
            }
        }
        if (height <= 0) {
            height = view.getContext().getResources().getDimensionPixelSize(R.dimen.rect_template_h);
        }
        // The template width is always the screen width; RectView divides it among cells in
        // layoutByCount.
        view.setTemlWidth(width);
        view.setTemlHeight(height);
    }

    private void setupDivider(RectView view, TemplateBean data) {
        int space = DimenUtils.parseDimenString(view.getContext(), data.getSpace());
        // A negative space defaults to 10pt converted through DimenUtils; zero is kept as no gap.
        space = space < 0 ? DimenUtils.parseDimenString(view.getContext(), "10pt") : space;
        view.setDivierSpace(space);
    }

    private void setupItems(RectView view, TemplateBean data) {
        view.setItemDataList(data.getRectImageBar());
    }


    @Override
    public void onItemClick(View v) {
        // The tag is the ItemsBean set by RectItemAdapter.bindClick. The event is posted even when
        // the link is empty; only tracking checks for emptiness.
        RectImageBar.ItemsBean item = (RectImageBar.ItemsBean) v.getTag();
        String link = item.getLink_url();
        TemplateRouterEvent event = new TemplateRouterEvent();
        event.setUrl(link);
        EventBus.getDefault().post(event);
        trackEvent(link);
    }

    private void trackEvent(String exUrl) {
        // Links are classified by substring match; any other link posts no statistics event.
        if (!TextUtils.isEmpty(exUrl)) {
            if (exUrl.contains("jiqiao/detail.php")) {
                StatService.onEvent(MyApplication.getAppContext(), "event/detail_jiqiao", "");
            } else if (exUrl.contains("http://m.sample-site.example/interview/detail.php")) {
                StatService.onEvent(MyApplication.getAppContext(), "event/detail_interview", "\u9996\u9875-\u4eba\u7269\u5bf9\u8bdd-\u8be6\u60c5");
            }
        }
    }



    static class RectViewHolder extends RecyclerView.ViewHolder {

        public RectViewHolder(View itemView) {
            super(itemView);
        }
    }


}
