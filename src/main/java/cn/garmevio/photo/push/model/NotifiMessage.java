/*
 * Public mutable fields; the four counts start at 0, not -1, so the -1 marker has to be assigned
 * explicitly by whoever builds the message.
 */
package cn.garmevio.photo.push.model;

import java.io.Serializable;

/**
 * 推送消息：通知栏的标题、内容、跳转链接和各类未读数（-1 表示没有该项）。
 */
public class NotifiMessage implements Serializable {
    public String title;
    public String content;
    public String link;
    public boolean isLinkPage;
    public int noticeCount;
    public int messageCount;
    public int feedCount;
    public int systemCount;
}
