/*
 * Fixed set of region categories, each a triple of region type, managed region type and beacon
 * type. The factory methods map raw numbers to one of the constants. Parcelling writes the three
 * ints in declaration order. Without an equals override, an instance rebuilt from a Parcel is a
 * separate object from every constant.
 */
package com.quarelor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class RegionType implements Parcelable {

  public static final RegionType
    SERVICE_DEFAULT = new RegionType(100, 1, 1);

  public static final RegionType
    SERVICE_TYPE_2 = new RegionType(100, 1, 2);

  public static final RegionType
    MANAGED_101 = new RegionType(101, 1, 0);

  public static final RegionType
    MANAGED_102_DEFAULT = new RegionType(102, 1, 0);

  public static final RegionType
    MANAGED_102_TYPE_3 = new RegionType(102, 2, 3);

  public static final RegionType
      MANAGED_102_TYPE_4 = new RegionType(102, 2, 4);

  public static final RegionType
    MANAGED_102_GROUP_3 = new RegionType(102, 3, 0);

  private final int regionType;
  private final int managedRegionType;
  private final int beaconType;

  private RegionType(int regionType, int managedRegionType, int beaconType) {
    this.regionType = regionType;
    this.managedRegionType = managedRegionType;
    this.beaconType = beaconType;
  }

  @NonNull
  public static RegionType getManagedRegion(int managedRegionType, int beaconType) {
    // Managed type 2 with beacon type 3 or 4 picks the typed constant. Any other beacon type, or a
    // managed type other than 2 or 3, falls back to MANAGED_102_DEFAULT. For example, (2, 5) gives
    // (102, 1, 0).
    if (managedRegionType == 2) {
      if (beaconType == 3) {
          return MANAGED_102_TYPE_3;
      } else if (beaconType == 4) {
          return MANAGED_102_TYPE_4;
      } else {
          return MANAGED_102_DEFAULT;
      }
    } else if (managedRegionType == 3) {
        return MANAGED_102_GROUP_3;
    } else {
       return MANAGED_102_DEFAULT;
    }
  }

  @NonNull
  public static RegionType getServiceRegion(int beaconType) {
     // Only beacon type 2 maps to SERVICE_TYPE_2. For example, 0 or 3 gives (100, 1, 1).
     return beaconType == 2 ? SERVICE_TYPE_2 : SERVICE_DEFAULT;
  }

  public int getBeaconType() {
    return beaconType;
  }

  public int getManagedRegionType() {
    return managedRegionType;
  }

  public int getRegionType() {
    return regionType;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.regionType);
    dest.writeInt(this.managedRegionType);
    dest.writeInt(this.beaconType);
  }

  protected RegionType(Parcel in) {
    // The read order must match writeToParcel: region, managed, beacon.
    this.regionType = in.readInt();
    this.managedRegionType = in.readInt();
    this.beaconType = in.readInt();
  }

  @Override
  public String toString() {
    return "RegionType{" +
      "mRegionType=" + regionType +
      ", mManagedRegionType=" + managedRegionType +
      ", mBeaconType=" + beaconType +
      '}';
  }

  public static final Parcelable.Creator<RegionType> CREATOR = new Parcelable.Creator<RegionType>() {
    @Override
    public RegionType createFromParcel(Parcel source) {
      return new RegionType(source);
    }

    @Override
    public RegionType[] newArray(int size) {
      return new RegionType[size];
    }
  };
}
