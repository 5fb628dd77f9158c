/*
 * Turns reply-list JSON into a ReplyListSet via ParseBase.listFromJson; null or empty input
 * returns null unparsed.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.reply.list.ReplyListSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class ReplyParse {

    public static ReplyListSet parseJson(String JSONStr) {
        ReplyListSet replyListSet = null;
        if(!TextUtils.isEmpty(JSONStr))
            replyListSet = ParseBase.listFromJson(JSONStr, ReplyListSet.class);

        return replyListSet;
    }

}
