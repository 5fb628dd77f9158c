/*
 * Parses a user center response into a UserInfoSet through ParseBase.otherFromJson, and returns
 * null for a null or empty string without calling the parser.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.center.UserInfoSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

/**
 * 用户中心页参数解析类.
 */

public class UserCenterParse {

    public static UserInfoSet jsonParse(String result) {
        UserInfoSet userInfoSet = null;
        if(!TextUtils.isEmpty(result)){
            userInfoSet = ParseBase.otherFromJson(result, UserInfoSet.class);
        }
        return userInfoSet;
    }
}
