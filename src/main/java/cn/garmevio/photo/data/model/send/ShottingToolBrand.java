/*
 * Adds a brand's two names to a ShottingToolBean row and inherits title_node and layoutType.
 * Repeating implements Serializable changes nothing, because the parent already implements it.
 */
package cn.garmevio.photo.data.model.send;

import java.io.Serializable;

/**
 * 相机品牌：中文名和英文名
 */
public class ShottingToolBrand extends ShottingToolBean implements Serializable {
    private String brand_cn;
    private String brand_en;

    public String getBrand_cn() {
        return brand_cn;
    }

    public void setBrand_cn(String brand_cn) {
        this.brand_cn = brand_cn;
    }

    public String getBrand_en() {
        return brand_en;
    }

    public void setBrand_en(String brand_en) {
        this.brand_en = brand_en;
    }
}
