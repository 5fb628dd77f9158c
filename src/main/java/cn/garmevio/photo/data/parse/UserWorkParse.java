/*
 * Parses a user works response into a UserActSet through ParseBase.listFromJson, and returns null
 * for a null or empty string without calling the parser.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.center.useract.UserActSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

/**
 * 用户(作品)中心参数解析.
 */

public class UserWorkParse {

    public static UserActSet jsonParse(String result) {
        UserActSet userActSet = null;
        if(!TextUtils.isEmpty(result)){
            userActSet = ParseBase.listFromJson(result, UserActSet.class);
        }
        return userActSet;
    }
}
