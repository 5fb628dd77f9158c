package cn.garmevio.photo.ui.search.activity;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.search.SearchUserItem;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** The search screen: a name typed on the users tab lists the users the server finds. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverSearchActivityTest {

    private static List<String> nicknames(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SearchUserItem) names.add(((SearchUserItem) adapter.getItem(i)).getNickname());
        }
        return names;
    }

    @Test
    public void findsUsersByName() throws Exception {
        StubServer.start();
        DiscoverSearchActivity activity = Robolectric.buildActivity(DiscoverSearchActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.poco_discover_search_viewpager)).setCurrentItem(1);
        waitFor(() -> activity.findViewById(R.id.fragment_search_user_refresh) != null);

        ((EditText) activity.findViewById(R.id.poco_discover_search_edit)).setText("bo");
        activity.findViewById(R.id.poco_discover_search_btn).performClick();
        final PtrWrapListView users = activity.findViewById(R.id.fragment_search_user_refresh);
        waitFor(() -> !nicknames(users.getListView().getAdapter()).isEmpty());
        List<String> names = nicknames(users.getListView().getAdapter());
        assertTrue(names.toString(), names.contains("bo") && !names.contains("ann"));
    }
}
