package cn.garmevio.photo.ui.send.upload2;

/**
 * Upload callbacks that identify each file by its path and an index.
 */
public interface UploadListener {

    void uploadFail(String path, int index, int errorCode);

    void uploadFinish(String path, int index);

    void uploadProcess(String path, int index, int percent);

    void uploadSingleImgProcess(float percent);

    void uploadStart(String path, int index, int size);

}
