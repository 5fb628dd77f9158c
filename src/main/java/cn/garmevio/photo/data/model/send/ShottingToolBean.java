/*
 * Serializable base for gear list rows that keeps a group title and a layoutType; subclasses such
 * as ShottingToolBrand add their own fields on top.
 */
package cn.garmevio.photo.data.model.send;

import java.io.Serializable;

/**
 * 拍摄器材列表的一行：分组标题、品牌或相机，由layoutType区分
 */
public class ShottingToolBean implements Serializable {
    /**
     * Protected, so subclasses can use it directly.
     */
    protected String title_node;
    private int layoutType;

    public String getTitle_node() {
        return title_node;
    }

    public void setTitle_node(String title_node) {
        this.title_node = title_node;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }
}
