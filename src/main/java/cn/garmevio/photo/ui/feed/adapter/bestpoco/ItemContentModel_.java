/*
 * Wraps ItemContentModel with chainable setters and the bind, unbind and click hooks that Epoxy
 * drives. Each setter calls onMutation before writing, so Epoxy can reject changes once the model
 * belongs to a controller. addTo records the model's state, and handlePreBind and handlePostBind
 * check that it has not changed before or during binding. Click listeners can be given as plain
 * Android listeners or as typed listeners that also receive the model and view; typed ones are
 * kept separately and rewrapped before each bind. equals and hashCode decide when Epoxy sees the
 * card as changed and rebinds it.
 */
package cn.garmevio.photo.ui.feed.adapter.bestpoco;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

public class ItemContentModel_ extends ItemContentModel implements GeneratedModel<ItemContentView> {
  /**
   * Typed form of the head click listener; when it is set, handlePreBind rebuilds headListener
   * from it.
   */
  private OnModelClickListener<ItemContentModel_, ItemContentView> headListener_epoxyGeneratedModel;
  private OnModelClickListener<ItemContentModel_, ItemContentView> imgListener_epoxyGeneratedModel;
  /**
   * Optional callbacks run after binding and after unbinding; equals counts them only by whether
   * they are set.
   */
  private OnModelBoundListener<ItemContentModel_, ItemContentView> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<ItemContentModel_, ItemContentView> onModelUnboundListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Stores the state hash that the later validateStateHasNotChangedSinceAdded calls compare
    // against when the controller has debug validation on.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final ItemContentView dataBindingHolder,
      int position) {
    // Fails the bind if any field changed after addTo, judged by comparing the current hash with
    // the one taken then.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    // Wraps the typed listener again; the click reaches it with the model, view and the
    // holder's position.
    if (headListener_epoxyGeneratedModel != null) { 
      headListener = new WrappedEpoxyModelClickListener(headListener_epoxyGeneratedModel);
    }
    if (imgListener_epoxyGeneratedModel != null) { 
      imgListener = new WrappedEpoxyModelClickListener(imgListener_epoxyGeneratedModel);
    }
  }

  @Override
  public void handlePostBind(ItemContentView object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      // The bound callback runs before the second check, so a callback that changes the model is
      // also caught.
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  public ItemContentModel_ onBind(
      OnModelBoundListener<ItemContentModel_, ItemContentView> listener) {
    onMutation();
    onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(ItemContentView object) {
    super.unbind(object);
    // The unbound callback runs after the base unbind and receives this model and the view.
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  public ItemContentModel_ onUnbind(
      OnModelUnboundListener<ItemContentModel_, ItemContentView> listener) {
    // Passing null removes the unbound callback; reset also clears it.
    onMutation();
    onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  public ItemContentModel_ avater(String avater) {
    // Every setter below follows this pattern: onMutation first, then the write, then return this
    // for chaining.
    onMutation();
    this.avater = avater;
    return this;
  }

  public String avater() {
    return avater;
  }

  public ItemContentModel_ rightUrl(String rightUrl) {
    onMutation();
    this.rightUrl = rightUrl;
    return this;
  }

  public String rightUrl() {
    return rightUrl;
  }

  public ItemContentModel_ leftUrl(String leftUrl) {
    onMutation();
    this.leftUrl = leftUrl;
    return this;
  }

  public String leftUrl() {
    return leftUrl;
  }

  public ItemContentModel_ centerUrl(String centerUrl) {
    onMutation();
    this.centerUrl = centerUrl;
    return this;
  }

  public String centerUrl() {
    return centerUrl;
  }

  public ItemContentModel_ nickname(String nickname) {
    onMutation();
    this.nickname = nickname;
    return this;
  }

  public String nickname() {
    return nickname;
  }

  /**
   * memberId and relation are both handed to the view's follow button on bind.
   */
  public ItemContentModel_ memberId(int memberId) {
    onMutation();
    this.memberId = memberId;
    return this;
  }

  public int memberId() {
    return memberId;
  }

  public ItemContentModel_ desc(String desc) {
    onMutation();
    this.desc = desc;
    return this;
  }

  public String desc() {
    return desc;
  }

  public ItemContentModel_ headListener(
      OnModelClickListener<ItemContentModel_, ItemContentView> listener) {
    onMutation();
    // The typed listener is kept so handlePreBind can rewrap it; a null argument clears both the
    // typed and the plain field.
    headListener_epoxyGeneratedModel = listener;
    if (listener == null) {
      super.headListener = null;
    }  else {
      super.headListener = new WrappedEpoxyModelClickListener(listener);
    }
    return this;
  }

  public ItemContentModel_ headListener(View.OnClickListener headListener) {
    onMutation();
    super.headListener = headListener;
    // Dropping the typed listener stops handlePreBind from overwriting the plain one given here.
    headListener_epoxyGeneratedModel = null;
    return this;
  }

  /**
   * Returns whichever plain listener is current, which is a wrapper when a typed listener was set.
   */
  public View.OnClickListener headListener() {
    return headListener;
  }

  public ItemContentModel_ relation(int relation) {
    onMutation();
    this.relation = relation;
    return this;
  }

  public int relation() {
    return relation;
  }

  /**
   * Follows the same scheme as headListener.
   */
  public ItemContentModel_ imgListener(
      OnModelClickListener<ItemContentModel_, ItemContentView> listener) {
    onMutation();
    imgListener_epoxyGeneratedModel = listener;
    if (listener == null) {
      super.imgListener = null;
    }  else {
      super.imgListener = new WrappedEpoxyModelClickListener(listener);
    }
    return this;
  }

  public ItemContentModel_ imgListener(View.OnClickListener imgListener) {
    onMutation();
    // As with headListener, clearing the typed field keeps handlePreBind from replacing this plain
    // listener.
    super.imgListener = imgListener;
    imgListener_epoxyGeneratedModel = null;
    return this;
  }

  public View.OnClickListener imgListener() {
    return imgListener;
  }

  /**
   * The id and visibility overrides only narrow the return type, so chains keep this class's
   * setters.
   */
  @Override
  public ItemContentModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public ItemContentModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public ItemContentModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public ItemContentModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public ItemContentModel_ id(CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public ItemContentModel_ layout(int arg0) {
    super.layout(arg0);
    return this;
  }

  @Override
  public ItemContentModel_ show() {
    super.show();
    return this;
  }

  @Override
  public ItemContentModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public ItemContentModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public ItemContentModel_ reset() {
    // Clears every field, including both forms of each click listener, before the base reset.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    avater = null;
    rightUrl = null;
    leftUrl = null;
    centerUrl = null;
    nickname = null;
    memberId = 0;
    desc = null;
    headListener = null;
    headListener_epoxyGeneratedModel = null;
    relation = 0;
    imgListener = null;
    imgListener_epoxyGeneratedModel = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Any object that is not an ItemContentModel_ is never equal.
    if (o instanceof ItemContentModel_) {
      // The base comparison runs first.
      if (!super.equals(o)) return false;
      ItemContentModel_ that = (ItemContentModel_) o;
      // Listeners and callbacks are compared only by whether they are set, so swapping one
      // non-null listener for another leaves the models equal and Epoxy does not rebind for it.
      if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
        return false;
      }
      if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
        return false;
      }
      // Strings compare by value, and two nulls count as equal.
      if (avater != null ? !avater.equals(that.avater) : that.avater != null) {
        return false;
      }
      if (rightUrl != null ? !rightUrl.equals(that.rightUrl) : that.rightUrl != null) {
        return false;
      }
      if (leftUrl != null ? !leftUrl.equals(that.leftUrl) : that.leftUrl != null) {
        return false;
      }
      if (centerUrl != null ? !centerUrl.equals(that.centerUrl) : that.centerUrl != null) {
        return false;
      }
      if (nickname != null ? !nickname.equals(that.nickname) : that.nickname != null) {
        return false;
      }
      if (memberId != that.memberId) {
        return false;
      }
      if (desc != null ? !desc.equals(that.desc) : that.desc != null) {
        return false;
      }
      if ((headListener == null) != (that.headListener == null)) {
        return false;
      }
      if (relation != that.relation) {
        return false;
      }
      if ((imgListener == null) != (that.imgListener == null)) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the same fields as equals in the same order, with each set listener contributing 1 and
    // each unset one 0, so models that differ only in which listener they hold share a hash.
    int result = super.hashCode();
    result = 31 * result + ((onModelBoundListener_epoxyGeneratedModel != null) ? 1 : 0);
    result = 31 * result + ((onModelUnboundListener_epoxyGeneratedModel != null) ? 1 : 0);
    result = 31 * result + (avater != null ? avater.hashCode() : 0);
    result = 31 * result + (rightUrl != null ? rightUrl.hashCode() : 0);
    result = 31 * result + (leftUrl != null ? leftUrl.hashCode() : 0);
    result = 31 * result + (centerUrl != null ? centerUrl.hashCode() : 0);
    result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
    result = 31 * result + memberId;
    result = 31 * result + (desc != null ? desc.hashCode() : 0);
    result = 31 * result + ((headListener != null) ? 1 : 0);
    result = 31 * result + relation;
    result = 31 * result + ((imgListener != null) ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the data fields and plain listeners; the typed listeners and bound callbacks are left
    // out.
    return "ItemContentModel_{"
        + "avater=" + avater
        + ", rightUrl=" + rightUrl
        + ", leftUrl=" + leftUrl
        + ", centerUrl=" + centerUrl
        + ", nickname=" + nickname
        + ", memberId=" + memberId
        + ", desc=" + desc
        + ", headListener=" + headListener
        + ", relation=" + relation
        + ", imgListener=" + imgListener
        + "}" + super.toString();
  }
}
