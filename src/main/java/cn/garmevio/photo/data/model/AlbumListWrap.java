/*
 * Holds one page as a list of AlbumBean plus a hasMore flag; before the setters run, list is null
 * and hasMore is false.
 */
package cn.garmevio.photo.data.model;

import cn.garmevio.photo.data.model.discover.AlbumBean;
import java.util.List;

/**
 * One page of explore/item_wall_album.php.
 */
public class AlbumListWrap {

    private boolean hasMore;
    private List<AlbumBean> list;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<AlbumBean> getList() {
        return list;
    }

    public void setList(List<AlbumBean> list) {
        this.list = list;
    }
}
