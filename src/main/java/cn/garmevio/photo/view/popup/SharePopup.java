/*
 * Base popup window for sharing. Subclasses build the content view in initView and wire their
 * buttons to onClick. onClick dismisses the window and sends the current ShareBean through
 * ShareHelper to WeChat, WeChat Moments, QZone, Weibo or QQ. The share mode decides the text:
 * modes 0 and 1 keep the bean's own text, and mode 2 swaps in fixed per-platform text. The popup
 * also receives platform action results and posts toasts about them through a Handler. Static
 * helpers assemble share text, titles and descriptions for callers.
 */
package cn.garmevio.photo.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ShareHelper;
import cn.garmevio.photo.data.model.ShareBean;
import cn.garmevio.photo.util.EventLogger;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public abstract class SharePopup extends PopupWindow implements View.OnClickListener, PlatformActionListener {

    protected TextView titleView;
    protected OnShareSelectedListener listener;
    private Context context;
    private int shareMode;
    private ShareHelper shareHelper;
    private ShareBean shareBean;
    /**
     * Created with the popup, so it is bound to the looper of the thread that constructs it. Share
     * results are posted here so their toasts run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Window flags, size and background are set before initView. Subclasses run initView while
     * this constructor is still executing, so their own field initializers have not run yet.
     */
    public SharePopup(Context context, int w, int h) {
        super(context);
        this.context = context;
        if(shareHelper == null) {
            shareHelper = new ShareHelper(context,this);
        }
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(w);
        setHeight(h);
        setBackgroundDrawable(new ColorDrawable());
        initView(context);
    }

    protected abstract void initView(Context context);

    public void setListener(OnShareSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Modes 0 and 1 share the bean's text, and mode 2 shares fixed personal-space texts. Any other
     * value leaves share_only empty, so the platform buttons share an empty text.
     */
    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    /**
     * 设置分享信息
     */
    public void setShareBean(ShareBean shareBean) {
        // The bean is kept by reference, and onClick overwrites its share text before sharing, so
        // the caller's object sees that change.
        this.shareBean = shareBean;
    }

    public void setTitleText(String text) {
        // A null or empty text keeps whatever title the layout already shows.
        if(!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so every button closes the window, including ones the switch
        // ignores.
        dismiss();
        if (shareBean == null) {
            Toast.makeText(context, "分享信息不全", Toast.LENGTH_SHORT).show();
        } else {
            EventLogger.logInfo("SharePopup", "shareText=" + shareBean.getShareText());
            // Read before the switch because every branch overwrites the bean's text. In modes 0
            // and 1 the same text is written back unchanged.
            String share_only = "";
            if (shareMode == 1 || shareMode == 0) {
                share_only = shareBean.getShareText();
                EventLogger.logInfo("SharePopup", "share_only=" + share_only);
            }
            // mode 2 shares a personal space with its own text per platform
            switch (v.getId()) {
                case R.id.share_weixin_friend_btn: {
                    // 分享微信
                    EventLogger.logWarning("SharePopup","SHARE:share_weixin_friend_btn");
                    // In mode 2 the WeChat text is the nickname followed by a fixed sentence. A
                    // null nickname becomes the string "null" through concatenation.
                    String photoShareText = shareMode == 2 ? shareBean.getShareNickName() + "的Lumina摄影个人空间，猛戳查看更多精彩作品" : share_only;
                    shareBean.setShareText(photoShareText);
                    shareHelper.share(shareBean, Wechat.NAME);
                    break;
                }
                case R.id.share_weixin_btn: {
                    // 分享朋友圈
                    String photoShareText = shareMode == 2 ? shareBean.getShareNickName() + "的Lumina摄影个人空间，猛戳查看更多精彩作品" : share_only;
                    shareBean.setShareText(photoShareText);
                    shareHelper.share(shareBean, WechatMoments.NAME);
                    break;
                }
                // The mode 2 texts for QZone, Weibo and QQ embed the share URL, while the two
                // WeChat texts embed the nickname instead.
                case R.id.share_qzone_btn: {
                    EventLogger.logWarning("SharePopup","SHARE:share_qzone_btn");
                    String photoShareText = shareMode == 2 ? "我在Lumina摄影社区发现了一个不错的摄影空间，快来围观:"
                            + shareBean.getShardUrl() : share_only;
                    shareBean.setShareText(photoShareText);
                    shareHelper.share(shareBean, QZone.NAME);
                    break;
                }
                case R.id.share_sina_btn: {
                    EventLogger.logWarning("SharePopup","SHARE:share_sina_btn");
                    String photoShareText = shareMode == 2 ? "我在@Lumina官方摄影社区 发现了一个不错的摄影空间，快来围观：" + shareBean.getShardUrl()
                            + "（Lumina摄影APP下载链接：http://phone.lumina.example/app/photo/）" : share_only;
                    shareBean.setShareText(photoShareText);
                    shareHelper.share(shareBean, SinaWeibo.NAME);
                    break;
                }
                case R.id.share_qq_friend_btn: {
                    EventLogger.logWarning("SharePopup","SHARE:share_qq_friend_btn");
                    String photoShareText = shareMode == 2 ? "我在Lumina摄影社区发现了一个不错的摄影空间，快来围观:" + shareBean.getShardUrl() : share_only;
                    shareBean.setShareText(photoShareText);
                    shareHelper.share(shareBean, QQ.NAME);
                    break;
                }
                case R.id.share_cancel_btn:
                    EventLogger.logWarning("SharePopup","SHARE:share_cancel_btn");
                    break;
            }
        }
    }

    public static String buildShareText(String nickName, String photo_title, String photo_url) {
        String share_text;
        // A null or empty nickname drops the nickname phrase. Title and URL are concatenated as
        // given.
        if(!TextUtils.isEmpty(nickName)){
            share_text = "分享" + nickName + "的摄影作品《"+photo_title+"》" +
                    ",点击欣赏: "+photo_url+" (随时随地欣赏更多精彩作品，下载Lumina摄影APP: http://m.lumina.example/app_download.php )";
        }else {
            share_text = "分享摄影作品《"+photo_title+"》" +
                    ",点击欣赏: "+photo_url+" (随时随地欣赏更多精彩作品，下载Lumina摄影APP: http://m.lumina.example/app_download.php )";
        }
        return share_text;
    }

    public static String buildDescription(String nickName, String photo_title, String photo_url) {
        String share_text = "Lumina摄影社区是中国领先时尚的摄影平台，汇聚百万摄影与视觉爱好者，和你发现和分享最新最时尚的摄影作品、资讯、潮流、技巧。";
        return share_text;
    }

    public static String joinStrings(String nickName, String title, String shardUrl){
        return title + shardUrl;
    }

    /**
     * 我分享了%s的摄影作品《%s》
     */
    public static String buildShareTitle(String nickName, String title) {
        // Follows the same nickname rule as buildShareText, filled in with String.format.
        if (!TextUtils.isEmpty(nickName)) {
            return String.format("我分享了%s的摄影作品《%s》", nickName, title);
        } else {
            return String.format("我分享了摄影作品《%s》", title);
        }
    }


    @Override
    public void onCancel(Platform platform, int i) {
        // Only results of the share action are handled; other action codes are ignored.
        if (i == Platform.ACTION_SHARE) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (i == Platform.ACTION_SHARE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // The stack trace is printed for any action, but only share failures show a toast.
        throwable.printStackTrace();
        if (i == Platform.ACTION_SHARE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public interface OnShareSelectedListener {
        void onShareSelected(int id);
    }
}
