package com.renbenix.obtenix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 守护进程（:daemon）服务的接口：主进程绑定后告知自己的包名。
 * 原为 AIDL，这里手写同样的 Stub/Proxy，可跨进程调用。
 */
public interface StrongService extends IInterface {
	void startService(String packageName) throws RemoteException;

	abstract class Stub extends Binder implements StrongService {
		private static final String DESCRIPTOR = "com.renbenix.obtenix.service.StrongService";
		private static final int TRANSACTION_startService = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static StrongService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof StrongService)
				return (StrongService) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_startService) {
				data.enforceInterface(DESCRIPTOR);
				startService(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements StrongService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void startService(String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					remote.transact(TRANSACTION_startService, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
