/*
 * Maps a response string to an AddReplySet through ParseBase.infoFromJson, returning null at once
 * for null or empty input.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.reply.add.AddReplySet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class AddReplyParse {

    public static AddReplySet parseJson(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)) return null;
        return ParseBase.infoFromJson(jsonStr,AddReplySet.class);
    }
}
