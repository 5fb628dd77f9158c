/*
 * Carries one int, sort, that reads 0 until setSort is called, so an event left unset means
 * notices.
 */
package cn.garmevio.photo.data.event;

/**
 * sort: 0 = notices, 1 = letters.
 */
public class ClearNewMsgEvent {
    private int sort;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
