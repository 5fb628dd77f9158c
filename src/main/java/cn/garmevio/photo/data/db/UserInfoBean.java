/*
 * Plain holder for four user fields with getters and setters and no logic. The type carries an h
 * annotation with user_info, and each field carries a b_2 annotation whose a value is a lowercase
 * name, such as user_id for userId; only id also carries e.
 */
package cn.garmevio.photo.data.db;

import com.c.a.a.a.b_2;
import com.c.a.a.a.e;
import com.c.a.a.a.h;

/**
 * The logged-in user's basic info, one row (UserInfoDBManager).
 */
@h(a = "user_info")
public class UserInfoBean {

    @b_2(a = "id")
    @e
    private int id;

    @b_2(a = "user_id")
    private int userId;

    @b_2(a = "nickname")
    private String nickname;

    @b_2(a = "avatar")
    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
