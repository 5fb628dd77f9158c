/*
 * Wraps ShareSDK platforms looked up by name. share and login get their platform through
 * platform(), which attaches this helper's listener so the outcome of the action reaches it. The
 * installed and logged-in checks and logout look platforms up directly and attach no listener.
 */
package cn.garmevio.photo;

import android.content.Context;

import cn.garmevio.photo.data.model.ShareBean;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * 第三方平台的分享与授权登录，结果回调给 listener
 */
public class ShareHelper {
    private PlatformActionListener listener;

    public ShareHelper(Context context, PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Every share or login passes through here, so the listener is set on the platform right
     * before the action runs.
     */
    private Platform platform(String name) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(listener);
        return platform;
    }

    /**
     * Each bean value is copied into the map under the parameter name Platform.share reads; a null
     * bean field is stored as a null value.
     */
    public void share(ShareBean bean, String platformName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", bean.getShareTitle());
        params.put("text", bean.getShareText());
        params.put("url", bean.getShardUrl());
        params.put("imageUrl", bean.getShareImage());
        params.put("thumbUrl", bean.getShareThumb());
        params.put("imageData", bean.getPhotoBmp());
        platform(platformName).share(params);
    }

    /** 授权登录：先清除旧的授权 */
    public void login(String platformName) {
        Platform platform = platform(platformName);
        platform.removeAccount();
        // The result of authorize is reported to the listener attached in platform().
        platform.authorize();
    }

    public void loginSso(String platformName) {
        // Same as login; there is no separate single sign-on path here.
        login(platformName);
    }

    public boolean isLoggedIn(String platformName) {
        return ShareSDK.getPlatform(platformName).isAuthValid();
    }

    public boolean isQqInstalled() {
        return ShareSDK.getPlatform(QQ.NAME).isClientValid();
    }

    public boolean isQzoneInstalled() {
        return ShareSDK.getPlatform(QZone.NAME).isClientValid();
    }

    public boolean isWechatInstalled() {
        return ShareSDK.getPlatform(Wechat.NAME).isClientValid();
    }

    /**
     * Static because it needs no listener; it only removes the stored account of the named
     * platform.
     */
    public static void logout(String platformName) {
        ShareSDK.getPlatform(platformName).removeAccount();
    }
}
