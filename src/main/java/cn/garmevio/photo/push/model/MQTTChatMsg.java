/*
 * Public mutable fields with no behaviour; all are strings except time, a long that is 0 when
 * unset.
 */
package cn.garmevio.photo.push.model;

/**
 * IM 聊天消息，用于计算发送签名。
 */
public class MQTTChatMsg {
    public String type;
    public String txt_content;
    public String img_thumb;
    public String img_url;
    public String sound_url;
    public String video_url;
    public String extra;
    public String from;
    public String peer;
    public String sender;
    public String to;
    public long time;
}
