/*
 * Runs BeaconHelper against Robolectric's Bluetooth with a local BeaconApiServer that holds one
 * region for UUID. Tests feed iBeacon scan results to the running scan callbacks, advance the main
 * looper's clock and read the engine lines from System.out, captured from the end of setUp. The
 * expected error codes are 10 without Bluetooth LE, 11 when enabling is declined, 12 when location
 * is denied and 13 on time-out, each followed by state 9999 where checked.
 */
package jp.co.oblato.monsterstrike.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.RegionManager;
import com.quarelor.sdk.server.BeaconApiServer;

import jp.co.oblato.monsterstrike.MonsterStrike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BeaconHelperTest {

    /**
     * The same UUID goes to the server's region and into each advertisement, so seen beacons can
     * match the region.
     */
    private static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";

    private Application app;
    private Activity activity;
    private BeaconApiServer server;
    /**
     * Collects everything printed from the end of setUp onward; engine() reads it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream savedOut;

    @Before
    public void setUp() throws Exception {
        try {
            // A second load of the library in the same process throws "already loaded", which is
            // ignored; any other link error fails the test.
            System.loadLibrary("monsterstrike");
        } catch (UnsatisfiedLinkError e) {
            if (!e.getMessage().contains("already loaded")) {
                throw e;
            }
        }
        // Clears the SDK's static managers and region set, so this test's SDK starts without state
        // left by an earlier test.
        resetSdk();
        server = new BeaconApiServer();
        server.addRegion("SR-1", UUID, 1, 2);
        // Sets the quarelor.api property to this test's server URL, after the region is added.
        System.setProperty("quarelor.api", server.url());

        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        // AsyncTasks run at once on the calling thread instead of waiting for a background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric binds no service by itself: the host hands out the SDK service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, com.quarelor.sdk.service.BeaconService.class),
                Robolectric.setupService(com.quarelor.sdk.service.BeaconService.class).onBind(null));

        // A device has an ANDROID_ID; the host starts without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2504e04f8911d3");
        // The game's activity hands itself to BeaconHelper as it is created.
        activity = Robolectric.buildActivity(MonsterStrike.class).setup().get();
        // Capture starts after the activity is created, so its startup output is left out of
        // engine().
        savedOut = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(savedOut);
        // The server is stopped after System.out is restored.
        server.stop();
        // MonsterStrike leaves itself in the reward bridge's static; later tests expect none.
        jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge.activity = null;
    }

    /**
     * Each field is nulled or cleared through reflection.
     */
    private static void resetSdk() throws Exception {
        Field manager = BeaconManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        Field regions = RegionManager.class.getDeclaredField("instance");
        regions.setAccessible(true);
        regions.set(null, null);
        Field serviceRegions = RegionManager.class.getDeclaredField("serviceRegions");
        serviceRegions.setAccessible(true);
        ((Set<?>) serviceRegions.get(null)).clear();
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** An iBeacon advertisement as the radio reports it. */
    private ScanResult iBeacon(int major, int minor, int rssi) {
        // A 62-byte record: the header goes at 0 to 8, the UUID at 9 to 24, major at 25 and 26 and
        // minor at 27 and 28, high byte first; the rest stays zero.
        byte[] record = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = UUID.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each two hex digits of the UUID become one byte; for example "b9" gives 0xb9 at
            // index 9.
            record[9 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        record[25] = (byte) (major >> 8);
        // Major 258 is written as 0x01 then 0x02, as (258 >> 8) = 1 and the cast keeps the low
        // byte 2.
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) 0xc5;
        // The fixed device address and a timestamp of 0 go with the parsed record and the given
        // signal strength.
        return new ScanResult(adapter().getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(record), rssi, 0);
    }

    /** The radio reports an advertisement to each running scan. */
    private void see(ScanResult result) {
        // Every scan callback registered on the LE scanner gets the result, as the radio would
        // report it to each scan.
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private String engine() {
        return out.toString();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Starts the check and runs it until the scanner is on. */
    private void startScanning() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BeaconHelper.startUp();
        idle(100);
        assertFalse("scan started", shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void beaconsSeenOftenEnoughGoToTheEngine() {
        startScanning();
        // A strong signal (-60) for major 258 and minor 3; the engine line is expected to carry
        // them as strings.
        see(iBeacon(258, 3, -60));

        // At 6.6 seconds no data is expected yet; after 4.5 more, 11.1 seconds in all, the beacon
        // must have been reported.
        idle(6600);
        assertFalse(engine(), engine().contains("setBeaconData"));

        idle(4500);
        assertTrue(engine(), engine().contains("engine: BeaconService.setBeaconData(\"" + UUID + "\", \"258\", \"3\")"));
        assertTrue(engine(), engine().contains("engine: BeaconService.setNatveState(2)"));
    }

    @Test
    public void weakBeaconsAreNotCountedAndTheCheckTimesOut() throws Exception {
        startScanning();
        // At -95 the beacon is expected not to count, so the check runs until its time-out.
        see(iBeacon(258, 3, -95));

        // The check's own timer runs on a thread of its own, once a second, on the wall clock.
        for (int i = 0; i < 200 && !engine().contains("setErrCode"); i++) {
            // The real sleep lets the check's own timer thread run; the loop stops at the first
            // setErrCode or after 200 rounds of 100 ms.
            Thread.sleep(100);
            idle(100);
        }
        assertFalse(engine(), engine().contains("setBeaconData"));
        assertTrue(engine(), engine().contains("engine: BeaconService.setErrCode(13, 0)"));
        assertTrue(engine(), engine().contains("engine: BeaconService.setNatveState(9999)"));
    }

    @Test
    public void declinedBluetoothIsReported() {
        // With Bluetooth off, startUp is expected to ask the user to enable it through
        // ACTION_REQUEST_ENABLE.
        shadowOf(adapter()).setEnabled(false);
        BeaconHelper.startUp();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());

        // Cancelling that request is expected to report code 11 and state 9999.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(engine(), engine().contains("engine: BeaconService.setErrCode(11, 0)"));
        assertTrue(engine(), engine().contains("engine: BeaconService.setNatveState(9999)"));
    }

    @Test
    public void deniedLocationIsReported() {
        BeaconHelper.startUp();
        idle(100);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request uses request code 125; the result below must carry the same code
        // to reach BeaconHelper.
        assertEquals(125, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(125, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(engine(), engine().contains("engine: BeaconService.setErrCode(12, 0)"));
    }

    @Test
    public void deviceWithoutBluetoothLeIsReported() {
        // Without the Bluetooth LE feature, startUp is expected to report code 10.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BeaconHelper.startUp();
        idle(100);
        assertTrue(engine(), engine().contains("engine: BeaconService.setErrCode(10, 0)"));
    }
}
