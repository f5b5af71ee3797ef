/*
 * Immutable description of a beacon region, identified by region ID and UUID, with an optional
 * major and minor plus three type codes. The constructors chain down to the seven-argument one,
 * which normalizes any negative major or minor to -1, meaning unset. matches compares a parsed
 * Beacon by UUID, ignoring case, and also by major and minor only when both are set. equals,
 * hashCode and the Parcelable pair all cover the same seven fields.
 */
package com.quarelor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.model.RegionModel;
import com.quarelor.sdk.utils.LogManager;

public class BeaconRegion implements Parcelable {
    @NonNull
    private final String regionId;
    @NonNull
    private final String uuid;
    private final int major;
    private final int minor;
    private final int regionType;
    private final int managedRegionType;
    private final int beaconType;

    /**
     * @param model              region model
     * @param regionType         region type
     * @param managedRegionType  managed type
     * @param beaconType         beacon type
     */
    public BeaconRegion(@NonNull RegionModel model,
                        int regionType,
                        int managedRegionType,
                        int beaconType) {
        // Takes only the region ID and UUID from the model, so the region matches any major and
        // minor.
        this(model.getRegionId(), model.getUuid(),
                regionType, managedRegionType, beaconType);
    }

    /**
     * 指定した領域IDとUUIDを含有する新しい領域を作成する。
     * @param regionId        region id
     * @param uuid          uuid
     * @param regionType    region type
     * @param managedRegionType       managed type
     * @param beaconType    beacon type
     */
    public BeaconRegion(@NonNull final String regionId,
                        @NonNull final String uuid,
                        int regionType,
                        int managedRegionType,
                        int beaconType) {
        // Passes -1 for both major and minor, creating a UUID-only region.
        this(regionId, uuid, -1, -1, regionType, managedRegionType, beaconType);
    }

    /**
     * @param regionId        領域ID
     * @param uuid          UUID
     * @param major         major. -1は無効
     * @param minor         minor. -1は無効
     * @param regionType    region type
     * @param managedRegionType      managed type
     * @param beaconType    beacon type
     */
    public BeaconRegion(@NonNull final String regionId,
                        @NonNull final String uuid,
                        final int major,
                        final int minor,
                        int regionType,
                        int managedRegionType,
                        int beaconType) {
        this.regionId = regionId;
        this.uuid = uuid;
        // Any negative input collapses to -1, so -5 becomes -1. That keeps -1 as the single unset
        // marker that matches checks for.
        if (major >= 0) {
            this.major = major;
        } else {
            // 無効にする
            this.major = -1;
        }
        if (minor >= 0) {
            this.minor = minor;
        } else {
            // 無効にする
            this.minor = -1;
        }

        this.regionType = regionType;
        this.managedRegionType = managedRegionType;
        this.beaconType = beaconType;
    }

    /**
     * このビーコンとの一致を確認します。
     * @param beacon 中心となるビーコン
     * @return 一致するかどうか
     */
    public boolean matches(@Nullable final Beacon beacon) {

        // A beacon without a device is rejected even if its UUID would match. This check also
        // keeps the later getUuid comparison from failing on null.
        if (beacon == null || beacon.getUuid() == null || beacon.getDevice() == null) {
            LogManager.v("not match -> reason: by beacon");
            return false;
        }
        // UUIDチェック
        if (!beacon.getUuid().equalsIgnoreCase(this.uuid)) {
            LogManager.v("not match -> reason: uuid not equal. region_uuid: " + uuid + " / find beacon uuid:" + beacon.getUuid());
            return false;
        }
        // MajorMinorチェック
        if (major != -1 && minor != -1) {
            if (beacon.getMajor() != major || beacon.getMinor() != minor) {
                LogManager.v("not match -> reason: major , minot not match");
                return false;
            }

            LogManager.v("match! -> reason: uuid, major, minor match");
            return true;
        }

        LogManager.v("match! -> reason: uuid match");
        return true;
    }

    public int getBeaconType() {
        return beaconType;
    }

    public int getMajor() {
        return major;
    }

    public int getManagedRegionType() {
        return managedRegionType;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconRegion that = (BeaconRegion) o;

        // Compares all seven fields, including the type codes, so two regions with the same ID and
        // UUID but different types are not equal.
        if (major != that.major) return false;
        if (minor != that.minor) return false;
        if (regionType != that.regionType) return false;
        if (managedRegionType != that.managedRegionType) return false;
        if (beaconType != that.beaconType) return false;
        if (!regionId.equals(that.regionId)) return false;
        return uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields as equals with multiplier 31, so equal regions always
        // hash alike.
        int result = regionId.hashCode();
        result = 31 * result + uuid.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        result = 31 * result + regionType;
        result = 31 * result + managedRegionType;
        result = 31 * result + beaconType;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order must match the Parcel constructor below, field for field.
        dest.writeString(this.regionId);
        dest.writeString(this.uuid);
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.regionType);
        dest.writeInt(this.managedRegionType);
        dest.writeInt(this.beaconType);


    }

    protected BeaconRegion(Parcel in) {

        // Values are restored exactly as read, without the -1 normalization the public constructor
        // applies.
        this.regionId = in.readString();
        this.uuid = in.readString();
        this.major = in.readInt();
        this.minor = in.readInt();
        this.regionType = in.readInt();
        this.managedRegionType = in.readInt();
        this.beaconType = in.readInt();

    }

    public static final Parcelable.Creator<BeaconRegion> CREATOR = new Parcelable.Creator<BeaconRegion>() {
        @Override
        public BeaconRegion createFromParcel(Parcel source) {

            return new BeaconRegion(source);
        }

        @Override
        public BeaconRegion[] newArray(int size) {
            return new BeaconRegion[size];
        }
    };

    @NonNull
    public String getRegionId() {
        return regionId;
    }

    public int getRegionType() {
        return regionType;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return "BeaconRegion{" +
                "mRegionId='" + regionId + '\'' +
                ", mUuid='" + uuid + '\'' +
                ", mMajor=" + major +
                ", mMinor=" + minor +
                ", mRegionType=" + regionType +
                ", mManagedRegionType=" + managedRegionType +
                ", mBeaconType=" + beaconType +
                '}';
    }
}
