/*
 * Reads camera brand data from a JSONObject whose "data" array holds one object per brand, with
 * brand_name_cn, brand_name_en and a type_name array of model strings. getShottingBrand lists each
 * brand and getBrandTypeList collects the model types of one brand matched by Chinese name. The
 * two paramsSortModel overloads flatten brand and model pairs into SortModel rows keyed by
 * CameraBrandUtils.toPinyin of the Chinese name, for all brands or for one. When "data" is
 * missing, getJSONArray throws and the methods return null; parseSortKey builds a SortToken from
 * the non-Chinese parts of a string.
 */
package cn.garmevio.photo.data.parse;

import cn.garmevio.photo.data.model.send.ShottingToolBrand;
import cn.garmevio.photo.data.model.send.ShottingToolBrandType;
import cn.garmevio.photo.ui.send.search.CameraBrandUtils;
import cn.garmevio.photo.ui.send.search.SortModel;
import cn.garmevio.photo.ui.send.search.SortToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShottingToolParser {



	public static ArrayList<ShottingToolBrand> getShottingBrand(JSONObject data){
		ArrayList<ShottingToolBrand> list = null;
		try {
			JSONArray jsonArray = data.getJSONArray("data");

			if (jsonArray != null){
				list = new ArrayList<>();

				for (int i = 0,len = jsonArray.length(); i < len; i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					ShottingToolBrand shottingToolBrand = new ShottingToolBrand();
					shottingToolBrand.setBrand_cn(temp.optString("brand_name_cn"));
					shottingToolBrand.setBrand_en(temp.optString("brand_name_en"));
					shottingToolBrand.setLayoutType(2);
					list.add(shottingToolBrand);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}


	public static ArrayList<ShottingToolBrandType> getBrandTypeList(JSONObject data,String brandName){
		ArrayList<ShottingToolBrandType> list = null;
		try {
			JSONArray jsonArray = data.getJSONArray("data");

			if (jsonArray != null){
				list = new ArrayList<>();
				for (int i = 0,len = jsonArray.length(); i < len; i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					// temp.get throws JSONException when brand_name_cn is absent; the outer catch
					// then stops the scan and the list built so far is returned.
					if(brandName.equals(temp.get("brand_name_cn"))){
						JSONArray typeName = temp.getJSONArray("type_name");
						if(typeName != null){
							for (int j = 0, lenJ = typeName.length(); j < lenJ; j++) {
								ShottingToolBrandType shottingToolBrandType = new ShottingToolBrandType();
								String type = (String) typeName.get(j);
								shottingToolBrandType.setBrandType(type);

								// Duplicates are filtered with list.contains, so this depends on
								// how ShottingToolBrandType defines equality.
								if(!list.contains(shottingToolBrandType)){
									list.add(shottingToolBrandType);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取相机品牌中文名字并处理
	 */
	public static ArrayList<SortModel> paramsSortModel(JSONObject data){
		ArrayList<SortModel> list = new ArrayList<>();

		try {
			JSONArray jsonArray = data.getJSONArray("data");

			if (jsonArray != null){

				for (int i = 0,len = jsonArray.length(); i < len; i++) {

					// A bad element makes the whole call return null rather than skipping that
					// brand, so callers get either every row or none.
					try {
						JSONObject temp = jsonArray.getJSONObject(i);
						String brand_name_cn = temp.optString("brand_name_cn");
						String brandKey = CameraBrandUtils.toPinyin(brand_name_cn);

						String brand_name_en = temp.optString("brand_name_en");

						JSONArray typeNameArray = temp.getJSONArray("type_name");
						for (int j = 0, len2 = typeNameArray.length(); j < len2; j++) {
							String typeName = (String) typeNameArray.get(j);
							SortModel shottingToolBrandType = new SortModel(brandKey,brand_name_en ,typeName);
							// sortLetter is set to the full Chinese brand name, not to one letter.
							shottingToolBrandType.sortLetter = brand_name_cn;
							list.add(shottingToolBrandType);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}

				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取相机某品牌下的所有相机型号
	 */
	public static ArrayList<SortModel> paramsSortModel(JSONObject data,String brand_name){
		ArrayList<SortModel> list = new ArrayList<>();

		try {
			JSONArray jsonArray = data.getJSONArray("data");

			if (jsonArray != null){

				for (int i = 0,len = jsonArray.length(); i < len; i++) {

					try {
						JSONObject temp = jsonArray.getJSONObject(i);
						String brand_name_cn = temp.optString("brand_name_cn");
						String brand_name_en = temp.optString("brand_name_en");
						// Only an exact match on the Chinese name is used; if no brand matches, an
						// empty list is returned rather than null.
						if(brand_name_cn.equals(brand_name)){
							String brandKey = CameraBrandUtils.toPinyin(brand_name_cn);

							JSONArray typeNameArray = temp.getJSONArray("type_name");
							for (int j = 0, len2 = typeNameArray.length(); j < len2; j++) {
								String typeName = (String) typeNameArray.get(j);
								SortModel shottingToolBrandType = new SortModel(brandKey,brand_name_en , typeName);
								shottingToolBrandType.sortLetter = brand_name_cn;
								list.add(shottingToolBrandType);
							}
						}
					}catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				}
				return list;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Matches runs of CJK unified ideographs in the range U+4E00 to U+9FA5.
	 */
	static String chReg ="[\\u4E00-\\u9FA5]+";

	/**
	 * Removes spaces, then splits on Chinese runs so only the non-Chinese pieces remain; for
	 * example "佳能EOS 5D" becomes "佳能EOS5D", splits to "" and "EOS5D", and the empty piece is
	 * skipped, so simpleSpell gets 'E' and wholeSpell gets "EOS5D".
	 */
	public static SortToken parseSortKey(String chinese) {
		SortToken token = new SortToken();
		if (chinese != null && chinese.length() > 0) {
			chinese = chinese.replace(" ", "");
			String[] ss = chinese.split(chReg);
			for (String singleWord : ss) {
				if (singleWord.length() > 0) {
					token.simpleSpell += singleWord.charAt(0);
					token.wholeSpell += singleWord;
				}
			}
		}

		return token;
	}

}
