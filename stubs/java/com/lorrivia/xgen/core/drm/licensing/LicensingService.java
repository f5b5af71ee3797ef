// Stand-in for the store's licensing service (the store app com.lorrivia.xgen, not served). It
// always refuses: every check gets a not-licensed answer, unsigned, with the dialog the store
// shows for it.
package com.lorrivia.xgen.core.drm.licensing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class LicensingService extends Service {
	static final int NOT_LICENSED = 1;

	private final ILicensingService.Stub binder = new ILicensingService.Stub() {
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public void checkLicense(long nonce, String packageName, String deviceId, ILicenseResultListener listener)
				throws RemoteException {
			if (listener != null) {
				ActionDialog dialog = new ActionDialog("License check", packageName + " has no licence on this device.",
						new ActionDialog.ActionButton("Help", "mma://contact"), new ActionDialog.ActionButton("Exit", null));
				listener.onLicenseResult(NOT_LICENSED, null, null, dialog.toString());
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
