package cn.garmevio.photo.data.model;

import java.io.Serializable;

/**
 * A reply that only carries its result code (0 = success).
 */
public class SimpleSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code = -1;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
