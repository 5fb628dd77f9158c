/*
 * Carries one boolean fixed at construction; with no setter it cannot change afterward.
 */
package cn.garmevio.photo.data.event;

public class SendFirstBlogEvent {
    private boolean show;

    public SendFirstBlogEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
