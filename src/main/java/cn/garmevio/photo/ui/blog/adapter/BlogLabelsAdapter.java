/*
 * Shows label strings as a list of clickable text items and highlights the ones that are already
 * active. The active names are read once from ActiveTagJumper in the constructor and copied into
 * selectedLabels. On each bind, the label is compared against that set to choose between the
 * active and normal background and text color. Each item view's tag holds its label text, so the
 * single shared click listener can tell which label was tapped.
 */
package cn.garmevio.photo.ui.blog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.discover.feed.ActiveTagJumper;

import java.util.LinkedList;
import java.util.List;

public class BlogLabelsAdapter extends RecyclerView.Adapter {

    private List<String> labels;
    private View.OnClickListener clickListener;
    /**
     * Filled only in the constructor, so labels that become active later keep their old style
     * until a new adapter is made.
     */
    private List<String> selectedLabels = new LinkedList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createLabelHolder.
        bindLabel((LabelHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLabelHolder(parent, viewType);
    }

    public BlogLabelsAdapter(Context context, List<String> labels, View.OnClickListener listener) {
        this.labels = labels;
        this.clickListener = listener;

        // ActiveTagJumper is built here only to read the current tag names. This copies the names,
        // so later changes there are not seen.
        selectedLabels.addAll(new ActiveTagJumper(context).getTagNames());
    }

    public LabelHolder createLabelHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blog_labels, parent, false);
        return new LabelHolder(view, clickListener);
    }

    public void bindLabel(LabelHolder holder, int position) {
        holder.label.setText(labels.get(position));
        // The label text goes into the tag so the click listener can read the tapped label from
        // the view.
        holder.label.setTag(labels.get(position));
        // A linear scan with an early return on the first match. Duplicate entries in
        // selectedLabels change nothing.
        for (String selectedLabel : selectedLabels) {
            if (selectedLabel.equals(labels.get(position))) {
                holder.label.setBackgroundResource(R.drawable.active_label_selector);
                holder.label.setTextColor(Color.parseColor("#ff666666"));
                return;
            }
        }
        // Both the background and the color are set again on the no-match path because recycled
        // holders may still carry the active style from an earlier position.
        holder.label.setBackgroundResource(R.drawable.label_textview_selector);
        holder.label.setTextColor(Color.parseColor("#ffffffff"));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    protected static class LabelHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public LabelHolder(View view, View.OnClickListener listener) {
            super(view);
            label = (TextView) view.findViewById(R.id.item_blog_labels_text);
            label.setOnClickListener(listener);
        }
    }
}
