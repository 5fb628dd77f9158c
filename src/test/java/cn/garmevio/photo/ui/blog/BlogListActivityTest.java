/*
 * Drives the tag list screen against the stub server and reads the shown works back out of its
 * list adapter. Each test routes a tag link from a bare host activity, takes the intent the router
 * started from Robolectric's shadow, and builds BlogListActivity from that intent, so the screen
 * gets exactly the extras the router puts in. The second test logs in, deletes the one tagged work
 * on the server, triggers a refresh and waits until the adapter holds no works.
 */
package cn.garmevio.photo.ui.blog;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.deleteWork;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** A tag link opens the list of the works that carry the tag; a refresh drops a work deleted since. */
@RunWith(RobolectricTestRunner.class)
public class BlogListActivityTest {

    /**
     * Walks every adapter position and keeps only ListItem entries, so any other kind of entry the
     * adapter reports is not counted; an empty adapter gives an empty list.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ListItem) titles.add(((ListItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void tagLinkListsTheTaggedWorks() throws Exception {
        StubServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Routing only asks the host to start an activity, and under Robolectric nothing launches,
        // so the started intent is read back from the shadow and the screen is built from it by
        // hand.
        LinkNavigator.route(host, "poco://act_list.php?type=tag&genus=风光");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BlogListActivity.class.getName(), intent.getComponent().getClassName());

        BlogListActivity list = Robolectric.buildActivity(BlogListActivity.class, intent).setup().get();
        // The screen's title shows the genus value carried in the link.
        assertEquals("风光", ((TextView) list.findViewById(R.id.poco_login_title)).getText().toString());
        final PtrWrapListView works = list.findViewById(R.id.poco_attention_list_pull_refresh_view);
        // The works load asynchronously, so the test waits for at least two before reading titles;
        // reading right after setup could find an empty adapter.
        waitFor(() -> titles(works.getListView().getAdapter()).size() >= 2);
        List<String> titles = titles(works.getListView().getAdapter());
        assertTrue(titles.toString(), titles.contains("山口") && titles.contains("湖边"));
        // The list must hold only works that carry the tag.
        assertTrue(titles.toString(), !titles.contains("午后"));
    }

    @Test
    public void tagListRefreshedAfterItsOnlyWorkIsDeletedShowsNone() throws Exception {
        login("ann");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinkNavigator.route(host, "poco://act_list.php?type=tag&genus=街拍");
        BlogListActivity list = Robolectric.buildActivity(BlogListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final PtrWrapListView works = list.findViewById(R.id.poco_attention_list_pull_refresh_view);
        // one work carries the tag 街拍 in the seed, ann's 街角
        waitFor(() -> titles(works.getListView().getAdapter()).size() == 1);
        // The exact string "[街角]" proves there is one work, not merely that this title is among
        // them.
        assertEquals("[街角]", titles(works.getListView().getAdapter()).toString());
        ListAdapter adapter = works.getListView().getAdapter();
        // With exactly one ListItem in the adapter, keeping the last match found gives that work.
        ListItem only = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ListItem) only = (ListItem) adapter.getItem(i);
        }

        deleteWork(only.getActId(), 100001);
        // The refresh must fetch the list from the server again, so the deleted work can only
        // vanish if the server no longer returns it.
        works.autoRefresh();
        waitFor(() -> titles(works.getListView().getAdapter()).isEmpty());
        assertEquals("[]", titles(works.getListView().getAdapter()).toString());
    }
}
