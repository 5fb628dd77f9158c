/*
 * Maps search results JSON to an InterviewSet through ParseBase.listFromJson; a null or empty
 * string is not parsed and gives null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.interview.InterviewSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

/**
 * 搜索作品或专辑 解析
 */

public class SearchTopicsParse {



    public static InterviewSet parseJSON(String jsonStr){
        InterviewSet InterviewSet = null;
        if(!TextUtils.isEmpty(jsonStr)){
            InterviewSet = ParseBase.listFromJson(jsonStr,InterviewSet.class);
        }
        return InterviewSet;
    }
}
