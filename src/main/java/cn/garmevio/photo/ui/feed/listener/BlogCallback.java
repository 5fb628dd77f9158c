/*
 * Reports clicks on a blog item's body, avatar, share, reply or vote, passing the item.
 */
package cn.garmevio.photo.ui.feed.listener;

import cn.garmevio.photo.data.model.blog.ListItem;

public interface BlogCallback {

    void onBlogClicked(ListItem data);

    void onClickHead(ListItem data);

    void onClickShare(ListItem data);

    void onClickReply(ListItem data);

    void onClickVote(ListItem data);

}
