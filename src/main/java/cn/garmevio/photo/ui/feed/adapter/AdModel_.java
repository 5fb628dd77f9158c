/*
 * Chainable Epoxy model built on AdModel: each setter calls onMutation, stores its value and
 * returns this, and the id, layout and visibility overrides only narrow the return type. A
 * model-level click callback is kept apart from the plain View.OnClickListener field. It is
 * wrapped into that field when it is set, and again before each bind. equals and hashCode cover
 * the data fields but only the presence of listeners and callbacks, so the controller's diffing
 * reacts to content changes. The state recorded at addTo is checked again before and after binding
 * to catch changes made too late.
 */
package cn.garmevio.photo.ui.feed.adapter;

import android.view.View;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.feed.view.AdView;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

public class AdModel_ extends AdModel implements GeneratedModel<AdView> {
  /**
   * Model-aware click callback; while it is non-null, handlePreBind rebuilds the plain listener
   * field from it, and the plain-listener setter clears it so that rebuild cannot overwrite a
   * plain listener.
   */
  private OnModelClickListener<AdModel_, AdView> listener_epoxyGeneratedModel;

  private OnModelBoundListener<AdModel_, AdView> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<AdModel_, AdView> onModelUnboundListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController modelCollector) {
    super.addTo(modelCollector);
    // Runs after the model is added, recording its state so the validation calls in handlePreBind
    // and handlePostBind have something to compare against.
    addWithDebugValidation(modelCollector);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final AdView view, final int position) {
    this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    if (listener_epoxyGeneratedModel != null) { 
      // A fresh wrapper replaces the field on each bind; equals and hashCode only see whether
      // listener is null, so the swap leaves the hash unchanged and the check at the end of
      // handlePostBind still passes.
      listener = new WrappedEpoxyModelClickListener(listener_epoxyGeneratedModel);
    }
  }

  @Override
  public void handlePostBind(AdView object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    // Runs after the bound callback, so a change made during bind or inside that callback is
    // reported.
    this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  public AdModel_ onBind(OnModelBoundListener<AdModel_, AdView> listener) {
    // Every setter calls onMutation before assigning, so a change to a model already added to a
    // controller is caught before the new value lands.
    this.onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(AdView object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  public AdModel_ onUnbind(OnModelUnboundListener<AdModel_, AdView> listener) {
    this.onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  public AdModel_ content(String content) {
    this.onMutation();
    this.content = content;
    return this;
  }

  public String content() {
    return this.content;
  }

  public AdModel_ title(String title) {
    this.onMutation();
    this.title = title;
    return this;
  }

  public String title() {
    return this.title;
  }

  public AdModel_ h(int h) {
    this.onMutation();
    this.h = h;
    return this;
  }

  public int h() {
    return this.h;
  }

  /**
   * The wrapper is stored right away, so equals and hashCode see a listener from the moment the
   * model is built.
   */
  public AdModel_ listener(OnModelClickListener<AdModel_, AdView> listener) {
    this.onMutation();
    this.listener_epoxyGeneratedModel = listener;
    // Null clears both fields, so no stale wrapper keeps listener non-null and the model then
    // compares as having no listener.
    if (listener == null) {
      this.listener = null;
    } else {
      this.listener = new WrappedEpoxyModelClickListener(listener);
    }
    return this;
  }

  public AdModel_ listener(View.OnClickListener listener) {
    this.onMutation();
    this.listener = listener;
    // Clearing the model-level callback stops handlePreBind from replacing this plain listener
    // with a wrapper.
    this.listener_epoxyGeneratedModel = null;
    return this;
  }

  public View.OnClickListener listener() {
    return this.listener;
  }

  public AdModel_ imgUrl(String imgUrl) {
    this.onMutation();
    this.imgUrl = imgUrl;
    return this;
  }

  public String imgUrl() {
    return this.imgUrl;
  }

  public AdModel_ w(int w) {
    this.onMutation();
    this.w = w;
    return this;
  }

  public int w() {
    return this.w;
  }

  @Override
  public AdModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public AdModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public AdModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public AdModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public AdModel_ id(CharSequence key1, long id1) {
    super.id(key1, id1);
    return this;
  }

  @Override
  public AdModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public AdModel_ show() {
    super.show();
    return this;
  }

  @Override
  public AdModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public AdModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.model_ad_layout;
  }

  @Override
  public AdModel_ reset() {
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.content = null;
    this.title = null;
    this.h = 0;
    this.listener = null;
    this.listener_epoxyGeneratedModel = null;
    this.imgUrl = null;
    this.w = 0;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof AdModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    AdModel_ that = (AdModel_) o;
    // Listeners and callbacks count only by presence: two models with the same data but different
    // lambda instances compare equal, so a new callback object alone does not mark the model as
    // changed.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if (content != null ? !content.equals(that.content) : that.content != null) {
      return false;
    }
    if (title != null ? !title.equals(that.title) : that.title != null) {
      return false;
    }
    if (h != that.h) {
      return false;
    }
    if ((listener == null) != (that.listener == null)) {
      return false;
    }
    if (imgUrl != null ? !imgUrl.equals(that.imgUrl) : that.imgUrl != null) {
      return false;
    }
    if (w != that.w) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (content != null ? content.hashCode() : 0);
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + h;
    // Worked example: two models that match in every field except that only one has a listener
    // differ here by 1. The two later steps each multiply that difference by 31, so their final
    // hashes differ by 961.
    result = 31 * result + (listener != null ? 1 : 0);
    result = 31 * result + (imgUrl != null ? imgUrl.hashCode() : 0);
    result = 31 * result + w;
    return result;
  }

  @Override
  public String toString() {
    return "AdModel_{" +
        "content=" + content +
        ", title=" + title +
        ", h=" + h +
        ", listener=" + listener +
        ", imgUrl=" + imgUrl +
        ", w=" + w +
        "}" + super.toString();
  }
}
