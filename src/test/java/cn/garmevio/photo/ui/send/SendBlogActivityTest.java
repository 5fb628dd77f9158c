package cn.garmevio.photo.ui.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.send.PocoPlaceParams;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.send.history.BlogRecord;
import cn.garmevio.photo.ui.send.history.NoOpUpgradeListener;
import cn.garmevio.photo.ui.send.history.UploadDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Reopening the publish screen from a saved draft restores its place with latitude and longitude in their places. */
@RunWith(RobolectricTestRunner.class)
public class SendBlogActivityTest {

    private static PocoPlaceParams openDraft() throws Exception {
        Intent intent = new Intent(MyApplication.getAppContext(), SendBlogActivity.class);
        intent.putExtra("is get db", true);
        SendBlogActivity activity = Robolectric.buildActivity(SendBlogActivity.class, intent).setup().get();
        Field place = SendBlogActivity.class.getDeclaredField("place");
        place.setAccessible(true);
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return (PocoPlaceParams) place.get(activity);
    }

    @Test
    public void draftKeepsLatitudeAndLongitude() throws Exception {
        TokenStore.getInstance(MyApplication.getAppContext()).saveToken(100001, "token", "refresh", 4102444800L);
        UploadDao.init(MyApplication.getAppContext(), 1, new NoOpUpgradeListener());
        // No draft yet: the screen opens empty.
        assertNull(openDraft());

        BlogRecord draft = new BlogRecord();
        draft.setCid("draft-1");
        draft.setUserId(100001);
        draft.setState(0);
        draft.setTitle("外滩");
        draft.setLocationAddr("外滩");
        draft.setXCoordinate(121.49);
        draft.setYCoordinate(31.24);
        UploadDao.saveBlog(draft);

        PocoPlaceParams place = openDraft();
        assertNotNull(place);
        assertEquals("外滩", place.getTitle());
        assertEquals(31.24, place.getLatitude(), 1e-9);
        assertEquals(121.49, place.getLongitude(), 1e-9);
    }
}
