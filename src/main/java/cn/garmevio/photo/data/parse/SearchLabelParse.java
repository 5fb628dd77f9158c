/*
 * Parses search label JSON into a SearchLabelSet using ParseBase.listFromJson, and returns null
 * for null or empty text.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.search.SearchLabelSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class SearchLabelParse {

    public static SearchLabelSet parseJson(String jsonStr) {
        SearchLabelSet searchLabelSet = null;
        if (!TextUtils.isEmpty(jsonStr))
            searchLabelSet = ParseBase.listFromJson(jsonStr, SearchLabelSet.class);
        return searchLabelSet;
    }

}
