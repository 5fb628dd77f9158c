/*
 * Reads lists out of a JSON object keyed by genus names: parseBaseJson returns the strings under
 * one given key, and parseBestPoco builds beans from the best_pocoer array. Both catch
 * JSONException, print it and return whatever was collected before the failure.
 */
package cn.garmevio.photo.data.parse;

import cn.garmevio.photo.data.model.discover.BestPocoerGenusBean;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGenusParse {

    /**
     * Keys a caller passes as type to parseBaseJson; get_best_pocoer is also the array key
     * parseBestPoco reads.
     */
    public static final String get_publish = "publish";
    public static final String get_dynamic = "dynamic";
    public static final String get_skill = "skill";
    public static final String get_extreme = "extreme";
    public static final String get_interview = "interview";
    public static final String get_best_pocoer = "best_pocoer";

    /**
     * For {"skill":["a","b"]} and type get_skill the result is [a, b]; a missing key or a
     * non-array value gives an empty list.
     */
    public static List<String> parseBaseJson(String type, String jsonstr){
        List<String> list = new LinkedList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            JSONArray jsonArray = jsonObject.getJSONArray(type);
            for (int i = 0; i < jsonArray.length(); i++) {
                String name = jsonArray.getString(i);
                list.add(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<BestPocoerGenusBean> parseBestPoco(String jsonstr){
        List<BestPocoerGenusBean> list = new LinkedList<>();
        try{
            JSONObject jsonobject = new JSONObject(jsonstr);
            JSONArray array = jsonobject.getJSONArray(AllGenusParse.get_best_pocoer);
            for(int i = 0; i < array.length(); i++){
                BestPocoerGenusBean bean = new BestPocoerGenusBean();
                // type_id is required: getInt throws if it is absent or not numeric, ending the
                // loop with earlier beans kept, while type_name falls back to an empty string.
                bean.type_id = array.getJSONObject(i).getInt("type_id");
                String name = array.getJSONObject(i).optString("type_name","");
                bean.type_name = name;
                list.add(bean);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }
}
