/*
 * Plain holder for one user's profile fields plus a free-form string map; isLecturer is true only
 * when role is exactly "1".
 */
package com.gardenix.lib.common.mqttchat;

import android.text.TextUtils;

import java.util.HashMap;

public class UserInfo {
    
    public String id;
    public String icon;
    public String name;
    public String role;
    public String userInfoUrl;
    public String userInfoWifiUrl;
    public String addr;
    
    public HashMap<String, String> extras =  new HashMap<>();


    public boolean isLecturer(){
        if(!TextUtils.isEmpty(role)){
            return role.equals("1");
        }
        return  false;
    }

}
