/*
 * Adds setters, listeners and identity rules to the warning model. It accepts either a plain
 * View.OnClickListener or a model-aware OnModelClickListener. Both end up in the inherited
 * clickListener field that bind installs, and setting one kind clears the other. Setters call
 * onMutation before writing, and the model is validated before and after bind to ensure it was not
 * changed after being added. equals and hashCode look only at whether listeners are present, not
 * at their identity. reset clears every listener so the instance can be reused.
 */
package cn.garmevio.photo.ui.feed.adapter;

import android.view.View;

import cn.garmevio.photo.R;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

public class LoginOutWarnModel_ extends LoginOutWarnModel implements GeneratedModel<LoginOutWarnModel.WranHolder> {

    private OnModelBoundListener<LoginOutWarnModel_, LoginOutWarnModel.WranHolder> onModelBoundListener_epoxyGeneratedModel;

    private OnModelUnboundListener<LoginOutWarnModel_, LoginOutWarnModel.WranHolder> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * A non-null value means the plain clickListener field is a wrapper around this listener,
     * rebuilt before each bind.
     */
    private OnModelClickListener<LoginOutWarnModel_, LoginOutWarnModel.WranHolder> clickListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController modelCache) {
        super.addTo(modelCache);
        // The call records the model's hash for later checks of whether the state has changed
        // since it was added.
        addWithDebugValidation(modelCache);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final WranHolder object,
            int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
        // A new wrapper is made on every bind, and only in the model-aware case, so a plain
        // listener from the other setter is left untouched.
        if (clickListener_epoxyGeneratedModel != null) {
            clickListener = new WrappedEpoxyModelClickListener(clickListener_epoxyGeneratedModel);
        }
    }

    @Override
    public void handlePostBind(WranHolder object, int position) {
        // The bind listener runs before the post-bind check, so a listener that mutates the model
        // fails it.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    public LoginOutWarnModel_ onBind(OnModelBoundListener<LoginOutWarnModel_, LoginOutWarnModel.WranHolder> listener) {
        // onMutation runs before the field is written, so a change made after adding is rejected
        // at once.
        onMutation();
        onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(WranHolder object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    public LoginOutWarnModel_ onUnbind(
            OnModelUnboundListener<LoginOutWarnModel_, LoginOutWarnModel.WranHolder> listener) {
        onMutation();
        onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    public LoginOutWarnModel_ clickListener(
            OnModelClickListener<LoginOutWarnModel_, LoginOutWarnModel.WranHolder> listener) {
        onMutation();
        clickListener_epoxyGeneratedModel = listener;
        // Passing null clears both fields, so bind sets a null click listener on the login text.
        if (listener == null) {
            clickListener = null;
        } else {
            clickListener = new WrappedEpoxyModelClickListener(listener);
        }
        return this;
    }

    public LoginOutWarnModel_ clickListener(View.OnClickListener clickListener) {
        onMutation();
        this.clickListener = clickListener;
        // The model-aware listener is cleared so the next handlePreBind does not overwrite the
        // plain listener with a wrapper.
        clickListener_epoxyGeneratedModel = null;
        return this;
    }

    /**
     * This returns the plain listener or the wrapper, whichever setter ran last.
     */
    public View.OnClickListener clickListener() {
        return clickListener;
    }

    @Override
    public LoginOutWarnModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public LoginOutWarnModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public LoginOutWarnModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public LoginOutWarnModel_ id(
            CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public LoginOutWarnModel_ id(CharSequence key1,
            long id2) {
        super.id(key1, id2);
        return this;
    }

    @Override
    public LoginOutWarnModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public LoginOutWarnModel_ show() {
        super.show();
        return this;
    }

    @Override
    public LoginOutWarnModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public LoginOutWarnModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected WranHolder createNewHolder() {
        // Each new view gets its own holder, whose bindView then looks up the login text.
        return new WranHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.model_login_out_layout;
    }

    @Override
    public LoginOutWarnModel_ reset() {
        // Both listener forms are cleared along with the hooks, so a reused instance starts with
        // no click behaviour.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        clickListener_epoxyGeneratedModel = null;
        clickListener = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
          if (o == this) return true;
          if (!(o instanceof LoginOutWarnModel_)) return false;
          if (!super.equals(o)) return false;
          LoginOutWarnModel_ that = (LoginOutWarnModel_) o;
if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
// Only presence matters: swapping one non-null listener for another counts as no change, and that
// new listener is picked up only when the view is bound again.
if ((clickListener == null) != (that.clickListener == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        // Flags of 1 or 0 mirror the presence checks in equals, so equal models always hash alike.
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The listener is printed using its own toString, and the base model's description
        // follows.
        return "LoginOutWarnModel_{" +
            "clickListener=" + clickListener +
            "}" + super.toString();
    }
}
