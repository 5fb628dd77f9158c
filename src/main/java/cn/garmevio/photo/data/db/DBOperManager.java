/*
 * Passes SearchHistoryKey values, matched by key_value, to calls on one a_2 handle built from a
 * Context and a name. Each b_2 exception is printed and swallowed. After that, isHasHistory
 * returns false, findAllHistory returns null, and the save and delete methods do nothing more.
 */
package cn.garmevio.photo.data.db;

import android.content.Context;

import com.c.a.a.c.e;
import com.c.a.a.c.h;
import com.c.a.a_2;
import com.c.a.b.b_2;

import java.util.List;

@Deprecated
public class DBOperManager {

    private a_2 DBUtils;
    private static DBOperManager mManager;

    private DBOperManager() {
    }

    /**
     * Only the first call's context and name are used; later calls get that same instance whatever
     * they pass.
     */
    public static DBOperManager getInstance(Context context, String name) {
        if (mManager == null) {
            mManager = new DBOperManager(context, name);
        }
        return mManager;
    }

    public DBOperManager(Context context, String dbName) {
        DBUtils = a_2.a(context, dbName);
    }

    public void saveKeyValue(String keyValue) {
        // Skips values the lookup already finds; if the lookup throws, isHasHistory gives false
        // and the call below still runs.
        if (!isHasHistory(keyValue)) {
            SearchHistoryKey key = new SearchHistoryKey();
            key.setKey_value(keyValue);
            try {
                DBUtils.a(key);
            } catch (b_2 e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isHasHistory(String keyValue) {
        try {
            // True only for a non-null result of the call made with the condition key_value =
            // keyValue; a NullPointerException also yields false.
            Object obj = DBUtils.a(e.a(
                    SearchHistoryKey.class).a("key_value", "=", keyValue));
            return obj != null;
        } catch (b_2 e) {
            e.printStackTrace();
        } catch (NullPointerException mE) {
            mE.printStackTrace();
        }
        return false;
    }

    public List<SearchHistoryKey> findAllHistory() {
        List<SearchHistoryKey> keys = null;
        try {
            keys = DBUtils.c(SearchHistoryKey.class);
        } catch (b_2 e) {
            e.printStackTrace();
        }
        return keys;

    }

    public void delectAllKeyValues() {
        try {
            DBUtils.a(SearchHistoryKey.class);
        } catch (b_2 e) {
            e.printStackTrace();
        }
    }

    public void delectKeyValueByKeyValues(SearchHistoryKey key) {
        try {
            // By key_value: a key added in this session still has id 0.
            DBUtils.a(SearchHistoryKey.class, h.a("key_value", "=", key.getKey_value()));
        } catch (b_2 e) {
            e.printStackTrace();
        }
    }
}
