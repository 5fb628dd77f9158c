/*
 * Shows the trailing more tile: bind sizes its root view from the screen width and attaches the
 * click listener, and MoreHolder only keeps that root view.
 */
package cn.garmevio.photo.ui.feed.adapter.bestpoco;

import android.content.Context;
import android.view.View;

import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.util.ScreenUtils;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

public abstract class MoreModel extends EpoxyModelWithHolder<MoreModel.MoreHolder> {
    View.OnClickListener clickListener;

    @Override
    public void bind(MoreHolder holder) {
        Context context = holder.rootView.getContext();
        int w = (int) (ScreenUtils.getScreenWidth(context) * 1f / 4f);
        // Height is a quarter of the screen plus 56dp, for example 270 px plus the 56dp value on a
        // 1080 px screen; width is a fixed 150dp.
        holder.rootView.getLayoutParams().height = w + DensityUtils.dp2px(context, 56);
        holder.rootView.getLayoutParams().width = DensityUtils.dp2px(context, 150);
        holder.rootView.setOnClickListener(clickListener);
    }

    static class MoreHolder extends EpoxyHolder {
        public View rootView;

        @Override
        protected void bindView(View itemView) {
            this.rootView = itemView;
        }
    }
}
