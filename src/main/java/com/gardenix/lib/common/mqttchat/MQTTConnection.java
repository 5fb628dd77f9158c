/*
 * Keeps one TLS MQTT client session for the logged-in user: it connects, subscribes and reconnects
 * on background threads, and reports progress to listeners on the main thread. connectToSever sets
 * the client topic and runs tryReconnect, which calls connectMqtt in a loop; connectMqtt builds
 * the options, reuses or replaces the client, connects, and subscribes to group topics plus the
 * client's own two topics. subscribeToTopic records topics in a shared map, and
 * subscribeTopicToSer adds a history companion topic for each ordinary topic. History messages are
 * unpacked by subscribeComplete into batches, other messages go to onReceiveMsg, and connectivity
 * broadcasts or connectionLost start autoReconnect.
 */
package com.gardenix.lib.common.mqttchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gardenix.lib.utils.LogWriter;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.lib.R;

import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 * Paho calls connectionLost, messageArrived and deliveryComplete on this object only after
 * connectMqtt runs setCallback(this). Every deliberate disconnect detaches the callback first, so
 * that client's later callbacks do not reach this object.
 */
public class MQTTConnection implements MqttCallback {

    /**
     * Set once when the class loads and appended to the client ID, so each process launch gets its
     * own MQTT client identifier and private topic. For example, clientTopic "dw_client/u1" with
     * launchTime 123 gives "dw_client/u1/app/123".
     */
    private static long launchTime = System.currentTimeMillis();

    /**
     * The masterUid given to connectToSever; connectMqtt passes it to IMTokenHelper to fetch the
     * connection password.
     */
    private String serverName;
    /**
     * Client ID the current mqttClient was built for. connectMqtt compares it with its argument to
     * decide whether to build a new client, and tryReconnect keeps looping while it differs from
     * clientTopic.
     */
    private String clientUserId;

    /**
     * Every listener callback is posted through this handler, so listeners always run on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until connectMqtt first creates a client; it is replaced when the user or the
     * server address changes.
     */
    private IMqttClient mqttClient = null;
    /**
     * 手动断开连接
     */
    private volatile boolean manuallyDisconnected;
    /**
     * 被强制下线
     */
    private boolean forceOffline = false;

    // Private instance variables
    private Context context = null;

    /**
     * getServerAddress also falls back to this address when the default address is null.
     */
    private String wifiServerAddress; //wifi下mqtt地址
    private String defaultServerAddress; //默认mqtt地址

    /**
     * MQTT保持连接的周期
     */
    public short mMqttKeepAlive = 30;

    public static final boolean MQTT_CLEAN_START = true;
    public static final int MQTT_QUALITY_OF_SERVICE = 1;
    public static final boolean MQTT_RETAINED_PUBLISH = false;

    public static short MQTT_KEEP_ALIVE_OFFLINE = 4 * 60;

    // MQTT client ID, also used as the user name and the base of the client's own topics.
    private String clientTopic;

    /**
     * Passed as the persistence argument to each MqttClient that connectMqtt creates; because it
     * is public and static, changing it affects only clients created afterwards.
     */
    public static MqttClientPersistence MQTT_PERSISTENCE = null;

    /**
     * Stock Paho hands no payload with a SUBACK, so the broker sends the offline history of a
     * topic T as one message on HISTORY_PREFIX + clientId + "/" + T, which is subscribed with T.
     */
    public static final String HISTORY_PREFIX = "$HISTORY/";

    /**
     * Keys are the topics already subscribed in the current session, and each value equals its
     * key. The map is cleared in tryReconnect and disconnect so that a new session subscribes to
     * everything again.
     */
    private ConcurrentHashMap<String, String> subscribedTopics = new ConcurrentHashMap<String, String>();

    /**
     * Keeps the context it registered with so unregister can undo the registration; unregister
     * then nulls it, so a second call does nothing.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        private Context context;

        public void unregister() {
            if (context != null) {
                try {
                    // unregisterReceiver throws if the receiver is no longer registered; that
                    // exception is ignored here.
                    context.unregisterReceiver(this);
                } catch (Exception e) {
                }
                context = null;
            }
        }

        public void register(Context context, IntentFilter filter) {
            this.context = context;
            this.context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // After a manual disconnect, network changes must not bring the connection back.
            if (manuallyDisconnected) {
                return;
            }
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // -1 means there is no active network or it is unavailable; any other value starts
                // up to 60 attempts unless a connection exists or a loop is already running.
                int newNetType = -1;
                if(activeNetwork != null && activeNetwork.isAvailable()){
                    newNetType = activeNetwork.getType();
                }
                // 判断是否有效网络
                if(newNetType != -1){
                    if(!isConnected() && !connecting){
                        autoReconnect(60);
                    }
                }

            }
        }
    }

    // receiver for connectivity changes
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * Milliseconds tryReconnect sleeps between failed attempts.
     */
    public static final int RECONNECT_INTERVAL = 2000;

    /**
     * Set by setAutoReconnect; it only decides whether connectionLost reconnects or reports the
     * loss.
     */
    private boolean autoReconnect = false;
    /**
     * Keeps autoReconnect to one background thread at a time; that thread clears the flag when it
     * finishes.
     */
    private boolean reconnecting = false;

    /**
     * True while the tryReconnect loop runs; the connectivity receiver and isConnecting read it.
     */
    private boolean connecting = false;

    /**
     * onReceiveMsg gets the raw payload on the Paho callback thread. onReceiveHistoryMsg is called
     * from a new thread, once per history block, with the decoded messages and that block's 8-byte
     * time.
     */
    public interface ReceiveListener {
        void onReceiveMsg(byte[] data);

        void onReceiveHistoryMsg(byte[][] data, long responseTime);
    }

    private ReceiveListener receiveListener;

    public void setReceiveListener(ReceiveListener listener) {
        receiveListener = listener;
    }

    /**
     * Every method is invoked on the main thread. onConnectLost gets true after a force_offline
     * message and false in every other case.
     */
    public interface ConnectListener {
        void onConnecting();

        void onConnected(boolean success);

        void onAutoReconnected(boolean success);

        void onAutoReconnecting();

        void onConnectLost(boolean forceOffline);
    }

    private ConnectListener connectListener;

    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    /**
     * Uses a 30-second keep-alive.
     */
    public MQTTConnection(Context context, String defaultAddress, String wifiAddress) {
        this(context, defaultAddress, wifiAddress, (short) 30);
    }

    /**
     * Registers the connectivity receiver and the group listener at once, so unregisterReceiver
     * and disconnect are needed to release them.
     */
    public MQTTConnection(Context context, String defaultAddress, String wifiAddress, short keepAlive) {
        subscribedTopics.clear();

        this.context = context;
        wifiServerAddress = wifiAddress;
        defaultServerAddress = defaultAddress;
        mMqttKeepAlive = keepAlive;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver.register(context, filter);

        GroupManager.getInstance().addOnGroupDataChangeListener(groupDataListener);
    }

    /**
     * Subscribes to changed group topics only when the change is for the logged-in user. It runs
     * on a new thread because subscribing blocks, and it retries once on failure; both tries
     * return false while no connection exists.
     */
    private GroupManager.OnGroupDataChangeListener groupDataListener = new GroupManager.OnGroupDataChangeListener() {
        @Override
        public void onGroupDataChange(final String[] topics, final String mUid) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String loginUid = Configure.getLoginUid();
                    if (loginUid.equals(mUid)) {
                        try {
                            boolean success = subscribeToTopic(topics);
                            if (!success) {
                                subscribeToTopic(topics);
                            }
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    };

    /**
     * Synchronized, so concurrent callers wait their turn. Each pass calls connectMqtt, and the
     * loop stops on success, when the attempt limit is reached, on manual disconnect, on
     * interrupt, or when the user logs out. Example: with maxAttempts 20 and every attempt
     * failing, the loop breaks after the 20th attempt before sleeping, giving 19 sleeps of 2 s,
     * about 38 s plus connect time.
     */
    private synchronized boolean tryReconnect(int maxAttempts) {
        int count = 0;
        // When connecting is already set, no attempt is made and the method returns false, because
        // count is still 0.
        if (!connecting) {
            subscribedTopics.clear();
            connecting = true;
            // A live connection still counts as unfinished if connectToSever switched clientTopic
            // to another user, so the session is rebuilt under the new ID.
            while ((!isConnected() || !TextUtils.equals(clientTopic, clientUserId)) && Configure.isLogin()) {
                boolean success = connectMqtt(clientTopic);
                if (success) {
                    // 添加群组的订阅
                    GroupManager.getInstance().addOnGroupDataChangeListener(groupDataListener);
                }
                count ++;
                if (count >= maxAttempts) {
                    break;
                }
                if (manuallyDisconnected) {
                    break;
                }
                // After a success the loop condition is checked again; it now fails, so the loop
                // ends without sleeping.
                if (isConnected()) {
                    continue;
                }
                try {
                    Thread.sleep(RECONNECT_INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
            }
            connecting = false;
            return isConnected();
        }
        return count != 0;
    }

    /**
     * 服务器连接
     */
    private synchronized boolean connectMqtt(String clientId) {
        // A null or "null"-prefixed ID returns false without touching the network. clientTopic
        // stays null until connectToSever sets it.
        boolean flag = false;

        if (clientId == null || clientId.equals("null") || clientId.startsWith("null")) {
            return flag;
        }

        // A still-connected client is shut down with its callback detached before the new connect,
        // so its loss notices don't reach this object.
        if (mqttClient != null && clientId != null && !clientId.equals("null") && !clientId.startsWith("null")) {
            try {
                if (mqttClient.isConnected()) {
                    mqttClient.setCallback(null);
                    PLog.out("conect-disconnecting");
                    mqttClient.disconnect();
                    PLog.out("conect-disconnected");
                }
            } catch (Exception e) {
            }
        }

        PLog.out("connecting");
        try {
            // Create connection spec
            MqttConnectOptions options = new MqttConnectOptions();
            try {
                // Loads a client certificate from a BKS keystore in raw resources. With null trust
                // managers, SSLContext uses the platform's default trust store.
                KeyStore keystore = KeyStore.getInstance("BKS");
                keystore.load(
                        MQTTConnection.this.context.getResources().openRawResource(R.raw.dw_client),
                        "KEYSTORE_PASSWORD".toCharArray());

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");

                keyManagerFactory.init(keystore, "KEYSTORE_PASSWORD".toCharArray());

                KeyManager keyManager[] = keyManagerFactory.getKeyManagers();


                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

                sslContext.init(keyManager, null, null);


                SSLSocketFactory csf = sslContext.getSocketFactory();

                // Any exception in this block is only printed; the connect below still runs with
                // whatever options were set before the failure.
                options.setSocketFactory(csf);
                options.setUserName(clientId);
                // A password is set only when a non-empty token exists for serverName.
                String imToken = IMTokenHelper.getToken(context, serverName);
                if (!TextUtils.isEmpty(imToken)) {
                    options.setPassword(imToken.toCharArray());
                }
                options.setCleanSession(true);
                options.setKeepAliveInterval(mMqttKeepAlive);
                options.setConnectionTimeout(10);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Chosen afresh on each attempt from the current network type.
            String serverAddress = getServerAddress(MQTTConnection.this.context);
            PLog.out(serverAddress);
            PLog.out(clientId + "/app/" + launchTime);
            // A new client is built only when none exists, the user changed, or the server URI
            // changed, for example when moving between Wi-Fi and mobile with different addresses;
            // otherwise the existing client is reused.
            if (TextUtils.isEmpty(clientUserId) || !clientUserId.equals(clientId)
                    || mqttClient == null || !TextUtils.equals(serverAddress, mqttClient.getServerURI())) {
                mqttClient = new MqttClient(
                        serverAddress,
                        clientId + "/app/" + launchTime,
                        MQTT_PERSISTENCE);
                clientUserId = clientId;
            }
            // Blocks until connected or failed; any exception makes the method return false.
            mqttClient.connect(options);
        } catch (Exception e2) {
            e2.printStackTrace();
            return flag;
        }
        try {
            mqttClient.setCallback(this);

            // concat copes with a null group list; with no groups only the client ID and the
            // per-launch topic are subscribed.
            String[] groupTopics = GroupManager.getInstance().getGroupTopicByUser(Configure.getLoginUid());
            groupTopics = concat(groupTopics, new String[]{clientId, clientId + "/app/" + launchTime});
            // The result of the subscription becomes the connect result. On failure the client is
            // disconnected below, so the next attempt starts from scratch.
            boolean ss = subscribeToTopic(groupTopics);
            flag = ss;
        } catch (Exception e) {
            e.printStackTrace();
            PLog.out("connected Exception :" + e.getMessage());
        }
        PLog.out("connected:" + flag);
        LogWriter.getInstance().print("connected:" + flag);
        if (!flag) {
            try {
                PLog.out("conect-fail-disconnecting");
                mqttClient.setCallback(null);
                mqttClient.disconnect();
                PLog.out("conect-fail-disconnected");
            } catch (MqttException e) {
            }
        }
        return flag;
    }

    /**
     * Does nothing if a reconnect thread is already running. The worker announces
     * onAutoReconnecting, runs tryReconnect, then reports the outcome on the main thread, unless a
     * manual disconnect happened meanwhile; failure also reports onConnectLost(false).
     */
    private void autoReconnect(final int maxAttempts) {
        if (!reconnecting) {
            reconnecting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectListener != null) {
                                connectListener.onAutoReconnecting();
                            }
                        }
                    });
                    tryReconnect(maxAttempts);
                    LogWriter.getInstance().print("autoReconnect... ");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectListener != null) {
                                if (!manuallyDisconnected) {
                                    boolean connected = isConnected();
                                    connectListener.onAutoReconnected(connected);
                                    if (!connected) {
                                        connectListener.onConnectLost(false);
                                    }
                                }
                            }
                        }
                    });
                    // Cleared on the worker thread right after posting, so a new autoReconnect may
                    // start before the posted result runs.
                    reconnecting = false;
                }
            }).start();
        }
    }

    /**
     * 服务器连接
     */
    public boolean connectToSever(String masterUid){
        // Blocks through the whole attempt loop, up to 20 attempts, with network I/O and sleeps,
        // so Android requires it to run off the main thread.
        this.manuallyDisconnected = false;
        this.serverName = masterUid;
        // For example, masterUid "u1" gives "dw_client/u1", which serves as client ID base, user
        // name and topic.
        clientTopic = "dw_client/" + masterUid;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectListener != null) {
                    connectListener.onConnecting();
                }
            }
        });
        final boolean reconnect = tryReconnect(20);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectListener != null) {
                    connectListener.onConnected(reconnect);
                }
            }
        });
        return reconnect;
    }


    // Disconnect the mqtt client
    public void disconnect() {
        // Set before taking the lock so a running tryReconnect loop, which holds that lock, sees
        // it after its current attempt and stops; volatile makes the write visible across threads.
        manuallyDisconnected = true;
        synchronized (this) {
            subscribedTopics.clear();
            PLog.out("MQTTConnection disconnect...");
            try {
                GroupManager.getInstance().removeOnGroupDataChangeListener(groupDataListener);
                if (mqttClient != null) {
                    mqttClient.setCallback(null);
                    // Gives Paho up to 5000 ms to finish in-flight work; errors are only logged.
                    mqttClient.disconnect(5000);
                }
            } catch (MqttException e) {
                if (e != null) {
                    PLog.out("" + e.getMessage());
                }
            }
        }
    }

    public boolean isConnected() {
        return mqttClient != null ? mqttClient.isConnected() : false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Skips empty topics. Topics containing "$READPOINT" are always sent again; any other topic is
     * sent only the first time it is seen. New topics are recorded before the request and removed
     * again if it fails or throws, so a later call retries them. Returns true when nothing new
     * needs sending, and false when there is no connection or the array is null.
     */
    public synchronized boolean subscribeToTopic(String[] topicFilters) throws MqttException {
        boolean result = false;
        if (mqttClient != null && mqttClient.isConnected() && topicFilters != null) {
            List<String> mSubscribedList = new ArrayList<String>();
            for (String topic : topicFilters) {
                if (!TextUtils.isEmpty(topic)) {
                    if (topic.contains("$READPOINT")) {
                        mSubscribedList.add(topic);
                    } else if (!subscribedTopics.containsKey(topic)) {
                        subscribedTopics.put(topic, topic);
                        mSubscribedList.add(topic);
                    }
                }
            }
            if (mSubscribedList.size() > 0) {
                String[] subTopics = mSubscribedList.toArray(new String[mSubscribedList.size()]);
                try {
                    result = subscribeTopicToSer(subTopics);
                } finally {
                    if (!result) {
                        for (String t : subTopics) {
                            subscribedTopics.remove(t);
                        }
                    }
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Every topic not starting with '$' also gets its history companion. Example: client ID
     * "dw_client/u1/app/123" and topic "g1" subscribe "g1" and "$HISTORY/dw_client/u1/app/123/g1".
     */
    public boolean subscribeTopicToSer(String[] subTopics) throws MqttException {
        PLog.out("MQTTConnection subscribeToTopic -- " + (subTopics != null ? Arrays.toString(subTopics) : "null"));
        boolean result = false;
        if (mqttClient != null && mqttClient.isConnected() && subTopics != null){
            List<String> withHistory = new ArrayList<String>(Arrays.asList(subTopics));
            for (String topic : subTopics) {
                if (!topic.startsWith("$")) {
                    withHistory.add(HISTORY_PREFIX + mqttClient.getClientId() + "/" + topic);
                }
            }
            mqttClient.subscribe(withHistory.toArray(new String[withHistory.size()]));
            result = true;
            try {
                String topicsString = "";
                if (subTopics != null) {
                    topicsString = Arrays.toString(subTopics);
                }
                // Read-point subscriptions are left out of the log.
                if (!topicsString.contains("$READPOINT")) {
                    String topicsInfo = subTopics == null ? "null" : topicsString;
                    LogWriter.getInstance().print(topicsInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns an input array itself when the other one is null or empty, and copies only when both
     * have elements. Example: {"a"} with {} returns the first array, null with {"b"} returns the
     * second, and null with null returns null.
     */
    public static String[] concat(String[] first, String[] second) {
        String[] result;
        if (first == null && second == null) {
            result = null;
        } else if (first != null && first.length != 0) {
            result = first;
            if (second != null && second.length != 0) {
                result = new String[first.length + second.length];
                System.arraycopy(first, 0, result, 0, first.length);
                System.arraycopy(second, 0, result, first.length, second.length);
            }
        } else {
            result = second;
        }
        return result;
    }

    /**
     * Uses the Wi-Fi address when the active network is Wi-Fi and that address is set; otherwise
     * it uses the default address, falling back to the Wi-Fi address when the default is null.
     * Returns null if both are null.
     */
    private String getServerAddress(Context context) {
        String serverAddress = defaultServerAddress;
        int networkType = getNetworkType(context);
        if (networkType == ConnectivityManager.TYPE_WIFI && wifiServerAddress != null) {
            serverAddress = wifiServerAddress;
        } else {
            if (serverAddress == null && wifiServerAddress != null) {
                serverAddress = wifiServerAddress;
            }
        }
        return serverAddress;
    }

    /**
     * Returns -1 when there is no context or no active network; otherwise it returns the
     * ConnectivityManager type constant.
     */
    public static int getNetworkType(Context context) {
        int result = -1;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                result = networkInfo.getType();
            }
        }
        return result;
    }

    /**
     * Reads 4 bytes big-endian; the masks stop sign extension of negative bytes. Example:
     * {0,0,1,2} gives 258.
     */
    public static int byteToInt(byte[] b){
        return (b[0] << 24) & 0xff000000
                | (b[1] << 16) & 0x00ff0000
                | (b[2] << 8) & 0x0000ff00 | b[3] & 0x000000ff;
    }

    /**
     * ByteBuffer defaults to big-endian order; flip moves the limit to the bytes written so that
     * getLong reads from index 0.
     */
    public static long byteToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.put(bytes, 0, bytes.length);
        buffer.flip();//need flip
        return buffer.getLong();
    }

    /**
     * Ignored while a forced offline is being handled. With autoReconnect on and no manual
     * disconnect, the main thread waits 1 s, detaches the callback and starts up to 60 attempts if
     * still disconnected. Otherwise the connection is closed, unless it was closed manually, and
     * onConnectLost(false) is reported.
     */
    @Override
    public void connectionLost(Throwable cause) {
        PLog.out("connectionLost ---- " + (cause == null ? "null" : cause.getMessage()));
        LogWriter.getInstance().print("connectionLost :" + (cause == null ? "null" : cause.getMessage()));
        if (!forceOffline) {
            if (autoReconnect && !manuallyDisconnected) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mqttClient.setCallback(null);
                        if (!mqttClient.isConnected()) {
                            autoReconnect(60);
                        }
                    }
                }, 1000);
            }else{
                if (!manuallyDisconnected) {
                    disconnect();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectListener != null) {
                            connectListener.onConnectLost(false);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        PLog.out("MQTTConnection messageArrived ..");
        // History replies are detected by prefix; stripping the prefix and the client ID gives
        // back the original topic before subscribeComplete unpacks the payload.
        if (message != null && topic.startsWith(HISTORY_PREFIX)) {
            String prefix = HISTORY_PREFIX + mqttClient.getClientId() + "/";
            subscribeComplete(topic.startsWith(prefix) ? topic.substring(prefix.length()) : topic, message.getPayload());
            return;
        }
        if (message != null) {
            byte[] pdata = message.getPayload();
            if (pdata != null) {
                // Decoded with the default charset; a non-JSON payload only prints a stack trace
                // and still reaches onReceiveMsg below.
                String data = new String(pdata);
                LogWriter.getInstance().print(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = null;
                    if (jsonObject.has("type")) {
                        type = jsonObject.getString("type");
                    }
                    // Detaching the callback and setting forceOffline stop connectionLost from
                    // reconnecting. The disconnect runs on its own thread, off the Paho callback
                    // thread, then onConnectLost(true) is reported. The message itself is still
                    // delivered to onReceiveMsg.
                    if (type != null && type.equals("force_offline")) {
                        if(mqttClient != null){
                            mqttClient.setCallback(null);
                        }
                        // 强制下线
                        forceOffline = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PLog.out("forceoffline-disconnecting");
                                disconnect();
                                forceOffline = false;
                                PLog.out("forceoffline-disconnected");
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (connectListener != null) {
                                            connectListener.onConnectLost(true);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (receiveListener != null) {
                    receiveListener.onReceiveMsg(pdata);
                }
            }
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    public void subscribeComplete(String topic, byte[] data) {
        // A payload shorter than 14 bytes, the 13-byte block header plus at least one data byte,
        // is ignored. Parsing runs on a new thread.
        if (data == null || data.length < 14) {
            return;
        }
        PLog.out("----- *** subscribeComplete callBack ****------");
        final byte[] payload = data;
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (receiveListener != null) {
                    int offset = 0;
                    // each block: 1 type byte, 8-byte time, 4-byte length, zlib data
                    while (offset + 12 < payload.length) {
                        byte[] type = new byte[1];
                        System.arraycopy(payload, 0, type, 0, 1);
                        offset += 1;

                        byte[] timebyte = new byte[8];
                        System.arraycopy(payload, offset, timebyte,0, 8);
                        offset += 8;
                        long responseTime = byteToLong(timebyte);

                        byte[] dataLength = new byte[4];
                        System.arraycopy(payload, offset, dataLength, 0, 4);
                        offset += 4;
                        int zlibLength = byteToInt(dataLength);
                        byte[] messageZipByte = new byte[zlibLength];
                        System.arraycopy(payload, offset, messageZipByte, 0, zlibLength);
                        offset += zlibLength;
                        PLog.out("*** subscribeComplete zlibLength = " + zlibLength + "  offset == " + offset);
                        if (zlibLength <= 0) {
                            continue;
                        }
                        byte[] byteUnzZip = ZipHelper.unZipByte(messageZipByte);
                        if (byteUnzZip == null) {
                            continue;
                        }
                        // The decompressed data is a 4-byte message count followed by each message
                        // as a 4-byte length and its bytes. Example: count 2 with lengths 3 and 5
                        // takes 4+4+3+4+5 = 20 bytes.
                        int readIndex = 0;
                        byte[] messageBuffer = new byte[4];
                        System.arraycopy(byteUnzZip, readIndex, messageBuffer, 0, 4);
                        readIndex += 4;
                        int unReadCount = byteToInt(messageBuffer);
                        PLog.out("*** subscribeComplete unReadCount = " + unReadCount);

                        byte[][] historyBuffer = new byte[unReadCount][];
                        for (int i = 0; i < unReadCount; i++) {
                            byte[] msgLength = new byte[4];
                            System.arraycopy(byteUnzZip, readIndex, msgLength, 0, 4);
                            readIndex += 4;
                            int length = byteToInt(msgLength);
                            byte[] msgByte = new byte[length];
                            System.arraycopy(byteUnzZip, readIndex, msgByte, 0, length);
                            readIndex += length;
                            historyBuffer[i] = msgByte;
                            LogWriter.getInstance().print("historyMsg: " + new String(msgByte));
                            PLog.out("*** msgByte = " + new String(msgByte));
                        }
                        receiveListener.onReceiveHistoryMsg(historyBuffer, responseTime);
                    }
                }
            }
        }).start();
    }

    /**
     * Only connectionLost reads this; connectivity broadcasts still trigger reconnects when it is
     * off.
     */
    public void setAutoReconnect(boolean open) {
        autoReconnect = open;
    }

    /**
     * Stops reconnects triggered by network changes.
     */
    public void unregisterReceiver() {
        connectivityReceiver.unregister();
    }
}
