/*
 * Wraps one Paho MQTT client that connects over TLS using a client key store read from app
 * resources, retries connecting, subscribes to two topics and passes incoming text to a listener.
 * connectToSever sets the client id and starts the retry loop. Each attempt reuses the existing
 * client while the id is unchanged, and builds a new one when it changes. As the registered
 * callback, this object restarts the retry loop when the connection drops and forwards each
 * message's payload.
 */
package cn.garmevio.photo.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.garmevio.photo.R;
import cn.garmevio.photo.push.model.Configure;
import cn.garmevio.photo.push.utils.ByteUtils;
import com.gardenix.lib.common.mqttchat.ZipHelper;
import cn.garmevio.photo.util.EventLogger;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTConnection implements MqttCallback {
    private static final String TAG = MQTTConnection.class.getSimpleName();
    private IMqttClient mMqttClient;
    private String mClientId;
    private Context mContext;
    private String mHostForMobile;
    private String mHostForWifi;
    /**
     * Client id the current MqttClient was built for; a new client is created only when an attempt
     * uses a different id.
     */
    private String mPreConnId;
    /**
     * Keep-alive in seconds handed to MqttConnectOptions on every attempt.
     */
    public static int MQTT_KEEP_ALIVE = 10;
    public static final int MQTT_QUALITY_OF_SERVICE = 1;
    public static final boolean MQTT_RETAINED_PUBLISH = false;
    /**
     * Set for the length of a retry loop so a nested call from the same thread returns false at
     * once.
     */
    private boolean mConnecting;
    public static final int RECONNECT_INTERVAL = 2 * 1000;
    /**
     * Parallel to the one-topic arrays passed to subscribe: one QoS value per topic.
     */
    public static final int[] MQTT_QUALITIES_OF_SERVICE = {MQTT_QUALITY_OF_SERVICE};
    /**
     * Opens the key store and also unlocks its private keys for the KeyManagerFactory.
     */
    private final String KeyStorePass = "KEYSTORE_PASSWORD";
    private IPushMeesageListenser meesageListenser;

    public MQTTConnection(Context context, String hostForMobile, String hostForWifi) {
        super();
        this.mContext = context;
        this.mHostForWifi = hostForWifi;
        this.mHostForMobile = hostForMobile;
    }

    public void setMeesageListenser(IPushMeesageListenser meesageListenser) {
        this.meesageListenser = meesageListenser;
    }

    /**
     * Prefixes the id, e.g. "42" becomes "client/42", then runs up to 20 attempts; returns whether
     * a connection exists at the end.
     */
    public boolean connectToSever(String clientID) {
        EventLogger.logInfo(TAG, "connectToSever");
        this.mClientId = "client/" + clientID;
        return connect(20);
    }

    /**
     * Tries until connected or connectTimes attempts are used, sleeping RECONNECT_INTERVAL only
     * after a failed attempt that is not the last: at most 19 sleeps of 2 s for 20 attempts. Being
     * synchronized, a second thread waits for the lock instead of seeing mConnecting; once it gets
     * in, its loop exits at once if already connected.
     */
    private synchronized boolean connect(int connectTimes) {
        boolean enableServer = false;
        int currAttemptCount = 0;
        if (mConnecting) {
            return enableServer;
        }
        mConnecting = true;
        while (!isConnected()) {
            connect(mClientId);
            currAttemptCount++;
            if (currAttemptCount >= connectTimes) {
                break;
            }
            if (isConnected()) {
                continue;
            }
            try {
                Thread.sleep(RECONNECT_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
        mConnecting = false;
        enableServer = isConnected();
        return enableServer;
    }

    /**
     * Each attempt disconnects a live old client first, detaching this callback so the old client
     * stops reporting here. It then builds the TLS and login options, connects, and keeps the
     * connection only if both subscriptions succeed.
     */
    private boolean connect(String clientID) {
        IMqttClient client = mMqttClient;
        if (mMqttClient != null) {
            try {
                if (client.isConnected()) {
                    client.setCallback(null);
                    client.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long temp = System.currentTimeMillis();
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            TrustManager[] trustManagers = null;
            KeyManager[] keyManagers = null;
            try {
                // load key store
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                InputStream keyIn = mContext.getResources().openRawResource(R.raw.client);
                try {
                    clientKeyStore.load(keyIn, KeyStorePass
                            .toCharArray());
                } finally {
                    keyIn.close();
                }
                KeyManagerFactory keyManagerFactory = KeyManagerFactory
                        .getInstance("X509");
                keyManagerFactory.init(clientKeyStore, KeyStorePass.toCharArray());
                keyManagers = keyManagerFactory.getKeyManagers();

                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                // A null trust manager array makes SSLContext fall back to the platform's default
                // trust managers.
                sslContext.init(keyManagers, trustManagers, null);
                options.setSocketFactory(sslContext.getSocketFactory());

                options.setUserName(clientID);
                // The MQTT password is the JSON credential string, or "" if building it failed.
                options.setPassword(getIMTokenUsable().toCharArray());
                options.setCleanSession(true);
                options.setKeepAliveInterval(MQTT_KEEP_ALIVE);
                options.setConnectionTimeout(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String host = getHost(mContext);
            // A new client is needed when the id changes; its Paho id appends "/app/" and the
            // current millis, e.g. "client/42/app/1234". The old client is closed first, and null
            // persistence means no message store is kept.
            if (TextUtils.isEmpty(mPreConnId) || !mPreConnId.equals(clientID)) {
                String appUID = "/app/" + temp;
                mPreConnId = clientID;
                if (mMqttClient != null) {
                    try {
                        mMqttClient.close();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
                mMqttClient = new MqttClient(host, mPreConnId + appUID, null);
            }
            client = mMqttClient;
            client.connect(options);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean enable = false;
        try {
            client.setCallback(this);
            // Subscribes to the login id topic and the Paho client id topic, e.g. "client/42" and
            // "client/42/app/1234"; && skips the second when the first returns false.
            if (subscribeToTopic(clientID) && subscribeToTopic(client.getClientId()))
                enable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A half-set-up connection is dropped so isConnected() is false and the retry loop tries
        // again.
        if (!enable) {
            try {
                client.setCallback(null);
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        if (enable) {
            EventLogger.logInfo("whlog", "连接成功");
        }

        return enable;
    }

    /**
     * Same credential JSON as sent to the HTTP API: device id, expiry, access key and token from
     * Configure; "" on JSONException.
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

    public boolean isConnected() {
        return mMqttClient != null && mMqttClient.isConnected();
    }

    /**
     * Detaches the callback so connectionLost does not start reconnecting, then disconnects with a
     * 5000 ms quiesce timeout; MqttException is ignored. The client is kept, so a later attempt
     * with the same id reuses it.
     */
    public synchronized void disconnect() {
        try {
            if (mMqttClient != null) {
                mMqttClient.setCallback(null);
                mMqttClient.disconnect(5 * 1000);
            }
        } catch (MqttException e) {
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        autoConnection();
    }

    private void autoConnection() {
        connect(20);
    }

    /**
     * Returns false without subscribing when there is no client or it is not connected; otherwise
     * returns true once subscribe returns, and a failed subscribe throws MqttException.
     */
    public boolean subscribeToTopic(String topic) throws MqttException {
        boolean enableServer = true;
        if ((mMqttClient == null) || (!mMqttClient.isConnected())) {
            enableServer = false;
        } else {
            String[] topics = {topic};
            mMqttClient.subscribe(topics, MQTT_QUALITIES_OF_SERVICE);
        }
        return enableServer;
    }

    /**
     * Starts with the mobile host and switches to the wifi host when on wifi or when the mobile
     * host is null, unless the wifi host is null; e.g. on mobile data with both set it returns
     * mHostForMobile.
     */
    private String getHost(Context context) {
        String host;
        host = mHostForMobile;
        if (ConnectivityManager.TYPE_WIFI == getNetworkType(context) || host == null) {
            if (mHostForWifi != null) {
                host = mHostForWifi;
            }
        }
        return host;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        EventLogger.logInfo("whlog", "message=" + message.toString());
        if (meesageListenser != null && message != null) {
            meesageListenser.messageArrived(topic, message.toString());
        }
    }


    /**
     * 接收完全
     */
    public void subscribeComplete(String topic, final byte[] dataBytes) {
        if (null == dataBytes) {
            return;
        }
        // Under 14 bytes holds no data after the 13-byte header: 9 to 13 bytes yield only the
        // timestamp from bytes 1–8, and fewer than 9 are dropped.
        if (dataBytes.length < 14) {
            if (dataBytes.length < 9) {
                return;
            }
            byte[] del_bytes = new byte[8];
            System.arraycopy(dataBytes, 1, del_bytes, 0, 8);
            //时间戳
            long deliveryTime = ByteUtils.byteToLong(del_bytes);
            return;
        }
        // The frame is parsed on a new thread; a length larger than the bytes left makes arraycopy
        // throw there, ending only that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int fromByteIndex = 0;
                int length = dataBytes.length;

                byte[] actionbyte = new byte[1];
                System.arraycopy(dataBytes, fromByteIndex, actionbyte, 0, 1);

                fromByteIndex += 1;

                //时间戳
                byte[] time_byte = new byte[8];
                System.arraycopy(dataBytes, fromByteIndex, time_byte, 0, 8);
                long deliveryTime = ByteUtils.byteToLong(time_byte);

                fromByteIndex += 8;
                byte[] dataLengthByte = new byte[4];
                System.arraycopy(dataBytes, fromByteIndex, dataLengthByte, 0, 4);
                int dataLength = ByteUtils.byteToInt(dataLengthByte);

                fromByteIndex += 4;
                byte[] data = new byte[dataLength];
                System.arraycopy(dataBytes, fromByteIndex, data, 0, dataLength);
                fromByteIndex += dataLength;
                byte[] content = ZipHelper.unZipByte(data);
                if (content == null) {
                    return;
                }

                byte[] countByte = new byte[4];
                System.arraycopy(content, 0, countByte, 0, 4);
                int count = ByteUtils.byteToInt(countByte);

                byte[][] bytes = new byte[count][];
                int toByteIndex = 4;
                for (int i = 0; i < count; i++) {
                    byte[] modelLengthByte = new byte[4];
                    System.arraycopy(content, toByteIndex, modelLengthByte, 0, 4);
                    int modelLength = ByteUtils.byteToInt(modelLengthByte);
                    toByteIndex += 4;
                    byte[] modelText = new byte[modelLength];
                    System.arraycopy(content, toByteIndex, modelText, 0, modelLength);
                    toByteIndex += modelLength;
                    bytes[i] = modelText;
                }
            }
        }).start();
    }

    /**
     * Delivery acknowledgements are ignored.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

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
}
