/*
 * Renders a list of city or province beans as single text rows. Each row's text view gets the
 * caller's click listener and is tagged with its bean, so the listener can tell which entry was
 * tapped. A null list is treated as empty.
 */
package cn.garmevio.photo.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.CityBean;
import cn.garmevio.photo.data.model.ProvinceBean;

import java.util.ArrayList;

public class TextListAdapter<T> extends BaseAdapter {

    private ArrayList<T> items;

    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public TextListAdapter(Context context, ArrayList<T> items, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        int count = 0;
        // A null list counts as zero rows, so getView is never asked for a row.
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {

        Object item = null;
        if (items != null) {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextViewHolder holder;
        if (convertView == null) {
            holder = new TextViewHolder();
            convertView = inflater.inflate(R.layout.item_textview, null);
            holder.textView = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (TextViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled row still needs the listener, while the tag below
        // changes per position.
        holder.textView.setOnClickListener(clickListener);

        Object comboArea = items.get(position);
        // Only CityBean and ProvinceBean are rendered, and the tag carries the bean back to
        // clickListener.
        if (comboArea instanceof CityBean) {
            CityBean city = (CityBean) comboArea;
            holder.textView.setText(city.getName());
            holder.textView.setTag(city);
        } else if (comboArea instanceof ProvinceBean) {
            ProvinceBean province = (ProvinceBean) comboArea;
            holder.textView.setText(province.getName());
            holder.textView.setTag(province);
        }

        return convertView;
    }
}
