/*
 * Supplies Epoxy with a list of item models followed by one trailing more model; setModels stores
 * both and triggers a rebuild, and buildModels replays whatever the latest call stored.
 */
package cn.garmevio.photo.ui.feed.adapter.bestpoco;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;

import java.util.List;

public class BestPocoController extends EpoxyController {
    private List<? extends EpoxyModel<?>> currentModels;

    private MoreModel mMoreModel;

    public void setModels(List<? extends EpoxyModel<?>> models, MoreModel moreModel) {
        currentModels = models;
        mMoreModel = moreModel;
        insideSetModels = true;
        requestModelBuild();
        insideSetModels = false;

    }


    @Override
    protected void onExceptionSwallowed(RuntimeException exception) {
    }

    private boolean insideSetModels;

    @Override
    public final void requestModelBuild() {
        if (!insideSetModels) {

        }

        super.requestModelBuild();
    }

    @Override
    protected final void buildModels() {
        // The item list goes first, so the more model always ends the row.
        add(currentModels);
        add(mMoreModel);
    }
}
