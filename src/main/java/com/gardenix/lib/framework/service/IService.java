/*
 * A single-method binder interface for calls from the client into the service: call takes a name
 * and an optional Bundle and may return a Bundle. Its wire format is identical to IClient's, but
 * the descriptor is "IService", so a binder of one kind fails the other's token check. BaseClient
 * gets a proxy through asInterface when the service runs in another process. BaseService
 * subclasses Stub, and its call override receives the unpacked arguments on the receiving side.
 */
package com.gardenix.lib.framework.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IService extends IInterface {

	public Bundle call(String name, Bundle params) throws RemoteException;
	
	public abstract class Stub extends Binder implements IService {
		private static final String DESCRIPTOR = "IService";
		
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * queryLocalInterface finds the stub only when it was created in this process; otherwise
		 * the binder is wrapped in a ServiceProxy.
		 */
		public static IService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IService) {
				return ((IService)iin);
			}
			
			return new ServiceProxy(obj);
		}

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
				// Reads the same int-then-Bundle encoding that ServiceProxy writes, so a null
				// argument crosses as null.
				if (data.readInt() != 0) {
					params = Bundle.CREATOR.createFromParcel(data);
				}
				
				Bundle result = call(name, params);
				// The exception header goes first because the proxy's readException consumes it
				// before reading the result flag.
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					// PARCELABLE_WRITE_RETURN_VALUE marks this as a return value rather than an
					// argument.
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
		
		private static class ServiceProxy implements IService {
			private IBinder remote;
			
			ServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public Bundle call(String name, Bundle params) throws RemoteException {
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
					
					remote.transact(TRANSACTION_call, _data, _reply, 0);
					// Rethrows, in the caller, an exception the remote side wrote, before the
					// result is read.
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
