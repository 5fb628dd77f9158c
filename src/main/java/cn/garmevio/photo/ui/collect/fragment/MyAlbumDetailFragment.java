package cn.garmevio.photo.ui.collect.fragment;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.list.ListItem;
import cn.garmevio.photo.ui.collect.adapter.AlbumPhotoAdapter;

/**
 * Detail screen for the user's own album. The header shows title, description and a count that can
 * change after creation.
 */
public class MyAlbumDetailFragment extends BaseAlbumDetailFragment {
    private String title;
    private String description;
    private int count;

    public final String className = getClass().getSimpleName();

    public static MyAlbumDetailFragment newInstance(int ownerId, int albumId, String title, String description, int count) {
        MyAlbumDetailFragment fragment = new MyAlbumDetailFragment();
        fragment.ownerId = ownerId;
        fragment.albumId = albumId;
        fragment.title = title;
        fragment.description = description;
        fragment.count = count;
        return fragment;
    }

    @Override
    protected void createAdapter() {
        adapter = new AlbumPhotoAdapter<ListItem>(getContext(), items);
        adapter.enableHeader(R.layout.item_header_my_album_detail_cardview);
        ((AlbumPhotoAdapter<ListItem>) adapter).setHeaderInfo(title, description, count);
        ((AlbumPhotoAdapter<ListItem>) adapter).setListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Needs the adapter, so call it only after the view is created.
     */
    public void setTitle(String title) {
        this.title = title;
        ((AlbumPhotoAdapter<ListItem>) adapter).setHeaderInfo(this.title, description, count);
        ((AlbumPhotoAdapter<ListItem>) adapter).notifyDataSetChanged();
    }

    public void decrementCount() {
        // The header count never drops below zero, even if more removals arrive than it started
        // with.
        if (count > 0) {
            count--;
            ((AlbumPhotoAdapter<ListItem>) adapter).setHeaderInfo(title, description, count);
            ((AlbumPhotoAdapter<ListItem>) adapter).notifyDataSetChanged();
        }
    }

}
