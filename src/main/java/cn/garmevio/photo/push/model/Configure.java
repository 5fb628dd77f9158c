/*
 * Persists the push access token, its expiry and the pocoId in a private SharedPreferences file
 * through one shared editor. It also supplies the fixed app type and OS name, the app version and
 * the derived device id sent when connecting. The holder class builds the single instance on the
 * first getInstance call, so the application context must already exist by then. Each setter
 * commits synchronously before it returns.
 */
package cn.garmevio.photo.push.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.util.AppInfo;

import com.lurencun.android.system.b_2;

public class Configure {
    private final String FILE_NAME = "pushconfigure";

    private final String ACCESS_TOKEN = "accessToken";
    private final String EXPIRE = "expire";
    private final String POCO_ID = "pocoId";

    private SharedPreferences sp;
    private SharedPreferences.Editor ed;

    private Configure(){
        sp = MyApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        ed = sp.edit();
    }

    private static class PushConfigureHolder{
        private final static Configure INSTANCE = new Configure();
    }

    public final static Configure getInstance(){
        return PushConfigureHolder.INSTANCE;
    }

    /**
     * 设置accessToken
     * @param accessToken
     */
    public void setAccessToken(String accessToken){
        ed.putString(ACCESS_TOKEN, accessToken);
        ed.commit();
    }

    /**
     * 设置过期时间
     * @param expire
     */
    public void setExpire(long expire){
        ed.putLong(EXPIRE, expire);
        ed.commit();
    }

    /**
     * 设置pocoId
     * @param pocoId
     */
    public void setPocoId(int pocoId){
        ed.putInt(POCO_ID, pocoId);
        ed.commit();
    }

    /**
     * 加密accessKey
     * @return
     */
    public String getAccessKey(){
        String accessKey = "YOUR_ACCESS_KEY";
        return accessKey;
    }

    /**
     * 获取accessToken
     * @return
     */
    public String getAccessToken(){
        return sp.getString(ACCESS_TOKEN, "");
    }

    /**
     * 获取过期时间
     * @return
     */
    public long getExpire(){
        return sp.getLong(EXPIRE, 0);
    }

    /**
     * 获取pocoId
     * @return
     */
    public int getPocoId(){
        return sp.getInt(POCO_ID, 0);
    }


    /**
     * 获取设备id
     * @return
     */
    public String getDeviceID(){
        String deviceID;
        // For example, pocoId 123 gives b_2.a() followed by "123", while 0 or a negative id gives
        // b_2.a() alone.
        if(getPocoId()>0){
            deviceID = b_2.a()+getPocoId();
        }else{
            deviceID = b_2.a();
        }
        return deviceID;
    }

    /**
     * 获取App类别
     * @return
     */
    public String getAppType(){
        return "client";
    }

    /**
     * 获取App版本
     * @return
     */
    public String getAppVer(){
        return AppInfo.getVersionName(MyApplication.getAppContext(),true);
    }

    /**
     * 获取系统类型
     * @return
     */
    public String getOS(){
        return "android";
    }

    public void clear(){
        // Removes every key, so the getters fall back to their defaults and getDeviceID loses its
        // pocoId suffix.
        ed.clear();
        ed.commit();
    }
}
