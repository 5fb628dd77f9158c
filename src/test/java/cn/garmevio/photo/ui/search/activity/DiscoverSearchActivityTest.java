/*
 * Runs the search screen against StubServer, which each test starts anew. Each test picks a tab on
 * the pager and waits for that tab's list view to exist, then types into the shared search box and
 * presses the search button. names then reads the nickname of each user item, or the topic title
 * of each topic item, from the adapter in use. The cases are a name search, a second name search
 * sent while the first is pending or has just been answered, and a word searched for topics and
 * then for works.
 */
package cn.garmevio.photo.ui.search.activity;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.interview.ListItem;
import cn.garmevio.photo.data.model.search.SearchUserItem;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** The search screen: a name typed on the users tab lists the users the server finds, a word the topics and works. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverSearchActivityTest {

    /**
     * Returns an empty list for a null adapter or one with no matching items; items of other types
     * are skipped.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SearchUserItem) names.add(((SearchUserItem) adapter.getItem(i)).getNickname());
            if (adapter.getItem(i) instanceof ListItem) names.add(((ListItem) adapter.getItem(i)).getTopicTitle());
        }
        return names;
    }

    @Test
    public void findsUsersByName() throws Exception {
        StubServer.start();
        DiscoverSearchActivity activity = Robolectric.buildActivity(DiscoverSearchActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.poco_discover_search_viewpager)).setCurrentItem(1);
        // The tab's fragment view exists only after the pager has switched to it, so the search
        // waits until it does.
        waitFor(() -> activity.findViewById(R.id.fragment_search_user_refresh) != null);

        ((EditText) activity.findViewById(R.id.poco_discover_search_edit)).setText("bo");
        activity.findViewById(R.id.poco_discover_search_btn).performClick();
        final PtrWrapListView users = activity.findViewById(R.id.fragment_search_user_refresh);
        // Waits for any user at all, then checks that the answer is for bo only.
        waitFor(() -> !names(users.getListView().getAdapter()).isEmpty());
        List<String> names = names(users.getListView().getAdapter());
        // The list itself is the assertion message, so a failure shows which users were found.
        assertTrue(names.toString(), names.contains("bo") && !names.contains("ann"));
    }

    @Test
    public void aNameSearchedWhileTheLastIsPendingListsItsUsers() throws Exception {
        StubServer.start();
        DiscoverSearchActivity activity = Robolectric.buildActivity(DiscoverSearchActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.poco_discover_search_viewpager)).setCurrentItem(1);
        waitFor(() -> activity.findViewById(R.id.fragment_search_user_refresh) != null);

        EditText edit = activity.findViewById(R.id.poco_discover_search_edit);
        edit.setText("ann");
        activity.findViewById(R.id.poco_discover_search_btn).performClick();
        // the search for ann goes out; bo is searched while it is pending or has just been answered
        final PtrWrapListView users = activity.findViewById(R.id.fragment_search_user_refresh);
        // Waits until the first search is in flight or has already been answered, so that the
        // second search overlaps it or follows right after.
        waitFor(() -> users.isRefreshing() || !names(users.getListView().getAdapter()).isEmpty());
        edit.setText("bo");
        activity.findViewById(R.id.poco_discover_search_btn).performClick();
        // Once bo shows, ann must be absent: the later answer replaces the list rather than adding
        // to the earlier users.
        waitFor(() -> names(users.getListView().getAdapter()).contains("bo"));
        List<String> names = names(users.getListView().getAdapter());
        assertTrue(names.toString(), names.contains("bo") && !names.contains("ann"));
    }

    @Test
    public void findsTopicsAndWorksByWord() throws Exception {
        StubServer.start();
        DiscoverSearchActivity activity = Robolectric.buildActivity(DiscoverSearchActivity.class).setup().get();
        ViewPager pages = activity.findViewById(R.id.poco_discover_search_viewpager);
        // Tab 2 holds the topic results.
        pages.setCurrentItem(2);
        waitFor(() -> activity.findViewById(R.id.fragment_search_topics_refresh) != null);

        ((EditText) activity.findViewById(R.id.poco_discover_search_edit)).setText("人像");
        activity.findViewById(R.id.poco_discover_search_btn).performClick();
        final PtrWrapListView topics = activity.findViewById(R.id.fragment_search_topics_refresh);
        // Waits for the topic answer to fill the list before reading the titles.
        waitFor(() -> !names(topics.getListView().getAdapter()).isEmpty());
        List<String> titles = names(topics.getListView().getAdapter());
        assertTrue(titles.toString(), titles.contains("逆光人像的技巧"));

        // Tab 3 holds the works; its grid item appears once it shows the works found for the word
        // just searched.
        pages.setCurrentItem(3);
        waitFor(() -> activity.findViewById(R.id.newgraphy_grid_item_iv) != null);
        assertTrue(activity.findViewById(R.id.newgraphy_grid_item_iv) != null);

        // a word searched just after the last answer lists its works: two, and the footer
        ((EditText) activity.findViewById(R.id.poco_discover_search_edit)).setText("风光");
        activity.findViewById(R.id.poco_discover_search_btn).performClick();
        final PtrWrapRecyclerView works = activity.findViewById(R.id.fragment_search_work_rv);
        // The works list fills asynchronously, so the count is polled until it passes two.
        waitFor(() -> works.getRecyclerView().getAdapter().getItemCount() > 2);
        assertTrue(works.getRecyclerView().getAdapter().getItemCount() > 2);
    }
}
