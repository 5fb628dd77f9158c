/*
 * Wraps a single device-type name that can pass through Java serialization; equality and hashing
 * compare that name only.
 */
package cn.garmevio.photo.data.model.send;

import java.io.Serializable;

public class ShottingToolBrandType implements Serializable{

    private static final long serialVersionUID = 1L;

    private String brandType;//类型名//设备类型

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    @Override
    public String toString() {
        // The output labels itself BrandBean with a brandName key rather than this class and field
        // name, so look for those words in logs.
        return "BrandBean [brandName=" + brandType + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null name adds 0, giving 31; the name "x" gives 31*1 + 120 = 151, since "x".hashCode()
        // is 120.
        result = prime * result + ((brandType == null) ? 0 : brandType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ShottingToolBrandType other = (ShottingToolBrandType) obj;
        if (brandType == null) {
            if (other.brandType != null)
                return false;
        } else if (!brandType.equals(other.brandType))
            return false;
        return true;
    }

}
