/*
 * Parses relation JSON into a RelationSet through ParseBase.infoFromJson, returning null when the
 * text is null or empty.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.center.relation.RelationSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class RelationParse {

    public static RelationSet parseJson(String JSONStr) {
        RelationSet set = null;
        if(!TextUtils.isEmpty(JSONStr)) {
            set = ParseBase.infoFromJson(JSONStr, RelationSet.class);
        }
        return set;
    }

}
