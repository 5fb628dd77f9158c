/*
 * Produces an InterviewSlideSet from a response string via ParseBase.listFromJson; a null or empty
 * string returns null without parsing.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.interview.slide.InterviewSlideSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class InterviewSlideParse
{

    public static InterviewSlideSet parseJson(String jsonStr)
    {
        if (TextUtils.isEmpty(jsonStr)) return null;
        return ParseBase.listFromJson(jsonStr,InterviewSlideSet.class);
    }

}
