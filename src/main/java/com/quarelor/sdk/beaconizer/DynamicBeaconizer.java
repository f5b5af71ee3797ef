/*
 * Beaconizer whose managed region lookup uses beacon type 4; all behavior comes from
 * BaseBeaconizer.
 */
package com.quarelor.sdk.beaconizer;

import android.content.Context;

/**
 * 動的なBeaconizerの実装です。
 */
public class DynamicBeaconizer extends BaseBeaconizer {

    public DynamicBeaconizer(Context context, int major, int minor) {
        super(context, major, minor, 4);
    }
}
