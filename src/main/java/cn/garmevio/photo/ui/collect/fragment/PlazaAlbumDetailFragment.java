package cn.garmevio.photo.ui.collect.fragment;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.list.ListItem;
import cn.garmevio.photo.ui.collect.adapter.UserAlbumPhotoAdapter;

/**
 * Detail screen for another user's album. The header shows title, description, cover and owner
 * name, all fixed at creation.
 */
public class PlazaAlbumDetailFragment extends BaseAlbumDetailFragment {

    private String title;
    private String description;
    private String coverUrl;
    private String ownerName;
    public final String className = getClass().getSimpleName();


    public static PlazaAlbumDetailFragment newInstance(int topicId, int memberId, String title, String description, String coverUrl, String ownerName) {
        PlazaAlbumDetailFragment fragment = new PlazaAlbumDetailFragment();
        fragment.topicId = topicId;
        fragment.memberId = memberId;
        fragment.title = title;
        fragment.description = description;
        fragment.coverUrl = coverUrl;
        fragment.ownerName = ownerName;
        return fragment;
    }

    @Override
    protected void createAdapter() {
        adapter = new UserAlbumPhotoAdapter<>(getContext(), items);
        adapter.enableHeader(R.layout.item_header_plaza_album_detail_cardview);
        ((UserAlbumPhotoAdapter<ListItem>) adapter).setHeaderInfo(title, description, coverUrl, ownerName);
        ((UserAlbumPhotoAdapter<ListItem>) adapter).setListener(this);
        // Attached after the header is set up. The base class then builds the layout manager from
        // this adapter.
        recyclerView.setAdapter(adapter);

    }

}
