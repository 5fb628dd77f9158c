/*
 * Wraps a list of ProvinceBean entries. The getter returns the stored list itself, so changes made
 * through it show in this set.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProvinceSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<ProvinceBean> provinceBeans;

    public ArrayList<ProvinceBean> getProvinceBeans() {
        return provinceBeans;
    }

    public void setProvinceBeans(ArrayList<ProvinceBean> provinceBeans) {
        this.provinceBeans = provinceBeans;
    }
}
