/*
 * Parcelable snapshot of one ranging result: the BeaconData seen and the region they were ranged
 * in. It is written as a typed list of beacons followed by the region, and the Parcel constructor
 * reads them back in the same order.
 */
package com.quarelor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RangeData implements Parcelable {

  private final List<BeaconData> beacons;

  private final BeaconRegion region;

  public RangeData(List<BeaconData> beacons, BeaconRegion region) {
    // Copying means later changes to the caller's list do not show here. getBeacons still hands
    // out this internal list.
    this.beacons = new ArrayList<>(beacons);
    this.region = region;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(this.beacons);
    dest.writeParcelable(this.region, 0);
  }

  protected RangeData(Parcel in) {
    // createTypedArrayList with BeaconData.CREATOR is the counterpart of writeTypedList and yields
    // a fresh ArrayList.
    this.beacons = in.createTypedArrayList(BeaconData.CREATOR);
    this.region = in.readParcelable(BeaconRegion.class.getClassLoader());
  }

  public List<BeaconData> getBeacons() {
    return beacons;
  }

  public BeaconRegion getRegion() {
    return region;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<RangeData> CREATOR =
    new Parcelable.Creator<RangeData>() {
      @Override
      public RangeData createFromParcel(Parcel source) {
        return new RangeData(source);
      }

      @Override
      public RangeData[] newArray(int size) {
        return new RangeData[size];
      }
    };
}
