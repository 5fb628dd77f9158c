/*
 * RecyclerView adapter that shows album items, each with a title, a nickname, a cover and an
 * avatar. onCreateViewHolder and onBindViewHolder delegate to createAlbumHolder and bindItem.
 * bindItem stores the bean on the holder, so the click listeners report whatever album is bound
 * when the click happens. A click on the row calls onAlbumClicked and a click on the avatar calls
 * onAlbumChosen on the listener supplied by the fragment; a null listener is simply skipped.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.discover.AlbumBean;
import cn.garmevio.photo.ui.discover.fragment.PlazaAlbumFragment;
import cn.garmevio.photo.util.ScreenUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 广场—专题RecyclerView适配器
 */
public class PlazaAlbumAdapter extends RecyclerView.Adapter {

    // LOG
    public final String tag = getClass().getSimpleName();

    private Context context;

    /**
     * Computed once in the constructor and passed as the load width for every cover.
     */
    private int screenWidth;// 屏幕宽度
    /**
     * Half the screen height, for example 1920 px gives 960 px; it is the load height for every
     * cover.
     */
    private int coverHeight;// 封面高度

    /**
     * The caller's list is used as is; getItemCount reads its size on each call, so changes show
     * up after a notify call.
     */
    private final List<AlbumBean> albums;
    private final PlazaAlbumFragment.OnAlbumSelectListener listener;

    public PlazaAlbumAdapter(Context context, List<AlbumBean> albums, PlazaAlbumFragment.OnAlbumSelectListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;

        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.coverHeight = ScreenUtils.getScreenHeight(context) / 2;
    }

    public AlbumViewHolder createAlbumHolder(ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_plaza_album, parent, false);
        return new AlbumViewHolder(parentView);
    }

    public void bindItem(final AlbumViewHolder holder, final int position) {
        // Reassigned on each bind. The listeners read holder.album at click time instead of
        // capturing a position, so a recycled holder reports its current album.
        holder.album = albums.get(position);
        holder.titleView.setText(albums.get(position).getTitle());
        holder.nicknameView.setText(albums.get(position).getNickname());

        String coverUrl = albums.get(position).getUrl();
        String avatarUrl = albums.get(position).getAvatar();
        // The cover URL is passed as both the image and the thumbnail argument, at screen width by
        // half the screen height.
        ImageLoader.load(holder.coverView, coverUrl, coverUrl, screenWidth, coverHeight);
        holder.avatarView.setImageURI(Uri.parse(avatarUrl));

        // New listeners are created on every bind and replace the ones from the previous bind of
        // this holder.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumClicked(holder.album);
                }
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onAlbumChosen(holder.album);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AlbumViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumHolder(parent, viewType);
    }


    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole inflated row; it takes the album click.
         */
        public final View rootView;

        public AlbumBean album;

        public TextView titleView;
        public TextView nicknameView;
        public SimpleDraweeView avatarView;
        public SimpleDraweeView coverView;

        /**
         * Looks up the four child views once from item_plaza_album, so bindItem only sets their
         * content.
         */
        public AlbumViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.titleView = (TextView) rootView.findViewById(R.id.tv_title);
            this.nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
            this.avatarView = (SimpleDraweeView) rootView.findViewById(R.id.dv_avatar);
            this.coverView = (SimpleDraweeView) rootView.findViewById(R.id.dv_cover);
        }

        @Override
        public String toString() {
            // Appends the current title text, which identifies the holder in debug output.
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
