/*
 * Serializable id and name pair; the explicit serialVersionUID of 1 keeps the serialized identity
 * fixed instead of computed from the class members.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;

public class CityBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
