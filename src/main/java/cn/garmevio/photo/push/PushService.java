/*
 * Keeps an MQTT push connection for the app and shows incoming messages as notifications. A start
 * action fetches a push token through GetPushTokenViewModel, which is given mHandler so that
 * message 100 can later run connectMQTT. Close logs out and clears Configure, and wake reconnects
 * only when a token is already stored. A connectivity receiver, registered for the service's
 * lifetime, repeats the fetch when the network returns and the connection is down.
 */
package cn.garmevio.photo.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.push.model.BaseInfo;
import cn.garmevio.photo.push.model.Configure;
import cn.garmevio.photo.push.model.NotifiMessage;
import cn.garmevio.photo.push.parse.MqttMsgParse;
import cn.garmevio.photo.push.view.PushNotification;
import cn.garmevio.photo.push.viewmodel.GetPushTokenViewModel;
import cn.garmevio.photo.util.EventLogger;

public class PushService extends Service implements IPushMeesageListenser {

	private static final String TAG = PushService.class.getSimpleName();

	/**
	 * 启动MQTT连接
	 */
	public static final String ACTION_START_MQTT = "action_start_mqtt";

	/**
	 * 唤醒服务
	 */
	public static final String ACTION_WAKE_SERVICE = "action_wake_service";

	/**
	 * 关闭MQTT连接
	 */
	public static final String ACTION_CLOSE_MQTT = "action_close_mqtt";


	public static final String INTENT_POCO_ID = "intent_pocoid";


	private MQTTChat mMQTTChat;

	/**
	 * Bound to the looper of the thread that builds the service, normally the main thread; code
	 * 100 is the only message acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 100:
					connectMQTT();
					break;

			}
		}
	};

	private NetworkBroadcastReceiver mNetReceiver;// 网络状态改变的广播

	public PushService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		if (mNetReceiver == null) {
			mNetReceiver = new NetworkBroadcastReceiver();
		}
		mNetReceiver.registerReceiver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mNetReceiver.unregisterReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		EventLogger.logInfo("whlog", "onStartCommand");

		processIntent(intent);
		// The system restarts a killed sticky service and may pass a null intent, which
		// processIntent ignores.
		return START_STICKY;
	}

	private GetPushTokenViewModel viewModel;

	private void processIntent(Intent intent) {
		EventLogger.logInfo("whlog", "processIntent");
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		String action = intent.getAction();

		if (ACTION_START_MQTT.equals(action)) {
			// A missing extra gives 0, which leaves the device id from Configure without a pocoId
			// suffix.
			int pocoId = intent.getIntExtra(INTENT_POCO_ID, 0);
			getMqttPushToken(pocoId);
		} else if (ACTION_CLOSE_MQTT.equals(action)) {
			closeMQTT();
		} else if (ACTION_WAKE_SERVICE.equals(action)) {
			// Wake reconnects only while disconnected and after an earlier fetch stored a token;
			// otherwise it waits for a start action.
			if (mMQTTChat == null || !mMQTTChat.isConnected()) {

				if (!TextUtils.isEmpty(Configure.getInstance().getAccessToken())) {

					connectMQTT();
				}
			}
		}

	}

	private boolean getTokening = false;

	/**
	 * Sets getTokening and clears it about one second later on a background thread. For example, a
	 * start intent and a connectivity broadcast 300 ms apart cause only one fetch.
	 */
	private void avoidRepeatedCalls() {
		if (!getTokening) {

			getTokening = true;

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						getTokening = false;
					}
				}
			}).start();

		}
	}

	private void getMqttPushToken(int pocoId) {

		// Fetches only when there is no chat, it has dropped, or the pocoId changed; a repeat call
		// with the stored id while connected does nothing.
		if (mMQTTChat == null || !mMQTTChat.isConnected() || (pocoId != Configure.getInstance().getPocoId())) {

			if (getTokening) {
				return;
			}
			avoidRepeatedCalls();
			EventLogger.logInfo("whlog", "getTokening=" + getTokening);

			EventLogger.logInfo("whlog", "getMqttPushToken=" + pocoId);

			// Stored before fetching so the device id built during connect already carries the new
			// pocoId.
			Configure.getInstance().setPocoId(pocoId);

			if (viewModel == null) {
				viewModel = new GetPushTokenViewModel(mHandler);
			}
			viewModel.fecth();
		}
	}

	private void connectMQTT() {


		// Runs off the main thread; user_id is also passed as the client id to connectServer.
		new Thread(new Runnable() {
			@Override
			public void run() {

				BaseInfo sendBase = new BaseInfo();
				sendBase.app_type = Configure.getInstance().getAppType();
				sendBase.appver = Configure.getInstance().getAppVer();
				sendBase.os = Configure.getInstance().getOS();
				sendBase.user_id = Configure.getInstance().getDeviceID();

				mMQTTChat = MQTTChat.getInstance();

				mMQTTChat.connectServer(MyApplication.getAppContext(), sendBase.user_id, sendBase);

				mMQTTChat.setMessgeListener(PushService.this);

			}
		}).start();
	}

	private void closeMQTT() {
		if (mMQTTChat != null) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Logout reads the device id before clear runs, because clear drops the stored
					// pocoId and the id would lose its suffix. Clearing also empties the token, so
					// a later wake action will not reconnect.
					mMQTTChat.logout(Configure.getInstance().getDeviceID());
					Configure.getInstance().clear();
				}
			}).start();
		}
	}

	private PushNotification notification;

	@Override
	public void messageArrived(String topic, String msg) {
		// Null, for an empty or malformed payload, drops the message without a notification.
		NotifiMessage notifiMessage = MqttMsgParse.parseJson(msg);

		if (notifiMessage == null) {
			return;
		}

		if (notification == null) {
			notification = new PushNotification(MyApplication.getAppContext());
		}
		notification.show(notifiMessage);
	}

	//#region 网络变化的监听
	private class NetworkBroadcastReceiver extends BroadcastReceiver {

		private Context mContext;

		public void registerReceiver(Context context) {
			mContext = context;
			//注册广播
			IntentFilter labelFilter = new IntentFilter();
			labelFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(this, labelFilter);
		}

		public void unregisterReceiver() {
			try {
				// Exceptions, such as unregistering a receiver that is not registered, are
				// swallowed so onDestroy continues.
				mContext.unregisterReceiver(this);
			} catch (Exception err) {
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				String action = intent.getAction();
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络变化
					// -1 stands for no active, available network.
					int netWorkType = -1;
					ConnectivityManager connectMgr = (ConnectivityManager) context
							.getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
					if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
						netWorkType = mNetworkInfo.getType();
					}
					// With no chat yet, a fetch is tried even offline; once a chat exists, only a
					// restored network while disconnected triggers one. The stored pocoId is
					// passed, so only the connection state decides in getMqttPushToken.
					if (mMQTTChat == null) {
						getMqttPushToken(Configure.getInstance().getPocoId());
					} else if (netWorkType != -1 && !mMQTTChat.isConnected()) {
						getMqttPushToken(Configure.getInstance().getPocoId());
					}
				}
			}
		}
	}
//#endregion


}
