/*
 * Album detail for the current user's own album, adding a header card with title, cover and photo
 * count to the shared grid behavior. Ids and header values go into the fragment arguments so they
 * come back when the system recreates the fragment. Title and count can change after creation, so
 * they are also written to saved state, which takes priority on restore. The base class calls
 * decrementCount when a photo is uncollected from this album.
 */
package cn.garmevio.photo.ui.collect.fragment;

import android.os.Bundle;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.list.ListItem;
import cn.garmevio.photo.ui.collect.adapter.AlbumPhotoAdapter;

/**
 * Detail screen for the user's own album. The header shows title, cover and a count that can
 * change after creation.
 */
public class MyAlbumDetailFragment extends BaseAlbumDetailFragment {
    private String title;
    private String coverUrl;
    private int count;

    /**
     * The key strings do not match the field names, but the same constants are used for both put
     * and get, so the values round-trip.
     */
    private static final String ARG_TOPIC_ID = "owner_id";
    private static final String ARG_MEMBER_ID = "album_id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_COVER_URL = "description";
    private static final String ARG_COUNT = "count";

    public final String className = getClass().getSimpleName();

    /**
     * Sets the fields directly for immediate use and also copies them into arguments, which
     * onCreate reads back after a recreation.
     */
    public static MyAlbumDetailFragment newInstance(int topicId, int memberId, String title, String coverUrl, int count) {
        MyAlbumDetailFragment fragment = new MyAlbumDetailFragment();
        fragment.topicId = topicId;
        fragment.memberId = memberId;
        fragment.title = title;
        fragment.coverUrl = coverUrl;
        fragment.count = count;
        Bundle args = new Bundle();
        args.putInt(ARG_TOPIC_ID, topicId);
        args.putInt(ARG_MEMBER_ID, memberId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_COVER_URL, coverUrl);
        args.putInt(ARG_COUNT, count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments restore the creation values, then saved state overrides title and count. For
        // example, a fragment created with count 5 that lost two photos saved 3, and 3 is
        // restored, not 5. All of this is set before super.onCreate registers for events.
        Bundle args = getArguments();
        if (args != null) {
            topicId = args.getInt(ARG_TOPIC_ID, topicId);
            memberId = args.getInt(ARG_MEMBER_ID, memberId);
            title = args.getString(ARG_TITLE, title);
            coverUrl = args.getString(ARG_COVER_URL, coverUrl);
            count = args.getInt(ARG_COUNT, count);
        }
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(ARG_TITLE, title);
            count = savedInstanceState.getInt(ARG_COUNT, count);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_TITLE, title);
        outState.putInt(ARG_COUNT, count);
    }

    @Override
    protected void createAdapter() {
        // The adapter shares the base items list, and passing this as the listener routes photo
        // taps to onItemsLoaded.
        adapter = new AlbumPhotoAdapter<ListItem>(getContext(), items);
        adapter.enableHeader(R.layout.item_header_my_album_detail_cardview);
        ((AlbumPhotoAdapter<ListItem>) adapter).setHeaderInfo(title, coverUrl, count);
        ((AlbumPhotoAdapter<ListItem>) adapter).setListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requires that the view and adapter already exist; the header is rebuilt with the new title
     * and the current cover and count.
     */
    public void setTitle(String title) {
        this.title = title;
        ((AlbumPhotoAdapter<ListItem>) adapter).setHeaderInfo(this.title, coverUrl, count);
        ((AlbumPhotoAdapter<ListItem>) adapter).notifyDataSetChanged();
    }

    public void decrementCount() {
        // Never goes below zero, so extra cancel events at count 0 leave the header unchanged.
        if (count > 0) {
            count--;
            ((AlbumPhotoAdapter<ListItem>) adapter).setHeaderInfo(title, coverUrl, count);
            ((AlbumPhotoAdapter<ListItem>) adapter).notifyDataSetChanged();
        }
    }

}
