/*
 * Binds one tag string to a text view in an Epoxy list item and attaches a click listener to it;
 * the holder looks up the view once per item view, and unbind drops the listener so a recycled
 * view stops calling it.
 */
package cn.garmevio.photo.ui.feed.adapter.tag;

import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

public abstract class TagModel extends EpoxyModelWithHolder<TagModel.TagHolder> {
    String tagStr;
    View.OnClickListener clickListener;

    @Override
    public void bind(TagHolder holder) {
        holder.title.setText(tagStr);
        holder.title.setOnClickListener(clickListener);
    }
    @Override
    public void unbind(TagHolder holder) {
        holder.title.setOnClickListener(null);
    }

    static class TagHolder extends EpoxyHolder {
        public TextView title;
        @Override
        protected void bindView(View itemView) {
            title = (TextView) itemView.findViewById(R.id.item_blog_labels_text);

        }
    }
}
