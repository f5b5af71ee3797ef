/*
 * Handles a broadcast when beacons are supported. It obtains the beacon manager with the
 * application context. Beyond that it only logs whether a wakeup completed or was ignored.
 */
package com.quarelor.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.IBeaconManager;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;

public class StartupBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BeaconUtil.isSupportedBeacon(context)) {
            return;
        }
        // The application context outlives the receiver's context, which is valid only during
        // onReceive.
        IBeaconManager manager = BeaconManager.getInstance(context.getApplicationContext());
        if (manager == null) {
            LogManager.w("can not instance create.");
            return;
        }
        if (manager.isBoundToService()) {
            // With the manager bound but no wakeup extra, nothing is logged.
            if (intent.getBooleanExtra("wakeup", false)) {
                LogManager.i("wake up completed.");
            }
        } else {
            LogManager.i("wake up ignored.");
        }
    }

}
