package cn.garmevio.photo.ui.send.upload2;

/**
 * Carries the same events as UploadListener under on-prefixed names.
 */
public interface UploadProgressListener {

    public void onImageProgress(float percent);

    public void onFinish(String path, int index);

    void onStart(String path, int index, int size);

    public void onProcess(String path, int index, int percent);

    public void onFail(String path, int index, int errorCode);
}
