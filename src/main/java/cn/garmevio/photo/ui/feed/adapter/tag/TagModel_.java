/*
 * Generated Epoxy model that adds fluent setters, bound and unbound hooks, and model-aware click
 * handling to the tag model. Its own setters call onMutation before changing state. equals and
 * hashCode describe that state, and handlePreBind and handlePostBind check it against what was
 * recorded when the model was added. A model click listener is kept separately and wrapped into a
 * plain view listener, which the base bind then attaches.
 */
package cn.garmevio.photo.ui.feed.adapter.tag;

import android.view.View;

import cn.garmevio.photo.R;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

/**
 * Generated file. Do not modify! */
public class TagModel_ extends TagModel
    implements GeneratedModel<TagModel.TagHolder> {
  /**
   * Optional hooks run after bind and after unbind; only whether each is set takes part in
   * equality.
   */
  private OnModelBoundListener<TagModel_, TagModel.TagHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<TagModel_, TagModel.TagHolder> onModelUnboundListener_epoxyGeneratedModel;
  /**
   * Model-aware click listener; when it is set, the inherited clickListener field holds a wrapper
   * around it.
   */
  private OnModelClickListener<TagModel_, TagModel.TagHolder> clickListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  /**
   * Runs before the base bind. The state check fails fast if the model changed after being added,
   * and the wrapper is rebuilt so the base bind attaches a fresh one.
   */
  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final TagHolder object, final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    if (clickListener_epoxyGeneratedModel != null) {
      clickListener = new WrappedEpoxyModelClickListener(clickListener_epoxyGeneratedModel);
    }
  }

  /**
   * Runs after the base bind, so the bound hook sees a filled holder; the check afterwards catches
   * changes made during bind, including any made by that hook.
   */
  @Override
  public void handlePostBind(TagHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * Same pattern as the other setters here: onMutation first, then store the value, then return
   * this for chaining.
   */
  public TagModel_ onBind(OnModelBoundListener<TagModel_, TagModel.TagHolder> onBind) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = onBind;
    return this;
  }

  @Override
  public void unbind(TagHolder object) {
    // The base unbind clears the view's click listener before the unbind hook runs.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  public TagModel_ onUnbind(OnModelUnboundListener<TagModel_, TagModel.TagHolder> onUnbind) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = onUnbind;
    return this;
  }

  public TagModel_ tagStr(String tagStr) {
    onMutation();
    this.tagStr = tagStr;
    return this;
  }

  public String tagStr() {
    return tagStr;
  }

  /**
   * Null clears both listener forms.
   */
  public TagModel_ clickListener(OnModelClickListener<TagModel_, TagModel.TagHolder> clickListener) {
    onMutation();
    this.clickListener_epoxyGeneratedModel = clickListener;
    if (clickListener == null) {
      this.clickListener = null;
    } else {
      // Wrapping lets the base bind attach the model listener as an ordinary view click listener.
      this.clickListener = new WrappedEpoxyModelClickListener(clickListener);
    }
    return this;
  }

  /**
   * Setting a plain listener drops any model listener, so handlePreBind will not replace this one
   * with a wrapper.
   */
  public TagModel_ clickListener(android.view.View.OnClickListener clickListener) {
    onMutation();
    this.clickListener = clickListener;
    this.clickListener_epoxyGeneratedModel = null;
    return this;
  }

  public android.view.View.OnClickListener clickListener() {
    return clickListener;
  }

  /**
   * The id, layout and visibility overrides only narrow the return type, so chained calls keep the
   * tag setters.
   */
  @Override
  public TagModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public TagModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public TagModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public TagModel_ id(CharSequence key1, long id2) {
    super.id(key1, id2);
    return this;
  }

  @Override
  public TagModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public TagModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public TagModel_ show() {
    super.show();
    return this;
  }

  @Override
  public TagModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public TagModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected TagHolder createNewHolder() {
    return new TagHolder();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.item_blog_labels;
  }

  @Override
  public TagModel_ reset() {
    // Clears every field this class adds before the base reset.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    this.tagStr = null;
    this.clickListener = null;
    clickListener_epoxyGeneratedModel = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
          return true;
        }
        if (!(o instanceof TagModel_)) {
          return false;
        }
        // The base model's fields are compared first; only then are the tag fields checked.
        if (!super.equals(o)) {
          return false;
        }
        TagModel_ that = (TagModel_) o;
        // Listeners count only by presence, so two models with text "cat" and different non-null
        // listeners are equal.
        if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
          return false;
        }
        if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
          return false;
        }
        if (tagStr != null ? !tagStr.equals(that.tagStr) : that.tagStr != null) {
          return false;
        }
        if ((clickListener == null) != (that.clickListener == null)) {
          return false;
        }
        return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals: each listener adds 1 when set and 0 when not, while the tag text contributes
    // its own hash.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (tagStr != null ? tagStr.hashCode() : 0);
    result = 31 * result + (clickListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TagModel_{"
        + "tagStr=" + tagStr
        + ", clickListener=" + clickListener
        + "}"
        + super.toString();
  }
}
