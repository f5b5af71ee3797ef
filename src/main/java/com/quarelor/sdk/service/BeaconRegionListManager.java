/*
 * Keeps one process-wide instance holding a per-region map of beacons keyed by identity. The
 * scanning service writes to it and any caller can read from it. Every method locks the instance,
 * so writes and reads never interleave.
 */
package com.quarelor.sdk.service;

import androidx.annotation.Nullable;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.BeaconRegion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 領域ごとに受信中のビーコンを保持します。同じ端末・同じビーコンは最後に受信したもので置き換え、
 * 有効期限切れのものは返しません。
 */
public class BeaconRegionListManager {

    private static final BeaconRegionListManager instance = new BeaconRegionListManager();

    /**
     * Insertion-ordered, so regions and their beacons keep first-seen order, and replacing a
     * beacon keeps its place.
     */
    private final Map<BeaconRegion, Map<String, Beacon>> beaconsByRegion = new LinkedHashMap<>();

    public static BeaconRegionListManager getInstance() {
        return instance;
    }

    synchronized void addBeacon(BeaconRegion region, Beacon beacon) {
        Map<String, Beacon> beacons = beaconsByRegion.get(region);
        if (beacons == null) {
            beacons = new LinkedHashMap<>();
            beaconsByRegion.put(region, beacons);
        }
        // Example: UUID "ABC" with major 1 and minor 2 gives key "abc:1:2", so the same beacon
        // seen in another letter case replaces the entry. A null UUID throws NullPointerException.
        beacons.put(beacon.getUuid().toLowerCase() + ":" + beacon.getMajor() + ":" + beacon.getMinor(), beacon);
    }

    synchronized void clear() {
        beaconsByRegion.clear();
    }

    public synchronized List<Beacon> getBeacons(@Nullable BeaconRegion region) {
        List<Beacon> result = new ArrayList<>();
        // A region never added yields an empty list. So does null, unless beacons were added under
        // a null region.
        Map<String, Beacon> beacons = beaconsByRegion.get(region);
        if (beacons == null) {
            return result;
        }
        for (Beacon beacon : beacons.values()) {
            // Expired beacons are skipped here but stay in the map until clear.
            if (!beacon.isExpired()) {
                result.add(beacon);
            }
        }
        // A new list on each call, so callers may change it freely.
        return result;
    }
}
