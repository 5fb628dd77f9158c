/*
 * Eight public String fields that are read and written directly; even is_logout is a string, and
 * all fields start as null.
 */
package cn.garmevio.photo.push.model;

/**
 * 向 IM 服务登记的设备和用户信息。
 */
public class BaseInfo {
    public String user_id;
    public String nick_name;
    public String app_type;
    public String os;
    public String appver;
    public String is_logout;
    public String osver;
    public String mobile_model;
}
