/*
 * Groups a list of child models with a MoreModel and hands both to a BestPocoView in one setModels
 * call on bind.
 */
package cn.garmevio.photo.ui.feed.adapter;

import cn.garmevio.photo.ui.feed.adapter.bestpoco.MoreModel;
import cn.garmevio.photo.ui.feed.view.BestPocoView;

import com.airbnb.epoxy.EpoxyModel;

import java.util.List;

public abstract class BestPocoModel extends EpoxyModel<BestPocoView> {

    List<? extends EpoxyModel<?>> itemContentModels;

    MoreModel moreModel;

    @Override
    public void bind(BestPocoView view) {
        view.setModels(itemContentModels, moreModel);
    }

}
