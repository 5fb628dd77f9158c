/*
 * Collects a web page's title, description, link and image url through chained setters. Each
 * shareTo method then fills one reused ShareBean and passes it to ShareHelper with the target
 * service's name. Every shareTo method sets all seven bean fields, so nothing carries over through
 * the bean itself. WeChat and QQ fall back to a fixed source phrase when the description is empty,
 * moments and QZone append the app-name tag to the title, and Sina Weibo receives a composed
 * one-line text.
 */
package cn.garmevio.photo.share.web;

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
 * Web分享内容的处理类
 *
 */
public class WebShareBuilder {

    /**
     * Created once with the caller's listener, so success and failure for every service go to the
     * same callback.
     */
    private ShareHelper platformShare;
    private ShareBean shareBean;
    private String title;
    private String text;
    private String url;
    private String imageUrl;

    public WebShareBuilder(Context mContext, PlatformActionListener listener) {
        this.platformShare = new ShareHelper(mContext, listener);
        this.shareBean = new ShareBean();
    }

    /**
     * 设置标题
     *
     * @param title 标题
     * @return this
     */
    public WebShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置描述
     *
     * @param text 描述
     * @return this
     */
    public WebShareBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * 设置链接
     *
     * @param url 链接
     * @return this
     */
    public WebShareBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置图片链接
     *
     * @param imageUrl 链接
     * @return this
     */
    public WebShareBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * 分享到朋友圈
     */
    public void shareToMoments() {
        shareBean.setShardUrl(url);
        shareBean.setShareNickName("");
        // An empty description passes through unchanged here, unlike the WeChat and QQ paths,
        // unless one of those ran earlier and replaced the field.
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
        // The stored field is replaced, not a local copy, so later moments or QZone shares from
        // this builder send the fallback phrase too.
        if (TextUtils.isEmpty(text)) {
            text = "来自Lumen摄影";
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
        // Unlike the blog builder, QZone here keeps the description as its text.
        shareBean.setShareText(text);
        shareBean.setShareOtherText(text);
        platformShare.share(shareBean, QZone.NAME);
    }

    /**
     * 分享到QQ
     */
    public void shareToQQ() {
        if (TextUtils.isEmpty(text)) {
            text = "来自Lumen摄影";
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
        String sinaText = buildSinaText(title, url);
        shareBean.setShardUrl(url);
        shareBean.setShareNickName("");
        // Weibo keeps the plain title; the app name appears in the composed text instead.
        shareBean.setShareTitle(title);
        shareBean.setShareImage(imageUrl);
        shareBean.setShareThumb(imageUrl);
        shareBean.setShareText(sinaText);
        shareBean.setShareOtherText(sinaText);
        platformShare.share(shareBean, SinaWeibo.NAME);
    }

    private String buildSinaText(String title, String url) {
        // Example: title T and url U give the app name, a bar, T, a space, 点击查看 and then U, with
        // no space before the url.
        return "Lumen摄影|" + title + " 点击查看" + url;
    }


}
