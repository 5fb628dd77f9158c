/*
 * Maps push settings JSON to a PushSet with ParseBase.otherFromJson; null or empty input gives
 * null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.center.push.PushSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class PushParse {

    public static PushSet parseJson(String JSONStr) {
        PushSet set = null;
        if(!TextUtils.isEmpty(JSONStr)) {
            set = ParseBase.otherFromJson(JSONStr, PushSet.class);
        }
        return set;
    }

}
