/*
 * Binds one image-and-text template row from a TemplateBean onto a new ImgTxtView, serving as the
 * ItemDelegate for a single RecyclerView entry. bindView turns the bean's string dimensions into
 * pixels through DimenUtils. It then pushes border, background, padding, size, join layout, text
 * and image settings onto the view in a fixed sequence. The bar's link URL is stored as the view's
 * tag, and the delegate itself is the click listener. A tap reads that tag back and posts a
 * TemplateRouterEvent on the default EventBus.
 */
package cn.garmevio.photo.ui.template.imgtxt;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.data.model.template.imgtxt.ImgTxtBar;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;

import org.greenrobot.eventbus.EventBus;

public class ImgTxtTemplateAdapter extends ItemDelegate<ImgTxtTemplateAdapter.ImgTxtHolder> implements View.OnClickListener {
    /**
     * The single bean this delegate renders; every holder it binds receives the same data.
     */
    private TemplateBean templateBean;


    public ImgTxtTemplateAdapter(TemplateBean data) {
        templateBean = data;
    }

    @Override
    public ImgTxtHolder createViewHolder(ViewGroup viewGroup) {
            return onCreateHolder(viewGroup);
    }

    @Override
    public void bindViewHolder(ImgTxtHolder imgTxtHolder, int i) {
        onBindHolder(imgTxtHolder, i);
    }

    public ImgTxtHolder onCreateHolder(ViewGroup viewGroup) {
        ImgTxtView imgTxtView = new ImgTxtView(viewGroup.getContext());
        return new ImgTxtHolder(imgTxtView);
    }

    /**
     * The position argument is ignored; binding always uses templateBean.
     */
    public void onBindHolder(ImgTxtHolder viewHolder, int i) {
        bindView((ImgTxtView) viewHolder.itemView, templateBean);
    }

    private void bindView(ImgTxtView view, TemplateBean data) {
        // Without the image-text bar there is nothing to configure, so the view is left as created
        // and gets no click listener.
        if (data == null || data.getImgTxtBar() == null) {
            return;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(this);
        // The tag carries the link to onClick and is overwritten on every bind, so a reused view
        // never keeps a previous row's URL.
        view.setTag(data.getImgTxtBar().getLinkUrl());
        setupBorder(view, data);
        setupBackground(view, data);
        setupPadding(view, data);
        setupSize(view, data);
        setupJoin(view, data);
        setupText(view, data);
        setupImage(view, data);

    }

    private void setupBorder(ImgTxtView view, TemplateBean data) {
        ImgTxtBar imgTxtBar = data.getImgTxtBar();
        try {
            // Color.parseColor throws on null or malformed strings; the catch falls back to a
            // fully transparent stroke so a bad color does not abort the bind.
            view.setStrokeColor(Color.parseColor(imgTxtBar.getRootBorderColor()));
        } catch (Exception e) {
            view.setStrokeColor(Color.parseColor("#00ffffff"));
        }
        view.setStrokeWidth(DimenUtils.parseDimenString(view.getContext(), imgTxtBar.getRootBorderWidth()));
        view.setRadius(DimenUtils.parseDimenString(view.getContext(), imgTxtBar.getRootRadius()));
    }

    private void setupJoin(ImgTxtView view, TemplateBean data) {
        ImgTxtBar imgTxtBar = data.getImgTxtBar();
        view.setLayout(imgTxtBar.getJoinType(), imgTxtBar.getImgRatio(), DimenUtils.parseDimenString(view.getContext(), imgTxtBar.getSpace()));
    }


    private void setupImage(ImgTxtView view, TemplateBean data) {
        ImgTxtBar imgTxtBar = data.getImgTxtBar();
        view.setImgBackgroundColor(imgTxtBar.getImgBackgroundColor());
        view.setImgBorderColor(imgTxtBar.getImgBorderColor());
        view.setImgBorderWidth(DimenUtils.parseDimenString(view.getContext(), imgTxtBar.getImgBorderWidth()));
        view.setImgCornerRadius(DimenUtils.parseDimenString(view.getContext(), imgTxtBar.getImgCornerRadius()));
        view.setImgDimAlpha(imgTxtBar.getImgDimAlpha());
        view.setImgUri(imgTxtBar.getImgUrl());
        view.setImgPadding(DimenUtils.parseDimenString(view.getContext(), imgTxtBar.getImgPadding()));
    }

    private void setupPadding(ImgTxtView view, TemplateBean data) {
        int padding = DimenUtils.parseDimenString(view.getContext(), data.getPadding());
        int paddingTop = DimenUtils.parseDimenString(view.getContext(), data.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(view.getContext(), data.getPaddingBottom());
        int paddingLeft = DimenUtils.parseDimenString(view.getContext(), data.getPaddingLeft());
        int paddingRight = DimenUtils.parseDimenString(view.getContext(), data.getPaddingRight());
        // A positive uniform padding overrides all four side values. Otherwise each side is used
        // on its own, with negatives clamped to zero: uniform 0, top -5 and left 12 give left 12
        // and top 0.
        if (padding > 0) {
            view.setPaddingInternal(padding, padding, padding, padding);
        } else {
            paddingTop = paddingTop < 0 ? 0 : paddingTop;
            paddingBottom = paddingBottom < 0 ? 0 : paddingBottom;
            paddingLeft = paddingLeft < 0 ? 0 : paddingLeft;
            paddingRight = paddingRight < 0 ? 0 : paddingRight;
            view.setPaddingInternal(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private void setupBackground(ImgTxtView view, TemplateBean data) {
        view.setTemplBackground(data.getBackground());
    }

    private void setupSize(ImgTxtView view, TemplateBean data) {
        int tempWidth = DimenUtils.parseDimenString(view.getContext(), data.getWidth());
        // A non-positive parsed width falls back to the full screen width.
        tempWidth = tempWidth > 0 ? tempWidth : ScreenUtils.getScreenWidth(view.getContext());
        view.setTemplWidth(tempWidth);
        int tempHeight = DimenUtils.parseDimenString(view.getContext(), data.getHeight());
        double ratio = data.getRatio();
        // With no positive explicit height, the height is width divided by ratio: width 1080 and
        // ratio 2.0 give 540. A ratio of 0 makes the quotient infinite, so the height becomes 0
        // and the square fallback below applies.
        if (tempHeight <= 0) {
            tempHeight = Double.isInfinite(tempWidth / ratio) ? 0 : (int) (tempWidth / ratio);
        }
        // fall back to a square when no usable height can be derived
        view.setTemplHeight(tempHeight > 0 ? tempHeight : tempWidth);
    }

    private void setupText(ImgTxtView view, TemplateBean data) {
        ImgTxtBar imgTxtBar = data.getImgTxtBar();
        view.setTxtAlignment(imgTxtBar.getTxtAlignment(), imgTxtBar.getTxtVerticalAlignment());
        view.setTxtBackgroundColor(imgTxtBar.getTxtBackgroundColor());
        view.setTxtBorderColor(imgTxtBar.getTxtBorderColor());
        view.setTxtBorderWidth(DimenUtils.parseDimenString(view.getContext(), imgTxtBar.getTxtBorderWidth()));
        view.setTxtLineSpace(DimenUtils.parseDimenString(view.getContext(), imgTxtBar.getTxtLineSpace()));
        // The font size goes through parsePixelValue, while every other text dimension here uses
        // parseDimenString.
        view.setTxtFont(DimenUtils.parsePixelValue(view.getContext(), imgTxtBar.getTxtFont()));
        view.setTxtPadding(DimenUtils.parseDimenString(view.getContext(), imgTxtBar.getTxtPadding()));
        view.setTxtRadius(DimenUtils.parseDimenString(view.getContext(), imgTxtBar.getTxtRadius()));
        view.setTxtNumberOfLines(imgTxtBar.getTxtNumberOfLines());
        view.setTxtColor(imgTxtBar.getTxtColor());
        view.setTxtHighlightcolor(imgTxtBar.getTxtHighlightColor());
        view.setTitle(imgTxtBar.getTitle());
    }

    @Override
    public void onClick(View v) {
        // The tag was set in bindView; an empty or null URL makes the tap do nothing.
        String url = (String) v.getTag();
        if (!TextUtils.isEmpty(url)) {
            TemplateRouterEvent event = new TemplateRouterEvent();
            event.setUrl(url);
            EventBus.getDefault().post(event);
        }
    }

    static class ImgTxtHolder extends RecyclerView.ViewHolder {

        public ImgTxtHolder(View itemView) {
            super(itemView);
        }
    }
}
