/*
 * Runs the same upload as HeadImageUploader but sends item type "user_icon" instead of "photo".
 * The callback and the error codes are unchanged.
 */
package cn.garmevio.photo.ui.user.upload;

import android.content.Context;

/**
 * 上传头像：与背景图走同一个上传服务，类型为 user_icon，服务端把它存为该用户的头像；回调图片地址
 */
public class UserIconUploader extends HeadImageUploader {

    public interface UserIconCallback extends HeadImageCallback {
    }

    public UserIconUploader(Context context, String filePath, int memberId, String token) {
        super(context, filePath, memberId, token);
    }

    /**
     * An overload, not an override: the inherited setListener that takes any HeadImageCallback
     * still works as well.
     */
    public void setListener(UserIconCallback listener) {
        super.setListener(listener);
    }

    @Override
    protected String itemType() {
        return "user_icon";
    }
}
