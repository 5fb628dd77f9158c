/*
 * Single-method listener a caller invokes once some work finishes.
 */
package cn.garmevio.photo.ui.message.callback;

public interface MessageCallback {
    void onFinished();
}
