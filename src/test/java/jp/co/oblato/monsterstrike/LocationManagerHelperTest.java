/*
 * Robolectric tests cover LocationManagerHelper, the bridge between the device's location and
 * compass sensors and the engine getters. A test grants or withholds location permission, switches
 * the providers on or off, then starts FeaturesStart so the game comes up under those conditions.
 * Location fixes and sensor events are simulated through Robolectric shadows. FeaturesStart.idle()
 * runs the posted work between steps: registration for location updates and the handling of each
 * fix are asynchronous. The status and check-status values are compared as plain numbers.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerHelperTest {
    /**
     * Fine and coarse location are granted together, matching the two-entry permission result used
     * in the denial test.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Each test must assign this before it ends, since tearDown closes it.
     */
    private FeaturesStart start;

    @After
    public void tearDown() {
        start.close();
    }

    /**
     * Switches the GPS and network providers together and keeps the passive provider off, so only
     * fixes simulated here can reach the helper.
     */
    private static LocationManager locationManager(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        return lm;
    }

    @Test
    public void aLocationUpdateReachesTheEngineGetters() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationManager lm = locationManager(true);
        // Created after permissions and providers are set, so the game starts under those
        // conditions.
        start = new FeaturesStart();

        LocationManagerHelper.locationServiceStart();
        // Lets the helper register for updates before a fix is simulated; a fix sent earlier would
        // have no listener.
        FeaturesStart.idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6581);
        fix.setLongitude(139.7017);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Stamps the fix with the current elapsed time so it counts as fresh.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        FeaturesStart.idle();

        // After one fix the status reads 2; after stopping it reads 3.
        assertEquals(2, LocationManagerHelper.getStatus());
        assertEquals(35.6581, LocationManagerHelper.getLatitude(), 1e-9);
        assertEquals(139.7017, LocationManagerHelper.getLongitude(), 1e-9);
        assertEquals(1, LocationManagerHelper.getUpdateCount());

        // stopped, the last fix still answers
        LocationManagerHelper.locationServiceStop();
        assertEquals(3, LocationManagerHelper.getStatus());
        assertEquals(35.6581, LocationManagerHelper.getLatitude(), 1e-9);
    }

    @Test
    public void aMoreAccurateFixFromTheNetworkReplacesTheGpsFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationManager lm = locationManager(true);
        start = new FeaturesStart();

        LocationManagerHelper.locationServiceStart();
        FeaturesStart.idle();
        long now = System.currentTimeMillis();
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(35.0);
        // The GPS fix has accuracy 50 and the network fix, one second later, accuracy 5; the
        // better fix replaces the GPS one.
        gps.setAccuracy(50);
        gps.setTime(now);
        gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(gps);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(35.6581);
        network.setAccuracy(5);
        network.setTime(now + 1000);
        network.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(network);
        FeaturesStart.idle();

        assertEquals(35.6581, LocationManagerHelper.getLatitude(), 1e-9);
    }

    @Test
    public void aFixOlderThanADayIsNotReportedOnceStopped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationManager lm = locationManager(true);
        start = new FeaturesStart();

        LocationManagerHelper.locationServiceStart();
        FeaturesStart.idle();
        Location old = new Location(LocationManager.GPS_PROVIDER);
        old.setLatitude(35.0);
        old.setLongitude(139.0);
        // 25 hours old, just past one day: it is reported while updates run, but once stopped the
        // latitude falls back to 0.
        old.setTime(System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        old.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(old);
        FeaturesStart.idle();
        assertEquals(35.0, LocationManagerHelper.getLatitude(), 1e-9);

        LocationManagerHelper.locationServiceStop();
        assertEquals(0, LocationManagerHelper.getLatitude(), 0);
    }

    @Test
    public void deniedPermissionFetchesNothing() {
        locationManager(true);
        start = new FeaturesStart();

        LocationManagerHelper.locationServiceStart();
        // With no grant, starting sets check status 1 and asks for permission with request code 2.
        assertEquals(1, LocationManagerHelper.getCheckStatus());
        FeaturesStart.idle();
        assertEquals(2, shadowOf(start.game).getLastRequestedPermission().requestCode);

        // Both permissions denied: check status becomes 2, status stays 1 and no latitude is ever
        // set.
        start.game.onRequestPermissionsResult(2, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(2, LocationManagerHelper.getCheckStatus());
        assertEquals(1, LocationManagerHelper.getStatus());
        assertEquals(0, LocationManagerHelper.getLatitude(), 0);
    }

    @Test
    public void locationOffSendsTheUserToTheSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Permission is granted but every provider is off, so the helper shows a dialog instead of
        // fetching.
        locationManager(false);
        start = new FeaturesStart();

        LocationManagerHelper.locationServiceStart();
        FeaturesStart.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Turn on location services to use this feature.",
                shadowOf(dialog).getMessage().toString());
        // Confirming opens the system location settings and sets isEditingLocationConfig; status
        // stays at 1.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FeaturesStart.idle();

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, start.nextStartedActivity().getAction());
        assertTrue(start.game.isEditingLocationConfig);
        assertEquals(1, LocationManagerHelper.getStatus());
    }

    @Test
    public void headingFollowsTheCompassWhileTheSensorIsOn() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(accelerometer);
        shadowOf(sm).addSensor(magnetic);
        // Both sensors are registered with the sensor manager before the game starts, so the
        // helper can find them.
        start = new FeaturesStart();

        LocationManagerHelper.motionSensorStart();
        // Gravity lies entirely on the z axis, so the device is flat; with the following magnetic
        // reading the test expects a heading of 270.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.8f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[]{30f, 0f, -40f}).build());
        assertEquals(270, LocationManagerHelper.getHeading());

        LocationManagerHelper.motionSensorStop();
        // Stopping must unregister the helper's listener, so no later event can change the
        // heading.
        assertFalse(shadowOf(sm).getListeners().contains(jp.co.oblato.monsterstrike.location.MonSpotSensorHelper.instance));
    }
}
