/*
 * Holds the text, image addresses, follow state and click handlers for one card. On bind it sizes
 * the card and pushes all of them into an ItemContentView through one chained call.
 */
package cn.garmevio.photo.ui.feed.adapter.bestpoco;

import android.view.View;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.util.ScreenUtils;

import com.airbnb.epoxy.EpoxyModel;

public abstract class ItemContentModel extends EpoxyModel<ItemContentView> {

    String avater;
    String rightUrl;
    String leftUrl;
    String centerUrl;

    String nickname;
    int memberId;

    String desc;
    View.OnClickListener headListener;
    int relation;
    View.OnClickListener imgListener;

    @Override
    protected int getDefaultLayout() {
        return R.layout.model_bp_item_layout;
    }

    @Override
    public void bind(ItemContentView view) {
        // Width is three quarters of the screen plus twice 4dp in pixels; for a 1080 px screen
        // where 4dp is 12 px, that is 810 + 24 = 834 px.
        view.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(view.getContext()) * 1f / 4f * 3 + DensityUtils.dp2px(view.getContext(), 4) * 2);
        view.setNickname(nickname)
                .setAvater(avater)
                .setDesc(desc)
                .setLeftImg(leftUrl, leftUrl)
                .setCenterImg(centerUrl, centerUrl)
                .setRightImg(rightUrl, rightUrl)
                .setRelation(relation, memberId)
                .setHeadListener(headListener)
                .setImgListener(imgListener);

    }
}
