/*
 * Renders the mixed rows of the shooting-tool list, choosing a layout from each bean's layout
 * type. Types 0 (camera) and 2 (brand) share one text layout, type 1 (section title) uses another,
 * and type 3 is the history header with an expand/collapse icon. The expanded flag, set by the
 * activity before notifyDataSetChanged, hides camera names and switches the header icon. Each
 * bound bean is stored as the tag of its name view, which is how the activity's click handler
 * learns what was tapped.
 */
package cn.garmevio.photo.ui.send;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.send.CameraBean;
import cn.garmevio.photo.data.model.send.ShottingToolBean;
import cn.garmevio.photo.data.model.send.ShottingToolBrand;

import java.util.List;

/**
 * 拍摄工具adapter
 *
 */
public class ShottingToolAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Assigned the caller's list rather than a copy, so the activity's changes appear after
     * notifyDataSetChanged.
     */
    private List<ShottingToolBean> items;
    private boolean expanded = true;

    public ShottingToolAdapter(Context context, List<ShottingToolBean> beans) {
        this.items = beans;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // The value must lie in 0..3 because getViewTypeCount returns 4; ListView uses it to
        // recycle only views of the same layout.
        return items.get(position).getLayoutType();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public void setExpanded(boolean expand) {
        this.expanded = expand;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (items.size() > 0) {
            int type = items.get(position).getLayoutType();
            ShottingToolBean bean = items.get(position);
            // A recycled convertView comes from the same view type, so its holder already has the
            // fields that type needs; historyIcon is filled only for type 3.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case 0:
                    case 2:
                        convertView = inflater.inflate(R.layout.item_textview, null);
                        holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.item_textview1, null);
                        holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                        break;
                    case 3:
                        convertView = inflater.inflate(R.layout.item_shotting_tool_lv_head1, null);
                        holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                        holder.historyIcon = (ImageView) convertView.findViewById(R.id.used_history_taker_bar);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            switch (type) {
                case 0:
                    if (bean instanceof CameraBean) {
                        holder.nameView.setText(((CameraBean) bean).getBrand_cn() + "_" + ((CameraBean) bean).getType());
                        // Collapsing hides camera names with GONE instead of removing their rows
                        // from the list.
                        if (expanded) {
                            holder.nameView.setVisibility(View.VISIBLE);
                        } else {
                            holder.nameView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 1:
                    holder.nameView.setText(bean.getTitle_node());
                    break;
                case 2:
                    if (bean instanceof ShottingToolBrand) {
                        holder.nameView.setText(((ShottingToolBrand) bean).getBrand_cn());
                    }
                    break;
                case 3:
                    holder.nameView.setText("最近使用过的器材");
                    if (expanded) {
                        holder.historyIcon.setImageResource(R.drawable.poco_revise_more_btn_open);
                    } else {
                        holder.historyIcon.setImageResource(R.drawable.poco_revise_more_btn_close);
                    }
                    break;
            }
            // Read back in ShottingToolActivity.onItemClick to find the tapped bean.
            holder.nameView.setTag(bean);
        } else {
            // With no items there is nothing to bind, and null is returned.
            convertView = null;
        }
        return convertView;
    }

    class ViewHolder {
        public TextView nameView;
        public ImageView historyIcon;
    }
}
