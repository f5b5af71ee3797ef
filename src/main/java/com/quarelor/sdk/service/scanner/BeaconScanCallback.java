/*
 * Turns each Bluetooth LE scan result into a Beacon and hands it to the lifecycle callback of
 * whichever scanner is attached at that moment. Single results and batched results go through the
 * same checks and parsing. Scan failures are only logged at warn level.
 */
package com.quarelor.sdk.service.scanner;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import androidx.annotation.Nullable;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.utils.LogManager;

import java.util.List;

/**
 * スキャン結果を Beacon にして、スキャナーのライフサイクルコールバックへ渡します。
 * スキャナーが外されたあとの結果は捨てます。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BeaconScanCallback extends ScanCallback {

    @Nullable
    private IBeaconScanner scanner;

    public BeaconScanCallback(@Nullable IBeaconScanner scanner) {
        this.scanner = scanner;
    }

    public void setScanner(@Nullable IBeaconScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Reads the field once into a local, so a setScanner(null) from another thread cannot make
        // it null between the check below and its use.
        IBeaconScanner scanner = this.scanner;
        ScanRecord record = result.getScanRecord();
        // Results without raw advertisement bytes cannot be parsed, so they are dropped, as is any
        // result that arrives while no scanner is attached.
        if (scanner == null || record == null || record.getBytes() == null) {
            return;
        }
        Beacon beacon = Beacon.parseBeacon(result.getDevice(), record.getBytes());
        // When parseBeacon yields no beacon, the result is skipped without notifying anyone.
        if (beacon == null) {
            return;
        }
        beacon.setRssi(result.getRssi());
        ScanLifecycleCallback callback = scanner.getLifecycleCallback();
        if (callback != null) {
            callback.onBeaconDetected(beacon);
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            // Each batched result is routed through onScanResult with callbackType 0, so the same
            // null checks and parsing apply.
            onScanResult(0, result);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        LogManager.w("scan failed: " + errorCode);
    }
}
