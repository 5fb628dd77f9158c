/*
 * Binds to and starts a service class, then exchanges named Bundle calls with it in both
 * directions over binder. On connection, it wraps the binder as an IService and sends its own
 * IClient stub to the service, inside a Messenger under "clientStub", so the service can call
 * back. Incoming calls land in clientStub, which answers the stop and alive names itself and
 * passes all other names to handleCall. The service field is the shared state: the connection sets
 * it, and disconnection, a stop request from the service or stopService clear it. While it is
 * null, callService returns null and isServiceConnected returns false.
 */
package com.gardenix.lib.framework.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class BaseClient {
	protected Context context;
	protected Class<?> serviceClass;
	protected IService service;
	protected Handler handler = new Handler(Looper.getMainLooper());
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// The Messenger only carries the stub's binder inside a Bundle; BaseService reads
				// it back under the same "clientStub" key and rewraps it as an IClient.
				BaseClient.this.service = IService.Stub.asInterface(service);
				Bundle param = new Bundle();
				param.putParcelable("clientStub", new Messenger(clientStub));
				BaseClient.this.service.call("____setClientStub____", param);
			} catch (Exception e) {
				
			}
			// onConnected runs even when the handshake call above threw, so subclasses cannot
			// assume the service already holds the callback.
			BaseClient.this.onConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			BaseClient.this.service = null;
			BaseClient.this.onDisconnected();
		}
	};
	
	public BaseClient(Context context, Class<?> serviceClass) {
		this.context = context;
		this.serviceClass = serviceClass;
	}
	
	protected abstract void onConnected();
	protected abstract void onDisconnected();

	/**
	 * Returns null both when no service is bound and when the call throws RemoteException, so a
	 * null reply from the service looks the same as a failure.
	 */
	public Bundle callService(String name, Bundle param) {
		if (service != null) {
			try {
				return service.call(name, param);
			} catch (RemoteException e) {
				System.out.println("call service fail");
			}
		}
		
		return null;
	}
	
	protected abstract Bundle handleCall(String name, Bundle param);
	
	private IClient.Stub clientStub = new IClient.Stub() {
		@Override
		public Bundle call(String name, Bundle param) {
			// BaseService.exitSelf sends "____onStop____"; because this unbinds here, a later
			// stopService reaches unbindService on an unbound connection and takes its
			// IllegalArgumentException branch.
			if (name != null && name.equals("____onStop____")) {
				context.unbindService(serviceConnection);
				service = null;
				return null;
			} else if (name != null && name.equals("____testAlive____")) {
				return null;
			}
			
			return handleCall(name, param);
		}
	};
	
	/**
	 * Makes one real round trip, so a dead remote process yields false instead of relying only on
	 * the field being non-null.
	 */
	public boolean isServiceConnected() {
		if (service != null) {
			try {
				service.call("____testAlive____", null);
				return true;
			} catch (RemoteException e) {
				
			}
		}
		
		return false;
	}
	
	/**
	 * Binds first with BIND_AUTO_CREATE, then starts, and returns true only if both succeed; if
	 * binding fails, startService is never called. The stub also rides in the start intent so
	 * onStartCommand can register it.
	 */
	public boolean startService(Bundle data) {
		if (context == null || serviceClass == null) return false;
		
		if (data == null) {
			data = new Bundle();
		}
		
		Intent intent = new Intent(context, serviceClass);
		data.putParcelable("clientStub", new Messenger(clientStub));
		intent.putExtras(data);

		boolean result = false;
		if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			ComponentName componentName = context.startService(intent);
			if (componentName != null) {
				result = true;
			}
		}
		
		return result;
	}
	
	public void stopService() {
		if (context == null || serviceClass == null) return;
		
		// Cleared before unbinding so concurrent callService calls return null at once rather than
		// reaching a closing connection.
		service = null;
		try {
			context.unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			// Already unbound when the service asked to stop.
		}
		Intent intent = new Intent(context, serviceClass);
		context.stopService(intent);
	}
}
