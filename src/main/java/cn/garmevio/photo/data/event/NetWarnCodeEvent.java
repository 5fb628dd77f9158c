package cn.garmevio.photo.data.event;

/**
 * Posted by ParseBase when a reply carries status_code (or -105 when it cannot be parsed).
 */
public class NetWarnCodeEvent {
    private int statusCode;

    public NetWarnCodeEvent(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
