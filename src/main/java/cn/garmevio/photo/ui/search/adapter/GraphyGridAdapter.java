package cn.garmevio.photo.ui.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.route.ImageRequest;
import cn.garmevio.photo.util.ScreenUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Square grid cells, three across the screen.
 */
public class GraphyGridAdapter extends RecyclerView.Adapter<GraphyGridAdapter.GraphyViewHolder> {
    private List<ListItem> items;
    private Context context;
    /**
     * This default is always replaced in the constructor.
     */
    private int itemSize=149;
    public OnItemClickListener listener;

    /**
     * context must be an Activity because it is cast to read the screen width.
     */
    public GraphyGridAdapter(Context context, List<ListItem> items) {
        this.items = items;
        this.context = context;
        // Example: a 1080 px wide screen at density 3 gives 1080 / 3 - 3 = 357 px per cell.
        itemSize= ScreenUtils.getScreenWidth((Activity) context)/3-ScreenUtils.dipToPx(context,1);
    }

    @Override
    public GraphyViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_newgraphy_grid, viewGroup, false);
        GraphyViewHolder viewHolder = new GraphyViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GraphyViewHolder viewHolder, int i) {

        String imgUrl440 ="";
        // Falls back to an empty URL when any part of the 440 cover chain is null.
        if (items.get(i).getCover() != null && items.get(i).getCover().getSize440() != null && items.get(i).getCover().getSize440().getUrl() != null) {
            imgUrl440 = items.get(i).getCover().getSize440().getUrl();
        } else {
            imgUrl440 = "";
        }

        String imgUrl750 = "";
        if (items.get(i).getCover() != null && items.get(i).getCover().getSize750() != null && items.get(i).getCover().getSize750().getUrl() != null) {
            imgUrl750 = items.get(i).getCover().getSize750().getUrl();
        }

        com.facebook.drawee.interfaces.DraweeController contorller= com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setControllerListener(new ImageRequest(viewHolder.image,
                                imgUrl750)).setUri(imgUrl440).build();
        viewHolder.image.setController(contorller);

        setClickListener(viewHolder,i);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * A listener must be set before binding, because holders bound while it is null get no click
     * handler; i is the position at bind time.
     */
    private void setClickListener(GraphyViewHolder viewHolder, final int i) {
        if (listener != null) {
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                      listener.onItemClick(i);
                }
            });
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static interface OnItemClickListener {
        public void onItemClick(int i);
    }


    public class GraphyViewHolder extends RecyclerView.ViewHolder {


        View root;
        SimpleDraweeView image;


        /**
         * The size is fixed when the holder is created and is never recalculated on bind.
         */
        public GraphyViewHolder(View itemView) {
            super(itemView);
            this.root=itemView;
            this.root.getLayoutParams().width = itemSize;
            this.root.getLayoutParams().height = itemSize;
            image = (SimpleDraweeView) itemView.findViewById(R.id.newgraphy_grid_item_iv);

        }
    }
}
