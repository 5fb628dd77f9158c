/*
 * Maps a response string to a SimpleSet through ParseBase.infoFromJson, returning null for null or
 * empty input.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.SimpleSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class DelChatParse {
    public static SimpleSet parseJson(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)) return null;
        return ParseBase.infoFromJson(jsonStr,SimpleSet.class);
    }
}
