/*
 * Callbacks for upload progress keyed by draft id, plus a per-image percentage that carries no id.
 */
package cn.garmevio.photo.ui.send.upload2;

public interface UploadProgressListener {

    public void onImageProgress(float percent);

    public void onFinish(String draftId, int photoId);

    void onStart(String draftId, int uploadedCount, int imageCount);

    public void onProcess(String draftId, int uploadedCount, int imageCount);

    public void onFail(String draftId, int index, int errorCode);
}
