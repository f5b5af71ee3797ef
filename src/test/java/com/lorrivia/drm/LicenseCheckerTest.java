/*
 * Robolectric tests of LicenseChecker against a store that is present and refuses, a store that is
 * absent, and a stub service that answers licensed with a signature the store did not make. check
 * stores an ANDROID_ID, optionally registers the given binder as the store's licensing service,
 * starts the game activity, runs checkAccess and drains the main looper so the bind and the answer
 * finish before the asserts. drmError reads the latest alert, requires the DRM title and returns
 * its message for the test to compare.
 */
package com.lorrivia.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.lorrivia.xgen.core.drm.licensing.ILicenseResultListener;
import com.lorrivia.xgen.core.drm.licensing.ILicensingService;
import com.lorrivia.xgen.core.drm.licensing.LicensingService;

import jp.co.oblato.monsterstrike.MonsterStrike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

	/** installs the store with the given licensing service and runs the game's check */
	private static MonsterStrike check(IBinder service) {
		Application app = RuntimeEnvironment.getApplication();
		// a device has an ANDROID_ID; the host starts without one
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2504e04f8911d3");
		// A null service leaves nothing registered, which is how the absent-store case is set up.
		if (service != null) {
			Intent intent = new Intent(LicenseChecker.SERVICE_ACTION).setPackage(LicenseChecker.STORE_PACKAGE);
			ComponentName store = new ComponentName(LicenseChecker.STORE_PACKAGE, LicensingService.class.getName());
			// The service, its intent filter and the binder for the intent are all registered, so
			// that binding by action and package reaches the given binder.
			shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
			shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(LicenseChecker.SERVICE_ACTION));
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, store, service);
		}
		MonsterStrike game = Robolectric.buildActivity(MonsterStrike.class).setup().get();
		new LicenseChecker(game).checkAccess();
		// Binding and the listener's answer are posted to the main looper; without this idle no
		// dialog exists yet.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	private static String drmError() {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("DRM Error", dialog.getTitle().toString());
		return dialog.getMessage().toString();
	}

	@Test
	public void theStoreRefusesAndTheGameEndsOnItsDrmError() {
		MonsterStrike game = check(Robolectric.setupService(LicensingService.class).onBind(null));

		assertEquals("jp.co.oblato.monsterstrike has no licence on this device.", drmError());
		// After the refusal the checker must already have unbound, leaving no connection open.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		// The dialog's positive button ends the game, seen once the looper has run the click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void withoutTheStoreTheGameAsksToInstallIt() {
		check(null);

		assertEquals("Please install the app store to use this app.", drmError());
	}

	@Test
	public void aLicensedAnswerThatTheStoreDidNotSignIsRefused() {
		check(new ILicensingService.Stub() {
			@Override
			public IBinder asBinder() {
				return this;
			}

			@Override
			public void checkLicense(long nonce, String packageName, String deviceId, ILicenseResultListener listener)
					throws android.os.RemoteException {
				// The stub builds response data from the code, nonce, package and device id joined
				// by "|", and pairs it with a fixed signature, so only the signature check can
				// reject it.
				listener.onLicenseResult(LicenseChecker.LICENSED, LicenseChecker.LICENSED + "|" + nonce + "|" + packageName + "|" + deviceId,
						"c2lnbmVk", null);
			}
		});

		assertEquals("This app could not be verified on this device. Please contact support.", drmError());
	}
}
