/*
 * Creates beaconizers only after validating the input and the platform, and returns null instead
 * of throwing when any check fails.
 */
package com.quarelor.sdk.beaconizer;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;

public class BeaconizerFactory {

    /**
     * Major and minor must each fall within 0..65535, the range of an unsigned 16-bit value, so
     * 65536 or -1 is rejected. The OS check also fails here. A null from either create method can
     * therefore have several causes, and each cause is logged with its own message.
     */
    private static boolean validateMajorMinor(int major, int minor) {
        if (major < 0 || minor < 0 || major > 65535 || minor > 65535) {
            LogManager.w("major or minor value was invalid.");
            return false;
        }

        if (!BeaconUtil.isSupportOsForAdvertise()) {
            LogManager.w("Os was not supported for advertise.");
            return false;
        }

        return true;
    }

    /**
     * 動的Beaconizerを生成します。
     */
    @Nullable
    public static Beaconizer createDynamicBeaconizer(Context context, int major, int minor) {
        if (!validateMajorMinor(major, minor)) {
            return null;
        }
        // This device-level check runs only after the range and OS checks pass.
        if (!BeaconUtil.isSupportAdvertise(context)) {
            LogManager.w("Device was not supported for advertise.");
            return null;
        }

        return new DynamicBeaconizer(context, major, minor);
    }

    /**
     * 静的Beaconizerを生成します。
     */
    @Nullable
    public static Beaconizer createStaticBeaconizer(Context context, int major, int minor) {
        if (!validateMajorMinor(major, minor)) {
            return null;
        }
        if (!BeaconUtil.isSupportAdvertise(context)) {
            LogManager.w("Device was not supported for advertise.");
            return null;
        }

        return new StaticBeaconizer(context, major, minor);
    }
}
