/*
 * Carries one point of interest: its id, city name and code, coordinates, full and short names, a
 * type string and a selected flag for a layout. Identity rests on poiId alone. The same place
 * found twice with different coordinates or titles therefore collapses to one entry in a set, or
 * matches in a list lookup.
 */
package cn.garmevio.photo.data.model.send;

import java.io.Serializable;

public class PocoPlaceParams implements Serializable{

    private static final long serialVersionUID = 1L;

    private String poiId;//地址ID

    private String city;//城市名

    private String cityCode;//城市编码

    /**
     * Left at 0.0 when never set, so a place at latitude 0 and one with no coordinates read the
     * same; the same holds for longitude.
     */
    private double latitude;//纬度

    private double longitude;//经度

    private String fullPlaceName;//带城市的全称

    private String title;//标题

    private String poiType;// p_type

    /**
     * Kept out of toString, equals and hashCode, so toggling it does not move a bean within a
     * HashSet.
     */
    private boolean selected; // 布局需要

    public PocoPlaceParams(){

    }

    @Override
    public String toString() {
        return "PocoPlaceParams [poiId=" + poiId + ", latitude=" + latitude +
                ", longitude=" + longitude + ", fullPlaceName=" + fullPlaceName +
                ", title=" + title + ", poiType=" + poiType + ", city=" + city + ", cityCode=" + cityCode + "]";
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getFullPlaceName() {
        return fullPlaceName;
    }

    public void setFullPlaceName(String fullPlaceName) {
        this.fullPlaceName = fullPlaceName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int hashCode() {
        // Depends on poiId alone, matching equals.
        return (poiId == null) ? 0 : poiId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PocoPlaceParams other = (PocoPlaceParams) obj;
        // Two beans whose poiId are both null count as equal, whatever their names or coordinates.
        // A non-null id is compared with String.equals, so case and whitespace matter.
        if (poiId == null ? other.poiId != null : !poiId.equals(other.poiId))
            return false;
        return true;
    }





}
