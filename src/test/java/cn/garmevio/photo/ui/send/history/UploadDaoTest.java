/*
 * Saves five blog records for two users in mixed states and checks that the query for user 7
 * returns only that user's two non-draft records.
 */
package cn.garmevio.photo.ui.send.history;

import static org.junit.Assert.assertEquals;

import cn.garmevio.photo.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The uploads resumed at start are this user's blogs in states 1 to 3, never another user's nor a draft. */
@RunWith(RobolectricTestRunner.class)
public class UploadDaoTest {

    private static void save(String cid, int userId, int state) {
        BlogRecord blog = new BlogRecord();
        blog.setCid(cid);
        blog.setUserId(userId);
        blog.setState(state);
        UploadDao.saveBlog(blog);
    }

    @Test
    public void uploadingBlogsAreOnlyThisUsers() {
        UploadDao.init(MyApplication.getAppContext(), 1, new NoOpUpgradeListener());
        save("mine-draft", 7, 0);
        save("mine-uploading", 7, 1);
        save("mine-failed", 7, 3);
        save("other-published", 8, 2);
        save("other-failed", 8, 3);

        // User 7 has states 0, 1 and 3, and only 1 and 3 count, so the expected size is 2; the
        // loop checks that neither of user 8's records slipped in.
        List<BlogRecord> blogs = UploadDao.getUploadingBlogs(7);
        assertEquals(2, blogs.size());
        for (BlogRecord blog : blogs) {
            assertEquals(7, blog.getUserId());
        }
    }
}
