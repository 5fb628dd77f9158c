/*
 * Builds a CitySet from the array stored under the decimal form of id, e.g. id 12 reads key "12",
 * turning each element into a CityBean.
 */
package cn.garmevio.photo.data.parse;

import cn.garmevio.photo.data.model.CityBean;
import cn.garmevio.photo.data.model.CitySet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityParse {

/**
 * JSONException reaches the caller when the input is invalid or the key is missing; a missing id
 * or name becomes 0 or an empty string.
 */
public static CitySet JSONCityParse(String jsonstr, int id) throws JSONException {
    CitySet set = new CitySet();
    JSONObject jsonObject = new JSONObject(jsonstr);
    JSONArray jsonArray = jsonObject.getJSONArray("" + id);
    int i = jsonArray.length();
    ArrayList<CityBean> list = new ArrayList();

    for(int j = 0; j < i; ++j) {
        CityBean item = new CityBean();
        JSONObject itemobj = jsonArray.getJSONObject(j);
        item.setId(itemobj.optInt("id"));
        item.setName(itemobj.optString("name"));
        list.add(item);
    }
    set.setCityList(list);

    return set;
}
}
