/*
 * Collects a blog post's title, description, link, image and author through chained setters. Each
 * shareTo method then fills one reused ShareBean and hands it to ShareHelper with the target
 * service's name. Every shareTo method writes all seven bean fields, so nothing carries over
 * through the bean, but shareToWechat and shareToQQ overwrite the stored text, and later calls see
 * that. Moments and QZone add a fixed app-name tag to the title, QZone sends empty text, and Sina
 * Weibo gets a composed sentence.
 */
package cn.garmevio.photo.share.blog;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.photo.ShareHelper;
import cn.garmevio.photo.data.model.ShareBean;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 博客详情分享内容的统一处理
 *
 */
public class BlogShareBuilder {

    /**
     * Built once from the context and the callback listener, so every share from this builder
     * reports to the same listener.
     */
    private ShareHelper platformShare;
    private ShareBean shareBean;
    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private String author;

    public BlogShareBuilder(Context mContext, PlatformActionListener listener) {
        this.platformShare = new ShareHelper(mContext, listener);
        this.shareBean = new ShareBean();
    }

    /**
     * 设置标题
     *
     * @param title 标题
     * @return builder本身
     */
    public BlogShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置描述
     *
     * @param text 描述
     * @return builder本身
     */
    public BlogShareBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * 设置访问链接
     *
     * @param url 访问链接
     * @return builder本身
     */
    public BlogShareBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置图片链接
     *
     * @param imageUrl 图片链接
     * @return builder本身
     */
    public BlogShareBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * 设置作者（主要用于微博）
     *
     * @param author 作者
     * @return builder本身
     */
    public BlogShareBuilder setAuthor(String author) {
        this.author = author;
        return this;
    }

    /**
     * 分享到朋友圈
     */
    public void shareToMoments() {
        // Moments shows only the title, so the app-name tag is appended there; a null title
        // becomes the text null in front of the tag.
        shareBean.setShardUrl(url);
        shareBean.setShareNickName("");
        shareBean.setShareTitle(title + "|Lumen摄影");
        shareBean.setShareImage(imageUrl);
        shareBean.setShareThumb(imageUrl);
        shareBean.setShareText(text);
        shareBean.setShareOtherText(text);
        platformShare.share(shareBean, WechatMoments.NAME);
    }

    /**
     * 分享到微信
     */
    public void shareToWechat() {
        // An empty or null description falls back to the title. The field itself is overwritten,
        // so a later shareToMoments or shareToQQ also sends the title as text.
        if (TextUtils.isEmpty(text)) {
            text = title;
        }
        shareBean.setShardUrl(url);
        shareBean.setShareNickName("");
        shareBean.setShareTitle(title);
        shareBean.setShareImage(imageUrl);
        shareBean.setShareThumb(imageUrl);
        shareBean.setShareText(text);
        shareBean.setShareOtherText(text);
        platformShare.share(shareBean, Wechat.NAME);
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQZone() {
        shareBean.setShardUrl(url);
        shareBean.setShareNickName("");
        shareBean.setShareTitle(title + "|Lumen摄影");
        shareBean.setShareImage(imageUrl);
        shareBean.setShareThumb(imageUrl);
        // QZone gets empty text fields, which leaves the tagged title, link and image to carry the
        // post.
        shareBean.setShareText("");
        shareBean.setShareOtherText("");
        platformShare.share(shareBean, QZone.NAME);
    }

    /**
     * 分享到QQ
     */
    public void shareToQQ() {
        // Same fallback as shareToWechat: empty text takes the title and stays replaced for later
        // calls.
        if (TextUtils.isEmpty(text)) {
            text = title;
        }
        shareBean.setShardUrl(url);
        shareBean.setShareNickName("");
        shareBean.setShareTitle(title);
        shareBean.setShareImage(imageUrl);
        shareBean.setShareThumb(imageUrl);
        shareBean.setShareText(text);
        shareBean.setShareOtherText(text);
        platformShare.share(shareBean, QQ.NAME);
    }

    /**
     * 分享到新浪微博
     * info:微博固定了文字内容，分享内容设置无效
     */
    public void shareToSina() {
        // Weibo uses the composed sentence for both text fields, and its title gets a different
        // suffix from moments and QZone.
        String sinaText = buildSinaText(author, title, url);
        shareBean.setShardUrl(url);
        shareBean.setShareNickName("");
        shareBean.setShareTitle(title + "-lumen摄影作品");
        shareBean.setShareImage(imageUrl);
        shareBean.setShareThumb(imageUrl);
        shareBean.setShareText(sinaText);
        shareBean.setShareOtherText(sinaText);
        platformShare.share(shareBean, SinaWeibo.NAME);
    }

    /**
     * 生成博客详情分享到新浪微博的内容
     */
    public static String buildSinaText(String autherName, String title, String url) {
        // Example: author A, title T and url U give 分享A的摄影作品《T》,点击欣赏: U followed by the fixed
        // download note. A null or empty author drops the author part, so the text starts with
        // 分享摄影作品 instead.
        String text;
        if (!TextUtils.isEmpty(autherName)) {
            text = "分享" + autherName + "的摄影作品《" + title + "》,点击欣赏: " + url + " (随时随地欣赏更多精彩作品，下载Lumen摄影APP: http://m.photoapp.example/app_download.php )";
        } else {
            text = "分享摄影作品《" + title + "》,点击欣赏: " + url + " (随时随地欣赏更多精彩作品，下载Lumen摄影APP: http://m.photoapp.example/app_download.php )";
        }
        return text;
    }

}
