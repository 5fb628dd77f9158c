package cn.garmevio.photo.ui.user.upload;

import android.content.Context;

/**
 * 上传头像：与背景图走同一个上传服务，回调图片地址
 */
public class UserIconUploader extends HeadImageUploader {

    public interface UserIconCallback extends HeadImageCallback {
    }

    public UserIconUploader(Context context, String filePath, int memberId, String token) {
        super(context, filePath, memberId, token);
    }

    public void setListener(UserIconCallback listener) {
        super.setListener(listener);
    }
}
