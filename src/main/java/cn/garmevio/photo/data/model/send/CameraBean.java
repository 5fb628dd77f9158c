/*
 * Describes a camera model by Chinese brand name, English brand name and model type, plus an id, a
 * layout kind and an expand flag for its heading; the heading text lives in the inherited
 * title_node. Equality and hashing use only the two brand names and the type. Beans that differ
 * only in id, layout kind or flag therefore count as the same camera in sets and maps.
 */
package cn.garmevio.photo.data.model.send;

import com.c.a.a.a.h;
import com.c.a.a.a.i;

import java.io.Serializable;

@h(a = "camera_brand_type")
public class CameraBean extends ShottingToolBean implements Serializable{


    private static final long serialVersionUID = 1L;


    /**
     * Starts true, so a newly built bean shows its heading expanded until setOpen(false) is
     * called.
     */
    @i
    private boolean open = true;//小标题是否展开

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     *小标题
     */
    @Override
    public String getTitle_node() {
        // title_node is not declared in this class, so this reads the field inherited from
        // ShottingToolBean.
        return title_node;
    }

    @Override
    public void setTitle_node(String title_node) {
        this.title_node = title_node;

    }
    private int id;//主键

    private String brand_cn;//品牌中文名

    private String brand_en;//品牌英文名

    private String type;//机型名

    private int layout_type;//布局种类

    public CameraBean(){

    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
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
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public int getLayout_type() {
        return layout_type;
    }
    public void setLayout_type(int layout_type) {
        this.layout_type = layout_type;
    }

    @Override
    public String toString() {
        // Leaves out layout_type, open and the heading, so two beans that print alike may still
        // differ in those fields.
        return "CameraBean [id=" + id + ", brand_cn=" + brand_cn + ", brand_en=" + brand_en + ", type=" + type + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Folds brand_cn, brand_en and type with the multiply-by-31 scheme, a null counting as 0;
        // with all three null the result is 31*(31*(31*1+0)+0)+0 = 29791.
        int result = 1;
        result = prime * result + ((brand_cn == null) ? 0 : brand_cn.hashCode());
        result = prime * result + ((brand_en == null) ? 0 : brand_en.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing runtime classes means a subclass instance never equals a plain CameraBean,
        // even when all three names match.
        if (getClass() != obj.getClass())
            return false;
        CameraBean other = (CameraBean) obj;
        if (brand_cn == null) {
            if (other.brand_cn != null)
                return false;
        } else if (!brand_cn.equals(other.brand_cn))
            return false;
        if (brand_en == null) {
            if (other.brand_en != null)
                return false;
        } else if (!brand_en.equals(other.brand_en))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        return true;
    }

}
