package cn.garmevio.photo.data.event;

/**
 * refresh: a list asks its activity to start the pull refresh; complete: a list has finished loading.
 */
public class InterviewEvent {
    private boolean refresh;
    private boolean complete;

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
