package cn.garmevio.photo.ui.feed.listener;

import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoItem;

/**
 * onClickImg receives the user id and the id of that user's first act.
 */
public interface BestPocoCallback{
    void onClickHead(BestPocoItem bestPocoItem);
    void onClickImg(int userId,int actId);

}
