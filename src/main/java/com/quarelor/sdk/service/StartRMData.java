/*
 * Immutable value holding a region type with a scan duration and a scan period. All three are set
 * once in the constructor and are only read afterwards through the getters.
 */
package com.quarelor.sdk.service;

import com.quarelor.sdk.RegionType;

/**
 * BeaconService へのレンジング開始/停止の指示。スキャン時間と周期はミリ秒です。
 */
public class StartRMData {

    private final RegionType regionType;
    private final long scanDuration;
    private final long scanPeriod;

    public StartRMData(RegionType regionType, long scanDuration, long scanPeriod) {
        this.regionType = regionType;
        this.scanDuration = scanDuration;
        this.scanPeriod = scanPeriod;
    }

    public RegionType getRegionType() {
        return regionType;
    }

    public long getScanDuration() {
        return scanDuration;
    }

    public long getScanPeriod() {
        return scanPeriod;
    }
}
