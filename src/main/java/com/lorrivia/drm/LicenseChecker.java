/*
 * Runs one license check in a fixed order. checkAccess binds to the store's licensing service,
 * onServiceConnected sends the request with this object as the listener, and onLicenseResult
 * unbinds and verifies the answer. The bound flag and the per-instance nonce are the state shared
 * across these callbacks. Every failure path ends in refuse, which moves the user-facing work to
 * the UI thread.
 */
package com.lorrivia.drm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Base64;

import com.lorrivia.xgen.core.drm.licensing.ActionDialog;
import com.lorrivia.xgen.core.drm.licensing.AssetsHelper;
import com.lorrivia.xgen.core.drm.licensing.ILicenseResultListener;
import com.lorrivia.xgen.core.drm.licensing.ILicensingService;
import com.lorrivia.xgen.core.drm.licensing.Logger;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import jp.co.oblato.monsterstrike.MonsterStrike;

/**
 * Asks the store's licensing service whether this app is licensed on this device. Only a licensed
 * answer whose signed data carries this check's nonce, package and device, signed with the store's
 * key, lets the game go on. A refusal, or a store, service or strings file that cannot be reached,
 * shows the licensing dialog's message as the game's DRM error and on the app's widgets.
 */
public class LicenseChecker extends ILicenseResultListener.Stub implements ServiceConnection {
	public static final String TAG = LicenseChecker.class.getSimpleName();

	/**
	 * Together with the action below, this restricts the intent so only the store package's
	 * licensing service can resolve and be bound.
	 */
	static final String STORE_PACKAGE = "com.lorrivia.xgen";
	static final String SERVICE_ACTION = "com.lorrivia.xgen.core.drm.licensing.ILicensingService";
	/**
	 * Also the first field of the expected signed data, so the signed text itself must record a
	 * licensed answer.
	 */
	static final int LICENSED = 0;
	/**
	 * The store's public key, the one InAppPurchaseSoftBank checks the store's purchases with.
	 */
	private static final String STORE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkd5P6tcVYNa4xFkKHt592HlOYrFq9T1OlDvkFpkdN9o+0cvTF2iQ8fjPQJ7eG6cr7Hc7Ch0mRtr1g4LFLQI92OrLAGTCag5Uyk/z4uKZUTtN/o54PSWMx16XiuzaK66MWmNfTnEVTb4uYXqnajZkNjfA6QdxT03c3zMLUwuf0kKwSaRjmWyY7Rb+mjRmxf09FIktB9fZPg1LSXXISalW4SC5hH7CYPxca1NuJmLq1uN0ANRgchh6jVXOhb+IAp9BugjlJ0LAFzQU76mOHoonyy/kD1abGo/WruKh8+LuCrjvV0p7EJxR0AZEFnGystjVLwLsMPhHs7q7Tp77NplhVwIDAQAB";

	private final MonsterStrike activity;
	/**
	 * Fixed for the life of this checker. An answer signed for another check carries another nonce
	 * and fails the comparison in isSignedByStore.
	 */
	private final long nonce = new SecureRandom().nextLong();
	/**
	 * True only from a successful bindService until unbind, so unbindService runs at most once per
	 * binding.
	 */
	private boolean bound = false;

	public LicenseChecker(MonsterStrike activity) {
		this.activity = activity;
	}

	public void checkAccess() {
		// Checked first, so a missing strings file is refused before any binding is tried.
		if (!AssetsHelper.isAssetsAvailable(activity)) {
			refuse(ActionDialog.Factory.createAssetsNotFoundActionDialog());
			return;
		}
		Intent intent = new Intent(SERVICE_ACTION).setPackage(STORE_PACKAGE);
		// Null when the store is not installed or exposes no such service.
		if (activity.getPackageManager().resolveService(intent, 0) == null) {
			refuse(ActionDialog.Factory.createStorefrontNotFoundActionDialog(activity));
			return;
		}
		// When bindService returns false, nothing is bound, so a later unbind does nothing.
		bound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
		if (!bound) {
			refuse(ActionDialog.Factory.createServiceConnectionErrorActionDialog(activity));
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// The answer comes back through onLicenseResult on this object, which is why this
			// class is a listener stub.
			ILicensingService.Stub.asInterface(service).checkLicense(nonce, activity.getPackageName(), getDeviceId(), this);
		} catch (RemoteException e) {
			Logger.printStackTrace(e);
			// Unbinds before refusing, so the connection is not left open after a failed request.
			unbind();
			refuse(ActionDialog.Factory.createServiceConnectionErrorActionDialog(activity));
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only logged. Neither a result nor a refusal follows from a disconnect.
		Logger.debug(TAG + ": onServiceDisconnected: " + name);
	}

	@Override
	public void onLicenseResult(int responseCode, String signedData, String signature, String msg) {
		// One answer ends the check, so the service is released before the answer is judged.
		unbind();
		// Both tests must pass. A LICENSED code with missing or unverifiable signed data is
		// refused like any other code.
		if (responseCode == LICENSED && isSignedByStore(signedData, signature)) {
			Logger.debug(TAG + ": licensed");
			return;
		}
		Logger.error(TAG + ": onLicenseResult: responseCode: " + responseCode);
		ActionDialog dialog = ActionDialog.Factory.createActionDialog(msg);
		// The service's message chooses the dialog. When it maps to none, the default dialog is
		// used.
		refuse(dialog != null ? dialog : ActionDialog.Factory.getDefaultActionDialog(activity));
	}

	private String getDeviceId() {
		// The same value is sent with the request and rebuilt for the comparison, so both sides
		// name the same device.
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The signed data is "responseCode|nonce|packageName|deviceId".
	 */
	private boolean isSignedByStore(String signedData, String signature) {
		if (signedData == null || signature == null
				|| !signedData.equals(LICENSED + "|" + nonce + "|" + activity.getPackageName() + "|" + getDeviceId())) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(STORE_PUBLIC_KEY, Base64.DEFAULT)));
			// Verifies RSA over the SHA-1 digest of the UTF-8 bytes of the signed text.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return false;
		}
	}

	private void unbind() {
		if (bound) {
			// Cleared first, so a second call does nothing. Unbinding a connection that is not
			// bound throws IllegalArgumentException.
			bound = false;
			activity.unbindService(this);
		}
	}

	private void refuse(ActionDialog dialog) {
		// Read here, so the posted task captures only the message text.
		final String message = dialog.getMessage();
		Logger.error(TAG + ": refused: " + dialog);
		// onLicenseResult can run on a binder thread, so the widget update and the error screen
		// are posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					WidgetHelper.processWidgetFromAppContext(activity, message);
				} catch (NameNotFoundException e) {
					// A widget failure is logged and does not stop the DRM error from showing.
					Logger.printStackTrace(e);
				}
				activity.showDRMError(message);
			}
		});
	}
}
