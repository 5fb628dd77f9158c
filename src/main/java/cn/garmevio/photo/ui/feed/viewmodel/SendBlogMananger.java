/*
 * Ties the blog upload pipeline to a screen. Construction builds an UploadStatusView over the
 * given root layout, opens UploadDao when it is closed, registers this object as the UploadManager
 * singleton's listener and, for a user with a valid token, re-queues blogs left uploading.
 * startSendBlog queues the user's pending blog and starts the queue; UploadManager then drives the
 * UploadListener callbacks, each of which resolves the uuid to a queued draft and updates the
 * status view. A finished upload builds share data, shows success, notifies the optional CallBack
 * and, when the blog has any share flag set, starts sharing.
 */
package cn.garmevio.photo.ui.feed.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.garmevio.photo.data.model.ShareBean;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.send.history.BlogRecord;
import cn.garmevio.photo.ui.send.history.NoOpUpgradeListener;
import cn.garmevio.photo.ui.send.history.UploadDao;
import cn.garmevio.photo.ui.send.upload.UploadManager;
import cn.garmevio.photo.ui.send.upload.UploadStatusView;
import cn.garmevio.photo.ui.send.upload2.UploadListener;
import cn.garmevio.photo.view.popup.SharePopup;

import java.util.List;

public class SendBlogMananger implements UploadListener {
    private Context mContext;
    private Handler mHandler;

    private UploadStatusView mUploadBarManager;
    private View mRootLayout;

    /**
     * Optional receiver for finished uploads; it stays null until setCallBack, and callbackSuccess
     * skips it then.
     */
    private CallBack mCallBack;

    public SendBlogMananger(Context context, Handler handler, View rootLayout) {
        this.mContext = context;
        this.mHandler = handler;
        this.mRootLayout = rootLayout;
        initUpload();
    }

    /**
     * Order matters: the status bar must exist before checkUploadStatus can show it, and UploadDao
     * must be open before it is queried.
     */
    private void initUpload() {
        //上传控件
        initUploadBar();
        //初始化上传列表
        initUploadManager();
        //检测是否正在上传
        checkUploadStatus();
    }

    /**
     * 初始化上传列表
     */
    private void initUploadManager() {
        if (UploadDao.isNotOpen()) {
            UploadDao.init(mContext, 1, new NoOpUpgradeListener());
        }
        // From here on the singleton's upload events arrive at this object; every callback below
        // checks mUploadBarManager before using it.
        UploadManager.getInstance().setListener(this);
    }

    /**
     * 初始化上传状态栏
     */
    private void initUploadBar() {
        if (mUploadBarManager == null) {
            mUploadBarManager = new UploadStatusView(mContext, mRootLayout);
        }
    }

    /**
     * 检测是否有正在上传的作品
     */
    private void checkUploadStatus() {
        // Resumes work left from an earlier run, only for a valid token and a user who has
        // uploading blogs.
        if (TokenStore.getInstance(mContext).isTokenValid()) {
            int userId = TokenStore.getInstance().getUserId() ;
            if (UploadDao.hasUploadingBlogs(userId)) {
                mUploadBarManager.showUploadingBar();
                //查询上传中的blog
                List<BlogRecord> uploadBlogList = UploadDao.getUploadingBlogs(userId);
                if (null != uploadBlogList && uploadBlogList.size() >0) {
                    //状态为1或2的blog改为3并保存
                    for (BlogRecord blog : uploadBlogList) {
                        // Blogs in state 1 or 2 are set to 3 and saved before queuing; blogs in
                        // other states are saved unchanged, and every fetched blog goes to
                        // addDrafts.
                        if (blog.getState() == 2 || blog.getState() == 1) {
                            blog.setState(3);
                            UploadDao.saveBlog(blog);
                        }
                    }
                    //将拿到的blog放入队列中, 然后启动上传
                    UploadManager.getInstance().addDrafts(uploadBlogList);
                    // The queue is started only when the fetched list is non-empty, even if
                    // hasUploadingBlogs was true; the bar is shown in either case.
                    UploadManager.getInstance().startNextUpload();
                }
            }
        }
    }

    /**
     * 开始上传blog
     */
    public void startSendBlog() {
        // Nothing happens without a valid token or before the status bar exists.
        if(TokenStore.getInstance(mContext).isTokenValid() && mUploadBarManager!=null) {

            int userId = TokenStore.getInstance().getUserId() ;
            BlogRecord blog = UploadDao.getUploadingBlog(mContext, userId);
            // The bar is shown and the queue started only when addDraft returns 0; any other
            // return value leaves everything as it is.
            if (UploadManager.getInstance().addDraft(blog) == 0) {
                //开始上传blog
                mUploadBarManager.showUploadingBar();
                UploadManager.getInstance().startNextUpload();
            }
        }
    }

    @Override
    public void uploadStart(String uuid, int currentStep, int totalStep) {
        // Start and progress events are handled the same way: uuids not found among queued drafts
        // are ignored, and step counts go straight to the bar.
        if (mUploadBarManager != null) {
            BlogRecord blog = UploadManager.getInstance().findDraft(uuid);
            if (blog != null) {
                mUploadBarManager.showUploading(blog, currentStep, totalStep);
            }
        }
    }

    @Override
    public void uploadProcess(String uuid, int currentStep, int totalStep) {
        if (mUploadBarManager != null) {
            BlogRecord blog = UploadManager.getInstance().findDraft(uuid);
            if (blog != null) {
                mUploadBarManager.showUploading(blog, currentStep, totalStep);
            }
        }
    }

    @Override
    public void uploadFinish(String uuid, final int blogId) {
        if (mUploadBarManager != null) {
            // An unknown uuid ends here, so no share data is built and the CallBack is not called.
            final BlogRecord blog = UploadManager.getInstance().findDraft(uuid);
            if (blog != null) {

                //分享作品
                boolean isShareSina = blog.isSharedSina();
                boolean isShareWechat = blog.isSharedWechat();
                boolean isShareQzone = blog.isSharedQzone();
                //未选择任何分享平台
                boolean noPlatformChosen = !isShareSina && !isShareWechat && !isShareQzone;

                String title = blog.getTitle();
                String content = blog.getContent();
                String imgUrl = blog.getCoverImgUrl();
                String shareUrl = "http://photo.example/lastphoto-htx-id-xxxx-p-0.xhtml";

                // The share link comes from a template whose xxxx placeholder becomes the server's
                // blogId, so blogId 5821 gives an id segment of -id-5821-.
                shareUrl = shareUrl.replace("xxxx", blogId + "");

                //新浪微博分享的信息
                ShareBean blogSinaInfo = new ShareBean();
                // This bean carries a title, text and description built by SharePopup with "我" as
                // the author, plus the cover image and link, and goes to setSinaBean.
                String shareTitle = SharePopup.buildShareTitle("我", title);
                String shareText = SharePopup.buildShareText("我", title, shareUrl);
                String shareOtherText = SharePopup.buildDescription("我", title, shareUrl);

                blogSinaInfo.setShareTitle(shareTitle);
                blogSinaInfo.setShareText(shareText);
                blogSinaInfo.setShareOtherText(shareOtherText);
                blogSinaInfo.setShareImage(imgUrl);
                blogSinaInfo.setShardUrl(shareUrl);

                mUploadBarManager.setSinaBean(blogSinaInfo);
                //分享信息bean
                ShareBean shareInfo = new ShareBean();
                // The second bean carries only the title with a fixed suffix, empty texts, and the
                // same cover image and link, and goes to setShareBean.
                shareInfo.setShareTitle(title + "|Lumen摄影");
                shareInfo.setShareText("");
                shareInfo.setShareOtherText("");
                shareInfo.setShareImage(imgUrl);
                shareInfo.setShardUrl(shareUrl);
                mUploadBarManager.setShareBean(shareInfo);

                // Both branches show success for the uuid and fire the callback in that order;
                // sharing is started only when at least one of the three flags is set, after the
                // callback has run.
                if (noPlatformChosen) {
                    mUploadBarManager.showUploadSuccess(uuid);
                    callbackSuccess();
                } else {
                    mUploadBarManager.showUploadSuccess(uuid);
                    callbackSuccess();
                    mUploadBarManager.shareToPlatforms(isShareSina, isShareWechat, isShareQzone);
                }
            }
        }
    }

    private void callbackSuccess() {
        if(mCallBack != null) {
            mCallBack.uploadBlogSuccess();
        }
    }

    @Override
    public void uploadFail(String uuid, int currentStep, int totalStep) {
        // Failures for drafts no longer found by uuid are dropped; the bar gets only the uuid and
        // the total step count.
        if (mUploadBarManager != null && UploadManager.getInstance().findDraft(uuid) != null) {
            mUploadBarManager.showUploadFailed(uuid, totalStep);
        }
    }

    @Override
    public void uploadSingleImgProcess(float progress) {
        // Progress of the single image being sent is forwarded to the bar as the float it arrives
        // as.
        if (mUploadBarManager != null) {
            mUploadBarManager.updateProgress(progress);
        }
    }

    /**
     * Implemented by the host to learn that a blog finished uploading; it is called once per
     * finished draft that is found, before any sharing starts.
     */
    public static interface CallBack {
        void uploadBlogSuccess();
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }
}
