/*
 * Keeps one IPv4 address string in private shared preferences. updateIP scans the device's network
 * interfaces and stores the first address that passes its filter, and getUserIP reads the stored
 * value back. A read before any successful update gets the empty default.
 */
package cn.garmevio.photo.ui.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.photo.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 用户 IP：广告请求和广告监测链接中的 __IP__ 使用。
 */
public class UserIpManager {
    private static final String PREFS_NAME = "ad_user_ip";
    private static final String KEY_IP = "ip";

    /**
     * The preferences are looked up again through the application context on each call, so the
     * manager holds no Context or cached reference of its own.
     */
    private SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 已保存的用户 IP，未知时为空字符串
     */
    public String getUserIP() {
        return prefs().getString(KEY_IP, "");
    }

    /**
     * 取本机当前网络的 IPv4 地址并保存
     */
    public void updateIP() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Loopback and IPv6 addresses are skipped. The first match in interface
                    // enumeration order is stored, and the return ends the scan.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        prefs().edit().putString(KEY_IP, address.getHostAddress()).apply();
                        return;
                    }
                }
            }
        } catch (SocketException e) {
            // On a SocketException nothing is written, so any address saved earlier stays in
            // place.
            e.printStackTrace();
        }
    }
}
