package cn.garmevio.photo.data.model.more;

/**
 * @description 获取推送设置
 */
public class GetPushWrap {
    /**
     * code : 0
     * pushComment : 1
     * pushVote : 1
     * pushMessage : 1
     * pushFollow : 1
     * pushFeeds : 1
     */

    public int code;
    /**
     * Initialized to 1, so a key missing from the reply keeps the value 1.
     */
    public int pushComment = 1;
    public int pushVote = 1;
    public int pushMessage = 1;
    public int pushFollow = 1;
    public int pushFeeds = 1;

}
