/*
 * Covers where a work was taken, on the publish screen and in the place search. The draft test
 * saves a record through UploadDao, reopens the publish screen and reads its private place field
 * by reflection. The two search tests open POISearchActivity with or without the user's position,
 * grant its permissions and poll its list until the stub results show. Picking a row returns the
 * place in the activity's result intent.
 */
package cn.garmevio.photo.ui.send;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.send.PocoPlaceParams;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.send.history.BlogRecord;
import cn.garmevio.photo.ui.send.history.NoOpUpgradeListener;
import cn.garmevio.photo.ui.send.history.UploadDao;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import com.gardenix.lib.msgs.ChatGroupPageTest;

import launcher.GpsReceiver;

/**
 * The publish screen's place: reopening a saved draft restores it with latitude and longitude in their places, and the
 * place search finds a place by keyword, or locates the user (through the device's GPS) and lists the places around.
 */
@RunWith(RobolectricTestRunner.class)
public class SendBlogActivityTest {

    /**
     * Opens the publish screen in draft-restoring mode and returns its place field, which stays
     * null when no draft is found.
     */
    private static PocoPlaceParams openDraft() throws Exception {
        Intent intent = new Intent(MyApplication.getAppContext(), SendBlogActivity.class);
        intent.putExtra("is get db", true);
        SendBlogActivity activity = Robolectric.buildActivity(SendBlogActivity.class, intent).setup().get();
        // The field is private, so it is read by reflection.
        Field place = SendBlogActivity.class.getDeclaredField("place");
        place.setAccessible(true);
        // Idles the main looper for a fixed 3 seconds instead of waiting on a condition, because
        // null is a valid answer here and could not be told apart from a load still in progress.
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
        // Same user id as the saved token, so the draft is the logged-in user's.
        draft.setUserId(100001);
        draft.setState(0);
        draft.setTitle("外滩");
        draft.setLocationAddr("外滩");
        // X holds the longitude, 121.49, and Y the latitude, 31.24; the assertions below check
        // that the restored place swaps neither.
        draft.setXCoordinate(121.49);
        draft.setYCoordinate(31.24);
        UploadDao.saveBlog(draft);

        PocoPlaceParams place = openDraft();
        assertNotNull(place);
        assertEquals("外滩", place.getTitle());
        assertEquals(31.24, place.getLatitude(), 1e-9);
        assertEquals(121.49, place.getLongitude(), 1e-9);
    }

    @Test
    public void placeSearchFindsByKeyword() throws Exception {
        // Opened as the publish screen opens it, with where the user is (by 西湖, Hangzhou).
        PocoPlaceParams here = new PocoPlaceParams();
        here.setLatitude(30.25);
        here.setLongitude(120.15);
        here.setCityCode("0571");
        Intent intent = new Intent(MyApplication.getAppContext(), POISearchActivity.class);
        intent.putExtra("userPlace", here);
        final POISearchActivity search = Robolectric.buildActivity(POISearchActivity.class, intent).setup().get();
        // Granted after setup, so the permissions are in place before the search click below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(search.permissions); // the user allows them
        ((EditText) search.findViewById(R.id.search_place_edit)).setText("外滩");
        search.findViewById(R.id.poco_discover_search_btn).performClick();
        final ListView list = ((PtrWrapListView) search.findViewById(R.id.search_places_list)).getListView();
        final TextView[] found = {null};
        // Polls the list for a building-name TextView reading 外滩; such rows appear only once the
        // stub search result arrives.
        waitFor(() -> {
            for (TextView t : ChatGroupPageTest.find(list, TextView.class)) {
                if (t.getId() == R.id.place_building_tv && "外滩".contentEquals(t.getText())) found[0] = t;
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        // Picking it hands the place, with where it is, back to the publish screen.
        int row = list.getPositionForView(found[0]);
        // ListView only has children for visible rows, so the adapter position is turned into a
        // child index by subtracting the first visible position.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        PocoPlaceParams place = (PocoPlaceParams) shadowOf(search).getResultIntent().getSerializableExtra("placeParams");
        assertEquals("外滩", place.getTitle());
        // The latitude must be the found place's, about 31.24, not the 30.25 passed in as where
        // the user is.
        assertEquals(31.24, place.getLatitude(), 0.01);
    }

    @Test
    public void placeSearchLocatesAndListsPlacesAround() throws Exception {
        // Opened without where the user is: it locates, and the device's GPS has a fix in central Beijing.
        GpsReceiver.install();
        ActivityController<POISearchActivity> controller = Robolectric.buildActivity(POISearchActivity.class,
                new Intent(MyApplication.getAppContext(), POISearchActivity.class));
        // controller.get() returns the activity before onCreate runs, so the permissions are
        // granted before setup starts locating.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(controller.get().permissions);
        final ListView list = ((PtrWrapListView) controller.setup().get().findViewById(R.id.search_places_list)).getListView();
        waitFor(() -> ChatGroupPageTest.hasText(list, "天安门广场"));
        assertNotNull(ChatGroupPageTest.findText(list, "故宫博物院"));
    }
}
