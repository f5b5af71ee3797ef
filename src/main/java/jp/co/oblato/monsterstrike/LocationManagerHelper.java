/*
 * Static front for location and motion data. One LocationDispatcher, registered through
 * resistDispatcher, supplies the status, check state and coordinates. Each getter returns a fixed
 * default (0, CheckState.NONE or State.UNSUPPORTED) while no dispatcher is registered. Updates are
 * started and stopped on the registered dispatcher, with an update counter kept beside it. The
 * heading comes from the shared MonSpotSensorHelper instance, which motionSensorStart and
 * motionSensorStop create on demand.
 */
package jp.co.oblato.monsterstrike;

import java.io.Closeable;
import java.io.IOException;

import jp.co.oblato.monsterstrike.location.LocationDispatcher;
import jp.co.oblato.monsterstrike.location.MonSpotSensorHelper;

public final class LocationManagerHelper {

    public static final String TAG = "LocationManagerHelper";
    private static LocationDispatcher locationDispatcher = null;
    /**
     * Counts updateCount calls since the last reset; locationServiceStop always resets it, and
     * locationServiceStart resets it only while the app is active.
     */
    private static int mUpdateCount = 0;

    public static int getCheckStatus() {
        LocationDispatcher dispatcher = locationDispatcher;
        return dispatcher == null ? LocationDispatcher.CheckState.NONE.value : dispatcher.getCheckState().value;
    }

    public static int getHeading() {
        // The null check is on the dispatcher, not on the sensor helper; the value itself is read
        // from MonSpotSensorHelper.instance.
        return locationDispatcher == null ? 0 : MonSpotSensorHelper.instance.heading;
    }

    public static double getLatitude() {
        LocationDispatcher dispatcher = locationDispatcher;
        return dispatcher == null ? 0 : dispatcher.getLatitude();
    }

    public static double getLongitude() {
        LocationDispatcher dispatcher = locationDispatcher;
        return dispatcher == null ? 0 : dispatcher.getLongitude();
    }

    public static int getStatus() {
        LocationDispatcher dispatcher = locationDispatcher;
        return dispatcher == null ? LocationDispatcher.State.UNSUPPORTED.value : dispatcher.getState().value;
    }

    public static int getUpdateCount() {
        return mUpdateCount;
    }

    public static native void disposeSingleton();

    public static void locationServiceStart() {
        LogUtil.d(TAG, "locationServiceStart");
        // When the app is not active the method returns before the reset, so the earlier count is
        // kept and no updates start.
        if (!MonsterStrike._isActive) {
            return;
        }
        mUpdateCount = 0;
        if (locationDispatcher == null) {
            return;
        }
        locationDispatcher.startFetch();
    }

    public static void locationServiceStop() {
        LogUtil.d(TAG, "locationServiceStop");
        mUpdateCount = 0;
        if (locationDispatcher == null) {
            return;
        }
        locationDispatcher.stop();
    }

    public static void motionSensorStart() {
        // Creates the shared helper lazily, as motionSensorStop does too, so the instance exists
        // after either call.
        if (MonSpotSensorHelper.instance == null) {
            MonSpotSensorHelper.instance = new MonSpotSensorHelper();
        }
        MonSpotSensorHelper.instance.setActive(true);
    }

    public static void motionSensorStop() {
        if (MonSpotSensorHelper.instance == null) {
            MonSpotSensorHelper.instance = new MonSpotSensorHelper();
        }
        MonSpotSensorHelper.instance.setActive(false);
    }

    /**
     * Closes any dispatcher already registered before storing the new one, so at most one stays
     * open. Registering the same object again closes it first. Being synchronized with
     * unResistDispatcher keeps the two from interleaving.
     */
    public static synchronized void resistDispatcher(LocationDispatcher locationDispatcher) {
        Closeable previousDispatcher = LocationManagerHelper.locationDispatcher;
        if (previousDispatcher != null) {
            try {
                previousDispatcher.close();
            } catch (IOException e) {
                // a failed close is ignored
            }
        }
        LocationManagerHelper.locationDispatcher = locationDispatcher;
    }

    public static void setIsUseLastKnownLocation(boolean isUseLastKnownLocation) {
        if (locationDispatcher == null) {
            return;
        }
        locationDispatcher.setCacheOnly(isUseLastKnownLocation);
    }

    public static void setUseFineAccuracyMode(boolean useFineAccuracyMode) {
        if (locationDispatcher == null) {
            return;
        }
        locationDispatcher.setEnabled(useFineAccuracyMode);
    }

    public static native void setupSingleton();

    public static synchronized void unResistDispatcher() {
        Closeable currentDispatcher = locationDispatcher;
        if (currentDispatcher == null) {
            return;
        }
        try {
            currentDispatcher.close();
        } catch (IOException e) {
            // a failed close is ignored
        } finally {
            // Runs even when close throws, so the field is always cleared and later getters fall
            // back to their defaults.
            locationDispatcher = null;
        }
    }

    public static void updateCount() {
        mUpdateCount++;
    }

}
