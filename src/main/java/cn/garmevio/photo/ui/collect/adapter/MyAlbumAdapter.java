/*
 * Lists the user's albums as cards with title, photo total and cover, and reports a tapped album
 * to an AlbumInteractionListener supplied at construction. Child views are looked up once per
 * holder in MyAlbumViewHolder, so binding only sets text, the cover URI and a fresh click
 * listener.
 */
package cn.garmevio.photo.ui.collect.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.UserAlbumBean;
import cn.garmevio.photo.ui.collect.fragment.MyAlbumFragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MyAlbumAdapter extends RecyclerView.Adapter<MyAlbumAdapter.MyAlbumViewHolder> {
    public final String tag = getClass().getSimpleName();

    /**
     * The caller's list itself, read on each bind and count.
     */
    private final List<UserAlbumBean> albums;

    private Context context;

    private final MyAlbumFragment.AlbumInteractionListener listener;

    public MyAlbumAdapter(Context context, List<UserAlbumBean> albums, MyAlbumFragment.AlbumInteractionListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public MyAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_album, parent, false);
        return new MyAlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyAlbumViewHolder holder, int position) {
        // Captured per bind so the click reports the album shown at that moment.
        final UserAlbumBean userAlbumBean = albums.get(position);

        holder.titleView.setText(albums.get(position).getTitle());
        // Concatenation turns the total into text for setText.
        holder.countView.setText(albums.get(position).getTotal() + "");

        // An empty or null URL becomes an empty string, since Uri.parse rejects null; the cover
        // bean and its size440 entry must not be null.
        String url = TextUtils.isEmpty(albums.get(position).getCover().getSize440().getUrl()) ? "" : albums.get(position).getCover().getSize440().getUrl();
        holder.coverView.setImageURI(Uri.parse(url));

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onAlbumSelected(userAlbumBean);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class MyAlbumViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public TextView titleView;
        public TextView countView;
        public SimpleDraweeView coverView;

        public MyAlbumViewHolder(View root) {
            super(root);
            this.root = root;
            titleView = (TextView) root.findViewById(R.id.tv_title);
            countView = (TextView) root.findViewById(R.id.tv_count);
            coverView = (SimpleDraweeView) root.findViewById(R.id.dv_cover);
        }

        @Override
        public String toString() {
            // Appends the current title in quotes to the default description.
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

}
