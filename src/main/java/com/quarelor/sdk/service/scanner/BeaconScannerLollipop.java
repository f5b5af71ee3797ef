/*
 * Runs Bluetooth LE scans through the platform scanner API, on top of a base scanner class that
 * supplies the context, priority flag, handler and adapter. Start and stop requests are both
 * queued on the shared scan handler. Each request first drops anything still pending there, so
 * only the latest request runs. A start stores a fresh callback that the next stop must hand back
 * to the platform to end the scan.
 */
package com.quarelor.sdk.service.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.repositories.ConfigRepository;
import com.quarelor.sdk.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BeaconScannerLollipop extends BeaconScanner {
    /**
     * Cached after the first non-null lookup; a null result is not stored, so later calls look
     * again.
     */
    private BluetoothLeScanner leScanner;

    @Nullable
    private BeaconScanCallback scanCallback;

    public BeaconScannerLollipop(@NonNull Context context) {
        super(context);
        leScanner = getLeScanner();
    }

    /**
     * High-power settings need both the priority flag and a configured ranging mode of exactly
     * "high"; either one alone gives the low-power settings.
     */
    private boolean isHighPowerMode() {
        return highPriority && ConfigRepository.newInstance(context).getRangingMode().equals("high");
    }

    @Nullable
    private BluetoothLeScanner getLeScanner() {
        if (leScanner != null) {
            return leScanner;
        }
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            return null;
        }
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        return leScanner;
    }

    @Override
    protected void startBleScan() {
        LogManager.i("start scan");
        if (!BeaconScanUtils.hasPermission(context)) {
            LogManager.w("not allowed permission.");
            return;
        }
        if (getLeScanner() == null) {
            LogManager.w("Bluetooth was turn off");
            return;
        }
        // Dropping queued work here means a stop posted just before this start never runs.
        scanHandler.removeCallbacksAndMessages(null);
        scanHandler.post(new Runnable() {

            @Override
            public void run() {
                // An empty filter list puts no filter on the scan, so every advertisement reaches
                // the callback.
                List<ScanFilter> scanFilters = new ArrayList<>();
                ScanSettings settings = BeaconScanUtils.createScanSettings(isHighPowerMode());
                // A new callback is made for each start. stopBleScan must pass this same instance to
                // stop the scan.
                scanCallback = new BeaconScanCallback(BeaconScannerLollipop.this);
                getLeScanner().startScan(scanFilters, settings, scanCallback);
            }
        });
    }

    @Override
    protected void stopBleScan() {
        LogManager.i("stop scan");
        // With the adapter off nothing is posted, so the stored callback is kept as is.
        if (getLeScanner() == null
                || getBluetoothAdapter() == null
                || !getBluetoothAdapter().isEnabled()) {
            return;
        }
        scanHandler.removeCallbacksAndMessages(null);
        scanHandler.post(new Runnable() {
            @Override
            public void run() {
                // If stopScan throws IllegalArgumentException it is swallowed, and the callback
                // field is then left unchanged.
                try {
                    if (scanCallback != null) {
                        getLeScanner().stopScan(scanCallback);
                        scanCallback.setScanner(null);
                        scanCallback = null;
                    }
                } catch (IllegalArgumentException ignored) {  }
            }
        });
    }

    @Override
    protected void destroy() {
        // Tearing down only stops the scan; the cached scanner and callback fields stay set.
        stopBleScan();
    }
}
