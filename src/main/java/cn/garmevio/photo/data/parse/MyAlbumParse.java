/*
 * Parses an album set from JSON through ParseBase.listFromJson; null or empty input skips parsing
 * and returns null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.collect.UserAblumSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class MyAlbumParse {

    public static UserAblumSet parseJSON(String jsonStr) {
        UserAblumSet result = null;
        if(!TextUtils.isEmpty(jsonStr)) {
            result = ParseBase.listFromJson(jsonStr, UserAblumSet.class);
        }
        return result;
    }

}
