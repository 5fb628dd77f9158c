/*
 * Collects the pieces of one share action: text, image and thumbnail strings, a URL, extra text, a
 * title, a nickname and a Bitmap. Setters store values as given and getters return them unchanged,
 * with every field null until set. Nothing here relates the image string to the Bitmap.
 */
package cn.garmevio.photo.data.model;

import android.graphics.Bitmap;

public class ShareBean {

    private String shareText;
    private String shareImage;
    private String shardUrl;
    private String shareOtherText;
    private String shareTitle;
    private String shareNickName;
    private String shareThumb;
    /**
     * Kept by reference. The bean neither copies nor recycles the Bitmap, so its owner decides
     * when it may be freed.
     */
    private Bitmap photoBmp;

    public String getShareNickName() {
        return shareNickName;
    }

    public void setShareNickName(String shareNickName) {
        this.shareNickName = shareNickName;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShardUrl() {
        return shardUrl;
    }

    public void setShardUrl(String shardUrl) {
        this.shardUrl = shardUrl;
    }

    public String getShareOtherText() {
        return shareOtherText;
    }

    public void setShareOtherText(String shareOtherText) {
        this.shareOtherText = shareOtherText;
    }

    public String getShareThumb() {
        return shareThumb;
    }

    public void setShareThumb(String shareThumb) {
        this.shareThumb = shareThumb;
    }

    @Override
    public String toString() {
        // Shows only the text, image and URL fields.
        return "ShareBean [shareText=" + shareText + ", shareImage=" + shareImage + ", shardUrl=" + shardUrl + "]";
    }

    public Bitmap getPhotoBmp() {
        return photoBmp;
    }

    public void setPhotoBmp(Bitmap photoBmp) {
        this.photoBmp = photoBmp;
    }
}
