/*
 * Produces an InterviewSet from a response string via ParseBase.listFromJson, or null when the
 * string is null or empty.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.interview.InterviewSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class InterviewParse {

    public static InterviewSet parseJson(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)) return null;
        return ParseBase.listFromJson(jsonStr,InterviewSet.class);
    }

}
