/*
 * Feeds a list of ShottingToolBrandType or SortModel items to an AdapterView, one text row per
 * item. getCount and getItem read the list passed to the constructor. getView fills either a
 * reused row or a newly inflated one, keeping that row's TextView in a ViewHolder stored as the
 * row's tag. Each TextView also carries its item as a tag, so click handling can read the bound
 * object back from the view.
 */
package cn.garmevio.photo.ui.send;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.send.ShottingToolBrandType;
import cn.garmevio.photo.ui.send.search.SortModel;

import java.util.ArrayList;

public class BrandAdapter<T> extends BaseAdapter {

    /**
     * Kept by reference rather than copied, so later changes to the caller's list appear after
     * notifyDataSetChanged; a null list counts as zero rows.
     */
    private ArrayList<T> items;
    private Context context;
    private LayoutInflater inflater;

    public BrandAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    public BrandAdapter(Context context, ArrayList<T> items, String title) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return null == items ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null convertView means there is no row to reuse, so one is inflated and given a
        // holder. Otherwise the saved holder is read back, so findViewById runs only once per row
        // view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_textview, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (items != null && items.size() > 0) {
            String name = "";
            T item = items.get(position);
            if (item instanceof ShottingToolBrandType) {
                name = ((ShottingToolBrandType) item).getBrandType();
                // A brand whose type text is null or empty is shown as 其他 rather than as a blank
                // row.
                if (TextUtils.isEmpty(name)) {
                    name = "其他";
                }
                holder.textView.setText(name);
                holder.textView.setTag(item);
            }
            if (item instanceof SortModel) {
                // Shows sortLetter, an underscore, then spell: for example, B and bb become B_bb.
                name = ((SortModel) item).sortLetter + "_" + ((SortModel) item).spell;
                if (TextUtils.isEmpty(name)) {
                    name = "其他";
                }
                holder.textView.setText(name);
                holder.textView.setTag(item);
            }

        }
        return convertView;
    }

    public class ViewHolder {
        public TextView textView;
    }
}
