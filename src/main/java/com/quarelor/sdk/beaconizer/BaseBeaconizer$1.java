package com.quarelor.sdk.beaconizer;

import com.quarelor.sdk.BeaconCallback;
import com.quarelor.sdk.RegionType;
import com.quarelor.sdk.utils.LogManager;

import java.util.List;

/**
 * Runs after the managed-region fetch. Success starts advertising. Failure still starts it when
 * regions stored earlier exist, and otherwise ends the start attempt.
 */
class BaseBeaconizer$1 implements BeaconCallback<Boolean> {
    BaseBeaconizer    beaconizer;
    BeaconizerCallback callback;

    @Override
    public void onSuccess(Boolean result) {
        this.beaconizer.startAdvertising();
    }

    @Override
    public void onError(Throwable th) {
        LogManager.w("ManagedRegionFetch Failure", th);

        List<?> regionList = this.beaconizer.regionManager.getRegions(RegionType.getManagedRegion(2, this.beaconizer.beaconType));
        if (regionList.isEmpty()) {
            // callback has no null check here, so it must be set before a fetch can fail.
            callback.onError("ManagedBeaconRegionFetchFailure");
            this.beaconizer.starting = false;
        } else {
            this.beaconizer.startAdvertising();
        }
    }
}
