/*
 * Maps photo-plaza JSON to a PhotoPlazaSet with ParseBase.listFromJson, returning null when the
 * input is null or empty.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.discover.wall.PhotoPlazaSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

/**
 * 摄影广场
 */

public class PhotoPlazaParser {
	public static PhotoPlazaSet parseJson(String jsonStr) {
        PhotoPlazaSet plazaSet = null;
		if(!TextUtils.isEmpty(jsonStr))
			plazaSet = ParseBase.listFromJson(jsonStr, PhotoPlazaSet.class);
		return plazaSet;
	}
}
