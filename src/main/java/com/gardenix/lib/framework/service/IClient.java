/*
 * A binder interface, hand-written in the layout AIDL generates, carrying one method: call, from a
 * name and an optional Bundle to an optional Bundle, from the service back to the client. Stub is
 * the receiving side: onTransact unpacks the request, invokes the subclass's call and writes the
 * reply. ClientProxy is the sending side and writes the same layout. asInterface returns the stub
 * itself when the binder lives in this process, so calls then skip parceling. Requests carry the
 * interface token, then the name, then a presence flag and an optional Bundle; replies carry an
 * exception header, then a flag and an optional Bundle.
 */
package com.gardenix.lib.framework.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IClient extends IInterface {

	public Bundle call(String name, Bundle params) throws RemoteException;
	
	public abstract class Stub extends Binder implements IClient {
		/**
		 * Both sides must use this token; enforceInterface rejects a parcel written with any other
		 * descriptor.
		 */
		private static final String DESCRIPTOR = "IClient";
		
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}

		public static IClient asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IClient) {
				return ((IClient)iin);
			}
			
			return new ClientProxy(obj);
		}

		/**
		 * The only custom code; other codes fall through to Binder's default handling.
		 */
		static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			
			switch (code)
			{
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_call: {
				data.enforceInterface(DESCRIPTOR);
				String name = data.readString();
				Bundle params = null;
				// A flag of 0 means a null Bundle and 1 means one follows; this must mirror the
				// proxy's writes exactly.
				if (data.readInt() != 0) {
					params = Bundle.CREATOR.createFromParcel(data);
				}
				
				Bundle result = call(name, params);
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}
		
		private static class ClientProxy implements IClient {
			private IBinder remote;
			
			ClientProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public Bundle call(String name, Bundle params) throws RemoteException {
				// Both parcels come from a pool and are recycled in finally, even when transact or
				// readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					
					if (params != null) {
						_data.writeInt(1);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					
					// Flags 0 makes this a blocking two-way call that waits for the remote call to
					// return.
					remote.transact(TRANSACTION_call, _data, _reply, 0);
					_reply.readException();
					Bundle _result = null;
					if (_reply.readInt() != 0) {
						_result = Bundle.CREATOR.createFromParcel(_reply);
					}
					
					return _result;
					
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
		}
	}
}
