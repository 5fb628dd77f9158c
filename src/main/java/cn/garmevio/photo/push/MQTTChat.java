/*
 * Manages one push session for the app through a single shared instance. connectServer first
 * registers the user's details with a signed HTTP POST, retrying until it succeeds, and only then
 * creates an MQTTConnection and connects it under the sender id. logout closes that connection,
 * clears the sender id and posts a signed logout request. The Context stored by connectServer is
 * what setUserInfo and logout use to read the network type, and setMessgeListener only has an
 * effect once a connection object exists.
 */
package cn.garmevio.photo.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.garmevio.photo.push.model.BaseInfo;
import cn.garmevio.photo.push.model.Configure;
import cn.garmevio.photo.push.utils.ProtocolFormatUtils;
import cn.garmevio.photo.util.EventLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MQTTChat {
    private final String TAG = MQTTChat.class.getSimpleName();
    /**
     * Set while connectServer runs so an overlapping call returns at once; it is cleared before
     * each later return.
     */
    private boolean connectingServer = false;
    /**
     * Sender id of the current connection; connectServer compares against it to skip reconnecting,
     * and logout clears it so the same id connects again afterwards.
     */
    private String mSenderId;
    /**
     * Last Context passed to connectServer; until then it is null, so getNetworkType returns -1
     * and the non-wifi branches are taken.
     */
    private Context mContext = null;
    /**
     * Created lazily after a successful registration and reused across calls; closeMqtt sets it
     * back to null.
     */
    private MQTTConnection mMqttConnec = null;
    private static final String MAIN_HOST = "http://im-api.example";
    private static final String MAIN_WIFI_HOST = "http://im-api.example";
    private static String LOGOUT_HOST = MAIN_HOST + "/client" + "/logout";
    private static String LOGOUT_WIFI_HOST = MAIN_WIFI_HOST + "/client" + "/logout";

    /**
     * Mobile and wifi broker URIs handed to MQTTConnection, which picks one per attempt by network
     * type.
     */
    public static String CONNECT_SERVER_BG_HOST = "ssl://im-off.example:4883";
    public static String CONNECT_SERVER_WIFI_BG_HOST = "ssl://im-off-wifi.example:4883";

    private static String SET_USER_INFO_HOST = MAIN_HOST + "/client" + "/setUserInfo";
    private static String SET_USER_INFO_WIFI_HOST = MAIN_WIFI_HOST + "/client" + "/setUserInfo";
    /**
     * Guard for connectToSetBaseInfo: an overlapping call returns false instead of waiting for the
     * running one.
     */
    boolean mSetBaseInfoConnecting = false;


    private MQTTChat() {
    }

    /**
     * 获取信令逻辑管理器实例
     */
    public static final MQTTChat getInstance() {
        return MQTTHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initialises this class on the first getInstance call, so INSTANCE is
     * built lazily and exactly once.
     */
    private static class MQTTHolder {
        private static final MQTTChat INSTANCE = new MQTTChat();
    }

    /**
     * Blocks for a long time (registration retries plus MQTT connect retries), so call it off the
     * main thread. It returns quietly without connecting when another call is in progress, info is
     * null, senderId is empty, or registration never succeeds.
     */
    public void connectServer(Context context, String senderId, final BaseInfo info) {
        if (connectingServer) {
            return;
        }
        if (null == info) {
            return;
        }
        if (TextUtils.isEmpty(senderId)) {
            return;
        }
        connectingServer = true;
        mContext = context;
        // Already connected as the same sender: nothing to redo.
        if (mMqttConnec != null && mMqttConnec.isConnected() && senderId.equals(mSenderId)) {
            connectingServer = false;
            return;
        }
        // Recorded before registering; if registration then fails, a retry with this id still
        // proceeds because the skip above also needs a live connection.
        mSenderId = senderId;

        boolean isInit = connectToSetBaseInfo(info, 20);

        if (!isInit) {
            connectingServer = false;
            return;
        }

        // One connection object serves all senders; MQTTConnection itself builds a new client when
        // the client id changes.
        if (null == mMqttConnec) {
            mMqttConnec = new MQTTConnection(context, CONNECT_SERVER_BG_HOST, CONNECT_SERVER_WIFI_BG_HOST);
        }

        EventLogger.logInfo("whlog", "mSenderId=" + mSenderId);
        mMqttConnec.connectToSever(mSenderId);
        connectingServer = false;
    }

    /**
     * Calls setUserInfo up to connectTimes times, sleeping 2000 ms after each failure except the
     * last. With 20 that is at most 20 requests and 19 sleeps, i.e. 38 s of waiting plus request
     * time. An interrupt during a sleep ends the loop and returns false.
     */
    private boolean connectToSetBaseInfo(final BaseInfo info, int connectTimes) {
        if (mSetBaseInfoConnecting) {
            return false;
        }
        mSetBaseInfoConnecting = true;
        int currAttemptCount = 0;
        boolean isInit = false;
        while (true) {

            boolean result = setUserInfo(info);
            currAttemptCount++;
            if (result) {
                isInit = result;
                break;
            }
            if (currAttemptCount >= connectTimes) {
                break;
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                break;
            }
        }
        mSetBaseInfoConnecting = false;

        return isInit;
    }

    /**
     * Sends only the non-empty fields of info as "params", with os nested as device.type, plus the
     * time in seconds and a sign computed from params and time. It returns true only when the
     * reply has "code" whose string form is "0"; an empty reply from a failed request makes new
     * JSONObject throw, which yields false.
     */
    private boolean setUserInfo(BaseInfo info) {

        try {
            String host = "";
            if (ConnectivityManager.TYPE_WIFI == getNetworkType(mContext)) {
                host = getJointHost(SET_USER_INFO_HOST);
            } else {
                host = getJointHost(SET_USER_INFO_WIFI_HOST);
            }

            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(info.user_id))
                jsonObject.put("user_id", info.user_id);
            if (!TextUtils.isEmpty(info.nick_name))
                jsonObject.put("nick_name", info.nick_name);
            if (!TextUtils.isEmpty(info.app_type))
                jsonObject.put("app_type", info.app_type);
            if (!TextUtils.isEmpty(info.os)) {
                JSONObject deviceObj = new JSONObject();
                deviceObj.put("type", info.os);
                jsonObject.put("device", deviceObj);
            }
            if (!TextUtils.isEmpty(info.appver))
                jsonObject.put("appver", info.appver);
            if (!TextUtils.isEmpty(info.is_logout))
                jsonObject.put("is_logout", info.is_logout);
            if (!TextUtils.isEmpty(info.osver))
                jsonObject.put("osver", info.osver);
            if (!TextUtils.isEmpty(info.mobile_model))
                jsonObject.put("mobile_model", info.mobile_model);
            // Whole seconds, e.g. 12345678 ms gives 12345; the same value goes into "time" and
            // into the signature.
            long http_time = System.currentTimeMillis() / 1000;
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("time", http_time);
            bodyObj.put("sign", ProtocolFormatUtils.getSetUserInfoSHA1Str(jsonObject, http_time));
            bodyObj.put("params", jsonObject);
            String resultStr = httpToServer(host, bodyObj.toString());
            JSONObject jsonObjectResult = new JSONObject(resultStr);
            if (jsonObjectResult.has("code") && jsonObjectResult.getString("code").equals("0")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Appends identify, expire, access_key and access_token from getIMTokenUsable as query
     * parameters. If that string is empty or lacks a key, parsing or get throws JSONException,
     * which every caller turns into false.
     */
    private String getJointHost(String host) throws JSONException {
        JSONObject jsonObject = new JSONObject(getIMTokenUsable());

        return host + "?identify=" + jsonObject.getString("identify") + "&expire=" + jsonObject.get("expire") + "&access_key=" + jsonObject.getString("access_key") + "&access_token=" + jsonObject.getString("access_token");
    }

    /**
     * Packs the device id, expiry and access credentials from Configure into a JSON string; a
     * JSONException yields "".
     */
    private String getIMTokenUsable() {
        String result = "";
        try {
            String access_key = Configure.getInstance().getAccessKey();
            String access_token = Configure.getInstance().getAccessToken();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("identify", Configure.getInstance().getDeviceID());
            jsonObject.put("expire", Configure.getInstance().getExpire());
            jsonObject.put("access_key", access_key);
            jsonObject.put("access_token", access_token);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * POSTs data_ as JSON with 5 s connect and read timeouts and returns the whole response body.
     * Any exception, such as a timeout or an error status making getInputStream throw, yields "".
     * The finally block closes whatever was opened, covering failures partway through.
     */
    private String httpToServer(String host, String data_) {
        HttpURLConnection connection = null;
        DataOutputStream os = null;
        InputStream inputStream = null;
        String jsonStr = "";
        try {
            URL url = new URL(host);
            connection = (HttpURLConnection) url.openConnection();//开启连接
            connection.setRequestMethod("POST");//设置请求方式
            connection.setRequestProperty("Content-Type", "application/json");//传递的数据类型
            connection.setReadTimeout(5 * 1000);
            connection.setConnectTimeout(5 * 1000);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            os = new DataOutputStream(connection.getOutputStream());
            os.write(data_.getBytes());
            os.flush();
            inputStream = connection.getInputStream();
            jsonStr = new String(readInputStream(inputStream));
            connection.disconnect();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            jsonStr = "";
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
        }
        return jsonStr;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1; a read may return
     * fewer bytes, so only len bytes are written each time (2500 bytes might arrive as 1024, 1024,
     * 452).
     */
    private static byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();
        bos.close();
        return data;
    }

    /**
     * 得到网络类型
     */
    public int getNetworkType(Context context) {
        if (null == context) {
            return -1;
        }
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            netType = networkInfo.getType();
        }
        return netType;
    }

    /**
     * Closes the connection and clears mSenderId before the request, so the local session ends
     * even if the server call fails. Returns true only when the reply's "code" reads "0"; an empty
     * or malformed reply returns false.
     */
    public synchronized boolean logout(String logoutSenderID) {
        closeMqtt();
        mSenderId = "";
        try {
            String link = "";
            if (ConnectivityManager.TYPE_WIFI == getNetworkType(mContext)) {
                link = getJointHost(LOGOUT_WIFI_HOST);
            } else {
                link = getJointHost(LOGOUT_HOST);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", logoutSenderID);
            jsonObject.put("app_type", Configure.getInstance().getAppType());
            long http_time = System.currentTimeMillis() / 1000;
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("time", http_time);
            bodyObj.put("sign", ProtocolFormatUtils.getLogoutSHA1Str(jsonObject, http_time));
            bodyObj.put("params", jsonObject);
            String result = httpToServer(link, bodyObj.toString());
            EventLogger.logInfo(TAG, "logout()=" + result);
            JSONObject jsonObjectResult = new JSONObject(result);
            if (jsonObjectResult.has("code") && jsonObjectResult.getString("code").equals("0")) {
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    /**
     * False before the first successful connectServer and after logout, because the connection
     * reference is null then.
     */
    public boolean isConnected() {
        if (null == mMqttConnec) {
            return false;
        }
        return mMqttConnec.isConnected();
    }

    /**
     * 关闭推送连接
     */
    private void closeMqtt() {
        try {
            if (null != mMqttConnec && mMqttConnec.isConnected()) {
                mMqttConnec.disconnect();
            }
            mMqttConnec = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is held by the MQTTConnection, so it is ignored before one exists and lost when
     * closeMqtt drops it; set it again after reconnecting.
     */
    public void setMessgeListener(IPushMeesageListenser meesageListenser) {
        if (mMqttConnec != null) {
            mMqttConnec.setMeesageListenser(meesageListenser);
        }
    }

}
