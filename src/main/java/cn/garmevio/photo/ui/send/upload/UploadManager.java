/*
 * Keeps the process-wide queue of drafts to upload and starts each UploadBlogTask on a new thread,
 * choosing the draft by its state. The manager registers itself as each task's progress listener.
 * It reposts start, progress, finish and fail events through a Handler, so UploadListener runs on
 * the thread that created the manager, while single-image progress is passed on directly. Tasks
 * change the state of the same BlogRecord objects held in the queue, and startNextUpload reads
 * that state.
 */
package cn.garmevio.photo.ui.send.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.ui.send.history.BlogRecord;
import cn.garmevio.photo.ui.send.cache.BlogImageCleaner;
import cn.garmevio.photo.ui.send.upload2.UploadListener;
import cn.garmevio.photo.ui.send.upload2.UploadProgressListener;

import java.util.LinkedList;
import java.util.List;

public class UploadManager implements UploadProgressListener {

    private Context context;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile UploadManager instance;

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that first
     * calls getInstance().
     */
    private Handler handler = new Handler();

    private List<BlogRecord> draftList;

    private UploadListener listener;

    /**
     * Each startTask overwrites it, so it holds only the most recently started thread.
     */
    private Thread uploadThread;

    private UploadManager(Context context) {
        this.context = context;
        this.draftList = new LinkedList<>();
    }

    /**
     * Always uses the application context, whichever caller asks.
     */
    public static UploadManager getInstance() {
        Context context = MyApplication.getAppContext();
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns -1 for null and -2 when a draft with the same cid is already queued. It returns 0
     * when the draft is added, which happens only for state 1, and -3 for any other state.
     */
    public int addDraft(BlogRecord draft) {
        if (draft == null) {
            return -1;
        } else if (containsDraft(draft)) {
            return -2;
        } else if (draft.getState() == 1 ) {
            draftList.add(draft);
            return 0;
        } else {
            return -3;
        }
    }

    //返回0表示成功，返回-1表示失败
    public int addDrafts(List<BlogRecord> drafts) {
        // Unlike addDraft, there is no duplicate check: drafts in state 1 or 3 are appended and
        // all others are skipped.
        if (drafts == null) {
            return -1;
        } else {
            for (BlogRecord draft: drafts) {
                if (draft.getState() == 1 ||
                        draft.getState() == 3) {
                    draftList.add(draft);
                }
            }
            return 0;
        }
    }

    public BlogRecord findDraft(String draftId) {
        for (BlogRecord draft: draftList) {
            if (draft.getCid().equals(draftId)) {
                return draft;
            }
        }
        return null;
    }

    /**
     * 寻找下一个上传任务，并开始上传
     * @return
     * 0：表示成功
     * -1：表示有任务正在上传，不能开始新的上传任务
     * -2：表示没有可上传的任务
     */
    public int startNextUpload() {
        // Priority order: refuse while any draft is in state 2, then start the first draft in
        // state 1, then the first in state 3. For example, queued states [3, 1] start the second
        // draft.
        for (BlogRecord item: draftList) {
            if (item.getState() == 2) {
                return -1;
            }
        }
        for (BlogRecord item: draftList) {
            if (item.getState() == 1) {
                startTask(item);
                return 0;
            }
        }
        for (BlogRecord item: draftList) {
            if (item.getState() == 3) {
                startTask(item);
                return 0;
            }
        }
        return -2;
    }

    /**
     * Restarts only a draft in state 3 with this cid and does not check for a running upload;
     * otherwise it returns -1.
     */
    public int startUpload(String draftId) {
        for (BlogRecord item: draftList) {
            if (item.getState() == 3 &&
                    TextUtils.equals(item.getCid(), draftId)) {
                startTask(item);
                return 0;
            }
        }
        return -1;
    }

    private void startTask(BlogRecord item) {
        UploadBlogTask task = new UploadBlogTask(context, item);
        task.setCallback(this);
        // Each task gets its own thread because UploadBlogTask.run() blocks in its own looper
        // until the draft ends.
        uploadThread = new Thread(task);
        uploadThread.start();
    }

    private boolean containsDraft(BlogRecord draft) {
        for (BlogRecord item: draftList) {
            if (item.getCid().equals(draft.getCid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first draft with this cid and clears its cached images through BlogImageCleaner;
     * it returns -1 if none matches.
     */
    public int removeDraft(String draftId) {
        int index = -1;
        for (int i = 0; i < draftList.size(); i++) {
            if (TextUtils.equals(draftList.get(i).getCid(), draftId)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            draftList.remove(index);
            BlogImageCleaner.clearCache(context, draftId);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * True when any queued draft is in state 1 or 3.
     */
    public boolean hasPendingUpload() {
        for (BlogRecord item: draftList) {
            if (item.getState() == 1 ||
                    item.getState() == 3) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart(final String draftId, final int uploadedCount, final int imageCount) {
        // Posting moves the listener call off the upload thread onto this manager's handler
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.uploadStart(draftId, uploadedCount, imageCount);
                }
            }
        });
    }

    @Override
    public void onProcess(final String draftId, final int uploadedCount, final int imageCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.uploadProcess(draftId, uploadedCount, imageCount);
                }
            }
        });
    }

    @Override
    public void onFinish(final String draftId, final int photoId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.uploadFinish(draftId, photoId);
                }
            }
        });
    }

    @Override
    public void onFail(final String draftId, final int sendType, final int errCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.uploadFail(draftId, sendType, errCode);
                }
            }
        });
    }

    @Override
    public void onImageProgress(final float progress) {
        // Unlike the other events, this one is not posted: it runs on the caller's thread, which
        // for UploadBlogTask is its upload thread.
        if (listener != null) {
            listener.uploadSingleImgProcess(progress);
        }
    }

}
