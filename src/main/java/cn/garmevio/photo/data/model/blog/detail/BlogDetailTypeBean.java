package cn.garmevio.photo.data.model.blog.detail;

/**
 * One row of the work detail list: layoutType picks the row view (1 head, 2 photos, 3 text, 4 tags,
 * 5 count, 6 comment, 7 more, 8 ad) and mObject carries its data.
 */
public class BlogDetailTypeBean {
    public int layoutType;
    public Object mObject;
}
