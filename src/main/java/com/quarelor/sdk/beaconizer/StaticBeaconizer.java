/*
 * Package-private beaconizer using beacon type 3; callers obtain it through
 * BeaconizerFactory.createStaticBeaconizer.
 */
package com.quarelor.sdk.beaconizer;

import android.annotation.TargetApi;
import android.content.Context;

/**
 * 静的な{@link Beaconizer}の実装です。
 */
@TargetApi(21)
class StaticBeaconizer extends BaseBeaconizer {
    StaticBeaconizer(Context context, int major, int minor) {
        super(context, major, minor, 3);
    }
}
