/*
 * Turns plaza album detail JSON into a CollectListSet through ParseBase.listFromJson; null or
 * empty text is not parsed and gives null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.collect.list.CollectListSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

/**
 * 广场专辑列表动态解析
 */

public class PlazaAlbumDetailParse {

    public static CollectListSet parseJson(String jsonStr) {
        CollectListSet CollectListSet = null;
        if (!TextUtils.isEmpty(jsonStr))
            CollectListSet = ParseBase.listFromJson(jsonStr, CollectListSet.class);

        return CollectListSet;
    }
}
