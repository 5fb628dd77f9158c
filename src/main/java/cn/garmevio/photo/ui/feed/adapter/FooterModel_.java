/*
 * Adds setters, listeners and identity rules to the footer model. Each setter calls onMutation
 * before writing, so Epoxy can reject changes after the model is added. addTo records the model's
 * state, and both bind hooks check it is unchanged, before bind and after it. equals and hashCode
 * decide when Epoxy rebinds: state and callback by value, bind and unbind listeners by presence.
 * reset returns every field to its default so the instance can be reused.
 */
package cn.garmevio.photo.ui.feed.adapter;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.feed.listener.FooterCallback;
import cn.garmevio.photo.ui.feed.view.FooterView;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

public class FooterModel_ extends FooterModel implements GeneratedModel<FooterView> {

    /**
     * Optional hook run after each bind, from handlePostBind.
     */
    private OnModelBoundListener<FooterModel_, FooterView> onModelBoundListener_epoxyGeneratedModel;

    private OnModelUnboundListener<FooterModel_, FooterView> onModelUnboundListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController modelCache) {
        super.addTo(modelCache);
        // The call records the model's current hash, so later validation can detect mutation after
        // adding.
        addWithDebugValidation(modelCache);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, FooterView object,
            int position) {
        // The check runs before bind, catching changes made between adding and binding.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(FooterView object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        // The listener runs before the check, so a listener that alters the model also triggers
        // the exception.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    public FooterModel_ onBind(OnModelBoundListener<FooterModel_, FooterView> listener) {
        // Every setter calls onMutation first, so a change after adding is caught at the point of
        // the call, not only later during binding.
        onMutation();
        onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(FooterView object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    public FooterModel_ onUnbind(
            OnModelUnboundListener<FooterModel_, FooterView> listener) {
        onMutation();
        onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The value is passed straight to FooterView.setState in bind, and it also picks the
     * background colour.
     */
    public FooterModel_ state(int state) {
        onMutation();
        this.state = state;
        return this;
    }

    public int state() {
        return state;
    }

    /**
     * The callback takes part in equals and hashCode, so a new callback object makes the model
     * count as changed unless the two are equal.
     */
    public FooterModel_ callback(FooterCallback callback) {
        onMutation();
        this.callback = callback;
        return this;
    }

    public FooterCallback callback() {
        return callback;
    }

    @Override
    public FooterModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public FooterModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public FooterModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public FooterModel_ id(
            CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public FooterModel_ id(CharSequence key1,
            long id2) {
        super.id(key1, id2);
        return this;
    }

    @Override
    public FooterModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public FooterModel_ show() {
        super.show();
        return this;
    }

    @Override
    public FooterModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public FooterModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.model_footer_layout;
    }

    @Override
    public FooterModel_ reset() {
        // All fields go back to their defaults: state returns to 0 and the callback to null.
        // super.reset then clears the base model.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        state = 0;
        callback = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
          if (o == this) return true;
          if (!(o instanceof FooterModel_)) return false;
          if (!super.equals(o)) return false;
          FooterModel_ that = (FooterModel_) o;
// Listeners are compared only by whether they are set, so a fresh lambda on each build does not
// force a rebind.
if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
if (state != that.state) {
            return false;
        }
if (callback != null ? !callback.equals(that.callback) : that.callback != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The same null-or-not flags as equals keep hashCode consistent with it.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + state;
        result = 31 * result + (callback != null ? callback.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FooterModel_{" +
            "state=" + state +
            ", callback=" + callback +
            "}" + super.toString();
    }
}
