/*
 * Turns blog ad JSON into a BlogAdWrap with Gson; any parse exception is printed and swallowed, so
 * callers receive null instead.
 */
package cn.garmevio.photo.ui.ad.parse;

import cn.garmevio.photo.ui.ad.model.blog.BlogAdWrap;

import com.google.gson.Gson;

/**
 * 博客广告解析类
 */
public class BlogAdParse {

    public static BlogAdWrap parseJson(String json) {
        BlogAdWrap adWrap = null;
        try {
            Gson gson = new Gson();
            adWrap = gson.fromJson(json,BlogAdWrap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adWrap;
    }
}
