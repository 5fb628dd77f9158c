/*
 * Fills a photo grid from a list of ImageRecord and reports taps through one listener. getView
 * stamps each record with its list position and binds a downsampled image plus a pick button whose
 * selected state mirrors the record's checked flag. updateItem later uses that stamped position
 * and the GridView given to setGridView to find and refresh a single on-screen cell. It therefore
 * depends on setGridView having been called and on getView having run for the record.
 */
package cn.garmevio.photo.ui.photo.pick;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.send.history.ImageRecord;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

/**
 * The photo grid of one folder. Each cell's image (tap: preview) and pick button (tap: select)
 * carry their ImageRecord as tag; the record's sort order is its position in the list.
 */
public class PhotoAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ImageRecord> photos;
    private final View.OnClickListener listener;
    /**
     * Set after construction; until it is set, updateItem does nothing.
     */
    private GridView gridView;

    public PhotoAdapter(Context context, ArrayList<ImageRecord> photos, View.OnClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /** Redraws the pick button of the record's cell, if the cell is on screen. */
    public void updateItem(ImageRecord record) {
        if (gridView == null) {
            return;
        }
        // Turns the list position into a child index: sort order 14 with first visible position 12
        // gives child 2. Cells off screen give a null child and are skipped.
        int index = record.getSortOrder() - gridView.getFirstVisiblePosition();
        View cell = gridView.getChildAt(index);
        if (cell != null) {
            // The selected state is read from the list entry at the record's stamped position.
            cell.findViewById(R.id.pick_btn).setSelected(photos.get(record.getSortOrder()).isChecked());
        }
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep no holder, so the child lookups below run on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pick_photo, parent, false);
        }
        ImageRecord record = photos.get(position);
        // Written on each bind; updateItem relies on it to locate the cell.
        record.setSortOrder(position);
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
        ImageView pickButton = (ImageView) convertView.findViewById(R.id.pick_btn);

        // A non-empty remote key takes the place of the local path in the file URI.
        String path = TextUtils.isEmpty(record.getRemoteKey()) ? record.getLocalPath() : record.getRemoteKey();
        // Decodes at one third of the grid width, for example 360 px square for a 1080 px grid.
        // The floor of 1 keeps the size positive while the parent is not yet measured.
        int size = Math.max(parent.getWidth() / 3, 1);
        // Passing the old controller lets Fresco reuse the recycled view's controller.
        image.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(image.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path))
                        .setResizeOptions(new ResizeOptions(size, size)).build())
                .build());
        image.setTag(record);
        pickButton.setTag(record);
        // Reset on every bind so a recycled cell never shows the previous record's selection.
        pickButton.setSelected(record.isChecked());
        image.setOnClickListener(listener);
        pickButton.setOnClickListener(listener);
        return convertView;
    }
}
