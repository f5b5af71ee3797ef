/*
 * Defines a Binder interface with one one-way call, checkLicense, which sends a nonce, a package
 * name, a device id and a result listener to a licensing service. Stub on the service side unpacks
 * the call in onTransact and turns the received listener binder back into an
 * ILicenseResultListener. The Proxy on the client side writes the same fields in the same order.
 * asInterface picks the local object in-process or a Proxy otherwise.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {
	public void checkLicense(long nonce, String packageName, String deviceId, ILicenseResultListener listener) throws RemoteException;
	
	public static abstract class Stub extends Binder implements ILicensingService {
		public static ILicensingService asInterface(IBinder obj) {
			if(obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.lorrivia.xgen.core.drm.licensing.ILicensingService");
			if((iin != null) && (iin instanceof ILicensingService)) {
				return (ILicensingService) iin;
			}
			return new Stub.Proxy(obj);
		}
		
		public Stub() {
			// Attaching the descriptor lets queryLocalInterface return this object directly to
			// callers in the same process.
			attachInterface(this, "com.lorrivia.xgen.core.drm.licensing.ILicensingService");
		}
		
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.lorrivia.xgen.core.drm.licensing.ILicensingService");
				return true;
			case IBinder.FIRST_CALL_TRANSACTION:
				// The read order long, string, string, binder must match the Proxy's writes; a
				// null binder gives a null listener through asInterface.
				data.enforceInterface("com.lorrivia.xgen.core.drm.licensing.ILicensingService");
				long nonce = data.readLong();
				String packageName = data.readString();
				String deviceId = data.readString();
				ILicenseResultListener listener = ILicenseResultListener.Stub.asInterface(data.readStrongBinder());
				
				this.checkLicense(nonce, packageName, deviceId, listener);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ILicensingService {
			private IBinder remote;
			
			Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			public IBinder asBinder() {
				return remote;
			}

			public void checkLicense(long nonce, String packageName, String deviceId, ILicenseResultListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.lorrivia.xgen.core.drm.licensing.ILicensingService");
					_data.writeLong(nonce);
					_data.writeString(packageName);
					_data.writeString(deviceId);
					// The listener is sent as a binder so the service side can call
					// onLicenseResult back on it; a null listener is sent as a null binder.
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					// FLAG_ONEWAY with no reply parcel means this returns without waiting, and any
					// result arrives only through the listener.
					remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
