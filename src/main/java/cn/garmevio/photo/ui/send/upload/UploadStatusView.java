/*
 * Drives the release status bar, which shows one of three sub-bars (uploading, failed, succeeded)
 * for the draft named by draftId. Retry, delete and cancel clicks are passed to the UploadManager
 * singleton using that draftId. Sharing goes through ShareHelper, with this object as the
 * PlatformActionListener. When both WechatMoments and QZone are chosen, the QZone share starts
 * only after the Moments callback ends in complete, cancel or error. Error codes from
 * BlogImageUploader become the text of the failure dialog.
 */
package cn.garmevio.photo.ui.send.upload;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ShareHelper;
import cn.garmevio.photo.data.model.ShareBean;
import cn.garmevio.photo.ui.ViewClickUtil;
import cn.garmevio.photo.ui.send.history.BlogRecord;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.ViewAnimationHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

public class UploadStatusView implements View.OnClickListener, PlatformActionListener {

    private Context context;
    private RelativeLayout releaseLayout;
    private View uploadingBar;
    private View uploadFailBar;
    private View uploadSuccessBar;
    private SimpleDraweeView releaseImage;
    private ImageView uploadingProgressIcon;
    private TextView uploadingText;
    private ImageView shareWeixinButton;
    private ImageView shareQzoneButton;
    private ImageView cancelButton;
    private ImageView deleteButton;
    private ImageView retryButton;
    private ImageView failIcon;
    private ProgressBar progressBar;
    /**
     * Set by each show* call and used by retry and remove, so actions always apply to the draft
     * shown last.
     */
    private String draftId;
    /**
     * Cached across taps and cleared in showUploadFailed, so the next tap builds a dialog with the
     * latest errorMessage.
     */
    private Dialog failDialog;
    private ShareHelper shareHelper;
    //朋友圈分享结束后再分享到QQ空间
    private boolean pendingQzoneShare;
    /**
     * Bound to the thread that builds this view, so the share-callback toasts run there whatever
     * thread calls them.
     */
    private Handler handler;
    private ShareBean sinaBean;
    private ShareBean shareBean;
    //所处的状态
    private int state = 2;
    /**
     * Shown when no failure code has updated the message; an unrecognised code also leaves the
     * previous text in place.
     */
    private String errorMessage = "网络不给力，请稍后重试";

    /**
     * Finds every child view inside the given view, starts the spinner animation, and registers
     * this object as the click listener for the share, cancel, delete, retry and fail-icon views.
     */
    public UploadStatusView(Context context, View view) {
        this.context = context;
        handler = new Handler();
        releaseLayout = (RelativeLayout) view.findViewById(R.id.release_layout_viewstub);
        uploadingBar = view.findViewById(R.id.uploading_bar);
        uploadFailBar = view.findViewById(R.id.upload_fail_bar);
        uploadSuccessBar = view.findViewById(R.id.upload_success_bar);
        releaseImage = (SimpleDraweeView) view.findViewById(R.id.release_image);
        uploadingProgressIcon = (ImageView) view.findViewById(R.id.uploading_bar_progress);
        ViewAnimationHelper.playLoadAnimation(this.context,uploadingProgressIcon);
        uploadingText = (TextView) view.findViewById(R.id.uploading_bar_text);
        shareWeixinButton = (ImageView) view.findViewById(R.id.poco_release_share_weixin);
        shareWeixinButton.setOnClickListener(this);
        shareQzoneButton = (ImageView) view.findViewById(R.id.poco_release_share_qzone);
        shareQzoneButton.setOnClickListener(this);
        cancelButton = (ImageView) view.findViewById(R.id.cancel_shared_work);
        cancelButton.setOnClickListener(this);
        deleteButton = (ImageView) view.findViewById(R.id.delete_upload);
        deleteButton.setOnClickListener(this);
        retryButton = (ImageView) view.findViewById(R.id.retry_upload);
        retryButton.setOnClickListener(this);
        failIcon = (ImageView) view.findViewById(R.id.upload_fail_icon);
        failIcon.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.uploading_bar_img_proc);
        shareHelper = new ShareHelper(context, this);
    }

    public void setSinaBean(ShareBean sinaBean) {
        this.sinaBean = sinaBean;
    }

    public void setShareBean(ShareBean wechatBean) {
        this.shareBean = wechatBean;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.poco_release_share_qzone: {
                // With no shareBean the tap does nothing, but the button is still disabled
                // briefly, so fast repeated taps cannot start several shares.
                if (shareBean != null) {
                    shareHelper.share(shareBean, QZone.NAME);
                }
                ViewClickUtil.disableBriefly(view);
                break;
            }
            case R.id.poco_release_share_weixin: {
                if (shareBean != null) {
                    shareHelper.share(shareBean, WechatMoments.NAME);
                }
                ViewClickUtil.disableBriefly(view);
                break;
            }
            case R.id.upload_fail_icon: {
                showFailDialog();
                break;
            }
            case R.id.retry_upload: {
                retryUpload();
                break;
            }
            // Deleting a failed upload and cancelling after success take the same path.
            case R.id.delete_upload:
            case R.id.cancel_shared_work: {
                removeUpload();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the dialog only when none is cached; confirming retries the upload and cancelling
     * only closes it.
     */
    private void showFailDialog() {
        if(failDialog != null) {
            failDialog.show();
        }
        else {
            failDialog = DialogUtil.showConfirmDialog(context, "失败提示", errorMessage, "重发", "取消", new DialogUtil.DialogActionListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                retryUpload();
            }

            @Override
            public void onCancel(Dialog dialog) {

            }
        });
            failDialog.show();
        }
    }

    /**
     * A removeDraft result of 0 counts as success and moves on to the next pending upload, or
     * hides the bar when none is left. The progress bar is reset whatever the result.
     */
    private void removeUpload() {
        int result = UploadManager.getInstance().removeDraft(draftId);
        if (result == 0) {
            if (UploadManager.getInstance().hasPendingUpload()) {
                UploadManager.getInstance().startNextUpload();
            } else {
                hideReleaseLayout();
            }
        }
        resetProgress();
    }

    /**
     * Restarts the same draft through UploadManager and clears the progress bar for the new
     * attempt.
     */
    public void retryUpload() {
        UploadManager.getInstance().startUpload(draftId);
        resetProgress();
    }

    /**
     * The enter animation plays only when the layout is GONE, so calling this while it is already
     * showing only resets progress.
     */
    public void showUploadingBar() {
        resetProgress();
        if (releaseLayout.getVisibility() == View.GONE) {
            uploadFailBar.setVisibility(View.GONE);
            releaseLayout.setVisibility(View.VISIBLE);
            ViewAnimationHelper.playEnterAnimation(releaseLayout);
        }
    }

    /**
     * The exit animation runs only when the layout is visible, which avoids animating a bar that
     * is already hidden.
     */
    public void hideReleaseLayout() {
        if (releaseLayout.getVisibility() == View.VISIBLE) {
            ViewAnimationHelper.playExitAnimation(releaseLayout);
        }
        resetProgress();
    }

    private void resetProgress() {
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    public void showUploading(BlogRecord blogRecord, int count, int allCount) {
        //所处的状态
        state = 2;
        this.draftId = blogRecord.getCid();
        uploadFailBar.setVisibility(View.GONE);
        uploadingBar.setVisibility(View.VISIBLE);
        uploadSuccessBar.setVisibility(View.GONE);
        if (blogRecord != null) {
            String path = blogRecord.getCoverImgPath();
            releaseImage.setImageURI(Uri.parse("file://" + path));
        }
        uploadingText.setText(count + "/" + allCount);
        uploadingProgressIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Dropping failDialog makes the next fail-icon tap build a dialog with the message set here.
     */
    public void showUploadFailed(String draftId, int errorCode) {
        //所处的状态
        state = 3;
        this.draftId =draftId;
        failDialog = null;
        uploadFailBar.setVisibility(View.VISIBLE);
        uploadingBar.setVisibility(View.GONE);
        uploadSuccessBar.setVisibility(View.GONE);
        setErrorMessageByCode(errorCode);
    }

    public void showUploadSuccess(String draftId) {
        // The state change is posted to the layout's message queue, so state stays unchanged for
        // the first 3 s after success.
        releaseLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                state = 1;
            }
        }, 3*1000);
        this.draftId = draftId;
        uploadFailBar.setVisibility(View.GONE);
        uploadingBar.setVisibility(View.GONE);
        uploadSuccessBar.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a fraction from 0 to 1; the cast truncates, so 0.999 shows as 99.
     */
    public void updateProgress(float progress) {
        progressBar.setProgress((int) (progress * 100));
    }

    /**
     * Sina is shared on its own. For Moments and QZone, selecting both shares Moments first and
     * sets pendingQzoneShare so a Moments callback starts QZone. For example (false, true, true)
     * opens Moments now and QZone later.
     */
    public void shareToPlatforms(boolean isSina, boolean isWeixin, boolean isQzone) {
        if (isSina) {
            shareHelper.share(sinaBean, SinaWeibo.NAME);
        }
        // Cleared first so a flag left over from an earlier call cannot trigger a QZone share.
        pendingQzoneShare = false;
        if (isWeixin && !isQzone) {
            shareHelper.share(shareBean, WechatMoments.NAME);
        } else if (isQzone && !isWeixin) {
            shareHelper.share(shareBean, QZone.NAME);
        } else if (isWeixin && isQzone) {
            shareHelper.share(shareBean, WechatMoments.NAME);
            pendingQzoneShare = true;
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (platform.getName().equals(WechatMoments.NAME) && pendingQzoneShare) {
            pendingQzoneShare = false;
            shareHelper.share(shareBean, QZone.NAME);
        }
    }

    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, platform.getName() + "分享成功", Toast.LENGTH_SHORT).show();
            }
        });
        if (platform.getName().equals(WechatMoments.NAME) && pendingQzoneShare) {
            pendingQzoneShare = false;
            shareHelper.share(shareBean, QZone.NAME);
        }
    }

    @Override
    public void onError(final Platform platform, int action, Throwable throwable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, platform.getName() + "分享失败", Toast.LENGTH_SHORT).show();
            }
        });
        if (platform.getName().equals(WechatMoments.NAME) && pendingQzoneShare) {
            pendingQzoneShare = false;
            shareHelper.share(shareBean, QZone.NAME);
        }
    }

    /**
     * 通过错误码设置错误信息
     */
    public void setErrorMessageByCode(int errorCode) {
        switch (errorCode) {
            case BlogImageUploader.NO_UPLOAD_URL_ERR:
                errorMessage = "网络不给力，请检查网络后重试";
                break;
            case BlogImageUploader.TIMEOUT_ERR:
                errorMessage = "请求超时，请稍后重试";
                break;
            case BlogImageUploader.EXCEPTION_ERR:
                errorMessage = "网络不给力，请稍后重试";
                break;
            case BlogImageUploader.JSON_SERVER_ERR:
                errorMessage = "网络不给力";
                break;
            case BlogImageUploader.CODE_ERR:
                errorMessage = "数据错误";
                break;
            default:
                break;
        }
    }
}
