package cn.garmevio.photo.ui.photo.browse;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.openWork;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photos of a work, opened from its detail: one page each, and a like that the other screens hear of. */
@RunWith(RobolectricTestRunner.class)
public class ViewBlogPhotoActivityTest {

    @Test
    public void pagesThroughPhotosAndLikes() throws Exception {
        login("ann");
        // 猫, chen's work of two photos in the seed.
        final BlogDetailActivity detail = openWork(212, 100003);
        final RadioButton like = detail.findViewById(R.id.blog_text_ok);
        waitFor(() -> like.getText().length() > 0 && detail.findViewById(R.id.blog_image) != null);
        detail.findViewById(R.id.blog_image).performClick();
        Intent viewIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ViewBlogPhotoActivity.class.getName(), viewIntent.getComponent().getClassName());
        settle();

        ViewBlogPhotoActivity viewer = Robolectric.buildActivity(ViewBlogPhotoActivity.class, viewIntent).setup().get();
        assertEquals(2, viewer.photoAdapter.getCount());
        TextView title = viewer.findViewById(R.id.title_tv);
        assertEquals("1/2", title.getText().toString());
        viewer.viewPager.setCurrentItem(1);
        assertEquals("2/2", title.getText().toString());

        viewer.findViewById(R.id.voteBtn).performClick();
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent vote = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.VOTE_CHANGE", vote.getAction());
        assertEquals(212, vote.getIntExtra("actId", 0));
        assertTrue(vote.getBooleanExtra("hasVote", false));
    }
}
