/*
 * Maps a response string to a LoginSet through ParseBase.infoFromJson, returning null for null or
 * empty input.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.login.LoginSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class LoginParse {

    public static LoginSet parseJson(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)) return null;
        return ParseBase.infoFromJson(jsonStr,LoginSet.class);
    }

}
