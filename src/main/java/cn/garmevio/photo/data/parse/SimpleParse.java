/*
 * Maps simple response JSON to a SimpleSet with ParseBase.otherFromJson, returning null for null
 * or empty input.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.SimpleSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class SimpleParse {

    public static SimpleSet parseJson(String jsonStr) {
        SimpleSet simpleSet = null;
        if (!TextUtils.isEmpty(jsonStr))
            simpleSet = ParseBase.otherFromJson(jsonStr, SimpleSet.class);
        return simpleSet;
    }
}
