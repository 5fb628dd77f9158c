/*
 * Base class that gives every record type an int id, read through getId.
 */
package cn.garmevio.photo.ui.send.history;

public class BaseRecord {
    @com.c.a.a.a.e
    private int id;

    public int getId() {
        return id;
    }
}
