/*
 * Shared base for the platform scanners. It holds the context, a main-thread handler, the
 * high-priority flag, the lifecycle callback and a Bluetooth adapter that is fetched lazily. The
 * static factory picks the concrete subclass by OS level, and the public start and stop entry
 * points forward to the abstract hooks.
 */
package com.quarelor.sdk.service.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * スキャナーの共通部分。開始と停止はサブクラスの startBleScan / stopBleScan が行います。
 */
public abstract class BeaconScanner implements IBeaconScanner {

    @NonNull
    protected final Context context;
    /**
     * Bound to the main looper, so anything that subclasses post through it runs on the UI thread,
     * whichever thread posts it.
     */
    protected final Handler scanHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only by setHighPriority; this class never reads it, and subclasses do.
     */
    protected boolean highPriority;
    @Nullable
    private ScanLifecycleCallback lifecycleCallback;
    @Nullable
    private BluetoothAdapter bluetoothAdapter;

    protected BeaconScanner(@NonNull Context context) {
        this.context = context;
    }

    /**
     * OSに合ったスキャナーを生成します。
     */
    @NonNull
    public static IBeaconScanner createScanner(@NonNull Context context) {
        // Android 7.0 (API 24) and later get the Nougat scanner; anything older gets the Lollipop
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new BeaconScannerNougat(context);
        }
        return new BeaconScannerLollipop(context);
    }

    @Nullable
    protected BluetoothAdapter getBluetoothAdapter() {
        // The adapter is looked up through the application context once and then cached. If the
        // Bluetooth service is unavailable, the field stays null, null is returned, and the lookup
        // runs again on the next call.
        if (bluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                bluetoothAdapter = manager.getAdapter();
            }
        }
        return bluetoothAdapter;
    }

    protected abstract void startBleScan();

    protected abstract void stopBleScan();

    protected abstract void destroy();

    @Override
    public void setScanDelays(long scanStartDelay, long fakeScanInterval) {
    }

    @Override
    public void setLifecycleCallback(@Nullable ScanLifecycleCallback callback) {
        this.lifecycleCallback = callback;
    }

    @Nullable
    @Override
    public ScanLifecycleCallback getLifecycleCallback() {
        return lifecycleCallback;
    }

    @Override
    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    @Override
    public void start() {
        startBleScan();
    }

    @Override
    public void stop() {
        stopBleScan();
    }
}
