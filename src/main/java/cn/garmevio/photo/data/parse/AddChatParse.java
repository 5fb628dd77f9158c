/*
 * Maps a response string to an AddChatSet through ParseBase.infoFromJson, returning null at once
 * for null or empty input.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.chat.add.AddChatSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class AddChatParse {

    public static AddChatSet parseJson(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)) return null;
        return ParseBase.infoFromJson(jsonStr,AddChatSet.class);
    }

}
