/*
 * Receives scan start and stop events, fake-scan ticks and each detected beacon.
 */
package com.quarelor.sdk.service.scanner;

import com.quarelor.sdk.Beacon;

public interface ScanLifecycleCallback {
    void onScanStarted();

    void onFakeScanStarted();

    void onScanStopped();

    void onBeaconDetected(Beacon beacon);


}
