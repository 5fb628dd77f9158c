/*
 * Supplies one RecyclerView row for a travel-hot entry: createViewHolder builds a TravelhotView,
 * and bindViewHolder copies the description, photo, prize, title and status from the bean's
 * TravaHotBar into it. Tapping the whole row goes through openLink, which posts the bar's link URL
 * as a TemplateRouterEvent on the default EventBus.
 */
package cn.garmevio.photo.ui.template.travelhot;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.data.model.template.travelhot.TravaHotBar;
import cn.garmevio.photo.ui.template.base.ItemDelegate;

import org.greenrobot.eventbus.EventBus;

public class TravelhotAdapter extends ItemDelegate<TravelhotAdapter.TravelhotHolder> {

    private TemplateBean bean;


    public TravelhotAdapter(TemplateBean bean) {
        this.bean = bean;
    }

    @Override
    public TravelhotHolder createViewHolder(ViewGroup parent) {
        TravelhotView view = new TravelhotView(parent.getContext());
        return new TravelhotHolder(view);
    }

    @Override
    public void bindViewHolder(TravelhotHolder holder, int p) {
        // The position is unused, so each bind shows the single bean given to the constructor.
        bindView((TravelhotView) holder.itemView, bean);
    }

    private void bindView(TravelhotView view, TemplateBean bean ){
        if (bean == null || bean.getTravaHotBar() == null)
            return;

        final TravaHotBar travaHotBar = bean.getTravaHotBar();
        view.setTravelDesc(travaHotBar.getDesc());
        view.setTravelPhoto(travaHotBar.getImgUrl());
        view.setTravelPrize(travaHotBar.getPrize());
        view.setTravelTitle(travaHotBar.getTitle());
        view.setTravelStatus(travaHotBar.getStatus());
        // The listener is replaced on every bind and captures the bar from that bind, so a reused
        // view opens the current link.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(travaHotBar.getLinkUrl());
            }
        });
    }

    private void openLink(String url) {
        // An empty or null URL posts nothing, so the tap is dropped without any feedback.
        if (!TextUtils.isEmpty(url)) {
            TemplateRouterEvent event = new TemplateRouterEvent();
            event.setUrl(url);
            EventBus.getDefault().post(event);
        }
    }


    static class TravelhotHolder extends RecyclerView.ViewHolder {
        public TravelhotHolder(View itemView) {
            super(itemView);
        }
    }
}
