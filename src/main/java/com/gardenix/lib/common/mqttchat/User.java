/*
 * Resolves user profiles by id, either by posting a comma-joined id list to a user-list endpoint
 * or by reading UserDb's local store. fetchUserInfos is the only server path: it reuses any cached
 * UserInfo for each returned id, overwrites its fields and persists it. The UserInfo overloads
 * copy fetched fields back into the caller's objects by id.
 */
package com.gardenix.lib.common.mqttchat;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Result;
import com.gardenix.lib.request.bean.UserListData;
import com.gardenix.lib.xiake.Main;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Returns null when the request yields nothing or an empty list. Entries without an id are
     * skipped, so the array can be shorter than the request and follows the response order.
     */
    private static UserInfo[] fetchUserInfos(String user_id_list) {
        JSONObject data = new JSONObject();
        try {
            // A JSON failure here is only logged and the request is still sent.
            data.put("user_list", user_id_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserInfo[] userInfos = null;
        ArrayList<UserInfo> userInfoArray = new ArrayList<>();
        final UserListData userlistData = RequestUtils.request("http://api.example/user/user_list.php", data, new TypeToken<Result<UserListData>>() {
                }, Main.getInstance().getContext());
        if (userlistData != null && userlistData.list != null && userlistData.list.size() > 0) {
            for (UserListData.UserData item : userlistData.list) {
                if (item != null && !TextUtils.isEmpty(item.user_id)) {
                    // The cached object is mutated in place, so the change shows through UserDb's
                    // cached list even before saving. addr and the URL fields keep their cached
                    // values because the response does not set them.
                    UserInfo userInfo = UserDb.getUser(item.user_id);
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                    }
                    userInfoArray.add(userInfo);
                    userInfo.icon = item.user_icon;
                    userInfo.name = item.nickname;
                    userInfo.role=item.is_lecturer;
                    userInfo.id = item.user_id;
                    // Only entries with both icon and name are written to the store; the rest are
                    // still returned.
                    if (userInfo.icon != null && userInfo.name != null) {
                        UserDb.add(userInfo);
                    }
                }
            }
            userInfos = userInfoArray.toArray(new UserInfo[userInfoArray.size()]);
        }
        return userInfos;
    }

    /**
     * 按照UserInfo中的id去更新UserInfo中的name,icon等项。fromServer为true时先从服务器中取并更新到缓存，取不到或fromServer为false时从缓存中取。
     * @param userInfo
     */
    public static boolean getUserInfo(UserInfo userInfo,boolean fromServer) {
        if (userInfo != null) {
            // The array overload fills the wrapped object in place; true only if its id came back.
            return getUserInfo(new UserInfo[]{userInfo},fromServer);
        }
        return false;
    }

    /**
     * 按照UserInfo[]中的id去更新UserInfo[]中的name,icon等项。fromServer为true时先从服务器中取并更新到缓存，取不到或fromServer为false时从缓存中取。
     * @param userInfos
     */
    public static boolean getUserInfo(UserInfo[] userInfos,boolean fromServer) {
        if (userInfos != null && userInfos.length != 0) {
            // Every element is dereferenced here, so none may be null.
            String[] userIds = new String[userInfos.length];
            for (int i = 0; i < userInfos.length; i++) {
                userIds[i] = userInfos[i].id;
            }

            UserInfo[] newUserInfos = getUserInfo(userIds,fromServer);
            boolean found = false;
            // Matching is by id, not position, because the result can be shorter or differently
            // ordered than the request; an id requested twice gets both objects filled.
            if (newUserInfos != null && newUserInfos.length > 0) {
                for (int i = 0; i < newUserInfos.length; i++) {
                    for (int j = 0; j < userInfos.length; j++) {
                        if (newUserInfos[i] != null && newUserInfos[i].id.equals(userInfos[j].id)) {
                            found = true;
                            userInfos[j].icon = newUserInfos[i].icon;
                            userInfos[j].name = newUserInfos[i].name;
                            userInfos[j].addr = newUserInfos[i].addr;
                            userInfos[j].role=newUserInfos[i].role;
                            userInfos[j].userInfoUrl = newUserInfos[i].userInfoUrl;
                            userInfos[j].userInfoWifiUrl = newUserInfos[i].userInfoWifiUrl;
                        }
                    }
                }
                return found;
            }
        }
        return false;
    }
    
    /**
     * fromServer为true时先从服务器中取，取不到或fromServer为false时从缓存中取，然后返回
     * @param userIds
     */
    public static UserInfo[] getUserInfo(String[] userIds,boolean fromServer) {
        // Joins ids with commas, e.g. {"7","9"} becomes "7,9"; a null or empty array gives an
        // empty string.
        StringBuffer user_id_list = new StringBuffer();
        if (userIds != null && userIds.length > 0) {
            for (int i = 0; i < userIds.length; i++) {
                user_id_list.append(userIds[i]);
                if (i < userIds.length - 1) {
                    user_id_list.append(",");
                }
            }
        }

        UserInfo[] userInfos = null;
        if (fromServer) {
            userInfos = fetchUserInfos(user_id_list.toString());
        }
        // The store is read when fromServer is false or the fetch returned null. The result then
        // has one slot per id, null where the store has no entry, and stays null if no ids were
        // given.
        if (userInfos == null) {
            if (userIds != null && userIds.length > 0) {
                userInfos = new UserInfo[userIds.length];
                for (int i = 0; i < userIds.length; i++) {
                    userInfos[i] = UserDb.getUser(userIds[i]);
                }
            }
        }
        
        return userInfos;
    }
    
    public static void setUserInfo(String userId, String icon, String name) {
        // Reads the store only; an unknown id gets a fresh UserInfo holding just the id, which is
        // then saved.
        UserInfo[] userInfos = getUserInfo(new String[]{userId},false);
        if (userInfos == null || userInfos[0] == null) {
            userInfos = new UserInfo[1];
            UserInfo userInfo = new UserInfo();
            userInfo.id = userId;
            userInfos[0] = userInfo;
        }
        if (userInfos != null && userInfos.length > 0 && userInfos[0] != null) {
            userInfos[0].icon = icon;
            userInfos[0].name = name;
            UserDb.add(userInfos[0]);
        }
    }

    /**
     * 更新ids对应的UserInfo
     * @param ids
     */
    public static UserInfo[] updateUserInfos(ArrayList<String> ids) {
        // Same comma join as getUserInfo, but always asks the server with no store fallback, so a
        // failed fetch returns null.
        StringBuffer user_id_list = new StringBuffer();
        if (ids != null && ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                user_id_list.append(ids.get(i));
                if (i < ids.size() - 1) {
                    user_id_list.append(",");
                }
            }
        }
        return fetchUserInfos(user_id_list.toString());
    }
}
