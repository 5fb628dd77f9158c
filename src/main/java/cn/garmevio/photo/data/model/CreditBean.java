package cn.garmevio.photo.data.model;

import java.io.Serializable;

/**
 * The "credits" object of the honour reply: points, level title and the gaps to the next level.
 */
public class CreditBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private int total;
    private int gap;
    private int gap_vouch;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getGap_vouch() {
        return gap_vouch;
    }

    public void setGap_vouch(int gap_vouch) {
        this.gap_vouch = gap_vouch;
    }
}
