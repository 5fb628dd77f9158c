/*
 * Callback that receives a list of wall items together with the tapped position.
 */
package cn.garmevio.photo.ui.discover.adapter;

import cn.garmevio.photo.data.model.discover.wall.ListItem;

import java.util.List;

public interface WallItemClickListener {
    void onWallItemClick(List<ListItem> list, int position);
}
