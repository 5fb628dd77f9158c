/*
 * Supplies ListView rows for a list of competitions, each with a cover, title, entry count and
 * remaining-days label. getView reuses rows through a CompetitionViewHolder stored as the row's
 * tag. bindViews looks up the views once per inflated row, and bindItem fills them for each
 * position. One click listener is attached to each row's click layout, and the row's
 * CompetitionItem is stored as that layout's tag so the listener can identify it.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.competition.list.CompetitionItem;
import cn.garmevio.photo.ui.route.ImageRequest;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CompetitionListAdapter extends BaseAdapter{

    private View.OnClickListener clickListener;

    private List<CompetitionItem> items;

    private LayoutInflater inflater;

    public CompetitionListAdapter(Context context, List<CompetitionItem> items, View.OnClickListener l) {
        this.items = items;
        this.clickListener = l;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompetitionViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored as the tag; otherwise the stored holder is reused.
        if(convertView == null) {
            holder = new CompetitionViewHolder();
            convertView = inflater.inflate(R.layout.item_competition, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (CompetitionViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    /**
     * find the views of the ItemView into the ViewHolder.
     * @param holder The specified ViewHolder.
     * @param convertView The specified ItemView.
     */
    private void bindViews(CompetitionViewHolder holder, View convertView) {
        holder.entryCountText = (TextView) convertView.findViewById(R.id.item_competition_entry_count);
        holder.dateText = (TextView) convertView.findViewById(R.id.item_competition_date);
        holder.titleText = (TextView) convertView.findViewById(R.id.item_competition_title);
        holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.item_competition_bg);
        holder.dateIcon = (ImageView) convertView.findViewById(R.id.item_competition_date_icon);
        holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_competition_click_layout);
        // Attached once per inflated row; the item it acts on comes from the tag reset in each
        // bindItem.
        holder.layout.setOnClickListener(clickListener);
    }

    /**
     * bind the item data .
     * @param holder The specified ViewHolder.
     * @param position The specified position.
     */
    private void bindItem(CompetitionViewHolder holder, int position) {
        CompetitionItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        // The count is concatenated into a string because setText(int) would look up a string
        // resource.
        holder.entryCountText.setText(""+item.getActCount());
        // 处理日期显示信息
        if(-1 == item.getRemainingDays()) {
            // Remaining days of -1 hide the date text and icon, 0 shows 已结束 (ended), and any other
            // value N shows 还剩N天, so 12 becomes 还剩12天.
            holder.dateText.setText("");
            holder.dateText.setVisibility(View.INVISIBLE);
            holder.dateIcon.setVisibility(View.INVISIBLE);
        } else if(item.getRemainingDays() == 0){
            holder.dateText.setText("已结束");
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setText("还剩"+item.getRemainingDays()+"天");
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateIcon.setVisibility(View.VISIBLE);
        }

        /** 加载图片 */
        String url = item.getCover().getSize440().getUrl();
        String largeUrl = item.getCover().getSize750().getUrl();
        // The request is built with the view and the 750 URL and registered as the controller's
        // listener, while the controller itself loads the 440 URL.
        ImageRequest request = new ImageRequest(holder.cover ,largeUrl);

        com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setControllerListener(request)
                .setUri(url)
                .build();
        holder.cover.setController(controller);
        // Updated on every bind so a recycled row's click reports the current item rather than the
        // one it showed before.
        holder.layout.setTag(item);
    }



    /**
     * Static ViewHolder class for reusing ItemView.
     */
    private static class CompetitionViewHolder {
        RelativeLayout layout;

        SimpleDraweeView cover;

        ImageView dateIcon;

        TextView entryCountText;

        TextView dateText;

        TextView titleText;
    }

}
