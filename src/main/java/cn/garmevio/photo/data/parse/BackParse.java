/*
 * Turns a JSON response with a list array into LoginBackBean entries holding image, display name,
 * link, title and user id.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.login.LoginBackBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackParse {

    public static List<LoginBackBean> parseJSON(String jsonStr){
        List<LoginBackBean> list = new ArrayList<>();
        // Null or empty input returns an empty list rather than null.
        if (TextUtils.isEmpty(jsonStr)) return list;
        try {
            JSONObject jsonobject = new JSONObject(jsonStr);
            JSONArray jsonarray  = jsonobject.getJSONArray("list");
            for(int i = 0; i < jsonarray.length(); i++){
                // jsonobject is reused for each array element once the outer object is no longer
                // needed.
                jsonobject = jsonarray.getJSONObject(i);
                LoginBackBean loginbackbean = new LoginBackBean();
                loginbackbean.photo = jsonobject.optString("imgUrl","");
                loginbackbean.name = jsonobject.optString("nickname", "");
                // Display name comes from nickname, else title; a non-empty result gets the by：
                // prefix, e.g. empty nickname and title Sea give by：Sea while title stays Sea.
                if(TextUtils.isEmpty(loginbackbean.name)){
                    loginbackbean.name = jsonobject.optString("title", "");
                }
                if(!TextUtils.isEmpty(loginbackbean.name)) loginbackbean.name = "by：" + loginbackbean.name;
                loginbackbean.space_url = jsonobject.optString("linkUrl","");
                loginbackbean.title = jsonobject.optString("title","");
                loginbackbean.userId = jsonobject.optInt("userId",0);
                list.add(loginbackbean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
