/*
 * Holds one medal's name, logo URL and count as a plain serializable bean. Each field is read and
 * written only through its own getter and setter, and nothing checks them.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;

/**
 * One medal of the honour reply.
 */
public class HonorBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String logoUrl;
    /**
     * count is an int with no default, so a medal whose count is never set reads 0.
     */
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
