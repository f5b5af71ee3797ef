/*
 * Runs Bluetooth LE scanning in a timed on/off duty cycle, alongside a separate repeating
 * fake-scan tick and a wake-up alarm. start enables scanning and kicks off both loops;
 * startRealScan and stopRealScan then keep rescheduling each other on the main-thread scan handler
 * while scanEnabled stays true. stop only clears that flag, so a scan already running lasts until
 * its timed stop, which then ends the loop and drops cached beacons. Every event goes through an
 * inner decorator that forwards to the client's callback while scanning is enabled and holds
 * detected beacons back while it is not, so a quick restart can replay them.
 */
package com.quarelor.sdk.service.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.repositories.ConfigRepository;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.StartUp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.N)
class BeaconScannerNougat implements IBeaconScanner {
    private static final long SCAN_CYCLE_MS = TimeUnit.SECONDS.toMillis(30);

    private static final long SCAN_STEP_MS = SCAN_CYCLE_MS / 5;

    /**
     * Scan window and pause lengths in milliseconds, chosen by getScanOnDuration and
     * getScanPauseDuration.
     */
    private static final long SCAN_ON_HIGH_MS = TimeUnit.MILLISECONDS.toMillis(5600);

    private static final long SCAN_OFF_HIGH_MS = TimeUnit.MILLISECONDS.toMillis(800);

    private static final long SCAN_ON_BACKGROUND_MS = TimeUnit.MILLISECONDS.toMillis(4200);


    private static final long SCAN_OFF_BACKGROUND_MS = TimeUnit.MILLISECONDS.toMillis(2200);

    private static final long SCAN_ON_LOW_MS = TimeUnit.SECONDS.toMillis(10);

    private static final long SCAN_OFF_LOW_MS = TimeUnit.SECONDS.toMillis(5);

    private BluetoothLeScanner leScanner;

    /**
     * Default three seconds each; setScanDelays replaces them. The fake-scan tick repeats every
     * scanStartDelay plus fakeScanInterval, six seconds with these defaults.
     */
    private long scanStartDelay = TimeUnit.SECONDS.toMillis(3);
    private long fakeScanInterval = TimeUnit.SECONDS.toMillis(3);

    @NonNull
    private final Context context;
    /**
     * Both handlers run on the main thread, so the posted scan steps never run at the same time as
     * each other.
     */
    private final Handler scanHandler = new Handler(Looper.getMainLooper());
    private final ScanAlarmManager alarmManager;
    private final Handler fakeScanHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every real scan start and set back to null on every stop; stopScan must get this
     * same instance.
     */
    @Nullable
    private BeaconScanCallback scanCallback;
    @NonNull
    private final ScanLifecycleCallbackDecorator lifecycleDecorator = new ScanLifecycleCallbackDecorator(null);

    /**
     * Set by start and cleared by stop; the scan loop, the fake-scan tick and the decorator's
     * beacon caching all read it.
     */
    private boolean scanEnabled = false;

    private boolean highPriority;
    /**
     * True from a successful platform start until the next timed stop, so start and stop can tell
     * whether a scan window is open.
     */
    private boolean scanRunning = false;

    /**
     * Fixed in the constructor; when false, start sets the flag but starts neither loop.
     */
    private boolean beaconSupported;

    @Nullable
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Constructor.
     *
     * @param context client application context
     */
    public BeaconScannerNougat(@NonNull Context context) {
        this.context = context;
        leScanner = getLeScanner();
        alarmManager = new ScanAlarmManager(context, scanStartDelay, fakeScanInterval);
        getBluetoothAdapter();
        // Needs both beacon support and an adapter; a disabled adapter still counts as supported
        // and is only logged.
        beaconSupported = BeaconUtil.isSupportedBeacon(context) && bluetoothAdapter != null;
        if (!beaconSupported) {
            LogManager.w("unsupported bluetooth.");
        } else if (!bluetoothAdapter.isEnabled()) {
            LogManager.w("bluetooth was disable.");
        }
    }

    private void stopRealScan() {
        // Clears any other queued step on the scan handler before posting the stop.
        scanHandler.removeCallbacksAndMessages(null);
        scanHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getLeScanner() != null) {
                    LogManager.i("real scan stop.");
                    try {
                        getLeScanner().stopScan(scanCallback);
                    } catch (IllegalStateException e) {
                        LogManager.e("error at bluetooth stop.", e);
                    }
                    scanCallback.setScanner(null);
                    scanCallback = null;
                    // Marking the scan off here lets a later start call startRealScan instead of
                    // treating the window as still open.
                    scanRunning = false;
                    // While enabled, the next window starts after the pause; in the foreground at
                    // normal priority that gives 10 s on, 5 s off. Once disabled, beacons held
                    // during the last window are thrown away instead.
                    if (scanEnabled) {
                        scanHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startRealScan();
                            }
                        }, getScanPauseDuration());
                    } else {
                        lifecycleDecorator.clearCachedBeacons();
                    }
                } else {
                    LogManager.w("BluetoothLeScanner was null.");
                }
            }
        });
    }

    private void startFakeScan() {
        // Restarting drops any tick already queued, so calls from start, setScanDelays or the tick
        // itself never leave two loops running.
        fakeScanHandler.removeCallbacksAndMessages(null);
        fakeScanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop ends itself once scanning is disabled, also cancelling the wake-up
                // alarm it kept pushing forward.
                if (!scanEnabled) {
                    alarmManager.cancelAlarm();
                    return;
                }
                LogManager.d("start fake scan.");
                lifecycleDecorator.onFakeScanStarted();
                fakeScanHandler.removeCallbacksAndMessages(null);
                fakeScanHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFakeScan();
                    }
                }, fakeScanInterval);
                // Each tick schedules a fresh alarm, which ScanAlarmManager sets to at least the
                // fake-scan delay and interval.
                alarmManager.scheduleNextAlarm();
            }
        }, scanStartDelay);
    }


    private boolean isHighPowerMode() {
        return highPriority && ConfigRepository.newInstance(context).getRangingMode().equals("high");
    }

    /**
     * The lookup goes through the application context and is repeated on each call until an
     * adapter is found.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            if (bluetoothAdapter == null) {
                LogManager.w("Failed to construct a BluetoothAdapter");
            }
        }

        return bluetoothAdapter;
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

    /**
     * High priority pauses 800 ms in both app states; otherwise background pauses 2200 ms and
     * foreground 5000 ms. The app state is read from StartUp on each call, so it can change
     * between windows.
     */
    private long getScanPauseDuration() {
        StartUp startUp = StartUp.get();
        boolean background = startUp.isBackground();
        if (background) {
            if (highPriority) {
                return SCAN_OFF_HIGH_MS;
            } else {
                return SCAN_OFF_BACKGROUND_MS;
            }
        } else {
            if (highPriority) {
                return SCAN_OFF_HIGH_MS;
            } else {
                return SCAN_OFF_LOW_MS;
            }
        }

    }

    /**
     * High priority scans 5600 ms in both states; otherwise background scans 4200 ms and
     * foreground 10000 ms. Background at normal priority thus gives 4.2 s on, 2.2 s off.
     */
    private long getScanOnDuration() {
        StartUp startUp = StartUp.get();
        boolean background = startUp.isBackground();
        if (background) {
            if (highPriority) {
                return SCAN_ON_HIGH_MS;
            } else {
                return SCAN_ON_BACKGROUND_MS;
            }
        } else {
            if (highPriority) {
                return SCAN_ON_HIGH_MS;
            } else {
                return SCAN_ON_LOW_MS;
            }
        }
    }

    private void startRealScan() {
        if (!BeaconScanUtils.hasPermission(context)) {
            LogManager.w("Application had no permission for bluetooth.");
            return;
        }
        if (!scanEnabled) {
            LogManager.d("Scan was Disabled");
            return;
        }
        // The callback is created before posting so it exists when the posted step starts the
        // scan.
        scanCallback = new BeaconScanCallback(this);
        scanHandler.removeCallbacksAndMessages(null);
        scanHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getLeScanner() != null) {
                    try {
                        List<ScanFilter> scanFilters = new ArrayList<>();
                        ScanSettings settings = BeaconScanUtils.createScanSettings(isHighPowerMode());
                        // If startScan throws, scanRunning stays false and no timed stop is
                        // queued, so the loop halts until start is called again.
                        getLeScanner().startScan(scanFilters, settings, scanCallback);
                        scanRunning = true;
                        LogManager.i("real scan start.");
                        scanHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopRealScan();
                            }
                        }, getScanOnDuration());
                    } catch (Exception e) {
                        LogManager.e("error at bluetooth start.", e);
                    }
                } else {
                    LogManager.w("BluetoothLeScanner was null.");
                }
            }
        });
    }

    @Override
    public void setScanDelays(long scanStartDelay, long fakeScanInterval) {
        this.scanStartDelay = scanStartDelay;
        this.fakeScanInterval = fakeScanInterval;
        this.fakeScanHandler.removeCallbacksAndMessages(null);
        this.startFakeScan();
        alarmManager.updateIntervals(scanStartDelay, fakeScanInterval);
    }

    @Override
    public void setLifecycleCallback(@Nullable ScanLifecycleCallback callback) {
        synchronized (lifecycleDecorator) {
            lifecycleDecorator.setDelegate(callback);
        }
    }

    @Override
    public synchronized void start() {
        // Set first so the decorator stops caching beacons at once.
        scanEnabled = true;
        if (!beaconSupported) {
            // do not start if the device does not support Beacons
            LogManager.w("this device dose not support bluetooth.");
        } else {
            // A window still open after a stop means the real loop is alive, so no second platform
            // scan is started; listeners are told and the beacons held back meanwhile are handed
            // over.
            if (scanRunning) {
                LogManager.i("scan was already running.");
                lifecycleDecorator.onScanStarted();
                lifecycleDecorator.releaseCachedBeacons();
                startFakeScan();
            } else {
                startRealScan();
                startFakeScan();
            }
        }
    }

    @Override
    public synchronized void stop() {
        LogManager.i("scan stop requested.");
        scanEnabled = false;
        alarmManager.cancelAlarm();
        // Without an open window the only queued step is a pending restart, which is dropped here;
        // with one open, its timed stop ends it.
        if (!scanRunning) {
            scanHandler.removeCallbacksAndMessages(null);
        } else {
            lifecycleDecorator.onScanStopped();
        }

    }

    @Override
    @Nullable
    public ScanLifecycleCallback getLifecycleCallback() {
        // Callers always get the decorator, so anything reported through it passes the enabled
        // check and caching.
        return lifecycleDecorator;
    }

    @Override
    public void setHighPriority(boolean highPriority) {
        // Read when the next window's durations and settings are picked; a window already running
        // keeps its own.
        this.highPriority = highPriority;
    }

    /**
     * Wraps the client's callback; each event is forwarded only when a delegate is set and dropped
     * otherwise.
     */
    private class ScanLifecycleCallbackDecorator implements ScanLifecycleCallback {

        @Nullable
        private ScanLifecycleCallback delegate;
        private final Set<Beacon> cachedBeacons = new CopyOnWriteArraySet<>();


        ScanLifecycleCallbackDecorator(@Nullable ScanLifecycleCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onBeaconDetected(Beacon beacon) {
            // With no delegate, beacons are dropped; with scanning disabled they are kept in the
            // set, where equal beacons collapse into one entry.
            if (delegate != null) {
                if (scanEnabled) {
                    delegate.onBeaconDetected(beacon);
                } else {
                    synchronized (cachedBeacons) {
                        cachedBeacons.add(beacon);
                    }
                }
            }
        }

        @Override
        public void onScanStarted() {
            if (delegate != null) {
                delegate.onScanStarted();
            }
        }

        @Override
        public void onFakeScanStarted() {
            if (delegate != null) {
                delegate.onFakeScanStarted();
            }
        }

        @Override
        public void onScanStopped() {
            if (delegate != null) {
                delegate.onScanStopped();
            }
        }

        void clearCachedBeacons() {
            LogManager.i("clear Cached Beacons");
            synchronized (cachedBeacons) {
                cachedBeacons.clear();
            }
        }

        /**
         * Hands over only beacons not yet expired, then empties the set either way.
         */
        void releaseCachedBeacons() {
            LogManager.i("release Cached Beacons: " + cachedBeacons.size());
            if (delegate == null || cachedBeacons.isEmpty()) {
                return;
            }
            synchronized (cachedBeacons) {
                for (Beacon beacon : cachedBeacons) {
                    if (!beacon.isExpired()) {
                        delegate.onBeaconDetected(beacon);
                    }
                }
                cachedBeacons.clear();
            }
        }

        private void setDelegate(@Nullable ScanLifecycleCallback delegate) {
            this.delegate = delegate;
        }
    }
}
