/*
 * Adapter for choosing a cover from a post's images, with square cells a third of the screen width
 * across. It uses SelectableListAdapter's list and selected position: the selected cell is drawn
 * blank, and every other cell shows its 1-based position, a cover badge when the record is a
 * cover, and its image. Items are cast to ImageRecord, so the list must hold ImageRecord
 * instances.
 */
package cn.garmevio.photo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.ui.send.history.ImageRecord;
import cn.garmevio.photo.util.ScreenUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 封面选择图片列表适配器。
 */
public class CoverThumbAdapter<ReleaseTableImage> extends SelectableListAdapter<ReleaseTableImage> {

    private int itemSize;

    private AbsListView.LayoutParams itemLayoutParams;


    public CoverThumbAdapter(Context context, List<ReleaseTableImage> items, int viewTypeCount) {
        super(context, items, viewTypeCount);

        // For a screen width of 1080: 1080 / 3 = 360, minus 1.5 gives 358.5, and the cast
        // truncates that to 358.
        itemSize = (int) (ScreenUtils.getScreenWidth(context) / 3 - 1.5);
        // One LayoutParams instance is shared by every cell this adapter inflates.
        itemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
    }

    public CoverThumbAdapter(Context context, List<ReleaseTableImage> items){
        this(context, items, 1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ThumbHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.poco_release_cover_thums_item_layout, null);

            holder = new ThumbHolder();

            convertView.setLayoutParams(itemLayoutParams);

            holder.positionText = (TextView) convertView.findViewById(R.id.poco_cover_position_tag);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.poco_cover_tag_image);
            holder.photoImage = (SimpleDraweeView) convertView.findViewById(R.id.poco_cover_photo_image);


            convertView.setTag(holder);
        } else {
            holder = (ThumbHolder) convertView.getTag();
        }

        // 选中的图片不显示
        if (position != selectedPosition) {
            ReleaseTableImage item = getItem(position);

            // Positions are 0-based, so the first cell shows 1.
            holder.positionText.setText(String.valueOf(position + 1));
            //封面标记
            if (((ImageRecord) item).isCover()) {
                holder.tagImage.setVisibility(View.VISIBLE);
            } else {
                holder.tagImage.setVisibility(View.GONE);
            }

            holder.photoImage.setVisibility(View.VISIBLE);
            String url = ((ImageRecord) item).getRemoteKey() == null ?
                    ((ImageRecord) item).getLocalPath() :
                    ((ImageRecord) item).getRemoteKey();
            // 加载图片
            String key = "file://" + url;
            ImageLoader.load(holder.photoImage, key, key);
        } else {
            // A recycled view may still carry another item's text and badge, so the selected cell
            // clears both.
            holder.positionText.setText("");
            holder.tagImage.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the cell's space, so the blank slot stays in the
            // grid.
            holder.photoImage.setVisibility(View.INVISIBLE);
        }

        // The photo view's id is overwritten with the position on every bind, including for the
        // selected cell.
        holder.photoImage.setId(position);
        return convertView;
    }


    /**
     * Built once per inflated cell and stored in its tag, so recycled cells skip findViewById.
     */
    private final class ThumbHolder {
        public TextView positionText;
        public ImageView tagImage;
        public SimpleDraweeView photoImage;
    }
}
