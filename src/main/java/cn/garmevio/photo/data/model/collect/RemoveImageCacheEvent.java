/*
 * Carries a single actId, given at construction and read back through getActId.
 */
package cn.garmevio.photo.data.model.collect;

public class RemoveImageCacheEvent{
    private boolean isCollected;
    private int actId;

    public RemoveImageCacheEvent(int actId){
        this.actId = actId;
    }

    public int getActId() {
        return actId;
    }
}
