package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's store of a platform's sign-in data (see Platform).
 */
public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<>();

    public String getUserId() {
        return get("userID");
    }

    public String getToken() {
        return get("token");
    }

    public String get(String key) {
        return values.get(key);
    }

    void clear() {
        values.clear();
    }

    boolean isValid() {
        return getToken() != null;
    }
}
