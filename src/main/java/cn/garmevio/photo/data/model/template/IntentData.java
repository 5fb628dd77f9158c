/*
 * Holds a link URL and an outer flag; the fixed serialVersionUID keeps serialized instances
 * readable after edits that keep the fields compatible.
 */
package cn.garmevio.photo.data.model.template;

import java.io.Serializable;

public class IntentData implements Serializable {


    private static final long serialVersionUID = 755881291480423609L;
    /**
     * 链接url
     */
    private String link_rul;

    public String getLink_rul() {
        return link_rul;
    }

    public void setLink_rul(String link_rul) {
        this.link_rul = link_rul;
    }

    /**
     * 是否是外部链接
     */
    private boolean isOuter;

    /**
     * Returns false until setOuter(true) is called.
     */
    public boolean isOuter() {
        return isOuter;
    }

    public void setOuter(boolean outer) {
        isOuter = outer;
    }
}
