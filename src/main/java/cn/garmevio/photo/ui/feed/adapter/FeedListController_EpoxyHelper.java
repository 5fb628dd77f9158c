/*
 * Owns the controller's two auto-created models, the warning row and the footer, on each model
 * rebuild. resetAutoModels first checks that the controller still holds the very instances and ids
 * saved last time. It then gives each field a fresh model with fixed ids -1 and -2 and records
 * those instances for the next check. This order matters: checking after assignment would always
 * compare against the new objects.
 */
package cn.garmevio.photo.ui.feed.adapter;

import com.airbnb.epoxy.ControllerHelper;
import com.airbnb.epoxy.EpoxyModel;

public class FeedListController_EpoxyHelper extends ControllerHelper<FeedListController> {

    /**
     * Snapshot of the controller's field from the previous reset; it is null before the first
     * reset, which passes validation because the controller field is also still null.
     */
    private EpoxyModel wranModel;

    private EpoxyModel footer;

    private final FeedListController controller;

    public FeedListController_EpoxyHelper(FeedListController controller) {
        this.controller = controller;
    }

    @Override
    public void resetAutoModels() {
        validateModelsHaveNotChanged();
        controller.wranModel = new LoginOutWarnModel_();
        controller.wranModel.id(-1);
        controller.footer = new FooterModel_();
        controller.footer.id(-2);
        saveModelsForNextValidation();
    }

    private void validateModelsHaveNotChanged() {
        validateSameModel(wranModel, controller.wranModel, "wranModel", -1);
        validateSameModel(footer, controller.footer, "footer", -2);
        validateModelHashCodesHaveNotChanged(controller);
    }

    private void validateSameModel(EpoxyModel expected, EpoxyModel actual, String fieldName, int id) {
        // Identity, not equals, is compared, so replacing the field with an equal copy still
        // fails.
        if (expected != actual) {
            throw new IllegalStateException("Fields annotated with AutoModel cannot be directly assigned. The controller manages these fields for you. ("
                    + controller.getClass().getSimpleName() + "#" + fieldName + ")");
        }
        // A null model skips the id check, so the very first reset passes.
        if (actual != null && actual.id() != id) {
            throw new IllegalStateException("Fields annotated with AutoModel cannot have their id changed manually. The controller manages the ids of these models for you. ("
                    + controller.getClass().getSimpleName() + "#" + fieldName + ")");
        }
    }

    private void saveModelsForNextValidation() {
        wranModel = controller.wranModel;
        footer = controller.footer;
    }
}
