/*
 * Immutable value that holds a region ID, a segment number and a keycode for one beacon. It is
 * Parcelable for passing between components. equals and hashCode cover all three fields, so it can
 * be kept in hash-based sets.
 */
package com.quarelor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class BeaconData implements Parcelable {
	@NonNull
	private final String regionId;
	private final int segment;
	@NonNull
	private final String keycode;

	/**
	 * ビーコン情報を持つインスタンスを生成します。
	 */
	public BeaconData(@NonNull String regionId, int segment, @NonNull String keycode) {
		this.regionId = regionId;
		this.segment = segment;
		this.keycode = keycode;
	}

	/**
	 * ビーコンのキーコードを取得します。
	 */
	@NonNull
	public String getKeycode() {
		return keycode;
	}

	/**
	 * ビーコンに紐づくリージョンIDを取得します。
	 */
	@NonNull
	public String getRegionId() {
		return regionId;
	}

	/**
	 * ビーコンのセグメントを取得します。
	 * @return セグメント
	 */
	@NonNull
	public int getSegment() {
		return segment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.regionId);
		dest.writeInt(this.segment);
		dest.writeString(this.keycode);
	}

	/**
	 * Reads in the same order writeToParcel writes (regionId, segment, keycode); changing one side
	 * without the other corrupts the values.
	 */
	protected BeaconData(Parcel in) {
		this.regionId = in.readString();
		this.segment = in.readInt();
		this.keycode = in.readString();
	}

	public static final Parcelable.Creator<BeaconData> CREATOR = new Parcelable.Creator<BeaconData>() {
		@Override
		public BeaconData createFromParcel(Parcel source) {return new BeaconData(source);}

		@Override
		public BeaconData[] newArray(int size) {return new BeaconData[size];}
	};

	@Override
	public String toString() {
		return "BeaconData{" +
				"mRegionId='" + regionId + '\'' +
				", mSegment=" + segment +
				", mKeycode='" + keycode + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BeaconData that = (BeaconData) o;

		// regionId and keycode are dereferenced without null checks, relying on the constructor's
		// non-null contract.
		if (segment != that.segment) return false;
		if (!regionId.equals(that.regionId)) return false;
		return keycode.equals(that.keycode);
	}

	@Override
	public int hashCode() {
		// Combines the same three fields equals uses with multiplier 31, so equal objects always
		// hash alike.
		int result = regionId.hashCode();
		result = 31 * result + segment;
		result = 31 * result + keycode.hashCode();
		return result;
	}
}
