/*
 * Serializable wrapper around an ArrayList of CityBean; ArrayList is itself Serializable, and the
 * list stays null until setCityList is called.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CitySet implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<CityBean> cityList;

    public ArrayList<CityBean> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<CityBean> cityList) {
        this.cityList = cityList;
    }
}
