package cn.garmevio.photo.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The search history as the search screens use it: kept across openings, no duplicates, delete one, clear. */
@RunWith(RobolectricTestRunner.class)
public class DBOperManagerTest {

    private static List<String> keys(DBOperManager db) {
        List<String> list = new ArrayList<>();
        for (SearchHistoryKey key : db.findAllHistory()) {
            list.add(key.getKey_value());
        }
        return list;
    }

    @Test
    public void historyIsKeptOnceInOrderAndCanBeDeleted() {
        DBOperManager db = new DBOperManager(RuntimeEnvironment.getApplication(), "history.db");
        db.saveKeyValue("sunset");
        db.saveKeyValue("portrait");
        db.saveKeyValue("sunset");
        assertTrue(db.isHasHistory("portrait"));
        assertFalse(db.isHasHistory("street"));

        DBOperManager reopened = new DBOperManager(RuntimeEnvironment.getApplication(), "history.db");
        assertEquals(List.of("sunset", "portrait"), keys(reopened));

        // the screens delete the key they built themselves when the word was searched (no row id)
        SearchHistoryKey shown = new SearchHistoryKey();
        shown.setKey_value("sunset");
        reopened.delectKeyValueByKeyValues(shown);
        assertEquals(List.of("portrait"), keys(reopened));

        reopened.delectAllKeyValues();
        assertTrue(reopened.findAllHistory().isEmpty());
    }
}
