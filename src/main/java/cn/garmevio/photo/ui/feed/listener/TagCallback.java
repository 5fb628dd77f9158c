/*
 * Reports a click on a tag, passing the tag text.
 */
package cn.garmevio.photo.ui.feed.listener;

public interface TagCallback{
    void onClickTag(String tag);
}
