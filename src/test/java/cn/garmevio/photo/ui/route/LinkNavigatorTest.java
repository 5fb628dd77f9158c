package cn.garmevio.photo.ui.route;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.blog.BlogListActivity;
import cn.garmevio.photo.ui.blog.BlogTextActivity;
import cn.garmevio.photo.ui.collect.activity.PlazaAlbumDetailActivity;
import cn.garmevio.photo.ui.discover.activity.BestPocoerActivity;
import cn.garmevio.photo.ui.discover.activity.CompetitionActivity;
import cn.garmevio.photo.ui.discover.activity.CompetitionDetailActivity;
import cn.garmevio.photo.ui.discover.activity.ExtremeActivity;
import cn.garmevio.photo.ui.discover.activity.InterviewActivity;
import cn.garmevio.photo.ui.discover.activity.PhotoPlazaActivity;
import cn.garmevio.photo.ui.discover.activity.PhotographyActivity;
import cn.garmevio.photo.ui.discover.activity.SkillActivity;
import cn.garmevio.photo.ui.discover.activity.VideoListActivity;
import cn.garmevio.photo.ui.search.activity.SearchTopicsActivity;
import cn.garmevio.photo.ui.template.SecondContainerActivity;
import cn.garmevio.photo.ui.user.PersonalCenterActivity;
import cn.garmevio.photo.ui.web.PocoWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each kind of link goes to its own screen with the link's parameters. */
@RunWith(RobolectricTestRunner.class)
public class LinkNavigatorTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a new activity whose
     * list of started intents is empty.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /**
     * The link is used as the assertion message, so a failure names the link that was routed
     * wrong.
     */
    private Intent open(String link, Class<?> screen) {
        LinkNavigator.route(activity, link);
        // getNextStartedActivity removes the intent it returns, so each routed link is checked
        // against its own started intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(link, screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void routesEachLinkKindToItsScreen() {
        // A plain web link opens the in-app web screen, with the whole link as "url".
        assertEquals("http://m.photo.example/a.php",
                open("http://m.photo.example/a.php", PocoWebActivity.class).getStringExtra("url"));
        // For outer_web only the data of the started intent is checked: it must be the url
        // parameter's value, everything after "url=".
        LinkNavigator.route(activity, "poco://outer_web?url=http://m.photo.example/b.php");
        assertEquals("http://m.photo.example/b.php", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals("tag", open("poco://act_list.php?type=tag&genus=sky", BlogListActivity.class)
                .getStringExtra("extra_in_bloglist_type"));
        // act_id and member_id become the work's act id and user id.
        ListItem blog = (ListItem) open("poco://act_detail.php?act_id=5&member_id=7", BlogDetailActivity.class)
                .getSerializableExtra("item_blog");
        assertEquals(5, blog.getActId());
        assertEquals(7, blog.getUserId());
        // member_id is passed on as the personal center's EXTRA_POCO_ID.
        assertEquals(7, open("poco://user_detail.php?member_id=7", PersonalCenterActivity.class)
                .getIntExtra(PersonalCenterActivity.EXTRA_POCO_ID, 0));
        open("poco://vision/index.php", PhotographyActivity.class);
        open("poco://like/index.php", PhotoPlazaActivity.class);
        assertEquals("portrait", open("poco://skill/index.php?genus=portrait", SkillActivity.class)
                .getStringExtra("jiqiao_genus"));
        open("poco://x/index.php?genus=g", ExtremeActivity.class);
        open("poco://interview/index.php?genus=g", InterviewActivity.class);
        // type_id is passed on as the int extra "bestpocoer_genus".
        assertEquals(3, open("poco://best_pocoer/index.php?type_id=3", BestPocoerActivity.class)
                .getIntExtra("bestpocoer_genus", 0));
        open("poco://active/index.php", CompetitionActivity.class);
        assertEquals(9, open("poco://active/detail.php?active_id=9", CompetitionDetailActivity.class)
                .getIntExtra("competition_active_id", 0));
        open("poco://collect/collect_list.php?topic_id=1&member_id=7", PlazaAlbumDetailActivity.class);
        // The title and content parameters go to the text screen; content ends up in
        // "blog_content".
        assertEquals("b", open(LinkNavigator.blankFullTextUrl + "?title=a&content=b", BlogTextActivity.class)
                .getStringExtra("blog_content"));
        open("poco://template.php?page_id=3", SecondContainerActivity.class);
        open("poco://search_special_topic_list.php?keyword=k", SearchTopicsActivity.class);
        open("poco://dynamic/index.php?genus=g", VideoListActivity.class);
    }

    /**
     * Even with content left empty, the link still opens the text screen and keeps title "a".
     */
    @Test
    public void parameterWithAnEmptyValueKeepsTheLink() {
        // a system notice without content, as SystemNoticeActivity builds its link
        assertEquals("a", open(LinkNavigator.blankFullTextUrl + "?title=a&content=", BlogTextActivity.class)
                .getStringExtra("blog_title"));
    }

    @Test
    public void workLinkWithoutItsAuthorOpensTheWork() {
        // Without member_id the link still opens the detail, and the act id 5 is kept.
        assertEquals(5, ((ListItem) open("poco://act_detail.php?act_id=5", BlogDetailActivity.class)
                .getSerializableExtra("item_blog")).getActId());
    }
}
