/*
 * Listener interface for region monitoring. It has callbacks for entering, exiting and determining
 * a region, plus a state change whose int argument is constrained to MonitorRegionState at compile
 * time.
 */
package com.quarelor.sdk;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BeaconMonitorNotifier {

	@Retention(RetentionPolicy.SOURCE)
	@interface MonitorRegionState {
	}

	void onRegionEntered(BeaconRegion region);

	void onRegionExited(BeaconRegion region);

	void onRegionStateChanged(@MonitorRegionState int state, @NonNull BeaconRegion region);

	void onRegionDetermined(@NonNull BeaconRegion region);
}
