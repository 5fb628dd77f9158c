/*
 * Opens UserListActivity as user ann and waits until bo's row is shown. It then pulls to refresh
 * twice and checks that bo's row is still there.
 */
package cn.garmevio.photo.ui.user;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static cn.garmevio.photo.ui.discover.activity.PhotographyActivityTest.texts;
import static cn.garmevio.photo.ui.template.SecondContainerActivityTest.pull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The follow list: a pull loads it again into the rows already shown. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    @Test
    public void followListRefreshesTwice() throws Exception {
        login("ann");
        // The extra user_list_type set to 0 picks which list the activity loads.
        Intent intent = new Intent(MyApplication.getAppContext(), UserListActivity.class).putExtra("user_list_type", 0);
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        final PtrWrapListView list = activity.findViewById(R.id.poco_mycenter_listview);
        // Pulling before this wait would refresh a list that the first load has not yet filled.
        waitFor(() -> texts(list).contains("bo|"));
        // The second pull checks that a refresh run straight after another keeps the rows. Passing
        // texts(list) as the failure message below shows what the list held if the row is gone.
        pull(list);
        pull(list);
        assertTrue(texts(list), texts(list).contains("bo|"));
    }
}
