/*
 * Service side of the pair: onBind hands out serviceStub, and the service keeps one IClient
 * reference learned either from the "clientStub" Messenger in the start intent or from the
 * "____setClientStub____" call. Names other than the two handled here go to onCall, and callClient
 * sends calls back the other way. The client field is volatile, every write to it is made under
 * the service's own lock, and onUnbind clears it. Subclasses implement the four-argument onStart
 * in place of the final legacy one.
 */
package com.gardenix.lib.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class BaseService extends Service {
	private IService.Stub serviceStub = new IService.Stub() {

		@Override
		public Bundle call(String name, Bundle param) {
			if (name == null){
				return null;
			}
			if (name.equals("____setClientStub____")) {
				if (param != null) {
					try {
						Messenger messenger = param.getParcelable("clientStub");
						if (messenger != null) {
							synchronized (BaseService.this) {
								// onClientConnected fires only when the reference goes from null
								// to set, so a client that resends its stub replaces it without a
								// second notification.
								if (client == null) {
									client = IClient.Stub.asInterface(messenger.getBinder());
									BaseService.this.onClientConnected();
								} else {
									client = IClient.Stub.asInterface(messenger.getBinder());
								}
							}
						}
					} catch (Exception e) {
						
					}
				}
				return null;
			} else if (name.equals("____testAlive____")) {
				return null;
			}
			
			return BaseService.this.onCall(name, param);
		}
	};
	
	private volatile IClient client = null;
	
	/**
	 * Returns null when there is no client or when the call throws any exception.
	 */
	public Bundle callClient(String name, Bundle param) {
		if (client != null) {
			try {
				return client.call(name, param);
			} catch (Exception e) {
				
			}
		}
		
		System.out.println("call client fail");
		return null;
	}
	
	public abstract Bundle onCall(String name, Bundle param);
	
	/**
	 * The client is told to unbind before stopSelf, since a still-bound service is not destroyed
	 * by stopSelf alone.
	 */
	public void exitSelf() {
		callClient("____onStop____", null);
		stopSelf();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return serviceStub;
	}
	
	public abstract void onStart(Intent intent, int flags, int startId);
	
	@Override
	public final void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				Messenger messenger = data.getParcelable("clientStub");
				if (messenger != null) {
					// Unlike the handshake call, this path notifies onClientConnected on every
					// start command that carries a stub.
					synchronized (this) {
						client = IClient.Stub.asInterface(messenger.getBinder());
						onClientConnected();
					}
				} 
			}
		}
		
		int result = super.onStartCommand(intent, flags, startId);
		// Runs after client registration, so a subclass's onStart can already use callClient.
		onStart(intent, flags, startId);
		
		return result;
	}

	public abstract void onClientConnected();
	
	@Override
	public void onCreate() {
		super.onCreate();

	}
	
	@Override
	public void onRebind(Intent intent) {
		System.out.println("onRebind");
		super.onRebind(intent);
	}
	
	public boolean isClientConnected() {
		if (client != null) {
			try {
				client.call("____testAlive____", null);
				return true;
			} catch (RemoteException e) {

			}
		}
		
		return false;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("onUnbind");
		synchronized (this) {
			client = null;
		}
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the whole hosting process after destruction, so no static or thread state outlives
		// the service.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
