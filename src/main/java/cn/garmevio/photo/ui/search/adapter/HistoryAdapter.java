package cn.garmevio.photo.ui.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.db.SearchHistoryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history rows; each delete button carries its SearchHistoryKey as a tag for the shared
 * delete listener.
 */
public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SearchHistoryKey> keys;
    private View.OnClickListener deleteListener;

    /**
     * keys must be an ArrayList or null; any other List type fails the cast with
     * ClassCastException.
     */
    public HistoryAdapter(Context context, List<SearchHistoryKey> keys, View.OnClickListener listener) {
        super();
        this.context = context;
        this.keys = (ArrayList<SearchHistoryKey>) keys;
        this.deleteListener = listener;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return keys == null ? 0 : keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys == null ? null : keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.poco_discover_search_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.poco_search_text);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.poco_search_delect_btn);
            // One listener serves every row, so it finds the row to delete from the button tag set
            // on each bind.
            holder.deleteButton.setOnClickListener(deleteListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (keys != null && keys.size() > 0) {
            SearchHistoryKey item = keys.get(position);
            String key = item.getKey_value();
            if (!TextUtils.isEmpty(key)) {
                holder.text.setText(key);
            } else {
                holder.text.setText("");
            }
            // The tag is replaced on every bind so a recycled button always points at the current
            // item.
            holder.deleteButton.setTag(item);

        }
        return convertView;
    }

    class ViewHolder {
        public TextView text;
        public ImageButton deleteButton;
    }

}
