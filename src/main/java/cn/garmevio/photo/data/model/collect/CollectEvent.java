/*
 * Plain value object, not mapped from JSON, that carries an item id and a collected flag set at
 * construction. It also has cancelCollect and actId, which start at false and 0 until their
 * setters are called.
 */
package cn.garmevio.photo.data.model.collect;

public class CollectEvent {
    boolean cancelCollect;
    boolean isCollected;
    int itemId;
    int actId;

    public CollectEvent(int itemId,boolean isCollected){
        this.itemId = itemId;
        this.isCollected = isCollected;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCancelCollect(boolean cancelCollect) {
        this.cancelCollect = cancelCollect;
    }

    public boolean isCancelCollect() {
        return cancelCollect;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getActId() {
        return actId;
    }
}
