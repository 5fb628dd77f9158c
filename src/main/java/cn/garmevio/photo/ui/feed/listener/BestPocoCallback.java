package cn.garmevio.photo.ui.feed.listener;

import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoItem;

/**
 * onClickImg receives the model index and photo index.
 */
public interface BestPocoCallback{
    void onClickHead(BestPocoItem bestPocoItem);
    void onClickImg(int model_index,int photo_index);

}
