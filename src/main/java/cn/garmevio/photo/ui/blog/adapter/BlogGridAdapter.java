/*
 * Shows ListItem posts as a three-column grid of square cover images, where each adapter row holds
 * up to three consecutive items. createHolder delegates to buildHolder, which finds the three
 * image views, sizes them and routes their clicks to this adapter. bindView delegates to bindRow,
 * which fills the cells for one row. A click reads the ListItem stored as the view's tag and opens
 * BlogDetailActivity for it.
 */
package cn.garmevio.photo.ui.blog.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.adapter.ViewHolderAdapter;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.util.ScreenUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 *
 * Blog列表 Grid布局 Adapter
 *
 */
public class BlogGridAdapter extends ViewHolderAdapter<ListItem, Object> implements View.OnClickListener{
    private int itemSize;

    private LinearLayout.LayoutParams itemParams;
    private Context context;


    @Override
    protected Object createHolder(View v) {
        return buildHolder(v);
    }

    @Override
    protected void bindView(int position, ListItem item, Object holder) {
        bindRow(position, item, (GridViewHolder)holder);
    }

    public BlogGridAdapter(Context context, ArrayList<ListItem> items) {
        super(context, items);
        this.context = context;
        // Each cell is a third of the screen width, so a 1080 px screen gives 360 x 360 cells, and
        // the 440 cover rendition is loaded at that size.
        itemSize = ScreenUtils.getScreenWidth(context) / 3;
        itemParams = new LinearLayout.LayoutParams(itemSize, itemSize);
    }

    @Override
    public int getCount() {
        int count = items.size();
        // The row count is the item count divided by 3, rounded up: 7 items give 7 / 3 = 2 full
        // rows plus one partial row, so 3 rows.
        return (count % 3 == 0) ? (count / 3) : (count / 3 + 1);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_blog_grid_layout;
    }

    protected GridViewHolder buildHolder(View v) {
        GridViewHolder holder = new GridViewHolder();
        holder.imageOne = (SimpleDraweeView) v.findViewById(R.id.image_one);
        holder.imageOne.setLayoutParams(itemParams);
        holder.imageOne.setOnClickListener(this);
        holder.imageTwo = (SimpleDraweeView) v.findViewById(R.id.image_two);
        holder.imageTwo.setLayoutParams(itemParams);
        holder.imageTwo.setOnClickListener(this);
        holder.imageThree = (SimpleDraweeView) v.findViewById(R.id.image_three);
        holder.imageThree.setLayoutParams(itemParams);
        holder.imageThree.setOnClickListener(this);
        return holder;
    }

    /**
     * Cells are read from items by row index, at row * 3 through row * 3 + 2, and the item
     * argument is not used. In the last row of 7 items (row 2), only index 6 exists, so the second
     * and third cells go INVISIBLE; they keep their space, and the first cell stays a third wide.
     */
    protected void bindRow(int row, ListItem item, GridViewHolder holder) {
        ListItem one = items.get(row * 3);
        String url = one.getCover().getSize440().getUrl();
        holder.imageOne.setTag(one);
        holder.imageOne.setVisibility(View.VISIBLE);
        holder.imageOne.setTag(one);
        ImageLoader.load(holder.imageOne, url, url, itemSize, itemSize);

        if (row * 3 +1 < items.size()) {
            holder.imageTwo.setVisibility(View.VISIBLE);
            ListItem two = items.get(row * 3 + 1);
            String url2 = two.getCover().getSize440().getUrl();
            holder.imageTwo.setTag(two);
            ImageLoader.load(holder.imageTwo, url2, url2, itemSize, itemSize);

            if (row * 3 +2 < items.size()) {
                holder.imageThree.setVisibility(View.VISIBLE);
                ListItem three = items.get(row * 3 + 2);
                String url3 = three.getCover().getSize440().getUrl();
                holder.imageThree.setTag(three);
                ImageLoader.load(holder.imageThree, url3, url3, itemSize, itemSize);
            } else {
                holder.imageThree.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.imageTwo.setVisibility(View.INVISIBLE);
            holder.imageThree.setVisibility(View.INVISIBLE);
        }

    }

    class GridViewHolder {
        SimpleDraweeView imageOne;
        SimpleDraweeView imageTwo;
        SimpleDraweeView imageThree;
    }

    @Override
    public void onClick(View view) {
        // Relies on bindRow having set the cell's tag to its ListItem.
        ListItem item = (ListItem)view.getTag();
        openDetail(item);
    }

    /**
     * context must be an Activity, because it is cast after startActivity to set the transition.
     */
    private void openDetail(ListItem item) {
        Intent i = new Intent(context, BlogDetailActivity.class);
        // The item travels in the intent under item_blog, so ListItem has to be an extra type that
        // Intent accepts, such as Parcelable or Serializable.
        i.putExtra("item_blog", item);
        i.putExtra("model", "persinal homage");
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
