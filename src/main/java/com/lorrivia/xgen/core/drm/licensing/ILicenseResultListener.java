/*
 * Defines a Binder interface for a one-way callback that delivers a license result: a response
 * code, signed data, a signature and a message. Stub is the receiving side, and its onTransact
 * unpacks the call in the same order that Proxy writes it. Stub.asInterface returns the local
 * object when the binder lives in the same process and otherwise wraps the binder in a Proxy.
 * Proxy sends the call with FLAG_ONEWAY, so the caller does not wait and gets no reply.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {
	
	public void onLicenseResult(int responseCode, String signedData, String signature, String msg) throws RemoteException;
	
	public static abstract class Stub extends Binder implements ILicenseResultListener {
		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, so in-process
			// callers skip the Proxy.
			attachInterface(this, "com.lorrivia.xgen.core.drm.licensing.ILicenseResultListener");
		}
		
		public static ILicenseResultListener asInterface(IBinder obj) {
			if(obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.lorrivia.xgen.core.drm.licensing.ILicenseResultListener");
			if((iin != null) && (iin instanceof ILicenseResultListener)) {
				return (ILicenseResultListener) iin;
			}
			return new ILicenseResultListener.Stub.Proxy(obj);
		}
		
		public IBinder asBinder() {
			return this;
		}
		
		/**
		 * INTERFACE_TRANSACTION answers with the descriptor; codes other than the single call fall
		 * through to Binder's default handling.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.lorrivia.xgen.core.drm.licensing.ILicenseResultListener");
				return true;
			case IBinder.FIRST_CALL_TRANSACTION:
				// enforceInterface checks the token written by writeInterfaceToken. The reads must
				// follow the Proxy's write order: int, string, string, string.
				data.enforceInterface("com.lorrivia.xgen.core.drm.licensing.ILicenseResultListener");
				int responseCode = data.readInt();
				String signedData = data.readString();
				String signature = data.readString();
				String msg = data.readString();
				
				this.onLicenseResult(responseCode, signedData, signature, msg);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ILicenseResultListener {
			private IBinder remote;
			
			Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			public IBinder asBinder() {
				return remote;
			}

			public void onLicenseResult(int responseCode, String signedData, String signature, String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.lorrivia.xgen.core.drm.licensing.ILicenseResultListener");
					_data.writeInt(responseCode);
					_data.writeString(signedData);
					_data.writeString(signature);
					_data.writeString(msg);
					// With a null reply parcel and FLAG_ONEWAY, exceptions thrown by the remote
					// implementation are not reported back to this caller.
					remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
