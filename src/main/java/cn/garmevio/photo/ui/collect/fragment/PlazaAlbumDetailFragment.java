/*
 * Album detail for another user's album, adding a header card with title, nickname, cover and
 * avatar to the shared grid behavior. All of these values and both ids are set as fields by
 * newInstance only; unlike the own-album screen, nothing is written to the fragment arguments or
 * saved state.
 */
package cn.garmevio.photo.ui.collect.fragment;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.list.ListItem;
import cn.garmevio.photo.ui.collect.adapter.UserAlbumPhotoAdapter;

/**
 * Detail screen for another user's album. The header shows title, nickname, cover and avatar,
 * all fixed at creation.
 */
public class PlazaAlbumDetailFragment extends BaseAlbumDetailFragment {

    private String title;
    private String nickname;
    private String coverUrl;
    private String avatarUrl;
    public final String className = getClass().getSimpleName();


    public static PlazaAlbumDetailFragment newInstance(int topicId, int memberId, String title, String nickname, String coverUrl, String avatarUrl) {
        PlazaAlbumDetailFragment fragment = new PlazaAlbumDetailFragment();
        fragment.topicId = topicId;
        fragment.memberId = memberId;
        fragment.title = title;
        fragment.nickname = nickname;
        fragment.coverUrl = coverUrl;
        fragment.avatarUrl = avatarUrl;
        return fragment;
    }

    @Override
    protected void createAdapter() {
        // The adapter shares the base items list, and this fragment is its listener, so photo taps
        // open the viewer through onItemsLoaded.
        adapter = new UserAlbumPhotoAdapter<>(getContext(), items);
        adapter.enableHeader(R.layout.item_header_plaza_album_detail_cardview);
        ((UserAlbumPhotoAdapter<ListItem>) adapter).setHeaderInfo(title, nickname, coverUrl, avatarUrl);
        ((UserAlbumPhotoAdapter<ListItem>) adapter).setListener(this);
        recyclerView.setAdapter(adapter);

    }

}
