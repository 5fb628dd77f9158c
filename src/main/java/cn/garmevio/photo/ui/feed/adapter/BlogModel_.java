/*
 * Holds one blog card's display values and click listeners for a BlogView in an Epoxy list, with
 * chainable setters that return the model itself. Each setter calls onMutation before it writes,
 * so Epoxy can catch a change made after the model was added to a controller. addTo records the
 * model's state, and handlePreBind and handlePostBind check it again around each bind. A click
 * listener can be set in two forms: a typed OnModelClickListener, which is kept in a private field
 * and wrapped into the base View.OnClickListener, or a plain View.OnClickListener, which is stored
 * directly. equals and hashCode compare data by value but compare listeners only by whether they
 * are set, so a new listener object on each rebuild does not count as a change.
 */
package cn.garmevio.photo.ui.feed.adapter;

import android.view.View;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.feed.view.BlogView;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import java.util.List;

public class BlogModel_ extends BlogModel implements GeneratedModel<BlogView> {
    /**
     * These fields hold the typed listener exactly as the caller passed it, so handlePreBind can
     * wrap it again. Each one is null when no typed listener is set or when the plain overload was
     * used last.
     */
    private OnModelClickListener<BlogModel_, BlogView> blogClickListener_epoxyGeneratedModel;
    private OnModelClickListener<BlogModel_, BlogView> headClickListener_epoxyGeneratedModel;
    private OnModelClickListener<BlogModel_, BlogView> replyClickListener_epoxyGeneratedModel;
    private OnModelClickListener<BlogModel_, BlogView> shareClickListener_epoxyGeneratedModel;
    private OnModelClickListener<BlogModel_, BlogView> voteClickListener_epoxyGeneratedModel;
    /**
     * These listeners are called from handlePostBind and unbind. equals and hashCode see them only
     * as set or not set.
     */
    private OnModelBoundListener<BlogModel_, BlogView> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<BlogModel_, BlogView> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * Adds the model to the controller, then calls addWithDebugValidation to keep the state that
     * the later validation calls compare against. That comparison goes through hashCode, so a
     * setter called after this point makes the bind fail the check.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * This is the first step of a bind. It fails if anything was set on the model between addTo
     * and now, and it puts the position into the error. Only after that check are the listener
     * fields refreshed below.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder, BlogView object, final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound."
                , position);
        // The typed listeners are wrapped again here. The wrapper finds the clicked view's holder,
        // so the typed listener gets this model, the view, the clicked View and the position. Plain
        // listeners are left alone because their typed field is null.
        if (headClickListener_epoxyGeneratedModel != null) {
            headClickListener = new WrappedEpoxyModelClickListener(headClickListener_epoxyGeneratedModel);
        }
        if (blogClickListener_epoxyGeneratedModel != null) {
            blogClickListener = new WrappedEpoxyModelClickListener(blogClickListener_epoxyGeneratedModel);
        }
        if (shareClickListener_epoxyGeneratedModel != null) {
            shareClickListener = new WrappedEpoxyModelClickListener(shareClickListener_epoxyGeneratedModel);
        }
        if (replyClickListener_epoxyGeneratedModel != null) {
            replyClickListener = new WrappedEpoxyModelClickListener(replyClickListener_epoxyGeneratedModel);
        }
        if (voteClickListener_epoxyGeneratedModel != null) {
            voteClickListener = new WrappedEpoxyModelClickListener(voteClickListener_epoxyGeneratedModel);
        }
    }

    /**
     * Runs after the view is bound. The bound listener is called before the check, so a change
     * made by that listener or by the bind itself also fails the validation.
     */
    @Override
    public void handlePostBind(BlogView object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Stores the listener that handlePostBind calls, and null removes it. Because equals only
     * looks at whether it is set, swapping one non-null listener for another does not change
     * equality.
     */
    public BlogModel_ onBind(OnModelBoundListener<BlogModel_, BlogView> listener) {
        onMutation();
        onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The base unbind runs first. The unbound listener, if one is set, then gets the view after
     * the base class has finished with it.
     */
    @Override
    public void unbind(BlogView object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    public BlogModel_ onUnbind(OnModelUnboundListener<BlogModel_, BlogView> listener) {
        onMutation();
        onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Every plain data setter follows this pattern: call onMutation, write the inherited field,
     * and return this so calls can be chained. The matching getter only reads the field.
     */
    public BlogModel_ isLike(boolean isLike) {
        onMutation();
        this.isLike = isLike;
        return this;
    }

    public boolean isLike() {
        return isLike;
    }

    public BlogModel_ sendTime(int sendTime) {
        onMutation();
        this.sendTime = sendTime;
        return this;
    }

    public int sendTime() {
        return sendTime;
    }

    public BlogModel_ title(String title) {
        onMutation();
        this.title = title;
        return this;
    }

    public String title() {
        return title;
    }

    /**
     * Typed form. It keeps the listener for handlePreBind and stores a wrapper in the base field,
     * and null clears both so the view gets no listener. The blog, share, reply and vote typed
     * setters follow the same steps.
     */
    public BlogModel_ headClickListener(OnModelClickListener<BlogModel_, BlogView> headClickListener) {
        onMutation();
        headClickListener_epoxyGeneratedModel = headClickListener;
        if (headClickListener == null) {
            this.headClickListener = null;
        } else {
            this.headClickListener = new WrappedEpoxyModelClickListener(headClickListener);
        }
        return this;
    }

    /**
     * Plain form. It stores the listener as it is and clears the typed field. Without that clear,
     * handlePreBind would overwrite this listener with a wrapper around an older typed one.
     */
    public BlogModel_ headClickListener(View.OnClickListener headClickListener) {
        onMutation();
        this.headClickListener = headClickListener;
        headClickListener_epoxyGeneratedModel = null;
        return this;
    }

    /**
     * Returns the base field. After the typed setter this is the wrapper, not the
     * OnModelClickListener that was passed in.
     */
    public View.OnClickListener headClickListener() {
        return headClickListener;
    }

    public BlogModel_ imgW(int imgW) {
        onMutation();
        this.imgW = imgW;
        return this;
    }

    public int imgW() {
        return imgW;
    }

    public BlogModel_ nickName(String nickName) {
        onMutation();
        this.nickName = nickName;
        return this;
    }

    public String nickName() {
        return nickName;
    }

    public BlogModel_ avatar(String avatar) {
        onMutation();
        this.avatar = avatar;
        return this;
    }

    public String avatar() {
        return avatar;
    }

    public BlogModel_ blogClickListener(OnModelClickListener<BlogModel_, BlogView> blogClickListener) {
        onMutation();
        blogClickListener_epoxyGeneratedModel = blogClickListener;
        if (blogClickListener == null) {
            this.blogClickListener = null;
        } else {
            this.blogClickListener = new WrappedEpoxyModelClickListener(blogClickListener);
        }
        return this;
    }

    public BlogModel_ blogClickListener(View.OnClickListener blogClickListener) {
        onMutation();
        this.blogClickListener = blogClickListener;
        blogClickListener_epoxyGeneratedModel = null;
        return this;
    }

    public View.OnClickListener blogClickListener() {
        return blogClickListener;
    }

    /**
     * Stores the list reference as given. equals and hashCode call the list's own equals and
     * hashCode, so the nested label models take part in change detection element by element.
     */
    public BlogModel_ labelModels(List<? extends EpoxyModel<?>> labelModels) {
        onMutation();
        this.labelModels = labelModels;
        return this;
    }

    public List<? extends EpoxyModel<?>> labelModels() {
        return labelModels;
    }

    public BlogModel_ discussCount(int discussCount) {
        onMutation();
        this.discussCount = discussCount;
        return this;
    }

    public int discussCount() {
        return discussCount;
    }

    public BlogModel_ summary(String summary) {
        onMutation();
        this.summary = summary;
        return this;
    }

    public String summary() {
        return summary;
    }

    public BlogModel_ shareClickListener(OnModelClickListener<BlogModel_, BlogView> shareClickListener) {
        onMutation();
        shareClickListener_epoxyGeneratedModel = shareClickListener;
        if (shareClickListener == null) {
            this.shareClickListener = null;
        } else {
            this.shareClickListener = new WrappedEpoxyModelClickListener(shareClickListener);
        }
        return this;
    }

    public BlogModel_ shareClickListener(View.OnClickListener shareClickListener) {
        onMutation();
        this.shareClickListener = shareClickListener;
        shareClickListener_epoxyGeneratedModel = null;
        return this;
    }

    public View.OnClickListener shareClickListener() {
        return shareClickListener;
    }

    public BlogModel_ replyClickListener(OnModelClickListener<BlogModel_, BlogView> replyClickListener) {
        onMutation();
        replyClickListener_epoxyGeneratedModel = replyClickListener;
        if (replyClickListener == null) {
            this.replyClickListener = null;
        } else {
            this.replyClickListener = new WrappedEpoxyModelClickListener(replyClickListener);
        }
        return this;
    }

    public BlogModel_ replyClickListener(View.OnClickListener replyClickListener) {
        onMutation();
        this.replyClickListener = replyClickListener;
        replyClickListener_epoxyGeneratedModel = null;
        return this;
    }

    public View.OnClickListener replyClickListener() {
        return replyClickListener;
    }

    public BlogModel_ isBestPoco(boolean isBestPoco) {
        onMutation();
        this.isBestPoco = isBestPoco;
        return this;
    }

    public boolean isBestPoco() {
        return isBestPoco;
    }

    public BlogModel_ imgH(int imgH) {
        onMutation();
        this.imgH = imgH;
        return this;
    }

    public int imgH() {
        return imgH;
    }

    public BlogModel_ imgUrl(String imgUrl) {
        onMutation();
        this.imgUrl = imgUrl;
        return this;
    }

    public String imgUrl() {
        return imgUrl;
    }

    public BlogModel_ voteClickListener(OnModelClickListener<BlogModel_, BlogView> voteClickListener) {
        onMutation();
        voteClickListener_epoxyGeneratedModel = voteClickListener;
        if (voteClickListener == null) {
            this.voteClickListener = null;
        } else {
            this.voteClickListener = new WrappedEpoxyModelClickListener(voteClickListener);
        }
        return this;
    }

    public BlogModel_ voteClickListener(View.OnClickListener voteClickListener) {
        onMutation();
        this.voteClickListener = voteClickListener;
        voteClickListener_epoxyGeneratedModel = null;
        return this;
    }

    public View.OnClickListener voteClickListener() {
        return voteClickListener;
    }

    public BlogModel_ likeCount(int likeCount) {
        onMutation();
        this.likeCount = likeCount;
        return this;
    }

    public int likeCount() {
        return likeCount;
    }

    public BlogModel_ imgCount(int imgCount) {
        onMutation();
        this.imgCount = imgCount;
        return this;
    }

    public int imgCount() {
        return imgCount;
    }

    /**
     * This override and the other id, layout, show and hide overrides pass straight to the base
     * class. They only narrow the return type to BlogModel_, so a chain of setters can continue
     * after them.
     */
    @Override
    public BlogModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public BlogModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public BlogModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public BlogModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public BlogModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public BlogModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public BlogModel_ show() {
        super.show();
        return this;
    }

    @Override
    public BlogModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public BlogModel_ hide() {
        super.hide();
        return this;
    }

    /**
     * This layout is used when layout() is not called on the model.
     */
    @Override
    protected int getDefaultLayout() {
        return R.layout.model_blog_layout;
    }

    /**
     * Sets every field in this class back to its Java default, including the bound and unbound
     * listeners and both forms of each click listener. The base reset then clears its own state.
     * After this the model compares equal to a newly created one with the same base state.
     */
    @Override
    public BlogModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        isLike = false;
        sendTime = 0;
        title = null;
        headClickListener = null;
        headClickListener_epoxyGeneratedModel = null;
        imgW = 0;
        nickName = null;
        avatar = null;
        blogClickListener = null;
        blogClickListener_epoxyGeneratedModel = null;
        labelModels = null;
        discussCount = 0;
        summary = null;
        shareClickListener = null;
        shareClickListener_epoxyGeneratedModel = null;
        replyClickListener = null;
        replyClickListener_epoxyGeneratedModel = null;
        isBestPoco = false;
        imgH = 0;
        imgUrl = null;
        voteClickListener = null;
        voteClickListener_epoxyGeneratedModel = null;
        likeCount = 0;
        imgCount = 0;
        super.reset();
        return this;
    }

    /**
     * Epoxy uses this to decide whether a model with the same id needs rebinding. Strings and the
     * label list are compared by value, with null equal only to null. Listeners are compared only
     * by null-ness: two models with the same data but different listener objects are equal, while
     * one with a head listener and one without are not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BlogModel_)) return false;
        // The base comparison runs first, so a difference in state held by the superclass, such as
        // the id, ends the check early.
        if (!super.equals(o)) return false;

        BlogModel_ that = (BlogModel_) o;

        if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null))
            return false;
        if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null))
            return false;
        if (isLike != that.isLike) return false;
        if (sendTime != that.sendTime) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if ((headClickListener == null) != (that.headClickListener == null)) return false;
        if (imgW != that.imgW) return false;
        if (nickName != null ? !nickName.equals(that.nickName) : that.nickName != null)
            return false;
        if (avatar != null ? !avatar.equals(that.avatar) : that.avatar != null) return false;
        if ((blogClickListener == null) != (that.blogClickListener == null)) return false;
        if (labelModels != null ? !labelModels.equals(that.labelModels) : that.labelModels != null)
            return false;
        if (discussCount != that.discussCount) return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if ((shareClickListener == null) != (that.shareClickListener == null)) return false;
        if ((replyClickListener == null) != (that.replyClickListener == null)) return false;
        if (isBestPoco != that.isBestPoco) return false;
        if (imgH != that.imgH) return false;
        if (imgUrl != null ? !imgUrl.equals(that.imgUrl) : that.imgUrl != null) return false;
        if ((voteClickListener == null) != (that.voteClickListener == null)) return false;
        if (likeCount != that.likeCount) return false;
        return imgCount == that.imgCount;

    }

    /**
     * Mirrors equals field by field with the usual multiplier of 31, so equal models get equal
     * hashes. Each listener adds 1 when set and 0 when not. For example, a result of 7 before
     * isLike with isLike true becomes 31 * 7 + 1 = 218. Integer overflow simply wraps around.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (isLike ? 1 : 0);
        result = 31 * result + sendTime;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (headClickListener != null ? 1 : 0);
        result = 31 * result + imgW;
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (blogClickListener != null ? 1 : 0);
        result = 31 * result + (labelModels != null ? labelModels.hashCode() : 0);
        result = 31 * result + discussCount;
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (shareClickListener != null ? 1 : 0);
        result = 31 * result + (replyClickListener != null ? 1 : 0);
        result = 31 * result + (isBestPoco ? 1 : 0);
        result = 31 * result + imgH;
        result = 31 * result + (imgUrl != null ? imgUrl.hashCode() : 0);
        result = 31 * result + (voteClickListener != null ? 1 : 0);
        result = 31 * result + likeCount;
        result = 31 * result + imgCount;
        return result;
    }

    /**
     * Prints every data field and every click listener, leaves out the bound and unbound
     * listeners, and appends the base toString.
     */
    @Override
    public String toString() {
        return "BlogModel_{" +
                "isLike=" + isLike +
                ", sendTime=" + sendTime +
                ", title=" + title +
                ", headClickListener=" + headClickListener +
                ", imgW=" + imgW +
                ", nickName=" + nickName +
                ", avatar=" + avatar +
                ", blogClickListener=" + blogClickListener +
                ", labelModels=" + labelModels +
                ", discussCount=" + discussCount +
                ", summary=" + summary +
                ", shareClickListener=" + shareClickListener +
                ", replyClickListener=" + replyClickListener +
                ", isBestPoco=" + isBestPoco +
                ", imgH=" + imgH +
                ", imgUrl=" + imgUrl +
                ", voteClickListener=" + voteClickListener +
                ", likeCount=" + likeCount +
                ", imgCount=" + imgCount +
                "}" + super.toString();
    }
}
