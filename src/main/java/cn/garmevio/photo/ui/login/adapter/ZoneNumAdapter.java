/*
 * Supplies rows for a list of dialing codes. Each row shows the area name and the code prefixed
 * with '+', and the first row of a section also shows a letter header. Rows are recycled through a
 * ViewHolder stored in the row's tag. bindData rewrites every view it touches, so recycled rows
 * carry no stale state. Clicks go to one shared listener, which reads the chosen code from the tag
 * of the row's content layout.
 */
package cn.garmevio.photo.ui.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.zonenum.ZoneNumItem;

import java.util.List;

/**
 * 区号数据显示适配器
 */

public class ZoneNumAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports 0 and no row is requested.
     */
    private List<ZoneNumItem> items;
    private LayoutInflater inflater;

    private View.OnClickListener itemClickListener;

    public ZoneNumAdapter(Context context, List<ZoneNumItem> items, View.OnClickListener itemClickListener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with attachToRoot set to false because the list adds the row itself.
            convertView = inflater.inflate(R.layout.item_zone_num, parent, false);
            viewHolder = new ViewHolder();
            bindViews(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups run only once
            // per inflated row.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindData(position, viewHolder, items.get(position));
        return convertView;
    }

    private void bindViews(ViewHolder holder, View rootView) {
        holder.headLayout = (LinearLayout) rootView.findViewById(R.id.activity_zone_num_head_layout);
        holder.headTitle = (TextView) rootView.findViewById(R.id.activity_zone_num_head_title);
        holder.contentLayout = (RelativeLayout) rootView.findViewById(R.id.activity_zone_num_content);
        holder.divider = rootView.findViewById(R.id.activity_zone_num_divider);
        holder.nameText = (TextView) rootView.findViewById(R.id.activity_zone_num_name);
        holder.codeText = (TextView) rootView.findViewById(R.id.activity_zone_num_code);
    }

    private void bindData(int position, ViewHolder viewHolder, ZoneNumItem zoneNumItem) {
        // The first item of a section shows the header with its letter and hides the divider;
        // INVISIBLE keeps the divider's space. Every other item removes the header entirely with
        // GONE and shows the divider.
        if (zoneNumItem.isSectionFisrt()){
            viewHolder.headTitle.setText(zoneNumItem.getAreaChinaFirstEn());
            viewHolder.headLayout.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.headTitle.setText("");
            viewHolder.headLayout.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        viewHolder.nameText.setText(zoneNumItem.getAreaChinaName());//地区名称

        // For example, an area code of 44 is shown as +44.
        String code = "+"+zoneNumItem.getAreaCode();
        viewHolder.codeText.setText(code);//数字区号编号
        viewHolder.codeText.setVisibility(View.VISIBLE);

        // The tag holds the raw area code, without the plus sign, for itemClickListener to read
        // from the clicked view.
        viewHolder.contentLayout.setTag(zoneNumItem.getAreaCode());//这里存入数字区号编号
        viewHolder.contentLayout.setOnClickListener(itemClickListener);
    }

    /**
     * Static, so holders keep no reference to the adapter; there is one holder per inflated row.
     */
    private static class ViewHolder {
        public LinearLayout headLayout;
        public TextView headTitle;
        public RelativeLayout contentLayout;
        public View divider;
        public TextView nameText;
        public TextView codeText;
    }
}
