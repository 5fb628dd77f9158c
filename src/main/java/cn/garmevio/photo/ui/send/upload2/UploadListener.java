package cn.garmevio.photo.ui.send.upload2;

/**
 * Upload callbacks that identify each blog upload by its draft id.
 */
public interface UploadListener {

    void uploadFail(String draftId, int index, int errorCode);

    void uploadFinish(String draftId, int photoId);

    void uploadProcess(String draftId, int uploadedCount, int imageCount);

    void uploadSingleImgProcess(float percent);

    void uploadStart(String draftId, int uploadedCount, int imageCount);

}
