package com.quarelor.sdk;

import com.quarelor.sdk.utils.SingleArgFunction;

/**
 * Error hook that reports the failure to the callback on the main thread. With no callback the
 * error is dropped.
 */
class RegionManager$3 implements SingleArgFunction<Throwable> {

  BeaconCallback callback;

  @Override
  public void apply(final Throwable error) {
    if (callback != null) {
      BeaconManager.mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            callback.onError(error);
          }
        }
      );
    }
  }
}
