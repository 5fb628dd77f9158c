/*
 * Runs an AMap location request when executed as a Runnable and reports the outcome to the
 * supplied Handler. startLocation checks connectivity, configures a repeating high-accuracy client
 * and arms a 12-second timeout on the same handler. onLocationChanged waits for the first fix with
 * error code 0, fills the PocoPlaceParams, sends message 4197 carrying it and stops the client.
 * Message 4198 signals failure: it is sent at once when there is no network, or by the timeout if
 * no successful fix has arrived.
 */
package cn.garmevio.photo.ui.send;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.garmevio.photo.data.model.send.PocoPlaceParams;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.NetworkHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位
 *
 */
public class LocationTask implements AMapLocationListener , Runnable {
    private Context context;
    private PocoPlaceParams placeParams;
    private Handler handler;
    /**
     * Holds the running client; stopLocation destroys it and sets it back to null.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    /**
     * Set only by a successful callback; the timeout reads it to tell whether any fix arrived.
     */
    private AMapLocation lastLocation;

    /**
     * 构造方法，初始化相关参数
     */
    public LocationTask(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        // One PocoPlaceParams is created per task, and that same instance is sent as msg.obj when
        // a fix succeeds.
        placeParams = new PocoPlaceParams();
    }

    @Override
    public void run() {
        startLocation();
    }

    private void startLocation() {
        // Without a network the client is never created and failure (4198) is reported
        // immediately.
        if (NetworkHelper.isNetworkConnected(context))
        {
            try {
                // Continuous mode with a 1000 ms interval means the callback can fire repeatedly
                // until the first successful fix calls stopLocation. Failed fixes only log, so the
                // client keeps retrying until a fix succeeds or the timeout fires.
                locationClient = new AMapLocationClient(context);
                //设置定位监听
                locationClient.setLocationListener(this);
                //初始化定位参数
                locationOption = new AMapLocationClientOption();
                //设置定位模式为高精度模式
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置返回地址信息
                locationOption.setNeedAddress(true);
                //设置是否只定位一次
                locationOption.setOnceLocation(false);
                //设置是否强制刷新WIFI
                locationOption.setWifiActiveScan(true);
                //设置是否允许模拟位置
                locationOption.setMockEnable(false);
                //设置定位间隔,单位毫秒
                locationOption.setInterval(1000);
                //给定位客户端对象设置定位参数
                locationClient.setLocationOption(locationOption);
                //启动定位
                locationClient.startLocation();
                EventLogger.logWarning(TAG, "satrt");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted even if client setup threw, so a failed start still ends with 4198 after
            // 12000 ms; the timeout runs on the handler's thread.
            handler.postDelayed(timeoutTask, 12000);
        } else {
            handler.sendEmptyMessage(4198);
        }
    }

    /**
     * 销毁定位
     */
    public void stopLocation() {
        // A second call finds locationClient null and only reassigns null, so both the success
        // path and the timeout can reach here.
        if (locationClient!=null){
            locationClient.stopLocation();
            // 销毁定位客户端，同时销毁本地定位服务。
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    // 超时仍未定位成功则停止定位并通知失败
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // A fix that arrived earlier leaves lastLocation set, so the timeout does nothing; it
            // is not removed from the handler on success.
            if (lastLocation == null) {
                stopLocation();
                handler.sendEmptyMessage(4198);
            }
        }
    };

    private static final String TAG = LocationTask.class.getSimpleName();

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.i(TAG, "changed");
        // Nonzero error codes are only logged; because the client repeats, another attempt follows
        // after the interval.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                lastLocation = amapLocation;
                Bundle locBundle = amapLocation.getExtras();
                if (locBundle != null) {
                    locBundle.getString("desc");
                }
                String provicder = amapLocation.getProvider();
                Log.i(TAG, "aMapLocation:provicder--" + provicder);

                // Only the "gps" and "lbs" providers write to placeParams, and only "lbs" supplies
                // a city code. A success from any other provider still sends 4197 with whatever
                // values placeParams already holds.
                if (provicder.equals("gps")) {
                    placeParams.setLatitude(lastLocation.getLatitude());
                    placeParams.setLongitude(lastLocation.getLongitude());
                } else if (provicder.equals("lbs")) {
                    placeParams.setLatitude(lastLocation.getLatitude());
                    placeParams.setLongitude(lastLocation.getLongitude());
                    placeParams.setCityCode(lastLocation.getCityCode());
                }

                Log.i(TAG, "latitude:" + placeParams.getLatitude());
                Log.i(TAG, "longitude:" + placeParams.getLongitude());
                Log.i(TAG, "cityCode:" + placeParams.getCityCode());

                Message msg = handler.obtainMessage();
                msg.what = 4197;
                msg.obj = placeParams;
                handler.sendMessage(msg);
                // Stopping right after sending keeps it to one success message per started
                // session.
                stopLocation();

            } else {
                //定位失败
                Log.e("LocationTask", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }

        }
    }
}
