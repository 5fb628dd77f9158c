/*
 * Stores posts (BlogRecord) and their images (ImageRecord) in _upload_blog.db through one static
 * handle. It answers questions about a user's drafts, uploads and submitted posts by filtering on
 * user_id, state, cid and parentId. init must run before the other methods: until then the handle
 * is null, and the methods wrapped in try blocks catch the exception, print it and return their
 * default. countUploads differs because it gets its own handle from the two-argument call. Images
 * are linked to a post by storing its cid as parentId, so every delete method here clears both.
 */
package cn.garmevio.photo.ui.send.history;

import android.content.Context;

import com.c.a.a.c.h;

import java.util.ArrayList;
import java.util.List;

public class UploadDao {
    private static com.c.a.a_2 db;

    public static int countUploads(Context context) {
        // Neither uses nor needs the static handle, and has no try block, so any exception reaches
        // the caller.
        com.c.a.a_2 db = com.c.a.a_2.a(context, "_upload_blog.db");
        return db.a().c();
    }

    public static boolean isNotOpen() {
        if (db == null) {
            return true;
        }
        return false;
    }

    /**
     * 初始化本地“草稿箱”
     */
    public static void init(Context context, int version, NoOpUpgradeListener listener) {
        // 数据库名称为:“_upload_blog.db”
        db = com.c.a.a_2.a(context, "_upload_blog.db", version, listener);
    }

    /**
     * 保存blog记录
     */
    public static boolean saveBlog(BlogRecord blog) {

        // Stays false for a null blog or when any call throws; becomes true once either branch
        // completes.
        boolean result = false;

        try {
            if (blog != null) {
                // Looks for a row with the same cid. Whether one is found decides between the call
                // conditioned on that cid and the one-argument call, so cid must be set before
                // saving.
                BlogRecord existing = db.a(com.c.a.a.c.e.a(BlogRecord.class).a("cid", "=", blog.getCid()));
                if (existing != null) {
                    db.a(blog, h.a("cid", "=", blog.getCid()));// 更新发布状态
                } else {
                    db.a(blog);
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 保存图片记录
     */
    public static boolean saveImage(String blogCid, ImageRecord image) {

        boolean result = false;

        try {

            // Existing rows are matched on both local path and parentId, so the same file saved
            // under two posts gives two rows. A null image throws inside the try, and the method
            // returns false.
            ImageRecord existing = db.a(com.c.a.a.c.e.a(ImageRecord.class)
                    .a("image_local_path", "=", image.getLocalPath())
                    .b("parentId", "=", blogCid));
            if (existing != null) {
                db.a(image, h.a("image_local_path", "=", image.getLocalPath()).b("parentId", "=", blogCid));// 更新发布状态
            } else {
                db.b(image);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取本用户最新的草稿Blog
     */
    public static BlogRecord getDraftBlog(Context context, int userId) {

        BlogRecord result = null;

        try {
            // Returns null when the call throws; state 0 is the draft value documented on
            // BlogRecord.
            result = db.a(com.c.a.a.c.e.a(BlogRecord.class)
                    .a("user_id", "=", userId)
                    .b("state", "=", 0));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取上传的or发送失败的blog
     */
    public static List<BlogRecord> getUploadingBlogs(int userId) {

        List<BlogRecord> result = null;

        try {
            // Returns null rather than an empty list when the call throws; hasUploadingBlogs
            // treats null and empty the same way.
            result = db.b(com.c.a.a.c.e.a(BlogRecord.class)
                    .a("user_id", "=", userId)
                    .b("state", ">=", 1)
                    .b("state", "<=", 3));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取本用户正在发送的Blog
     */
    public static BlogRecord getUploadingBlog(Context context, int userId) {

        BlogRecord result = null;

        try {
            result = db.a(com.c.a.a.c.e.a(BlogRecord.class)
                    .a("user_id", "=", userId)
                    .b("state", "=", 1));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 是否有本用户已经提交的博客
     */
    public static boolean hasSubmittedBlog(Context context, int userId) {

        boolean result = false;

        try {

            BlogRecord submitted = db.a(com.c.a.a.c.e.a(BlogRecord.class)
                    .a("user_id", "=", userId)
                    .b("state", "=", 2));

            if (submitted == null) {
                result = false;
            } else {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 是否有草稿
     */
    public static boolean hasDraftBlog(Context context, int userId) {

        BlogRecord draft = getDraftBlog(context, userId);
        if (draft == null) {
            return false;
        }

        return true;
    }

    /**
     * 是否有本用户正在发送或者发送失败的Blog
     */
    public static boolean hasUploadingBlogs(int userId) {

        List<BlogRecord> blogs = getUploadingBlogs(userId);
        if (blogs == null || blogs.size() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * 获取指定的的ImageRecord列表
     */
    @Deprecated
    public static ArrayList<ImageRecord> getPendingImagesByParent(String parentId) {

        ArrayList<ImageRecord> list = null;

        try {

            // The cast throws if the returned List is not an ArrayList; that exception is caught
            // and null is returned.
            list = (ArrayList<ImageRecord>) db.<ImageRecord>b(com.c.a.a.c.e.a(ImageRecord.class)
                    .a("parentId", "=", parentId)
                    .b("image_state", "=", 0)
                    .b("image_item_url", "=", null));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static List<ImageRecord> getImages(String parentId) {

        List<ImageRecord> list = null;

        try {

            list = db.b(com.c.a.a.c.e.a(ImageRecord.class)
                    .a("parentId", "=", parentId));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static boolean updateImageState(String parentId, String localPath, ImageRecord image) {

        // Starts as true; only an exception sets it to false.
        boolean result = true;

        try {

            // Rows are matched on parentId and local path; the extra string is the image_state
            // column name from ImageRecord's annotation.
            db.a(image, h.a("parentId", "=", parentId)
                    .b("image_local_path", "=", localPath), "image_state");

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 获取指定的待发送ImageRecord列表并重新保存
     */
    public static ArrayList<ImageRecord> takePendingImages(Context context, String cid) {

        ArrayList<ImageRecord> list = null;

        try {

            // Same conditions and cast as getPendingImagesByParent. If this throws, the next line
            // is skipped and null is returned.
            list = (ArrayList<ImageRecord>) db.<ImageRecord>b(com.c.a.a.c.e.a(ImageRecord.class)
                    .a("parentId", "=", cid)
                    .b("image_state", "=", 0)
                    .b("image_item_url", "=", null));

            db.b(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static void deleteUserBlogsByCid(Context context, int userId, String cid) {

        try {

            // Matches on both user and cid, so another user's post with the same cid is left
            // alone.
            List<BlogRecord> list = db.b(com.c.a.a.c.e.a(BlogRecord.class).a("user_id", "=", userId).b("cid", "=", cid));
            if (list != null && list.size() > 0) {
                int size = list.size();
                // For each post, its images (parentId equal to its cid) are handled before the
                // post itself. An exception stops the loop: earlier posts are already processed
                // and later ones stay as they were.
                for (int i = 0; i < size; i++) {
                    BlogRecord blog = list.get(i);
                    db.a(ImageRecord.class, h.a("parentId", "=", blog.getCid()));// 删除关联的图片记录
                    db.c(blog); // 删除Blog
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllUserBlogs(Context context, int userId) {

        try {

            // Same per-post order as deleteUserBlogsByCid, applied to all of the user's posts
            // whatever their state.
            List<BlogRecord> list = db.b(com.c.a.a.c.e.a(BlogRecord.class).a("user_id", "=", userId));
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    BlogRecord blog = list.get(i);
                    db.a(ImageRecord.class, h.a("parentId", "=", blog.getCid()));// 删除关联的图片记录
                    db.c(blog); // 删除Blog
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteBlogAndImages(String cid) {

        try {

            // Unlike the per-user deletes, there is no user_id filter: every post with this cid
            // and every image whose parentId is this cid are targeted, post first.
            db.a(BlogRecord.class, h.a("cid", "=", cid));
            db.a(ImageRecord.class, h.a("parentId", "=", cid));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取已经发布成功的草稿列表
     */
    public static List<BlogRecord> getFinishedBlogs() {

        // Starts as an empty list, so an exception from the call still leaves a non-null result.
        List<BlogRecord> list = new ArrayList<BlogRecord>();

        try {

            list = db.b(com.c.a.a.c.e.a(BlogRecord.class).a("state", "=", 4));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

}
