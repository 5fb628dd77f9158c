/*
 * Holds a named item with an int position and a selected flag. It has no equals or hashCode of its
 * own, so two tags match only when they are the same object.
 */
package cn.garmevio.photo.data.model.send;

import java.io.Serializable;

public class SortItemTag implements Serializable{

    private static final long serialVersionUID = 1L;
    private String itemName;
    private int postion;
    /**
     * Read and written through isSelected() and setSelected(), so JavaBeans introspection sees the
     * property as "selected".
     */
    private boolean isSelected;
    public String getItemName() {
        return itemName;
    }
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
    public int getPostion() {
        return postion;
    }
    public void setPostion(int postion) {
        this.postion = postion;
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    @Override
    public String toString() {
        return "SortItemTag [itemName=" + itemName + ", postion=" + postion
                + ", isSelected=" + isSelected + "]";
    }


}
