package com.quarelor.sdk;

import com.quarelor.sdk.model.ServiceRegion;
import com.quarelor.sdk.utils.SingleArgFunction;

/**
 * Success hook. It syncs the fetched regions as type 102, passing beaconType as the managed region
 * type, then reports success on the main thread.
 */
class RegionManager$4 implements SingleArgFunction<ServiceRegion> {

  RegionManager regionManager;

  int beaconType;

  BeaconCallback callback;

  @Override
  public void apply(ServiceRegion serviceRegion) {
    regionManager.syncRegions(serviceRegion.getRegionModels(), 102, beaconType);
    if (callback != null) {
      BeaconManager.mainHandler.post(new Runnable() {
        @Override
        public void run() {
          callback.onSuccess(true);
        }
      });
    }
  }
}
