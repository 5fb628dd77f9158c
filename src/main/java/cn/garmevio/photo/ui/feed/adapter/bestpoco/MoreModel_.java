/*
 * Wraps MoreModel with chainable setters, the layout and holder it uses, and the bind, unbind and
 * click hooks that Epoxy drives. Setters call onMutation before writing, addTo records the model's
 * state, and the pre-bind and post-bind checks fail if that state has changed. The click listener
 * can be plain or typed; a typed one is kept aside and rewrapped before each bind so it receives
 * the model and holder.
 */
package cn.garmevio.photo.ui.feed.adapter.bestpoco;

import android.view.View;

import cn.garmevio.photo.R;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

public class MoreModel_ extends MoreModel implements GeneratedModel<MoreModel.MoreHolder> {
  /**
   * Typed click listener; non-null only when set through the typed setter.
   */
  private OnModelClickListener<MoreModel_, MoreHolder> clickListener_epoxyGeneratedModel;
  private OnModelBoundListener<MoreModel_, MoreHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<MoreModel_, MoreHolder> onModelUnboundListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Stores the state hash that later validation compares against when debug validation is on.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final MoreHolder dataBindingHolder,
      int position) {
    // Fails if any field changed between addTo and this bind.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    // Wraps the typed listener again; the click passes the model, holder and the holder's
    // position.
    if (clickListener_epoxyGeneratedModel != null) { 
      clickListener = new WrappedEpoxyModelClickListener(clickListener_epoxyGeneratedModel);
    }
  }

  @Override
  public void handlePostBind(MoreHolder object, int position) {
    // The bound callback runs before the final check, so changes it makes to the model are caught
    // too.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  public MoreModel_ onBind(OnModelBoundListener<MoreModel_, MoreHolder> listener) {
    // Callbacks go through onMutation like every other setter.
    onMutation();
    onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(MoreHolder object) {
    super.unbind(object);
    // The unbound callback runs after the base unbind.
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  public MoreModel_ onUnbind(OnModelUnboundListener<MoreModel_, MoreHolder> listener) {
    onMutation();
    onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  public MoreModel_ clickListener(OnModelClickListener<MoreModel_, MoreHolder> listener) {
    onMutation();
    clickListener_epoxyGeneratedModel = listener;
    // Null clears both listener forms.
    if (listener == null) {
      super.clickListener = null;
    }  else {
      super.clickListener = new WrappedEpoxyModelClickListener(listener);
    }
    return this;
  }

  public MoreModel_ clickListener(View.OnClickListener clickListener) {
    onMutation();
    super.clickListener = clickListener;
    // Clearing the typed listener keeps handlePreBind from replacing the plain listener set here.
    clickListener_epoxyGeneratedModel = null;
    return this;
  }

  public View.OnClickListener clickListener() {
    return clickListener;
  }

  /**
   * These overrides only narrow the return type, so chains keep this class's setters.
   */
  @Override
  public MoreModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public MoreModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public MoreModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public MoreModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public MoreModel_ id(CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public MoreModel_ layout(int arg0) {
    super.layout(arg0);
    return this;
  }

  @Override
  public MoreModel_ show() {
    super.show();
    return this;
  }

  @Override
  public MoreModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public MoreModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected MoreHolder createNewHolder() {
    // Gives Epoxy a fresh MoreHolder, whose bindView keeps the root view.
    return new MoreHolder();
  }

  @Override
  protected int getDefaultLayout() {
    // The layout this model inflates unless layout() sets another.
    return R.layout.model_bp_more_layout;
  }

  @Override
  public MoreModel_ reset() {
    // Clears the callbacks and both listener forms before the base reset.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    clickListener = null;
    clickListener_epoxyGeneratedModel = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o instanceof MoreModel_) {
      if (!super.equals(o)) return false;
      MoreModel_ that = (MoreModel_) o;
      if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
        return false;
      }
      if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
        return false;
      }
      // The click listener counts only by whether it is set, so two more models with different
      // non-null listeners are equal, and a new listener alone does not trigger a rebind.
      if ((clickListener == null) != (that.clickListener == null)) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Uses the same fields as equals, with 1 for a set listener and 0 for an unset one.
    result = 31 * result + ((onModelBoundListener_epoxyGeneratedModel != null) ? 1 : 0);
    result = 31 * result + ((onModelUnboundListener_epoxyGeneratedModel != null) ? 1 : 0);
    result = 31 * result + ((clickListener != null) ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Only the plain click listener is printed; the typed one and the callbacks are left out.
    return "MoreModel_{"
        + "clickListener=" + clickListener
        + "}" + super.toString();
  }
}
