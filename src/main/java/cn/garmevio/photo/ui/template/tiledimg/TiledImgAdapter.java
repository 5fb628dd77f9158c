/*
 * Supplies one RecyclerView row that shows a bar of image tiles: createViewHolder builds a
 * TiledImgView, and bindViewHolder hands it the tiled-image bar of the single bean given at
 * construction. Taps on tiles come back to onClick, where the tapped tile's tag holds its link
 * URL, which is posted as a TemplateRouterEvent on the default EventBus.
 */
package cn.garmevio.photo.ui.template.tiledimg;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.base.ItemDelegate;

import org.greenrobot.eventbus.EventBus;

public class TiledImgAdapter extends ItemDelegate<TiledImgAdapter.TiledImgHolder> implements View.OnClickListener {

    private TemplateBean bean;

    public TiledImgAdapter(TemplateBean bean) {
        this.bean = bean;
    }

    @Override
    public TiledImgHolder createViewHolder(ViewGroup parent) {
        TiledImgView view = new TiledImgView(parent.getContext());
        return new TiledImgHolder(view);
    }

    @Override
    public void bindViewHolder(TiledImgHolder holder, int p) {
        // The position is ignored, so every bind renders the same bean.
        bindView((TiledImgView) holder.itemView, bean);
    }

    private void bindView(TiledImgView view, TemplateBean bean) {
        if (bean == null || bean.getTiledImgBar() == null || bean.getTiledImgBar().getItems() == null)
            return;
        // The listener must be set before bindBar, because the view attaches it to each tile only
        // while creating the tiles.
        view.setOnItemclickListener(this);
        view.bindBar(bean.getTiledImgBar());
    }

    @Override
    public void onClick(View v) {
        String linkUrl = (String) v.getTag();
        // A tile whose tag is null or empty posts nothing.
        if (!TextUtils.isEmpty(linkUrl)) {
            TemplateRouterEvent event = new TemplateRouterEvent();
            event.setUrl(linkUrl);
            EventBus.getDefault().post(event);
        }
    }

    static class TiledImgHolder extends RecyclerView.ViewHolder {
        public TiledImgHolder(View itemView) {
            super(itemView);
        }
    }
}
