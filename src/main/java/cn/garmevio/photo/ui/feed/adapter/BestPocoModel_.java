/*
 * Chainable Epoxy model built on BestPocoModel: setters call onMutation, then store the child
 * model list or the MoreModel and return this. The id, layout and visibility overrides only narrow
 * the return type. It has no click listener, so handlePreBind only checks that the state recorded
 * at addTo is unchanged. handlePostBind fires the optional bound callback before checking again.
 * equals and hashCode compare the child list and the MoreModel by value, but the two callbacks by
 * presence alone.
 */
package cn.garmevio.photo.ui.feed.adapter;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.feed.adapter.bestpoco.MoreModel;
import cn.garmevio.photo.ui.feed.view.BestPocoView;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

import java.util.List;

public class BestPocoModel_ extends BestPocoModel implements GeneratedModel<BestPocoView> {
  private OnModelBoundListener<BestPocoModel_, BestPocoView> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<BestPocoModel_, BestPocoView> onModelUnboundListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController modelCollector) {
    super.addTo(modelCollector);
    addWithDebugValidation(modelCollector);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final BestPocoView view, final int position) {
    this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(BestPocoView object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  public BestPocoModel_ onBind(OnModelBoundListener<BestPocoModel_, BestPocoView> listener) {
    this.onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(BestPocoView object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  public BestPocoModel_ onUnbind(OnModelUnboundListener<BestPocoModel_, BestPocoView> listener) {
    this.onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  public BestPocoModel_ moreModel(MoreModel moreModel) {
    this.onMutation();
    this.moreModel = moreModel;
    return this;
  }

  public MoreModel moreModel() {
    return this.moreModel;
  }

  /**
   * The list reference is stored as given, so later edits to that list change this model's equals
   * and hashCode too. After the model is added, such an edit is reported by the validation in
   * handlePreBind.
   */
  public BestPocoModel_ itemContentModels(List<? extends EpoxyModel<?>> itemContentModels) {
    this.onMutation();
    this.itemContentModels = itemContentModels;
    return this;
  }

  public List<? extends EpoxyModel<?>> itemContentModels() {
    return this.itemContentModels;
  }

  @Override
  public BestPocoModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public BestPocoModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public BestPocoModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public BestPocoModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public BestPocoModel_ id(CharSequence key1, long id1) {
    super.id(key1, id1);
    return this;
  }

  @Override
  public BestPocoModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public BestPocoModel_ show() {
    super.show();
    return this;
  }

  @Override
  public BestPocoModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public BestPocoModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.model_best_poco_layout;
  }

  @Override
  public BestPocoModel_ reset() {
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.moreModel = null;
    this.itemContentModels = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof BestPocoModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    BestPocoModel_ that = (BestPocoModel_) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if (moreModel != null ? !moreModel.equals(that.moreModel) : that.moreModel != null) {
      return false;
    }
    // List.equals compares element by element, using each child model's own equals. A change
    // inside any child, or a different order, therefore makes the outer models unequal as well.
    if (itemContentModels != null ? !itemContentModels.equals(that.itemContentModels) : that.itemContentModels != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (moreModel != null ? moreModel.hashCode() : 0);
    // List.hashCode folds in each child's hash, so a change inside a child also changes this hash
    // and the validation compares against that.
    result = 31 * result + (itemContentModels != null ? itemContentModels.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "BestPocoModel_{" +
        "moreModel=" + moreModel +
        ", itemContentModels=" + itemContentModels +
        "}" + super.toString();
  }
}
