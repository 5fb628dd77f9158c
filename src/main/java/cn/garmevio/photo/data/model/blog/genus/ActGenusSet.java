/*
 * Holds the channel list as ListItem entries; the list stays null until setList runs, so callers
 * must handle that case.
 */
package cn.garmevio.photo.data.model.blog.genus;

import java.util.List;

/**
 * The channels of pub/get_genus.php.
 */
public class ActGenusSet {

    private List<ListItem> list;

    public List<ListItem> getList() {
        return list;
    }

    public void setList(List<ListItem> list) {
        this.list = list;
    }
}
