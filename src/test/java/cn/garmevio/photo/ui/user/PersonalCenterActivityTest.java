package cn.garmevio.photo.ui.user;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another user's page: the header shows the user from the server, and the follow button follows or unfollows them. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    @Test
    public void showsUserAndFollows() throws Exception {
        login("chen");

        Intent intent = new Intent(MyApplication.getAppContext(), PersonalCenterActivity.class);
        intent.putExtra(PersonalCenterActivity.EXTRA_POCO_ID, 100002);
        Activity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        final TextView nickname = (TextView) activity.findViewById(R.id.headvp_tv_nickname);
        waitFor(() -> "bo".contentEquals(nickname.getText()));
        assertEquals("bo", nickname.getText().toString());

        // The server may be shared with other tests, so the button starts in either state and must flip.
        final TextView follow = (TextView) activity.findViewById(R.id.focuson_tv_like);
        final String before = follow.getText().toString();
        activity.findViewById(R.id.focuson_layout).performClick();
        waitFor(() -> !before.contentEquals(follow.getText()));
        assertEquals("关注".equals(before) ? "已关注" : "关注", follow.getText().toString());
    }
}
