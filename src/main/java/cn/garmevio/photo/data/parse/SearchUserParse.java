/*
 * Turns user search JSON into a SearchUserSet with ParseBase.listFromJson, returning null whenever
 * the input is null or empty.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.search.SearchUserSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

/**
 * 搜索用户
 */

public class SearchUserParse {
    public static SearchUserSet jsonParse(String jsonStr){
        SearchUserSet searchUserSet = null;
        if(!TextUtils.isEmpty(jsonStr)){
            searchUserSet = ParseBase.listFromJson(jsonStr, SearchUserSet.class);
        }
        return searchUserSet;
    }
}
