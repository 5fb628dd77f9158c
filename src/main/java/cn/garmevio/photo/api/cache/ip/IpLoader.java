/*
 * Stores one raw JSON string under a single key of the domain_ip preferences; getIpJson returns
 * null until saveIpJson has run, and each save replaces the previous value.
 */
package cn.garmevio.photo.api.cache.ip;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存上传域名对应的IP列表（服务器返回的原始JSON）
 */
public class IpLoader {
    private SharedPreferences sp;

    public IpLoader(Context context) {
        sp = context.getSharedPreferences("domain_ip", Context.MODE_PRIVATE);
    }

    public String getIpJson() {
        return sp.getString("ip_json", null);
    }

    public void saveIpJson(String json) {
        sp.edit().putString("ip_json", json).apply();
    }
}
