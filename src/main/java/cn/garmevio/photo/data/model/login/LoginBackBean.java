/*
 * Public fields with no accessors; without a serialVersionUID, Java derives one from the class
 * structure.
 */
package cn.garmevio.photo.data.model.login;

import java.io.Serializable;

/**
 * 登录页壁纸：图片地址、作者名、作者主页链接、标题、作者id
 */
public class LoginBackBean implements Serializable {
    public String photo;
    public String name;
    public String space_url;
    public String title;
    public int userId;
}
