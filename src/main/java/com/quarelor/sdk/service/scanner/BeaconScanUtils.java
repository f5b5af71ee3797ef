/*
 * Static helpers for the Lollipop-and-later scanners: a coarse-location permission check, and scan
 * settings whose mode follows a power flag.
 */
package com.quarelor.sdk.service.scanner;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BeaconScanUtils {

    /**
     * スキャンには位置情報の許可が必要です。
     */
    static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    static ScanSettings createScanSettings(boolean highPower) {
        // true selects low-latency mode and false selects low-power mode; every other setting
        // keeps the builder default.
        return new ScanSettings.Builder()
                .setScanMode(highPower ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
    }
}
