/*
 * Pairs a search keyword with a flag, as public mutable fields with no accessors.
 */
package cn.garmevio.photo.data.model.send;

public class KeyWordBean {
    public String keyWord;

    public boolean isCompTitle;
}
