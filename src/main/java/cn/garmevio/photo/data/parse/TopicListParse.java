/*
 * Parses a topic list response into a UserAblumSet through ParseBase.listFromJson, and returns
 * null for a null or empty string without calling the parser.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.collect.UserAblumSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

/**
 * 专题列表数据解析.
 */

public class TopicListParse {

    public static UserAblumSet parseJson(String result) {
        UserAblumSet userAblumSet = null;
        if(!TextUtils.isEmpty(result)){
            userAblumSet = ParseBase.listFromJson(result, UserAblumSet.class);
        }
        return userAblumSet;
    }
}
