/*
 * Follows the vision link into the photography screen and checks three things against the stub
 * server: the works load, the layout switch puts in a new adapter, and a channel chosen on the
 * channel screen narrows the works. The channel screen is built from the intent the photography
 * screen started for a result, its row is tapped by its text, and its result intent is handed back
 * through receiveResult. The helpers below serve other tests too: waitFor checks its condition
 * again after the shared wait, texts flattens the visible text of a view tree, and clickText taps
 * whatever handles a click on a given text.
 */
package cn.garmevio.photo.ui.discover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.blog.BlogDetailActivityTest;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * The photography screen that poco://vision/index.php opens: the server's works in a grid, the
 * switch to the list, and a channel picked in the channel screen narrowing the works to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PhotographyActivityTest {

    @Test
    public void visionLinkShowsWorksSwitchesLayoutAndFiltersByChannel() throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LinkNavigator.route(from, "poco://vision/index.php");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PhotographyActivity.class.getName(), next.getComponent().getClassName());
        final PhotographyActivity screen = Robolectric.buildActivity(PhotographyActivity.class, next).setup().get();

        // The works list is found by its tag inside the pager, where the fragment's layout puts
        // it.
        final RecyclerView hot = ((PtrWrapRecyclerView) screen.findViewById(R.id.activity_photography_viewpager)
                .findViewWithTag("fragment_graphy_rv")).getRecyclerView();
        waitFor(() -> hot.getAdapter().getItemCount() >= 11);
        RecyclerView.Adapter grid = hot.getAdapter();
        screen.findViewById(R.id.activity_photography_tv_switch).performClick();
        // The grid adapter is kept so the switch can be shown to install a different adapter
        // instance.
        assertNotEquals(grid, hot.getAdapter());
        // The works must appear again once the list layout is bound.
        waitFor(() -> texts(hot).contains("山口"));

        screen.findViewById(R.id.activity_photography_to_classification).performClick();
        // The channel screen is started for a result, so it comes from the for-result queue.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ClassificationActivity.class.getName(), pick.getComponent().getClassName());
        final ClassificationActivity channels = Robolectric.buildActivity(ClassificationActivity.class, pick).setup().get();
        final RecyclerView list = ((PtrWrapRecyclerView) channels.findViewById(R.id.activity_classification_rv)).getRecyclerView();
        waitFor(() -> texts(list).contains("动物"));
        clickText(list, "动物");
        // Choosing a channel closes the channel screen and leaves the choice in its result intent.
        assertTrue(channels.isFinishing());
        Intent result = shadowOf(channels).getResultIntent();
        assertEquals("动物", result.getStringExtra("channel"));

        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, result);
        // The button that opens the channel screen now shows the chosen channel.
        assertEquals("动物", ((TextView) screen.findViewById(R.id.activity_photography_to_classification)).getText());
        // The unfiltered work must be gone and one of the channel's works shown; either title
        // satisfies the check.
        waitFor(() -> !texts(hot).contains("山口") && (texts(hot).contains("猫") || texts(hot).contains("练习4")));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        BlogDetailActivityTest.waitFor(done);
        // Makes the test fail if the condition is still false once the shared wait returns.
        assertTrue(done.call());
    }

    /**
     * Visits the tree depth first; a view that isn't VISIBLE adds nothing, nor does anything under
     * it. Each TextView's text ends with '|', so a TextView "A" followed by a TextView "B" gives
     * "A|B|" and neighbouring texts never merge.
     */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    static void clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
            if (v.hasOnClickListeners()) {
                v.performClick();
            } else {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // A child of an AdapterView is tapped through performItemClick at its position,
                // since such rows often have no listener of their own.
                list.performItemClick(v, list.getPositionForView(v), 0);
            }
        } else if (v instanceof ViewGroup) {
            // The search carries on after a match, so every view whose text matches gets clicked.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), text);
        }
    }
}
