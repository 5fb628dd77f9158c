/*
 * Supplies one page of emoji cells to a grid. Each cell is an ImageView that shows the emoji's
 * drawable, with the emoji's character as its content description. Cells are reused through
 * convertView, so only newly created ones are sized and configured.
 */
package cn.garmevio.photo.view.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.photo.data.model.send.ChatEmoji;

import java.util.List;

/**
 * One page of the emoji panel: each cell shows its emoji's image.
 */
public class FaceAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChatEmoji> data;

    public FaceAdapter(Context context, List<ChatEmoji> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes each recycled view came from this adapter, which produces only
        // ImageViews.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // A 32 dp row height in whole pixels, truncated, so density 3 gives 96 px; the width
            // fills the grid column.
            int size = (int) (32 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        ChatEmoji emoji = data.get(position);
        imageView.setContentDescription(emoji.getCharacter());
        // getId is used as a drawable resource id.
        imageView.setImageResource(emoji.getId());
        return imageView;
    }
}
