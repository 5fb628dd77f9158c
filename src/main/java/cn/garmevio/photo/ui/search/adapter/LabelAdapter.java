package cn.garmevio.photo.ui.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.photo.R;

import java.util.List;

/**
 * labels must not be null: getCount and getItem use it without a check.
 */
public class LabelAdapter extends BaseAdapter {

    private Context context;
    private List<String> labels;

    public LabelAdapter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int i) {
        return labels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_search_label, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.search_label_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String label = labels.get(i);
        // Every label is shown with a leading "#".
        holder.title.setText("#" + label);
        return view;
    }

    static class ViewHolder {
        TextView title;
    }
}
