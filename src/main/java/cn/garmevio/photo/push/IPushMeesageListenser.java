/*
 * Single-method callback that receives each message as a topic string and a body string.
 */
package cn.garmevio.photo.push;

/**
 * MQTT 推送消息到达的监听。
 */
public interface IPushMeesageListenser {
    void messageArrived(String topic, String msg);
}
