/*
 * Launches the game through Start.launch and checks the static methods MonsterStrike exposes to
 * the engine. The tests cover values read from the device, actions taken on it (clipboard,
 * keep-screen-on, launcher alias), and device events the engine hears of, whose lines Start.engine
 * captures. They also cover a bad URL escape and the OpenUDID fallback. tearDown calls Start.quit,
 * so each test starts without the ad bridges' static activity.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemCallsTest {

    /**
     * Robolectric's application for the current test; the package manager, clipboard and settings
     * below all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Start.quit();
    }

    @Test
    public void theEngineReadsTheDevice() throws Exception {
        // The property is set only while the launch runs, and finally clears it even if the launch
        // throws, so no other test sees it.
        System.setProperty("engine.isActiveBatteryCheckSystem", "true");
        try {
            Start.launch(null);
        } finally {
            System.clearProperty("engine.isActiveBatteryCheckSystem");
        }
        // A sticky battery broadcast with level 40 of scale 100; getBatteryParam is expected to
        // give 40 / 100 = 0.4.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PackageInfo tool = new PackageInfo();
        tool.packageName = "com.cih.game_cih";
        tool.applicationInfo = new ApplicationInfo();
        tool.applicationInfo.packageName = tool.packageName;
        // Installs a package named com.cih.game_cih, which isWarningInstallPackage and
        // isInstallPackageName are then expected to find.
        shadowOf(app.getPackageManager()).installPackage(tool);
        // Lets the queued battery and package broadcasts reach their receivers before any value is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0.4f, MonsterStrike.getBatteryParam(), 0.0001f);
        assertTrue(MonsterStrike.isWarningInstallPackage());
        assertTrue(MonsterStrike.isInstallPackageName(new String[] {"com.cih.game_cih"}));
        assertEquals(35, MonsterStrike.getOSVersion());
        assertEquals("1.0", MonsterStrike.getAppVersionStr(0));
        assertEquals("monsterstrike", MonsterStrike.getAppCustomUrlScheme(app));
        assertFalse(MonsterStrike.isCNRegion());
        assertFalse(MonsterStrike.isDisablePanningModel());
        // A UUID in its string form has 32 hex digits and 4 hyphens, 36 characters in all.
        assertEquals(36, MonsterStrike.createUUID().length());
        assertEquals(2, MonsterStrike.getNetworkStatus());
        assertEquals("US", MonsterStrike.getCountryCode());
        assertEquals("en_US", MonsterStrike.getLanguageSetting());
        assertEquals(44100, MonsterStrike.getOutputSampleRate());
        assertTrue(MonsterStrike.getRemainingDiskSize() > 0);
        assertTrue(MonsterStrike.getTotalDiskSize() >= MonsterStrike.getRemainingDiskSize());
        assertTrue(MonsterStrike.getTotalMemorySizeStatic() > 0);
        assertTrue(MonsterStrike.canVibrate());
        assertTrue(OpenUDID.getOpenUDIDInContext().startsWith("ANDROID:" + OpenUDID.md5Hex(android.os.Build.MODEL)));
        // Form encoding: the space becomes "+" and "&" becomes "%26"; the next line decodes it
        // back.
        assertEquals("a+b%26c", MonsterStrike.urlEncode("a b&c"));
        assertEquals("a b&c", MonsterStrike.urlDecode("a+b%26c"));
    }

    @Test
    public void theEngineActsOnTheDevice() {
        ActivityController<MonsterStrike> game = Start.launch(null);
        PackageManager pm = app.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(1, pm.queryIntentActivities(launcher, 0).size());

        MonsterStrike.copyToClipboardTEXT("ROOM-77");
        MonsterStrike.enableDeviceSleepTimer(false);
        // 10140003 selects the alias SplashActivity10140003; the checks below expect it enabled
        // and SplashActivity10140001 disabled.
        MonsterStrike.changeLauncher(10140003);
        // Lets any work these calls posted to the main looper finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pm.queryIntentActivities(launcher, 0).size());

        assertEquals("ROOM-77", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("ROOM-77", MonsterStrike.getClipboardText());
        // enableDeviceSleepTimer(false) is expected to set FLAG_KEEP_SCREEN_ON on the game's
        // window.
        assertTrue((game.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(
                new ComponentName(app, "jp.co.oblato.monsterstrike.SplashActivity10140003")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
                new ComponentName(app, "jp.co.oblato.monsterstrike.SplashActivity10140001")));
    }

    @Test
    public void theDeviceReportsToTheEngine() {
        ActivityController<MonsterStrike> game = Start.launch(null);

        // Start.engine returns only the "engine: " lines printed while the block runs, so output
        // from the launch is left out.
        String engine = Start.engine(() -> {
            game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
            app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            shadowOf(Looper.getMainLooper()).idle();
            game.get().onLowMemory();
        });

        // The pairs are (action, key code): ACTION_UP is 1 and KEYCODE_BACK is 4, ACTION_DOWN is 0
        // and KEYCODE_MENU is 82; the embedded newline requires the two calls to print back to
        // back.
        assertTrue(engine, engine.contains("MonsterStrike.setDispatchKeyAction(1, 4)\nengine: MonsterStrike.setDispatchKeyAction(0, 82)"));
        // A headset plug with state 1 is expected to report true, and AUDIO_BECOMING_NOISY to
        // report false right after it.
        assertTrue(engine, engine.contains("MonsterStrike.onHeadsetPlug(true)\nengine: MonsterStrike.onHeadsetPlug(false)"));
        assertTrue(engine, engine.contains("MonsterStrike.onReceiveMemoryWarning()"));
    }

    @Test
    public void aBadEscapeShowsTheAlertAndGivesNothing() {
        Start.launch(null);

        // "100%" ends in an incomplete escape: urlDecode returns "" and posts the alert, which the
        // idle on the next line lets show.
        assertEquals("", MonsterStrike.urlDecode("100%"));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("No application can open this page.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aDeviceWithoutAnAndroidIdStillGetsADeviceId() {
        // OpenUDID.udid is a static cache; it is saved here and restored in finally so later tests
        // keep the id from their own launch.
        String earlier = OpenUDID.udid;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // Clearing the cache makes syncContext compute the id again, now with no ANDROID_ID to
        // use.
        OpenUDID.udid = null;
        try {
            OpenUDID.syncContext(app);
            assertEquals(32, OpenUDID.getOpenUDIDInContext().length());
        } finally {
            OpenUDID.udid = earlier;
        }
    }
}
