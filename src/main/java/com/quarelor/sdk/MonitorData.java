/*
 * Parcelable record of one monitoring result: whether the device is inside a given BeaconRegion.
 * writeToParcel and the Parcel constructor must use the same field order, inside first and then
 * the region, and CREATOR rebuilds instances from that stream.
 */
package com.quarelor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class MonitorData implements Parcelable {

  private final boolean inside;

  private final BeaconRegion region;

  public MonitorData(boolean inside, BeaconRegion region) {
    this.inside = inside;
    this.region = region;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The flag goes out as byte 1 or 0. The reader treats any non-zero byte as inside.
    dest.writeByte(this.inside ? (byte) 1 : (byte) 0);
    dest.writeParcelable(this.region, 0);
  }

  protected MonitorData(Parcel in) {
    this.inside = in.readByte() != 0;
    this.region = in.readParcelable(BeaconRegion.class.getClassLoader());
  }

  public BeaconRegion getRegion() {
    return this.region;
  }

  public boolean isInside() {
    return this.inside;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<MonitorData> CREATOR =
    new Parcelable.Creator<MonitorData>() {

      @Override
      public MonitorData createFromParcel(Parcel source) {
        return new MonitorData(source);
      }

      @Override
      public MonitorData[] newArray(int size) {
        return new MonitorData[size];
      }
    };
}
