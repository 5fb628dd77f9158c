/*
 * Turns boot ad JSON into a BootWrap with Gson; any parse exception is printed and swallowed, so
 * callers must handle a null result.
 */
package cn.garmevio.photo.ui.ad.parse;

import cn.garmevio.photo.ui.ad.model.boot.BootWrap;

import com.google.gson.Gson;

public class BootAdParse {

    public static BootWrap parseJson(String json) {
        BootWrap bootWrap = null;
        try {
            Gson gson = new Gson();
            bootWrap = gson.fromJson(json, BootWrap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bootWrap;
    }
}
