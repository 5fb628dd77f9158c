/*
 * Hands a non-empty response string to ParseBase.listFromJson to build an IpSet; null or empty
 * input returns null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.appinfo.ip.IpSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class IpParse {

    public static IpSet parseJson(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)) return null;
        return ParseBase.listFromJson(jsonStr,IpSet.class);
    }
}
