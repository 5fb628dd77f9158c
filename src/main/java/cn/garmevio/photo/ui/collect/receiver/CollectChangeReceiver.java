/*
 * Receives a broadcast carrying an item id and a collected flag, and copies that flag onto the
 * first entry with the same id in the held list of wall items, logging before and after.
 */
package cn.garmevio.photo.ui.collect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.garmevio.photo.data.model.discover.wall.ListItem;
import cn.garmevio.photo.util.EventLogger;

import java.util.Iterator;
import java.util.List;

@Deprecated
public class CollectChangeReceiver extends BroadcastReceiver {

    private List<ListItem> items;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        EventLogger.logWarning("CollectChangeReceiver", "onReceive");
        // A missing id extra reads as 0, which the check below treats as no item; a missing flag
        // reads as false.
        int itemId = intent.getIntExtra("itemId", 0);
        Boolean isCollected =  intent.getBooleanExtra("isCollected", false);
        if (itemId > 0 && items != null) {
            Iterator<ListItem> iterator = items.iterator();
            ListItem item;
            // Find the first item with the given id; stop if there is none
            do {
                // Running out of items without a match returns with nothing changed, so the second
                // log line only appears after a successful update.
                if (!iterator.hasNext()) {
                    return;
                }
                item = iterator.next();
            } while (item.getPhotoItemId() != itemId);
            item.setIsCollected(isCollected);
            EventLogger.logWarning("CollectChangeReceiver", "itemId:" + itemId);
        }
    }

}
