package cn.garmevio.photo.data.model;

import java.io.Serializable;

/**
 * What an edit screen edits: the item's label (key) and its current value.
 */
public class EditorModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
