/*
 * Holds the settings for a horizontally scrolling row, filled by Gson from snake_case keys: the
 * item template kind, the template beans to show, the gap, the item aspect ratio and a cap on
 * entries.
 */
package cn.garmevio.photo.data.model.template.horiscroll;

import cn.garmevio.photo.data.model.template.TemplateBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 横向滚动配置
 */
public class HoriScrollBar {

    @SerializedName(value = "item_type")
    private String itemType;//item模板//1.模板1、模板2 2.2_2、3_1

    /**
     * Null when the JSON has no items key.
     */
    @SerializedName(value = "items")
    private List<TemplateBean> items;//列表

    /**
     * Stored as text rather than a number, so any numeric use needs parsing first.
     */
    @SerializedName(value = "space")
    private String space;//每行item之间的间距

    /**
     * Gson leaves this at 0.0 when item_ratio is absent.
     */
    @SerializedName(value = "item_ratio")
    private double itemRatio;//每个item按照比例宽高的比例

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItems(List<TemplateBean> items) {
        this.items = items;
    }

    public List<TemplateBean> getItems() {
        return items;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getSpace() {
        return space;
    }

    public void setItemRatio(double itemRatio) {
        this.itemRatio = itemRatio;
    }

    public double getItemRatio() {
        return itemRatio;
    }

    @Override
    public String toString() {
        // maxNumber does not appear in the printed form.
        return "HoriScrollBar{" +
                "item_type = '" + itemType + '\'' +
                ",items = '" + items + '\'' +
                ",space = '" + space + '\'' +
                ",item_ratio = '" + itemRatio + '\'' +
                "}";
    }

    // 最多条数
    @SerializedName(value = "max_number")
    private int maxNumber;

    /**
     * Returns 0 when max_number is absent from the JSON.
     */
    public int getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }
}
