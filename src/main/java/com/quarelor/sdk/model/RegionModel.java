/*
 * Serializable bean describing one managed region: its ID, UUID, optional register and last-update
 * times, and two integer types. ServiceRegionJsonTransformer fills it from the API's region JSON.
 * It sets the times only when they are present and parse.
 */
package com.quarelor.sdk.model;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;

/**
 * Region Model
 *
 */
public class RegionModel implements Serializable {
    private String regionId;
    private String uuid;
    /**
     * Stays null when the JSON lacks the field or its date fails to parse.
     */
    @Nullable
    private Date registerTime;
    @Nullable
    private Date lastUpdate;
    /**
     * -1 marks a type that has not been set. The transformer sets both types from required JSON
     * ints, so parsed models never keep -1.
     */
    private int managedRegionType = -1;
    private int beaconType = -1;

    public int getBeaconType() {
        return beaconType;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public int getManagedRegionType() {
        return managedRegionType;
    }

    public String getRegionId() {
        return regionId;
    }

    public Date getRegisterTime() {
        return registerTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBeaconType(int beaconType) {
        this.beaconType = beaconType;
    }

    /**
     * Accepts null, matching the nullable field.
     */
    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setManagedRegionType(int managedRegionType) {
        this.managedRegionType = managedRegionType;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRegisterTime(Date registerTime) {
        this.registerTime = registerTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The labels use m-prefixed names that differ from the field names.
     */
    @Override
    public String toString() {
        return "RegionModel{" +
                "mRegionId='" + regionId + '\'' +
                ", mUuid='" + uuid + '\'' +
                ", mRegisterTime=" + registerTime +
                ", mLastUpdate=" + lastUpdate +
                ", mManagedRegionType=" + managedRegionType +
                ", mBeaconType=" + beaconType +
                '}';
    }

}
