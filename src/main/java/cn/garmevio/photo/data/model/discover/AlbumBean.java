package cn.garmevio.photo.data.model.discover;

/**
 * An album of the photo plaza: url is its cover; userId, avatar and nickname are its owner.
 */
public class AlbumBean {

    private int topicId;
    private int userId;
    private String title;
    private String url;
    private String avatar;
    private String nickname;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Two beans are the same album when their topicId is, so a page can be deduplicated with removeAll.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumBean && ((AlbumBean) o).topicId == topicId;
    }

    @Override
    public int hashCode() {
        return topicId;
    }
}
