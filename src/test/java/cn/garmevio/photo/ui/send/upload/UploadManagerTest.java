/*
 * Publishes a work end to end. A 320 by 240 JPEG is written to the cache, a state-1 blog record
 * with it as cover is saved, and UploadManager queues and starts the upload. A listener records
 * the finishing index, or -1 on failure. The test waits on it, then opens the new work's detail
 * screen.
 */
package cn.garmevio.photo.ui.send.upload;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.send.history.BlogRecord;
import cn.garmevio.photo.ui.send.history.ImageRecord;
import cn.garmevio.photo.ui.send.history.NoOpUpgradeListener;
import cn.garmevio.photo.ui.send.history.UploadDao;
import cn.garmevio.photo.ui.send.upload2.UploadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A submitted work is uploaded in the background: its photo goes to the image service, then the work is published,
 * and its detail opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    @Test
    public void submittedWorkIsPublished() throws Exception {
        login("ann");

        File photo = new File(MyApplication.getAppContext().getCacheDir(), "sea.jpg");
        // 320 by 240 is the 4:3 shape that the detail check at the end relies on; a fresh
        // TYPE_INT_RGB image is all black.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        UploadDao.init(MyApplication.getAppContext(), 1, new NoOpUpgradeListener());
        BlogRecord blog = new BlogRecord();
        blog.setCid("upload-1");
        blog.setUserId(TokenStore.getInstance().getUserId());
        blog.setState(1);
        blog.setTitle("海边");
        blog.setCategoryName("风光");
        ImageRecord image = new ImageRecord();
        image.setLocalPath(photo.getAbsolutePath());
        image.setCover(true);
        image.setBlog(blog);
        // The image is keyed by the blog's cid, upload-1, and linked to the record through
        // setBlog.
        UploadDao.saveImage("upload-1", image);
        UploadDao.saveBlog(blog);

        // Stays 0 until the listener fires, so any non-zero value, a finishing index or -1 for a
        // failure, ends the wait.
        final int[] published = {0};
        UploadManager.getInstance().setListener(new UploadListener() {
            public void uploadFail(String path, int index, int errorCode) {
                published[0] = -1;
            }

            public void uploadFinish(String path, int index) {
                published[0] = index;
            }

            public void uploadProcess(String path, int index, int percent) {
            }

            public void uploadSingleImgProcess(float percent) {
            }

            public void uploadStart(String path, int index, int size) {
            }
        });
        assertEquals(0, UploadManager.getInstance().addDraft(blog));
        assertEquals(0, UploadManager.getInstance().startNextUpload());
        waitFor(() -> published[0] != 0);
        // Rules out the failure value -1; the positive index is then used as the work's id.
        assertTrue("photo id " + published[0], published[0] > 0);

        // The new work's detail lays out its one 4:3 photo across the row.
        ListItem work = new ListItem();
        // Only the id and owner are set, which the test expects to be enough for the detail screen
        // to load the work.
        work.setActId(published[0]);
        work.setUserId(TokenStore.getInstance().getUserId());
        Intent intent = new Intent(MyApplication.getAppContext(), BlogDetailActivity.class).putExtra("item_blog", work);
        final BlogDetailActivity detail = Robolectric.buildActivity(BlogDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.blog_image) != null && detail.findViewById(R.id.blog_image).getWidth() > 0);
        View shown = detail.findViewById(R.id.blog_image);
        // The image's width must match its parent's to within 8 px, so it fills the row.
        assertEquals(((View) shown.getParent()).getWidth(), shown.getWidth(), 8);
    }
}
