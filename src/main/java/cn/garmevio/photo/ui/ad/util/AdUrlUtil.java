/*
 * Percent-decodes an ad URL, then fills its __IP__, __IMEI__ and __MAC__ placeholders.
 */
package cn.garmevio.photo.ui.ad.util;

import android.net.Uri;

import cn.garmevio.photo.MyApplication;

import com.lurencun.android.system.b_2;

public class AdUrlUtil {

    public static String processURL(String url) {

        // Decoding comes first, so encoded placeholders are replaced too, and the substituted
        // values are inserted as they are, without re-encoding.
        url = Uri.decode(url);
        url = url.replace("__IP__", (new UserIpManager()).getUserIP());
        url = url.replace("__IMEI__", b_2.a(MyApplication.getAppContext()));
        url = url.replace("__MAC__", b_2.b(MyApplication.getAppContext()));
        return url;
    }
}
