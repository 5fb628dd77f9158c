/*
 * Answers connectivity questions from ConnectivityManager and TelephonyManager: whether any
 * network is available or connected, whether Wi-Fi is connected, and a numeric or named class for
 * the active network. It also gives a numeric code for the SIM operator. Each method queries the
 * system services on every call and keeps no state besides the log tag.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkHelper {

    private static String TAG = "NetWorkHelper";

    public static Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");

    /**
     * 判断网络是否能使用
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean bRet = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) {
            Log.w(TAG, "couldn't get connectivity manager");
        } else {
            // Returns true as soon as any listed network reports it is available, even if not
            // connected; a missing manager or list gives false.
            NetworkInfo[] netinfo = cm.getAllNetworkInfo();
            if(netinfo != null) {
                for (int i = 0; i < netinfo.length; i++) {
                    if (netinfo[i].isAvailable()) {
                        Log.d(TAG, "network is available");
                        bRet = true;
                        break;
                    }
                }
            }
        }

        if (!bRet) {
            Log.d(TAG, "network is not available");
        }
        return bRet;
    }

    /**
     * 网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        boolean bRet = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Unlike isNetworkAvailable, only a network in the CONNECTED state counts.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * 是否wifi连接
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A Wi-Fi link that is still connecting also counts as connected here.
        return info.isConnectedOrConnecting();
    }

    /**
     * 网络类型
     * @param context
     * @return 0：当前网络不通，1：wifi连接，2：正常网络，3：3G网络，4：4G网络；
     */
    public static int getNetworkType(Context context) {
        int nType = 0;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network, and for active types other than Wi-Fi and mobile, the result
        // stays 0.
        if (ni != null) {
            int nNetType = ni.getType();
            // Wi-Fi maps to 1 regardless of subtype or roaming.
            if (nNetType == ConnectivityManager.TYPE_WIFI) {
                nType = 1;
            } else if (nNetType == ConnectivityManager.TYPE_MOBILE) {
                int subType = ni.getSubtype();
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Roaming state comes from the telephony service, not from the network info.
                boolean isRoaming = telMgr.isNetworkRoaming();
                // Roaming lowers an LTE or EVDO_0 link to 2, while UMTS and HSDPA stay 3 whether
                // roaming or not; any other mobile subtype gives 2.
                if (subType == TelephonyManager.NETWORK_TYPE_LTE && !isRoaming) {// LTE == 4G && is not roaming
                    nType = 4;
                } else if ((subType == TelephonyManager.NETWORK_TYPE_UMTS // UMTS == 3G
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA) // HSDPA == 3G
                        || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !isRoaming)) { // EVDO_0 == 3G &is not roaming
                    nType = 3;
                } else { // 其他移动网络
                    nType = 2;
                }
            }
        }

        return nType;
    }

    /**
     * 获取当前网络状态名
     */
    public static String getNetworkTypeName(Context context) {
        String name = "NotReachable";
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // If any of these checks fails, NotReachable is returned, so only a fully connected active
        // network is classified.
        if(ni==null||!ni.isAvailable()||!ni.isConnected()||ni.getState()!=NetworkInfo.State.CONNECTED){
            return name;
        }
        Log.i("NetWorkHelper",ni.getTypeName());
        // The comparison is case-sensitive against the type name WIFI; every other connected type,
        // mobile included, is reported as WWAN.
        if (ni.getTypeName().equals("WIFI")) {
            name = "WiFi";
        } else {
            name = "WWAN";
            // 获取网络类型，
            // 如果想知道更进一步的网络详情，那就通过 TelephonyManager 里面对应的东西来了解吧
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // 数据连接是否已连接
            if (tm.getDataState() == TelephonyManager.DATA_CONNECTED) {
                // The subtype switch only prints to standard output and does not change the
                // returned name.
                System.out.println("net work type: " + tm.getNetworkType());
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        System.out.println("edge");
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        System.out.println("cdma");
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        System.out.println("evdo");
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        System.out.println("evdo");
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        System.out.println("gprs");
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        System.out.println("hsdpa");
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        System.out.println("hspa");
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        System.out.println("evdo");
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        System.out.println("umts");
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    default:
                        break;
                }
            }
        }
        return name;
    }


    /*
  * 运营商类型
  */
    public static int getOperatorType(Context context) {
        int nType = 0;

        TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String opName = mgr.getSimOperator();

        // A null operator string gives 0, as does any code not listed below, including an empty
        // one.
        if (opName == null) {
            return nType;
        }

        // Both of these codes map to 1; the result is 1, 2 or 3 only for the four codes checked.
        if (opName.equals("46000") || opName.equals("46002")) {         //移动
            nType = 1;
        } else if (opName.equals("46001")) {        //联通
            nType = 2;
        } else if (opName.equals("46003")) {        //电信
            nType = 3;
        }

        return nType;
    }





}
