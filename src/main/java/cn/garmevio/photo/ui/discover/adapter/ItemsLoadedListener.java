/*
 * Callback for a loaded list of collection items and a column count.
 */
package cn.garmevio.photo.ui.discover.adapter;

import cn.garmevio.photo.data.model.collect.list.ListItem;

import java.util.List;

public interface ItemsLoadedListener {
    void onItemsLoaded(List<ListItem> items, int columnNumber);
}
