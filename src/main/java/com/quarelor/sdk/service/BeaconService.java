/*
 * Runs beacon scanning as a bound service. Client messages arrive through the Messenger, and the
 * main-thread handler turns them into entries in rangedRegionTypes and into scanner settings. Each
 * detected beacon is filed under every matching region of the ranged types in the shared
 * BeaconRegionListManager. At each fake scan start, the live beacons of each such region become
 * BeaconData passed to all range notifiers. Scanning stops and the store is emptied only when the
 * last region type stops.
 */
package com.quarelor.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.NonNull;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.BeaconData;
import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.BeaconRangeNotifier;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.IBeaconManager;
import com.quarelor.sdk.RegionManager;
import com.quarelor.sdk.RegionType;
import com.quarelor.sdk.service.scanner.BeaconScanner;
import com.quarelor.sdk.service.scanner.IBeaconScanner;
import com.quarelor.sdk.service.scanner.ScanLifecycleCallback;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ビーコンをスキャンするService。BeaconManager から Messenger 経由で
 * レンジング開始(what 2)/停止(what 3)を受け、スキャン周期ごとに領域内のビーコンを通知します。
 */
public class BeaconService extends Service implements ScanLifecycleCallback {

    /**
     * Holds one StartRMData per region type; a second start for the same type replaces the first.
     * The concurrent map lets callbacks iterate its keys while the handler changes them, without
     * ConcurrentModificationException.
     */
    private final Map<RegionType, StartRMData> rangedRegionTypes = new ConcurrentHashMap<>();
    /**
     * onBind hands out this Messenger's binder, so every client message arrives in
     * IncomingHandler.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());
    private IBeaconScanner scanner;

    private class IncomingHandler extends Handler {
        IncomingHandler() {
            // Bound to the main looper, so start and stop run on the main thread whichever thread
            // sent them.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            StartRMData data = (StartRMData) msg.obj;
            switch (msg.what) {
                case 2:
                    startRanging(data);
                    break;
                case 3:
                    stopRanging(data);
                    break;
                default:
                    // Other codes go to the base Handler.
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scanner = BeaconScanner.createScanner(this);
        // Registered once, so detections and scan cycles reach this service for its whole life.
        scanner.setLifecycleCallback(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Stops scanning when the service is destroyed, even while types are still ranged.
        scanner.stop();
        super.onDestroy();
    }

    private void startRanging(StartRMData data) {
        LogManager.i("start ranging: " + data.getRegionType());
        rangedRegionTypes.put(data.getRegionType(), data);
        scanner.setHighPriority(true);
        // The scanner holds only one setting, so the latest start wins for all types. For example,
        // a start with duration 1000 and period 5000, followed by one with 2000 and 10000, leaves
        // 2000 and 10000.
        scanner.setScanDelays(data.getScanDuration(), data.getScanPeriod());
        scanner.start();
    }

    private void stopRanging(StartRMData data) {
        LogManager.i("stop ranging: " + data.getRegionType());
        rangedRegionTypes.remove(data.getRegionType());
        // Scanning continues while any type is ranged, and stopping one type leaves its stored
        // beacons in place.
        if (rangedRegionTypes.isEmpty()) {
            scanner.setHighPriority(false);
            scanner.stop();
            // The store is emptied only once the last type stops, so a later start begins with no
            // beacons.
            BeaconRegionListManager.getInstance().clear();
        }
    }

    @Override
    public void onBeaconDetected(Beacon beacon) {
        RegionManager regionManager = RegionManager.getInstance(this);
        for (RegionType type : rangedRegionTypes.keySet()) {
            for (BeaconRegion region : regionManager.getRegions(type)) {
                // A beacon matching several regions, even regions of different types, is stored
                // under each of them.
                if (region.matches(beacon)) {
                    BeaconRegionListManager.getInstance().addBeacon(region, beacon);
                }
            }
        }
    }

    /**
     * スキャン周期ごとに、レンジング中の各領域で受信しているビーコンを通知します。
     */
    @Override
    public void onFakeScanStarted() {
        IBeaconManager manager = BeaconManager.getInstance(this);
        if (manager == null) {
            // Without a manager, nothing is reported this cycle and the stored beacons remain.
            return;
        }
        RegionManager regionManager = RegionManager.getInstance(this);
        for (RegionType type : rangedRegionTypes.keySet()) {
            for (BeaconRegion region : regionManager.getRegions(type)) {
                // Only unexpired beacons are included.
                List<BeaconData> data = toBeaconData(region, BeaconRegionListManager.getInstance().getBeacons(region));
                if (data.isEmpty()) {
                    // Regions with no live beacons get no callback.
                    continue;
                }
                for (BeaconRangeNotifier notifier : manager.getRangeNotifiers()) {
                    // Every notifier receives the same list object for a region.
                    notifier.onBeaconsRanged(data, region);
                }
            }
        }
    }

    @NonNull
    private static List<BeaconData> toBeaconData(BeaconRegion region, List<Beacon> beacons) {
        List<BeaconData> data = new ArrayList<>();
        for (Beacon beacon : beacons) {
            // Each beacon becomes one entry with the region's id and two values computed from its
            // major and minor.
            data.add(new BeaconData(region.getRegionId(),
                    BeaconUtil.createSegment(beacon.getMajor()),
                    BeaconUtil.decideKeyCode(beacon.getMajor(), beacon.getMinor())));
        }
        return data;
    }

    @Override
    public void onScanStarted() {
        LogManager.d("scan started.");
    }

    @Override
    public void onScanStopped() {
        LogManager.d("scan stopped.");
    }
}
