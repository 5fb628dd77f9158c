/*
 * Carries the header data of one competition topic, such as its description, cover, remaining
 * days, counts and links, read by Gson from JSON keys of the same names. Cover here resolves to
 * the competition detail Cover in this package, which also has a 165 size variant. Numeric fields
 * fall back to 0, and text or the cover to null, when their key is missing.
 */
package cn.garmevio.photo.data.model.competition.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveInfo {

    @SerializedName(value = "summary")
    @Expose
    private String summary;         //活动描述
    @SerializedName(value = "cover")
    @Expose
    private Cover cover;            //活动封面
    /**
     * A plain int count taken from the JSON; the class computes nothing from dates, so 0 may mean
     * either no days left or an absent key.
     */
    @SerializedName(value = "remainingDays")
    @Expose
    private int remainingDays;      //活动剩余时间
    @SerializedName(value = "activeId")
    @Expose
    private int activeId;           //活动ID
    @SerializedName(value = "title")
    @Expose
    private String title;           //活动标题
    @SerializedName(value = "tagName")
    @Expose
    private String tagName;         //标签名称
    @SerializedName(value = "detailLink")
    @Expose
    private String detailLink;      //活动详情连接
    /**
     * An int, so a missing key and zero participants cannot be told apart.
     */
    @SerializedName(value = "actCount")
    @Expose
    private int actCount;           //活动参与人数
    @SerializedName(value = "content")
    @Expose
    private String content;         //其他内容

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public Cover getCover() {
        return cover;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setActiveId(int activeId) {
        this.activeId = activeId;
    }

    public int getActiveId() {
        return activeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setDetailLink(String detailLink) {
        this.detailLink = detailLink;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public void setActCount(int actCount) {
        this.actCount = actCount;
    }

    public int getActCount() {
        return actCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Embeds the nested cover's own toString, so the output grows with every size variant
        // present.
        return "ActiveInfo{summary = '" + summary + "',cover = '" + cover + "',remainingDays = '" + remainingDays + "',activeId = '" + activeId + "',title = '" + title + "',tagName = '" + tagName + "',detailLink = '" + detailLink + "',actCount = '" + actCount + "',content = '" + content + "'}";
    }
}
