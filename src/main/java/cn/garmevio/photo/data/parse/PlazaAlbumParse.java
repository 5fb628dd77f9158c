/*
 * Builds an AlbumListWrap from plaza album JSON using ParseBase.listFromJson, and returns null for
 * null or empty input.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.AlbumListWrap;
import cn.garmevio.photo.data.parse.base.ParseBase;

/**
 * 广场专辑列表动态解析
 */

public class PlazaAlbumParse {

    public static AlbumListWrap parseJson(String jsonStr) {
        AlbumListWrap albumListWrap = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            albumListWrap = ParseBase.listFromJson(jsonStr, AlbumListWrap.class);
        }
        return albumListWrap;
    }
}
