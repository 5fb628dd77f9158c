/*
 * Feeds a RecyclerView of prize winners, each showing an avatar, nickname, rank title and cover.
 * The list can be replaced through setItems. Each cover is tagged with its PrizeListItem and wired
 * to the click listener given at construction.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.competition.detail.PrizeListItem;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PrizeAwardAdapter extends RecyclerView.Adapter<PrizeAwardAdapter.PrizeViewHolder> {


    private Context context;

    private List<PrizeListItem> items;

    private View.OnClickListener clickListener;

    /**
     * Replaces the list and calls notifyDataSetChanged so every visible item is rebound.
     */
    public void setItems(List<PrizeListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public PrizeAwardAdapter(Context context, List<PrizeListItem> items, View.OnClickListener l) {
        this.context = context;
        this.items = items;
        this.clickListener = l;
    }

    @Override
    public PrizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_comp_award, parent, false);
        return new PrizeViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(PrizeViewHolder holder, int position) {
        holder.avatarImage.setImageURI(items.get(position).getAvatar());
        holder.nicknameText.setText(items.get(position).getNickname());
        holder.rankingText.setText(items.get(position).getTitle());
        // The cover is first set from the 145 URL, then loadCovers passes the 145 and 440 URLs to
        // ImageLoader for the same view.
        holder.coverImage.setImageURI(items.get(position).getCover().getSize145().getUrl());
        holder.loadCovers(items.get(position).getCover().getSize145().getUrl(), items.get(position).getCover().getSize440().getUrl(), holder.coverImage);
        // The tag lets the shared click listener identify which prize's cover was tapped.
        holder.coverImage.setTag(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    static class PrizeViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView coverImage;

        SimpleDraweeView avatarImage;

        TextView nicknameText;

        TextView rankingText;

        public PrizeViewHolder(View itemView, View.OnClickListener l) {
            super(itemView);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.comp_award_cover);
            // Only the cover is clickable; the listener is attached once when the holder is
            // created, and the tag set on each bind tells it the current item.
            coverImage.setOnClickListener(l);
            avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.comp_award_avater);
            nicknameText = (TextView) itemView.findViewById(R.id.comp_award_name);
            rankingText = (TextView) itemView.findViewById(R.id.comp_award_ranking);
        }

        private void loadCovers(String lowUrl, String highUrl, SimpleDraweeView imageView) {
            ImageLoader.loadImage(imageView, lowUrl, highUrl);
        }
    }
}
