/*
 * Builds a ProvinceSet from a top-level JSON array, copying each element's id and name into a
 * ProvinceBean in array order. Missing id or name default to 0 and "", while malformed JSON or a
 * non-object element throws JSONException to the caller.
 */
package cn.garmevio.photo.data.parse;

import cn.garmevio.photo.data.model.ProvinceBean;
import cn.garmevio.photo.data.model.ProvinceSet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceParse{
	public static ProvinceSet JSONProviceParse(String jsonStr)throws JSONException {
		ProvinceSet provinceSet = new ProvinceSet();
		// There is no empty-input check here: an empty string fails in the JSONArray constructor
		// with JSONException.
		JSONArray provinceArray = new JSONArray(jsonStr);
		int length = provinceArray.length();
		ArrayList<ProvinceBean> beanArrayList = new ArrayList<ProvinceBean>();
		for(int i = 0 ; i<length; i++) {
			ProvinceBean provinceBean = new ProvinceBean();
			JSONObject jsonObject = provinceArray.getJSONObject(i);
			provinceBean.setId(jsonObject.optInt("id"));
			provinceBean.setName(jsonObject.optString("name"));
			beanArrayList.add(provinceBean);
		}
		provinceSet.setProvinceBeans(beanArrayList);
		return provinceSet;

	}
}
