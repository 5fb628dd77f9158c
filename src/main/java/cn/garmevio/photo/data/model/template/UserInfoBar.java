/*
 * Mutable holder for one user row: description, nickname, icon, an int relation, an int user id
 * and an outer_web flag; accessors only read and write fields.
 */
package cn.garmevio.photo.data.model.template;

public class UserInfoBar {

    private String desc;
    private String nickname;
    /**
     * An int code whose values are not interpreted anywhere in this class; 0 when unset.
     */
    private int relation;
    private String user_icon;
    /**
     * User id is an int here, so it reads 0, not null, when missing.
     */
    private int user_id;
    private boolean outer_web;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public boolean isOuter_web() {
        return outer_web;
    }

    public void setOuter_web(boolean outer_web) {
        this.outer_web = outer_web;
    }
}
